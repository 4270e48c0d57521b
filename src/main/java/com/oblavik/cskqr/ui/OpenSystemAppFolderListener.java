/*
 * Opens FolderActivity on the fixed path /system/app when the ShareEntryActivity preference is
 * clicked, and returns false so the click is not reported as consumed.
 */
package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.preference.Preference;

class OpenSystemAppFolderListener implements android.preference.Preference.OnPreferenceClickListener {
    final ShareEntryActivity activity;

    OpenSystemAppFolderListener(ShareEntryActivity base) {
        activity = base;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, FolderActivity.class);
        // The same "folder" string extra key as the other folder listeners, here with the path
        // /system/app.
        intent.putExtra("folder", "/system/app");
        activity.startActivity(intent);
        return false;
    }
}
