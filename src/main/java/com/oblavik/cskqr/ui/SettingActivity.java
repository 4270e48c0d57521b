/*
 * Shows the app's settings screen from R.xml.preferences and wires its entries to click listeners.
 * onCreate sets up the title bar, adds the preferences, binds the listeners and fills the
 * expiry-time entry. onResume refreshes that entry again, so a duration changed elsewhere shows on
 * return.
 */
package com.oblavik.cskqr.ui;

import android.os.Bundle;
import android.widget.Toast;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.ui.parts.ValuePreference;
import com.oblavik.cskqr.util.CacheConfig;
import com.oblavik.util.Logger;
import com.umeng.update.UmengUpdateAgent;

public class SettingActivity extends ThemedPreferenceActivity{

  private static final String LOG_TAG = SettingActivity.class.getSimpleName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initTitleBar(0);
    if(getTitleBar() != null && getTitleBar().areViewsBound()) {
      getTitleBar().setBackButtonVisible(true);
      getTitleBar().setFunctionButtonVisible(false);
      getTitleBar().setTitle(getTitle().toString());
    }

    // The preferences must be added before bindClickListeners and bindExpireTimePreference look
    // them up by key.
    loadPreferences();
    bindClickListeners();
    bindExpireTimePreference();
  }

  private void loadPreferences(){
   addPreferencesFromResource(R.xml.preferences);

    getListView().setPadding(0, 0, 0, 0);
    getListView().setBackgroundColor(0xFFFAF6F1);
  }

  private void bindExpireTimePreference(){
    ValuePreference expiretime = (ValuePreference)findPreference(CacheConfig.KEY_FILE_EXPIRETIME);
    expiretime.setOnPreferenceClickListener(new OpenExpireTimeListener(this));
    expiretime.setValue(formatExpireTime(CacheConfig.getDuration()));
  }

  private void bindClickListeners() {
    findPreference("pref_etc_check_update")
        .setOnPreferenceClickListener(new SettingActionClickListener(this));

    findPreference("pref_etc_feedback")
        .setOnPreferenceClickListener(new OpenFeedbackListener(this));

    findPreference("pref_etc_about")
        .setOnPreferenceClickListener(new OpenAboutListener(this));
    findPreference("pref_download_list")
        .setOnPreferenceClickListener(new OpenDownloadListener(this));

    findPreference("pref_etc_message")
    .setOnPreferenceClickListener(new OpenNotificationListener(this));

    findPreference("pref_etc_sharetofriend")
    .setOnPreferenceClickListener(new OpenShareMeListener(this));
  }

  /**
   * Reads expireTime as seconds and, using integer division, shows whole hours from 3600 up and
   * whole minutes below that. So "7200" gives "2小时", "5400" gives "1小时", "90" gives "1分钟" and "30"
   * gives "0分钟". A value that is not an integer is logged and yields an empty string.
   */
  private String formatExpireTime(String expireTime){
    String ret = "";
    try {
      Integer time = Integer.valueOf(expireTime);
      if (time >= 60 * 60) {
        ret = (time / 3600) + "小时";
      } else {
        ret = (time / 60) + "分钟";
      }
    }
    catch (Exception ex){
      Logger.e(LOG_TAG, ex.toString());
    }
    return ret;
  }

  /**
   * Shows a toast first, then passes an UpdateResultListener for this activity, and then the
   * activity itself, to the update agent.
   */
  final void checkUpdate(){
    Toast.makeText(App.getInstance(), "正在检查更新...", Toast.LENGTH_SHORT).show();
    UmengUpdateAgent.d(false);
    UmengUpdateAgent.a(new UpdateResultListener(this));
    UmengUpdateAgent.c(this);
  }

  @Override
  protected void onResume(){
    super.onResume();
    bindExpireTimePreference();
  }
}
