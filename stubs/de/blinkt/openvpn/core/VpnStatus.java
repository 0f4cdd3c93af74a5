package de.blinkt.openvpn.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for OpenVPN for Android's VpnStatus: the engine log and the state listeners. Used on
 * the main thread only.
 */
public class VpnStatus {
    private static final List<LogItem> logbuffer = new ArrayList<>();
    private static final List<StateListener> stateListeners = new ArrayList<>();

    public static LogItem[] getlogbuffer() {
        return logbuffer.toArray(new LogItem[0]);
    }

    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    static void clearLog() {
        logbuffer.clear();
    }

    static void logInfo(String message) {
        logbuffer.add(new LogItem(message));
    }

    static void updateStateString(String state, String message, ConnectionStatus level) {
        for (StateListener listener : stateListeners) {
            // Passes 0 as the localized resource id, where OpenVPN for Android passes the string
            // resource of the state.
            listener.updateState(state, message, 0, level);
        }
    }

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }
}
