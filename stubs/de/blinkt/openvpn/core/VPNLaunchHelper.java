package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for OpenVPN for Android's VPNLaunchHelper: starts OpenVPNService, which connects the
 * profile ProfileManager keeps.
 */
public class VPNLaunchHelper {

    /**
     * Unlike the real helper, the profile is ignored and the service is started without it.
     */
    public static void startOpenVpn(VpnProfile profile, Context context) {
        context.startService(new Intent(context, OpenVPNService.class));
    }
}
