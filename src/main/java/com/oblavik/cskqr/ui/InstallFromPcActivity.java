/*
 * Screen for scanning a code shown on a PC. Its button is wired to InstallFromPcScanClickListener,
 * and onActivityResult sends any non-empty scanned text on to ScanResultActivity with the
 * force-install flag set.
 */
package com.oblavik.cskqr.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.oblavik.cskqr.R;
import com.oblavik.cskqr.util.DialogUtil;

public class InstallFromPcActivity extends ThemedActivity {

	static final int REQUEST_CODE_SCAN = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_install_frompc);
		initTitleBar(0);
		if (getTitleBar() != null && getTitleBar().areViewsBound()) {
			getTitleBar().setBackButtonVisible(true);
			getTitleBar().setFunctionButtonVisible(false);
			getTitleBar().setTitle(getTitle().toString());
		}

		findViewById(R.id.gotoscan_button).setOnClickListener(new InstallFromPcScanClickListener(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		// Replies with another request code, or with a null intent, are ignored. A blank "result"
		// extra only shows an error dialog.
		if (requestCode == REQUEST_CODE_SCAN) {
			if (resultIntent != null) {
				String result = resultIntent.getStringExtra("result");
				if (TextUtils.isEmpty(result)) {
					DialogUtil.showDialog(this, "扫描异常", "没有扫描到任何内容");
				} else {
					Intent intent = new Intent(this, ScanResultActivity.class);
					intent.putExtra("scanresult", result);
					// A true flag lets ScanResultActivity auto-open http(s) text whatever the
					// CacheConfig auto-open setting is.
					intent.putExtra("forceinsatll", true);
					startActivity(intent);
				}
			}
		}
	}
}
