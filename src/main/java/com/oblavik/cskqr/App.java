/*
 * Keeps one application-wide instance reachable through a static field set in onCreate. The
 * connection cache, the Volley request queue and the database helper are each created on first
 * request and then reused. The getters are synchronized, so two threads asking at once get the
 * same object. hasPushToken asks the push service for its token on every call instead of storing
 * it.
 */
package com.oblavik.cskqr;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.oblavik.cskqr.connectpc.AppDataCache;
import com.oblavik.cskqr.database.NotificationStore;
import com.tencent.android.tpush.XGPushManager;

/**
 * The application: holds the app-wide connection state, request queue and database.
 */
public class App extends Application {

    private static App instance;

    private AppDataCache appDataCache;
    private RequestQueue requestQueue;
    private NotificationStore notificationStore;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run, so nothing may call it before the
        // application object is created.
        instance = this;
    }

    public synchronized AppDataCache getAppDataCache() {
        if (appDataCache == null) {
            appDataCache = new AppDataCache(this);
        }
        return appDataCache;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public synchronized NotificationStore getNotificationStore() {
        if (notificationStore == null) {
            notificationStore = new NotificationStore(this);
        }
        return notificationStore;
    }

    /**
     * True once the push service has handed out a token; connecting to a PC needs it.
     */
    public boolean hasPushToken() {
        // A null token and an empty token both count as missing.
        return !TextUtils.isEmpty(XGPushManager.getToken(this));
    }
}
