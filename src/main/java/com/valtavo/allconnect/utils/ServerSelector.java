package com.valtavo.allconnect.utils;

import android.text.TextUtils;

import com.valtavo.allconnect.bean.ServerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks servers by country code and by ping time.
 */
public class ServerSelector {

    /**
     * The servers whose country code equals countryCode, in list order.
     */
    public static List<ServerBean> filterServers(String countryCode, List<ServerBean> servers) {
        List<ServerBean> result = new ArrayList<>();
        for (ServerBean server : servers) {
            // TextUtils.equals treats two nulls as equal, so a null countryCode picks the servers
            // with no country.
            if (TextUtils.equals(countryCode, server.getCountry())) {
                result.add(server);
            }
        }
        return result;
    }

    /**
     * The server with the lowest ping time (the first one on a tie), or null for an empty list.
     */
    public static ServerBean pickServer(List<ServerBean> servers) {
        ServerBean best = null;
        for (ServerBean server : servers) {
            // Strict less-than keeps the earlier server on equal ping times, and the first server
            // is taken even if its ping is large.
            if (best == null || server.getPingTime() < best.getPingTime()) {
                best = server;
            }
        }
        return best;
    }
}
