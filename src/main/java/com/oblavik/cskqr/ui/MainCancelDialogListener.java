/*
 * Dialog button handler with an empty body; pressing its button runs no code of its own.
 */
package com.oblavik.cskqr.ui;

import android.content.DialogInterface;

class MainCancelDialogListener implements DialogInterface.OnClickListener {
    final MainActivity target;

    MainCancelDialogListener(MainActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
