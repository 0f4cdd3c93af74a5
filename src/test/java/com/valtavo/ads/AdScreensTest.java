/*
 * Robolectric tests of the screens and triggers that show ads: the interstitial after leaving the
 * connect report, native ad screens opened by source kind, the unlock ad, the start-page, menu and
 * launch ads, the report's small native ad, and the content and family app screens. Each test sets
 * a config with the place helper and lets the looper run. It then starts activities from the
 * intents the app fired and checks views, toasts and analytics log lines. Through the two
 * subscribers it also checks report codes and close events in results.
 */
package com.valtavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.SPUtils;
import com.valtavo.ads.activity.FamilyProductActivity;
import com.valtavo.ads.admob.AdmobAdvanceNativeIntAd;
import com.valtavo.ads.admob.AdmobNativeIntAd;
import com.valtavo.ads.bean.AdObject;
import com.valtavo.ads.bean.ContentAdsConfig;
import com.valtavo.ads.bean.FamilyAdsConfig;
import com.valtavo.ads.content.ContentIntAd;
import com.valtavo.ads.event.AdCloseEvent;
import com.valtavo.ads.facebook.FbNativeIntAd;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.base.event.ReportEvent;

import java.util.Arrays;

import net.mitezo.free.proxy.vpngerman.main.ConnectReportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class AdScreensTest extends AdTestCase {

    @Subscribe
    public void on(ReportEvent event) {
        results.add(event.getCode());
    }

    @Subscribe
    public void on(AdCloseEvent event) {
        results.add("closed");
    }

    @Test
    public void leavingTheConnectReportShowsTheCachedInterstitialWithItsToast() {
        useConfig(place("vpn_conn", "", "admob int c"));
        // The ad is cached before the report opens, so leaving the report can show it without
        // loading.
        ads().preloadAd("vpn_conn");
        idle(0);
        AdObject ad = ads().getCachedAd("vpn_conn");
        ActivityController<ConnectReportActivity> report = startReport();

        report.get().onBackPressed();

        assertTrue(report.get().isFinishing());
        assertFalse(ad.isAdAvailable());
        // The shown ad is used up and the cache no longer holds that same object; assertNotSame
        // also passes if the slot is empty.
        assertNotSame(ad, ads().getCachedAd("vpn_conn"));
        assertEquals(app().getString(R.string.ad_connect_int_ad_remind),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ad_toast_info)).getText().toString());
        // The log line must start with Ad_Show and contain every listed fragment anywhere in the
        // message.
        assertTrue(logged("Ad_Show", "Place=vpn_conn", "Cache=2", "Show=0"));
    }

    @Test
    public void aNativeAdOpensItsScreenBySourceIdWhichClosesWithoutOne() {
        String[] kinds = {"fb nav", "admob nav", "admob adv_nav"};
        Class<?>[] screens = {FbNativeIntAd.class, AdmobNativeIntAd.class, AdmobAdvanceNativeIntAd.class};
        for (int i = 0; i < kinds.length; i++) {
            // Each place has a single source of one native kind whose unit is u0, u1 or u2, so the
            // unit seen in the intent and on screen tells the three rounds apart.
            useConfig(place("p" + i, "", kinds[i] + " u" + i));
            ads().preloadAd("p" + i);
            idle(0);
            // No activity is running here, so the screen is found in the intent Robolectric
            // recorded rather than on display.
            ads().showCachedAd("p" + i, false);
            Intent intent = shadowOf(app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("u" + i, intent.getStringExtra("ad_placement_id"));
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(kinds[i], screen.isFinishing());
            assertTrue(text(screen).contains("u" + i));
            // The same intent with an unit id that matches no cached ad must close its screen at
            // once.
            intent.putExtra("ad_placement_id", "none");
            assertTrue(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get().isFinishing());
        }
    }

    @Test
    public void everyThirdUnlockShowsTheUnlockAdWhoseBackFollowsIsBack() {
        // showInterval:3 should let only the third unlock open the ad, and isBack:0 should make
        // Back keep the screen open.
        useConfig(place("vpn_unlock2", "showInterval:3,isBack:0", "fb nav k"));
        ads().preloadAd("vpn_unlock2");
        idle(0);
        bindSystemServices();
        EventBus.getDefault().register(this);
        for (int i = 0; i < 3; i++) {
            // Before each of the three unlock broadcasts nothing has been started, so the ad
            // screen can only come from the third one.
            assertNull(shadowOf(app()).getNextStartedActivity());
            app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            idle(0);
        }
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(FbNativeIntAd.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(FbNativeIntAd.class, intent).setup().get();
        idle(0);
        // A tap on the title counts as an ad click, which the Ad_Click log line and the ClickAds
        // report then confirm.
        screen.findViewById(R.id.ad_native_title).performClick();
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(logged("Ad_Click", "Place=vpn_unlock2", "Key=k"));

        // The config is swapped while the same intent is reused, so only isBack changes and Back
        // now closes the screen.
        useConfig(place("vpn_unlock2", "isBack:1", "fb nav k"));
        screen = Robolectric.buildActivity(FbNativeIntAd.class, intent).setup().get();
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // The order shows one CanShowAds check, a ShowAds report for each built screen, the click
        // between them, and a close event only from the screen that actually finished.
        assertEquals("[CanShowAdsvpn_unlock2, vpn_unlock2fbnavShowAds, vpn_unlock2fbnavClickAds, "
                + "vpn_unlock2fbnavShowAds, closed]", results.toString());
    }

    @Test
    public void startPageLaunchAndMenuAdsShowWhenTheirRulesAllow() {
        useConfig(place("vpn_startpage", "", "fb int s"), place("vpn_caidan", "cacheMode:0", "fb nav m"),
                place("vpn_qidong", "interval:60", "fb int q"), place("p", "", "fb int r"));
        // A resumed activity is present for the start-page, cached and menu checks and is torn
        // down before the launch-ad checks.
        ActivityController<Activity> foreground = Robolectric.buildActivity(Activity.class).setup();
        EventBus.getDefault().register(this);

        // Place p has nothing cached yet, so the first show attempt must fail.
        assertFalse(ads().showCachedAdIfReady("p"));
        ads().showStartPageAd();
        idle(0);
        ads().showStartPageAd();
        assertTrue(ads().showCachedAdIfReady("p"));
        // The first start-page call loads and then shows; the second shows from cache. Each show
        // is preceded by its own CanShowAds report.
        assertEquals("[CanShowAds_p, CanShowAds_vpn_startpage, vpn_startpage_load_start, vpn_startpage_load_success_show, "
                + "CanShowAds_vpn_startpage, vpn_startpage_show_cache, CanShowAds_p, p_show_cache]", results.toString());

        ads().showMenuAd();
        idle(0);
        assertEquals("m", shadowOf(app()).getNextStartedActivity().getStringExtra("ad_placement_id"));
        foreground.pause().stop().destroy();

        assertTrue(ads().shouldShowLaunchAd());
        // With vpn_qidong's interval of 60, a last launch ad 30,000 ms ago blocks another one and
        // 90,000 ms ago allows it. This reads the interval in seconds.
        SPUtils.getInstance().put("last_show_launch_ad_time", System.currentTimeMillis() - 30000);
        assertFalse(ads().shouldShowLaunchAd());
        SPUtils.getInstance().put("last_show_launch_ad_time", System.currentTimeMillis() - 90000);
        assertTrue(ads().shouldShowLaunchAd());
    }

    @Test
    public void theConnectReportsSmallNativeAdIsReplacedAfterAClickOrItsInterval() throws Exception {
        useConfig(place("vpn_shouye2", "interval:1", "fb nav n"));
        ActivityController<ConnectReportActivity> report = startReport();
        // Two looper steps of 300 ms let the report load its native ad and place it in the
        // container.
        idle(300);
        idle(300);
        ViewGroup container = report.get().findViewById(R.id.ad_native_container);
        View shown = container.getChildAt(0);
        assertEquals("Ad n", ((TextView) shown.findViewById(R.id.ad_native_title)).getText().toString());

        // A plain pause and resume with no click keeps the very same ad view.
        report.pause().resume();
        idle(300);
        assertSame(shown, container.getChildAt(0));
        shown.performClick();
        // After a click the next resume puts a different view in the container.
        report.pause().resume();
        idle(300);
        assertNotSame(shown, container.getChildAt(0));

        shown = container.getChildAt(0);
        // This sleeps in real time, not looper time: two seconds pass with no click, longer than
        // the place's interval of 1, and the next resume replaces the ad again.
        Thread.sleep(2000);
        report.pause().resume();
        idle(300);
        assertNotSame(shown, container.getChildAt(0));
    }

    @Test
    public void theContentAdShowsTheFirstFamilyAppNotInstalledOneAtATime() {
        // com.example.one counts as installed, so the first entry not yet installed in the list is
        // com.example.two.
        install("com.example.one");
        ads().saveContentAdsConfig(JSON.parseObject("{ads_list:[{package_name:'com.example.one'},"
                + "{package_name:'com.example.two',title:'Two'},{package_name:'com.example.three'}]}", ContentAdsConfig.class));

        assertTrue(ads().showContentAd(true));
        Activity screen = Robolectric.buildActivity(ContentIntAd.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        assertEquals("Two", ((TextView) screen.findViewById(R.id.ad_content_title)).getText().toString());
        // While one content ad screen is open, a second request is refused.
        assertFalse(ads().showContentAd(true));

        screen.findViewById(R.id.ad_content_action).performClick();
        // The action button opens the store page of the app on screen and closes the content
        // screen.
        assertEquals("market://details?id=com.example.two", shadowOf(app()).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFamilyScreenLeavesThisAppOutAndLaunchesOrOffersTheOthers() {
        // With no family config, or with only this app listed, the family screen has nothing to
        // offer and finishes at once.
        assertTrue(Robolectric.buildActivity(FamilyProductActivity.class).setup().get().isFinishing());
        String self = "{package_name:'" + app().getPackageName() + "'}";
        ads().saveFamilyAdsConfig(JSON.parseObject("{family_list:[" + self + "]}", FamilyAdsConfig.class));
        assertTrue(Robolectric.buildActivity(FamilyProductActivity.class).setup().get().isFinishing());

        install("com.example.one");
        ads().saveFamilyAdsConfig(JSON.parseObject("{family_list:[" + self + ",{package_name:'com.example.two',"
                + "title:'Two'},{package_name:'com.example.one',title:'One'}]}", FamilyAdsConfig.class));
        Activity screen = Robolectric.buildActivity(FamilyProductActivity.class).setup().get();
        // This app is left out, the uninstalled Two becomes the primary entry, and the installed
        // One is the only list row.
        assertEquals("Two", ((TextView) screen.findViewById(R.id.tv_primary_title)).getText().toString());
        ViewGroup list = screen.findViewById(R.id.recycler_view);
        assertEquals(1, list.getChildCount());
        assertEquals("One", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        screen.findViewById(R.id.primary_call_to_action).performClick();
        assertEquals("market://details?id=com.example.two", shadowOf(app()).getNextStartedActivity().getDataString());
        list.getChildAt(0).findViewById(R.id.call_to_action).performClick();
        // An installed app is launched directly while an uninstalled one gets its store page.
        assertEquals("com.example.one", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
    }

    /**
     * Registers the package together with a Main activity carrying the MAIN and LAUNCHER filter,
     * so a launch intent for the package can resolve to it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, launcher);
    }

    private ActivityController<ConnectReportActivity> startReport() {
        // The report screen is built with the first server set as current and the state already
        // CONNECTED.
        VpnManager.getInstance().setCurrentServer(VpnManager.getInstance().getServers().get(0));
        VpnManager.getInstance().setConnectState(AllStateService.ConnectState.CONNECTED);
        return Robolectric.buildActivity(ConnectReportActivity.class,
                new Intent().setAction(ConnectReportActivity.ACTION_START)).setup();
    }

    /**
     * Searches the log entries Robolectric captured under the FirebaseAnalytics tag for a message
     * that starts with the event name and contains every fragment. Fragments match as plain
     * substrings, so Show=0 would also match Show=01.
     */
    private static boolean logged(String event, String... params) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith(event) && Arrays.stream(params).allMatch(item.msg::contains)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Flattens a view tree depth-first into one string, with each child's text after a |
     * separator; an activity is read through its window's decor view. Views that are not TextViews
     * add an empty string, so callers only test with contains.
     */
    private static String text(Object view) {
        if (view instanceof Activity) {
            return text(((Activity) view).getWindow().getDecorView());
        }
        StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append('|').append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
