/*
 * Click handler that calls copyToClipboard on the scan result activity, whichever view was
 * clicked.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class ScanResultCopyClickListener implements View.OnClickListener {
    final ScanResultActivity target;

    ScanResultCopyClickListener(ScanResultActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(View view) {
        target.copyToClipboard();
    }
}
