/*
 * Switches the DownloadActivity pager to its first page, index 0, when the tab view is clicked.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class DownloadTab0ClickListener implements View.OnClickListener {
    final DownloadActivity activity;
    DownloadTab0ClickListener(DownloadActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.viewPager.setCurrentItem(0);
    }
}
