/*
 * Opens the system uninstall screen for the package named by the activity's packageName when the
 * preference is clicked. If the intent cannot be started, the exception is logged instead of
 * crashing.
 */
package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.oblavik.util.Logger;

class AppInfoUninstallClickListener implements Preference.OnPreferenceClickListener {

    final AppInfoActivity activity;

    AppInfoUninstallClickListener(AppInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        try {
            // ACTION_DELETE identifies the app to remove by a URI in the package: scheme.
            Uri packageUri = Uri.parse("package:" + activity.packageName);
            Intent iUninst = new Intent(Intent.ACTION_DELETE, packageUri);
            activity.startActivity(iUninst);
        } catch (Exception e) {
            Logger.e("AppInfoActivity", e.toString());
        }
        // Returning false leaves the click unconsumed, so default preference handling still runs.
        return false;
    }
}
