/* Stand-in for Google Mobile Ads, which no registry here serves: called members only. */
package com.google.android.gms.ads;

public class AdValue {
    private final long mValueMicros;
    private final String mCurrencyCode;

    AdValue(long valueMicros, String currencyCode) {
        mValueMicros = valueMicros;
        mCurrencyCode = currencyCode;
    }

    public long getValueMicros() {
        return mValueMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }
}
