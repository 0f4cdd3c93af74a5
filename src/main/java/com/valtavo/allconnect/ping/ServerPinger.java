package com.valtavo.allconnect.ping;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.Utils;
import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.bean.ServerBean;
import com.valtavo.allconnect.utils.ClientIdProvider;
import com.valtavo.allconnect.utils.ServerSelector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Measures servers by the time a TCP connect to their first TCP port takes. An instance pings a
 * list in parallel and reports the fastest server on the main thread.
 */
public class ServerPinger {
    /** A server that can't be reached counts at least this slow (ms). */
    public static final long UNREACHABLE_PING_TIME = 1000;
    private static final int CONNECT_TIMEOUT_MS = 3000;

    private final List<ServerBean> servers;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private PingListener pingListener;
    /** The pool of the running round; touched on the main thread only. */
    private ExecutorService executor;

    public ServerPinger(List<ServerBean> servers) {
        this.servers = servers;
    }

    /**
     * Saves the connect time in ms on the server. A failed connect saves the time spent, but no
     * less than UNREACHABLE_PING_TIME.
     */
    public static void ping(ServerBean server) {
        long startTime = System.currentTimeMillis();
        long pingTime;
        Socket socket = new Socket();
        try {
            // Every server is probed on the first configured TCP port. An empty port list throws
            // here and counts as unreachable.
            int port = VpnManager.getInstance().getTcpPorts().get(0);
            // The connect waits at most CONNECT_TIMEOUT_MS, so one ping ends after about 3 s at
            // most.
            socket.connect(new InetSocketAddress(server.getHost(), port), CONNECT_TIMEOUT_MS);
            pingTime = System.currentTimeMillis() - startTime;
        } catch (Exception e) {
            // For example, a connect refused after 40 ms saves 1000, and a timeout after 3000 ms
            // saves about 3000.
            pingTime = Math.max(UNREACHABLE_PING_TIME, System.currentTimeMillis() - startTime);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        server.setPingTime(pingTime);
    }

    /**
     * Adds the package name, version code and client id as query parameters.
     */
    public static String buildRequestUrl(String url) {
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("pkg", Utils.getApp().getPackageName())
                .appendQueryParameter("version_code", String.valueOf(AppUtils.getAppVersionCode()))
                .appendQueryParameter("client_id", ClientIdProvider.getClientId())
                .build().toString();
    }

    public void setPingListener(PingListener pingListener) {
        this.pingListener = pingListener;
    }

    /**
     * Calls onPingStart at once, pings every server on background threads and then posts
     * onPingFinished with the fastest one (null for an empty list), unless stopPing came first.
     */
    public void startPing() {
        // The listener is read at start and again when the result is posted. Replacing it in
        // between sends the result to the new one.
        if (pingListener != null) {
            pingListener.onPingStart();
        }
        // Each round gets its own pool, so stopping one round never cancels a later one.
        final ExecutorService pool = Executors.newCachedThreadPool();
        executor = pool;
        for (final ServerBean server : servers) {
            pool.execute(new Runnable() {
                @Override
                public void run() {
                    ping(server);
                }
            });
        }
        // shutdown lets the queued pings run but accepts no new tasks. Without it,
        // awaitTermination would wait the full minute.
        pool.shutdown();
        new Thread() {
            @Override
            public void run() {
                try {
                    // After a timeout or interrupt, the pick uses whatever ping times have been
                    // set so far.
                    pool.awaitTermination(1, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The pick runs on this background thread. Only the report moves to the main
                // thread.
                final ServerBean bestServer = ServerSelector.pickServer(servers);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stopped or restarted round no longer owns the executor field.
                        if (executor == pool && pingListener != null) {
                            pingListener.onPingFinished(bestServer);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Drops the running round: its result is not reported.
     */
    public void stopPing() {
        if (executor != null) {
            // Pings already under way may still finish and store their times. Only the report of
            // this round is dropped.
            executor.shutdownNow();
            executor = null;
        }
    }

    public interface PingListener {
        void onPingStart();

        void onPingFinished(ServerBean server);
    }
}
