package com.valtavo.allconnect.util;

import com.alibaba.fastjson.JSON;
import com.lzy.okgo.OkGo;
import com.valtavo.allconnect.bean.IPBean;
import com.valtavo.allconnect.location.IpInfoActivity;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Tests the connection by fetching the public IP info through OkGo's client.
 */
public class ConnectionTester {

    /**
     * Blocks until the request ends; call it off the main thread.
     */
    public static void runTest(TestCallback callback) {
        // Timing starts before the request is built, so the reported time covers the round trip
        // and the JSON parse.
        long startTime = System.currentTimeMillis();
        Request request = new Request.Builder().url(IpInfoActivity.IP_INFO_DEFAULT_URL).build();
        // try-with-resources closes the response on every path, including the early return on an
        // HTTP error.
        try (Response response = OkGo.getInstance().getOkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                callback.onFailure("HTTP " + response.code() + " " + response.message());
                return;
            }
            // Parse and network errors go to the catch and reach onFailure as the exception's
            // text.
            IPBean ipBean = JSON.parseObject(response.body().string(), IPBean.class);
            long timeMillis = System.currentTimeMillis() - startTime;
            callback.onSuccess(timeMillis, "IP " + ipBean.getIp() + " (" + timeMillis + " ms)");
        } catch (Exception e) {
            callback.onFailure(e.toString());
        }
    }

    public interface TestCallback {
        void onSuccess(long timeMillis, String message);

        void onFailure(String errorMessage);
    }
}
