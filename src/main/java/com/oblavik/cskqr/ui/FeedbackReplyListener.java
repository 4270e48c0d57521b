/*
 * Callback handed to the feedback library. When its b method is called it refreshes the feedback
 * activity's reply list and scrolls to the bottom; calls to a are ignored.
 */
package com.oblavik.cskqr.ui;

import com.umeng.fb.f_2;

import java.util.List;

class FeedbackReplyListener implements f_2 {
    final FeedbackActivity target;

    FeedbackReplyListener(FeedbackActivity activity) {
        target = activity;
    }

    @Override
    public void a(List<com.umeng.fb.f.k> replies) {
    }

    @Override
    public void b(List<com.umeng.fb.f.k> replies) {
        if (target.resultList.d()) {
            target.resultList.f();
        }
        target.replyAdapter.notifyDataSetChanged();
        target.scrollToBottom();
    }
}
