/*
 * Stand-in for Google's User Messaging Platform, which no registry here serves: called members
 * only. Like the SDK it answers later on the main looper: the consent update succeeds and no form
 * is required, unless a test's own call makes the next update or form fail.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    static FormError sNextUpdateError;
    private static FormError sNextFormError;

    /** For tests: the next consent info update fails with this code and message. */
    public static void failNextUpdate(int code, String message) {
        sNextUpdateError = new FormError(code, message);
    }

    /** For tests: the next form is required and fails to load or show with this code and message. */
    public static void failNextForm(int code, String message) {
        sNextFormError = new FormError(code, message);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        FormError error = sNextFormError;
        sNextFormError = null;
        later(() -> listener.onConsentFormDismissed(error));
    }

    static void later(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
