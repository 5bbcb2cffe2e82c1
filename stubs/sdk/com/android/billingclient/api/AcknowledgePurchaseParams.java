/* Stand-in for the Google Play Billing Library, which no registry here serves: called members only. */
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    final String mPurchaseToken;

    private AcknowledgePurchaseParams(String value) {
        mPurchaseToken = value;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mValue;

        public Builder setPurchaseToken(String value) {
            mValue = value;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(mValue);
        }
    }
}
