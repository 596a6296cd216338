/*
 * Callback that receives the consent form once loading succeeds.
 */
package consent;

public interface LoadListener {


    void onConsentFormLoadSuccess(ConsentForm consentForm);
}
