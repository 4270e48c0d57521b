/*
 * Item click handler that passes only the clicked view and the position to the main activity's
 * onFunctionItemClick; the parent and id are dropped.
 */
package com.oblavik.cskqr.ui;

import android.view.View;
import android.widget.AdapterView;

class MainItemClickListener implements AdapterView.OnItemClickListener {
    final MainActivity target;

    MainItemClickListener(MainActivity activity) {
        target = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        target.onFunctionItemClick(view, position);
    }
}
