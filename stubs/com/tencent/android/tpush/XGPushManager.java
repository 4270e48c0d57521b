// Stand-in for the Tencent XG push SDK: no push server exists here, so registering makes the device token on the phone.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("xg_push", Context.MODE_PRIVATE);
    }

    /** Registers the device, keeping its token, and hands the token to the callback. */
    public static void registerPush(Context context, XGIOperateCallback callback) {
        String token = getToken(context);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            preferences(context).edit().putString("token", token).apply();
        }
        callback.onSuccess(token, 0);
    }

    /** The device token, or null until registerPush has made one. */
    public static String getToken(Context context) {
        return preferences(context).getString("token", null);
    }
}
