package com.oblavik.cskqr.ui;

import java.util.HashMap;
import java.util.Map;

class CheckUrlRequest extends com.a.a.a.aa {
    final CheckUrlRunnable target;

    CheckUrlRequest(CheckUrlRunnable runnable, int method, String url, com.a.a.r.b_2 listener, com.a.a.r.a_2 errorListener) {
        super(method, url, listener, errorListener);
        target = runnable;
    }

    @Override
    protected Map<String, String> p() {
        // Built on each call from the activity's current scanResult, so it reflects the field at
        // that moment.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("url", target.target.scanResult);
        return params;
    }
}
