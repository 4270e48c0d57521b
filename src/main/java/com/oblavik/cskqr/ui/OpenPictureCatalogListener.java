/*
 * Opens CatalogFileActivity from ShareEntryActivity for the Picture catalog, and returns false so
 * the preference's default click handling still runs.
 */
package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.preference.Preference;

import com.oblavik.cskqr.data.FileDao;

class OpenPictureCatalogListener implements android.preference.Preference.OnPreferenceClickListener {
    final ShareEntryActivity activity;

    OpenPictureCatalogListener(ShareEntryActivity base) {
        activity = base;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(activity, CatalogFileActivity.class);
        // The catalog type is passed by name, as the string "Picture", under
        // CatalogFileActivity.EXTRA_CATALOG_TYPE.
        intent.putExtra(CatalogFileActivity.EXTRA_CATALOG_TYPE, FileDao.CatalogType.Picture.name());
        activity.startActivity(intent);
        return false;
    }
}
