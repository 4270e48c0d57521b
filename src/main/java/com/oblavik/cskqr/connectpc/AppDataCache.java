package com.oblavik.cskqr.connectpc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.oblavik.util.Logger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The app's link to a PC: state 0 none, 1 asking the scanned address, 5 connected. Each change is
 * broadcast locally with the state before it as last_state.
 */
public class AppDataCache {
    private static final String TAG = "AppDataCache";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final OkHttpClient client = new OkHttpClient();
    private int connectionState = 0;
    private Call connectCall;

    public AppDataCache(Context context) {
        this.context = context.getApplicationContext();
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Asks the scanned address, with the push token, off the main thread; a reply with code 0
     * connects, anything else ends the attempt.
     */
    public void connect(String address) {
        disconnect();
        String url = address + "&token=" + Uri.encode(XGPushManager.getToken(context));
        final Call call = client.newCall(new Request.Builder().url(url).build());
        connectCall = call;
        setState(1);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Logger.e(TAG, e.toString());
                onReply(call, false);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                boolean connected = false;
                try {
                    connected = response.isSuccessful() && new JSONObject(response.body().string()).getInt("code") == 0;
                } catch (JSONException e) {
                    Logger.e(TAG, e.toString());
                }
                onReply(call, connected);
            }
        });
    }

    /**
     * Ends the connection, or the attempt under way.
     */
    public void disconnect() {
        if (connectCall != null) {
            connectCall.cancel();
            connectCall = null;
        }
        setState(0);
    }

    /** Back on the main thread; a reply to an attempt that was ended meanwhile is dropped. */
    private void onReply(final Call call, final boolean connected) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (call == connectCall) {
                    connectCall = null;
                    setState(connected ? 5 : 0);
                }
            }
        });
    }

    private void setState(int state) {
        if (state == connectionState) {
            return;
        }
        Intent intent = new Intent("com.oblavik.cskqr.connectpc.fsm.statechange");
        intent.putExtra("last_state", connectionState);
        connectionState = state;
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(intent);
    }
}
