// Stand-in for the StartApp SDK (not served by any registry here): an ad service, not rebuilt.
// init only records the app id; no ad is ever requested.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppSDK {
    public static void init(Context context, String appId, boolean returnAds) {
        StartAppAd.splashDisabled = false;
        Log.i("StartApp", "init " + appId + ": stand-in, no ads are served");
    }
}
