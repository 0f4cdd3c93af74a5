/*
 * Robolectric tests of where the ads config comes from and when it is replaced: the bundled
 * audience_init.json, Remote Config keys chosen by install age, a CDN file when Remote Config is
 * late, and the age at which a stored config is refreshed. Each test drives the real entry points,
 * runs started services, advances the looper and then reads the config keys stored in SPUtils.
 * Once a test registers this object, the two subscribers collect EventBus events into results.
 */
package com.valtavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.blankj.utilcode.util.SPUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.valtavo.ads.event.AdsConfigRefreshedEvent;
import com.valtavo.ads.service.AdIntentService;
import com.valtavo.allconnect.utils.AdsInitializer;
import com.valtavo.base.config.ConfigReader;
import com.valtavo.base.event.ReportEvent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;

public class AdConfigTest extends AdTestCase {

    private static final String BUNDLED = ConfigReader.readConfig("audience_init.json");
    /**
     * A one-place config holding the place named remote, used to tell a stored remote copy apart
     * from the bundled one.
     */
    private final String remote = "{ads:[" + place("remote", "", "admob int u") + "]}";

    @Subscribe
    public void on(AdsConfigRefreshedEvent event) {
        results.add("refreshed");
    }

    @Subscribe
    public void on(ReportEvent event) {
        results.add(event.getCode());
    }

    /**
     * Remote Config values and the fetch delay live on a shared singleton, so they are reset after
     * each test to keep them out of the next one.
     */
    @After
    public void clearRemoteConfig() {
        setRemote("adparam1", "");
        setRemote("adparam2", "");
        FirebaseRemoteConfig.getInstance().setFetchMillis(0);
    }

    @Test
    public void firstInitStoresTheBundledConfigAndLaterInitsKeepTheStoredOne() {
        assertEquals(BUNDLED, SPUtils.getInstance().getString("key_ads_config_2"));
        assertEquals(-1L, SPUtils.getInstance().getLong("key_ads_config_cache_time_2"));
        assertNotNull(ads().getAdPlace("vpn_conn"));

        SPUtils.getInstance().put("key_ads_config_2", remote);
        // A later init given the bundled text does not overwrite a config that is already stored.
        ads().init(false, BUNDLED, 1, 0);
        assertEquals(remote, SPUtils.getInstance().getString("key_ads_config_2"));
    }

    @Test
    public void refreshStoresTheRemoteConfigOfTheInstallAgeAndPostsAnEvent() throws Exception {
        PackageInfo own = app().getPackageManager().getPackageInfo(app().getPackageName(), 0);
        // 3 × 86,400,000 ms puts the install three days back, and at that age the test expects the
        // adparam2 key to win over adparam1.
        own.firstInstallTime = System.currentTimeMillis() - 3 * 86400000L;
        shadowOf(app().getPackageManager()).installPackage(own);
        setRemote("adparam1", "{ads:[]}");
        setRemote("adparam2", remote);
        EventBus.getDefault().register(this);

        AdsInitializer.initAds(app());
        runStartedServices();
        idle(0);

        assertEquals(remote, SPUtils.getInstance().getString("key_ads_config_2"));
        assertEquals("adparam2", SPUtils.getInstance().getString("key_ad_param_name_2"));
        assertNotNull(ads().getAdPlace("remote"));
        assertTrue(results.contains("refreshed"));
    }

    @Test
    public void aLateRemoteConfigGivesWayToTheCdnAfterFiveSeconds() throws Exception {
        MockWebServer server = localHttpServer();
        server.enqueue(new MockResponse().setBody(remote));
        // a first refresh of the same service that Remote Config answers in time
        setRemote("adparam1", "{ads:[]}");
        ads().startAdService();
        runStartedServices();
        // Two seconds of looper time let the first refresh finish from adparam1. Resetting the
        // cache time to -1 then makes the second call refresh again, and a fetch delay of 600,000
        // ms keeps Remote Config from answering in time.
        idle(2000);
        assertEquals("adparam1", SPUtils.getInstance().getString("key_ad_param_name_2"));
        SPUtils.getInstance().put("key_ads_config_cache_time_2", -1L);
        FirebaseRemoteConfig.getInstance().setFetchMillis(600000);
        long start = System.currentTimeMillis();

        ads().startAdService();
        runStartedServices();
        // Each round advances the looper one second and sleeps 100 ms so the request can reach the
        // server, for up to 100 rounds. The request must not arrive before 5,000 ms have passed.
        for (int i = 0; i < 100 && server.getRequestCount() == 0; i++) {
            idle(1000);
            Thread.sleep(100);
        }
        assertTrue(System.currentTimeMillis() - start >= 5000);
        assertEquals(1, server.getRequestCount());
        assertEquals("/ads/audience_1.json", server.takeRequest().getPath());
        for (int i = 0; i < 200 && !remote.equals(SPUtils.getInstance().getString("key_ads_config_2")); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(remote, SPUtils.getInstance().getString("key_ads_config_2"));
        assertEquals("1", SPUtils.getInstance().getString("key_ad_param_name_2"));
    }

    @Test
    public void aFreshConfigIsKeptAndAnUnparsableOneIsNotStored() throws Exception {
        setRemote("adparam1", remote);
        // 7,000,000 ms (about 1 h 57 min) is young enough that the refresh keeps the stored config
        // and posts nothing. 7,300,000 ms (about 2 h 2 min) is old enough to fetch again.
        SPUtils.getInstance().put("key_ads_config_cache_time_2", System.currentTimeMillis() - 7000000L);
        EventBus.getDefault().register(this);
        AdIntentService.startRefresh(app());
        runStartedServices();
        idle(0);
        assertTrue(results.isEmpty());

        setRemote("adparam1", "not a config");
        SPUtils.getInstance().put("key_ads_config_cache_time_2", System.currentTimeMillis() - 7300000L);
        AdIntentService.startRefresh(app());
        runStartedServices();
        idle(0);
        // The unparsable value is not stored and the bundled config stays. Only a loadStart report
        // is posted, with no refreshed event.
        assertEquals(BUNDLED, SPUtils.getInstance().getString("key_ads_config_2"));
        assertEquals("[loadStart]", results.toString());
    }

    private static void setRemote(String key, String value) {
        Map<String, Object> values = new HashMap<>();
        values.put(key, value);
        FirebaseRemoteConfig.getInstance().setDefaults(values);
    }
}
