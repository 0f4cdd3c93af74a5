/*
 * Drives the server list screen with Robolectric: open seeds VpnManager with four fixture servers
 * and starts the screen, then the tests click rows, menu items and dialogs and check texts,
 * colours, result codes and VpnManager state. Rows are reached through rows(), and choose() clicks
 * a row's radio button rather than the row itself. The two DE servers are grouped under one
 * country row that expands and collapses on click. Other tests cover the confirm dialog for a slow
 * server, pinging a whole country, refreshing while connected, and the tip and toolbar long press.
 */
package net.mitezo.free.proxy.vpngerman.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.service.AllConnectService;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.allconnect.service.LoadDataService;
import com.valtavo.base.guide.GuideActivity;

import net.mitezo.free.proxy.vpngerman.AppTestCase;
import net.mitezo.free.proxy.vpngerman.R;
import net.mitezo.free.proxy.vpngerman.main.ConnectFailedActivity;
import net.mitezo.free.proxy.vpngerman.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerListActivityTest extends AppTestCase {

    /**
     * The country name is always the code plus "-land", which is the form the country row titles
     * are checked against.
     */
    private static ServerBean server(String host, String country, String alias, int load, long ping) {
        ServerBean server = new ServerBean();
        server.setHost(host);
        server.setCountry(country);
        server.setCountryName(country + "-land");
        server.setAliaName(alias);
        server.setLoad(load);
        server.setPingTime(ping);
        return server;
    }

    /**
     * Binds the system services before the activity exists, replaces VpnManager's servers with the
     * four fixtures plus any extras, then creates, starts and resumes the screen with the given
     * intent.
     */
    private ServerListActivity open(Intent intent, ServerBean... more) {
        bindSystemServices();
        // Loads 20/50/90/70 and pings 100/300/1500/500 ms: the DE country row shows a's 20% and
        // 100ms, and c's 1500 ms makes it the slow server in the dialog test.
        List<ServerBean> servers = new ArrayList<>(Arrays.asList(server("127.0.0.1", "DE", "a", 20, 100),
                server("127.0.0.1", "US", "b", 50, 300), server("127.0.0.1", "DE", "c", 90, 1500),
                server("127.0.0.1", "GB", "d", 70, 500)));
        servers.addAll(Arrays.asList(more));
        VpnManager.getInstance().setServers(servers);
        return Robolectric.buildActivity(ServerListActivity.class, intent).setup().get();
    }

    /**
     * The rows are the children of the container inside the list's first child; the helpers depend
     * on this nesting.
     */
    private static ViewGroup rows(Activity activity) {
        ViewGroup list = activity.findViewById(R.id.lv_server_list);
        return (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int color(View row, int id) {
        return ((TextView) row.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Clicks the radio button inside the row; clicking a country row itself toggles its servers
     * instead of choosing.
     */
    private static void choose(Activity activity, int row) {
        rows(activity).getChildAt(row).findViewById(R.id.item_radio_button).performClick();
    }

    @Test
    public void mainMenuOpensTheListWhereAServerIsChosen() {
        Robolectric.buildActivity(GuideActivity.class).setup();
        bindSystemServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu item starts the list for a result, which is then opened with that same intent.
        shadowOf(main).clickMenuItem(R.id.menu_server_list);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ServerListActivity.class.getName(), started.intent.getComponent().getClassName());
        ServerListActivity activity = open(started.intent);

        ViewGroup rows = rows(activity);
        // Five rows: two ahead of the countries (not checked here), then DE, US and GB, with DE
        // counting its two servers.
        assertEquals(5, rows.getChildCount());
        assertEquals("DE-land (2)", text(rows.getChildAt(2), R.id.item_country_name));
        assertEquals("US-land (1)", text(rows.getChildAt(3), R.id.item_country_name));
        assertEquals("GB-land (1)", text(rows.getChildAt(4), R.id.item_country_name));
        assertEquals("20%", text(rows.getChildAt(2), R.id.item_server_load));
        assertEquals("100ms", text(rows.getChildAt(2), R.id.item_ping_time));
        // Row 2 (20%, 100ms) must be coloured best, row 3 (50%, 300ms) good and row 4 (70%, 500ms)
        // bad, for both load and ping.
        int[] colours = {activity.getColor(R.color.color_best), activity.getColor(R.color.color_good),
                activity.getColor(R.color.color_bad)};
        for (int i = 0; i < 3; i++) {
            assertEquals(colours[i], color(rows.getChildAt(2 + i), R.id.item_server_load));
            assertEquals(colours[i], color(rows.getChildAt(2 + i), R.id.item_ping_time));
        }

        // Clicking DE shows its two servers below it, giving 7 rows with c at index 4; a second
        // click collapses back to 5 and a third expands again, leaving server a at index 3.
        rows.getChildAt(2).performClick();
        assertEquals(7, rows.getChildCount());
        assertEquals("c", text(rows.getChildAt(4), R.id.item_country_name));
        rows.getChildAt(2).performClick();
        assertEquals(5, rows.getChildCount());
        rows.getChildAt(2).performClick();

        // Choosing server a finishes the screen with RESULT_OK and makes a the current server.
        choose(activity, 3);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("a", VpnManager.getInstance().getCurrentServer().getAliaName());
    }

    @Test
    public void failedScreenOpensTheList() {
        // The failed screen's second tip starts the list from the app rather than for a result;
        // opened by that intent, the list must stay open.
        ConnectFailedActivity failed = Robolectric.buildActivity(ConnectFailedActivity.class).setup().get();
        failed.findViewById(R.id.tv_dialog_tips2).performClick();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ServerListActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(open(next).isFinishing());
    }

    @Test
    public void slowServerAsksFirstAndAnotherHostChangesTheSelectMode() {
        ServerListActivity activity = open(new Intent());
        // The current server is on another host than c, so choosing c must be recorded as a user
        // server choice.
        VpnManager.getInstance().setCurrentServer(server("localhost", "DE", "x", 0, 0));
        // Expands DE so that index 4 is server c with its 1500 ms ping.
        rows(activity).getChildAt(2).performClick();

        // A slow server does not finish the screen at once: a dialog asks first, and only its OK
        // button finishes it.
        choose(activity, 4);
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.action_ok_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals("c", VpnManager.getInstance().getCurrentServer().getAliaName());
        assertEquals("user_select_server", VpnManager.getInstance().getServerSelectMode());
    }

    @Test
    public void choosingACountryPingsItsServersAndTakesTheFastest() throws Exception {
        // Adds a DE server with a null host; after pinging, only null-host servers may end at 1000
        // ms or more, so c's fixture 1500 must be overwritten.
        ServerListActivity activity = open(new Intent(), server(null, "DE", "e", 10, 0));
        // The pings go to a local open port supplied by the base class.
        VpnManager.getInstance().saveTcpPorts(Arrays.asList(openPort()));
        // The current server is b, in another country, before the DE country row is chosen.
        VpnManager.getInstance().setCurrentServer(VpnManager.getInstance().getServers().get(1));

        choose(activity, 2);
        // Waits up to about 3 s of real time (300 rounds of 10 ms), running pending main-thread
        // work each round, until the screen finishes.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle(0);
        }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ServerBean chosen = VpnManager.getInstance().getCurrentServer();
        assertEquals("DE", chosen.getCountry());
        // The chosen server must have the lowest ping of all servers in its country.
        for (ServerBean server : VpnManager.getInstance().getSameCountryServers(chosen)) {
            assertTrue(chosen.getPingTime() <= server.getPingTime()
                    && (server.getHost() == null) == (server.getPingTime() >= 1000));
        }
        assertEquals("user_select_country", VpnManager.getInstance().getServerSelectMode());
    }

    @Test
    public void refreshWhileConnectedAsksToDisconnectAndRefreshesOnceDisabled() throws Exception {
        bindSystemServices();
        // The state service is put into CONNECTED before the screen opens, so a refresh must first
        // ask to disconnect.
        service(AllStateService.class).setConnectState(AllStateService.ConnectState.CONNECTED);
        idle(0);
        ServerListActivity activity = open(new Intent());
        // Drains the queued service starts, so the next start read is one caused by the refresh.
        while (shadowOf(app()).getNextStartedService() != null) {
            // drop the starts of the connected state
        }
        shadowOf(activity).clickMenuItem(R.id.refresh);
        ShadowDialog.getLatestDialog().findViewById(R.id.action_ok_btn).performClick();

        // The first start after confirming is the connection service; the refresh request follows
        // only once the state becomes DISABLED.
        Intent stop = shadowOf(app()).getNextStartedService();
        assertEquals(AllConnectService.class.getName(), stop.getComponent().getClassName());
        service(AllStateService.class).setConnectState(AllStateService.ConnectState.DISABLED);
        idle(0);

        Intent refresh = shadowOf(app()).getNextStartedService();
        assertEquals(LoadDataService.ACTION_REFRESH_DATA, refresh.getAction());
        // After 10 s of looper time the refresh indicator is still spinning; after 6 s more (16 s
        // in all) it has stopped and the load error toast shows.
        idle(10000);
        assertTrue(((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        idle(6000);
        assertFalse(((android.support.v4.widget.SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals(activity.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tipHidesForGoodAndToolbarLongPressShowsTheLoadSource() {
        // The stored load source and load time are what the toolbar long press shows.
        SPUtils.getInstance().put("load_source", "data_load_from_api");
        SPUtils.getInstance().put("load_cost_time", "0.5s");
        ServerListActivity activity = open(new Intent());
        View tip = activity.findViewById(R.id.select_server_msg);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // The button hides the tip, and a fresh screen keeps it hidden, so the dismissal outlives
        // the screen.
        activity.findViewById(R.id.btn_get_it).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        activity = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.select_server_msg).getVisibility());

        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // A long press puts the load source in the title and a subtitle containing " l:" with the
        // load time, followed by " p:".
        toolbar.performLongClick();
        assertEquals("data_load_from_api", toolbar.getTitle().toString());
        assertTrue(toolbar.getSubtitle().toString().contains(" l:0.5s p:"));
    }
}
