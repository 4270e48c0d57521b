/*
 * Shows a preference list of share sources, each key opening a file-type catalog or a folder
 * through its own listener. onCreate sets the layout and list background, configures the title
 * bar, adds R.xml.pref_share_type and then binds listeners to eight keys.
 */
package com.oblavik.cskqr.ui;

import android.os.Bundle;

import com.oblavik.cskqr.R;

public class ShareEntryActivity extends ThemedPreferenceActivity{

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_preferences);
    setListBackground(getResources().getColor(R.color.function_list_back));

    // The title bar gets a back button and the activity title but no function button. This setup
    // is skipped when the bar is missing or its views are not bound.
    initTitleBar(0);
    if(getTitleBar() != null && getTitleBar().areViewsBound()) {
      getTitleBar().setBackButtonVisible(true);
      getTitleBar().setFunctionButtonVisible(false);
      getTitleBar().setTitle(getTitle().toString());
    }

    // Must come before bindClickListeners. Every key used there must exist in pref_share_type, or
    // findPreference returns null and the listener call throws.
    addPreferencesFromResource(R.xml.pref_share_type);
    bindClickListeners();
  }

  private void bindClickListeners() {
    findPreference("pref_key_catalogfile_apk")
      .setOnPreferenceClickListener(new OpenApkCatalogListener(this));

    findPreference("pref_key_catalogfile_video")
        .setOnPreferenceClickListener(new OpenVideoCatalogListener(this));

    findPreference("pref_key_catalogfile_picture")
        .setOnPreferenceClickListener(new OpenPictureCatalogListener(this));

    findPreference("pref_key_catalogfile_doc")
        .setOnPreferenceClickListener(new OpenDocCatalogListener(this));

    findPreference("pref_key_catalogfile_zip")
        .setOnPreferenceClickListener(new OpenZipCatalogListener(this));

    findPreference("pref_key_catalogfile_local")
        .setOnPreferenceClickListener(new OpenSdcardFolderListener(this));

    findPreference("pref_key_datalocaltmp_local")
    .setOnPreferenceClickListener(new OpenTmpFolderListener(this));

    findPreference("pref_key_systemapp_local")
        .setOnPreferenceClickListener(new OpenSystemAppFolderListener(this));
  }
}
