/*
 * Send button handler for the feedback screen. It reads the typed text and clears the input; if
 * the text is not empty, it adds the text to the conversation, redraws the replies, scrolls down
 * and reloads the replies.
 */
package com.oblavik.cskqr.ui;

import android.text.TextUtils;
import android.view.View;

class FeedbackSendClickListener implements android.view.View.OnClickListener {
    final FeedbackActivity target;

    FeedbackSendClickListener(FeedbackActivity activity) {
        target = activity;
    }

    @Override
    public void onClick(View view) {
        String text = target.feedbackEdit.getText().toString();
        // The field is cleared before the empty check, so a tap with blank input still resets it.
        target.feedbackEdit.getEditableText().clear();
        if (!TextUtils.isEmpty(text)) {
            target.conversation.a(text);
            target.replyAdapter.notifyDataSetChanged();
            target.scrollToBottom();
            target.loadReplies();
        }
    }
}
