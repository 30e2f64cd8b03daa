// Stand-in for Play Billing's BillingResult (package f): a (shrunk) response code, 0 = OK.
package f;

public final class BillingResult {
    public final int a;

    public BillingResult(int responseCode) {
        a = responseCode;
    }
}
