/* Stand-in for Google Mobile Ads, which no registry here serves: called members only. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;

/**
 * Ignores the ad unit id and activity, which the real SDK needs to fetch and show ads.
 */
public class InterstitialAd {
    private FullScreenContentCallback mCallback;
    private OnPaidEventListener mPaidListener;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.load(() -> callback.onAdLoaded(new InterstitialAd()), callback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidListener = listener;
    }

    public void show(Activity activity) {
        MobileAds.show(mCallback, mPaidListener, () -> { });
    }
}
