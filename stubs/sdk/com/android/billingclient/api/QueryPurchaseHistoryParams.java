/* Stand-in for the Google Play Billing Library, which no registry here serves: called members only. */
package com.android.billingclient.api;

public final class QueryPurchaseHistoryParams {
    final String mProductType;

    private QueryPurchaseHistoryParams(String value) {
        mProductType = value;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mValue;

        public Builder setProductType(String value) {
            mValue = value;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return new QueryPurchaseHistoryParams(mValue);
        }
    }
}
