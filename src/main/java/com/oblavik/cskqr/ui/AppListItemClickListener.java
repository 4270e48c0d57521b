/*
 * Forwards each item tap in the system app list to SystemAppListFragment.onAppItemClick, passing
 * the parent, view, position and id through unchanged.
 */
package com.oblavik.cskqr.ui;

import android.view.View;
import android.widget.AdapterView;

class AppListItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final SystemAppListFragment fragment;

    AppListItemClickListener(SystemAppListFragment base) {
        fragment = base;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.onAppItemClick(parent, view, position, id);
    }
}
