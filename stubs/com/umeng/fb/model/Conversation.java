// Stand-in for the Umeng feedback SDK's conversation: kept on the phone in SharedPreferences, as no feedback server exists here.
package com.umeng.fb.model;

import android.content.SharedPreferences;

import com.umeng.fb.f_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private static final String KEY = "replies";

    private final SharedPreferences preferences;
    private final List<Reply> replies = new ArrayList<Reply>();

    public Conversation(SharedPreferences preferences) {
        this.preferences = preferences;
        try {
            JSONArray array = new JSONArray(preferences.getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                replies.add(new Reply(item.getString("type"), item.getString("content"),
                        item.getString("status"), item.getLong("created_at")));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public List<Reply> getReplyList() {
        return replies;
    }

    /** Adds the user's reply, to be sent by the next sync. */
    public void a(String text) {
        replies.add(new Reply("user_reply", text, "sending", System.currentTimeMillis()));
        save();
    }

    /** Sends the user's unsent replies, marking them sent, and tells the listener. */
    public void sync(f_2 listener) {
        List<com.umeng.fb.f.k> sent = new ArrayList<com.umeng.fb.f.k>();
        for (Reply reply : replies) {
            if ("user_reply".equals(reply.type) && !"sent".equals(reply.status)) {
                reply.status = "sent";
                sent.add(reply);
            }
        }
        save();
        // Developer replies always arrive empty and sent replies are only marked in local storage;
        // Umeng's feedback sync exchanges replies with its server.
        listener.a(new ArrayList<com.umeng.fb.f.k>());
        listener.b(sent);
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : replies) {
                array.put(new JSONObject().put("type", reply.type).put("content", reply.content)
                        .put("status", reply.status).put("created_at", reply.created_at));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        preferences.edit().putString(KEY, array.toString()).apply();
    }
}
