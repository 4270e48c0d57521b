/*
 * App management preference screen with a search field above the list. Clicks and focus changes on
 * the field are handled by listeners that hold this activity. onResume clears the field's focus,
 * so returning to the screen does not leave it focused. The preference entries come from the
 * pref_app_mgr XML.
 */
package com.oblavik.cskqr.ui;

import android.os.Bundle;

import com.oblavik.cskqr.R;

public class AppMgrActivity extends ThemedPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preferences_withsearch);
        setListBackground(getResources().getColor(R.color.function_list_back));
        initTitleBar(0);
        if (getTitleBar() != null && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }
        findViewById(R.id.search_app_editview).setOnClickListener(new AppMgrSearchClickListener(this));
        findViewById(R.id.search_app_editview).setOnFocusChangeListener(new AppMgrSearchFocusListener(this));
        addPreferencesFromResource(R.xml.pref_app_mgr);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including the first start after onCreate.
        findViewById(R.id.search_app_editview).clearFocus();
    }
}
