package com.oblavik.cskqr.ui;

import android.os.Handler;
import android.os.Message;

import com.oblavik.cskqr.bean.AnalyzeUrlBean;

/**
 * Runs on the thread of the looper it is bound to. MSG_RESULT_READY shows an analysis result,
 * MSG_AUTO_OPEN opens the URL, and any other code only gets default handling.
 */
class ScanResultHandler extends Handler {
    final ScanResultActivity activity;

    ScanResultHandler(ScanResultActivity base) {
        activity = base;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ScanResultActivity.MSG_RESULT_READY) {
            // msg.obj must then be an AnalyzeResult, or this cast throws
            // ClassCastException.
            AnalyzeUrlBean.AnalyzeResult result = (AnalyzeUrlBean.AnalyzeResult) msg.obj;
            activity.handleAnalyzeResult(result);
        } else if (msg.what == ScanResultActivity.MSG_AUTO_OPEN) {
            activity.onOpenUrlClicked();
        }
        super.handleMessage(msg);
    }
}
