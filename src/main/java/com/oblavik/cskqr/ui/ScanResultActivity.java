/*
 * Shows a scanned text and decides what to do with it. onCreate reads the text and a force-install
 * flag from the launching intent and finishes at once if the text is empty. It hides the open
 * button for text that is not http(s), and for http(s) text it posts MSG_AUTO_OPEN when auto-open
 * is on or forced. A URL analysis reply arrives through parseAnalyzeResponse or onRequestFailed,
 * each ending in MSG_RESULT_READY, and handleAnalyzeResult then opens the link only if it is
 * reported secure. onOpenUrlClicked sends file-like links to DownloadLauncher and all other links
 * to WebViewActivity.
 */
package com.oblavik.cskqr.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.bean.AnalyzeUrlBean;
import com.oblavik.cskqr.ui.download.DownloadLauncher;
import com.oblavik.cskqr.util.CacheConfig;
import com.oblavik.cskqr.util.DialogUtil;
import com.oblavik.util.Logger;

import java.util.List;
import java.util.Vector;

public class ScanResultActivity extends ThemedActivity {

	private static final String LOG_TAG = "ScanResultActivity";
	/**
	 * Handler message codes. MSG_RESULT_READY carries the analysis data as its object, or nothing
	 * when parsing or the request failed.
	 */
	static final int MSG_RESULT_READY = 1;
	static final int MSG_AUTO_OPEN = 2;
	private TextView resultView;
	String scanResult;
	private ProgressDialog progressDialog;
	/**
	 * Lower-case suffixes that isInstallableFile uses to mark a link as a downloadable file.
	 */
	private List<String> fileExtensions;
	private DownloadLauncher installHelper;

	private boolean forceInstall = false;

	public Runnable openUrlTask = new CheckUrlRunnable(this);
	private Handler handler = new ScanResultHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanresult);
		initTitleBar(0);
		if (getTitleBar() != null && getTitleBar().areViewsBound()) {
			getTitleBar().setBackButtonVisible(true);
			getTitleBar().setFunctionButtonVisible(false);
			getTitleBar().setTitle(getTitle().toString());
		}

		if (getIntent() != null) {
			scanResult = getIntent().getStringExtra("scanresult");
			// The extra key is spelled exactly as the senders write it. A missing extra means
			// false.
			forceInstall = getIntent().getBooleanExtra("forceinsatll", false);
		}

		fileExtensions = new Vector<String>();
		fileExtensions.add(".apk");
		fileExtensions.add(".jpg");
		fileExtensions.add(".jpeg");
		fileExtensions.add(".png");
		fileExtensions.add(".zip");
		fileExtensions.add(".mp4");
		fileExtensions.add(".mp3");
		fileExtensions.add(".avi");
		fileExtensions.add(".flv");
		fileExtensions.add(".swf");
		fileExtensions.add(".doc");
		fileExtensions.add(".exe");
		fileExtensions.add(".pdf");
		fileExtensions.add(".xls");

		if (TextUtils.isEmpty(scanResult)) {
			// Empty or missing text closes the screen and skips the button wiring below.
			finish();
		} else {
			resultView = (TextView) findViewById(R.id.scan_textview);
			if (!TextUtils.isEmpty(scanResult)) {
				resultView.setText(scanResult);
				// 如果是网址，可以考虑自动打开跳转
				if (scanResult.startsWith("http:") || scanResult.startsWith("https:")) {
					if (CacheConfig.isAutoOpenEnabled() || forceInstall) {
						handler.sendEmptyMessage(MSG_AUTO_OPEN);
					}
				} else {
					findViewById(R.id.openurl_button).setVisibility(View.INVISIBLE);
				}
			}
			findViewById(R.id.copy_button).setOnClickListener(new ScanResultCopyClickListener(this));
			findViewById(R.id.openurl_button).setOnClickListener(new ScanResultOpenClickListener(this));
		}
	}

	public void openInWebView() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", scanResult);
		startActivity(intent);
		// Finishing removes this screen from the back stack once the web view starts.
		finish();
	}

	@SuppressWarnings("deprecation")
	public void copyToClipboard() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(scanResult);
		Toast.makeText(this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
	}

	void parseAnalyzeResponse(String responseText) {
		// Records whether a data message was posted, so that a JSON error or an invalid reply
		// still ends in one MSG_RESULT_READY.
		boolean resultSent = false;
		try {
			Gson gson = new Gson();
			AnalyzeUrlBean analyze = gson.fromJson(responseText, AnalyzeUrlBean.class);
			if (analyze != null && analyze.isValid()) {
				resultSent = true;
				Message message = handler.obtainMessage(MSG_RESULT_READY,
						analyze.getData());
				handler.sendMessage(message);
			}
		} catch (Exception e) {
			Logger.log(LOG_TAG, e.toString());
		}
		if (!resultSent) {
			handler.sendEmptyMessage(MSG_RESULT_READY);
		}
	}

	void onRequestFailed(com.android.volley.VolleyError error) {
		// A failed request is handled like an empty reply: the handler gets MSG_RESULT_READY with
		// no data.
		handler.sendEmptyMessage(MSG_RESULT_READY);
	}

	public boolean isInstallableFile(String path) {
		boolean result = false;
		if (!TextUtils.isEmpty(path)) {
			String temp = path.toLowerCase();
			for (int i = 0; i < fileExtensions.size(); i++) {
				if (temp.endsWith(fileExtensions.get(i))) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	void handleAnalyzeResult(AnalyzeUrlBean.AnalyzeResult analyzeResult) {
		DialogUtil.dismissDialog(progressDialog);
		if (analyzeResult != null) {
			// Only a result reported secure goes on to opening. A null or insecure result just
			// dismisses the progress dialog.
			if (analyzeResult.isSecurity()) {
				onOpenUrlClicked();
			}
		}
	}

	final void onOpenUrlClicked() {
		String temp = scanResult.toLowerCase();
		// The token-fetch path must be found after the first character (indexOf greater than 0),
		// so it matches inside a URL but not at the very start of the text.
		if (isInstallableFile(temp) || temp.indexOf(".qrhost.example/qrcode/fetch?token=") > 0) {
			// The launcher is created on first use and kept for later clicks.
			if (installHelper == null) {
				installHelper = new DownloadLauncher(new ScanResultDialogListener(this));
			}
			boolean result = installHelper.checkAndDownload(this, scanResult);
			// Only a successful start finishes the screen; on false the screen stays open. The
			// return keeps the link from also opening in the web view.
			if (result) {
				finish();
			}
			return;
		}
		openInWebView();
	}
}
