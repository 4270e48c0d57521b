/*
 * Upload callback that passes progress and completion to the activity's handler as messages. The
 * UI work therefore runs on the handler's thread, whichever thread reports the upload.
 */
package com.oblavik.cskqr.ui;

import android.os.Message;

import com.oblavik.cskqr.upload.UploadCallback;

class FileQRTransferListener implements UploadCallback {
    final FileQRActivity target;

    FileQRTransferListener(FileQRActivity activity) {
        target = activity;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onProgress(long current, long total) {
        // Both counts are cast to int for arg1 and arg2, so a value above Integer.MAX_VALUE wraps
        // around.
        target.handler.sendMessage(target.handler.obtainMessage(FileQRActivity.MSG_PROGRESS, (int) current, (int) total));
    }

    @Override
    public void onFinish(int code, String result) {
        Message msg = target.handler.obtainMessage(FileQRActivity.MSG_UPLOAD_DONE, code, 0, result);
        target.handler.sendMessage(msg);
    }
}
