// Stand-in for the Umeng feedback SDK's reply: one message of a feedback conversation.
package com.umeng.fb.model;

public class Reply extends com.umeng.fb.f.k {

    /** "user_reply" or "dev_reply". */
    public String type;
    public String content;
    /** "sending", "sent" or "not_sent". */
    public String status;
    public long created_at;

    Reply(String type, String content, String status, long createdAt) {
        this.type = type;
        this.content = content;
        this.status = status;
        this.created_at = createdAt;
    }
}
