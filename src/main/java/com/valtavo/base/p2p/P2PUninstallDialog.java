package com.valtavo.base.p2p;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valtavo.base.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed P2P clients by name; tapping one opens the system uninstall screen for it.
 */
public class P2PUninstallDialog extends AlertDialog implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final ArrayAdapter<CharSequence> adapter;
    /**
     * Kept in the same order as the adapter's labels, so a tapped position indexes the matching
     * package.
     */
    private List<String> packages = new ArrayList<>();

    /**
     * Private; show builds, fills and shows the dialog in one call.
     */
    private P2PUninstallDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView listView = new ListView(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        setTitle(R.string.base_p2p_dialog_title);
        setMessage(activity.getString(R.string.base_p2p_dialog_msg));
        setView(listView);
        setButton(BUTTON_NEGATIVE, activity.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public static P2PUninstallDialog show(Activity activity) {
        P2PUninstallDialog dialog = new P2PUninstallDialog(activity);
        dialog.refreshData();
        dialog.show();
        return dialog;
    }

    /**
     * Lists the clients installed now, and closes the dialog once none is left.
     */
    public void refreshData() {
        // Reassigned before the adapter is refilled, so positions and labels stay aligned.
        packages = P2PHelper.getInstalledP2PPackages();
        if (packages.isEmpty()) {
            dismiss();
            return;
        }
        PackageManager packageManager = activity.getPackageManager();
        adapter.clear();
        for (String packageName : packages) {
            // A package not found at lookup time is listed by its package name.
            CharSequence label = packageName;
            try {
                label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            adapter.add(label);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list does not update itself after an uninstall; call refreshData to drop the removed
        // entry.
        activity.startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packages.get(position))));
    }
}
