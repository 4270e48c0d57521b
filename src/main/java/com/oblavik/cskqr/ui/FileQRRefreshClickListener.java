/*
 * Click handler that calls copyLink on the file QR activity, whichever view was clicked.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class FileQRRefreshClickListener implements View.OnClickListener {
    final FileQRActivity target;

    FileQRRefreshClickListener(FileQRActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(View view) {
        target.copyLink();
    }
}
