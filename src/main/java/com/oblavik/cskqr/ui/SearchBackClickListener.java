/*
 * Closes SearchActivity by calling its finish method when the bound view is clicked.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class SearchBackClickListener implements android.view.View.OnClickListener {
    final SearchActivity activity;

    SearchBackClickListener(SearchActivity base) {
        activity = base;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
