/*
 * Holds the purchasable product identifiers and a shared map from identifier to the billing
 * library's SkuDetails for that product. The getters read that map at fixed positions in PRO_SKUS.
 */
package app.diff.util;

import com.android.billingclient.api.SkuDetails;

import java.util.HashMap;

public final class BillingSkus {
    public static final int[] COIN_AMOUNTS = {10, 100, 500};
    public static final String[] COIN_SKUS = {"com.gamma.find.diff.coin_pack_1", "com.gamma.find.diff.coin_pack_2", "com.gamma.find.diff.coin_pack_3"};
    public static final String[] PRO_SKUS = {"com.gamma.find.diff.pro", "com.gamma.find.diff.pro.special", "com.gamma.find.diff.premium2", "com.gamma.find.diff.premium.promo2", "com.gamma.find.diff.hints.promo", "com.gamma.find.diff.hints.promo2"};
    /**
     * Shared static state; each getter returns null until an entry for its identifier has been put
     * here.
     */
    public static final HashMap<String, SkuDetails> skuDetailsMap = new HashMap<>();

    /**
     * Each getter below is tied to one index in PRO_SKUS, so reordering that array changes what
     * they return.
     */
    public static SkuDetails getHintsPromoDetails() {
        return skuDetailsMap.get(PRO_SKUS[4]);
    }

    public static SkuDetails getHintsPromo2Details() {
        return skuDetailsMap.get(PRO_SKUS[5]);
    }

    public static SkuDetails getPremiumPromo2Details() {
        return skuDetailsMap.get(PRO_SKUS[3]);
    }

    public static SkuDetails getPremium2Details() {
        return skuDetailsMap.get(PRO_SKUS[2]);
    }
}
