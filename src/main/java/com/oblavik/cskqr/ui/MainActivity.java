/*
 * Home screen with a three-column grid of function tiles, a connect-to-PC button and an
 * accessibility status line. On create it registers for push, starts the push service and
 * downloads, and builds the grid. It also subscribes two local-broadcast receivers: one for
 * connection-state changes, and one that feeds the active download count into the download tile's
 * badge. The package-visible methods toggleConnectPc, onFunctionItemClick and
 * openAccessibilitySettings hold the click actions. A scan started from the grid returns through
 * onActivityResult to ScanResultActivity, and both receivers are unregistered in onDestroy.
 */
package com.oblavik.cskqr.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.service.DownloadService;
import com.oblavik.cskqr.util.AccessibilityUtil;
import com.oblavik.cskqr.util.DialogUtil;
import com.oblavik.cskqr.zxing.CaptureActivity;
import com.oblavik.util.Logger;
import com.tencent.android.tpush.XGPushManager;

import java.util.Vector;

public class MainActivity extends ThemedActivity {

	/**
	 * Function ids are matched against FunctionItem.getId() in onFunctionItemClick and
	 * setItemCount. Id 0 is left to the blank filler tiles, so no branch reacts to them.
	 */
	private static final int FUNCTION_SCAN = 0x01;
	private static final int FUNCTION_USER_APPS = 0x02;
	private static final int FUNCTION_ID_3 = 0x03;
	private static final int FUNCTION_ID_4 = 0x04;
	private static final int FUNCTION_ID_5 = 0x05;
	private static final int FUNCTION_BUILD_QR = 0x06;
	private static final int FUNCTION_NOTIFICATION = 0x07;
	private static final int FUNCTION_ABOUT = 0x08;
	private static final int FUNCTION_SHARE_ME = 0x09;
	private static final int FUNCTION_SHARE_ENTRY = 0x0A;
	private static final int FUNCTION_SETTINGS = 0x0B;
	private static final int FUNCTION_APP_MANAGER = 0x0C;

	/**
	 * Id of the tile whose badge updateDownloadCount sets from the broadcast download count.
	 */
	private static final int FUNCTION_DOWNLOAD = 0x0D;

	private FunctionGridAdapter functionAdapter;

	private static final int REQUEST_CODE_SCAN = 100;

	private static final String LOG_TAG = "MainActivity";

	private GridView functionGrid;
	private TextView statusTextView;

	/**
	 * Built at construction with this activity, so it already exists when onCreate registers it.
	 */
	private BroadcastReceiver statusReceiver = new ConnectionStatusReceiver(this);
	private DownloadCountReceiver downloadCountReceiver;

	Button connectPcButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		App.getInstance().getAppDataCache();
		statusTextView = (TextView) findViewById(R.id.smartservice_textview);
		statusTextView.setOnClickListener(new MainActionClickListener(this));

		XGPushManager.registerPush(getApplicationContext(), new MainPushCallback(this));
		startService(new Intent(this, com.tencent.android.tpush.service.XGPushService.class));

		DownloadService.startAll(this);

		// 连接PC的按钮
		connectPcButton = (Button) findViewById(R.id.connectpc_button);
		findViewById(R.id.connectpc_button).setOnClickListener(new MainScanClickListener(this));

		// 功能网格
		functionGrid = (GridView) findViewById(R.id.function_gridview);
		setupFunctionGrid();

		// 检查更新
		com.umeng.update.c_2.c(this);

		// 连接管道
		IntentFilter intentFilter = new IntentFilter();
		// Connection-state changes arrive as local broadcasts on this action and are delivered to
		// statusReceiver.
		intentFilter.addAction("com.oblavik.cskqr.connectpc.fsm.statechange");
		// The registration must be undone in onDestroy, or broadcasts keep reaching a destroyed
		// activity.
		LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(statusReceiver, intentFilter);

		// 下载管道
		downloadCountReceiver = new DownloadCountReceiver();
		IntentFilter countFilter = new IntentFilter();
		// The sender puts the number of download tasks in "extra_count", which
		// DownloadCountReceiver reads.
		countFilter.addAction("com.oblavik.cskqr.download:downloadtaskcount");
		LocalBroadcastManager.getInstance(App.getInstance()).registerReceiver(downloadCountReceiver, countFilter);
	}

	private void setupFunctionGrid() {
		// Three columns over the nine items from loadItems give three full rows, the last made of
		// blank fillers.
		functionGrid.setNumColumns(3);
		functionAdapter = new FunctionGridAdapter();
		functionGrid.setAdapter(functionAdapter);
		functionGrid.setOnItemClickListener(new MainItemClickListener(this));
	}

	// 当前状态决定切换的动作
	final void toggleConnectPc() {
		// State 0 opens ConnectToPcActivity, and any other value below 5 (e.g. 3, or a negative)
		// asks whether to cancel the attempt. Exactly 5 asks whether to disconnect, and values
		// above 5 do nothing. Each test reads the state again, so a change between reads can shift
		// which branch matches.
		if (App.getInstance().getAppDataCache().getConnectionState() == 0) {
			startActivity(new Intent(this, ConnectToPcActivity.class));
		} else if (App.getInstance().getAppDataCache().getConnectionState() < 5) {
			DialogUtil.createDialogBuilder(this, "正在连接", "土拨鼠正在连接到电脑，是否要取消连接?")
					.setPositiveButton("取消连接", new MainConnectDialogListener(this))
					.setNegativeButton("继续等待", new MainNoopDialogListener(this)).show();
		} else if (App.getInstance().getAppDataCache().getConnectionState() == 5) {
			DialogUtil.createDialogBuilder(this, "是否断开连接", "土拨鼠已经连接到电脑，是否要断开连接?")
					.setPositiveButton("断开连接", new MainConfirmDialogListener(this))
					.setNegativeButton("保持连接", new MainCancelDialogListener(this)).show();
		}
	}

	private void updateDownloadCount(int count) {
		// Delegates to the adapter, which redraws only if a tile with this id exists. A count of 0
		// hides the badge.
		functionAdapter.setItemCount(FUNCTION_DOWNLOAD, count);
	}

	final void onFunctionItemClick(View view, int location) {
		// getItemAtPosition goes through the adapter's getItem, which gives null for out-of-range
		// positions. Blank tiles have id 0 and match no branch, so tapping them does nothing.
		FunctionItem item = (FunctionItem) functionGrid.getItemAtPosition(location);
		if (item != null) {
			if (item.getId() == FUNCTION_SCAN) {
				Intent intent = new Intent(this, CaptureActivity.class);
				// Started for a result so that onActivityResult can pick up the scanned text under
				// REQUEST_CODE_SCAN.
				startActivityForResult(intent, REQUEST_CODE_SCAN);
			} else if (item.getId() == FUNCTION_USER_APPS) {
				startActivity(new Intent(this, UserAppActivity.class));
			} else if (item.getId() == FUNCTION_NOTIFICATION) {
				startActivity(new Intent(this, NotificationActivity.class));
			} else if (item.getId() == FUNCTION_SHARE_ME) {
				startActivity(new Intent(this, ShareMeActivity.class));
			} else if (item.getId() == FUNCTION_ABOUT) {
				startActivity(new Intent(this, AboutActivity.class));
			} else if (item.getId() == FUNCTION_SETTINGS) {
				startActivity(new Intent(this, SettingActivity.class));
			} else if (item.getId() == FUNCTION_SHARE_ENTRY) {
				startActivity(new Intent(this, ShareEntryActivity.class));
			} else if (item.getId() == FUNCTION_BUILD_QR) {
				startActivity(new Intent(this, BuildQRActivity.class));
			} else if (item.getId() == FUNCTION_APP_MANAGER) {
				// 应用管理
				startActivity(new Intent(this, AppMgrActivity.class));
			} else if (item.getId() == FUNCTION_DOWNLOAD) {
				startActivity(new Intent(this, DownloadActivity.class));
			}
		}
	}

	@SuppressWarnings("unused")
	private void openSettings() {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Checked on every resume, so the label reflects changes the user made in the system
		// accessibility settings before returning.
		if (AccessibilityUtil.isEnabled()) {
			statusTextView.setText("智能服务已开启");
		} else {
			statusTextView.setText("智能服务未开启");
		}
	}

	@Override
	protected void onDestroy() {
		// Both unregistrations share one try, so if the first throws, the second is skipped. The
		// error is logged, and super.onDestroy still runs.
		try {
			LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(statusReceiver);
			LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(downloadCountReceiver);
		} catch (Exception e) {
			Logger.e(LOG_TAG, e.toString());
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);
		if (requestCode == REQUEST_CODE_SCAN) {
			if (resultIntent != null) {
				String result = resultIntent.getStringExtra("result");
				if (TextUtils.isEmpty(result)) {
					DialogUtil.showDialog(this, "扫描异常", "没有扫描到任何内容");
				} else {
					// Unlike the install screens, no force-install flag is passed, so
					// ScanResultActivity reads false and auto-opens a link only when CacheConfig
					// enables it.
					Intent intent = new Intent(this, ScanResultActivity.class);
					intent.putExtra("scanresult", result);
					startActivity(intent);
				}
			}
		}
	}

	final void openAccessibilitySettings() {
		// Already enabled, so there is nothing to open; the status label from onResume already
		// says so.
		if (AccessibilityUtil.isEnabled()) {
			return;
		}

		try {
			Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
			// FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task. A failure, such as
			// no activity handling the action, is logged but not shown to the user.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			Logger.e(LOG_TAG, e.toString());
		}
	}

	/**
	 * Non-static so that onReceive can call this activity's updateDownloadCount. A missing extra
	 * counts as 0 and hides the badge.
	 */
	public class DownloadCountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			int count = intent.getIntExtra("extra_count", 0);
			updateDownloadCount(count);
		}
	}

	/**
	 * One grid tile: its id selects the click action, and its count drives the badge.
	 */
	private static class FunctionItem {

		private int id = 0;
		private String label;
		private String tip;
		private int iconRes = 0;
		private int count;

		public FunctionItem(int id, int iconRes, String label) {
			this.id = id;
			this.iconRes = iconRes;
			this.label = label;
		}

		public String getTip() {
			return tip;
		}

		public int getId() {
			return id;
		}

		public void setTip(String tip) {
			this.tip = tip;
		}

		public String getLabel() {
			return label;
		}

		public int getIconRes() {
			return iconRes;
		}

		public void setIconRes(int iconRes) {
			this.iconRes = iconRes;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}

	/**
	 * Caches the three child views of one inflated tile so that recycled views skip findViewById.
	 * bindViews must run before bind.
	 */
	private static class FunctionViewHolder {

		private TextView titleView;
		private ImageView iconView;
		private TextView tipView;

		private FunctionItem item;
		private View itemView;

		public void recycle() {
		}

		public FunctionViewHolder() {
		}

		public void bindViews(View itemView) {
			this.itemView = itemView;
			tipView = (TextView) itemView.findViewById(R.id.tip_textview);
			titleView = (TextView) itemView.findViewById(R.id.function_textview);
			iconView = (ImageView) itemView.findViewById(R.id.function_imageview);
		}

		public void bind(FunctionItem item) {
			titleView.setText(item.getLabel());
			// Counts 1 to 9 show the digit (3 shows "3"), and 10 or more show "10+". A count of 0
			// or less hides the badge with INVISIBLE, so the tile keeps its layout space.
			if (item.getCount() > 0) {
				tipView.setVisibility(View.VISIBLE);
				if (item.getCount() < 10) {
					tipView.setText("" + item.getCount());
				} else {
					tipView.setText("10+");
				}
			} else {
				tipView.setVisibility(View.INVISIBLE);
			}
			// Icon resource 0 marks the filler tiles, which get no image set.
			if (item.getIconRes() != 0) {
				iconView.setImageResource(item.getIconRes());
			}
		}
	}

	/**
	 * The item list is built once in the constructor and changed afterwards only through
	 * setItemCount.
	 */
	private class FunctionGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Vector<FunctionItem> items;

		public FunctionGridAdapter() {
			loadItems();
			inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public void setItemCount(int functionid, int count) {
			// Updates the first tile with the given id and redraws. An unknown id changes nothing
			// and triggers no redraw.
			if (items != null) {
				for (FunctionItem item : items) {
					if (item.getId() == functionid) {
						item.setCount(count);
						this.notifyDataSetChanged();
						return;
					}
				}
			}
		}

		private void loadItems() {
			if (items == null) {
				items = new Vector<FunctionItem>();
				items.add(new FunctionItem(FUNCTION_SCAN, R.drawable.gotoscan, "扫一扫"));
				items.add(new FunctionItem(FUNCTION_SHARE_ENTRY, R.drawable.files, "快传"));
				items.add(new FunctionItem(FUNCTION_APP_MANAGER, R.drawable.apk, "应用管理"));
				items.add(new FunctionItem(FUNCTION_DOWNLOAD, R.drawable.download, "下载任务"));
				items.add(new FunctionItem(FUNCTION_SHARE_ME, R.drawable.share_me, "分享给朋友"));
				items.add(new FunctionItem(FUNCTION_SETTINGS, R.drawable.aboutus, "设置"));
				// Three blank tiles with id 0 and no icon fill out the third grid row.
				items.add(new FunctionItem(0, 0, ""));
				items.add(new FunctionItem(0, 0, ""));
				items.add(new FunctionItem(0, 0, ""));
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions return null, which onFunctionItemClick checks for.
			if (position >= 0 && position < getCount()) {
				return items.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			FunctionViewHolder viewHolder;
			// A new view is inflated with a fresh holder stored as its tag, and a reused view
			// takes its holder back from the tag.
			if (convertView == null) {
				view = inflater.inflate(R.layout.griditem_function, parent, false);
				viewHolder = new FunctionViewHolder();
				view.setTag(viewHolder);
				viewHolder.bindViews(view);
			} else {
				view = convertView;
				viewHolder = (FunctionViewHolder) view.getTag();
			}

			// A reused view with no tag yields a null holder, and null is returned instead of a
			// bound tile.
			if (viewHolder == null) {
				return null;
			} else {
				viewHolder.bind((FunctionItem) getItem(position));
			}
			return view;
		}
	}
}
