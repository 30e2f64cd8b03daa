// Stand-in for Play Billing's BillingClient (relocated by the shrinker to package f): the type of
// MainActivity.billingClient, which the code always casts to BillingClientImpl.
package f;

public abstract class BillingClient {
}
