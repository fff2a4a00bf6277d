/*
 * Two static helpers on the Google Mobile Ads SDK: a banner built in code and loaded at once, and
 * an interstitial that shows itself from its load callback.
 */
package helper;

import android.app.Activity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.valremex.photo.frames.R;

/**
 * Puts a banner into a screen's ad container and loads interstitials, which show once loaded.
 */
public class AdBannerLoader {

    public static void loadBanner(Activity activity, LinearLayout container) {
        // A null container means the screen has no ad slot, so no ad view is created.
        if (container == null) {
            return;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(activity.getString(R.string.admob_banner_key));
        // Clearing the container first keeps only one banner in it when a screen calls this again.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void loadInterstitial(Activity activity, String adUnitId) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows as soon as the ad is ready, whatever the user is doing; a failed load
                // shows nothing.
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
