/*
 * Checkbox listener for a downloading-list row that copies each checked-state change into the
 * row's current item. Unlike ItemCheckListener, it does not check any selection mode.
 */
package com.oblavik.cskqr.ui;

import android.widget.CompoundButton;

class SelectionCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final DownloadingFragment.ViewHolder target;

    SelectionCheckListener(DownloadingFragment.ViewHolder viewholder) {
        target = viewholder;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // A holder with no bound item ignores the change.
        if (target.item != null)
            target.item.setIsSelected(isChecked);
    }
}
