/*
 * Shows upload and download speed and total traffic by listening to VpnStatusHolder. The listener
 * is added when the view is built and removed when the view is destroyed, so updates reach only
 * views that exist. The speeds are always written into formatted strings, but the totals are
 * visible only while the VPN is connected.
 */
package net.mitezo.free.proxy.vpngerman.main.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtavo.allconnect.status.VpnStatusHolder;
import com.valtavo.allconnect.base.BaseStateFragment;

import net.mitezo.free.proxy.vpngerman.R;

public class NetworkSpeedFragment extends BaseStateFragment implements VpnStatusHolder.TrafficListener {

    private TextView tvSpeedUpload;
    private TextView tvSpeedDownload;
    private TextView tvDataUpload;
    private TextView tvDataDownload;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_network_speed, container, false);
        tvSpeedUpload = (TextView) view.findViewById(R.id.tvSpeedUpload);
        tvSpeedDownload = (TextView) view.findViewById(R.id.tvSpeedDownload);
        tvDataUpload = (TextView) view.findViewById(R.id.tvDataUpload);
        tvDataDownload = (TextView) view.findViewById(R.id.tvDataDownload);

        // Stays registered until onDestroyView removes it, one add for each view created.
        VpnStatusHolder.getInstance().addTrafficListener(this);
        return view;
    }

    @Override
    protected void onStateServiceConnected() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        VpnStatusHolder.getInstance().removeTrafficListener(this);
    }

    @Override
    protected void onStatusChanged() {

    }

    @Override
    public void onTrafficUpdate(String inTotal, String outTotal, String inSpeed, String outSpeed) {
        // An update that arrives after the fragment is detached is dropped, because getString
        // needs an attached context.
        if (!isAdded()) {
            return;
        }

        // The in values fill the download views and the out values fill the upload views.
        tvSpeedDownload.setText(getString(R.string.speed_download, inSpeed));
        tvSpeedUpload.setText(getString(R.string.speed_upload, outSpeed));

        tvDataDownload.setText(inTotal);
        tvDataUpload.setText(outTotal);

        // Totals are written on every update but are shown only while connected; when disconnected
        // they are GONE and take up no layout space.
        if (isVpnConnected()) {
            tvDataDownload.setVisibility(View.VISIBLE);
            tvDataUpload.setVisibility(View.VISIBLE);
        } else {
            tvDataDownload.setVisibility(View.GONE);
            tvDataUpload.setVisibility(View.GONE);
        }
    }
}
