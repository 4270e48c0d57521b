/*
 * PreferenceActivity base that sets the activity_preferences layout in onCreate. Unless tinting
 * was turned off beforehand, it also makes the status bar translucent on KitKat and later and
 * tints it with colorPrimary. Because the layout is set during onCreate, initTitleBar and
 * setListBackground can find their views from then on.
 */
package com.oblavik.cskqr.ui;

import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.oblavik.cskqr.R;
import com.oblavik.cskqr.ui.parts.TitleBar;
import com.oblavik.cskqr.util.StatusBarTinter;

/**
 * PreferenceActivity that tints the status bar and can attach a title bar.
 */
public class ThemedPreferenceActivity extends PreferenceActivity {

    private TitleBar titleBar;
    public boolean tintStatusBar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (tintStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Allow this Activity's layout to appear "behind" the statusbar
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        super.onCreate(savedInstanceState);
        // A PreferenceActivity with its own layout needs a ListView with id android.R.id.list,
        // which setListBackground also looks up.
        setContentView(R.layout.activity_preferences);
        if (tintStatusBar) {
            applyStatusBar();
        }
    }

    /**
     * The argument is passed to setBackgroundColor, so it is treated as a color value; nothing
     * happens if no list view is found.
     */
    public void setListBackground(int resid) {

        ListView lv = (ListView) findViewById(android.R.id.list);
        if (lv != null) {
            lv.setBackgroundColor(resid);
        }

    }

    private void applyStatusBar() {
        StatusBarTinter tinter = new StatusBarTinter(this);
        tinter.setEnabled(true);
        tinter.setColor(getResources().getColor(R.color.colorPrimary));
    }

    public void initTitleBar(int mode) {
        int resId = mode == 0 ? R.id.activity_title : 0;
        // Only the first call attaches a title bar; mode 0 looks up R.id.activity_title in the
        // layout set during onCreate.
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

}
