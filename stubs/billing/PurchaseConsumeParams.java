// Stand-in for Play Billing's ConsumeParams (the tree names it billing.PurchaseConsumeParams).
package billing;

public final class PurchaseConsumeParams {
    public String token;
}
