/*
 * Tints the status bar area by laying a plain view, sized to the system status-bar height, over
 * the top of the window's decor view; setEnabled shows or hides it and setColor paints it.
 */
package com.oblavik.cskqr.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view of the status bar's height at the top of the window, in the colour given.
 */
public class StatusBarTinter {

    private final View statusBarView;

    public StatusBarTinter(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        int height = 0;
        // The height comes from the platform dimension looked up by name; if it is absent resId is
        // 0 and the view keeps height 0, so tinting shows nothing.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            height = activity.getResources().getDimensionPixelSize(resId);
        }
        statusBarView = new View(activity);
        // It starts hidden, so the tint appears only after setEnabled(true).
        statusBarView.setVisibility(View.GONE);
        // The decor view is a FrameLayout, so FrameLayout params with Gravity.TOP pin the strip to
        // the top edge over the content.
        decorView.addView(statusBarView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
    }

    public void setEnabled(boolean enabled) {
        statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setColor(int color) {
        statusBarView.setBackgroundColor(color);
    }
}
