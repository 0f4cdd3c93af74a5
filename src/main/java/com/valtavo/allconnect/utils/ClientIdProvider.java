package com.valtavo.allconnect.utils;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;

import java.util.UUID;

/**
 * Random id of this install, made on the first call and kept in preferences.
 */
public class ClientIdProvider {

    /**
     * synchronized so two first calls cannot each make and store a different id.
     */
    public static synchronized String getClientId() {
        String clientId = SPUtils.getInstance().getString("pref_client_id_key");
        if (TextUtils.isEmpty(clientId)) {
            clientId = UUID.randomUUID().toString();
            SPUtils.getInstance().put("pref_client_id_key", clientId);
        }
        return clientId;
    }
}
