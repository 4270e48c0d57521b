/*
 * Forwards list item clicks on the batch uninstall screen to the activity's handleItemClick,
 * passing all four arguments unchanged.
 */
package com.oblavik.cskqr.ui;

import android.view.View;
import android.widget.AdapterView;

class BatchUninstallItemClickListener implements AdapterView.OnItemClickListener {

    final BatchUninstallActivity activity;

    BatchUninstallItemClickListener(BatchUninstallActivity activity) {
        this.activity = activity;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		activity.handleItemClick(parent, view, position, id);
	}
}
