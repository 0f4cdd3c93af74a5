package com.google.ads.consent;

/**
 * Stand-in for the Consent SDK's ConsentFormListener.
 */
public interface ConsentFormListener {

    void onConsentFormLoaded();

    void onConsentFormError(String errorDescription);

    void onConsentFormOpened();

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}
