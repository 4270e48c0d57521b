/*
 * Shows the settings screen defined in the pref_expiretime preference XML, under the shared title
 * bar with its back button shown, its function button hidden and the activity title as its text.
 */
package com.oblavik.cskqr.ui;

import android.os.Bundle;

import com.oblavik.cskqr.R;

public class ExpireTimeActivity extends ThemedPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar(0);
        if(null != getTitleBar() && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }
        addPreferencesFromResource(R.xml.pref_expiretime);

    }
}
