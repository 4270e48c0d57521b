/*
 * Writes the owning preference's expected value under its key into CacheConfig when the radio
 * button becomes checked.
 */
package com.oblavik.cskqr.ui.parts;

import android.widget.CompoundButton;

import com.oblavik.cskqr.util.CacheConfig;

class RadioCheckedListener implements CompoundButton.OnCheckedChangeListener{

    final RadioPreference preference;

    RadioCheckedListener(RadioPreference owner) {
        this.preference = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Unchecking writes nothing, so the stored value stays as it was.
        if(checked) {
            CacheConfig.put(preference.key,preference.expectedValue);
        }
    }
}
