/*
 * Turns the numeric status passed to a(status, response) of interface k into feedback for the
 * user. Status 0 passes the application context and the response to c_2.a, and statuses 1, 2 and 3
 * each show one fixed short toast. Every branch uses App.getInstance, not the SettingActivity
 * field, so the outcome does not depend on the activity.
 */
package com.oblavik.cskqr.ui;

import android.widget.Toast;

import com.oblavik.cskqr.App;
import com.umeng.update.c_2;
import com.umeng.update.k;
import com.umeng.update.o;

class UpdateResultListener
        implements k {
    final SettingActivity activity;

    UpdateResultListener(SettingActivity base) {
        activity = base;
    }

    @Override
    public void a(int status, o response) {
        // A status outside 0 to 3 matches no case and does nothing.
        switch (status) {
            case 0:
                // Only this branch uses the response; the toast branches ignore it.
                c_2.a(App.getInstance(), response);
                break;
            case 1:
                // The toast uses the application context, so it does not depend on the activity
                // staying alive.
                Toast.makeText(App.getInstance(), "\u5F53\u524D\u7248\u672C\u5DF2\u7ECF\u662F\u6700\u65B0\u7248\u672C\u5566", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                // Toast.makeText needs a thread with a Looper, so this callback has to arrive on
                // one, such as the main thread.
                Toast.makeText(App.getInstance(), "\u6CA1\u6709wifi\u8FDE\u63A5\uFF0C \u5F53\u524D\u8BBE\u7F6E\u4E3A\u53EA\u5728wifi\u4E0B\u66F4\u65B0", Toast.LENGTH_SHORT).show();
                break;
            case 3:
                // Each message is a fixed string literal rather than a resource, so it is shown
                // the same on every device locale.
                Toast.makeText(App.getInstance(), "\u7F51\u7EDC\u8D85\u65F6\uFF0C\u8BF7\u68C0\u67E5\u60A8\u7684\u7F51\u7EDC", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
