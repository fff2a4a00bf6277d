// Stand-in for the StartApp SDK (not served by any registry here): the splash of the built-in
// themes, here a plain screen in the theme's colour with the app's name.
package com.startapp.android.publish.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ThemeSplashView {
    public static View create(Context context, SplashConfig config) {
        TextView view = new TextView(context);
        view.setBackgroundColor(Color.rgb(13, 71, 161));
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        return view;
    }
}
