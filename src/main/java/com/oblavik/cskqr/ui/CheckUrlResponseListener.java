package com.oblavik.cskqr.ui;

/**
 * Forwards the raw response string, together with the activity, to parseAnalyzeResponse.
 */
class CheckUrlResponseListener implements com.android.volley.Response.Listener<String> {
    final CheckUrlRunnable target;

    CheckUrlResponseListener(CheckUrlRunnable runnable) {
        target = runnable;
    }

    @Override
    public void onResponse(String response) {
        ScanResultActivity.parseAnalyzeResponse(target.target, response);
    }
}
