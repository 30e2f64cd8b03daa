// Stand-in for the Facebook SDK's app-events logger (shrunk name p_2; the Facebook SDK is not served
// here): no Facebook is here, so a logged event goes nowhere.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class p_2 {

    public p_2(Context context, String applicationId) {
    }

    public void b(Bundle parameters, String eventName) {
    }
}
