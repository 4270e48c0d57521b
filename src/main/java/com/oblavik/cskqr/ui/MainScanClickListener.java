/*
 * Click handler that calls toggleConnectPc on the main activity, whichever view was clicked.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class MainScanClickListener implements android.view.View.OnClickListener {
    final MainActivity target;

    MainScanClickListener(MainActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(View view) {
        target.toggleConnectPc();
    }
}
