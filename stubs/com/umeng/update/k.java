// Stand-in for the Umeng update SDK's result listener.
package com.umeng.update;

public interface k {

    /** status: 0 an update exists, 1 the installed version is the newest, 2 no Wi-Fi, 3 timeout. */
    void a(int status, o response);
}
