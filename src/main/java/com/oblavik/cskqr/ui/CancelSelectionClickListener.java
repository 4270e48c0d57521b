/*
 * Click handler for the cancel button of the downloaded-files list; it ends selection mode by
 * calling setSelectionMode(false) on the fragment, whichever view was clicked.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class CancelSelectionClickListener implements View.OnClickListener {
    final DownloadedFragment target;

    CancelSelectionClickListener(DownloadedFragment fragment) {
        target = fragment;
    }

    @Override
    public void onClick(View view) {
        target.setSelectionMode(false);
    }
}
