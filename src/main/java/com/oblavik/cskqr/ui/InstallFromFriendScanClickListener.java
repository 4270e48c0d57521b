/*
 * Click handler that launches the ZXing-based CaptureActivity from the install-from-friend
 * activity. The launch is tagged with that activity's REQUEST_CODE_SCAN so its scan result can be
 * told apart from other results.
 */
package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.view.View;

import com.oblavik.cskqr.zxing.CaptureActivity;

class InstallFromFriendScanClickListener implements android.view.View.OnClickListener {
    final InstallFromFriendActivity target;

    InstallFromFriendScanClickListener(InstallFromFriendActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(target, CaptureActivity.class);
        // The scan result comes back to this activity's onActivityResult.
        target.startActivityForResult(intent, InstallFromFriendActivity.REQUEST_CODE_SCAN);
    }
}
