package com.oblavik.cskqr.ui;

/**
 * Forwards the error, together with the activity, to onRequestFailed.
 */
class CheckUrlErrorListener implements com.android.volley.Response.ErrorListener {
    final CheckUrlRunnable target;

    CheckUrlErrorListener(CheckUrlRunnable runnable) {
        target = runnable;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        ScanResultActivity.onRequestFailed(target.target, error);
    }

}
