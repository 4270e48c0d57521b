package com.oblavik.cskqr.ui.parts;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.oblavik.cskqr.R;
import com.oblavik.cskqr.util.CacheConfig;

/**
 * One choice of a setting: checked while the setting under its key holds its value
 * (android:defaultValue); checking it stores that value.
 */
public class RadioPreference extends Preference {

    final String key;
    final String expectedValue;
    RadioButton radioButton;
    /** Kept here: the preferences hold their listeners only weakly. */
    private final RadioPreferenceChangeListener changeListener = new RadioPreferenceChangeListener(this);

    public RadioPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.preference_radio);
        key = getKey();
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.defaultValue});
        expectedValue = a.getString(0);
        a.recycle();
        CacheConfig.getPreferences().registerOnSharedPreferenceChangeListener(changeListener);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        radioButton = (RadioButton) view.findViewById(R.id.radio_button);
        radioButton.setOnCheckedChangeListener(null);
        updateChecked(key);
        radioButton.setOnCheckedChangeListener(new RadioCheckedListener(this));
        view.setOnClickListener(new RadioClickListener(this));
    }

    void updateChecked(String changedKey) {
        if (radioButton != null && key != null && key.equals(changedKey)) {
            // The expire time has a default; the stored value of any other key is compared as is.
            String value = CacheConfig.KEY_FILE_EXPIRETIME.equals(key) ? CacheConfig.getDuration() : CacheConfig.get(key, null);
            radioButton.setChecked(expectedValue != null && expectedValue.equals(value));
        }
    }
}
