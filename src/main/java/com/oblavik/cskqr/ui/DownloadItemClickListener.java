/*
 * List item click handler that passes every argument of the click unchanged to the
 * downloaded-files fragment's handleItemClick, which either toggles selection or opens the file.
 */
package com.oblavik.cskqr.ui;

import android.view.View;
import android.widget.AdapterView;

class DownloadItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadedFragment target;

    DownloadItemClickListener(DownloadedFragment fragment) {
        target = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        target.handleItemClick(parent, view, position, id);
    }
}
