/* Stand-in for the Google Play Billing Library, which no registry here serves: called members only. */
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> mProducts;

    private QueryProductDetailsParams(List<Product> value) {
        mProducts = value;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> mValue;

        /**
         * The stub accepts any list, even an empty one or one of mixed product types, both of
         * which the library rejects.
         */
        public Builder setProductList(List<Product> value) {
            mValue = value;
            return this;
        }

        public QueryProductDetailsParams build() {
            return new QueryProductDetailsParams(mValue);
        }
    }

    public static final class Product {
        final String mId;
        final String mType;

        private Product(String id, String type) {
            mId = id;
            mType = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String mId;
            private String mType;

            public Builder setProductId(String id) {
                mId = id;
                return this;
            }

            public Builder setProductType(String type) {
                mType = type;
                return this;
            }

            public Product build() {
                return new Product(mId, mType);
            }
        }
    }
}
