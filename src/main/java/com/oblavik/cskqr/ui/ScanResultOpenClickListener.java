package com.oblavik.cskqr.ui;

import android.view.View;

/**
 * Forwards the click to openInWebView on the activity.
 */
class ScanResultOpenClickListener implements View.OnClickListener {
    final ScanResultActivity target;

    ScanResultOpenClickListener(ScanResultActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(View view) {
        target.openInWebView();
    }
}
