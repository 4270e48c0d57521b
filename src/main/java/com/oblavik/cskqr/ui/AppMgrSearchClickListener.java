/*
 * Starts a new SearchActivity, with no extras, each time the app manager's attached view is
 * clicked.
 */
package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.view.View;

class AppMgrSearchClickListener implements View.OnClickListener {
    final AppMgrActivity activity;
    AppMgrSearchClickListener(AppMgrActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        Intent iSearch = new Intent(activity, SearchActivity.class);
        activity.startActivity(iSearch);
    }
}
