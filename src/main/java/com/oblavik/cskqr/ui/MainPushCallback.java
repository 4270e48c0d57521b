/*
 * Result callback for a push-service operation. It writes a debug line tagged "MainActivity" on
 * success or on failure, and ignores the data, flag, error code and message.
 */
package com.oblavik.cskqr.ui;

import com.tencent.android.tpush.XGIOperateCallback;
import com.oblavik.util.Logger;

class MainPushCallback implements XGIOperateCallback {
    final MainActivity target;

    MainPushCallback(MainActivity activity) {
        target = activity;
    }

    @Override
    public void onSuccess(Object data, int flag) {
        Logger.debug("MainActivity", "SUCCESS");
    }

    @Override
    public void onFail(Object data, int errCode, String msg) {
        Logger.debug("MainActivity", "Failure");
    }
}
