// Stand-in for the StartApp SDK (not served by any registry here): an ad service, not rebuilt.
// showSplash lays the view of the given SplashConfig over the activity and takes it away after
// SPLASH_MILLIS or on a tap; disableSplash turns that off. No ad is shown.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.ads.splash.SplashConfig;

public class StartAppAd {
    public static final long SPLASH_MILLIS = 3000;
    // cleared by StartAppSDK.init, as each start of the app begins with the splash allowed
    static boolean splashDisabled;

    public static void disableSplash() {
        splashDisabled = true;
    }

    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config) {
        // Like the SDK, the splash shows on a fresh start only, not on a re-creation.
        if (splashDisabled || savedInstanceState != null) {
            return;
        }
        final View splash = config.createView(activity);
        if (splash == null) {
            return;
        }
        splash.setClickable(true);
        activity.addContentView(splash, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final Runnable close = new Runnable() {
            @Override
            public void run() {
                if (splash.getParent() != null) {
                    ((ViewGroup) splash.getParent()).removeView(splash);
                }
            }
        };
        splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close.run();
            }
        });
        new Handler().postDelayed(close, SPLASH_MILLIS);
    }
}
