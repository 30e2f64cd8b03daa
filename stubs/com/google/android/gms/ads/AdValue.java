// Stand-in for Google Mobile Ads' AdValue (the SDK is not served here): the value of a paid event.
// The stand-in ads earn nothing, so none is ever reported.
package com.google.android.gms.ads;

public class AdValue {
    private long valueMicros;
    private String currencyCode;
    private int precisionType;

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public int getPrecisionType() {
        return precisionType;
    }
}
