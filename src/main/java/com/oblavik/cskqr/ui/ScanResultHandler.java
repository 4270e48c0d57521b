package com.oblavik.cskqr.ui;

import android.os.Handler;
import android.os.Message;

import com.oblavik.cskqr.bean.AnalyzeUrlBean;

/**
 * Runs on the thread of the looper it is bound to. Message code 1 shows an analysis result, 2
 * opens the URL, and any other code only gets default handling.
 */
class ScanResultHandler extends Handler {
    final ScanResultActivity activity;

    ScanResultHandler(ScanResultActivity base) {
        activity = base;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // When what is 1, msg.obj must be an AnalyzeResult, or this cast throws
            // ClassCastException.
            AnalyzeUrlBean.AnalyzeResult result = (AnalyzeUrlBean.AnalyzeResult) msg.obj;
            activity.handleAnalyzeResult(result);
        } else if (msg.what == 2) {
            activity.onOpenUrlClicked();
        }
        super.handleMessage(msg);
    }
}
