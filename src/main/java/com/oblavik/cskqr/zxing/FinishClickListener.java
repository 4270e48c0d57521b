/*
 * Closes the capture activity when its view is clicked.
 */
package com.oblavik.cskqr.zxing;

import android.view.View;

class FinishClickListener implements View.OnClickListener{
    final CaptureActivity activity;

    FinishClickListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
