/*
 * Runs SettingActivity.checkUpdate when the preference is clicked. It returns false, so the click
 * is not reported as consumed and the preference's default handling still runs.
 */
package com.oblavik.cskqr.ui;

import android.preference.Preference;

class SettingActionClickListener implements android.preference.Preference.OnPreferenceClickListener {
    final SettingActivity activity;

    SettingActionClickListener(SettingActivity base) {
        activity = base;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        activity.checkUpdate();
        return false;
    }
}
