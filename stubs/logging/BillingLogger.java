// Stand-in for Play Billing's internal log-record builder (the tree names it logging.BillingLogger):
// create(reason, operation, result) gives the text of a failed billing operation.
package logging;

import f.BillingResult;

public final class BillingLogger {
    public static String create(int reason, int operation, BillingResult result) {
        return "Billing operation " + operation + " failed (reason " + reason + "), response code " + result.a;
    }
}
