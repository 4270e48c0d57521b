/*
 * Shows downloads in progress and finished downloads as two pages of a ViewPager under a row of
 * tab labels. The pager adapter creates each page fragment on first request and reuses it
 * afterwards. highlightTab colours the label of the current page and is called with 0 at start.
 * Page changes and taps on the two tab labels are handled by listener objects built with this
 * activity.
 */
package com.oblavik.cskqr.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabWidget;
import android.widget.TextView;

import com.oblavik.cskqr.R;

public class DownloadActivity extends ThemedFragmentActivity {

    ViewPager viewPager;
    private TabWidget tabWidget;
    private FragmentAdapter pagerAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        initTitleBar(0);
        if(null != getTitleBar() && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }

        tabWidget = (TabWidget) findViewById(R.id.apps_tabwidget);
        viewPager = (ViewPager) this.findViewById(R.id.apps_viewpager);


        pagerAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new DownloadPageChangeListener(this));


        highlightTab(0);

        findViewById(R.id.allapps_textview).setOnClickListener(new DownloadTab0ClickListener(this));
        findViewById(R.id.systemapps_textview).setOnClickListener(new DownloadTab1ClickListener(this));

    }

    /**
     * Each child of the tab widget is cast to TextView, so every tab view must be one. The tab at
     * index gets the primary colour and the rest turn black, and an index outside the tabs leaves
     * them all black.
     */
    void highlightTab(int index) {
        for (int idx = 0; idx < tabWidget.getChildCount(); ++idx) {

            TextView tabText  = (TextView) tabWidget.getChildTabViewAt(idx);

            if (idx == index) {
                tabText.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                tabText.setTextColor(Color.BLACK);
            }
        }
    }

    /**
     * Keeps one instance of each page fragment, made lazily the first time getItem asks for its
     * index, so later requests for the same page return the same object.
     */
    private class FragmentAdapter extends android.support.v4.app.FragmentPagerAdapter {

        private DownloadingFragment downloadingFragment;
        private DownloadedFragment downloadedFragment;

        public FragmentAdapter(android.support.v4.app.FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            if (index == 0) {
                if (downloadingFragment == null) {
                    downloadingFragment = new DownloadingFragment();
                }
                return downloadingFragment;
            } else if (index == 1) {
                if (downloadedFragment == null) {
                    downloadedFragment = new DownloadedFragment();
                }
                return downloadedFragment;
            }

            // Only 0 and 1 are valid; this must stay in step with getCount().
            return null;
        }

        @Override
        public int getCount() {
            // Must equal the number of indices handled in getItem; a larger value would hand the
            // pager a null fragment.
            return 2;
        }
    }

}
