/*
 * Drives the QR capture screen under Robolectric with native graphics. Codes made with ZXing's
 * QRCodeWriter are fed to it either as a camera preview frame or as a picked PNG. Results are
 * handed back by hand with receiveResult, and the tests check what the opening screen does next:
 * start ScanResultActivity with the text, or show an error dialog when the text is empty. Further
 * tests cover the torch and back buttons and the two install screens reached from the app manager
 * list. A last test checks recode, which turns Chinese text misread byte by byte as ISO-8859-1
 * back into Chinese.
 */
package com.oblavik.cskqr.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.TestApp;
import com.oblavik.cskqr.ui.InstallFromFriendActivity;
import com.oblavik.cskqr.ui.InstallFromPcActivity;
import com.oblavik.cskqr.ui.MainActivity;
import com.oblavik.cskqr.ui.ScanResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureActivityTest {

    private static BitMatrix qr(String text) throws Exception {
        // The matrix is 400 by 400 pixels, and get is true for dark pixels.
        return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
    }

    /** Shows the camera a 640x480 NV21 preview frame holding a QR code of this text. */
    private static void showFrame(CaptureActivity capture, String text) throws Exception {
        BitMatrix qr = qr(text);
        // NV21 stores a 640 * 480 = 307200-byte luminance plane followed by half as many chroma
        // bytes, so 460800 bytes in all.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < nv21.length; i++) {
            // The offsets centre the code: 120 + 400 + 120 = 640 across and 40 + 400 + 40 = 480
            // down.
            int x = i % 640 - 120, y = i / 640 - 40;
            // Bytes past 307200 are chroma and get the neutral value 128. In the luminance plane
            // dark pixels become 0 and all others 255; for example, i = 100 gives x = -20, outside
            // the code, so 255.
            nv21[i] = (byte) (i >= 640 * 480 ? 128 : x >= 0 && x < 400 && y >= 0 && y < 400 && qr.get(x, y) ? 0 : 255);
        }
        // Robolectric's shadow camera passes the bytes to the preview callback the activity
        // registered, so capture.camera must already be open.
        shadowOf(capture.camera).invokePreviewCallback(nv21);
    }

    /** Hands the capture screen's result back to the screen that opened it. */
    private static void returnResult(Activity from, CaptureActivity capture) {
        // The capture screen's own starting intent lets Robolectric find the request code the
        // opener used in startActivityForResult.
        shadowOf(from).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart, for about 10 s in all. The final assert fails if the
        // condition never becomes true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void previewFrameOpensResultFromMain() throws Exception {
        MainActivity main = TestApp.start();
        CaptureActivity capture = (CaptureActivity) TestApp.tap(main, "扫一扫");
        showFrame(capture, "http://example.com/a");
        // 300 is the result code the capture screen sets on a decode. emptyResultShowsScanError
        // sends the same code with empty text.
        assertEquals(300, shadowOf(capture).getResultCode());
        assertTrue(capture.isFinishing());
        returnResult(main, capture);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.com/a", next.getStringExtra("scanresult"));
    }

    @Test
    public void emptyResultShowsScanError() {
        MainActivity main = TestApp.start();
        CaptureActivity capture = (CaptureActivity) TestApp.tap(main, "扫一扫");
        // No camera is used here: main receives code 300 with an empty result text directly.
        shadowOf(main).receiveResult(capture.getIntent(), 300, new Intent().putExtra("result", ""));
        assertEquals("扫描异常", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void pickedImageIsDecodedOrToasted() throws Exception {
        CaptureActivity capture = (CaptureActivity) TestApp.tap(TestApp.start(), "扫一扫");
        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        // A plain white image holds no code. The toast is polled rather than checked at once,
        // because it may arrive later.
        pick(capture, blank);
        waitFor(() -> "图片格式有误".equals(ShadowToast.getTextOfLatestToast()));
        BitMatrix qr = qr("picked text");
        Bitmap code = blank.copy(Bitmap.Config.ARGB_8888, true);
        // The bitmap and the matrix are the same size, so pixels map 1:1; for example, i = 401
        // sets pixel (1, 1).
        for (int i = 0; i < 400 * 400; i++) {
            code.setPixel(i % 400, i / 400, qr.get(i % 400, i / 400) ? Color.BLACK : Color.WHITE);
        }
        pick(capture, code);
        waitFor(capture::isFinishing);
        // On a decode the screen finishes and returns the text under the result extra.
        assertEquals("picked text", shadowOf(capture).getResultIntent().getStringExtra("result"));
    }

    private static void pick(CaptureActivity capture, Bitmap image) throws Exception {
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality of 100.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        capture.findViewById(R.id.action_button).performClick();
        Intent request = shadowOf(capture).getNextStartedActivity();
        // The action button must ask to pick an image. The test then answers that request with the
        // temp file's Uri and RESULT_OK.
        assertEquals(Intent.ACTION_PICK, request.getAction());
        shadowOf(capture).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void lightTogglesTorchAndBackCloses() {
        CaptureActivity capture = (CaptureActivity) TestApp.tap(TestApp.start(), "扫一扫");
        capture.findViewById(R.id.light_button).performClick();
        // Each tap of the light button flips the shadow camera's flash mode, first to torch and
        // then back to off.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, capture.camera.getParameters().getFlashMode());
        capture.findViewById(R.id.light_button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, capture.camera.getParameters().getFlashMode());
        capture.findViewById(R.id.back_button).performClick();
        assertTrue(capture.isFinishing());
    }

    @Test
    public void installFromPcAndFriendForceInstall() throws Exception {
        for (Class<?> target : new Class<?>[]{InstallFromPcActivity.class, InstallFromFriendActivity.class}) {
            // Each round starts again from a new main screen.
            PreferenceActivity appMgr = (PreferenceActivity) TestApp.tap(TestApp.start(), "应用管理");
            ListAdapter entries = appMgr.getListView().getAdapter();
            // Looks for the preference whose intent names the target screen. The null check passes
            // over entries that have no intent.
            for (int i = 0; i < entries.getCount(); i++) {
                Intent intent = ((Preference) entries.getItem(i)).getIntent();
                if (intent != null && target.getName().equals(intent.getComponent().getClassName())) {
                    appMgr.getListView().performItemClick(null, i, i);
                }
            }
            Activity install = TestApp.open(appMgr);
            install.findViewById(R.id.gotoscan_button).performClick();
            CaptureActivity capture = TestApp.open(install);
            showFrame(capture, "http://example.com/app.apk");
            returnResult(install, capture);
            Intent next = shadowOf(install).getNextStartedActivity();
            assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getBooleanExtra("forceinsatll", false));
        }
    }

    @Test
    public void recodeRedecodesMisreadBytesOnly() {
        // recode is called on an instance that was never started.
        CaptureActivity capture = new CaptureActivity();
        for (String charset : new String[]{"UTF-8", "GBK"}) {
            // 中文 is 6 bytes in UTF-8 and 4 in GBK. Read as ISO-8859-1, each byte becomes one
            // character, and recode must rebuild the two Chinese characters from either form.
            String misread = new String("中文".getBytes(Charset.forName(charset)), StandardCharsets.ISO_8859_1);
            assertEquals("中文", capture.recode(misread));
        }
        // café already fits ISO-8859-1 and 中文 lies outside it, so both must come back unchanged.
        assertEquals("café", capture.recode("café"));
        assertEquals("中文", capture.recode("中文"));
    }
}
