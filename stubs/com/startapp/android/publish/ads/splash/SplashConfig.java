// Stand-in for the StartApp SDK (not served by any registry here): the splash settings that the
// app's CustomSplashLayout extends; getLayout builds the splash view.
package com.startapp.android.publish.ads.splash;

import android.content.Context;
import android.view.View;

public class SplashConfig {
    public enum Theme {DEEP_BLUE, USER_DEFINED}

    private Theme theme = Theme.DEEP_BLUE;
    private int customScreen;

    public SplashConfig setTheme(Theme theme) {
        this.theme = theme;
        return this;
    }

    public Theme getTheme() {
        return theme;
    }

    public SplashConfig setCustomScreen(int layoutId) {
        this.customScreen = layoutId;
        return this;
    }

    public int getCustomScreen() {
        return customScreen;
    }

    protected View getLayout(Context context) {
        return ThemeSplashView.create(context, this);
    }

    /** The view that StartAppAd.showSplash lays over the activity. */
    public final View createView(Context context) {
        return getLayout(context);
    }
}
