/* Stand-in for Google Mobile Ads, which no registry here serves: called members only. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * Grants the reward on each unfailed show; the real SDK grants it only once the user earns it.
 */
public class RewardedAd {
    private FullScreenContentCallback mCallback;
    private OnPaidEventListener mPaidListener;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.load(() -> callback.onAdLoaded(new RewardedAd()), callback::onAdFailedToLoad);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidListener = listener;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        MobileAds.show(mCallback, mPaidListener, () -> listener.onUserEarnedReward(new RewardItem() { }));
    }
}
