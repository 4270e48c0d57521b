package com.oblavik.cskqr.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the batch uninstall list when a package is added or removed.
 */
class UninstallReceiver extends BroadcastReceiver {

    final BatchUninstallActivity activity;

    UninstallReceiver(BatchUninstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.adapter.loadInstalledApps();
    }
}
