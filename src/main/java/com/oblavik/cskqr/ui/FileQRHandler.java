/*
 * Handler for FileQRActivity that turns the progress and upload-finished messages sent by
 * FileQRTransferListener into UI updates, running them on the handler's thread.
 */
package com.oblavik.cskqr.ui;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

class FileQRHandler extends Handler {
    final FileQRActivity target;

    FileQRHandler(FileQRActivity activity) {
        target = activity;
    }

    // MSG_PROGRESS: arg1 current, arg2 total; MSG_UPLOAD_DONE: arg1 code, obj result
    @Override
    public void handleMessage(Message message) {
        if (message.what == FileQRActivity.MSG_PROGRESS) {
            target.updateProgress(message.arg1, message.arg2);
        } else if (message.what == FileQRActivity.MSG_UPLOAD_DONE) {
            // Only a zero code with a String result passes that result on. Any other code, or a
            // missing or non-String result, is reported as showResult(false, null).
            if (message.arg1 == 0 && (message.obj instanceof String)) {
                String result = (String) message.obj;
                target.showResult(TextUtils.isEmpty(result), result);
            } else {
                target.showResult(false, null);
            }
        }
        super.handleMessage(message);
    }
}
