package de.blinkt.openvpn.core;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for OpenVPN for Android's ProfileManager: builds and keeps the one profile being
 * connected, from the host and ports of the connect bundle.
 */
public class ProfileManager {
    private static final ProfileManager instance = new ProfileManager();
    /** Whether UDP connections go first in a profile of both protocols. */
    private static boolean udpFirst = true;

    private VpnProfile vpnProfile;

    public static ProfileManager getInstance() {
        return instance;
    }

    /**
     * Remembers the protocol of the connection at that index of the current profile, so the next
     * profile of both protocols tries it first.
     */
    public static void setLastOpenVpnSuccessProtocol(int index) {
        udpFirst = instance.vpnProfile.mConnections[index].mUseUdp;
    }

    public VpnProfile getVpnProfile() {
        return vpnProfile;
    }

    /**
     * Mode 0 uses the UDP and the TCP ports, 1 only UDP, 2 only TCP. Gives null when no port is
     * left to connect to.
     */
    public VpnProfile createVpnProfile(Bundle data, int mode) {
        String host = data.getString("bundle_host");
        List<Connection> udp = new ArrayList<>();
        List<Connection> tcp = new ArrayList<>();
        if (mode != 2) {
            addConnections(udp, host, data.getIntegerArrayList("bundle_udp_ports"), true);
        }
        if (mode != 1) {
            addConnections(tcp, host, data.getIntegerArrayList("bundle_tcp_ports"), false);
        }
        List<Connection> connections = udpFirst ? udp : tcp;
        connections.addAll(udpFirst ? tcp : udp);
        if (connections.isEmpty()) {
            return null;
        }
        vpnProfile = new VpnProfile();
        vpnProfile.mConnections = connections.toArray(new Connection[0]);
        return vpnProfile;
    }

    private static void addConnections(List<Connection> connections, String host, List<Integer> ports,
                                       boolean useUdp) {
        for (Integer port : ports) {
            Connection connection = new Connection();
            connection.mServerName = host;
            connection.mServerPort = String.valueOf(port);
            connection.mUseUdp = useUdp;
            connections.add(connection);
        }
    }
}
