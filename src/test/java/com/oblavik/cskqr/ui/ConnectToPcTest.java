/*
 * Exercises the PC connection flow against a StubServer that is started on a free port for each
 * test. The main screen's connect button opens ConnectToPcActivity, and its scan button's capture
 * result is fed back carrying a server URL. The tests poll the connection state held in the
 * AppDataCache shared by App. As the assertions show, 1 means a request is outstanding, 5 means
 * connected and 0 means idle. Replies arrive off the main thread, so awaitReply sleeps and idles
 * the main looper until the state leaves 1.
 */
package com.oblavik.cskqr.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.TestApp;
import com.oblavik.cskqr.connectpc.AppDataCache;
import com.oblavik.cskqr.zxing.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Connecting to a PC from the main screen's button, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConnectToPcTest {
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // Port 0 lets StubServer pick a free port, which address reads back through getPort.
        server = StubServer.start(0);
        main = TestApp.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String address(String path) {
        // Builds a URL on the stub server carrying the pc and identify query parameters. One test
        // swaps the identify value to get an address that is refused.
        return "http://127.0.0.1:" + server.getPort() + path + "?pc=1&identify=IDENTIFY_PLACEHOLDER";
    }

    private AppDataCache cache() {
        return App.getInstance().getAppDataCache();
    }

    /** Taps the main connect button, then the PC screen's scan button, and hands back the scan. */
    private ConnectToPcActivity scan(String result) {
        // The connect button opens the PC screen, and its scan button must start CaptureActivity
        // for a result. The result intent then carries the scanned text under the result extra.
        main.connectPcButton.performClick();
        ConnectToPcActivity pc = TestApp.open(main);
        pc.findViewById(R.id.gotoscan_button).performClick();
        Intent capture = shadowOf(pc).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        shadowOf(pc).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", result));
        return pc;
    }

    private void awaitReply() throws InterruptedException {
        // Polls at most 200 times, 25 ms apart (about five seconds), while the state is 1. Each
        // round idles the main looper so the reply's posted callbacks run. On timeout it returns
        // quietly and leaves the failure to the caller's assertions.
        for (int i = 0; i < 200 && cache().getConnectionState() == 1; i++) {
            Thread.sleep(25);
            TestApp.idle(0);
        }
    }

    private static String latestDialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private static void clickLatestDialog(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        TestApp.idle(0);
    }

    @Test
    public void scannedAddressConnectsAndTheMainButtonDisconnects() throws Exception {
        ConnectToPcActivity pc = scan(address("/pc/connect"));
        assertEquals("连接中...", main.connectPcButton.getText().toString());
        awaitReply();

        // State 5 follows a good reply, and the PC screen is finishing once the connection
        // succeeds.
        assertEquals(5, cache().getConnectionState());
        assertEquals("已连接", main.connectPcButton.getText().toString());
        assertEquals("您已连接到电脑", ShadowToast.getTextOfLatestToast());
        assertTrue(pc.isFinishing());

        // Tapping the button while connected asks whether to disconnect. Confirming returns the
        // state to 0 and restores the button text.
        main.connectPcButton.performClick();
        assertEquals("是否断开连接", latestDialogTitle());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, cache().getConnectionState());
        assertEquals("连接电脑", main.connectPcButton.getText().toString());
        assertEquals("您与电脑的连接已断开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutPushTokenOrRightAddressNothingIsAsked() {
        // Clearing the xg_push preferences removes the push token. The scan button then shows the
        // not-ready dialog and starts no capture activity.
        App.getInstance().getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().clear().commit();
        main.connectPcButton.performClick();
        ConnectToPcActivity pc = TestApp.open(main);
        pc.findViewById(R.id.gotoscan_button).performClick();
        assertEquals("未准备好", latestDialogTitle());
        assertEquals(null, shadowOf(pc).getNextStartedActivity());
        pc.finish();

        App.getInstance().getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("token", "t1").commit();
        // With a token set, a URL whose identify value differs is refused with a dialog and no
        // request is made, so the state stays 0.
        scan(address("/pc/connect").replace("IDENTIFY_PLACEHOLDER", "OTHER"));
        assertEquals("异常的地址", latestDialogTitle());
        assertEquals(0, cache().getConnectionState());
    }

    @Test
    public void failedRepliesAndCancelEndTheAttempt() throws Exception {
        // The server's 404: the error path.
        ConnectToPcActivity pc = scan(address("/pc/unknown"));
        awaitReply();
        assertEquals(0, cache().getConnectionState());
        assertEquals("连接失败", latestDialogTitle());
        assertEquals("连接电脑", main.connectPcButton.getText().toString());

        // A reply with a code other than 0 (the server refuses an empty token).
        App.getInstance().getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("token", "").commit();
        // Calling connect directly sets state 1 synchronously, before any reply arrives, as the
        // next assertion shows. The empty token makes the server's reply carry a nonzero code,
        // which also ends at 0.
        cache().connect(address("/pc/connect"));
        assertEquals(1, cache().getConnectionState());
        awaitReply();
        assertEquals(0, cache().getConnectionState());

        // Cancelled from the main screen while asking.
        App.getInstance().getSharedPreferences("xg_push", Context.MODE_PRIVATE).edit().putString("token", "t1").commit();
        // Finishes the PC screen left over from the first scan. Then, while a request is
        // outstanding, the main button raises a dialog whose confirmation cancels the attempt.
        pc.finish();
        cache().connect(address("/pc/connect"));
        main.connectPcButton.performClick();
        assertEquals("正在连接", latestDialogTitle());
        clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, cache().getConnectionState());
        assertEquals("连接电脑", main.connectPcButton.getText().toString());

        // A reply that arrives after the attempt was ended is dropped.
        cache().connect(address("/pc/connect"));
        // Waits until something has been posted to the main looper, meaning the reply has arrived
        // but is not yet handled. The disconnect comes before the idle, so that reply is processed
        // only after the attempt has ended.
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(25);
        }
        cache().disconnect();
        TestApp.idle(0);
        assertEquals(0, cache().getConnectionState());
    }
}
