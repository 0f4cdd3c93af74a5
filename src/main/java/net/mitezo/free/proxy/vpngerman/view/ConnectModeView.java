/*
 * A horizontal row of tappable labels, one per entry of MODES, each tagged with its mode string.
 * setConnectStatus enables or dims the whole row from the VPN state and then redraws the highlight
 * from the mode VpnManager has saved. A tap on an enabled entry saves a new mode through
 * VpnManager, redraws, and passes the saved string to the listener. Until setConnectStatus or a
 * tap first runs showCurrentMode, no entry is bold and the SS entry stays visible.
 */
package net.mitezo.free.proxy.vpngerman.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtavo.allconnect.VpnManager;
import com.valtavo.allconnect.service.AllStateService;

import net.mitezo.free.proxy.vpngerman.R;

/**
 * Row of the connect modes AllConnectService accepts. The highlighted entry is the saved mode; a
 * tap on another entry saves it and tells the listener. Switching works only while disconnected.
 */
public class ConnectModeView extends LinearLayout implements View.OnClickListener {

    private static final String MODE_AUTO = "connect_mode_auto_vpn";
    private static final String MODE_SS_AUTO = "connect_mode_ss_auto_vpn";
    private static final String MODE_SS = "connect_mode_ss_vpn";

    /**
     * The auto entry stands for MODE_AUTO, or MODE_SS_AUTO where the proxy is allowed, as in
     * VpnManager.getConnectMode.
     */
    private static final String[] MODES = {MODE_AUTO, "connect_mode_open_udp", "connect_mode_open_tcp",
            "connect_mode_ike_vpn", MODE_SS};
    /**
     * Read by index alongside MODES, so both arrays must keep the same order and the same length.
     */
    private static final int[] LABELS = {R.string.mode_label_auto, R.string.mode_label_udp,
            R.string.mode_label_tcp, R.string.mode_label_ike, R.string.mode_label_ss};

    private OnSwitchListener listener;

    public ConnectModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MODES.length; i++) {
            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, 24, 0, 24);
            // The tag is the only link between a view and its mode: showCurrentMode compares it
            // and onClick saves it.
            item.setTag(MODES[i]);
            item.setOnClickListener(this);
            // A zero width with weight 1 gives every entry an equal share of the row.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * onClick calls this listener after every saved change, so it has to be set before such a tap
     * arrives.
     */
    public void setListener(OnSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * Switching is enabled only while the VPN is disconnected.
     */
    public void setConnectStatus(AllStateService.ConnectState state) {
        // A null state counts as disconnected and leaves the row usable.
        boolean enabled = state == null || state == AllStateService.ConnectState.DISABLED;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setEnabled(enabled);
        }
        setAlpha(enabled ? 1f : 0.5f);
        showCurrentMode();
    }

    /**
     * Highlights the saved mode. The SS entry is shown only where the proxy is allowed.
     */
    private void showCurrentMode() {
        String current = VpnManager.getInstance().getConnectMode();
        // A saved SS-auto mode is shown on the auto entry, since MODES has no entry of its own for
        // it.
        if (MODE_SS_AUTO.equals(current)) {
            current = MODE_AUTO;
        }
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            boolean selected = item.getTag().equals(current);
            item.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
            item.setTextColor(getContext().getColor(selected ? R.color.mode_label_selected : R.color.mode_label_normal));
            if (MODE_SS.equals(item.getTag())) {
                item.setVisibility(VpnManager.getInstance().isProxyAllowed() ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (!v.isEnabled()) {
            return;
        }
        String mode = (String) v.getTag();
        // Example: tapping the auto entry while the proxy is allowed saves MODE_SS_AUTO rather
        // than MODE_AUTO.
        if (MODE_AUTO.equals(mode) && VpnManager.getInstance().isProxyAllowed()) {
            mode = MODE_SS_AUTO;
        }
        // The comparison comes after that mapping, so a tap on the mode already saved neither
        // saves again nor calls the listener.
        if (mode.equals(VpnManager.getInstance().getConnectMode())) {
            return;
        }
        VpnManager.getInstance().saveCurrentConnectMode(mode);
        showCurrentMode();
        listener.onSwitchMode(mode);
    }

    public interface OnSwitchListener {
        void onSwitchMode(String newMode);
    }
}
