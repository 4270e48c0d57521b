/*
 * Copies a row checkbox's state into the selected flag of the item bound to that row's view
 * holder.
 */
package com.oblavik.cskqr.ui;

import android.widget.CompoundButton;

class BatchUninstallCheckListener implements CompoundButton.OnCheckedChangeListener {

    final BatchUninstallActivity.ViewHolder holder;
    BatchUninstallCheckListener(BatchUninstallActivity.ViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A holder with no bound item yet has nothing to update.
        if (holder.item != null) {
            holder.item.selected = isChecked;
        }
    }
}
