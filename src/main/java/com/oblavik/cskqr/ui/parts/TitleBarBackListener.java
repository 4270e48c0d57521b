/*
 * Finishes the title bar's activity when the back button is clicked; with no activity attached,
 * the click does nothing.
 */
package com.oblavik.cskqr.ui.parts;

import android.view.View;

class TitleBarBackListener implements View.OnClickListener {

    final TitleBar titleBar;

    TitleBarBackListener(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    @Override
    public void onClick(View view) {
        if(titleBar.getActivity() != null) {
            titleBar.getActivity().finish();
        }
    }
}
