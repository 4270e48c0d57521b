/*
 * Reports connection results to ConnectToPcActivity when a broadcast arrives. Success or failure
 * is decided from the app-wide cached connection state, not from the intent.
 */
package com.oblavik.cskqr.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblavik.cskqr.App;

class ConnectToPcStateReceiver extends BroadcastReceiver {

    final ConnectToPcActivity activity;

    ConnectToPcStateReceiver(ConnectToPcActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // State 5 reports success and state 0 reports failure, each with the intent's
            // last_state extra (0 if that extra is absent). Any other state is ignored.
            if(App.getInstance().getAppDataCache().getConnectionState() == 5){
                activity.onConnectResult(intent.getIntExtra("last_state", 0), true);
            } else if (App.getInstance().getAppDataCache().getConnectionState() == 0) {
                activity.onConnectResult(intent.getIntExtra("last_state", 0), false);
            }
        }
    }

}
