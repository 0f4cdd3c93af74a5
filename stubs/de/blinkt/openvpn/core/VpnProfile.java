package de.blinkt.openvpn.core;

/**
 * Stand-in for OpenVPN for Android's VpnProfile: the connections tried in order.
 */
public class VpnProfile {
    public Connection[] mConnections;
}
