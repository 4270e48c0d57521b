// Stand-in for the Umeng feedback SDK's agent: hands out the conversation kept on the phone.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public Conversation getDefaultConversation() {
        return new Conversation(context.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE));
    }
}
