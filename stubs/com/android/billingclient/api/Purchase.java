// Stand-in for Play Billing's Purchase, under the shrunk member names the code calls: c = the
// purchase JSON, a() = purchase token, b() = the SKU ids. Built from the JSON (only tests make one).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class Purchase {
    public final JSONObject c;

    public Purchase(String json) throws JSONException {
        c = new JSONObject(json);
    }

    public String a() {
        return c.optString("token", c.optString("purchaseToken"));
    }

    public ArrayList<String> b() {
        ArrayList<String> skus = new ArrayList<>();
        if (c.has("productId")) {
            skus.add(c.optString("productId"));
        }
        return skus;
    }
}
