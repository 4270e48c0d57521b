/*
 * Runs the download feature against an in-process HttpServer that serves a fixed 200,000-byte
 * random payload and records each request's Range header. The server can also fail a set number of
 * requests with 500 and can hold a full download at its midpoint until a latch is released. The
 * system does not start DownloadService here. Instead, pump hands each queued service intent to
 * one ServiceController instance and idles the main looper, and await repeats pump until a
 * condition holds. Downloads are started by scanning a link, by WebView download callbacks, by
 * seeding rows into the DownloadModel, or through the service's binder. The assertions treat
 * status 3 as running, 4 as paused, 5 as failed and 6 as finished.
 */
package com.oblavik.cskqr.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.TestApp;
import com.oblavik.cskqr.bean.DownloadItem;
import com.oblavik.cskqr.database.DownloadModel;
import com.oblavik.cskqr.service.DownloadService;
import com.oblavik.cskqr.service.IDownloadService;
import com.oblavik.cskqr.ui.parts.AdvancedWebView;
import com.oblavik.cskqr.util.CacheConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DownloadJobsTest {

    /**
     * Payload size. SIZE / 2 is the 100,000-byte point where a gated response stalls, which the
     * progress bar shows as 50.
     */
    static final int SIZE = 200_000;
    static final byte[] DATA = new byte[SIZE];

    static {
        // A fixed seed gives the same bytes on every run, so downloaded files can be compared
        // against DATA.
        new Random(7).nextBytes(DATA);
    }

    HttpServer server;
    /**
     * The server thread appends while the test thread reads, hence a Vector. A request with no
     * Range header is recorded as the string null.
     */
    final List<String> ranges = new Vector<>();
    /**
     * When set, the next download from byte 0 stalls halfway until the latch is counted down. It
     * is volatile because the server thread reads it.
     */
    volatile CountDownLatch gate;
    /**
     * Number of upcoming requests to answer with 500 and no body; the handler counts it down on
     * each one.
     */
    volatile int failures;
    /**
     * When true, the server sends everything from byte 0 with status 200 whatever the Range header
     * asks for.
     */
    volatile boolean ignoreRange;
    ServiceController<DownloadService> service;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            try (OutputStream out = exchange.getResponseBody()) {
                if (failures > 0) {
                    failures--;
                    exchange.sendResponseHeaders(500, -1);
                    return;
                }
                // Takes the start offset by stripping every non-digit from an open-ended header,
                // so bytes=1000- gives 1000.
                int from = range == null || ignoreRange ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                // A resumed request gets 206 and a request from the start gets 200. The content
                // length is what remains, for example 200,000 - 100,000 = 100,000 when resuming
                // from the midpoint.
                exchange.sendResponseHeaders(from > 0 ? 206 : 200, SIZE - from);
                // The latch is read once into a local variable, and only responses starting at
                // byte 0 are gated.
                CountDownLatch wait = gate;
                if (wait != null && from == 0) {
                    out.write(DATA, 0, SIZE / 2);
                    out.flush();
                    // The first half is flushed so the client can record it. The response then
                    // blocks for up to ten seconds until the latch opens, and carries on from the
                    // midpoint.
                    wait.await(10, TimeUnit.SECONDS);
                    from = SIZE / 2;
                }
                out.write(DATA, from, SIZE - from);
            } catch (Exception ignored) {
            }
        });
        server.start();
    }

    void start(boolean mobileAllowed) {
        main = TestApp.start();
        // The mobile-network setting decides whether a download may start without asking. Passing
        // false makes the WebView test meet the mobile-network dialog.
        CacheConfig.getPreferences().edit().putBoolean(CacheConfig.KEY_MOBILE_NETWORK, mobileAllowed).commit();
    }

    @After
    public void tearDown() {
        // Set only once pump has created the service.
        if (service != null) {
            service.destroy();
        }
        server.stop(0);
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Hands the intents sent to DownloadService to one running instance, as the system would. */
    void pump() {
        Intent intent;
        // Drains every queued startService intent. Only those aimed at DownloadService are
        // handled, and all of them go to one instance created on first use, so repeated starts
        // reach the same service. Intents for other services are dropped.
        while ((intent = shadowOf(App.getInstance()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(DownloadService.class.getName())) {
                if (service == null) {
                    service = Robolectric.buildService(DownloadService.class).create();
                }
                service.get().onStartCommand(intent, 0, 1);
            }
        }
        // Idling afterwards runs whatever the service posted to the main thread, such as list
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds 20 ms apart, about ten seconds plus pump time, before failing with
        // timed out.
        for (int i = 0; i < 500; i++) {
            pump();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** The scan returns a link; the result screen opens it by itself (auto-open). */
    Activity scan(String link) {
        // With auto-open on, the result screen opens the link by itself, so the test lands on the
        // download or web screen without another tap.
        CacheConfig.getPreferences().edit().putBoolean(CacheConfig.KEY_AUTO_OPEN, true).commit();
        GridView grid = main.findViewById(R.id.function_gridview);
        // The first grid cell starts the scanner, and its started activity is answered with the
        // link in the result extra.
        grid.performItemClick(null, 0, 0);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("result", link));
        Activity result = TestApp.open(main);
        TestApp.idle(10);
        return result;
    }

    static DownloadItem item(ListView list, int i) {
        return (DownloadItem) list.getAdapter().getItem(i);
    }

    static View row(ListView list, int i) {
        // Builds a fresh row view from the adapter instead of reading the on-screen one, so clicks
        // and visibility reflect the adapter's current data.
        return list.getAdapter().getView(i, null, list);
    }

    TextView badge() {
        GridView grid = main.findViewById(R.id.function_gridview);
        // Cell 3 of the function grid carries the tip badge. It is rebuilt on each call so it
        // shows the current count.
        return grid.getAdapter().getView(3, null, grid).findViewById(R.id.tip_textview);
    }

    @Test
    public void scannedLinkDownloadsWithProgressPauseAndContinue() throws Exception {
        start(true);
        // The gate stalls the download at SIZE / 2, so the wait sees exactly half downloaded and
        // 50 percent progress.
        gate = new CountDownLatch(1);
        DownloadActivity downloads = TestApp.open(scan(url("/f/a.zip")));
        ListView list = downloads.findViewById(R.id.downloadtask_listview);
        await(() -> list.getAdapter().getCount() == 1 && item(list, 0).getDownloaded() == SIZE / 2);
        assertEquals(50, ((ProgressBar) row(list, 0).findViewById(R.id.progress_bar)).getProgress());
        assertEquals("1", badge().getText().toString());

        // Pause is requested while the server is still blocked. Opening the gate afterwards lets
        // that response end, and the item settles at status 4.
        row(list, 0).findViewById(R.id.btn_pause).performClick();
        pump();
        gate.countDown();
        await(() -> item(list, 0).getStatus() == 4);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.btn_continue).getVisibility());

        row(list, 0).findViewById(R.id.btn_continue).performClick();
        await(() -> list.getAdapter().getCount() == 0);
        // The second request resumes from the midpoint, that is bytes=100000-. Entry 0 was the
        // first full request.
        assertEquals("bytes=" + SIZE / 2 + "-", ranges.get(1));
        ListView done = downloads.findViewById(R.id.download_listview);
        assertEquals(1, done.getAdapter().getCount());
        // The finished file equals the payload byte for byte, which shows the resumed half was
        // joined onto the first half.
        assertArrayEquals(DATA, Files.readAllBytes(Paths.get(item(done, 0).getLocalFile())));
        // No unfinished task remains, so the badge hides.
        assertEquals(View.INVISIBLE, badge().getVisibility());
    }

    static DownloadModel model() {
        return App.getInstance().getNotificationStore().getDownloadModel();
    }

    static int status(String url) {
        // Returns -1 when the model has no row for the URL, for example after a delete.
        DownloadItem item = model().findByUrl(url);
        return item == null ? -1 : item.getStatus();
    }

    static AlertDialog dialog(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    /**
     * Writes content to a file under the app's files dir when content is given, then inserts an
     * item with that status and a matching downloaded count. The URL uses port 1, not the test
     * server's port. With null content no file is written, which models a missing download.
     */
    static DownloadItem seed(String name, int status, byte[] content) throws Exception {
        DownloadItem item = new DownloadItem();
        File file = new File(App.getInstance().getFilesDir(), name);
        if (content != null) {
            Files.write(file.toPath(), content);
        }
        item.setUrl("http://127.0.0.1:1/" + name);
        item.setFileName(name);
        item.setLocalFile(file.getPath());
        item.setStatus(status);
        item.setDownloaded(content == null ? 0 : content.length);
        model().insert(item);
        return item;
    }

    @Test
    public void webViewDownloadThroughMobileDialogThenExistingTaskAndFileDialogs() throws Exception {
        // Mobile downloads are off, so the WebView download first raises the mobile-network
        // dialog. Confirming it starts the download and finishes the web screen.
        start(false);
        WebViewActivity web = TestApp.open(scan(url("/page")));
        String file = url("/f/b.pdf");
        ((AdvancedWebView) web.findViewById(R.id.webview)).onDownloadStart(file, "", "", "application/pdf", SIZE);
        dialog("当前为2G/3G/4G网络").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        assertTrue(web.isFinishing());
        TestApp.open(web);
        await(() -> status(file) == 6);

        // A second request for a finished URL raises the file-exists dialog. Its positive button
        // opens LocalFileActivity with that item's stored path.
        WebViewActivity again = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ((AdvancedWebView) again.findViewById(R.id.webview)).onDownloadStart(file, "", "", "", SIZE);
        dialog("下载文件已存在").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pump();
        LocalFileActivity local = TestApp.open(again);
        assertEquals(model().findByUrl(file).getLocalFile(), local.getIntent().getStringExtra("filepath"));

        gate = new CountDownLatch(1);
        String slow = url("/f/c.zip");
        // Mobile is now allowed, so the third download starts with no dialog. The gate holds it at
        // status 3, so a repeat request finds a task still in progress.
        CacheConfig.getPreferences().edit().putBoolean(CacheConfig.KEY_MOBILE_NETWORK, true).commit();
        WebViewActivity third = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        ((AdvancedWebView) third.findViewById(R.id.webview)).onDownloadStart(slow, "", "", "", SIZE);
        await(() -> status(slow) == 3);
        ((AdvancedWebView) third.findViewById(R.id.webview)).onDownloadStart(slow, "", "", "", SIZE);
        // Dismissing the task-exists dialog still finishes the screen. The held download completes
        // once the gate opens.
        dialog("下载任务已存在").dismiss();
        pump();
        assertTrue(third.isFinishing());
        gate.countDown();
        await(() -> status(slow) == 6);
    }

    @Test
    public void retryAfterFailureThenDeletePausedTaskWithItsFile() throws Exception {
        start(true);
        // The first request gets a 500, so the task lands at status 5 and still counts on the
        // badge.
        failures = 1;
        String link = url("/f/c.zip");
        DownloadActivity downloads = TestApp.open(scan(link));
        ListView list = downloads.findViewById(R.id.downloadtask_listview);
        await(() -> list.getAdapter().getCount() == 1 && item(list, 0).getStatus() == 5);
        assertEquals("1", badge().getText().toString());

        // The retried download is stalled halfway, paused and then released, which leaves a
        // partial file of exactly SIZE / 2 bytes.
        gate = new CountDownLatch(1);
        row(list, 0).findViewById(R.id.btn_retry).performClick();
        await(() -> item(list, 0).getStatus() == 3);
        row(list, 0).findViewById(R.id.btn_pause).performClick();
        pump();
        gate.countDown();
        await(() -> item(list, 0).getStatus() == 4);
        File partial = new File(model().findByUrl(link).getLocalFile());
        assertEquals(SIZE / 2, partial.length());

        // a paused task's row goes first, then the service drops its file
        ((CheckBox) row(list, 0).findViewById(R.id.select_textview)).setChecked(true);
        ((View) list.getParent()).findViewById(R.id.delete_button).performClick();
        assertEquals(0, list.getCount());
        // await pumps the service on each round, so waiting for the badge to hide also lets the
        // delete reach the model and the disk.
        await(() -> badge().getVisibility() == View.INVISIBLE);
        assertEquals(0, list.getAdapter().getCount());
        assertNull(model().findByUrl(link));
        assertFalse(partial.exists());
    }

    @Test
    public void finishedListSelectionModeDeletesWithFile() throws Exception {
        // Two finished items and one paused. Only status 6 appears in the finished list, so it
        // shows two rows.
        DownloadItem first = seed("one.txt", 6, DATA);
        seed("two.txt", 6, DATA);
        seed("three.txt", 4, DATA);
        start(true);
        DownloadActivity downloads = (DownloadActivity) TestApp.tap(main, "下载任务");
        TestApp.idle(10);
        ListView list = downloads.findViewById(R.id.download_listview);
        assertEquals(2, list.getAdapter().getCount());
        View bar = downloads.findViewById(R.id.bottom_framelayout);
        assertEquals(View.GONE, bar.getVisibility());

        // A long click enters selection mode, which shows the bottom bar and each row's checkbox.
        // In that mode, a plain click ticks the row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.select_textview).getVisibility());
        list.performItemClick(null, 0, 0);
        bar.findViewById(R.id.delete_button).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("two.txt", item(list, 0).getFileName());
        // Deleting removes both the row and its file, and the model keeps one finished item.
        assertFalse(new File(first.getLocalFile()).exists());
        assertEquals(1, model().getByStatus(6).size());

        // Cancel hides the bar again. After pump, the badge still reads 1.
        bar.findViewById(R.id.cancel_button).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        pump();
        assertEquals("1", badge().getText().toString());
    }

    @Test
    public void openFinishedFileApkAndMissingFile() throws Exception {
        seed("doc.pdf", 6, DATA);
        seed("game.apk", 6, DATA);
        // gone.zip has a row but no file, for the missing-file branch.
        seed("gone.zip", 6, null);
        start(true);
        DownloadActivity downloads = (DownloadActivity) TestApp.tap(main, "下载任务");
        TestApp.idle(10);
        ListView list = downloads.findViewById(R.id.download_listview);
        // Expected MIME types for the first two rows in seed order: PDF, then the Android package
        // type.
        String[] types = {"application/pdf", "application/vnd.android.package-archive"};
        // Each row opens LocalFileActivity. For the two existing files its action button starts a
        // view intent on the stored path. For the third, whose file was never written, it starts
        // nothing and reports the missing file both on screen and in a toast.
        for (int i = 0; i < 3; i++) {
            list.performItemClick(null, i, i);
            LocalFileActivity local = TestApp.open(downloads);
            local.findViewById(R.id.action_button).performClick();
            Intent viewer = shadowOf(local).getNextStartedActivity();
            if (i < 2) {
                assertEquals(Intent.ACTION_VIEW, viewer.getAction());
                assertEquals(types[i], viewer.getType());
                assertEquals(item(list, i).getLocalFile(), viewer.getData().getPath());
            } else {
                assertNull(viewer);
                assertEquals("文件不存在", ((TextView) local.findViewById(R.id.fileinfo_textview)).getText().toString());
                assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void startAllRestartsWhenRangeIsIgnoredAndApkOpensInstallerViaBinder() throws Exception {
        // The server will ignore Range and resend from byte 0, so a resumed download has to start
        // its file over instead of appending.
        ignoreRange = true;
        // A running item with the first 1000 bytes on disk, pointed at the test server so that
        // starting the app resumes it with bytes=1000-.
        DownloadItem running = seed("a.bin", 3, Arrays.copyOf(DATA, 1000));
        running.setUrl(url("/f/a.bin"));
        model().update(running);
        seed("paused.bin", 4, DATA);
        start(true);
        // Starting the main screen resumes the status-3 item and leaves the paused one at 4, which
        // keeps the badge at 1.
        await(() -> status(running.getUrl()) == 6);
        assertEquals("bytes=1000-", ranges.get(0));
        // Even though the ranged request got a full 200 reply, the file equals the payload rather
        // than 1000 bytes plus a second copy.
        assertArrayEquals(DATA, Files.readAllBytes(Paths.get(running.getLocalFile())));
        assertEquals(4, status("http://127.0.0.1:1/paused.bin"));
        assertEquals("1", badge().getText().toString());

        // The IBinder from onBind, wrapped through the AIDL stub, lets the test call the service
        // as a client would. The finished apk download starts an installer intent for the
        // downloaded file.
        IDownloadService binder = IDownloadService.Stub.asInterface(service.get().onBind(new Intent()));
        binder.startDownload(1, url("/f/app.apk"));
        await(() -> status(url("/f/app.apk")) == 6);
        Intent installer = shadowOf(App.getInstance()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertArrayEquals(DATA, Files.readAllBytes(Paths.get(installer.getData().getPath())));
    }
}
