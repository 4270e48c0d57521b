/*
 * Click handler that calls openAccessibilitySettings on the main activity for any click.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class MainActionClickListener implements View.OnClickListener {
    final MainActivity target;

    MainActionClickListener(MainActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(View view) {
        target.openAccessibilitySettings();
    }
}
