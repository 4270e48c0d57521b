package com.oblavik.cskqr.ui;

import com.android.volley.Request;
import com.oblavik.cskqr.App;
import com.oblavik.cskqr.util.RequestBuilder;

class CheckUrlRunnable implements Runnable {
    final ScanResultActivity target;

    CheckUrlRunnable(ScanResultActivity activity) {
        target = activity;
    }

    @Override
    public void run() {
        RequestBuilder builder = new RequestBuilder();
        // The scan result goes into the query as the url parameter; CheckUrlRequest also sends it
        // as a parameter.
        builder.path("/apitbs/checkurl").param("url", target.scanResult, true);
        String requestUri = builder.buildUrl();
        CheckUrlRequest request = new CheckUrlRequest(this, Request.Method.POST, requestUri, new CheckUrlResponseListener(this), new CheckUrlErrorListener(this));
        // The request is added to the app's request queue; its response and error
        // listeners both call back into the activity.
        App.getInstance().getRequestQueue().add(request);
    }
}
