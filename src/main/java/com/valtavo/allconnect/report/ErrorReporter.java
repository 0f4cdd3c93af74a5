package com.valtavo.allconnect.report;

import com.valtavo.allconnect.VpnManager;
import com.valtavo.base.AnalyticsTracker;

/**
 * Reports a connection error, with the protocol and port last saved for the connection.
 */
public class ErrorReporter {

    /**
     * Types: 1 cannot open TUN, 2 timeout or unreachable, 3 TLS handshake failed, 100 other.
     */
    public static void reportError(int type) {
        VpnManager vpnManager = VpnManager.getInstance();
        // Each type, protocol and port combination becomes its own event name.
        AnalyticsTracker.trackEvent("connect_error_" + type + "_" + vpnManager.getFinalConnectProtocol()
                + "_" + vpnManager.getFinalConnectPort());
    }
}
