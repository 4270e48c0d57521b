/*
 * Dialog button handler that starts a download again. It looks the item up by URL in the
 * downloading fragment's adapter and, if found, hands it to DownloadService with the application
 * context.
 */
package com.oblavik.cskqr.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.oblavik.cskqr.bean.DownloadItem;
import com.oblavik.cskqr.service.DownloadService;

class DownloadItemDialogListener implements android.content.DialogInterface.OnClickListener {
    final String url;
    final DownloadingFragment.DownloadAdapter.ButtonClickListener owner;

    DownloadItemDialogListener(DownloadingFragment.DownloadAdapter.ButtonClickListener listener, String url) {
        owner = listener;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The adapter is reached through the button listener's adapter and fragment fields. A URL
        // with no matching item makes the click a no-op.
        DownloadItem item = owner.adapter.fragment.adapter.findByUrl(url);
        if (item != null) {
            Context ctx = owner.adapter.fragment.getActivity().getApplicationContext();
            DownloadService.startDownload(ctx, owner.url, item);
        }
    }
}
