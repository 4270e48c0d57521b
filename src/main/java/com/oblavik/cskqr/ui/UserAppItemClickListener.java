/*
 * Forwards each item tap to UserAppActivity.onAppClick, passing the parent, view, position and id
 * through unchanged.
 */
package com.oblavik.cskqr.ui;

import android.view.View;
import android.widget.AdapterView;

class UserAppItemClickListener implements AdapterView.OnItemClickListener {
    final UserAppActivity activity;

    UserAppItemClickListener(UserAppActivity base) {
        activity = base;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.onAppClick(parent, view, position, id);
    }
}
