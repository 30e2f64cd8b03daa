// Stand-in for Google's User Messaging Platform ConsentRequestParameters (UMP is not served here).
package com.google.android.ump;

public class ConsentRequestParameters {

    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
