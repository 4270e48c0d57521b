/*
 * Switches the DownloadActivity pager to its second page, index 1, when the tab view is clicked.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class DownloadTab1ClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    DownloadTab1ClickListener(DownloadActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(1);
    }
}
