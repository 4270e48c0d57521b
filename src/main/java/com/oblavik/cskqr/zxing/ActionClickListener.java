/*
 * Passes a click on its view to the capture activity's onActionClicked.
 */
package com.oblavik.cskqr.zxing;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final CaptureActivity activity;

    ActionClickListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onActionClicked();
    }
}
