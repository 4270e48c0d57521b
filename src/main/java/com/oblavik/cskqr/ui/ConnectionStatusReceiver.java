/*
 * Broadcast receiver that mirrors the app's PC connection state on the main activity's connect
 * button. It reads the state from the app data cache rather than from the intent.
 */
package com.oblavik.cskqr.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.oblavik.cskqr.App;

class ConnectionStatusReceiver extends BroadcastReceiver {
    final MainActivity target;

    ConnectionStatusReceiver(MainActivity mainactivity) {
        target = mainactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored, and otherwise the intent's extras are never read.
        if (intent == null) {
            return;
        }
        int connectionStatus = App.getInstance().getAppDataCache().getConnectionState();
        // States 1 to 4 show "Connecting...". State 5 shows "Connected" with a toast. State 0
        // restores "Connect PC" with a toast saying the link was lost. Any other value leaves the
        // button unchanged.
        if (connectionStatus >= 1 && connectionStatus < 5) {
            target.connectPcButton.setText("连接中...");
        } else if (connectionStatus == 5) {
            target.connectPcButton.setText("已连接");
            Toast.makeText(target, "您已连接到电脑", Toast.LENGTH_LONG).show();
        } else if (connectionStatus == 0) {
            target.connectPcButton.setText("连接电脑");
            Toast.makeText(target, "您与电脑的连接已断开", Toast.LENGTH_LONG).show();
        }
    }
}
