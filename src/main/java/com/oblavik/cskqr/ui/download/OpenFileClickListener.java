/*
 * Handles the dialog's open button. When the launcher has a callback, it shows the captured local
 * path in the local-file activity and then notifies the callback.
 */
package com.oblavik.cskqr.ui.download;

import android.content.DialogInterface;

class OpenFileClickListener implements DialogInterface.OnClickListener {

    final DownloadLauncher owner;
    final String path;

    OpenFileClickListener(DownloadLauncher dl, String p) {
        owner = dl;
        path = p;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.callback != null) {
            owner.openLocalFile(path);
            owner.callback.onFinished();
        }
    }
}
