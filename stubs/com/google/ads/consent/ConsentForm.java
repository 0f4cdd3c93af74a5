package com.google.ads.consent;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.URL;

/**
 * Stand-in for the Consent SDK's ConsentForm: it loads (or, with no network for its web page,
 * reports an error), opens and closes on the main looper, leaving the stored status as it was (no
 * consent service here).
 */
public class ConsentForm {

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Builder builder;

    private ConsentForm(Builder builder) {
        this.builder = builder;
    }

    /**
     * Reports the form loaded, or an error while there is no network.
     */
    public void load() {
        NetworkInfo network = ((ConnectivityManager) builder.context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network != null && network.isConnected()) {
            main.post(() -> builder.listener.onConsentFormLoaded());
        } else {
            main.post(() -> builder.listener.onConsentFormError("No network"));
        }
    }

    /**
     * Reports the form opened, then closed with the status unchanged and no ad-free wish.
     */
    public void show() {
        Log.i("ConsentForm", "Form for " + builder.privacyUrl + " (personalized " + builder.personalized
                + ", non-personalized " + builder.nonPersonalized + ", ad-free " + builder.adFree + ")");
        // Opens even without a prior load, unlike the Consent SDK, which then reports an error.
        main.post(() -> {
            builder.listener.onConsentFormOpened();
            builder.listener.onConsentFormClosed(
                    ConsentInformation.getInstance(builder.context).getConsentStatus(), false);
        });
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized;
        private boolean nonPersonalized;
        private boolean adFree;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public Builder withAdFreeOption() {
            adFree = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
