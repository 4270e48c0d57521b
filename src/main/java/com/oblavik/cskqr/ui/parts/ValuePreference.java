/*
 * Keeps the value in a field so it survives rebinding. setValue updates the shown text only while
 * a view is bound, and onBindView copies the stored value into each new row view.
 */
package com.oblavik.cskqr.ui.parts;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.oblavik.cskqr.R;

/**
 * A preference row that shows a value at its end.
 */
public class ValuePreference extends Preference {

    private String value;
    private TextView valueView;

    public ValuePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_value);
    }

    public void setValue(String value) {
        this.value = value;
        // Before the first bind there is no view, and the value is shown at bind time.
        if (valueView != null) {
            valueView.setText(value);
        }
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        valueView = (TextView) view.findViewById(R.id.value_textview);
        valueView.setText(value);
    }
}
