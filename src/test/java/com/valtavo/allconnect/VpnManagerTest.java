/*
 * Exercises the VPN manager singleton: what it persists and reads back after being rebuilt, its
 * values when nothing is stored, how it picks a default server from the user's country, and the
 * country rules for proxy and unblock. The helpers fake what the manager reads: server builds a
 * minimal ServerBean, restart clears the static instance so the next getInstance builds a fresh
 * manager from stored preferences, and userIn stores the last IP lookup with a chosen country.
 * Tests call userIn before any check that depends on the user's country.
 */
package com.valtavo.allconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.utils.ClientIdProvider;
import com.valtavo.base.guide.GuideActivity;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VpnManagerTest extends AppTestCase {

    private static ServerBean server(String country, String alias, long ping) {
        ServerBean server = new ServerBean();
        server.setHost("127.0.0.1");
        server.setCountry(country);
        server.setCountryName(country);
        server.setAliaName(alias);
        server.setPingTime(ping);
        return server;
    }

    /**
     * Nulling the static field forces getInstance to construct a new manager, which lets a test
     * check what survives a fresh start.
     */
    private static VpnManager restart() throws ReflectiveOperationException {
        Field field = VpnManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        return VpnManager.getInstance();
    }

    private static void userIn(String country) {
        // Stores the JSON shape the manager reads for the user's last IP lookup; only ip and
        // country are set.
        SPUtils.getInstance().put("pref_last_ip_info_key_2", "{\"ip\":\"127.0.0.1\",\"country\":\"" + country + "\"}");
    }

    @Test
    public void storedStateSurvivesARestart() throws Exception {
        VpnManager vpn = VpnManager.getInstance();
        vpn.setServers(Arrays.asList(server("DE", "a", 50), server("US", "b", 80)));
        ServerBean vip = server("GB", "v", 30);
        vip.setVip(true);
        vpn.setVipServers(Collections.singletonList(vip));
        vpn.setCurrentServer(vpn.getServers().get(1));
        Map<String, List<String>> defaults = new HashMap<>();
        defaults.put("A", Arrays.asList("US"));
        vpn.setDefaultServers(defaults);
        vpn.saveTcpPorts(Arrays.asList(1443));
        vpn.saveUdpPorts(Arrays.asList(1194, 53));
        vpn.saveProxyPortMap(Collections.singletonMap("9000", "pw"));
        vpn.saveSsMethod("chacha20");

        vpn = restart();

        // Everything below is read from storage by the new instance, including list order, ping
        // and the VIP flag.
        assertEquals(2, vpn.getServers().size());
        assertEquals("a", vpn.getServers().get(0).getAliaName());
        assertEquals(50, vpn.getServers().get(0).getPingTime());
        assertTrue(vpn.getVipServers().get(0).isVip());
        assertEquals("b", vpn.getCurrentServer().getAliaName());
        assertEquals(Arrays.asList(1443), vpn.getTcpPorts());
        assertEquals(Arrays.asList(1194, 53), vpn.getUdpPorts());
        assertEquals(Collections.singletonMap("9000", "pw"), vpn.getProxyPortMap());
        assertEquals("chacha20", vpn.getSsMethod());
        userIn("JP");
        // JP has no key in the defaults map, so the A key applies and its US entry picks d.
        vpn.setServers(Arrays.asList(server("DE", "c", 5), server("US", "d", 9)));
        assertTrue(vpn.connectToDefaultServer());
        assertEquals("d", vpn.getCurrentServer().getAliaName());
    }

    @Test
    public void withNothingStoredPortsAreFixedAndProxySettingsComeFromTheBundledConfig() {
        VpnManager vpn = VpnManager.getInstance();
        assertEquals(Arrays.asList(443, 8080), vpn.getTcpPorts());
        assertEquals(Arrays.asList(800, 119), vpn.getUdpPorts());
        assertEquals(Collections.singletonMap("8388", "ss-pass"), vpn.getProxyPortMap());
        assertEquals("aes-256-cfb", vpn.getSsMethod());
    }

    @Test
    public void defaultKeysOfTheCountryPickTheFastestServerOfTheFirstKeyThatHasOne() throws Exception {
        VpnManager vpn = VpnManager.getInstance();
        vpn.setServers(Arrays.asList(server("DE", "de", 5), server("US", "us1", 30), server("US", "us2", 20)));
        Map<String, List<String>> defaults = new HashMap<>();
        defaults.put("A", Arrays.asList("DE"));
        defaults.put("GB", Arrays.asList("FR", "US"));
        defaults.put("IT", Collections.<String>emptyList());
        defaults.put("NL", Arrays.asList("FR"));
        vpn.setDefaultServers(defaults);

        // GB lists FR then US; no server is in FR, so US is used, and us2 wins with 20 over 30.
        userIn("GB");
        assertTrue(vpn.connectToDefaultServer());
        assertEquals("us2", vpn.getCurrentServer().getAliaName());
        userIn("JP");
        // JP is unlisted, so the A key's DE server is chosen.
        assertTrue(vpn.connectToDefaultServer());
        assertEquals("de", vpn.getCurrentServer().getAliaName());
        vpn.setCurrentServer(vpn.getServers().get(1));
        userIn("IT");
        // IT maps to an empty list, which also falls back to the A key and yields de.
        assertTrue(vpn.connectToDefaultServer());
        assertEquals("de", vpn.getCurrentServer().getAliaName());
        vpn.setCurrentServer(vpn.getServers().get(1));
        userIn("NL");
        // NL lists only FR, which has no server, and here there is no fallback to A: the call
        // returns false and the current server stays us1.
        assertFalse(vpn.connectToDefaultServer());
        assertEquals("us1", vpn.getCurrentServer().getAliaName());
    }

    @Test
    public void proxyIsAllowedInListedCountriesInLocalModeOrWhenForced() {
        VpnManager vpn = VpnManager.getInstance();
        userIn("DE");
        // With no allow list stored, DE is not allowed and the mode is the plain auto mode.
        assertFalse(vpn.isProxyAllowed());
        assertEquals("connect_mode_auto_vpn", vpn.getConnectMode());
        vpn.saveProxyAllowList(Arrays.asList("US", "DE"));
        assertTrue(vpn.isProxyAllowed());
        assertEquals("connect_mode_ss_auto_vpn", vpn.getConnectMode());
        // A saved current mode overrides the mode derived from the allow list.
        vpn.saveCurrentConnectMode("connect_mode_tcp");
        assertEquals("connect_mode_tcp", vpn.getConnectMode());

        userIn("FR");
        assertFalse(vpn.isProxyAllowed());
        SPUtils.getInstance().put("key_proxy_allow", true);
        assertTrue(vpn.isProxyAllowed());
        SPUtils.getInstance().put("key_proxy_allow", false);
        // Loading the built-in servers with true allows the proxy for FR again even with the flag
        // off; the test name calls this local mode.
        vpn.loadBuiltInServers(true, "");
        assertTrue(vpn.isProxyAllowed());
    }

    @Test
    public void unblockIsNeededOnlyInChinaForNonTesters() {
        VpnManager vpn = VpnManager.getInstance();
        userIn("CN");
        assertFalse(vpn.isUnblockNeeded());
        vpn.saveTesters(Arrays.asList("someone"));
        // A tester list that lacks this client's id turns unblock on for a CN user.
        assertTrue(vpn.isUnblockNeeded());
        vpn.saveTesters(Arrays.asList("someone", ClientIdProvider.getClientId()));
        assertFalse(vpn.isUnblockNeeded());
        vpn.saveTesters(Arrays.asList("someone"));
        userIn("DE");
        assertFalse(vpn.isUnblockNeeded());
        userIn("CN");
        // The ban flag overrides a CN user who is not a tester.
        SPUtils.getInstance().put("key_unblock_ban", true);
        assertFalse(vpn.isUnblockNeeded());
        SPUtils.getInstance().put("key_unblock_ban", false);
        vpn.loadBuiltInServers(true, "");
        assertFalse(vpn.isUnblockNeeded());
    }

    @Test
    public void installVersionIsTheVersionCodeBeforeTheGuideAndKeptAfterwards() throws Exception {
        // Before the guide screen runs the reported value is 1; after GuideActivity starts and the
        // manager is rebuilt it is still 1, so the value was stored.
        assertEquals(1, VpnManager.getInstance().getInsVersion());
        Robolectric.buildActivity(GuideActivity.class).setup();
        assertEquals(1, restart().getInsVersion());

        SPUtils.getInstance().remove("pref_ins_ver_key");
        // Once the guide has run the value comes from the stored key alone: removing it makes the
        // same instance report 0.
        assertEquals(0, VpnManager.getInstance().getInsVersion());
    }
}
