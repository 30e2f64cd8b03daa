// Stand-in for Play Billing's SkuDetails, under the shrunk member names the code calls: b = the
// details JSON ("productId", "price"), a() = the price text. Built from the JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    public final JSONObject b;

    public SkuDetails(String json) throws JSONException {
        b = new JSONObject(json);
    }

    public String a() {
        return b.optString("price");
    }
}
