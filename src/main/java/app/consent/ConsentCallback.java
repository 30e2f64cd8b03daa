package app.consent;

/**
 * Told once the consent pass (ConsentManager.requestConsent) is over; formDismissed is true when a
 * consent form was shown and closed.
 */
public interface ConsentCallback {
    void onConsentFinished(boolean formDismissed);
}
