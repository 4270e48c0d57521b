/*
 * List item click handler that passes the parent, view, position and id unchanged to the folder
 * activity's onItemClick.
 */
package com.oblavik.cskqr.ui;

import android.view.View;
import android.widget.AdapterView;

class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final FolderActivity target;

    FolderItemClickListener(FolderActivity activity) {
        target = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        target.onItemClick(parent, view, position, id);
    }
}
