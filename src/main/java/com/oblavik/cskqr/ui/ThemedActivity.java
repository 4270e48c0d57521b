/*
 * Base activity that, if tintStatusBar is still true when onCreate runs, makes the status bar
 * translucent on KitKat and later and paints it with a chosen color or colorPrimary. The tint
 * setting and the color must both be set before that point.
 */
package com.oblavik.cskqr.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.oblavik.cskqr.R;
import com.oblavik.cskqr.ui.parts.TitleBar;
import com.oblavik.cskqr.util.StatusBarTinter;

/**
 * Activity that tints the status bar and can attach a title bar.
 */
public class ThemedActivity extends Activity {

    private TitleBar titleBar = null;
    /**
     * Zero means no color was chosen, so applyStatusBar falls back to colorPrimary; a fully
     * transparent black therefore cannot be selected.
     */
    private int statusColor = 0;
    public boolean tintStatusBar = true;

    public void setStatusColor(int statusColor){
        this.statusColor = statusColor;
    }

    /**
     * Only the first call creates the title bar, and later calls change nothing whatever their
     * mode. Mode 0 looks up R.id.activity_title, so the layout must already be set.
     */
    public void initTitleBar(int mode) {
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
        if(statusColor!=0){
        	tinter.setColor(statusColor);
        }else{
            tinter.setColor(getResources().getColor(R.color.colorPrimary));
        }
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
     * Takes a View so a layout can name it in android:onClick. It calls the base onBackPressed,
     * which skips any override in a subclass.
     */
    public void performBack(View view) {
        super.onBackPressed();
    }

}
