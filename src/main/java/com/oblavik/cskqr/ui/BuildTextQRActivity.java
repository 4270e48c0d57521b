/*
 * Screen for building a QR code from text; it sets the layout and a title bar with a back button
 * and the activity title.
 */
package com.oblavik.cskqr.ui;

import android.os.Bundle;

import com.oblavik.cskqr.R;

public class BuildTextQRActivity extends ThemedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buildtext_qr);
        initTitleBar(0);
        if (getTitleBar() != null && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }
    }
}
