/*
 * Shows the about screen: the about text indented with four leading spaces, and the app's version
 * name prefixed with "V", for example "V2.1" for version name 2.1.
 */
package com.oblavik.cskqr.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;

public class AboutActivity extends ThemedActivity {
    private TextView aboutTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        this.aboutTextView = (TextView) findViewById(R.id.textview_about);
        this.aboutTextView.setText("    " + getResources().getText(R.string.desc_about_us));
        ((TextView) findViewById(R.id.textview_version)).setText("V" + getPackageInfo(App.getInstance()).versionName);
    }

    /**
     * Looks up the running app's package info with configuration data. Any failure prints the
     * stack trace and returns null instead of throwing.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
