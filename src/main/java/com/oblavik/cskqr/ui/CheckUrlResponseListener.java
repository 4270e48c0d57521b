package com.oblavik.cskqr.ui;

/**
 * Forwards the raw response string to the activity's parseAnalyzeResponse.
 */
class CheckUrlResponseListener implements com.android.volley.Response.Listener<String> {
    final CheckUrlRunnable target;

    CheckUrlResponseListener(CheckUrlRunnable runnable) {
        target = runnable;
    }

    @Override
    public void onResponse(String response) {
        target.target.parseAnalyzeResponse(response);
    }
}
