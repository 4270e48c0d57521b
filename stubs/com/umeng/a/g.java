// Stand-in for the Umeng analytics page tracker: no analytics service exists here, so it records nothing.
package com.umeng.a;

import android.content.Context;

public class g {

    /** Called when a screen pauses. */
    public static void a(Context context) {
    }

    /** Called when a screen resumes. */
    public static void b(Context context) {
    }
}
