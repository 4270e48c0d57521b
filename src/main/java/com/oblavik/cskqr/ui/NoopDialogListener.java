/*
 * Dialog button handler with an empty body, built with a downloading-list button listener;
 * pressing its button runs no code of its own.
 */
package com.oblavik.cskqr.ui;

import android.content.DialogInterface;

class NoopDialogListener implements android.content.DialogInterface.OnClickListener {
    final DownloadingFragment.DownloadAdapter.ButtonClickListener target;

    NoopDialogListener(DownloadingFragment.DownloadAdapter.ButtonClickListener listener) {
        target = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
