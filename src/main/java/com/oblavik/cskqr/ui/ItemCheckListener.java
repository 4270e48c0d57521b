/*
 * Checkbox listener for a downloaded-files row that copies the checked state into the item the
 * row's holder currently shows.
 */
package com.oblavik.cskqr.ui;

import android.widget.CompoundButton;

class ItemCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    final DownloadedFragment.DownloadItemViewHolder target;

    ItemCheckListener(DownloadedFragment.DownloadItemViewHolder downloaditemviewholder) {
        target = downloaditemviewholder;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Outside selection mode, or before the holder is first bound, the change is ignored, so
        // setChecked calls made then leave the items untouched.
        if (target.fragment.selectionMode && target.item != null)
            target.item.setIsSelected(isChecked);
    }
}
