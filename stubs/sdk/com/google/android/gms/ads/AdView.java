/*
 * Stand-in for Google Mobile Ads' banner view, which no registry here serves: a plain View that
 * draws nothing. A load reports onAdLoaded (and a paid event a test asked for) later on the main
 * looper; pause, resume and destroy are kept in order for the tests to read.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class AdView extends View {
    public final List<String> lifecycle = new ArrayList<>();
    private AdListener mAdListener;
    private OnPaidEventListener mPaidListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mPaidListener = listener;
    }

    public void loadAd(AdRequest request) {
        // A failed load calls nothing here; the SDK calls onAdFailedToLoad.
        MobileAds.load(() -> {
            mAdListener.onAdLoaded();
            MobileAds.paid(mPaidListener);
        }, error -> { });
    }

    public void resume() {
        lifecycle.add("resume");
    }

    public void pause() {
        lifecycle.add("pause");
    }

    public void destroy() {
        lifecycle.add("destroy");
    }
}
