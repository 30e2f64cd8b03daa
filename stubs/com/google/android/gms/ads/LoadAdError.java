// Stand-in for Google Mobile Ads' LoadAdError (the SDK is not served here): the stand-in loads never fail.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
