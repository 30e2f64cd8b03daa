// Stand-in for Play Billing's SkuDetailsParams (package f): a = SKU type, b = the SKU ids.
package f;

import java.util.List;

public final class SkuDetailsParams {
    public String a;
    public List<String> b;
}
