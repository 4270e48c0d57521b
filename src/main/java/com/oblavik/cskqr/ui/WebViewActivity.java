/*
 * Hosts an AdvancedWebView that loads the "url" extra, and a non-empty "title" extra replaces the
 * title bar text. The activity registers itself as the web view's listener and switches among
 * three views through showState: the loading text at start, the web view after onPageFinished, and
 * a reload text after onPageError. The title bar's function button gets WebViewMoreClickListener,
 * openExternally and copyUrl act on url, and download requests go to a DownloadLauncher.
 */
package com.oblavik.cskqr.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.oblavik.cskqr.R;
import com.oblavik.cskqr.ui.download.DownloadLauncher;
import com.oblavik.cskqr.ui.parts.AdvancedWebView;
import com.oblavik.util.Logger;

/**
 * 内置webview
 */
public class WebViewActivity extends ThemedActivity implements AdvancedWebView.WebViewListener{

  private static final String LOG_TAG = WebViewActivity.class.getSimpleName();

  AdvancedWebView webView;
	String url = "";

  static final int STATE_LOADING = 1;
  private static final int STATE_CONTENT = 2;
  private static final int STATE_ERROR = 3;

  private TextView loadingText;
  private TextView reloadText;

  private DownloadLauncher downloadHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

    loadingText = (TextView)findViewById(R.id.loading_textview);
    reloadText = (TextView)findViewById(R.id.reload_textview);
    reloadText.setOnClickListener(new WebViewReloadClickListener(this));

    initTitleBar(0);
    if(getTitleBar() != null && getTitleBar().areViewsBound()) {
      getTitleBar().setBackButtonVisible(true);
      getTitleBar().setFunctionButtonVisible(true);
      getTitleBar().setTitle(getTitle().toString());
      getTitleBar().getFunctionButton().setOnClickListener(new WebViewMoreClickListener(this));
    }

		webView = (AdvancedWebView) findViewById(R.id.webview);

		// This is null when the intent has no "url" extra. TextUtils.isEmpty treats null and empty
		// alike, so no page loads in that case.
		url = getIntent().getStringExtra("url");
		webView.setListener(this, this);
		if(!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
		String title = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(title)) {
      getTitleBar().setTitle(title);
		}

    // The loading state is set last, after loadUrl has only been requested; the page callbacks
    // switch it later.
    showState(STATE_LOADING);
	}

  final void openExternally(){
    // Opens the current url in an external app; without a url there is nothing to open.
    if(TextUtils.isEmpty(url)) {
      return;
    }
    Uri uri = Uri.parse(url);
    Intent it = new Intent(Intent.ACTION_VIEW, uri);
    startActivity(it);
  }

  final void copyUrl(){
    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    clipboard.setText(url);
    Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
  }

	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPause() {
		// The web view is paused before the activity's own onPause runs and resumed after the
		// activity's onResume.
		webView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		webView.onDestroy();
		super.onDestroy();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Each result is forwarded to the web view after the base class has handled it.
		webView.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPageStarted(String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(String url) {
    showState(STATE_CONTENT);
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
    showState(STATE_ERROR);
    // Only the failing URL and the error code are logged, not the description.
    Logger.e(LOG_TAG, failingUrl + " failed with : " + errorCode);
	}

	@Override
	public void onExternalPageRequest(String url) {}


  @Override
  public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
    // The launcher is created on the first download request and reused after that. When
    // checkAndDownload returns true, the activity finishes.
    if(downloadHandler == null) {
      downloadHandler = new DownloadLauncher(new WebViewFinishCallbackImpl(this));
    }
    if(downloadHandler.checkAndDownload(this, url)){
      finish();
    }
  }

  // shows only the view that belongs to the given state
  final void showState(int state){
    // A value other than the three states leaves all three views hidden.
    hideAllStates();
    if(state == STATE_LOADING){
      loadingText.setVisibility(View.VISIBLE);
    }
    else if(state == STATE_CONTENT){
      webView.setVisibility(View.VISIBLE);
    }
    else if(state == STATE_ERROR){
      reloadText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * INVISIBLE keeps each view's layout space, so switching states does not reflow the screen.
   */
  private void hideAllStates(){
    webView.setVisibility(View.INVISIBLE);
    loadingText.setVisibility(View.INVISIBLE);
    reloadText.setVisibility(View.INVISIBLE);
  }
}
