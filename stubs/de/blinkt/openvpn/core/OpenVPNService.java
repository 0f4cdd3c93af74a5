package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * Stand-in for OpenVPN for Android's OpenVPNService. It sets up no tunnel: it tries the profile's
 * connections in order by a TCP connect to each host and port, and reports the states through
 * VpnStatus on the main thread: RECONNECTING before each next connection, CONNECTED on the first
 * that accepts, not connected when none does or on the stop action.
 */
public class OpenVPNService extends Service {
    private static final String ACTION_STOP = "com.valtavo.base.ACTION_STOP";
    private static final int CONNECT_TIMEOUT = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Counts start and stop requests; an older attempt reports nothing more. */
    private volatile int attempt;
    private ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final int current = ++attempt;
        if (ACTION_STOP.equals(intent.getAction())) {
            if (level != ConnectionStatus.LEVEL_NOTCONNECTED) {
                updateState("NOPROCESS", "No process running.", ConnectionStatus.LEVEL_NOTCONNECTED);
            }
            return START_NOT_STICKY;
        }
        final Connection[] connections = ProfileManager.getInstance().getVpnProfile().mConnections;
        VpnStatus.clearLog();
        updateState("VPN_GENERATE_CONFIG", "", ConnectionStatus.LEVEL_START);
        new Thread() {
            @Override
            public void run() {
                for (int i = 0; i < connections.length && current == attempt; i++) {
                    final Connection connection = connections[i];
                    final String address = connection.mServerName + ":" + connection.mServerPort;
                    post(current, "WAIT", "Connecting to " + address,
                            ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
                    // A UDP connection is also probed by a TCP connect here, while OpenVPN would
                    // reach it over UDP.
                    String error = connect(connection.mServerName, Integer.parseInt(connection.mServerPort));
                    if (error == null) {
                        post(current, "CONNECTED", "SUCCESS," + address, ConnectionStatus.LEVEL_CONNECTED);
                        return;
                    }
                    if (i + 1 < connections.length) {
                        post(current, "RECONNECTING", error,
                                ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
                    } else {
                        post(current, "NOPROCESS", error, ConnectionStatus.LEVEL_NOTCONNECTED);
                    }
                }
            }
        }.start();
        return START_NOT_STICKY;
    }

    /**
     * Gives null when the server accepts, else the log line of the failure.
     */
    private static String connect(String host, int port) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            return null;
        } catch (SocketTimeoutException e) {
            return "Server poll timeout, restarting";
        } catch (IOException e) {
            return "Connection to " + host + ":" + port + " failed: " + e.getMessage();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void post(final int current, final String state, final String message,
                      final ConnectionStatus level) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (current == attempt) {
                    updateState(state, message, level);
                }
            }
        });
    }

    private void updateState(String state, String message, ConnectionStatus level) {
        this.level = level;
        VpnStatus.logInfo(state + " " + message);
        VpnStatus.updateStateString(state, message, level);
    }
}
