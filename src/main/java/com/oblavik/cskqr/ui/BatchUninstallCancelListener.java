/*
 * Handles the cancel button of a batch uninstall dialog by doing nothing, so no uninstall starts
 * and no state changes here.
 */
package com.oblavik.cskqr.ui;

import android.content.DialogInterface;

class BatchUninstallCancelListener implements DialogInterface.OnClickListener {

    final BatchUninstallActivity activity;

    BatchUninstallCancelListener(BatchUninstallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }

}
