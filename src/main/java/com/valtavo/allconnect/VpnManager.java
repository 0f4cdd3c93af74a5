/*
 * Keeps the app's process-wide connection state and the server, port, proxy and country data that
 * connecting needs, backed by SharedPreferences through SPUtils. Data is restored lazily. Getters
 * first use in-memory fields, then their own preference keys, then fall back to the stored init
 * response (written once by loadBuiltInServers) or to the bundled "server" config. Setters write
 * values back, so later calls take the faster path. Country-based selection combines the IP info
 * saved by loadIpInfo with the default-server map to pick a current server, while flags such as
 * loading, pinging and connect state are plain fields that callers set.
 */
package com.valtavo.allconnect;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;
import com.valtavo.ads.AdCacheManager;
import com.valtavo.ads.bean.ContentAdsConfig;
import com.valtavo.allconnect.bean.IPBean;
import com.valtavo.allconnect.bean.InitResponse;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.utils.AdsInitializer;
import com.valtavo.allconnect.utils.ClientIdProvider;
import com.valtavo.allconnect.utils.ServerSelector;
import com.valtavo.allconnect.event.IpInfoUpdateEvent;
import com.valtavo.allconnect.service.AllStateService;
import com.valtavo.base.config.ConfigReader;
import com.valtavo.base.util.ResponseCodec;
import com.valtavo.base.guide.GuideActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * A single instance from getInstance holds the in-memory copies, so methods that mix this and
 * getInstance() reach the same fields.
 */
public class VpnManager {
    /**
     * volatile so that the double-checked lock in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile VpnManager instance;
    /**
     * Cached current free server: null until setCurrentServer runs or getCurrentServer restores it
     * from storage.
     */
    private ServerBean currentServer;
    private ServerBean currentVipServer;

    private VpnManager() {}

    public boolean isLoadingData() {
        return loadingData;
    }

    /**
     * True while either flag is set. Both are plain fields that callers flip through the setters
     * below.
     */
    public boolean isLoadingOrPinging() {
        return isLoadingData() || isPinging();
    }

    private boolean loadingData;
    private boolean pinging;
    private boolean autoConnectMode;
    private boolean ssAutoConnectMode;
    private boolean connectingVpn;

    public boolean isPinging() {
        return pinging;
    }

    /**
     * Synchronized lists that start empty. getServers and getVipServers refill them lazily from
     * storage, and setServers and setVipServers replace their contents in place.
     */
    private List<ServerBean> vipServers = Collections.synchronizedList(new ArrayList<>());
    private List<ServerBean> servers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps a country code to an ordered list of server keys. getDefaultServers fills it lazily and
     * setDefaultServers replaces it.
     */
    private Map<String, List<String>> defaultServers = new HashMap<>();
    private AllStateService.ConnectState connectState = AllStateService.ConnectState.DISABLED;
    /**
     * Kept only in memory and never persisted, so each new process starts again with automatic
     * selection.
     */
    private String serverSelectMode = "auto_select_server";
    /**
     * Set only by loadBuiltInServers. When true, isProxyAllowed passes on Android 5 and later, and
     * isUnblockNeeded returns false.
     */
    private boolean localServerMode;
    /**
     * Epoch milliseconds set by callers. getConnectDuration is the only reader of the end time.
     */
    private long connectStartTime;
    private long connectEndTime;


    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static VpnManager getInstance() {
        if (instance == null) {
            synchronized (VpnManager.class) {
                if (instance == null) {
                    instance = new VpnManager();
                }
            }
        }
        return instance;
    }

    public boolean isAutoConnectMode() {
        return autoConnectMode;
    }

    public boolean isSsAutoConnectMode() {
        return ssAutoConnectMode;
    }

    public void setLoadingData(boolean loadingData) {
        this.loadingData = loadingData;
    }

    public void setPinging(boolean pinging) {
        this.pinging = pinging;
    }

    public void setAutoConnectMode(boolean autoConnectMode) {
        this.autoConnectMode = autoConnectMode;
    }

    public void setSsAutoConnectMode(boolean ssAutoConnectMode) {
        this.ssAutoConnectMode = ssAutoConnectMode;
    }

    /**
     * Copies the flag into AdCacheManager so that ad code sees the same connecting state as this
     * class.
     */
    public void setConnectingVpn(boolean connectingVpn) {
        this.connectingVpn = connectingVpn;
        AdCacheManager.getInstance().setConnectingVpn(connectingVpn);
    }

    public boolean isConnectingVpn() {
        return connectingVpn;
    }


    public String getGithubInitUrl() {
        return Utils.getApp().getString(R.string.github_init_url);
    }

    public String getApiInitUrl() {
        return Utils.getApp().getString(R.string.api_init_url);
    }

    /**
     * Returns null while the resource still holds the placeholder string, so callers can treat the
     * second endpoint as not configured.
     */
    public String getApi2InitUrl() {
        String placeHolder = Utils.getApp().getString(R.string.placeholder);
        String api2InitUrl = Utils.getApp().getString(R.string.api2_init_url);
        if (TextUtils.equals(api2InitUrl, placeHolder)) {
            return null;
        } else {
            return api2InitUrl;
        }
    }

    public AllStateService.ConnectState getConnectState() {
        return connectState;
    }

    public boolean isConnected() {
        return connectState == AllStateService.ConnectState.CONNECTED;
    }

    public void setConnectState(AllStateService.ConnectState state) {
        connectState = state;
    }

    public long getConnectStartTime() {
        return connectStartTime;
    }

    public void setConnectStartTime(long connectTime) {
        connectStartTime = connectTime;
    }

    public void setConnectEndTime(long connectEndTime) {
        this.connectEndTime = connectEndTime;
    }

    /**
     * Whole seconds between end and start, or 0 when the end is not after the start, for example
     * before setConnectEndTime has been called. Start 1000 and end 6500 give 5500 ms, which is 5
     * seconds.
     */
    public long getConnectDuration() {
        if (connectEndTime > connectStartTime) {
            return TimeUtils.getTimeSpan(connectEndTime, connectStartTime, TimeConstants.SEC);
        } else {
            return 0;
        }
    }

    /**
     * Walks the country's server keys in order and sets the first key whose filtered free servers
     * yield a pick. Returns false if no key matches or any step throws, for example when the key
     * list is null.
     */
    public boolean connectToDefaultServer() {
        boolean hasConnect = false;
        try {
            Logger.d("根据默认国家设置服务器");
            String userCountry = getInstance().getCountryCode();
            List<String> defaultServerKeys = getInstance().getCountryServerCodes(userCountry);
            for (String key : defaultServerKeys) {
                List<ServerBean> filteredServers = ServerSelector.filterServers(key, getInstance().getServers());
                ServerBean server = ServerSelector.pickServer(filteredServers);
                if (server != null) {
                    getInstance().setCurrentServer(server);
                    hasConnect = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasConnect;
    }

    /**
     * Uses only the first key for the user's country and picks from the VIP list.
     * setCurrentVipServer may still ignore the pick during a connection. Returns true whenever no
     * exception occurs, even if nothing was picked, and false when the key list is null or empty.
     */
    public boolean connectToDefaultAndBackup() {
        boolean hasConnect = false;
        try {
            Logger.d("根据默认国家设置服务器和备用服务器");
            String userCountry = getInstance().getCountryCode();
            List<String> defaultServerKeys = getInstance().getCountryServerCodes(userCountry);
            List<ServerBean> vipServers = getInstance().getVipServers();

            List<ServerBean> filteredServers = ServerSelector.filterServers(defaultServerKeys.get(0), vipServers);
            ServerBean server = ServerSelector.pickServer(filteredServers);
            if (server != null) {
                getInstance().setCurrentVipServer(server);
            }
            hasConnect = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasConnect;
    }


    /**
     * Country from the last stored IP info, else from the app resources' configured locale.
     * getUserCountry instead falls back to Locale.getDefault.
     */
    public String getCountryCode() {
        IPBean ipInfo = getInstance().getLastIpInfo();
        return ipInfo != null ? ipInfo.getCountry()
                : Utils.getApp().getResources().getConfiguration().locale.getCountry();
    }

    /**
     * Falls back to the entry under key "A" when the country has no entry or an empty one. It can
     * still return null, and a null map makes the lookup throw, which the calling methods catch.
     */
    private List<String> getCountryServerCodes(String userCountry) {
        List<String> resultCountries = getDefaultServers().get(userCountry);
        if (resultCountries == null || resultCountries.isEmpty()) {
            resultCountries = getDefaultServers().get("A");
        }
        return resultCountries;
    }

    /**
     * Parses the raw JSON that loadIpInfo stores. Returns null when nothing is stored or parsing
     * fails.
     */
    public IPBean getLastIpInfo() {
        try {
            String ipInfoJson = SPUtils.getInstance().getString("pref_last_ip_info_key_2");
            if (!TextUtils.isEmpty(ipInfoJson)) {
                return JSON.parseObject(ipInfoJson, IPBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the raw stored JSON, or the device's IPv4 address string when none is stored, so the
     * two branches return different formats.
     */
    public String getIpInfoString() {
        String ipInfo = SPUtils.getInstance().getString("pref_last_ip_info_key_2");
        if (!TextUtils.isEmpty(ipInfo)) {
            return ipInfo;
        } else {
            return NetworkUtils.getIPAddress(true);
        }
    }

    public String getIp() {
        IPBean ipInfo = getInstance().getLastIpInfo();
        return ipInfo != null ? ipInfo.getIp() : NetworkUtils.getIPAddress(true);
    }

    /**
     * When the list is empty, it first tries the encoded list under its own key. Otherwise it
     * reads the stored init response, whose servers setServers copies in and persists, so the next
     * restore takes the first branch. Any exception along the way is caught and the list is
     * returned as it stands.
     */
    public List<ServerBean> getServers() {
        try {
            if (servers == null) {
                servers = new ArrayList<>();
            }
            if (servers.isEmpty()) {
                Logger.d("服务器列表为空，需要从本地持久化中还原...");
                String serversJson = SPUtils.getInstance().getString("pref_server_list_key_2");
                if (!TextUtils.isEmpty(serversJson)) {
                    serversJson = ResponseCodec.decode(serversJson);
                    List<ServerBean> decodeServers = JSON.parseArray(serversJson, ServerBean.class);
                    if (decodeServers != null && !decodeServers.isEmpty()) {
                        servers.clear();
                        servers.addAll(decodeServers);
                    }
                } else {
                    InitResponse initResponse;
                    String encodedResponse = SPUtils.getInstance().getString("pref_encode_server_response_key_2");
                    initResponse = JSON.parseObject(ResponseCodec.decode(encodedResponse), InitResponse.class);
                    getInstance().setServers(initResponse.getServers());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return servers;
    }


    /**
     * Same restore order as getServers, but for the VIP list and its own key.
     */
    public List<ServerBean> getVipServers() {
        try {
            if (vipServers == null) {
                vipServers = new ArrayList<>();
            }
            if (vipServers.isEmpty()) {
                Logger.d("服务器列表为空，需要从本地持久化中还原...");
                String vipServersJson = SPUtils.getInstance().getString("pref_vip_server_list_key_2");
                if (!TextUtils.isEmpty(vipServersJson)) {
                    vipServersJson = ResponseCodec.decode(vipServersJson);
                    List<ServerBean> decodeVipServers = JSON.parseArray(vipServersJson, ServerBean.class);
                    if (decodeVipServers != null && !decodeVipServers.isEmpty()) {
                        vipServers.clear();
                        vipServers.addAll(decodeVipServers);
                    }
                } else {
                    InitResponse initResponse;
                    String encodedResponse = SPUtils.getInstance().getString("pref_encode_server_response_key_2");
                    initResponse = JSON.parseObject(ResponseCodec.decode(encodedResponse), InitResponse.class);
                    getInstance().setVipServers(initResponse.getVipServerList());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vipServers;
    }

    /**
     * Matches by country name inside whichever list fits the given server's VIP flag, so a VIP
     * server never returns free servers. The result is a new list.
     */
    public List<ServerBean> getSameCountryServers(ServerBean server) {
        ArrayList<ServerBean> sameCountryServers = new ArrayList<>();
        String countryName = server.getCountryName();
        if (server.isVip()) {
            for (ServerBean vipServer : getVipServers()) {
                if (TextUtils.equals(vipServer.getCountryName(), countryName)) {
                    sameCountryServers.add(vipServer);
                }
            }
        } else {
            for (ServerBean freeServer : getServers()) {
                if (TextUtils.equals(freeServer.getCountryName(), countryName)) {
                    sameCountryServers.add(freeServer);
                }
            }
        }
        return sameCountryServers;
    }


    /**
     * Stored encoded with ResponseCodec. getServers decodes it with the matching call.
     */
    public void saveServers() {
        try {
            String json = JSON.toJSONString(servers);
            SPUtils.getInstance().put("pref_server_list_key_2", ResponseCodec.encode(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same encoding as saveServers, written under the VIP key that getVipServers reads.
     */
    public void saveVipServers() {
        try {
            String json = JSON.toJSONString(vipServers);
            SPUtils.getInstance().put("pref_vip_server_list_key_2", ResponseCodec.encode(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The map is stored as plain JSON without ResponseCodec. Only a null result triggers the
     * init-response fallback below; a non-null empty map does not.
     */
    private Map<String, List<String>> getDefaultServers() {
        if (defaultServers == null || defaultServers.isEmpty()) {
            try {
                String serversJson = SPUtils.getInstance().getString("pref_default_server_key_2");
                defaultServers = (Map<String, List<String>>) JSON.parse(serversJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (defaultServers == null) {
            try {
                String encodedResponse = SPUtils.getInstance().getString("pref_encode_server_response_key_2");
                InitResponse response = JSON.parseObject(ResponseCodec.decode(encodedResponse), InitResponse.class);
                // setDefaultServers assigns the field and persists it, which is why the return
                // below sees the new map.
                VpnManager.getInstance().setDefaultServers(response.getDefaultServers());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return defaultServers;
    }

    /**
     * Port and protocol of the final connection are stored as plain values. getFinalConnectPort
     * returns SPUtils' default of -1 when nothing is saved.
     */
    public void saveConnectPort(int finalConnectPort) {
        SPUtils.getInstance().put("pref_final_connect_port", finalConnectPort);
    }

    public int getFinalConnectPort() {
        return SPUtils.getInstance().getInt("pref_final_connect_port");
    }

    public void saveFinalConnectProtocol(String connectProtocol) {
        SPUtils.getInstance().put("pref_final_connect_protocol", connectProtocol);
    }

    public String getFinalConnectProtocol() {
        return SPUtils.getInstance().getString("pref_final_connect_protocol");
    }

    /**
     * Parses the saved TCP port list. When nothing is saved or it parses empty, it writes the
     * defaults 443 and 8080 so that later calls read them from storage.
     */
    public List<Integer> getTcpPorts() {
        String tcpListJson = SPUtils.getInstance().getString("pref_tcp_list_key_2");
        List<Integer> tcpList = JSON.parseArray(tcpListJson, Integer.class);
        if (tcpList == null) {
            tcpList = new ArrayList<>();
        }
        if (tcpList.isEmpty()) {
            tcpList.add(443);
            tcpList.add(8080);
            saveTcpPorts(tcpList);
        }
        return tcpList;
    }

    /**
     * Null or empty lists are not written, so the stored defaults can't be replaced with an empty
     * list.
     */
    public void saveTcpPorts(List<Integer> ports) {
        if (ports != null && !ports.isEmpty()) {
            SPUtils.getInstance().put("pref_tcp_list_key_2", JSON.toJSONString(ports));
        }
    }

    /**
     * Same as getTcpPorts for UDP, with defaults 800 and 119.
     */
    public List<Integer> getUdpPorts() {
        String udpListJson = SPUtils.getInstance().getString("pref_udp_list_key_2");
        List<Integer> udpList = JSON.parseArray(udpListJson, Integer.class);
        if (udpList == null) {
            udpList = new ArrayList<>();
        }
        if (udpList.isEmpty()) {
            udpList.add(800);
            udpList.add(119);
            saveUdpPorts(udpList);
        }
        return udpList;
    }

    public void saveUdpPorts(List<Integer> ports) {
        if (ports != null && !ports.isEmpty()) {
            SPUtils.getInstance().put("pref_udp_list_key_2", JSON.toJSONString(ports));
        }
    }

    /**
     * Decodes the stored map. When it is missing or cannot be decoded, it falls back to the
     * bundled "server" config through loadInitResponse rather than the stored init response, then
     * saves that map. A failure in that fallback is not caught here and reaches the caller.
     */
    public Map<String, String> getProxyPortMap() {
        String proxyPortJson = SPUtils.getInstance().getString("pref_ss_encode_proxy_port_2");
        Map<String, String> proxyPortMap = null;
        try {
            if (!TextUtils.isEmpty(proxyPortJson)) {
                proxyPortJson = ResponseCodec.decode(proxyPortJson);
                proxyPortMap = JSON.parseObject(proxyPortJson, Map.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (proxyPortMap == null) {
            InitResponse initResponse;
            initResponse = loadInitResponse();
            saveProxyPortMap(initResponse.getProxyPort());
            proxyPortMap = initResponse.getProxyPort();
        }
        return proxyPortMap;
    }

    public void saveProxyPortMap(Map<String, String> proxyPortMap) {
        try {
            String json = JSON.toJSONString(proxyPortMap);
            SPUtils.getInstance().put("pref_ss_encode_proxy_port_2", ResponseCodec.encode(json));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fallback as getProxyPortMap: an empty stored method is filled from the bundled config
     * and saved.
     */
    public String getSsMethod() {
        String method = SPUtils.getInstance().getString("pref_ss_method_2");
        if (TextUtils.isEmpty(method)) {
            InitResponse initResponse;
            initResponse = loadInitResponse();
            saveSsMethod(initResponse.getMethod());
            method = initResponse.getMethod();
        }
        return method;
    }

    /**
     * Reads the bundled config named "server" and decodes it with the same ResponseCodec used for
     * the stored init response.
     */
    private InitResponse loadInitResponse() {
        String encodedConfig = ConfigReader.readConfig("server");
        return JSON.parseObject(ResponseCodec.decode(encodedConfig), InitResponse.class);
    }

    public void saveSsMethod(String method) {
        SPUtils.getInstance().put("pref_ss_method_2", method);
    }

    /**
     * Checks run in this order: local server mode, then the forced key_proxy_allow flag, then the
     * country list. Every path that returns true requires Android 5 (LOLLIPOP) or later. Example:
     * with no forced flag, an allow list of [US, DE] and a stored IP country of DE, Android 9
     * gives true and Android 4.4 gives false.
     */
    public boolean isProxyAllowed() {
        if (localServerMode) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return true;
            }
        }
        boolean proxyAllowForce = SPUtils.getInstance().getBoolean("key_proxy_allow");
        if (proxyAllowForce) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return true;
            }
        }
        List<String> proxyAllow = getProxyAllowList();
        String userCountry = getUserCountry();
        Logger.d("proxyAllow = " + proxyAllow + "userCountry = " + userCountry);
        boolean proxyAllowed = !proxyAllow.isEmpty() && proxyAllow.contains(userCountry);
        boolean isAndroid5OrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        if (proxyAllowed && isAndroid5OrHigher) {
            return true;
        } else {
            return false;
        }
    }

    public String getUserCountry() {
        String localeCountry = Locale.getDefault().getCountry();
        IPBean ipInfo = getInstance().getLastIpInfo();
        return ipInfo != null ? ipInfo.getCountry() : localeCountry;
    }


    /**
     * Always returns a new list, empty when nothing is stored or parsing fails, so
     * isProxyAllowed's isEmpty check never meets null.
     */
    public List<String> getProxyAllowList() {
        List<String> proxyAllow = new ArrayList<>();
        try {
            String countryJson = SPUtils.getInstance().getString("pref_proxy_allow_2");
            if (!TextUtils.isEmpty(countryJson)) {
                List<String> countryList = JSON.parseArray(countryJson, String.class);
                if (countryList != null && !countryList.isEmpty()) {
                    proxyAllow.addAll(countryList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proxyAllow;
    }

    public void saveProxyAllowList(List<String> list) {
        SPUtils.getInstance().put("pref_proxy_allow_2", JSON.toJSONString(list));
    }

    /**
     * Reads a stored flag only. SPUtils returns false when the key is absent.
     */
    public boolean isVip() {
        boolean isVip = SPUtils.getInstance().getBoolean("is_vip");
        Logger.d("isVip = " + isVip);
        return isVip;
    }

    /**
     * Calling getInsVersion here also saves the derived install version on first run.
     */
    public void reportInsVersion() {
        try {
            int userInsVer = getInstance().getInsVersion();
            Logger.d("userInsVer = " + userInsVer);
            FirebaseAnalytics.getInstance(Utils.getApp())
                    .setUserProperty("ins_ver", String.valueOf(userInsVer));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Without a saved value, the install version is taken as the current version code,
    // or one less when the guide can no longer be shown.
    public int getInsVersion() {
        // A stored 0 counts as unsaved and is derived again. Example: with version code 42 and a
        // guide that can no longer be shown, 41 is saved.
        int insVersion = SPUtils.getInstance().getInt("pref_ins_ver_key", 0);
        if (insVersion == 0) {
            int versionCode = AppUtils.getAppVersionCode();
            if (GuideActivity.canShowGuide()) {
                insVersion = versionCode;
            } else {
                insVersion = versionCode - 1;
            }
            saveInsVersion(insVersion);
        }
        return insVersion;
    }

    public void saveInsVersion(int insVersion) {
        SPUtils.getInstance().put("pref_ins_ver_key", insVersion);
    }


    /**
     * True only when the country is CN, key_unblock_ban is not set, local server mode is off, and
     * the tester list is non-empty and lacks this client's id. Example: a CN user with testers [a,
     * b] and client id c gives true; client id a gives false.
     */
    public boolean isUnblockNeeded() {
        String clientId = ClientIdProvider.getClientId();
        List<String> testers = VpnManager.getInstance().getTesters();
        Logger.d("test = " + testers);
        boolean unblockBan = SPUtils.getInstance().getBoolean("key_unblock_ban");
        boolean isCn = getInstance().isChinaUser();
        return !unblockBan && !localServerMode && testers != null && !testers.isEmpty()
                && !testers.contains(clientId) && isCn;
    }

    /**
     * Returns an empty list when nothing is stored or parsing throws. Otherwise the parse result
     * is returned as is, which is why isUnblockNeeded checks it for null.
     */
    private List<String> getTesters() {
        List<String> testers = new ArrayList<>();
        try {
            String testersJson = SPUtils.getInstance().getString("pref_tester_key");
            if (!TextUtils.isEmpty(testersJson)) {
                testers = JSON.parseArray(testersJson, String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return testers;
    }

    /**
     * Same country source as getUserCountry: stored IP info first, then the default locale.
     */
    private boolean isChinaUser() {
        IPBean ipInfo = getLastIpInfo();
        String country = ipInfo != null ? ipInfo.getCountry() : Locale.getDefault().getCountry();
        return TextUtils.equals(country, "CN");
    }

    /**
     * The default is computed on each call and never saved, so it follows changes in
     * isProxyAllowed until saveCurrentConnectMode stores a mode.
     */
    public String getConnectMode() {
        String mode = SPUtils.getInstance().getString("pref_current_connect_mode_2");
        boolean ssProxy = VpnManager.getInstance().isProxyAllowed();
        if (TextUtils.isEmpty(mode)) {
            if (ssProxy) {
                mode = "connect_mode_ss_auto_vpn";
            } else {
                mode = "connect_mode_auto_vpn";
            }

        }
        return mode;
    }

    public void saveCurrentConnectMode(String mode) {
        SPUtils.getInstance().put("pref_current_connect_mode_2", mode);
    }

    public String getLastConnectMode() {
        return SPUtils.getInstance().getString("pref_last_connect_success_mode_2");
    }

    public void saveLastConnectMode(String mode) {
        Logger.d("保存成功连接模式 mode = %s", mode);
        SPUtils.getInstance().put("pref_last_connect_success_mode_2", mode);
    }

    /**
     * localServerMode is updated on every call, but the bundled response is stored only once,
     * while pref_config_first_init_2 is still true (its default). That stored response is the last
     * fallback that getServers, getVipServers and getDefaultServers decode.
     */
    public void loadBuiltInServers(boolean inputLocalServerMode, String localResponse) {
        localServerMode = inputLocalServerMode;
        boolean isFirstInit = SPUtils.getInstance().getBoolean("pref_config_first_init_2", true);
        if (isFirstInit) {
            Logger.i("从内置服务器文件加载...");
            SPUtils.getInstance().put("pref_encode_server_response_key_2", localResponse);
            SPUtils.getInstance().put("pref_config_first_init_2", false);
            SPUtils.getInstance().put("load_source", "data_load_from_local");
            SPUtils.getInstance().put("load_time", System.currentTimeMillis());
        }
    }

    public void saveTesters(List<String> testers) {
        String testersJson = JSON.toJSONString(testers);
        SPUtils.getInstance().put("pref_tester_key", testersJson);
    }

    public String getServerSelectMode() {
        return serverSelectMode;
    }

    public void setServerSelectMode(String mode) {
        serverSelectMode = mode;
    }


    /**
     * Replaces contents in place, so lists already returned by getServers see the update, and
     * then persists. Null input is ignored.
     */
    public void setServers(List<ServerBean> servers) {
        if (this.servers == null) {
            return;
        }
        if (servers == null) {
            return;
        }
        this.servers.clear();
        this.servers.addAll(servers);
        saveServers();
    }

    /**
     * Same in-place replacement and persisting as setServers, for the VIP list.
     */
    public void setVipServers(List<ServerBean> vipServers) {
        if (this.vipServers == null) {
            return;
        }
        if (vipServers == null) {
            return;
        }
        this.vipServers.clear();
        this.vipServers.addAll(vipServers);
        saveVipServers();
    }

    /**
     * Null is ignored so that the existing map survives. Otherwise the field is replaced and
     * written as plain JSON under the key that getDefaultServers reads.
     */
    public void setDefaultServers(Map<String, List<String>> serversMap) {
        if (serversMap == null) {
            return;
        }
        try {
            defaultServers = serversMap;
            String defaultServersListJson = JSON.toJSONString(defaultServers);
            SPUtils.getInstance().put("pref_default_server_key_2", defaultServersListJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Restores from the encoded key on first use. If decoding or parsing throws, it falls back to
     * connectToDefaultServer, which fills the field through setCurrentServer. A parse that returns
     * null without throwing leaves the field null.
     */
    public ServerBean getCurrentServer() {
        if (currentServer == null) {
            try {
                Logger.d("当前服务器需要还原...");
                String currentServerJson = SPUtils.getInstance().getString("pref_encode_current_server_key_2");
                currentServerJson = ResponseCodec.decode(currentServerJson);
                currentServer = JSON.parseObject(currentServerJson, ServerBean.class);
            } catch (Exception e) {
                e.printStackTrace();
                VpnManager.getInstance().connectToDefaultServer();
            }
        }
        return currentServer;
    }

    /**
     * Null is ignored. The selection time in milliseconds is stored alongside the encoded server.
     */
    public void setCurrentServer(ServerBean currentServer) {
        if (currentServer == null) {
            return;
        }
        this.currentServer = currentServer;
        try {
            String json = JSON.toJSONString(this.currentServer);
            SPUtils.getInstance().put("pref_encode_current_server_key_2", ResponseCodec.encode(json));
            SPUtils.getInstance().put("pref_current_server_select_time_key_2", System.currentTimeMillis());
            Logger.d("保存当前服务器成功 = " + this.currentServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignored while the state is CONNECTING or CONNECTED, so the VIP choice can't change under a
     * pending or live connection. Null is also ignored.
     */
    public void setCurrentVipServer(ServerBean vipServer) {
        if (connectState == AllStateService.ConnectState.CONNECTING
                || connectState == AllStateService.ConnectState.CONNECTED) {
            Logger.d("VPN处于连接中或者已连接装填，不更新当前服务器");
            return;
        }
        if (vipServer == null) {
            return;
        }
        currentVipServer = vipServer;
        try {
            String json = JSON.toJSONString(currentVipServer);
            SPUtils.getInstance().put("pref_encode_vip_current_server_key_2", ResponseCodec.encode(json));
            SPUtils.getInstance().put("pref_current_vip_server_select_time_key_2", System.currentTimeMillis());
            Logger.d("保存VIP当前服务器成功 = " + this.currentVipServer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronous request to ipinfo.io. On success the raw body becomes the IP info that
     * getLastIpInfo and the country checks read, and an IpInfoUpdateEvent tells subscribers to
     * read it again. On error nothing is stored, so the older data stays.
     */
    public void loadIpInfo() {
        Logger.d("开始加载IpInfo...");
        OkGo.<String>get("https://ipinfo.io/json").execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Logger.d("IpInfo加载失败 response = " + response.getException().toString());
            }

            @Override
            public void onSuccess(Response<String> response) {
                SPUtils.getInstance().put("pref_last_ip_info_key_2", response.body());
                Logger.d("IpInfo加载成功 response.body = " + response.body());
                EventBus.getDefault().post(new IpInfoUpdateEvent());
            }
        });
    }

    /**
     * Ads are initialized only when a content ads config exists and its app status equals 1;
     * otherwise nothing happens.
     */
    public void showAds(Context context) {
        boolean shouldInitAds = false;
        ContentAdsConfig adsConfig = AdCacheManager.getInstance().getContentAdsConfig();
        if (adsConfig != null && adsConfig.getAppStatus() == 1) {
            shouldInitAds = true;
        }
        if (shouldInitAds) {
            AdsInitializer.initAds(context);
        }
    }
}
