/*
 * Click handler for the delete button; it makes the downloaded-files fragment remove every item
 * currently marked as selected.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class DeleteSelectedClickListener implements View.OnClickListener {
    final DownloadedFragment target;

    DeleteSelectedClickListener(DownloadedFragment fragment) {
        target = fragment;
    }

    @Override
    public void onClick(View view) {
        target.deleteSelected();
    }
}
