/*
 * Starts SearchActivity from the app manager screen each time the watched view gains focus.
 */
package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.view.View;

class AppMgrSearchFocusListener implements View.OnFocusChangeListener {
    final AppMgrActivity activity;
    AppMgrSearchFocusListener(AppMgrActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus is ignored, so the search screen opens once for each gain of focus.
        if (hasFocus) {
            Intent iSearch = new Intent(activity, SearchActivity.class);
            activity.startActivity(iSearch);
        }
    }
}
