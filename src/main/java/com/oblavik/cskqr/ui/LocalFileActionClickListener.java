/*
 * Click handler that runs performAction on the local file activity, whichever view was clicked.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class LocalFileActionClickListener implements View.OnClickListener {
    final LocalFileActivity target;

    LocalFileActionClickListener(LocalFileActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(View view) {
        target.performAction();
    }
}
