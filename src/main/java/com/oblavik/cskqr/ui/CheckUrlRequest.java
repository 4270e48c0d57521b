/*
 * Volley string request for the check-url call that adds the activity's scan result as the "url"
 * form parameter of the request body.
 */
package com.oblavik.cskqr.ui;

import java.util.HashMap;
import java.util.Map;

class CheckUrlRequest extends com.android.volley.toolbox.StringRequest {
    final CheckUrlRunnable target;

    CheckUrlRequest(CheckUrlRunnable runnable, int method, String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        target = runnable;
    }

    @Override
    protected Map<String, String> getParams() {
        // Volley calls getParams when it builds the body, so a new map is made for each request
        // and scanResult is read at that moment.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", target.target.scanResult);
        return params;
    }
}
