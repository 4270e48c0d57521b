/*
 * On each click, builds a new popup menu anchored to WebViewActivity's title bar function button
 * and fills it from R.menu.menu_webview. It then shows the menu and hands the choices to a new
 * WebViewMenuItemClickListener, which reaches the activity back through this listener's activity
 * field.
 */
package com.oblavik.cskqr.ui;

import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.oblavik.cskqr.R;

class WebViewMoreClickListener implements android.view.View.OnClickListener {
    final WebViewActivity activity;

    WebViewMoreClickListener(WebViewActivity base) {
        activity = base;
    }

    @Override
    public void onClick(View v) {
        // getTitleBar().getFunctionButton() must return the anchor view, since the popup is placed
        // against it.
        PopupMenu popup = new PopupMenu(activity, activity.getTitleBar().getFunctionButton());
        Menu menu = popup.getMenu();
        activity.getMenuInflater().inflate(R.menu.menu_webview, menu);
        popup.show();
        popup.setOnMenuItemClickListener(new WebViewMenuItemClickListener(this));
    }
}
