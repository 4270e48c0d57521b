/*
 * Binds a title text, a back button and a function button from a hosted view layout. The setters
 * do nothing until those views are found. Clicking the back button finishes the host activity.
 */
package com.oblavik.cskqr.ui.parts;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavik.cskqr.R;

public class TitleBar extends ViewHostBase {

    private TextView titleView;
    private ImageView backButton;
    private ImageButton functionButton;


    public void setBackButtonVisible(boolean visible) {
        if(backButton != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            backButton.setVisibility(visibility);
        }
    }

    public void setFunctionButtonVisible(boolean visible) {
        if(functionButton != null) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            functionButton.setVisibility(visibility);
        }
    }

    public void setTitle(String title) {
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * A null view keeps the earlier bindings; findViewById returns null for an id missing from the
     * layout.
     */
    @Override public void onViewChanged(View view) {
        if(view != null) {
            titleView = (TextView)view.findViewById(R.id.title_textview);
            backButton = (ImageView)view.findViewById(R.id.return_button);
            functionButton = (ImageButton)view.findViewById(R.id.function_button);
            initListeners();
        }
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageButton getFunctionButton() {
        return functionButton;
    }

    /**
     * Each call sets a new back listener in place of the old one. The function button gets no
     * listener here; callers attach one through getFunctionButton.
     */
    public TitleBar initListeners() {
        if(backButton != null) {
            backButton.setOnClickListener(new TitleBarBackListener(this));
        }
        return this;
    }

    /**
     * True only when all three views were found in the layout.
     */
    public boolean areViewsBound() {
        return titleView != null && backButton != null && functionButton != null;
    }
}
