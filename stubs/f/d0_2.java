// Stand-in for Play Billing's internal SKU request item (shrunk name f.d0_2): one SKU id.
package f;

public final class d0_2 {
    public final String a;

    public d0_2(String sku) {
        a = sku;
    }
}
