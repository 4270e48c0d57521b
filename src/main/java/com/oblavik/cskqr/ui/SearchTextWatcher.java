/*
 * Hooks the search field so that SearchActivity.filterApps runs once after every edit. The
 * before-change and during-change callbacks do nothing.
 */
package com.oblavik.cskqr.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the search screen's list each time the search text changes.
 */
class SearchTextWatcher implements TextWatcher {
    final SearchActivity activity;

    SearchTextWatcher(SearchActivity base) {
        activity = base;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        activity.filterApps();
    }
}
