/*
 * Loads the app's server configuration and then pings the listed servers to pick the fastest. A
 * start intent chooses between reusing a stored response saved under an hour ago and a network
 * load. The network load sends up to three HTTP requests at once and relies on a 500 ms handler
 * poll to add a Firebase read after 5 seconds and to fall back to the stored response after 10.
 * The first response that applies without error is stored and read back into the server lists.
 * Each server is then pinged on a thread pool, with completions counted on the handler until all
 * report or 10 seconds pass, and the fastest normal and VIP servers are selected. Bound clients
 * register callbacks that hear each stage.
 */
package com.valtavo.allconnect.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.allconnect.R;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.bean.InitResponse;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.ping.ServerPinger;
import com.valtavo.allconnect.event.PingFinishedEvent;
import com.valtavo.base.AnalyticsTracker;
import com.valtavo.base.util.ResponseCodec;
import com.valtavo.base.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.Request;

public class LoadDataService extends Service {
    /**
     * Set once a configuration has been applied. The poll, the HTTP callbacks and the Firebase
     * callback all check it, so only the first source takes effect. Only a new network load resets
     * it.
     */
    private boolean isLoadFinished;
    /**
     * Time the current network load began. The poll measures its 5 s and 10 s thresholds from it,
     * and the request and Firebase logs use it as their start.
     */
    private long loadStartTime;
    /**
     * True while a Firebase read is outstanding, so the poll starts only one at a time. Either
     * outcome clears it, which lets a later tick inside the 5 to 10 s window start another read if
     * nothing has been applied yet.
     */
    private boolean isFirebaseLoading;
    private long firebaseStartTime;
    /**
     * Kept so the single-value listener can detach itself from the same reference it was added to.
     */
    private DatabaseReference firebaseReference;

    /**
     * Cleared and refilled from the stored response before each ping round, then handed to
     * VpnManager when the round ends.
     */
    private List<ServerBean> servers = new ArrayList<>();
    private List<ServerBean> vipServers = new ArrayList<>();
    private long pingStartTime;
    private ExecutorService pingExecutor;
    /**
     * pingTotalCount is the number of tasks submitted, and pingCompletedCount rises with each
     * WHAT_PING_DONE message. The round finishes when the two match.
     */
    private int pingTotalCount;
    private int pingCompletedCount;
    private final IBinder binder = new LoadBinder();
    /**
     * Created without an explicit Looper, so it uses the looper of the thread that constructs the
     * service, which for a Service is the main thread. Timer ticks and ping completions are
     * therefore handled one at a time, which is why the counters need no locking.
     */
    @SuppressLint("HandlerLeak")
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Ticks every 500 ms until a configuration is applied. At 3 s it only reschedules.
                // At 6 s, with no Firebase read pending, it starts one. At 10.5 s it applies the
                // stored response, and the break skips the reschedule, so ticking stops.
                case WHAT_LOAD:
                    long loadTime = System.currentTimeMillis() - loadStartTime;
                    if (!isLoadFinished) {
                        if (loadTime > LOAD_FROM_FIREBASE_TIME_MS && loadTime < LOAD_FROM_LOCAL_TIME_MS && !isFirebaseLoading) {
                            loadFromFirebase();
                        } else if (loadTime > LOAD_FROM_LOCAL_TIME_MS) {
                            loadFromLocalOnTimeout();
                            break;
                        }
                        handler.sendEmptyMessageDelayed(WHAT_LOAD, 500);
                    }
                    break;
                // Rescheduled only while a round is running. Once finishPing clears the flag, the
                // next tick does nothing and the poll ends.
                case WHAT_PINGING:
                    if (VpnManager.getInstance().isPinging()) {
                        long currentTime = System.currentTimeMillis();
                        long consumeTime = currentTime - pingStartTime;
                        //判断ping是否超时
                        if (consumeTime > PING_TIME_OUT) {
                            Logger.d("ping超时，从当前已ping服务器列表选择最快服务器...");
                            finishPing();
                        } else {
                            handler.sendEmptyMessageDelayed(WHAT_PINGING, 500);
                        }
                    }
                    break;
                // Sent by each ping task as it ends. Counting here keeps every increment on the
                // handler's thread.
                case WHAT_PING_DONE:
                    onServerPingDone();
                    break;
            }
        }
    };
    /**
     * Message codes for the handler switch. They only need to be distinct from one another.
     */
    protected static final int WHAT_LOAD = 1;
    protected static final int WHAT_PINGING = 2;
    protected static final int WHAT_PING_DONE = 0;
    //ms，超过该时间服务器就会认为超时了，可自己设定
    protected static final int PING_TIME_OUT = 10 * 1000;
    //超过该时间自动从firebase实时数据库加载，可自己设定
    protected static final int LOAD_FROM_FIREBASE_TIME_MS = 5 * 1000;
    //超过该时间就从本地加载服务器数据，可自己设定
    protected static final int LOAD_FROM_LOCAL_TIME_MS = 10 * 1000;

    /**
     * Intent actions matched by handleIntent. Any other action is ignored.
     */
    public static final String ACTION_REFRESH_DATA = "easyvpn.free.vpn.unblock.proxy.action.refresh_data";
    public static final String ACTION_REFRESH_DATA_USE_CACHE = "easyvpn.free.vpn.unblock.proxy.action.refresh_data_use_cache";

    /**
     * 首次开启使用缓存的数据(若没有缓存服务器数据则从网络加载)
     */
    public static void startRefreshUseCache(Context context) {
        Intent intent = new Intent(context, LoadDataService.class);
        intent.setAction(ACTION_REFRESH_DATA_USE_CACHE);
        context.startService(intent);
    }

    /**
     * 刷新服务器数据，忽略缓存，从网络拉取
     * 自动选择服务器会重新ping以指定策略刷新
     */
    public static void startRefresh(Context context) {
        Intent intent = new Intent(context, LoadDataService.class);
        intent.setAction(ACTION_REFRESH_DATA);
        context.startService(intent);
    }

    /**
     * Returned from onBind so a bound client can reach the service, register a LoadCallback or
     * call the selection methods.
     */
    public class LoadBinder extends Binder {
        public LoadDataService getService() {
            return LoadDataService.this;
        }
    }

    public LoadDataService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Every start command is handled, whether or not a load is already under way. A null intent,
     * which a sticky restart can deliver, is skipped by handleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_REFRESH_DATA_USE_CACHE.equals(action)) {
                loadDataWithCache();
            } else if (ACTION_REFRESH_DATA.equals(action)) {
                refreshFromNetwork();
            }
        }
    }

    /**
     * 首次开启服务使用缓存数据(若缓存服务器数据未失效则直接进行Ping服务器流程)
     * <p>
     * （若没有缓存服务器或已失效则从网络加载）
     */
    private void loadDataWithCache() {
        // The cached path skips notifyLoadStart and notifyLoadFinished and does not reapply ports
        // or ad settings. Listeners hear only the ping stage.
        if (!isCacheValid()) {
            loadFromNetwork();
        } else {
            selectFromCache();
        }
    }

    private void refreshFromNetwork() {
        loadFromNetwork();
    }

    /**
     * 判断服务器缓存信息是否有效
     */
    private boolean isCacheValid() {
        // Valid means a stored response exists and was saved under an hour ago. One saved 40
        // minutes earlier gives 2,400,000 ms, below 3,600,000, so the network is skipped; at 61
        // minutes it is reloaded. Both keys are written together by applyConfigResponse.
        long cacheTime = SPUtils.getInstance().getLong("pref_encode_response_cache_time_key_2");
        String cacheJsonResult = SPUtils.getInstance().getString("pref_encode_server_response_key_2");
        long cacheAge = TimeUtils.getTimeSpanByNow(cacheTime, TimeConstants.MSEC);
        Logger.d("cacheTime = " + TimeUtils.millis2String(cacheTime) + " cachedTime = " + cacheAge);
        if (!TextUtils.isEmpty(cacheJsonResult) && cacheAge < 60 * 60 * 1000) {
            Logger.d("服务器数据缓存有效");
            return true;
        } else {
            Logger.d("服务器数据缓存无效");
            return false;
        }
    }

    private void loadFromNetwork() {
        //开始加载服务器数据
        notifyLoadStart();
        // Clears the previous load's diagnostics so every stored log and source describes only
        // this attempt.
        SPUtils.getInstance().remove("load_source");
        SPUtils.getInstance().remove("load_time");
        SPUtils.getInstance().remove("load_cost_time");
        SPUtils.getInstance().remove("ping_cost_time");
        SPUtils.getInstance().remove("load_github_logs");
        SPUtils.getInstance().remove("load_api_logs");
        SPUtils.getInstance().remove("load_api2_logs");
        SPUtils.getInstance().remove("load_firebase_logs");
        // Stays true until applyConfigResponse succeeds.
        VpnManager.getInstance().setLoadingData(true);
        Logger.d("缓存超时，从网络加载配置信息");
        AnalyticsTracker.logEvent("data_load_start");

        // Reset before the requests go out so that a flag left by an earlier load cannot reject
        // this load's first success. The poll's clock also starts here.
        isLoadFinished = false;
        loadStartTime = System.currentTimeMillis();

        // Each non-empty URL gets its own request, and all of them run together. The two API URLs
        // first pass through ServerPinger.buildRequestUrl. If none is set, only Firebase and the
        // local fallback remain.
        String githubUrl = VpnManager.getInstance().getGithubInitUrl();
        if (!TextUtils.isEmpty(githubUrl)) {
            loadConfigFromUrl(githubUrl);
        }

        String apiUrl = VpnManager.getInstance().getApiInitUrl();
        if (!TextUtils.isEmpty(apiUrl)) {
            apiUrl = ServerPinger.buildRequestUrl(apiUrl);
            loadConfigFromUrl(apiUrl);
        }

        String api2Url = VpnManager.getInstance().getApi2InitUrl();
        if (!TextUtils.isEmpty(api2Url)) {
            api2Url = ServerPinger.buildRequestUrl(api2Url);
            loadConfigFromUrl(api2Url);
        }

        // Starts the poll that adds Firebase after 5 s and the local fallback after 10 s.
        handler.sendEmptyMessageDelayed(WHAT_LOAD, 500);
    }

    /**
     * 从firebase实时数据库加载服务器数据
     */
    private void loadFromFirebase() {
        // Reads the init node once. The flag keeps the poll from stacking reads.
        isFirebaseLoading = true;
        firebaseStartTime = System.currentTimeMillis();
        Logger.d("从firebase实时数据库加载...");
        firebaseReference = FirebaseDatabase.getInstance().getReference("init");
        firebaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Clears the flag so a later tick inside the window can try again. The log's start
                // time is the overall load start, not the Firebase start.
                firebaseReference.removeEventListener(this);
                isFirebaseLoading = false;
                long loadEndTime = System.currentTimeMillis();
                logFirebaseLoad(false, loadStartTime, loadEndTime);
            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The stored cost counts from the Firebase start, while logFirebaseLoad counts
                // from the load start, so the two durations differ.
                long loadEndTime = System.currentTimeMillis();
                long loadTime = loadEndTime - firebaseStartTime;
                String timeStr = loadTime / 1000d + "s";
                Logger.i("firebase 加载配置耗时 = " + timeStr);
                logFirebaseLoad(true, loadStartTime, loadEndTime);
                // Decoded here only for the log. applyConfigResponse decodes it again and stores
                // the encoded form.
                String value = dataSnapshot.getValue(String.class);
                String result = ResponseCodec.decode(value);
                Logger.d("firebase result = " + result);
                isFirebaseLoading = false;
                // An answer that arrives after another source has won is only logged.
                if (!isLoadFinished) {
                    applyConfigResponse(value, true, "data_load_from_firebase");
                    try {
                        SPUtils.getInstance().put("load_source", "data_load_from_firebase");
                        SPUtils.getInstance().put("load_time", loadEndTime);
                        SPUtils.getInstance().put("load_cost_time", timeStr);
                        AnalyticsTracker.logEvent("data_load_from_firebase");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    firebaseReference.removeEventListener(this);
                }
            }
        });
    }

    private void loadFromLocalOnTimeout() {
        Logger.d("处理服务器数据加载超时...从本地加载");
        // Uses the stored response whatever its age. Passing writeCache false keeps its original
        // save time, so its age as seen by isCacheValid is unchanged. The cost of -1 marks that
        // nothing was downloaded.
        String cacheJsonResult = SPUtils.getInstance().getString("pref_encode_server_response_key_2");
        try {
            SPUtils.getInstance().put("load_source", "data_load_from_local");
            SPUtils.getInstance().put("load_time", System.currentTimeMillis());
            SPUtils.getInstance().put("load_cost_time", "-1");
            AnalyticsTracker.logEvent("data_load_from_local");
        } catch (Exception e) {
            e.printStackTrace();
        }
        applyConfigResponse(cacheJsonResult, false, "data_load_from_local");
    }

    /**
     * 从服务器缓存中选择最佳服务器
     */
    private void selectFromCache() {
        Logger.d("从缓存数据中选择最佳服务器");
        loadServersFromCache();
    }

    private void loadConfigFromUrl(String url) {
        Logger.d("url = " + url);
        // The request is tagged with this service instance. Both callbacks store a diagnostic log,
        // but only success can apply a configuration.
        OkGo.<String>get(url).tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        long loadEndTime = System.currentTimeMillis();
                        // Measured from the shared load start, not from this request, since all
                        // the requests are sent together.
                        long loadTime = loadEndTime - loadStartTime;
                        String timeStr = loadTime / 1000d + "s";
                        Logger.i(url + " 加载配置耗时 = " + timeStr);
                        logLoadResult(response, url, true, loadStartTime, loadEndTime);
                        try {
                            if (!isLoadFinished) {
                                String source;
                                // The source is recognised by URL: an exact match with the GitHub
                                // URL, then containment of the API URL, which is needed because
                                // buildRequestUrl extended the request URL. Anything else counts
                                // as the second API.
                                if (TextUtils.equals(VpnManager.getInstance().getGithubInitUrl(), url)) {
                                    source = "data_load_from_github";
                                    SPUtils.getInstance().put("load_source", "data_load_from_github");
                                } else if (url.contains(VpnManager.getInstance().getApiInitUrl())) {
                                    source = "data_load_from_api";
                                    SPUtils.getInstance().put("load_source", "data_load_from_api");
                                } else {
                                    source = "data_load_from_api2";
                                    SPUtils.getInstance().put("load_source", "data_load_from_api2");
                                }
                                AnalyticsTracker.logEvent(source);
                                SPUtils.getInstance().put("load_time", loadEndTime);
                                SPUtils.getInstance().put("load_cost_time", timeStr);
                                applyConfigResponse(response.body(), true, source);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        long loadEndTime = System.currentTimeMillis();
                        long loadTime = loadEndTime - loadStartTime;
                        String timeStr = loadTime / 1000d + "s";
                        Logger.i(url + " 加载配置耗时 = " + timeStr);
                        logLoadResult(response, url, false, loadStartTime, loadEndTime);
                    }
                });
    }

    /**
     * Builds a plain-text report of one request, with its status, both header sets and, on
     * failure, the exception message, and stores it under a key for each endpoint. The endpoint is
     * matched against the resource-string URLs, not the VpnManager ones used for the source. Any
     * exception while building drops the report without affecting the load.
     */
    private void logLoadResult(Response<String> response, String url, boolean success, long loadStartTime, long loadEndTime) {
        try {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("url:\n").append(url).append("\n");
            logBuilder.append("success:\t").append(String.valueOf(success)).append("\n");
            logBuilder.append("loadStartTime:\t").append(TimeFormatter.format(loadStartTime)).append("\n");
            logBuilder.append("loadEndTime:\t").append(TimeFormatter.format(loadEndTime)).append("\n");
            logBuilder.append("loadTime:\t").append(TimeUtils.getTimeSpan(loadStartTime, loadEndTime, TimeConstants.MSEC)).append("ms").append("\n");
            logBuilder.append("code:\t").append(response.code()).append("\n");
            Request request = response.getRawCall().request();
            logBuilder.append("requestHeaders:\n").append(request.headers()).append("\n\n");
            Headers headers = response.headers();
            if (headers != null) {
                logBuilder.append("responseHeaders:\n").append(headers).append("\n");
            }
            String message = response.message();
            if (!TextUtils.isEmpty(message)) {
                logBuilder.append("message:\t").append(message).append("\n");
            }
            if (!success) {
                logBuilder.append("exception:").append("\n");
                logBuilder.append(response.getException().getMessage()).append("\n");
            }
            String logs = logBuilder.toString();
            if (url.contains(getString(R.string.api_init_url))) {
                SPUtils.getInstance().put("load_api_logs", logs);
            } else if (url.contains(getString(R.string.github_init_url))) {
                SPUtils.getInstance().put("load_github_logs", logs);
            } else {
                SPUtils.getInstance().put("load_api2_logs", logs);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same report without HTTP details, naming the resource-string URL as the endpoint and
     * overwriting the previous Firebase log.
     */
    private void logFirebaseLoad(boolean success, long loadStartTime, long loadEndTime) {
        try {
            StringBuilder logBuilder = new StringBuilder();
            logBuilder.append("url:\n").append(Utils.getApp().getString(R.string.firebase_init_url)).append("\n");
            logBuilder.append("success:\t").append(String.valueOf(success)).append("\n");
            logBuilder.append("loadStartTime:\t").append(TimeFormatter.format(loadStartTime)).append("\n");
            logBuilder.append("loadEndTime:\t").append(TimeFormatter.format(loadEndTime)).append("\n");
            logBuilder.append("loadTime:\t").append(TimeUtils.getTimeSpan(loadStartTime, loadEndTime, TimeConstants.MSEC)).append("ms").append("\n\n");
            String logs = logBuilder.toString();
            Logger.d("firebase log = " + logs);
            SPUtils.getInstance().put("load_firebase_logs", logs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyConfigResponse(String jsonResult, boolean writeCache, String source) {
        if (isLoadFinished) {
            return;
        }
        // The first source whose response decodes and parses wins, whether GitHub, an API,
        // Firebase or the local cache. One that fails leaves the stored response and the flag as
        // they were, so polling and the other sources go on.
        try {
            // An undecodable or unparsable body throws here and is caught below before any
            // settings are pushed.
            String result = ResponseCodec.decode(jsonResult);
            Logger.d("result = " + result);
            final InitResponse initResponse = JSON.parseObject(result, InitResponse.class);

            VpnManager.getInstance().saveTcpPorts(initResponse.getTcpPorts());
            VpnManager.getInstance().saveUdpPorts(initResponse.getUdpPorts());
            VpnManager.getInstance().saveTesters(initResponse.getTester());
            VpnManager.getInstance().saveSsMethod(initResponse.getMethod());
            VpnManager.getInstance().saveProxyPortMap(initResponse.getProxyPort());
            VpnManager.getInstance().setDefaultServers(initResponse.getDefaultServers());
            VpnManager.getInstance().saveProxyAllowList(initResponse.getProxyAllow());

            VpnManager.getInstance().setLoadingData(false);
            AdCacheManager.getInstance().saveContentAdsConfig(initResponse.getContentAdsConfig());
            AdCacheManager.getInstance().saveFamilyAdsConfig(initResponse.getFamilyAdsConfig());

            isLoadFinished = true;
            // The encoded body, not the decoded text, is stored, so every reader must decode it
            // again.
            if (writeCache) {
                //缓存获取到的服务器信息
                SPUtils.getInstance().put("pref_encode_server_response_key_2", jsonResult);
                //缓存时间
                SPUtils.getInstance().put("pref_encode_response_cache_time_key_2", System.currentTimeMillis());
                //缓存当前服务器加载源
                SPUtils.getInstance().put("pref_current_config_load_source_key_2", source);
            }
            // Listeners hear that the load is done before the ping round begins below.
            notifyLoadFinished();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // With writeCache true it reads the response just stored. From the local fallback it reads
        // the existing cache.
        loadServersFromCache();
    }

    private void loadServersFromCache() {
        //获取缓存的服务器信息，开始进行Ping服务器
        try {
            // Reads the stored body rather than taking a parsed response, so the fresh and cached
            // paths share it. The lists are cleared first so repeated rounds never duplicate
            // servers, and a missing or empty VIP list leaves vipServers empty. If parsing fails,
            // the error is printed and no round starts.
            String jsonResult = SPUtils.getInstance().getString("pref_encode_server_response_key_2");
            jsonResult = ResponseCodec.decode(jsonResult);
            final InitResponse initResponse = JSON.parseObject(jsonResult, InitResponse.class);
            if (null != initResponse) {
                servers.clear();
                servers.addAll(initResponse.getServers());
                vipServers.clear();
                if (initResponse.getVipServerList() != null && !initResponse.getVipServerList().isEmpty()) {
                    vipServers.addAll(initResponse.getVipServerList());
                }
                startPing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPing() {
        Logger.d("startPing...");
        VpnManager.getInstance().setPinging(true);
        notifyPingStart();

        // A cached pool adds threads as needed, so the pings run in parallel. With 12 servers and
        // 3 VIP servers, pingTotalCount is 15, and the round ends at the 15th WHAT_PING_DONE or
        // after 10 s. With both lists empty no task is sent, so only the timeout ends the round.
        // When this runs on the handler's thread, no completion is counted until it returns, so
        // the total is final before any comparison.
        pingExecutor = Executors.newCachedThreadPool();
        pingStartTime = System.currentTimeMillis();
        pingTotalCount = 0;
        pingCompletedCount = 0;
        synchronized (LoadDataService.class) {
            for (ServerBean server : servers) {
                pingTotalCount++;
                pingExecutor.execute(new ServerPingTask(server));
            }
            for (ServerBean server : vipServers) {
                pingTotalCount++;
                pingExecutor.execute(new ServerPingTask(server));
            }
        }
        // Polls for the 10-second ping timeout until finishPing clears isPinging.
        handler.sendEmptyMessageDelayed(WHAT_PINGING, 500);
        Logger.d("所有任务已加入线程池... isPinging = " + VpnManager.getInstance().isPinging());
    }

    private void onServerPingDone() {
        // The round ends when the last submitted task reports, unless the timeout already ended
        // it.
        pingCompletedCount++;
        if (pingCompletedCount == pingTotalCount) {
            finishPing();
        }
    }

    private void finishPing() {
        // Both the timeout and the last completion can reach here. The isPinging flag lets only
        // the first one finish. Completions that arrive after a timeout then return here without
        // effect.
        if (!VpnManager.getInstance().isPinging()) {
            return;
        }
        long endTime = System.currentTimeMillis();
        long consumeTime = endTime - pingStartTime;
        String timeStr = consumeTime / 1000d + "s";
        Logger.d("耗时 = " + timeStr + "  pingCount = " + pingTotalCount);
        // Stored beside the load diagnostics.
        SPUtils.getInstance().put("ping_cost_time", timeStr);
        if (pingExecutor != null) {
            // shutdown lets running pings finish but accepts no new tasks. Their late completions
            // still reach the handler.
            pingExecutor.shutdown();
        }

        try {
            // Handed over in load order, since selection sorts only copies.
            VpnManager.getInstance().setServers(servers);
            VpnManager.getInstance().setVipServers(vipServers);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //选择服务器
        try {
            // Each selection is wrapped separately, so a failure in one still lets the other run
            // and the round still end.
            selectBestServer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            selectBestVipServer();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is cleared only after selection, and then listeners and EventBus subscribers
        // are told the round is over.
        VpnManager.getInstance().setPinging(false);
        notifyPingFinished();
        org.greenrobot.eventbus.EventBus.getDefault().post(new PingFinishedEvent());
    }

    /**
     * 选择Ping时间最短的服务器
     */
    public void selectBestServer() {
        // Sorts a copy by ascending ping time and takes the first, so times of 120, 45 and 300
        // pick the 45 server. If even that one is at or above UNREACHABLE_PING_TIME and
        // connectToDefaultServer returns true, that call decides. Otherwise the fastest becomes
        // current. The mode is then set to automatic. An empty list changes nothing.
        if (servers != null && !servers.isEmpty()) {
            List<ServerBean> compareList = new ArrayList<>();
            compareList.addAll(servers);
            Collections.sort(compareList, new Comparator<ServerBean>() {
                @Override
                public int compare(ServerBean first, ServerBean second) {
                    return (int) (first.getPingTime() - second.getPingTime());
                }
            });
            if (compareList.size() > 0) {
                final ServerBean server = compareList.get(0);
                Logger.i("best server pingTime = " + server.getPingTime());
                if (server.getPingTime() >= ServerPinger.UNREACHABLE_PING_TIME && VpnManager.getInstance().connectToDefaultServer()) {
                    Logger.d("根据国家默认服务器规则选择默认服务器和备用默认服务器");
                } else {
                    //更新当前选择的服务器
                    VpnManager.getInstance().setCurrentServer(server);
                }
            }
            VpnManager.getInstance().setServerSelectMode("auto_select_server");
        }
    }

    /**
     * 选择Ping时间最短的VIP服务器
     */
    public void selectBestVipServer() {
        // Applies the same rule to the VIP list, deferring to connectToDefaultAndBackup when even
        // the fastest VIP server is unreachable, and also sets the mode to automatic.
        if (vipServers != null && !vipServers.isEmpty()) {
            List<ServerBean> compareList = new ArrayList<>();
            compareList.addAll(vipServers);
            Collections.sort(compareList, new Comparator<ServerBean>() {
                @Override
                public int compare(ServerBean first, ServerBean second) {
                    return (int) (first.getPingTime() - second.getPingTime());
                }
            });
            if (compareList.size() > 0) {
                final ServerBean vipServer = compareList.get(0);
                if (vipServer.getPingTime() >= ServerPinger.UNREACHABLE_PING_TIME && VpnManager.getInstance().connectToDefaultAndBackup()) {
                    Logger.d("根据国家默认服务器规则选择默认VIP服务器");
                } else {
                    VpnManager.getInstance().setCurrentVipServer(vipServer);
                }
            }
            VpnManager.getInstance().setServerSelectMode("auto_select_server");
        }
    }

    /**
     * Pings one server on a pool thread and reports completion even when the ping throws an
     * exception, so the completed count can still reach the total.
     */
    private class ServerPingTask implements Runnable {
        private ServerBean server;

        public ServerPingTask(ServerBean server) {
            this.server = server;
        }

        @Override
        public void run() {
            try {
                ServerPinger.ping(server);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(WHAT_PING_DONE);
        }
    }

    /**
     * Callbacks are called in registration order. A null callback is ignored, and one added twice
     * is notified twice.
     */
    private List<LoadCallback> listeners = new ArrayList<>();

    public void addListener(LoadCallback callback) {
        if (callback != null) {
            listeners.add(callback);
        }
    }

    private void notifyLoadStart() {
        for (LoadCallback callback : listeners) {
            callback.onLoadStart();
        }
    }

    private void notifyLoadFinished() {
        for (LoadCallback callback : listeners) {
            callback.onLoadFinished();
        }
    }

    private void notifyPingStart() {
        for (LoadCallback callback : listeners) {
            callback.onPingStart();
        }
    }

    private void notifyPingFinished() {
        for (LoadCallback callback : listeners) {
            callback.onPingFinished();
        }
    }

    /**
     * On a network load the stages arrive as load start, load finished, ping start and ping
     * finished. A cached start sends only the ping pair.
     */
    public interface LoadCallback {
        void onLoadStart();

        void onLoadFinished();

        void onPingStart();

        void onPingFinished();
    }
}
