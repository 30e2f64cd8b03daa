// Stand-in for Play Billing's internal table of ready-made results (shrunk name f.a0_2), with the
// codes of the public BillingResponseCode: 0 OK, -1 service disconnected, -2 feature not supported,
// -3 service timeout, 3 billing unavailable, 5 developer error, 6 error.
package f;

public final class a0_2 {
    /** Acknowledge is not supported by the connected service. */
    public static final BillingResult b = new BillingResult(-2);
    /** Billing unavailable: there is no store service on the device. */
    public static final BillingResult c = new BillingResult(3);
    /** Setup asked for while the client is already connecting. */
    public static final BillingResult d = new BillingResult(5);
    /** Empty SKU list. */
    public static final BillingResult e = new BillingResult(5);
    /** Empty SKU type. */
    public static final BillingResult f = new BillingResult(5);
    /** Invalid product type. */
    public static final BillingResult g = new BillingResult(5);
    /** Invalid purchase token. */
    public static final BillingResult i = new BillingResult(5);
    /** OK. */
    public static final BillingResult k = new BillingResult(0);
    /** Not connected (never connected, or closed). */
    public static final BillingResult l = new BillingResult(-1);
    /** Used by the stand-in itself: a task could not be started while connected. */
    public static final BillingResult ERROR = new BillingResult(6);
    /** Used by the stand-in itself: a task did not finish in time. */
    public static final BillingResult TIMEOUT = new BillingResult(-3);
}
