/*
 * Checks how an ad place walks its configured sources in order until one fills, which ad class
 * each source kind yields, and which code is reported when every source fails or loading is
 * barred. Each test builds a place from source strings through the base case and reads the
 * callback's record in results, where each source tried adds "start" and the outcome follows.
 */
package com.valtavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.blankj.utilcode.util.SPUtils;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.bean.AdmobAdvanceAd;
import com.valtavo.ads.bean.AdmobIntAd;
import com.valtavo.ads.bean.AdmobNativeAd;
import com.valtavo.ads.bean.FbIntAd;
import com.valtavo.ads.bean.FbNativeAd;

import java.util.Arrays;

import org.junit.Test;

public class SyncAdLoaderTest extends AdTestCase {

    @Test
    public void sourcesAreTriedInOrderAndTheFirstFillIsCachedAndReportedOnce() {
        useConfig(place("p", "", "fb nav ", "admob nav ", "fb int ", "admob int ", "admob adv_nav u5", "fb int u6"));

        ads().loadAd("p", callback());
        idle(0);

        // Five starts and then the ad: the first four sources fail, the fifth (u5) fills, and the
        // sixth is never tried, giving six entries.
        assertEquals(Arrays.asList("start", "start", "start", "start", "start"), results.subList(0, 5));
        assertEquals(6, results.size());
        AdObject ad = (AdObject) results.get(5);
        assertEquals("u5", ad.getAdSourcesBean().getAdPlaceID());
        assertSame(ad, ads().getCachedAdForPlace("p"));
        assertFalse(ads().getAdPlace("p").isLoading());
    }

    @Test
    public void eachKindOfSourceFillsWithItsOwnAd() {
        String[] kinds = {"fb nav", "admob nav", "fb int", "admob int", "admob adv_nav"};
        Class<?>[] types = {FbNativeAd.class, AdmobNativeAd.class, FbIntAd.class, AdmobIntAd.class, AdmobAdvanceAd.class};
        for (int i = 0; i < kinds.length; i++) {
            results.clear();
            load(place("p", "", kinds[i] + " u"));
            // Passing the kind as the message names the source kind that failed.
            assertEquals(kinds[i], types[i], results.get(1).getClass());
        }
    }

    @Test
    public void runningOutOfSourcesReportsTheLastError() {
        load(place("p", "", "admob int ", "fb nav u adStatus:0"));
        assertEquals(Arrays.asList("start", "start", -200), results);

        results.clear();
        load(place("p", "", "fb nav u adStatus:0", "admob int "));
        // Swapping the order changes the reported code, so the error comes from the last source
        // tried.
        assertEquals(Arrays.asList("start", "start", 1), results);

        results.clear();
        load(place("p", "", "admob banner u"));
        assertEquals(Arrays.asList("start", -100), results);
    }

    @Test
    public void fbNeedsANetworkAndNoSourceLoadsForAVipUser() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the fb source is skipped and the admob one fills, its ad being
        // the third entry.
        shadowOf(cm).setActiveNetworkInfo(null);
        load(place("p", "", "fb int u", "admob int u"));
        assertEquals(AdmobIntAd.class, results.get(2).getClass());
        results.clear();
        load(place("p", "", "fb nav u"));
        assertEquals(Arrays.asList("start", -100), results);

        SPUtils.getInstance().put("is_vip", true);
        results.clear();
        load(place("p", "", "admob int u"));
        // With is_vip set even an admob source is not tried: one start, then -300.
        assertEquals(Arrays.asList("start", -300), results);
    }
}
