/*
 * Dialog button handler that closes the clicked dialog and does nothing else, whichever button
 * index it receives.
 */
package com.oblavik.cskqr.ui;

import android.content.DialogInterface;

class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    final DownloadingFragment.DownloadReceiver target;

    DismissDialogListener(DownloadingFragment.DownloadReceiver receiver) {
        target = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
