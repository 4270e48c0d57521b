/*
 * Shows a chat-style feedback thread kept by the umeng feedback SDK. The activity takes the
 * default Conversation from a FeedbackAgent and syncs it through a reply listener built with this
 * activity. ReplyAdapter reads the conversation's reply list directly on every call, so the list
 * shows whatever the conversation holds when it redraws. Developer and user replies use separate
 * layouts, and only user replies show sending or failed state. A timestamp appears under a reply
 * when the next one came more than 100 seconds later, and the header shows the first reply's time.
 */
package com.oblavik.cskqr.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.util.DateUtil;
import com.oblavik.cskqr.util.ListUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FeedbackActivity extends ThemedActivity {

    private Context context;
    private FeedbackAgent feedbackAgent;

    PullToRefreshListView resultList;
    Conversation conversation;

    EditText feedbackEdit;
    private ListView listView;
    private Button sendButton;

    ReplyAdapter replyAdapter;

    private TextView firstMessageTime;

    public FeedbackActivity() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitleBar(0);
        if(null != getTitleBar() && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }

        initViews();

        feedbackAgent = new FeedbackAgent(this);

        FeedbackAgent agent = new FeedbackAgent(this);
        // Every adapter method reads this conversation, so it must be set before the list and
        // loadReplies use it.
        conversation = agent.getDefaultConversation();

        if (listView != null) {
            replyAdapter = new ReplyAdapter();
            listView.setAdapter(replyAdapter);
            ListUtil.setupStyle(listView);
        }

        loadReplies();

    }

    public void initViews() {
        firstMessageTime = (TextView) findViewById(R.id.first_messagetime_view);
        resultList = (PullToRefreshListView) findViewById(R.id.feedback_result_list);
        listView = resultList.getRefreshableView();
        // Only a pull down from the top of the list triggers a refresh.
        resultList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        feedbackEdit = (EditText) findViewById(R.id.send_feedback_edit);
        sendButton = (Button) findViewById(R.id.send_feedback_button);

        sendButton.setOnClickListener(new FeedbackSendClickListener(this));
    }

    final void loadReplies() {
        conversation.sync(new FeedbackReplyListener(this));
    }

    /**
     * The target is the reply count, one past the last reply index; an empty list is not scrolled.
     */
    final void scrollToBottom() {
        if (replyAdapter.getCount() > 0) {
            listView.smoothScrollToPosition(replyAdapter.getCount());
        }
    }

    class ReplyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversation.getReplyList().size();
        }

        @Override
        public Object getItem(int position) {
            return conversation.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Must match the two values getItemViewType returns, so rows recycled for developer and
         * user layouts are kept apart.
         */
        private final int VIEW_TYPE_COUNT = 2;
        private final int VIEW_TYPE_USER = 0;
        private final int VIEW_TYPE_DEV = 1;

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            Reply reply = conversation.getReplyList().get(position);
            return "dev_reply".equals(reply.type) ? VIEW_TYPE_DEV : VIEW_TYPE_USER;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Filled once: only while the header is still empty and at least one reply exists,
            // using the first reply's creation time.
            if (TextUtils.isEmpty(firstMessageTime.getText()) && (conversation.getReplyList() != null && conversation.getReplyList().size() > 0)) {
                Reply first = conversation.getReplyList().get(0);
                if (first != null) {
                    firstMessageTime.setText(DateUtil.formatDateTime(first.created_at));
                }
            }

            ReplyViewHolder h = null;
            Reply reply = conversation.getReplyList().get(position);
            // A recycled view always has the right layout here, because getItemViewType puts
            // developer and user replies in separate recycling pools.
            if (convertView == null) {
                if ("dev_reply".equals(reply.type)) {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_fb_dev_reply, null);
                } else {
                    convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.custom_fb_user_reply, null);
                }
                h = new ReplyViewHolder();
                h.content = (TextView) convertView.findViewById(R.id.fb_reply_content);
                h.progress = (ProgressBar) convertView.findViewById(R.id.fb_reply_progressBar);
                h.failedIcon = (ImageView) convertView.findViewById(R.id.fb_reply_state_failed);
                h.date = (TextView) convertView.findViewById(R.id.fb_reply_date);
                convertView.setTag(h);
            } else {
                h = (ReplyViewHolder) convertView.getTag();
            }
            h.content.setText(reply.content);

            // Sending and failed indicators apply to user replies only; developer rows leave those
            // views as their layout sets them.
            if (!"dev_reply".equals(reply.type)) {
                if ("not_sent".equals(reply.status)) {
                    h.failedIcon.setVisibility(View.VISIBLE);
                } else {
                    h.failedIcon.setVisibility(View.GONE);
                }
                if ("sending".equals(reply.status)) {
                    h.progress.setVisibility(View.VISIBLE);
                } else {
                    h.progress.setVisibility(View.GONE);
                }
            }
            // The date shows only when the next reply came more than 100000 ms later. Replies at
            // 1,000,000 and 1,150,000 differ by 150,000, so the first shows its time. The last
            // reply never shows one.
            h.date.setVisibility(View.GONE);
            if (position + 1 < conversation.getReplyList().size()) {
                Reply next = conversation.getReplyList().get(position + 1);
                if (next.created_at - reply.created_at > 100000) {
                    Date date = new Date(reply.created_at);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    h.date.setText(sdf.format(date));
                    h.date.setVisibility(View.VISIBLE);
                }
            }
            return convertView;
        }
    }

    /**
     * Holds the four child views looked up once when a row is inflated; it is stored as the row's
     * tag.
     */
    class ReplyViewHolder {
        TextView content;
        ProgressBar progress;
        ImageView failedIcon;
        TextView date;
    }

}
