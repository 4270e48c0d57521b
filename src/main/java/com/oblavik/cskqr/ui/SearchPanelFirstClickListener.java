/*
 * Calls openApp on the one SearchActivity.AppViewHolder it was built with, each time the bound
 * view is clicked.
 */
package com.oblavik.cskqr.ui;

import android.view.View;

class SearchPanelFirstClickListener implements android.view.View.OnClickListener {
    final SearchActivity.AppViewHolder holder;

    SearchPanelFirstClickListener(SearchActivity.AppViewHolder appviewholder) {
        holder = appviewholder;
    }

    @Override
    public void onClick(View v) {
        holder.openApp();
    }
}
