/*
 * One shared tracker: onConnected snapshots the device byte counters, refresh reads them again for
 * per-second rates and totals since connect, and onDisconnected freezes the totals. Each refresh
 * hands formatted strings to both listener sets and sends a message to the registered handler one
 * second later. registerHandler must come before refresh or release, since both use the handler
 * directly.
 */
package com.valtavo.allconnect.status;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.Formatter;

import com.blankj.utilcode.util.Utils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Device traffic from TrafficStats: the speeds between refreshes and the totals since connect.
 * Each refresh tells the listeners and schedules the next one through the registered handler.
 * Used on the main thread.
 */
public class VpnStatusHolder {
    private static final long REFRESH_INTERVAL = 1000;
    private static final VpnStatusHolder instance = new VpnStatusHolder();

    /**
     * LinkedHashSet keeps listeners in add order and ignores a second add of the same listener.
     */
    private final Set<StatusListener> listeners = new LinkedHashSet<>();
    private final Set<TrafficListener> trafficListeners = new LinkedHashSet<>();
    private Handler handler;
    /**
     * Message code used both to send the next tick and to remove a pending one.
     */
    private int what;
    private boolean connected;
    /** TrafficStats totals at connect. */
    private long rxStart;
    private long txStart;
    /** Traffic of the current connection, or of the last one once disconnected. */
    private long rxTotal;
    private long txTotal;
    /**
     * Counters and elapsedRealtime of the previous refresh; lastTime 0 means no refresh yet, so
     * the first one reports zero rates.
     */
    private long lastRx;
    private long lastTx;
    private long lastTime;

    public static VpnStatusHolder getInstance() {
        return instance;
    }

    public void registerHandler(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    /**
     * Stops the refreshes and forgets the handler.
     */
    public void release() {
        // Removes any pending tick before dropping the handler, so no refresh message stays queued
        // after release.
        handler.removeMessages(what);
        handler = null;
    }

    public void addListener(StatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StatusListener listener) {
        listeners.remove(listener);
    }

    public void addTrafficListener(TrafficListener listener) {
        trafficListeners.add(listener);
    }

    public void removeTrafficListener(TrafficListener listener) {
        trafficListeners.remove(listener);
    }

    public void onConnected() {
        // TrafficStats counts the whole device, so the totals cover all traffic since this point,
        // not only the tunnel's.
        rxStart = TrafficStats.getTotalRxBytes();
        txStart = TrafficStats.getTotalTxBytes();
        rxTotal = 0;
        txTotal = 0;
        connected = true;
    }

    public void onDisconnected() {
        // Totals are updated while connected is still true; clearing the flag first would keep the
        // value from the last refresh instead.
        updateTotals();
        connected = false;
    }

    public String getDownloadTraffic() {
        return format(rxTotal);
    }

    public String getUploadTraffic() {
        return format(txTotal);
    }

    public void refresh() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long now = SystemClock.elapsedRealtime();
        long rxRate = 0;
        long txRate = 0;
        // Example: 500000 more bytes over 2000 ms gives 500000 * 1000 / 2000 = 250000 bytes per
        // second. The now > lastTime check avoids dividing by zero.
        if (lastTime > 0 && now > lastTime) {
            rxRate = (rx - lastRx) * 1000 / (now - lastTime);
            txRate = (tx - lastTx) * 1000 / (now - lastTime);
        }
        lastRx = rx;
        lastTx = tx;
        lastTime = now;
        // Once disconnected, updateTotals does nothing, so the totals keep their last value.
        updateTotals();

        String inTotal = format(rxTotal);
        String outTotal = format(txTotal);
        String inSpeed = format(rxRate) + "/s";
        String outSpeed = format(txRate) + "/s";
        // Both listener kinds get the same four strings but in different orders: StatusListener
        // takes upload first, TrafficListener download first.
        for (StatusListener listener : listeners) {
            listener.onTrafficUpdate(outSpeed, inSpeed, outTotal, inTotal);
        }
        for (TrafficListener listener : trafficListeners) {
            listener.onTrafficUpdate(inTotal, outTotal, inSpeed, outSpeed);
        }
        // Removing first keeps at most one tick pending, even when refresh is also called outside
        // the timer.
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, REFRESH_INTERVAL);
    }

    private void updateTotals() {
        if (connected) {
            rxTotal = TrafficStats.getTotalRxBytes() - rxStart;
            txTotal = TrafficStats.getTotalTxBytes() - txStart;
        }
    }

    private static String format(long bytes) {
        return Formatter.formatFileSize(Utils.getApp(), bytes);
    }

    public interface StatusListener {
        void onTrafficUpdate(String txRate, String rxRate, String txTotal, String rxTotal);
    }

    public interface TrafficListener {
        void onTrafficUpdate(String inTotal, String outTotal, String inSpeed, String outSpeed);
    }
}
