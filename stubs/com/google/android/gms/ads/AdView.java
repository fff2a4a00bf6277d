// Stand-in for Google Mobile Ads (not served by any registry here): a banner view that keeps its
// place on screen and loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    /**
     * It may be called again here, whereas the real AdView throws IllegalStateException once an ad
     * size has already been set.
     */
    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.getWidth() * density));
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i(AdRequest.LOG_TAG, "banner " + adUnitId + ": stand-in, no ad loaded");
    }
}
