/* Stand-in for Google's User Messaging Platform, which no registry here serves: called members only. */
package com.google.android.ump;

import android.app.Activity;

/**
 * Updates succeed offline unless a test set a failure; the real SDK fetches status remotely.
 */
public class ConsentInformation {
    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        FormError error = UserMessagingPlatform.sNextUpdateError;
        UserMessagingPlatform.sNextUpdateError = null;
        UserMessagingPlatform.later(() -> {
            if (error != null) {
                failure.onConsentInfoUpdateFailure(error);
            } else {
                success.onConsentInfoUpdateSuccess();
            }
        });
    }
}
