/*
 * Maps the init JSON onto fields through fastjson's JSONField names, so a field name may differ
 * from its key, as vip_servers becomes vipServerList. The object only carries data: each getter
 * returns the stored reference and each setter replaces it, with no copying or checks. Keys
 * missing from the JSON leave their fields null, so callers must handle null lists and maps.
 */
package com.valtavo.allconnect.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.valtavo.ads.bean.ContentAdsConfig;
import com.valtavo.ads.bean.FamilyAdsConfig;

import java.util.List;
import java.util.Map;

/**
 * Decoded init config: the server lists, connection settings and the ad configs.
 */
public class InitResponse {
    /**
     * Regular servers; each entry decodes into a ServerBean through that class's own key names.
     */
    @JSONField(name = "servers")
    private List<ServerBean> servers;
    /**
     * VIP servers come in their own list, even though each ServerBean also carries an is_vip flag.
     */
    @JSONField(name = "vip_servers")
    private List<ServerBean> vipServerList;
    /** user country code -> server country codes to try in order; "A" is the fallback entry */
    @JSONField(name = "default_servers")
    private Map<String, List<String>> defaultServers;
    /**
     * Ports are kept as two separate lists, one per protocol; the order they arrive in is kept.
     */
    @JSONField(name = "tcp_ports")
    private List<Integer> tcpPorts;
    @JSONField(name = "udp_ports")
    private List<Integer> udpPorts;
    /** shadowsocks encryption method */
    @JSONField(name = "method")
    private String method;
    /** shadowsocks port -> password */
    @JSONField(name = "proxy_port")
    private Map<String, String> proxyPort;
    /** country codes where the shadowsocks proxy may be used */
    @JSONField(name = "proxy_allow")
    private List<String> proxyAllow;
    /** client ids exempt from the unblock check */
    @JSONField(name = "tester")
    private List<String> tester;
    /**
     * Both ad configs decode into classes of the ads package, so this one response feeds the ad
     * code as well as the VPN code.
     */
    @JSONField(name = "content_ads_config")
    private ContentAdsConfig contentAdsConfig;
    @JSONField(name = "family_ads_config")
    private FamilyAdsConfig familyAdsConfig;

    public List<ServerBean> getServers() {
        return servers;
    }

    public void setServers(List<ServerBean> servers) {
        this.servers = servers;
    }

    public List<ServerBean> getVipServerList() {
        return vipServerList;
    }

    public void setVipServerList(List<ServerBean> vipServerList) {
        this.vipServerList = vipServerList;
    }

    /**
     * Returns the map itself; Map.get with a code that has no entry returns null rather than an
     * empty list.
     */
    public Map<String, List<String>> getDefaultServers() {
        return defaultServers;
    }

    public void setDefaultServers(Map<String, List<String>> defaultServers) {
        this.defaultServers = defaultServers;
    }

    public List<Integer> getTcpPorts() {
        return tcpPorts;
    }

    public void setTcpPorts(List<Integer> tcpPorts) {
        this.tcpPorts = tcpPorts;
    }

    public List<Integer> getUdpPorts() {
        return udpPorts;
    }

    public void setUdpPorts(List<Integer> udpPorts) {
        this.udpPorts = udpPorts;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    /**
     * Keys are strings even though they hold port numbers, so a caller must parse a key before
     * using it as a port.
     */
    public Map<String, String> getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(Map<String, String> proxyPort) {
        this.proxyPort = proxyPort;
    }

    public List<String> getProxyAllow() {
        return proxyAllow;
    }

    public void setProxyAllow(List<String> proxyAllow) {
        this.proxyAllow = proxyAllow;
    }

    public List<String> getTester() {
        return tester;
    }

    public void setTester(List<String> tester) {
        this.tester = tester;
    }

    public ContentAdsConfig getContentAdsConfig() {
        return contentAdsConfig;
    }

    public void setContentAdsConfig(ContentAdsConfig contentAdsConfig) {
        this.contentAdsConfig = contentAdsConfig;
    }

    public FamilyAdsConfig getFamilyAdsConfig() {
        return familyAdsConfig;
    }

    public void setFamilyAdsConfig(FamilyAdsConfig familyAdsConfig) {
        this.familyAdsConfig = familyAdsConfig;
    }
}
