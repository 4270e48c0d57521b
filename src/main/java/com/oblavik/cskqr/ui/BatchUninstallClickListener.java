/*
 * Forwards clicks on the batch uninstall button to the activity's onUninstallClick, so the logic
 * stays in the activity.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class BatchUninstallClickListener implements View.OnClickListener {

    final BatchUninstallActivity activity;

    BatchUninstallClickListener(BatchUninstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onUninstallClick();
    }
}
