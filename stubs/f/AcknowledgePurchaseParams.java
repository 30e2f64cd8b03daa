// Stand-in for Play Billing's AcknowledgePurchaseParams (package f): a = the purchase token.
package f;

public final class AcknowledgePurchaseParams {
    public String a;
}
