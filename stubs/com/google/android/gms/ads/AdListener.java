// Stand-in for Google Mobile Ads (not served by any registry here): ad events; the stand-in only
// ever reports that no ad was found.
package com.google.android.gms.ads;

/**
 * Only two callbacks exist here; the real AdListener also has onAdOpened and onAdClosed.
 */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
