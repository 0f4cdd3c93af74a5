/*
 * Checks each action on the connection failed screen. The two tips open Wi-Fi settings or the
 * server list and close the screen, and back-to-home closes it. Report-log first asks in a dialog,
 * then starts a mail chooser whose body begins with the stored connection log and contains the
 * stored load log.
 */
package net.mitezo.free.proxy.vpngerman.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.allconnect.store.ServerStore;

import net.mitezo.free.proxy.vpngerman.AppTestCase;
import net.mitezo.free.proxy.vpngerman.R;
import net.mitezo.free.proxy.vpngerman.config.ServerListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ConnectFailedActivityTest extends AppTestCase {

    @Test
    public void tipsOpenWifiSettingsAndTheServerList() {
        ConnectFailedActivity screen = Robolectric.buildActivity(ConnectFailedActivity.class).setup().get();
        // The first tip starts the Wi-Fi settings action and closes the screen.
        screen.findViewById(R.id.tv_dialog_tips1).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(ConnectFailedActivity.class).setup().get();
        // A fresh screen is built for the second tip, because the first one is already finishing.
        screen.findViewById(R.id.tv_dialog_tips2).performClick();
        assertEquals(ServerListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void buttonsGoHomeOrMailTheConnectionLog() {
        ConnectFailedActivity screen = Robolectric.buildActivity(ConnectFailedActivity.class).setup().get();
        screen.findViewById(R.id.btnBackToHome).performClick();
        assertTrue(screen.isFinishing());

        // Seeds one failed connection record and one load log, so that both must appear in the
        // mail body.
        ServerStore.recordResult("connection log line", false);
        SPUtils.getInstance().put("load_firebase_logs", "firebase load log");
        screen = Robolectric.buildActivity(ConnectFailedActivity.class).setup().get();
        screen.findViewById(R.id.btnReportLog).performClick();
        // The report asks first; the screen stays open until the dialog's OK is pressed.
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok_btn).performClick();

        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail is addressed through a mailto: URI built from the support address resource.
        assertEquals("mailto:" + screen.getString(R.string.support_email), mail.getDataString());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The connection log comes first, ended by a newline; the load log only has to appear
        // somewhere after it.
        assertTrue(body, body.startsWith("connection log line\n") && body.contains("firebase load log"));
        // Finishing is checked only after 10 ms of looper time have run past starting the chooser.
        idle(10);
        assertTrue(screen.isFinishing());
    }
}
