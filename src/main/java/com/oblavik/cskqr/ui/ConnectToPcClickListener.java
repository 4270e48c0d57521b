/*
 * Forwards clicks on the connect button to ConnectToPcActivity's onConnectButtonClick; the
 * listener keeps no state of its own.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class ConnectToPcClickListener implements View.OnClickListener {

    final ConnectToPcActivity activity;

    ConnectToPcClickListener(ConnectToPcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onConnectButtonClick();
    }
}
