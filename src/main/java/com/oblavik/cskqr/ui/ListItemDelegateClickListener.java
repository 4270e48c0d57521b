/*
 * Item click handler for the all-apps list. The click logic lives in the fragment, and this class
 * keeps no state besides the fragment.
 */
package com.oblavik.cskqr.ui;

import android.view.View;
import android.widget.AdapterView;

class ListItemDelegateClickListener implements AdapterView.OnItemClickListener {
    final AllAppsFragment target;

    ListItemDelegateClickListener(AllAppsFragment fragment) {
        target = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the click arguments on to the fragment's onAppClick.
        target.onAppClick(parent, view, position, id);
    }
}
