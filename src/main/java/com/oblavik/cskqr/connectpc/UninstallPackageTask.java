package com.oblavik.cskqr.connectpc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.service.TBSAccessibility;

import java.util.List;
import java.util.Vector;

/**
 * Asks the system to uninstall the given packages one after another: the next request goes out
 * once the package before it is removed. The smart service is told each time to confirm.
 */
public class UninstallPackageTask extends BroadcastReceiver {
    private final List<String> packages = new Vector<>();
    private String current;

    public void startUninstall(List<String> packageNames) {
        packages.addAll(packageNames);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        App.getInstance().registerReceiver(this, filter);
        uninstallNext();
    }

    /**
     * Drops the packages not yet asked for.
     */
    public void reset() {
        if (current != null) {
            packages.clear();
            current = null;
            App.getInstance().unregisterReceiver(this);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (current != null && current.equals(intent.getData().getSchemeSpecificPart())) {
            uninstallNext();
        }
    }

    private void uninstallNext() {
        if (packages.isEmpty()) {
            reset();
            return;
        }
        current = packages.remove(0);
        TBSAccessibility.setPendingAction(TBSAccessibility.ACTION_UNINSTALL);
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + current));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
    }
}
