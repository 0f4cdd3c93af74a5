/*
 * Robolectric tests of what AdCacheManager keeps in its cache and hands out. Each test builds an
 * ads config with the place helper and useConfig, then reads the manager's state. The tests cover
 * which places loadAllAds preloads and when it drops failed ads, how priorMode picks among several
 * cached ads, which settings block canShowAd, and the debug toasts around each load.
 */
package com.valtavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.SPUtils;
import com.google.android.gms.ads.InterstitialAd;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.bean.AdmobIntAd;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AdCacheManagerTest extends AdTestCase {

    @Test
    public void loadAllAdsPreloadsPlacesThatCacheAndTheirAdsLastFiftyMinutes() {
        // Place a keeps the helper's default cacheMode:1 while b turns caching off, so only a
        // should be preloaded.
        useConfig(place("a", "", "admob int a"), place("b", "cacheMode:0", "admob int b"));

        ads().loadAllAds();
        idle(0);

        AdObject ad = ads().getCachedAdForPlace("a");
        assertNotNull(ad);
        assertTrue(ads().hasCachedAd("a"));
        assertNull(ads().getCachedAd("b"));
        // Ages of 2,999,000 ms (49 min 59 s) and 3,000,000 ms (50 min) bracket the limit. The
        // first still returns the same ad; the second counts as expired, yields null, and leaves
        // nothing ready to show.
        ad.setCacheTime(System.currentTimeMillis() - 2999000);
        assertSame(ad, ads().getCachedAdForPlace("a"));
        ad.setCacheTime(System.currentTimeMillis() - 3000000);
        assertNull(ads().getCachedAdForPlace("a"));
        assertFalse(ads().showCachedAdIfReady("a"));
    }

    @Test
    public void loadAllAdsDropsFailedAdsFirstAndNeedsANetwork() {
        useConfig(place("a", "cacheMode:0", "admob int a"));
        AdmobIntAd failed = new AdmobIntAd("a", ads().getAdPlace("a").getAdSources().get(0));
        failed.setAdItem(new InterstitialAd(app()));
        failed.loadAd();
        idle(0);
        assertTrue(failed.isLoadFailed);
        // A failed ad is put into the cache by hand so that loadAllAds has something to drop.
        ads().cacheAd(failed);

        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network loadAllAds changes nothing and the failed ad stays cached. Once
        // the network is back the ad is dropped, and cacheMode:0 keeps anything new from taking
        // its place.
        shadowOf(cm).setActiveNetworkInfo(null);
        ads().loadAllAds();
        assertSame(failed, ads().getCachedAd("a"));
        shadowOf(cm).setActiveNetworkInfo(network);
        ads().loadAllAds();
        assertNull(ads().getCachedAd("a"));

        // a preload whose sources all fail offline leaves the place free for the next one
        useConfig(place("b", "", "admob int ", "fb nav b"));
        ads().loadAllAds();
        shadowOf(cm).setActiveNetworkInfo(null);
        idle(0);
        assertNull(ads().getCachedAd("b"));
        shadowOf(cm).setActiveNetworkInfo(network);
        ads().loadAllAds();
        idle(0);
        assertNotNull(ads().getCachedAd("b"));
    }

    @Test
    public void priorityModesTakeTheLastAdOrDrawByWeight() {
        String light = "admob int a adWeight:1";
        String heavy = "admob int b adWeight:3";
        load(place("p", "", light));
        load(place("p", "", "admob int c adWeight:0"));
        load(place("p", "", heavy));
        // The test reads indexes 1 and 5 as the ads of the first and third loads, which carry
        // weight 1 and weight 3.
        AdObject first = (AdObject) results.get(1);
        AdObject last = (AdObject) results.get(5);

        // The test expects the most recently cached ad under priorMode:0, nothing under
        // priorMode:2, and a draw by weight under priorMode:1.
        useConfig(place("p", "priorMode:0"));
        assertSame(last, ads().getCachedAdForPlace("p"));
        useConfig(place("p", "priorMode:2"));
        assertNull(ads().getCachedAdForPlace("p"));
        useConfig(place("p", "priorMode:1"));
        int heavyDraws = 0;
        // Weights 1 and 3 give the heavy ad about 3 in 4 of 400 draws, near 300. The bounds 240
        // and 360 allow 60 to 90 percent, and the zero-weight ad must never be drawn.
        for (int i = 0; i < 400; i++) {
            AdObject drawn = ads().getCachedAdForPlace("p");
            assertTrue(drawn == first || drawn == last);
            heavyDraws += drawn == last ? 1 : 0;
        }
        assertTrue(String.valueOf(heavyDraws), heavyDraws > 240 && heavyDraws < 360);
    }

    @Test
    public void canShowAdOnlyForAKnownPlaceThatIsOnAndNoVip() {
        useConfig(place("on", "", "admob int u"), place("off", "adStatus:0", "admob int u"));
        assertTrue(ads().canShowAd("on"));
        assertFalse(ads().canShowAd("off"));
        assertFalse(ads().canShowAd("none"));
        SPUtils.getInstance().put("key_show_ads", false);
        assertFalse(ads().canShowAd("on"));
        SPUtils.getInstance().put("key_show_ads", true);
        SPUtils.getInstance().put("is_vip", true);
        assertFalse(ads().canShowAd("on"));
        // A blocked place reports only -100 to onFailed, without any onStart.
        ads().loadAd("on", callback());
        assertEquals("[-100]", results.toString());
    }

    @Test
    public void debugModeToastsEachLoadStartSuccessAndFailure() {
        load(place("p", "", "admob int u"));
        assertNull(ShadowToast.getLatestToast());

        SPUtils.getInstance().put("key_enable_ads_debug_mode", true);
        load(place("p", "", "admob int ", "admob int u"));
        List<Integer> gravities = new ArrayList<>();
        for (Toast toast : shadowOf(app()).getShownToasts()) {
            gravities.add(toast.getGravity());
        }
        // The first source's empty unit fails and the second source loads, giving four toasts. The
        // test reads the second toast, shown at BOTTOM, as the failure and expects its error text
        // to be 1.
        assertEquals(List.of(Gravity.TOP, Gravity.BOTTOM, Gravity.TOP, Gravity.CENTER), gravities);
        Toast failure = shadowOf(app()).getShownToasts().get(1);
        assertEquals("1", ((TextView) failure.getView().findViewById(R.id.ad_debug_ad_error_msg)).getText().toString());
    }
}
