/*
 * Lets the user link the phone to a computer by scanning a QR code. A button click checks that the
 * app holds a push token and opens CaptureActivity for a result. onActivityResult takes the
 * scanned text, and connectToPc checks its suffix and hands it to the app data cache's connect
 * call behind a progress dialog. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, listens for connection state changes. onConnectResult closes the dialog and either
 * finishes the activity or reports failure.
 */
package com.oblavik.cskqr.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.util.DialogUtil;
import com.oblavik.cskqr.zxing.CaptureActivity;
import com.oblavik.util.Logger;

public class ConnectToPcActivity extends ThemedActivity {
    private static final String TAG = "ConnectToPcActivity";
    /**
     * Ties the scan started in onConnectButtonClick to onActivityResult; results for any other
     * request code are ignored.
     */
    private static final int REQUEST_SCAN = 101;

    private ProgressDialog progressDialog;

    private boolean connecting;
    private BroadcastReceiver stateReceiver = new ConnectToPcStateReceiver(this);



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_pc);
        initTitleBar(0);
        if(null != getTitleBar() && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }
        findViewById(R.id.gotoscan_button).setOnClickListener(new ConnectToPcClickListener(this));


        // 监听状态
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.oblavik.cskqr.connectpc.fsm.statechange");
        // Registered on the application-wide LocalBroadcastManager, so the unregister in onDestroy
        // is what keeps the receiver from outliving this activity.
        LocalBroadcastManager.getInstance(App.getInstance())
            .registerReceiver(stateReceiver, intentFilter);

    }

    final void onConnectButtonClick() {

        // Without a push token the scanner is never opened; a dialog asks the user to try again
        // later.
        if (App.getInstance().hasPushToken()) {
            Intent scan = new Intent(this, CaptureActivity.class);
            startActivityForResult(scan, REQUEST_SCAN);
        } else {
            DialogUtil.showDialog(this, "未准备好", "手机端还未准备好，无法连接到电脑，请稍后再试！");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SCAN) {
            // 识别二维码
            if(data != null){
                String result = data.getStringExtra("result");

                if (TextUtils.isEmpty(result)) {
                    showInvalidAddressDialog();
                } else {
                    connectToPc(result);
                }
            }
        }
    }

    private void showInvalidAddressDialog() {
        DialogUtil.showDialog(this, "异常的地址", "使用连接到电脑的功能时，请从【http://qr-portal.example/device】上扫码。");
    }

    private void connectToPc(String address) {

        // Only text ending with this exact suffix counts as a computer address; anything else
        // shows the invalid-address dialog and no connection is attempted.
        if(!address.endsWith("&identify=IDENTIFY_PLACEHOLDER")){
            showInvalidAddressDialog();
            return;
        }

        connecting = true;
        // Indeterminate and not cancelable, so it stays up until onConnectResult dismisses it.
        progressDialog = ProgressDialog.show(this, null, "正在连接到电脑，请稍候...", true, false);
        App.getInstance().getAppDataCache().connect(address);
        connecting = false;
    }


    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(App.getInstance()).unregisterReceiver(stateReceiver);
        super.onDestroy();
    }

    /**
     * deviceType is not read. The dialog is dismissed and cleared before the outcome is shown, and
     * any exception while finishing or showing the failure dialog is logged rather than thrown.
     */
    final void onConnectResult(int deviceType, boolean connected) {
        DialogUtil.dismissDialog(progressDialog);
        progressDialog = null;

        try {


            if (connected) {
                finish();
            } else {
                DialogUtil.showDialog(this, "连接失败", "无法连接到电脑，请稍后再试。");
            }
        } catch (Exception e) {
            Logger.e(TAG, e.toString());
        }
    }
}
