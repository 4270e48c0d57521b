/*
 * Download launcher callback that closes the scan result activity once the launcher reports it has
 * finished.
 */
package com.oblavik.cskqr.ui;

import com.oblavik.cskqr.ui.download.DownloadLauncher;

class ScanResultDialogListener implements DownloadLauncher.Callback {
    final ScanResultActivity target;

    ScanResultDialogListener(ScanResultActivity activity) {
        target = activity;
    }

    @Override
    public void onFinished() {
        // Any exception from finish is swallowed, so this callback never throws back into the
        // launcher.
        try {
            target.finish();
        } catch (Exception exception) {
        }
    }
}
