/*
 * Runs HTTP downloads as an Android service on a fixed pool of three worker threads. Requests come
 * in as intents built by the static helpers, or through the binder, and all of them end up in
 * start, pause and cancel. start saves the task in the download table and queues a DownloadTask.
 * That task fetches the file, sending a Range request when part of it already exists, and writes
 * every status change to the table and to a local broadcast. Two maps keyed by URL are shared
 * between threads: tasks holds the runs queued or under way, and items holds every unfinished
 * record.
 */
package com.oblavik.cskqr.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.bean.DownloadItem;
import com.oblavik.cskqr.database.DownloadModel;
import com.oblavik.cskqr.ui.LocalFileActivity;
import com.oblavik.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Downloads files over HTTP on worker threads into the app's download folder. Tasks are keyed by
 * URL; every change is written to the download table and sent as a local broadcast.
 */
public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    /**
     * Carries a copy of one item after each status or progress change.
     */
    private static final String ACTION_DOWNLOAD_BROAD_CAST = "com.oblavik.cskqr.download:action_download_broad_cast";
    /**
     * Carries extra_count plus items di_0 to di_(count-1); sent in answer to requestall and after
     * every cancel.
     */
    private static final String ACTION_BROADCAST_ALL = "com.oblavik.cskqr.download:broadcastall";
    /**
     * Carries only extra_count, the number of rows not yet done.
     */
    private static final String ACTION_TASK_COUNT = "com.oblavik.cskqr.download:downloadtaskcount";

    private static final String ACTION_START_ALL = "com.oblavik.cskqr.download:startall";
    private static final String ACTION_START = "com.oblavik.cskqr.download:start";
    private static final String ACTION_PAUSE = "com.oblavik.cskqr.download:pause";
    private static final String ACTION_CANCEL = "com.oblavik.cskqr.download:cancel";
    private static final String ACTION_REQUEST_ALL = "com.oblavik.cskqr.download:requestall";

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_ITEM = "extra_app_info";

    /**
     * Size of the fixed pool; further tasks wait in the executor's queue with status 0.
     */
    private static final int MAX_RUNNING = 3;
    /**
     * For filename="report.pdf" group 1 is report.pdf; for filename*=UTF-8''a%20b.zip it is
     * a%20b.zip, which newFile then URL-decodes. find takes the first match, so whichever form
     * comes first in the header wins.
     */
    private static final Pattern FILENAME = Pattern.compile("filename\\*?=\"?(?:UTF-8'')?([^\";]+)");

    /**
     * A run removes itself here when it ends; start checks this map so one URL never has two runs
     * at once.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<String, DownloadTask>();
    // every unfinished task by URL, so a cancel finds its file after its row is gone
    private final Map<String, DownloadItem> items = new ConcurrentHashMap<String, DownloadItem>();
    private ExecutorService executor;
    private DownloadModel model;

    /**
     * Resumes the tasks that were waiting or running when the app last stopped, and sends the
     * unfinished count.
     */
    public static void startAll(Context context) {
        send(context, ACTION_START_ALL, null, null);
    }

    /**
     * Starts a new task, or continues a paused or failed one from where its file ends.
     */
    public static void startDownload(Context context, String url, DownloadItem item) {
        send(context, ACTION_START, url, item);
    }

    public static void pauseTask(Context context, String url) {
        send(context, ACTION_PAUSE, url, null);
    }

    /**
     * Stops the task, and deletes its record and its partial file.
     */
    public static void cancelTask(Context context, String url) {
        send(context, ACTION_CANCEL, url, null);
    }

    /**
     * Asks for every unfinished task, sent back as one broadcastall broadcast.
     */
    public static void broadcastAll(Context context) {
        send(context, ACTION_REQUEST_ALL, null, null);
    }

    /**
     * The item goes as a Serializable extra. url and item may each be null, and onStartCommand
     * copes with whatever an action leaves out.
     */
    private static void send(Context context, String action, String url, DownloadItem item) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction(action);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_ITEM, item);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // App.getInstance is already set here, because Android creates the Application before any
        // of its services.
        model = App.getInstance().getNotificationStore().getDownloadModel();
        executor = Executors.newFixedThreadPool(MAX_RUNNING);
        // Loading the unfinished records at creation lets a cancel delete a partial file even when
        // this service instance never ran that task.
        for (DownloadItem item : model.getUnfinished()) {
            items.put(item.getUrl(), item);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without an action, matches no branch and does nothing.
        String action = intent == null ? null : intent.getAction();
        String url = action == null ? null : intent.getStringExtra(EXTRA_URL);
        if (ACTION_START_ALL.equals(action)) {
            for (DownloadItem item : model.getUnfinished()) {
                // Only waiting (0), started (1) and in-progress (3) rows resume; paused (4) and
                // failed (5) rows wait for an explicit start.
                if (item.getStatus() == 0 || item.getStatus() == 1 || item.getStatus() == 3) {
                    start(item.getUrl(), item.getEntry());
                }
            }
            sendCount();
        } else if (ACTION_START.equals(action)) {
            DownloadItem item = (DownloadItem) intent.getSerializableExtra(EXTRA_ITEM);
            // Without an item extra the entry is 0. The entry only matters when the row is new,
            // because start keeps the stored entry of an existing row.
            start(url, item == null ? 0 : item.getEntry());
        } else if (ACTION_PAUSE.equals(action)) {
            pause(url);
        } else if (ACTION_CANCEL.equals(action)) {
            cancel(url);
        } else if (ACTION_REQUEST_ALL.equals(action)) {
            sendAll();
        }
        // The system does not restart the service after the process is killed; unfinished rows are
        // resumed by the next startAll.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // A running copy loop stops at its next read and records status 4. shutdown still lets
        // queued tasks run, but they find paused already set and only write status 4.
        for (DownloadTask task : tasks.values()) {
            task.paused = true;
        }
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder calls into this same service.
        return new DownloadBinder();
    }

    /**
     * The binder's calls do what the static calls ask; an id is the task's URL.
     */
    private class DownloadBinder extends IDownloadService.Stub {
        @Override
        public void cancelAll() {
            // Goes over the table rather than the tasks map, so records with no run are removed
            // too; each cancel sends the list and the count again.
            for (DownloadItem item : model.getUnfinished()) {
                cancel(item.getUrl());
            }
        }

        @Override
        public void startDownload(int type, String url) {
            // type becomes the entry, so 1 marks an APK that is opened once the download is done.
            start(url, type);
        }

        @Override
        public void stopDownload(String id) {
            cancel(id);
        }

        @Override
        public void pauseDownload(String id) {
            pause(id);
        }

        @Override
        public void resumeDownload(String id) {
            // Passes entry 0, which only matters when no record for the URL exists yet.
            start(id, 0);
        }
    }

    /**
     * A URL already downloading is left alone. A done task is downloaded again into the same file.
     */
    void start(String url, int entry) {
        // A URL with a queued or running task is ignored, so a repeated request never puts two
        // writers on one file.
        if (TextUtils.isEmpty(url) || tasks.containsKey(url)) {
            return;
        }
        DownloadItem item = model.findByUrl(url);
        if (item == null) {
            item = new DownloadItem();
            item.setUrl(url);
            item.setEntry(entry);
            // A first name from the URL; the run replaces it with the Content-Disposition name
            // when it creates the file.
            item.setFileName(Uri.parse(url).getLastPathSegment());
            model.insert(item);
        } else if (item.getStatus() == 6) {
            // With downloaded back at 0, download() sends no Range and opens the kept local file
            // without append, so the file is written again from the start.
            item.setDownloaded(0);
        }
        item.setStatus(0);
        item.setNetworkSpeed("");
        model.update(item);
        // items, tasks and the run share this one object, so sendAll sees the worker's latest
        // progress through task.item.
        items.put(url, item);
        DownloadTask task = new DownloadTask(item);
        tasks.put(url, task);
        // Sends status 0 at once, so the list shows the task as waiting before a thread is free.
        sendItem(item);
        sendCount();
        executor.execute(task);
    }

    void pause(String url) {
        DownloadTask task = url == null ? null : tasks.get(url);
        if (task != null) {
            // This only sets the flag. The worker writes status 4 itself at its next read, or
            // before it starts if the task is still queued.
            task.paused = true;
        }
    }

    void cancel(String url) {
        if (url == null) {
            return;
        }
        // Removed first, so a later start does not see it. The worker keeps running until its next
        // check; then, seeing cancelled, it deletes the file again and writes nothing.
        DownloadTask task = tasks.remove(url);
        if (task != null) {
            task.cancelled = true;
        }
        DownloadItem item = items.remove(url);
        if (item != null) {
            // The row and the file are removed even when no run exists, as for a paused or failed
            // task.
            model.deleteById(item.getId());
            deleteFile(item);
        }
        // The whole list goes out again because an entry has gone from it.
        sendAll();
        sendCount();
    }

    private void sendAll() {
        List<DownloadItem> unfinished = model.getUnfinished();
        Intent intent = new Intent(ACTION_BROADCAST_ALL);
        intent.putExtra("extra_count", unfinished.size());
        for (int i = 0; i < unfinished.size(); ++i) {
            // A task with a run sends a copy of its live item, with current progress and speed.
            // Otherwise the row read from the table is sent. The keys follow id order.
            DownloadTask task = tasks.get(unfinished.get(i).getUrl());
            intent.putExtra("di_" + i, task == null ? unfinished.get(i) : task.item.copy());
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The main screen's badge: every task not done yet.
     */
    private void sendCount() {
        Intent intent = new Intent(ACTION_TASK_COUNT);
        intent.putExtra("extra_count", model.getUnfinished().size());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void sendItem(DownloadItem item) {
        Intent intent = new Intent(ACTION_DOWNLOAD_BROAD_CAST);
        // A copy is sent, so receivers never hold the object the worker keeps changing.
        intent.putExtra(EXTRA_ITEM, item.copy());
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private static void deleteFile(DownloadItem item) {
        // An empty path means no file was created yet.
        if (!TextUtils.isEmpty(item.getLocalFile())) {
            new File(item.getLocalFile()).delete();
        }
    }

    private File downloadDir() {
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // files/download folder is used then.
        File dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(getFilesDir(), "download");
        }
        // The result is not checked, and a folder that already exists makes mkdirs return false.
        dir.mkdirs();
        return dir;
    }

    private class DownloadTask implements Runnable {
        final DownloadItem item;
        /**
         * volatile, so a flag set on the main thread is seen by the worker's copy loop.
         */
        volatile boolean paused = false;
        volatile boolean cancelled = false;

        DownloadTask(DownloadItem item) {
            this.item = item;
        }

        @Override
        public void run() {
            // Starts as paused (4). A run that stops early without an error, or one skipped
            // because it was paused while queued, ends in status 4.
            int status = 4;
            try {
                if (!paused && !cancelled) {
                    update(1);
                    if (download()) {
                        status = 6;
                    }
                }
            } catch (Exception e) {
                Logger.e(TAG, item.getUrl() + " : " + e);
                // Any exception, whether from the network, a bad HTTP code or a short body, marks
                // the task failed (5); the partial file stays for a later resume.
                status = 5;
            }
            // The two-argument remove only drops this run, so a newer run of the same URL started
            // after a cancel stays registered.
            tasks.remove(item.getUrl(), this);
            if (cancelled) {
                deleteFile(item);
                return;
            }
            item.setNetworkSpeed("");
            update(status);
            if (status == 6) {
                // Done tasks leave items, so a later cancel of this URL finds no record there and
                // deletes neither the row nor the file.
                items.remove(item.getUrl(), item);
                sendCount();
                // Entry 1 opens the finished file through LocalFileActivity; NEW_TASK is needed
                // because the activity is started from a service.
                if (item.getEntry() == 1) {
                    startActivity(LocalFileActivity.viewIntent(new File(item.getLocalFile()))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }

        private void update(int status) {
            // A cancelled task's row is already gone, so nothing is written or broadcast for it.
            if (!cancelled) {
                item.setStatus(status);
                model.update(item);
                sendItem(item);
            }
        }

        /**
         * Continues the file with a Range request where it already has bytes; a server that answers
         * 200 instead of 206 sends the whole file, which then starts over. Returns false when paused
         * or cancelled.
         */
        private boolean download() throws IOException {
            File file = TextUtils.isEmpty(item.getLocalFile()) ? null : new File(item.getLocalFile());
            // A resume needs both an existing file and downloaded above 0. The offset is the
            // file's real length, not the stored count. A 3,000,000-byte partial file sends Range:
            // bytes=3000000-.
            long start = file != null && file.exists() && item.getDownloaded() > 0 ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(item.getUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            try {
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    // A 200 means the server ignored the Range, so the offset falls to 0 and the
                    // file is opened without append.
                    start = 0;
                } else if (code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("HTTP " + code);
                }
                long length = conn.getHeaderFieldInt("Content-Length", -1);
                // On a 206, Content-Length counts only the remaining bytes, so the offset is
                // added: 3,000,000 + 2,000,000 = 5,000,000. A missing header sets the total to 0,
                // which copy treats as unknown.
                item.setTotalSize(length < 0 ? 0 : start + length);
                item.setDownloaded(start);
                // Only the first run names the file; later runs reuse the stored path, so resumed
                // bytes land in the same file.
                if (file == null) {
                    file = newFile(conn.getHeaderField("Content-Disposition"));
                    item.setLocalFile(file.getPath());
                    item.setFileName(file.getName());
                }
                // Announces progress, with the total known, before the first byte is read.
                update(3);
                return copy(conn.getInputStream(), new FileOutputStream(file, start > 0));
            } finally {
                // Runs on every path, including an HTTP error thrown above.
                conn.disconnect();
            }
        }

        /**
         * Progress goes out at each whole percent, or each half second when the size is unknown.
         */
        private boolean copy(InputStream in, OutputStream out) throws IOException {
            try {
                byte[] buffer = new byte[8192];
                long lastTime = SystemClock.elapsedRealtime();
                long lastBytes = item.getDownloaded();
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The check comes after each read, so a pause takes effect within one buffer.
                    // The bytes just read are not written, so the file's length stays equal to
                    // downloaded, which is where the next resume starts.
                    if (paused || cancelled) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                    long done = item.getDownloaded() + n;
                    long now = SystemClock.elapsedRealtime();
                    // A report is due when the whole percent changes. With a total of 10,000,
                    // going from 4,990 to 5,100 bytes moves from 49 to 51. Reports therefore come
                    // at most about once per percent, however small the buffer reads are.
                    boolean due = item.getTotalSize() > 0
                            ? done * 100 / item.getTotalSize() != item.getDownloaded() * 100 / item.getTotalSize()
                            : now - lastTime >= 500;
                    item.setDownloaded(done);
                    if (due) {
                        if (now > lastTime) {
                            // Speed is measured over the span since the last report: 512,000 bytes
                            // in 500 ms gives 512000*1000/500/1024 = 1000KB/s. The now > lastTime
                            // check avoids a division by zero when two reports fall in the same
                            // millisecond.
                            item.setNetworkSpeed((done - lastBytes) * 1000 / (now - lastTime) / 1024 + "KB/s");
                            lastTime = now;
                            lastBytes = done;
                        }
                        update(3);
                    }
                }
                // With a known total, a body that ends short of it or runs past it counts as
                // failed (5), and the file is kept.
                if (item.getTotalSize() > 0 && item.getDownloaded() != item.getTotalSize()) {
                    throw new IOException("incomplete: " + item.getDownloaded() + "/" + item.getTotalSize());
                }
                return true;
            } finally {
                // Closes both streams even when a pause returns early or a write throws.
                out.close();
                in.close();
            }
        }

        /**
         * Names the file after the server's Content-Disposition, else the URL's last segment; an
         * existing name gets a number.
         */
        private File newFile(String disposition) {
            String name = null;
            Matcher matcher = disposition == null ? null : FILENAME.matcher(disposition);
            if (matcher != null && matcher.find()) {
                // The decode handles the filename* form; getName drops any folder part the header
                // gives and keeps only the text after the last slash.
                name = new File(Uri.decode(matcher.group(1)).trim()).getName();
            }
            if (TextUtils.isEmpty(name)) {
                name = Uri.parse(item.getUrl()).getLastPathSegment();
            }
            if (TextUtils.isEmpty(name)) {
                name = "download";
            }
            int dot = name.lastIndexOf('.');
            // A dot at index 0 counts as no extension, so .nomedia keeps its whole name as the
            // base.
            String base = dot > 0 ? name.substring(0, dot) : name;
            String extension = dot > 0 ? name.substring(dot) : "";
            File dir = downloadDir();
            File file = new File(dir, name);
            // Counts up until a free name is found: if report.pdf and report(1).pdf both exist,
            // the file becomes report(2).pdf.
            for (int i = 1; file.exists(); ++i) {
                file = new File(dir, base + "(" + i + ")" + extension);
            }
            return file;
        }
    }
}
