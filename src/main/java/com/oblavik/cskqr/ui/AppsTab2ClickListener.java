/*
 * Switches the AppsActivity pager to its third page, index 2, when the tab view is clicked.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class AppsTab2ClickListener implements View.OnClickListener {

    final AppsActivity activity;

    AppsTab2ClickListener(AppsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(2);
    }
}
