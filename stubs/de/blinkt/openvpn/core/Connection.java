package de.blinkt.openvpn.core;

/**
 * Stand-in for OpenVPN for Android's Connection: one server address of a profile.
 */
public class Connection {
    public String mServerName;
    public String mServerPort;
    public boolean mUseUdp;
}
