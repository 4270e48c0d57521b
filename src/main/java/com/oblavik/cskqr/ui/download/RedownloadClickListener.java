/*
 * Handles the dialog's redownload button. When the launcher has a callback, it starts a fresh
 * download of the launcher's stored url and then notifies the callback.
 */
package com.oblavik.cskqr.ui.download;

import android.content.DialogInterface;

class RedownloadClickListener implements DialogInterface.OnClickListener {

    final DownloadLauncher owner;

    RedownloadClickListener(DownloadLauncher dl) {
        owner = dl;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.callback != null) {
            owner.startDownload(owner.url);
            owner.callback.onFinished();
        }
    }
}
