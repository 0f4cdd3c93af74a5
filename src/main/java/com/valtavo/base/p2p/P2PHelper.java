package com.valtavo.base.p2p;

import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds installed P2P clients. The package list is comma-separated, stored under the same key
 * Remote Config serves it under; until one is stored the bundled default list is used.
 */
public class P2PHelper {
    public static final String KEY_P2P_LIST = "p2p_package_list";
    private static final String DEFAULT_P2P_LIST = "com.bittorrent.client,com.bittorrent.client.pro,"
            + "com.utorrent.client,com.utorrent.client.pro,com.delphicoder.flud,com.delphicoder.flud.paid,"
            + "hu.tagsoft.ttorrent.lite,hu.tagsoft.ttorrent.pro,org.proninyaroslav.libretorrent,"
            + "com.frostwire.android,com.vuze.torrent.downloader,com.biglybt.android.client";

    /**
     * Checks every listed package against the package manager on each call.
     */
    public static boolean isP2PInstalled() {
        return !getInstalledP2PPackages().isEmpty();
    }

    public static List<String> getInstalledP2PPackages() {
        // A blank stored value falls back to the bundled list.
        String list = SPUtils.getInstance().getString(KEY_P2P_LIST);
        if (TextUtils.isEmpty(list)) {
            list = DEFAULT_P2P_LIST;
        }
        List<String> installed = new ArrayList<>();
        // Entries are trimmed and empty ones skipped, so "a, b,," yields a and b.
        for (String packageName : list.split(",")) {
            packageName = packageName.trim();
            // Only installed packages are returned, in list order; a name listed twice is returned
            // twice.
            if (!packageName.isEmpty() && AppUtils.isAppInstalled(packageName)) {
                installed.add(packageName);
            }
        }
        return installed;
    }

    public static void saveP2PList(String list) {
        SPUtils.getInstance().put(KEY_P2P_LIST, list);
    }
}
