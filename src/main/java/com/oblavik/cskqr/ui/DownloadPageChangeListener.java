/*
 * Keeps DownloadActivity's tabs in step with its pager by highlighting the tab of whichever page
 * becomes selected; scroll progress is not tracked.
 */
package com.oblavik.cskqr.ui;

import android.support.v4.view.ViewPager;

class DownloadPageChangeListener implements ViewPager.OnPageChangeListener {

    final DownloadActivity activity;

    DownloadPageChangeListener(DownloadActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        activity.highlightTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
