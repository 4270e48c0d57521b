/*
 * Handles the dialog's negative button by notifying the launcher's callback, if one is set,
 * without starting any download.
 */
package com.oblavik.cskqr.ui.download;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final DownloadLauncher owner;

    CancelClickListener(DownloadLauncher dl) {
        owner = dl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.callback != null) {
            owner.callback.onFinished();
        }
    }
}
