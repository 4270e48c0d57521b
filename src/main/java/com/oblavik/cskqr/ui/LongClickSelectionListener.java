/*
 * Long-press handler for the downloaded-files list that switches the fragment into selection mode,
 * whichever row was pressed.
 */
package com.oblavik.cskqr.ui;

import android.view.View;
import android.widget.AdapterView;

class LongClickSelectionListener implements AdapterView.OnItemLongClickListener {
    final DownloadedFragment target;

    LongClickSelectionListener(DownloadedFragment fragment) {
        target = fragment;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        target.setSelectionMode(true);
        // Returning true consumes the long press, so no normal item click follows it.
        return true;
    }
}
