/*
 * Handles the popup menu's choices by reaching the activity through WebViewMoreClickListener's
 * field. The open-external item calls openExternally, and the copy-url item calls copyUrl.
 */
package com.oblavik.cskqr.ui;

import android.view.MenuItem;
import android.widget.PopupMenu;

import com.oblavik.cskqr.R;

class WebViewMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    final WebViewMoreClickListener listener;

    WebViewMenuItemClickListener(WebViewMoreClickListener base) {
        listener = base;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_openexternal:
                listener.activity.openExternally();
                break;
            case R.id.action_copyurl:
                listener.activity.copyUrl();
                break;
        }
        // Returns true for every item, including ids not matched above, so each menu click counts
        // as consumed.
        return true;
    }
}
