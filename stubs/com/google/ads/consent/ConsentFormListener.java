package com.google.ads.consent;

/**
 * Stand-in for the Consent SDK's ConsentFormListener, under the names the callers use: a() is
 * onConsentFormLoaded and b() onConsentFormOpened.
 */
public interface ConsentFormListener {

    void a();

    void onConsentFormError(String errorDescription);

    void b();

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);
}
