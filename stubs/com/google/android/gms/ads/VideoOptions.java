// Stand-in for Google Mobile Ads' VideoOptions (the SDK is not served here): a blank ad has no video.
package com.google.android.gms.ads;

public class VideoOptions {

    public static class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
