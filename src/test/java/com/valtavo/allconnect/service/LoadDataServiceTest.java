/*
 * Drives LoadDataService under Robolectric against a local HTTP server and checks which source
 * supplies the server config: the API, the static file, Firebase or the stored response. It also
 * checks what the load writes to SPUtils, VpnManager and AdCacheManager, and the ping round and
 * best-server choice that follow. Each test calls http() first, which installs the dispatcher and
 * subscribes this test to the EventBus. It then starts the service and delivers its intents with
 * runStartedServices(), and waits for the first PingFinishedEvent before asserting.
 */
package com.valtavo.allconnect.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.blankj.utilcode.util.SPUtils;
import com.google.firebase.database.FirebaseDatabase;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.event.PingFinishedEvent;
import com.valtavo.base.guide.GuideActivity;
import com.valtavo.base.util.ResponseCodec;

import net.mitezo.free.proxy.vpngerman.AppTestCase;
import net.mitezo.free.proxy.vpngerman.main.MainActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

/**
 * The service's own clock reads follow the main looper's time, as on a device.
 */
@Config(instrumentedPackages = {"com.valtavo.allconnect.service", "com.blankj.utilcode.util"})
public class LoadDataServiceTest extends AppTestCase {

    // Request paths in arrival order. The dispatcher adds to this list from MockWebServer's own
    // threads while the test thread iterates it, hence the copy-on-write list.
    private final List<String> paths = new CopyOnWriteArrayList<>();
    // Counts the PingFinishedEvent posts received since http() registered this test; a test that
    // waits for a second round resets it to zero.
    private int pingEvents;
    // An empty body makes the dispatcher answer 404 for that path, as if the source were down; the
    // same holds for apiBody.
    private String githubBody = "";
    private String apiBody = "";

    @Subscribe
    public void onEvent(PingFinishedEvent event) {
        pingEvents++;
    }

    @Before
    public void setClock() {
        // Starts the shadowed wall clock at the real current time, so the cache timestamps written
        // through ShadowSystem.currentTimeMillis() are realistic values.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void clearFirebase() {
        // Clears the shared Firebase "init" value, so a value that one test writes is not read by
        // the next.
        FirebaseDatabase.getInstance().getReference("init").setValue(null);
    }

    // Builds an encoded init response in the form the endpoints serve. It has the given servers,
    // one VIP server in GB, default servers A→US, the given TCP port, UDP port 1194, the given
    // method, proxy port 8388 with password "pw", proxy allow list DE and tester t1. The method
    // string lets a test tell which source won, for example "aes" from the API against "late" from
    // the static file.
    static String response(int port, String method, String servers) {
        return ResponseCodec.encode("{\"servers\":[" + servers + "],\"vip_servers\":[" + server("GB", "v")
                + "],\"default_servers\":{\"A\":[\"US\"]},\"tcp_ports\":[" + port + "],\"udp_ports\":[1194],"
                + "\"method\":\"" + method + "\",\"proxy_port\":{\"8388\":\"pw\"},\"proxy_allow\":[\"DE\"],"
                + "\"tester\":[\"t1\"],\"content_ads_config\":{\"ads_list\":[]},\"family_ads_config\":{\"family_list\":[]}}");
    }

    static String server(String country, String alias) {
        return "{\"host\":\"127.0.0.1\",\"country\":\"" + country + "\",\"country_name\":\"" + country
                + "\",\"alia_name\":\"" + alias + "\",\"load\":10}";
    }

    private void http() throws Exception {
        localHttpServer().setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                paths.add(request.getPath());
                // The static file answers only after a one-second header delay, so a working API
                // answer arrives first and the static answer comes late.
                if (request.getPath().startsWith("/static/server.txt") && !githubBody.isEmpty()) {
                    return new MockResponse().setBody(githubBody).setHeadersDelay(1, TimeUnit.SECONDS);
                } else if (request.getPath().startsWith("/api/v1/init") && !apiBody.isEmpty()) {
                    return new MockResponse().setBody(apiBody);
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Must run before the service is started, or the first PingFinishedEvent would be missed.
        EventBus.getDefault().register(this);
    }

    // Polls at most 500 times with a 10 ms real sleep, about five seconds of real time. idle(0)
    // runs main-looper tasks already due without advancing its clock, which picks up work posted
    // from network threads. It does not assert; a timeout shows up in the assertions that follow.
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle(0);
            Thread.sleep(10);
        }
    }

    private void loadCached(String response, long age) throws Exception {
        SPUtils.getInstance().put("pref_encode_server_response_key_2", response);
        // Stamps the cache as written age milliseconds ago; for example, an age of 59 * 60 * 1000
        // makes it 59 minutes old.
        SPUtils.getInstance().put("pref_encode_response_cache_time_key_2", ShadowSystem.currentTimeMillis() - age);
        LoadDataService.startRefreshUseCache(app());
        runStartedServices();
    }

    private void waitForPing() throws InterruptedException {
        waitFor(() -> pingEvents > 0);
    }

    @Test
    public void mainScreenLoadsFromTheFirstAnswerAndPingsEveryServer() throws Exception {
        http();
        int port = openPort();
        githubBody = response(port, "late", server("DE", "a"));
        apiBody = response(port, "aes", server("DE", "a") + "," + server("US", "b"));
        Robolectric.buildActivity(GuideActivity.class).setup();
        // The services must exist before MainActivity is set up, so that the binds it makes are
        // answered.
        bindSystemServices();
        Robolectric.buildActivity(MainActivity.class).setup();
        runStartedServices();

        waitForPing();
        // Waits until the delayed static-file request has finished and logged, so the checks below
        // show that the late answer did not replace the API's data.
        waitFor(() -> !SPUtils.getInstance().getString("load_github_logs").isEmpty());

        assertTrue(paths.contains("/static/server.txt"));
        String api = null;
        boolean api2 = false;
        // Keeps the last v1 init path and records whether any v2 init request was made, showing
        // that both endpoints were asked.
        for (String path : paths) {
            api = path.startsWith("/api/v1/init?") ? path : api;
            api2 |= path.startsWith("/api/v2/init?pkg=");
        }
        assertTrue(api2);
        assertTrue(api, api.contains("pkg=net.mitezo.free.proxy.vpngerman") && api.contains("version_code=1")
                && api.contains("client_id="));
        SPUtils sp = SPUtils.getInstance();
        assertEquals(apiBody, sp.getString("pref_encode_server_response_key_2"));
        assertEquals("data_load_from_api", sp.getString("pref_current_config_load_source_key_2"));
        assertEquals("data_load_from_api", sp.getString("load_source"));
        // The cache time was written less than a second before now.
        assertTrue(ShadowSystem.currentTimeMillis() - sp.getLong("pref_encode_response_cache_time_key_2") < 1000);
        VpnManager vpn = VpnManager.getInstance();
        assertEquals(Arrays.asList(port), vpn.getTcpPorts());
        assertEquals(Arrays.asList(1194), vpn.getUdpPorts());
        assertEquals("aes", vpn.getSsMethod());
        assertEquals("pw", vpn.getProxyPortMap().get("8388"));
        assertEquals(Arrays.asList("DE"), vpn.getProxyAllowList());
        assertEquals("[\"t1\"]", sp.getString("pref_tester_key"));
        assertEquals("{\"A\":[\"US\"]}", sp.getString("pref_default_server_key_2"));
        assertNotNull(AdCacheManager.getInstance().getContentAdsConfig());
        assertNotNull(AdCacheManager.getInstance().getFamilyAdsConfig());

        // Two servers come from the API answer; the static file's answer held one.
        assertEquals(2, vpn.getServers().size());
        assertEquals(1, vpn.getVipServers().size());
        // openPort() accepts connections, so every ping completes well under the 1000 ms that the
        // next test treats as slow.
        assertTrue(vpn.getVipServers().get(0).getPingTime() < 1000);
        for (ServerBean server : vpn.getServers()) {
            assertTrue(server.getPingTime() < 1000);
            assertTrue(vpn.getCurrentServer().getPingTime() <= server.getPingTime());
        }
        assertTrue(vpn.getServers().contains(vpn.getCurrentServer()));
        // Runs the looper past the ten-second end of a ping round, to show that the round posted
        // its event once and no second round started.
        idle(11000);
        assertEquals(1, pingEvents);
        assertFalse(vpn.isPinging());
    }

    @Test
    public void validCacheSkipsTheRequestAndUnreachableServersCountAsSlow() throws Exception {
        http();
        // The saved TCP port has no listener, so pings to it cannot connect.
        VpnManager.getInstance().saveTcpPorts(Arrays.asList(closedPort()));
        // A 59-minute-old cache, which this test expects to count as valid, so no request is made
        // at all.
        loadCached(response(0, "aes", server("DE", "a") + "," + server("US", "b")), 59 * 60 * 1000);
        waitForPing();

        assertTrue(paths.isEmpty());
        VpnManager vpn = VpnManager.getInstance();
        assertEquals(2, vpn.getServers().size());
        for (ServerBean server : vpn.getServers()) {
            // Failed connections count as pings of 1000 ms or more, the same as slow servers.
            assertTrue(server.getPingTime() >= 1000);
        }
        assertTrue(vpn.getVipServers().get(0).getPingTime() >= 1000);
    }

    @Test
    public void withoutAnswerFirebaseIsReadAfterFiveSeconds() throws Exception {
        http();
        // Both HTTP sources answer 404; only Firebase holds a response.
        String value = response(openPort(), "fb", server("DE", "a"));
        FirebaseDatabase.getInstance().getReference("init").setValue(value);
        LoadDataService.startRefresh(app());
        runStartedServices();

        // At 4.6 s Firebase has not been read; by 5.6 s it has. This places the fallback at about
        // five seconds.
        idle(4600);
        assertEquals("", SPUtils.getInstance().getString("load_firebase_logs"));
        idle(1000);
        waitForPing();

        assertEquals("data_load_from_firebase", SPUtils.getInstance().getString("load_source"));
        assertEquals(value, SPUtils.getInstance().getString("pref_encode_server_response_key_2"));
        assertEquals("fb", VpnManager.getInstance().getSsMethod());
        assertEquals(1, pingEvents);
    }

    @Test
    public void withoutAnyAnswerTheStoredResponseIsUsedAfterTenSeconds() throws Exception {
        http();
        LoadDataService.startRefresh(app());
        runStartedServices();

        // At 9.6 s nothing has loaded, and the Firebase read has logged a failure because the
        // database holds no value.
        idle(9600);
        assertEquals("", SPUtils.getInstance().getString("load_source"));
        assertTrue(SPUtils.getInstance().getString("load_firebase_logs").contains("success:\tfalse"));
        idle(1000);
        waitForPing();

        assertEquals("data_load_from_local", SPUtils.getInstance().getString("load_source"));
        // A cost of "-1" marks a load that no remote source answered. The four servers come from
        // the stored response the app falls back to, not from test data.
        assertEquals("-1", SPUtils.getInstance().getString("load_cost_time"));
        assertEquals(4, VpnManager.getInstance().getServers().size());
    }

    @Test
    public void anAnswerThatDoesNotParseLeavesTheLoadToTheNextSource() throws Exception {
        http();
        githubBody = response(openPort(), "late", server("DE", "a"));
        // The API answers at once but does not decode; the static file's answer, arriving a second
        // later, is used instead.
        apiBody = "not a response";
        LoadDataService.startRefresh(app());
        runStartedServices();
        waitForPing();

        assertEquals("data_load_from_github", SPUtils.getInstance().getString("load_source"));
        assertEquals(githubBody, SPUtils.getInstance().getString("pref_encode_server_response_key_2"));
        assertEquals(1, pingEvents);
    }

    @Test
    public void pingRoundEndsAfterTenSecondsWithoutAnswers() throws Exception {
        http();
        // A response with no servers, written just now, so it is used at once.
        loadCached(ResponseCodec.encode("{\"servers\":[]}"), 0);
        // With nothing answering, the round ends only at its ten-second limit: no event at 9.6 s
        // and one at 10.6 s.
        idle(9600);
        assertEquals(0, pingEvents);
        idle(1000);
        assertEquals(1, pingEvents);
        assertFalse(VpnManager.getInstance().isPinging());
    }

    @Test
    public void fastestServerIsChosenUnlessAllAreSlowThenTheCountryDefaultsDecide() throws Exception {
        http();
        // Stores the last known IP country as JP, for the default-server choice below.
        SPUtils.getInstance().put("pref_last_ip_info_key_2", "{\"country\":\"JP\"}");
        loadCached(response(0, "aes", server("DE", "a") + "," + server("US", "b") + "," + server("FR", "c")), 0);
        waitForPing();
        VpnManager vpn = VpnManager.getInstance();
        List<ServerBean> servers = vpn.getServers();
        // Relies on the servers keeping response order DE, US, FR; the pings become 300, 200 and
        // 100, so c is fastest.
        for (int i = 0; i < 3; i++) {
            servers.get(i).setPingTime(300 - 100 * i);
        }
        service(LoadDataService.class).selectBestServer();
        assertEquals("c", vpn.getCurrentServer().getAliaName());

        for (ServerBean server : servers) {
            // Pings become 1200, 1100 and 1000, so every server counts as slow. The response's
            // defaults A→US then pick b, although c is faster.
            server.setPingTime(server.getPingTime() + 900);
        }
        service(LoadDataService.class).selectBestServer();
        assertEquals("b", vpn.getCurrentServer().getAliaName());
        // With defaults that name JP, where no server is, the choice goes back to c.
        vpn.setDefaultServers(Collections.singletonMap("A", Arrays.asList("JP")));
        service(LoadDataService.class).selectBestServer();
        assertEquals("c", vpn.getCurrentServer().getAliaName());
    }

    @Test
    public void vipChoiceIsIgnoredWhileConnected() throws Exception {
        http();
        VpnManager.getInstance().saveTcpPorts(Arrays.asList(openPort()));
        // While connected, the VIP current server is not written; after DISABLED a second load
        // stores it. It decodes to contain GB, the country of the only VIP server.
        VpnManager.getInstance().setConnectState(AllStateService.ConnectState.CONNECTED);
        loadCached(response(0, "aes", server("DE", "a")), 0);
        waitForPing();
        assertEquals("", SPUtils.getInstance().getString("pref_encode_vip_current_server_key_2"));

        VpnManager.getInstance().setConnectState(AllStateService.ConnectState.DISABLED);
        // Resets the count so that waitForPing waits for the second load's round.
        pingEvents = 0;
        loadCached(response(0, "aes", server("DE", "a")), 0);
        waitForPing();
        assertTrue(ResponseCodec.decode(SPUtils.getInstance().getString("pref_encode_vip_current_server_key_2")).contains("GB"));
    }

    static int closedPort() throws java.io.IOException {
        // Binds an ephemeral port and returns its number after closing the socket, so nothing
        // listens on it.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
