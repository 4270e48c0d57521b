package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.view.View;

import com.oblavik.cskqr.zxing.CaptureActivity;

/**
 * Click handler that launches the ZXing-based CaptureActivity from the install-from-PC activity.
 * The launch is tagged with that activity's REQUEST_CODE_SCAN so its scan result can be told apart
 * from other results.
 */
class InstallFromPcScanClickListener implements android.view.View.OnClickListener {
    final InstallFromPcActivity target;

    InstallFromPcScanClickListener(InstallFromPcActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(target, CaptureActivity.class);
        // The scan result comes back to this activity's onActivityResult.
        target.startActivityForResult(intent, InstallFromPcActivity.REQUEST_CODE_SCAN);
    }
}
