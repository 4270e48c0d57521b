// Stand-in for Umeng's MobclickAgent analytics: no analytics service exists here, so it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Called when a screen pauses. */
    public static void a(Context context) {
    }

    /** Called when a screen resumes. */
    public static void b(Context context) {
    }
}
