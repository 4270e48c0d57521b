/*
 * Finishes WebViewActivity when DownloadLauncher calls onFinished. Any Exception thrown by finish
 * is caught and dropped, so it does not reach the caller.
 */
package com.oblavik.cskqr.ui;

import com.oblavik.cskqr.ui.download.DownloadLauncher;

class WebViewFinishCallbackImpl implements DownloadLauncher.Callback {
    final WebViewActivity activity;

    WebViewFinishCallbackImpl(WebViewActivity base) {
        activity = base;
    }

    @Override
    public void onFinished() {
        try {
            activity.finish();
        } catch (Exception ex) {
            // ignored
        }
    }

}
