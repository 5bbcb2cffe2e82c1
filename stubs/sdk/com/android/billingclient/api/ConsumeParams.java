/* Stand-in for the Google Play Billing Library, which no registry here serves: called members only. */
package com.android.billingclient.api;

public final class ConsumeParams {
    final String mPurchaseToken;

    private ConsumeParams(String value) {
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

        public ConsumeParams build() {
            return new ConsumeParams(mValue);
        }
    }
}
