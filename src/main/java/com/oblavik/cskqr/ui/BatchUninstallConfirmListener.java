/*
 * Positive-button handler for a batch uninstall dialog that hands the list given at construction
 * to the activity's uninstall method.
 */
package com.oblavik.cskqr.ui;

import android.content.DialogInterface;

import java.util.List;

class BatchUninstallConfirmListener implements DialogInterface.OnClickListener {

    final BatchUninstallActivity activity;

    /**
     * Captured when the dialog is built and passed on as is.
     */
    final List list;

    BatchUninstallConfirmListener(BatchUninstallActivity activity, List list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.uninstall(list);
    }
}
