/*
 * Toggles the capture activity's light on each click.
 */
package com.oblavik.cskqr.zxing;

import android.view.View;

class LightToggleListener implements View.OnClickListener{

    final CaptureActivity activity;

    LightToggleListener(CaptureActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.toggleLight();
    }
}
