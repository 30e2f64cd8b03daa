// Stand-in for Google Mobile Ads' ResponseInfo (the SDK is not served here): a stand-in ad comes from
// no ad network, so its ads have no response info.
package com.google.android.gms.ads;

public class ResponseInfo {
    private String mediationAdapterClassName;

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
