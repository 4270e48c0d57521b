// Stand-in for the PullToRefresh library's base view: a frame for the refreshable view; no pull gesture is offered.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PullToRefreshBase extends FrameLayout {

    public enum Mode {
        PULL_FROM_START
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets which pull starts a refresh; no pull gesture is offered, so it changes nothing. */
    public final void setMode(Mode mode) {
    }

    /** Whether a refresh is running; without a pull gesture none starts. */
    public final boolean d() {
        return false;
    }

    /** Ends a running refresh; there is none to end. */
    public final void f() {
    }
}
