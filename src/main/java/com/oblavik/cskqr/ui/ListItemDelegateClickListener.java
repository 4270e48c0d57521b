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
        // Calls the fragment's static onAppClick, passing the fragment first and the click
        // arguments after it.
        AllAppsFragment.onAppClick(target, parent, view, position, id);
    }
}
