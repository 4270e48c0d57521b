package com.oblavik.cskqr.ui;

/**
 * Forwards the raw response string, together with the activity, to parseAnalyzeResponse.
 */
class CheckUrlResponseListener implements com.a.a.r.b_2<String> {
    final CheckUrlRunnable target;

    CheckUrlResponseListener(CheckUrlRunnable runnable) {
        target = runnable;
    }

    @Override
    public void a(String response) {
        ScanResultActivity.parseAnalyzeResponse(target.target, response);
    }
}
