/*
 * Forwards each result-list item tap to SearchActivity.onAppClick, passing the parent, view,
 * position and id through unchanged.
 */
package com.oblavik.cskqr.ui;

import android.view.View;
import android.widget.AdapterView;

class SearchItemClickListener implements android.widget.AdapterView.OnItemClickListener {
    final SearchActivity activity;

    SearchItemClickListener(SearchActivity base) {
        activity = base;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onAppClick(parent, view, position, id);
    }
}
