/*
 * Drives PrivacyActivity through its entry paths. A plain start shows the consent form once and
 * opens the guide; VIP users and form errors go to the guide without a form. The two consent
 * actions finish once the form is shown, and only one of them opens the main screen. The privacy
 * link opens a browser or shows a toast on failure. start() brings the activity to resumed with an
 * Intent carrying the given action.
 */
package com.valtavo.base.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.base.R;
import com.valtavo.base.guide.GuideActivity;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PrivacyActivityTest extends AppTestCase {

    @Test
    public void firstRunShowsTheFormOnceThenOpensTheGuide() {
        PrivacyActivity activity = start(null);
        assertNotNull(((ImageView) activity.findViewById(R.id.ivAppIcon)).getDrawable());
        assertTrue(((TextView) activity.findViewById(R.id.tvPrivacyContent)).getText().toString()
                .startsWith(app().getString(R.string.app_name)));
        View accept = activity.findViewById(R.id.btnAccept);
        // The accept button stays hidden until the main looper runs the posted work.
        assertEquals(View.GONE, accept.getVisibility());

        idle(0);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();
        // The click does not finish at once; the finish and the guide start come after the looper
        // runs.
        assertFalse(activity.isFinishing());
        idle(0);

        assertTrue(activity.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A single ConsentForm log shows that the form was shown once.
        assertEquals(1, ShadowLog.getLogsForTag("ConsentForm").size());
    }

    @Test
    public void vipOrAFormErrorGoesStraightToTheGuide() {
        SPUtils.getInstance().put("is_vip", true);
        PrivacyActivity vip = start(null);
        idle(0);
        vip.findViewById(R.id.btnAccept).performClick();
        assertTrue(vip.isFinishing());

        SPUtils.getInstance().put("is_vip", false);
        // With no active network the form fails, and accepting still leads to the guide, with no
        // ConsentForm log.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PrivacyActivity offline = start(null);
        idle(0);
        offline.findViewById(R.id.btnAccept).performClick();
        assertTrue(offline.isFinishing());
        assertEquals(GuideActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ShadowLog.getLogsForTag("ConsentForm").size());
    }

    @Test
    public void consentActionsShowTheFormOnLoadThenOpenMainOrOnlyClose() {
        PrivacyActivity main = start(PrivacyActivity.SHOW_CONSENT_WHEN_LOAD);
        PrivacyActivity settings = start(PrivacyActivity.SHOW_CONSENT_WHEN_LOAD_FROM_SETTINGS);
        idle(0);

        assertTrue(main.isFinishing());
        // The main-screen action reaches an intent whose action is the package name plus ".MAIN";
        // the settings action only finishes.
        assertEquals(app().getPackageName() + ".MAIN", shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void privacyLinkOpensTheBrowserOrToastsItsFailure() {
        PrivacyActivity activity = start(null);
        activity.findViewById(R.id.tvPrivacyLink).performClick();
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("https", browse.getData().getScheme());

        // With activity checking on, an intent that resolves to no activity throws, so the second
        // click shows the failure toast.
        shadowOf(app()).checkActivities(true);
        activity.findViewById(R.id.tvPrivacyLink).performClick();
        assertEquals(app().getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast());
    }

    private PrivacyActivity start(String action) {
        // A null action gives a plain Intent; create, start and resume are run one by one instead
        // of setup().
        return Robolectric.buildActivity(PrivacyActivity.class, new Intent(action)).create().start().resume().get();
    }
}
