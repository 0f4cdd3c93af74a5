/*
 * Checks that the app object is this app's App and that, once it has started, it holds the bundled
 * servers and ad places. It decodes the bundled "server" config itself and compares its
 * host/country pairs with what VpnManager holds. It then compares the "vpn_conn" ad place from the
 * bundled ad config with the one AdCacheManager holds, by their JSON text.
 */
package net.mitezo.free.proxy.vpngerman.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.config.AdPlaceBean;
import com.valtavo.ads.config.AdsConfigBean;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.bean.InitResponse;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.base.config.ConfigReader;
import com.valtavo.base.util.ResponseCodec;

import java.util.ArrayList;
import java.util.List;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

import org.junit.Test;

public class AppTest extends AppTestCase {

    @Test
    public void startUsesTheBundledServersAndAdPlaces() {
        assertTrue(app() instanceof App);

        // The expected servers are read from the bundled config rather than written out, so the
        // test follows whatever the bundle holds.
        InitResponse bundled = JSON.parseObject(ResponseCodec.decode(ConfigReader.readConfig("server")),
                InitResponse.class);
        List<ServerBean> servers = VpnManager.getInstance().getServers();
        assertFalse(servers.isEmpty());
        // The pairs are compared as ordered lists, so the servers must match in order as well as
        // in content.
        assertEquals(hosts(bundled.getServers()), hosts(servers));

        AdsConfigBean config = JSON.parseObject(ConfigReader.readConfig("audience_init.json"), AdsConfigBean.class);
        AdPlaceBean expected = null;
        // If several places share the id, the last one wins; if none has it, expected stays null.
        for (AdPlaceBean place : config.getAds()) {
            if (place.getAdPlaceID().equals("vpn_conn")) {
                expected = place;
            }
        }
        AdPlaceBean place = AdCacheManager.getInstance().getAdPlace("vpn_conn");
        // Comparing the serialized JSON checks every field fastjson writes, without relying on
        // equals in the bean.
        assertEquals(JSON.toJSONString(expected), JSON.toJSONString(place));
    }

    private static List<String> hosts(List<ServerBean> servers) {
        List<String> hosts = new ArrayList<>();
        for (ServerBean server : servers) {
            // Host and country are joined, so servers on one host still differ when their
            // countries differ.
            hosts.add(server.getHost() + "/" + server.getCountry());
        }
        return hosts;
    }
}
