// Stand-in for the Umeng update SDK: no update server exists, so a check finds the installed version the newest.
package com.umeng.update;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class UmengUpdateAgent {

    private static boolean updateOnlyWifi = true;
    private static k listener;

    /** Sets whether checks run only on Wi-Fi. */
    public static void d(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    /** Sets the listener that hears each check's result. */
    public static void a(k updateListener) {
        listener = updateListener;
    }

    /** Checks for an update and reports the result to the listener. */
    public static void c(Context context) {
        if (listener == null) {
            return;
        }
        if (updateOnlyWifi && !isWifiConnected(context)) {
            listener.a(2, null);
        } else {
            listener.a(1, null);
        }
    }

    private static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }
}
