// Stand-in for the Umeng feedback SDK's sync listener.
package com.umeng.fb;

import java.util.List;

public interface f_2 {

    /** Hears the developer replies a sync received. */
    void a(List<com.umeng.fb.f.k> replies);

    /** Hears the user replies a sync sent. */
    void b(List<com.umeng.fb.f.k> replies);
}
