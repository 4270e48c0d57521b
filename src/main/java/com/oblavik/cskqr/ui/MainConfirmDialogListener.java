/*
 * Dialog button handler that calls disconnect on the app-wide data cache singleton, whichever
 * button index it receives.
 */
package com.oblavik.cskqr.ui;

import android.content.DialogInterface;

import com.oblavik.cskqr.App;

class MainConfirmDialogListener implements DialogInterface.OnClickListener {
    final MainActivity target;

    MainConfirmDialogListener(MainActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        App.getInstance().getAppDataCache().disconnect();
    }
}
