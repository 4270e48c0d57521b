/*
 * Volley error callback for the check-url request that passes the error on to the scan result
 * activity, which it reaches through the runnable it holds.
 */
package com.oblavik.cskqr.ui;

/**
 * Forwards the error to the activity's onRequestFailed.
 */
class CheckUrlErrorListener implements com.android.volley.Response.ErrorListener {
    final CheckUrlRunnable target;

    CheckUrlErrorListener(CheckUrlRunnable runnable) {
        target = runnable;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // The activity is reached through the runnable's target field, and no error handling is
        // done here.
        target.target.onRequestFailed(error);
    }

}
