/*
 * Runs the IP lookup screen against a local HTTP server and checks what it fills in. start
 * launches the activity and await polls until the lookup's progress dialog closes, so each answer
 * has reached the views before fields reads them. fields joins the seven text views in screen
 * order with '|', so a whole screen compares as one string.
 */
package com.valtavo.allconnect.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.allconnect.R;

import net.mitezo.free.proxy.vpngerman.AppTestCase;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class IpInfoActivityTest extends AppTestCase {

    /**
     * Template for a lookup answer; %s takes the IP so each test can choose its own address.
     */
    private static final String ANSWER = "{\"ip\":\"%s\",\"city\":\"Munich\",\"region\":\"Bavaria\",\"country\":\"DE\","
            + "\"loc\":\"48.1,11.6\",\"postal\":\"80331\"}";

    @Test
    public void lookupFillsTheFieldsMapAndAd() throws Exception {
        MockWebServer server = localHttpServer();
        server.enqueue(new MockResponse().setBody(String.format(ANSWER, "198.51.100.7")));
        IpInfoActivity activity = start(new Intent());

        // With no server IP extra the request path is plain /json.
        assertEquals("/json", server.takeRequest().getPath());
        // The country code DE is shown as Germany, and loc is split at the comma into latitude and
        // longitude.
        assertEquals("198.51.100.7|Germany|Munich|Bavaria|80331|48.1|11.6", fields(activity));
        assertNotNull(((ImageView) activity.findViewById(R.id.ivCountryFlag)).getDrawable());
        assertEquals(String.format(IpInfoActivity.GOOGLE_MAP_URL, "48.1,11.6"),
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        ViewGroup ad = activity.findViewById(R.id.adContainer);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertTrue(ad.getChildCount() > 0);
    }

    @Test
    public void serverIpRefreshAndBadAnswers() throws Exception {
        // Ads are turned off so the container can be checked to stay empty.
        SPUtils.getInstance().put("key_show_ads", false);
        MockWebServer server = localHttpServer();
        // Three answers in order: malformed JSON for the first lookup, a good one for the first
        // refresh, and HTTP 500 for the second refresh.
        server.enqueue(new MockResponse().setBody("{]"));
        server.enqueue(new MockResponse().setBody(String.format(ANSWER, "203.0.113.9")));
        server.enqueue(new MockResponse().setResponseCode(500));
        IpInfoActivity activity = start(new Intent().putExtra(IpInfoActivity.KEY_SERVER_IP, "203.0.113.9"));
        // Seven empty fields joined by '|' give six separators: the malformed answer fills
        // nothing.
        assertEquals("||||||", fields(activity));
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adContainer)).getChildCount());

        shadowOf(activity).clickMenuItem(R.id.refresh);
        await();
        String filled = fields(activity);
        assertTrue(filled.startsWith("203.0.113.9|"));
        shadowOf(activity).clickMenuItem(R.id.refresh);
        await();
        // The failed refresh keeps the previous values on screen.
        assertEquals(filled, fields(activity));
        for (int i = 0; i < 3; i++) {
            // Every lookup, both refreshes included, uses the server IP from the intent as the
            // path prefix.
            assertEquals("/203.0.113.9/json", server.takeRequest().getPath());
        }
    }

    private IpInfoActivity start(Intent intent) throws InterruptedException {
        IpInfoActivity activity = Robolectric.buildActivity(IpInfoActivity.class, intent).setup().get();
        await();
        return activity;
    }

    /** Lets the lookup's answer reach the screen: its progress dialog closes when it has. */
    private void await() throws InterruptedException {
        idle(0);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Up to 500 rounds of 10 ms, about five seconds; the loop ends quietly even if the dialog
        // is still showing, leaving the assertions to fail.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    private static String fields(IpInfoActivity activity) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.tvIP, R.id.tvCountry, R.id.tvCity, R.id.tvRegion, R.id.tvPostal, R.id.tvLat, R.id.tvLng}) {
            text.append('|').append(((TextView) activity.findViewById(id)).getText());
        }
        // Drops the leading separator added by the first append.
        return text.substring(1);
    }
}
