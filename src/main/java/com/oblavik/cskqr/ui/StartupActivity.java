/*
 * Shows a startup screen and posts StartupRunnable through the handler with a delay of 3000
 * milliseconds. onDestroy drops any pending posts, and onResume and onPause pass this activity to
 * MobclickAgent.
 */
package com.oblavik.cskqr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.oblavik.cskqr.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 启动页面
 */
public class StartupActivity extends Activity{

  private Handler handler = new StartupHandler(this);

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_startup);

    handler.postDelayed(new StartupRunnable(this), 3000);
  }

  @Override
  protected void onDestroy() {
    // Leaving during the splash cancels the pending switch to the main screen.
    handler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /**
   * finish() removes the startup screen, so Back from MainActivity does not return to it.
   */
  final void goToMain(){
    startActivity(new Intent(this,MainActivity.class));
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.b(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.a(this);
  }
}
