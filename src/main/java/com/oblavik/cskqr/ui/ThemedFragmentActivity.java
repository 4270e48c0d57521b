/*
 * Support-library counterpart of the themed base activity. If tintStatusBar is still true at
 * onCreate, it requests a translucent status bar on KitKat and later and tints it with
 * colorPrimary; there is no custom color option. A title bar can be attached once, and back
 * navigation can be triggered from a layout.
 */
package com.oblavik.cskqr.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.oblavik.cskqr.R;
import com.oblavik.cskqr.ui.parts.TitleBar;
import com.oblavik.cskqr.util.StatusBarTinter;

/**
 * Support-library activity that tints the status bar and can attach a title bar.
 */
public class ThemedFragmentActivity extends android.support.v4.app.FragmentActivity {

    private TitleBar titleBar = null;
    public boolean tintStatusBar = true;

    public void initTitleBar(int mode) {
        // Mode 0 finds R.id.activity_title, so the layout must already be set. Once a title bar
        // exists, repeat calls are ignored.
        int resId = mode == 0 ? R.id.activity_title : 0;
        if (titleBar == null) {
            titleBar = new TitleBar();
            titleBar.attachActivity(this);
            View v = findViewById(resId);
            titleBar.attachView(v);
        }
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    /**
     * Must be called before this onCreate runs, since the flag is read only there.
     */
    protected void setTintStatusBar(boolean tint) {
        tintStatusBar = tint;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (tintStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Allow this Activity's layout to appear "behind" the statusbar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        if (tintStatusBar) {
            applyStatusBar();
        }
    }

    private void applyStatusBar() {
        StatusBarTinter tinter = new StatusBarTinter(this);
        tinter.setEnabled(true);
        tinter.setColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.a.g.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.a.g.a(this);
    }

    /**
     * The View parameter lets a layout's android:onClick call this; it bypasses any onBackPressed
     * override.
     */
    public void performBack(View view) {
        super.onBackPressed();
    }



}
