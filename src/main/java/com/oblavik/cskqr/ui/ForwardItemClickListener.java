/*
 * List item click handler that passes every click argument unchanged to the downloading fragment's
 * onItemClick.
 */
package com.oblavik.cskqr.ui;

import android.view.View;
import android.widget.AdapterView;

class ForwardItemClickListener implements AdapterView.OnItemClickListener {
    final DownloadingFragment target;

    ForwardItemClickListener(DownloadingFragment fragment) {
        target = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        target.onItemClick(parent, view, position, id);
    }
}
