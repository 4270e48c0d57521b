/*
 * Keeps a StartupActivity reference, but its handleMessage handles no message itself and passes
 * every message to the default Handler behaviour.
 */
package com.oblavik.cskqr.ui;

import android.os.Handler;
import android.os.Message;

class StartupHandler extends Handler {
    final StartupActivity activity;

    StartupHandler(StartupActivity base) {
        activity = base;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
