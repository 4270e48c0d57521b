/*
 * Click handler that calls deleteSelected on the downloading fragment, whichever view was clicked.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class ForwardClickListener implements View.OnClickListener {
    final DownloadingFragment target;

    ForwardClickListener(DownloadingFragment fragment) {
        target = fragment;
    }

    @Override
    public void onClick(View view) {
        target.deleteSelected();
    }
}
