/*
 * Preference screen offering the QR-building options defined in the pref_build_qr XML, with a back
 * button and the activity title in the title bar.
 */
package com.oblavik.cskqr.ui;

import android.os.Bundle;

import com.oblavik.cskqr.R;

public class BuildQRActivity extends ThemedPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences);
        initTitleBar(0);
        if (getTitleBar() != null && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }
        addPreferencesFromResource(R.xml.pref_build_qr);
    }
}
