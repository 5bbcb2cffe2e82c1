/*
 * Stand-in for Google Mobile Ads, which no registry here serves: called members only. Like the
 * SDK it answers later on the main looper. Every load succeeds and every show reports showed,
 * then (rewarded) the reward, then dismissed, unless a test's own call below says otherwise.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.function.Consumer;

public class MobileAds {
    private static LoadAdError sNextLoadError;
    private static AdError sNextShowError;
    private static AdValue sNextPaidValue;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        later(() -> listener.onInitializationComplete(new InitializationStatus() { }));
    }

    /** For tests: the next ad load fails with this code and message. */
    public static void failNextLoad(int code, String message) {
        sNextLoadError = new LoadAdError(code, message);
    }

    /** For tests: the next show fails with this code and message. */
    public static void failNextShow(int code, String message) {
        sNextShowError = new AdError(code, message);
    }

    /** For tests: the next ad shown (a banner: loaded) pays this value. */
    public static void payNextShow(long valueMicros, String currencyCode) {
        sNextPaidValue = new AdValue(valueMicros, currencyCode);
    }

    private static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /** The ad classes' plumbing: a load's answer, later, as a test asked for it. */
    public static void load(Runnable loaded, Consumer<LoadAdError> failed) {
        LoadAdError error = sNextLoadError;
        sNextLoadError = null;
        later(() -> {
            if (error != null) {
                failed.accept(error);
            } else {
                loaded.run();
            }
        });
    }

    static void paid(OnPaidEventListener listener) {
        AdValue value = sNextPaidValue;
        sNextPaidValue = null;
        if (value != null && listener != null) {
            listener.onPaidEvent(value);
        }
    }

    /** The ad classes' plumbing: a show's answers, later, as a test asked for them. */
    public static void show(FullScreenContentCallback callback, OnPaidEventListener paidListener, Runnable reward) {
        AdError error = sNextShowError;
        sNextShowError = null;
        later(() -> {
            if (error != null) {
                callback.onAdFailedToShowFullScreenContent(error);
                return;
            }
            callback.onAdShowedFullScreenContent();
            paid(paidListener);
            reward.run();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
