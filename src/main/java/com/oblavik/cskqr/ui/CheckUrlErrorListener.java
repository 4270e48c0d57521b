package com.oblavik.cskqr.ui;

/**
 * Forwards the error, together with the activity, to onRequestFailed.
 */
class CheckUrlErrorListener implements com.a.a.r.a_2 {
    final CheckUrlRunnable target;

    CheckUrlErrorListener(CheckUrlRunnable runnable) {
        target = runnable;
    }

    @Override
    public void a(com.a.a.w error) {
        ScanResultActivity.onRequestFailed(target.target, error);
    }

}
