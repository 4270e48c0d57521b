/*
 * Forwards the key of every shared-preference change to the owning preference's updateChecked.
 */
package com.oblavik.cskqr.ui.parts;

import android.content.SharedPreferences;

class RadioPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    final RadioPreference preference;

    RadioPreferenceChangeListener(RadioPreference owner) {
        this.preference = owner;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        preference.updateChecked(key);
    }
}
