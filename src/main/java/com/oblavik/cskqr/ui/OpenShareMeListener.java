/*
 * Opens ShareMeActivity from SettingActivity on a preference click, and returns false so the click
 * is not reported as consumed.
 */
package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.preference.Preference;

class OpenShareMeListener implements android.preference.Preference.OnPreferenceClickListener {
    final SettingActivity activity;

    OpenShareMeListener(SettingActivity base) {
        activity = base;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, ShareMeActivity.class);
        activity.startActivity(intent);
        return false;
    }
}
