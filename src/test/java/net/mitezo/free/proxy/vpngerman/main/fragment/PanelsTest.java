/*
 * Checks three panels of MainActivity under Robolectric: the speed panel, the network test panel
 * and the contact panel. startMain() first starts a local HTTP server that answers every request
 * with the same IP JSON, then sets up GuideActivity, binds the system services and opens
 * MainActivity. The connection state is switched through AllStateService by setConnectState(),
 * which then idles the main looper so the panels can react.
 */
package net.mitezo.free.proxy.vpngerman.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.base.guide.GuideActivity;

import net.mitezo.free.proxy.vpngerman.AppTestCase;
import net.mitezo.free.proxy.vpngerman.R;
import net.mitezo.free.proxy.vpngerman.main.MainActivity;

import java.io.IOException;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

public class PanelsTest extends AppTestCase {

    private ActivityController<MainActivity> controller;
    /**
     * Set anew by each startMain(); the dispatcher gives every request the same body.
     */
    private MockWebServer server;

    @Test
    public void speedPanelShowsSpeedsAlwaysAndTotalsWhileConnected() throws IOException {
        MainActivity activity = startMain();
        idle(1000);
        assertEquals(app().getString(R.string.speed_download, "0 B/s"), text(activity, R.id.tvSpeedDownload));
        assertEquals(View.GONE, activity.findViewById(R.id.tvDataDownload).getVisibility());

        setConnectState(AllStateService.ConnectState.CONNECTED);
        ShadowTrafficStats.setTotalRxBytes(2_000_000);
        ShadowTrafficStats.setTotalTxBytes(3_000);
        idle(1000);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tvDataDownload).getVisibility());
        assertTrue(text(activity, R.id.tvDataDownload).endsWith("MB"));
        assertTrue(text(activity, R.id.tvDataUpload).endsWith("kB"));
        assertTrue(text(activity, R.id.tvSpeedDownload).endsWith("MB/s"));
        assertTrue(text(activity, R.id.tvSpeedUpload).endsWith("kB/s"));
        // Puts the state back to DISABLED and ends the activity's lifecycle before the test
        // returns.
        setConnectState(AllStateService.ConnectState.DISABLED);
        controller.pause().stop().destroy();
    }

    @Test
    public void testPanelRunsOneTestAtATimeAndShowsItsMessage() throws Exception {
        MainActivity activity = startMain();
        // Waits for the request the screen sends at startup, so the count below starts from one.
        server.takeRequest();

        activity.findViewById(R.id.tv_check_btn).performClick();
        // The second click comes while the first test is still running, so only one more request
        // is made: two in total, startup included.
        activity.findViewById(R.id.tv_check_title).performClick();
        awaitTest(activity);
        assertTrue(text(activity, R.id.tv_check_title).startsWith("IP 192.0.2.5 ("));
        assertEquals(2, server.getRequestCount());

        // With the server down, the next test fails, its exception name appears in the title and
        // the check button is visible again.
        server.shutdown();
        activity.findViewById(R.id.tv_check_title).performClick();
        awaitTest(activity);
        assertTrue(text(activity, R.id.tv_check_title).contains("ConnectException"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_check_btn).getVisibility());
    }

    @Test
    public void contactPanelFollowsTheConnection() throws IOException {
        MainActivity activity = startMain();
        assertEquals(app().getString(R.string.settings_feedback), text(activity, R.id.tv_feedback_btn));
        activity.findViewById(R.id.tv_feedback_btn).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:" + app().getString(R.string.support_email), mail.getDataString());

        setConnectState(AllStateService.ConnectState.CONNECTED);
        controller.pause().resume();
        assertEquals(app().getString(R.string.report_log_btn_text), text(activity, R.id.tv_feedback_btn));
        activity.findViewById(R.id.tv_feedback_btn).performClick();
        assertEquals(app().getString(R.string.report_log_dialog_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_title)).getText().toString());
        setConnectState(AllStateService.ConnectState.DISABLED);
    }

    private MainActivity startMain() throws IOException {
        server = localHttpServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("{\"ip\":\"192.0.2.5\"}");
            }
        });
        Robolectric.buildActivity(GuideActivity.class).setup();
        bindSystemServices();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private void setConnectState(AllStateService.ConnectState state) {
        service(AllStateService.class).setConnectState(state);
        // idle(0) runs the main-thread work posted by the state change.
        idle(0);
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s, until the progress bar is hidden. It
     * does not fail on timeout; the caller's assertion does.
     */
    private void awaitTest(MainActivity activity) throws InterruptedException {
        for (int i = 0; i < 500 && activity.findViewById(R.id.progressBar).isShown(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
