/*
 * Checks that FileQRActivity uploads a file, or an installed app's package, to a StubServer and
 * shows a QR code of the download link. Before each test, both the server address and the OSS
 * endpoint settings point at the stub, so uploads and downloads stay local. The helpers wait for
 * the upload progress bar to hide, read the status text, decode the QR bitmap with ZXing, and
 * fetch the decoded link so the bytes can be compared. Files come from a per-test TemporaryFolder
 * filled with seeded random bytes.
 */
package com.oblavik.cskqr.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore.Files.FileColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.TestApp;
import com.oblavik.cskqr.util.CacheConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import stubserver.StubServer;

/** A file, or an installed app, shared as a QR link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileQRActivityTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private StubServer server;

    @Before
    public void pointAtStubServer() {
        server = StubServer.start(0);
        // The upload reads these settings. The failing-server test overwrites them with its own
        // addresses.
        CacheConfig.put("pref_server_address", "http://127.0.0.1:" + server.getPort());
        CacheConfig.put("pref_oss_endpoint", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private File newFile(String name, int size) throws Exception {
        byte[] content = new byte[size];
        // Seeding with the size makes the content repeatable for a given size.
        new Random(size).nextBytes(content);
        File file = temp.newFile(name);
        Files.write(file.toPath(), content);
        return file;
    }

    /** Runs the main looper until the upload's result shows. */
    private static FileQRActivity await(FileQRActivity activity) throws Exception {
        // Loops while the progress bar is visible, up to 600 rounds of 50 ms (about 30 seconds),
        // idling the main looper each time. The bar must be GONE afterwards, so a timeout fails
        // the test.
        for (int i = 0; i < 600 && activity.findViewById(R.id.uploadprogress).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            TestApp.idle(10);
        }
        assertEquals(View.GONE, activity.findViewById(R.id.uploadprogress).getVisibility());
        return activity;
    }

    private static String status(FileQRActivity activity) {
        return ((TextView) activity.findViewById(R.id.qrstatus_textview)).getText().toString();
    }

    private static String decodeQr(FileQRActivity activity) throws Exception {
        Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_imageview)).getDrawable()).getBitmap();
        // Copies the image's ARGB pixels into an array, with a row stride equal to the width, for
        // RGBLuminanceSource. HybridBinarizer and QRCodeReader then decode the text.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    private static byte[] download(String link) throws Exception {
        // A plain HTTP GET of the link, which the stub server must answer with the uploaded bytes.
        try (InputStream in = new URL(link).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void newFileUploadsThenSameFileGetsItsLink() throws Exception {
        // Registers QuickShareTest's media provider under the media authority, so the share
        // screen's document catalog can list the added file.
        Robolectric.setupContentProvider(QuickShareTest.MediaProvider.class, "media");
        ShareEntryActivity share = (ShareEntryActivity) TestApp.tap(TestApp.start(), "快传");
        File file = newFile("holiday_report.pdf", 600000);
        QuickShareTest.addMedia(share, file.getPath(), file.length(), FileColumns.MEDIA_TYPE_NONE);
        QuickShareTest.clickPreference(share, "pref_key_catalogfile_doc");
        CatalogFileActivity catalog = TestApp.open(share);
        ListView list = catalog.findViewById(R.id.files_listview);

        list.performItemClick(null, 0, 0);
        FileQRActivity first = await(TestApp.open(catalog));
        String link = decodeQr(first);
        assertTrue(link, link.startsWith("http://127.0.0.1:" + server.getPort() + "/userupload/tbs/"));
        // The link's prefix is the stub server's userupload path, and it keeps the tail of the
        // file name.
        assertTrue(link.endsWith("_report.pdf"));
        assertArrayEquals(Files.readAllBytes(file.toPath()), download(link));
        assertEquals("holiday_report.pdf\r\n请用[土拨鼠]扫描上面的二维码来下载", status(first));
        // Three parts went up; the bar stops short of full.
        assertEquals(99, ((ProgressBar) first.findViewById(R.id.uploadprogress)).getProgress());

        // The copy control puts the link on the clipboard and confirms with a toast.
        first.findViewById(R.id.copy_textview).performClick();
        ClipboardManager clipboard = (ClipboardManager) first.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getText().toString());
        assertEquals("链接已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // Sharing the same file again gives the same link, and the progress bar stays at 0.
        list.performItemClick(null, 0, 0);
        FileQRActivity again = await(TestApp.open(catalog));
        assertEquals(link, decodeQr(again));
        assertEquals(0, ((ProgressBar) again.findViewById(R.id.uploadprogress)).getProgress());
    }

    @Test
    public void tooLargeFileAndFailingServerShowTheirMessages() throws Exception {
        File large = temp.newFile("large.iso");
        try (RandomAccessFile sparse = new RandomAccessFile(large, "rw")) {
            // setLength makes a sparse file one byte over 100 MiB (104,857,601 bytes) without
            // writing data. A file of that size is refused with the 100Mb message.
            sparse.setLength(100L * 1024 * 1024 + 1);
        }
        Intent intent = new Intent().putExtra("filepath", large.getPath());
        FileQRActivity tooLarge = Robolectric.buildActivity(FileQRActivity.class, intent).setup().get();
        assertEquals("只能分享小于100Mb的文件。", status(tooLarge));

        // A server that is gone: nothing answers on its port any more.
        StubServer gone = StubServer.start(0);
        String address = "http://127.0.0.1:" + gone.getPort();
        gone.stop();
        CacheConfig.put("pref_server_address", address);
        CacheConfig.put("pref_oss_endpoint", address);
        intent.putExtra("filepath", newFile("small.txt", 1000).getPath());
        FileQRActivity failed = await(Robolectric.buildActivity(FileQRActivity.class, intent).setup().get());
        assertEquals("生成失败，可能网络异常，请稍后再试", status(failed));
        failed.findViewById(R.id.copy_textview).performClick();
        // A failed share has no link, so the copy control shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        // A server that answers with an empty body gives no link and no token.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Replies 200 with no body (length -1) to every request. Only the server address points
        // here while the endpoint stays on the working stub, so the failure comes from the empty
        // reply.
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        CacheConfig.put("pref_server_address", "http://127.0.0.1:" + empty.getAddress().getPort());
        CacheConfig.put("pref_oss_endpoint", "http://127.0.0.1:" + server.getPort());
        FileQRActivity emptyReply = await(Robolectric.buildActivity(FileQRActivity.class, intent).setup().get());
        // Stopped only after await returns, because the upload talks to this server while the test
        // waits.
        empty.stop(0);
        assertEquals("生成失败，可能网络异常，请稍后再试", status(emptyReply));
    }

    @Test
    public void userAppSharesItsPackage() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        game.applicationInfo = new ApplicationInfo();
        game.applicationInfo.packageName = game.packageName;
        game.applicationInfo.nonLocalizedLabel = "小游戏";
        // The app's sourceDir is a temp file, so the bytes behind the shared link can be compared
        // with it.
        game.applicationInfo.sourceDir = newFile("base.apk", 300000).getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);

        AppMgrActivity appMgr = (AppMgrActivity) TestApp.tap(TestApp.start(), "应用管理");
        QuickShareTest.clickPreference(appMgr, appMgr.getString(R.string.title_user_app));
        UserAppActivity userApps = TestApp.open(appMgr);
        ListView list = userApps.findViewById(R.id.apps_listview);
        // Finds the game's row by the package-name text of a freshly built row view, and clicks it
        // passing that view.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (game.packageName.equals(((TextView) row.findViewById(R.id.packagename_textview)).getText().toString())) {
                list.performItemClick(row, i, i);
            }
        }
        FileQRActivity share = await(TestApp.open(userApps));
        assertEquals("小游戏\r\n请用[土拨鼠]扫描上面的二维码来安装", status(share));
        assertArrayEquals(Files.readAllBytes(new File(game.applicationInfo.sourceDir).toPath()), download(decodeQr(share)));
    }
}
