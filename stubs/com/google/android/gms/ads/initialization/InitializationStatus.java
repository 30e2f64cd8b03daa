// Stand-in for Google Mobile Ads' InitializationStatus (the SDK is not served here): no adapters to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
