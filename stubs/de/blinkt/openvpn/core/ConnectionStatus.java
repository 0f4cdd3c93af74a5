package de.blinkt.openvpn.core;

/**
 * Stand-in for OpenVPN for Android's ConnectionStatus: the levels a state update carries.
 */
public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_START,
    LEVEL_NOTCONNECTED,
    UNKNOWN_LEVEL
}
