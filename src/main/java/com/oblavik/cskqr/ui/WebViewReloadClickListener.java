package com.oblavik.cskqr.ui;

import android.text.TextUtils;
import android.view.View;

class WebViewReloadClickListener
        implements android.view.View.OnClickListener {
    final WebViewActivity activity;

    WebViewReloadClickListener(WebViewActivity base) {
        activity = base;
    }

    @Override
    public void onClick(View v) {
        // A null or empty url makes the click do nothing. Otherwise the page reloads and the
        // loading state shows.
        if (!TextUtils.isEmpty(activity.url)) {
            activity.webView.loadUrl(activity.url);
            activity.showState(WebViewActivity.STATE_LOADING);
        }
    }
}
