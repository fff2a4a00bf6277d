// Stand-in for Google Mobile Ads (not served by any registry here): an ad service, not rebuilt.
// It keeps the app's calls working and loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static void initialize(Context context, String appId) {
        Log.i(AdRequest.LOG_TAG, "initialize " + appId + ": stand-in, no ads are served");
    }
}
