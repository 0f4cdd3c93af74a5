/*
 * Privacy screen showing the app icon, a privacy text with the app name, a link that opens the
 * privacy page in a browser, and an accept button. On every resume in a region the Google consent
 * SDK reports as EEA or unknown, it builds and loads a consent form, hiding the accept button
 * behind a progress bar until the form loads or fails. Closing the form either opens the
 * .IabAction screen, when ad-free is chosen, or runs onAccept. onAccept routes by the intent
 * action read in initViews: main screen, guide, or just closing.
 */
package com.valtavo.base.gdpr;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.orhanobut.logger.Logger;
import com.valtavo.base.BaseActivity;
import com.valtavo.base.R;
import com.valtavo.base.util.ActionHelper;
import com.valtavo.base.guide.GuideActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class PrivacyActivity extends BaseActivity implements View.OnClickListener {
    private TextView btnAccept;
    private ProgressBar btnProgressBar;

    private ConsentForm consentForm;

    /**
     * hasShowConsent is set when the form opens and consentFormLoaded when it loads; onAccept
     * reads both to decide whether to show the form.
     */
    private boolean hasShowConsent;
    private boolean consentFormLoaded;

    /**
     * Intent actions that change what accepting does. SHOW_CONSENT_WHEN_LOAD opens the main
     * screen, the settings variant only closes this screen, and with no action the guide opens.
     * With either action, consentForm.show() is also called as soon as the form loads.
     */
    public static final String SHOW_CONSENT_WHEN_LOAD = "show_consent_when_load";
    public static final String SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS = "show_consent_when_load_from_settings";

    /**
     * Null when started through the one-argument startActivity, which selects onAccept's guide
     * branch.
     */
    public String action;

    public PrivacyActivity() {
        super(R.layout.activity_privacy);
    }

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PrivacyActivity.class));
    }

    public static void startActivity(Context context, String action) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.setAction(action);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        action = getIntent().getAction();
        Logger.d("getIntent().getAction() = " + getIntent().getAction());

        ImageView ivAppIcon = findViewById(R.id.ivAppIcon);
        TextView tvPrivacyContent = findViewById(R.id.tvPrivacyContent);
        ivAppIcon.setImageDrawable(AppUtils.getAppIcon());
        tvPrivacyContent.setText(getString(R.string.privacy_content, AppUtils.getAppName()));
        TextView tvPrivacyLink = findViewById(R.id.tvPrivacyLink);
        tvPrivacyLink.setText(Html.fromHtml(getString(R.string.privacy_detail_link)));
        tvPrivacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPage();
            }
        });

        btnAccept = findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(this);

        btnProgressBar = findViewById(R.id.btnProgressBar);
    }

    private void openPrivacyPage() {
        // If no app handles the view intent, the exception is caught and a long toast reports the
        // failure.
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://policy.example/privacy-vpn"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showLong(R.string.operation_failed);
        }
    }

    @Override
    protected void onResume() {
        // When the check below is false, the form is never built and consentForm stays null, so
        // onAccept skips the form and routes at once.
        super.onResume();
        // Checked on every resume, so the form is rebuilt each time the activity returns to the
        // front while this holds. hasShowConsent is reset first so onAccept can call the form
        // again, and consentFormLoaded so it waits for the rebuilt form to load.
        if (ConsentInformation.getInstance(this).isRequestLocationInEeaOrUnknown()) {
            hasShowConsent = false;
            consentFormLoaded = false;

            buildAndShowConsentForm();
        }
    }

    private void buildAndShowConsentForm() {
        URL privacyUrl = null;
        // A malformed URL is only printed, leaving privacyUrl null for the builder.
        try {
            privacyUrl = new URL("https://policy.example/privacy-vpn");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Hiding the accept button also blocks onAccept, which returns unless the button is
        // visible.
        showLoadingProgress();

        ConsentForm.Builder builder = new ConsentForm.Builder(this, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        Logger.d("onConsentFormLoaded");
                        consentFormLoaded = true;

                        showAcceptBtn();

                        // Auto-show for either action happens only while isResumed is true;
                        // otherwise the user must press accept, which for those actions does not
                        // show the form.
                        if (TextUtils.equals(action, SHOW_CONSENT_WHEN_LOAD) || TextUtils.equals(action, SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS)) {
                            if (consentForm != null && isResumed) {
                                consentForm.show();
                            }
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Logger.d("onConsentFormError errorDescription = " + errorDescription);
                        // On error the button is still shown so the user can continue;
                        // consentFormLoaded stays false, so onAccept skips the form.
                        showAcceptBtn();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        Logger.d("onConsentFormOpened");
                        // Stops onAccept from opening the form a second time.
                        hasShowConsent = true;
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Logger.d("onConsentFormClosed userPrefersAdFree = " + userPrefersAdFree);
                        // Choosing ad-free opens the .IabAction screen and leaves this one open;
                        // any other choice runs onAccept, which now passes its visibility check
                        // because loading showed the button and, with hasShowConsent true, routes
                        // without reopening the form.
                        if (userPrefersAdFree) {
                            goIabPage();
                        } else {
                            onAccept(btnAccept);
                        }
                    }
                })
                .withPersonalizedAdsOption().withNonPersonalizedAdsOption();
        // builder.withAdFreeOption() is applied only when some activity resolves the .IabAction
        // intent.
        if (hasIabActivity()) {
            builder.withAdFreeOption();
        }
        // A new form replaces any earlier one on each resume; its load results arrive through the
        // listener above.
        consentForm = builder.build();
        consentForm.load();
    }

    /**
     * If no activity handles the action, the failure is printed and a short toast shown.
     */
    private void goIabPage() {
        try {
            Intent intent = new Intent();
            intent.setAction(ActionHelper.buildAction(".IabAction"));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showShort(R.string.operation_failed);
        }
    }

    /**
     * True only when the package manager resolves an activity for the action; any exception yields
     * false.
     */
    private boolean hasIabActivity() {
        try {
            Intent intent = new Intent();
            intent.setAction(ActionHelper.buildAction(".IabAction"));
            if (intent.resolveActivity(getPackageManager()) != null) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closes this screen without going through onAccept's routing.
     */
    public void onExit(View view) {
        finish();
    }

    private void showAcceptBtn() {
        btnAccept.setVisibility(View.VISIBLE);
        btnProgressBar.setVisibility(View.GONE);
    }

    private void showLoadingProgress() {
        btnAccept.setVisibility(View.GONE);
        btnProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Example: action SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS skips both branches and only finishes;
     * SHOW_CONSENT_WHEN_LOAD starts the .MAIN action and finishes; no action leads to the guide,
     * or to the form as described below.
     */
    public void onAccept(View view) {
        if (btnAccept.getVisibility() != View.VISIBLE) {
            return;
        }
        // Read from SPUtils' default instance; false when the key is absent.
        boolean isVip = SPUtils.getInstance().getBoolean("is_vip");

        if (!TextUtils.equals(action, SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS)) {
            if (TextUtils.equals(action, SHOW_CONSENT_WHEN_LOAD)) {
                Intent intent = new Intent();
                intent.setAction(ActionHelper.buildAction(".MAIN"));
                startActivity(intent);
            } else {
                // With no action, consentForm.show() is called once before the guide, unless the
                // form was already shown, the "is_vip" preference is true or the activity is not
                // resumed. Returning keeps this screen open for the form's close callback.
                if (consentForm != null && consentFormLoaded && !hasShowConsent && !isVip && isResumed) {
                    consentForm.show();
                    return;
                }
                GuideActivity.startGuideActivity(this);
            }
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        // Only the accept button is routed here; the privacy link has its own listener.
        if (view.getId() == R.id.btnAccept) {
            onAccept(view);
        }
    }
}
