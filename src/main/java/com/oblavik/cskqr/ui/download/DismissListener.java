/*
 * Notifies the launcher's callback, when one is set, once the existing-task notice dialog is
 * dismissed, so the caller learns the flow ended.
 */
package com.oblavik.cskqr.ui.download;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnDismissListener {

    final DownloadLauncher owner;

    DismissListener(DownloadLauncher dl) {
        owner = dl;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (owner.callback != null) {
            owner.callback.onFinished();
        }
    }
}
