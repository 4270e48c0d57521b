/*
 * Launches the app whose package name is held in AppInfoActivity.packageName when the preference
 * is clicked, using the package manager's launch intent for that package.
 */
package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.preference.Preference;

import com.oblavik.util.Logger;

class LaunchAppClickListener implements android.preference.Preference.OnPreferenceClickListener {
    final AppInfoActivity activity;

    LaunchAppClickListener(AppInfoActivity base) {
        activity = base;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.packageName);
        // getLaunchIntentForPackage returns null for a package with no launcher entry, and then
        // the click does nothing.
        if (intent != null) {
            try {
                // The launched app runs in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception ex) {
                // A failed start is only logged, so the exception never reaches the preference
                // framework.
                Logger.e("AppInfoActivity", ex.toString());
            }
        }
        return false;
    }
}
