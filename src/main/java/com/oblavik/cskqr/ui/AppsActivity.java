/*
 * Shows installed apps on three swipeable pages: all, system and user apps. These pages are backed
 * by a ViewPager and matched by three tab labels. A page change listener and per-tab click
 * listeners get this activity, and highlightTab keeps the label colors in step with the selected
 * page. The adapter creates each page's fragment on first request and then returns the same
 * instance.
 */
package com.oblavik.cskqr.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.TabWidget;
import android.widget.TextView;

import com.oblavik.cskqr.R;

public class AppsActivity extends ThemedFragmentActivity {
    /**
     * Package-private, so listener classes in this package that hold the activity can reach it.
     */
    ViewPager viewPager;
    private TabWidget tabWidget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps);
        initTitleBar(0);
        if (getTitleBar() != null && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }
        tabWidget = (TabWidget) findViewById(R.id.apps_tabwidget);
        viewPager = (ViewPager) findViewById(R.id.apps_viewpager);
        // The adapter gets the support fragment manager.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new AppsPageChangeListener(this));
        // Highlights tab 0 at start, matching the pager's initial page.
        highlightTab(0);
        findViewById(R.id.allapps_textview).setOnClickListener(new AppsTab0ClickListener(this));
        findViewById(R.id.systemapps_textview).setOnClickListener(new AppsTab1ClickListener(this));
        findViewById(R.id.userapps_textview).setOnClickListener(new AppsTab2ClickListener(this));
    }

    /**
     * Colors tab i with colorPrimary and every other tab black.
     */
    void highlightTab(int i) {
        // Assumes every child of the tab widget is a TextView; a child of another type would fail
        // the cast. Any index outside the tab range leaves all tabs black.
        for (int j = 0; j < tabWidget.getChildCount(); j++) {
            TextView tabView = (TextView) tabWidget.getChildTabViewAt(j);
            if (j == i) {
                tabView.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                tabView.setTextColor(Color.BLACK);
            }
        }

    }

    private TabPagerAdapter pagerAdapter;
    /**
     * Keeps one cached fragment per page, so repeated getItem calls for a position return the same
     * object.
     */
    private class TabPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
        private SystemAppListFragment systemAppsFragment;
        private UserAppListFragment userAppsFragment;
        private AllAppsFragment allAppsFragment;

        public TabPagerAdapter(android.support.v4.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        /**
         * Position 0 maps to all apps, 1 to system apps and 2 to user apps. Any other position
         * returns null.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                if (allAppsFragment == null) {
                    allAppsFragment = new AllAppsFragment();
                }
                fragment = allAppsFragment;
            } else if (position == 1){
                if (systemAppsFragment == null) {
                    systemAppsFragment = new SystemAppListFragment();
                }
                fragment = systemAppsFragment;
            } else if (position == 2) {
                if (userAppsFragment == null) {
                    userAppsFragment = new UserAppListFragment();
                }
                fragment = userAppsFragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the three positions that getItem handles.
            return 3;
        }
    }
}
