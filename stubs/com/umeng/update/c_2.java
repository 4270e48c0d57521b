// Stand-in for the Umeng update SDK's entry used at start and for showing an update: no update server exists here.
package com.umeng.update;

import android.content.Context;

public class c_2 {

    /** Checks for an update, as UmengUpdateAgent does. */
    public static void c(Context context) {
        UmengUpdateAgent.c(context);
    }

    /** Would offer the update a response describes; no server sends one here, so there is none to offer. */
    public static void a(Context context, o response) {
    }
}
