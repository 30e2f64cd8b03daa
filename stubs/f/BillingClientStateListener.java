// Stand-in for Play Billing's BillingClientStateListener (package f): told how the setup ended.
package f;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
