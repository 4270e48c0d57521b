/*
 * Decides how a download request for a url proceeds and drives the dialogs around it.
 * checkAndDownload stores the context and url, then looks up an existing download record for that
 * url. A record that counts as existing produces a dialog instead of a new download. Otherwise the
 * download starts at once on Wi-Fi or when mobile downloads are allowed, or the user is asked
 * first. The package's listeners read the stored url and callback and call startDownload or
 * openLocalFile, so checkAndDownload must run before any of them.
 */
package com.oblavik.cskqr.ui.download;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.oblavik.cskqr.App;
import com.oblavik.cskqr.bean.DownloadItem;
import com.oblavik.cskqr.service.DownloadService;
import com.oblavik.cskqr.ui.DownloadActivity;
import com.oblavik.cskqr.ui.LocalFileActivity;
import com.oblavik.cskqr.util.CacheConfig;
import com.oblavik.cskqr.util.DialogUtil;
import com.oblavik.cskqr.util.NetworkUtil;

import java.io.File;

public class DownloadLauncher {
    public interface Callback {
        public void onFinished();
    }

    private Context context;
    /**
     * Set by checkAndDownload and read by the listeners at click time, so a second call changes
     * what an open dialog acts on.
     */
    String url;
    Callback callback;

    public DownloadLauncher(Callback cb) {
        callback = cb;
    }

    /**
     * Returns true only when the download started right away. It returns false whenever a dialog
     * was shown instead, even if a button on that dialog starts the download later.
     */
    public boolean checkAndDownload(Context ctx, String url) {
        this.context = ctx;
        this.url = url;

        boolean isWifi = NetworkUtil.isWifiConnected(context);
        boolean mobileAllowed = CacheConfig.isMobileNetworkAllowed();

        if (isWifi || mobileAllowed) {
            if (!handleExistingTask(url)) {
                startDownload(url);
                return true;
            }
        } else {
            if (!handleExistingTask(url)) {
                DialogUtil.createDialogBuilder(
                        context,
                        "当前为2G/3G/4G网络",
                        "当前手机通过移动网络上网，下载可能会产生流量费用，请选择是否下载。\r\n" + "您可以在设置中允许3G网络上传下载以便在移动网络下自动下载。")
                        .setPositiveButton("继续下载", new ContinueClickListener(this))
                        .setNegativeButton("取消下载", new CancelClickListener(this))
                        .show();
            }
        }

        return false;
    }

    // Returns true when a dialog about an existing task or an existing file was shown.
    private boolean handleExistingTask(String url) {
        boolean ret = false;

        DownloadItem downloadItem = App.getInstance().getNotificationStore().getDownloadModel().findByUrl(url);

        if (downloadItem != null) {
            // Status 0, 1, 3 or 4 counts as an existing task. Status 6 only blocks while its local
            // file is still on disk; if the file is gone, false is returned and a new download
            // proceeds.
            if (downloadItem.getStatus() == 3
                    || downloadItem.getStatus() == 1
                    || downloadItem.getStatus() == 0
                    || downloadItem.getStatus() == 4) {
                DialogUtil.createNoticeDialog(context,
                        "下载任务已存在",
                        "此文件的下载任务已经存在，不用再重复下载。",
                        null,
                        new DismissListener(this))
                        .show();

                ret = true;
            } else if (downloadItem.getStatus() == 6
                    && new File(downloadItem.getLocalFile()).exists()) {

                final String localPath = downloadItem.getLocalFile();
                DialogUtil.createDialogBuilder(context,
                        "下载文件已存在",
                        "此地址的下载文件已经存在，您可以打开文件或重新下载。")
                        .setPositiveButton("打开文件", new OpenFileClickListener(this, localPath))
                        .setNegativeButton("重新下载", new RedownloadClickListener(this))
                        .show();

                ret = true;
            }
        }

        return ret;
    }

    final void openLocalFile(String localPath) {
        Intent intent = new Intent(context, LocalFileActivity.class);
        intent.putExtra("filepath", localPath);
        context.startActivity(intent);
    }

    final void startDownload(String url) {
        DownloadItem downloadItem = new DownloadItem();

        downloadItem.setUrl(url);

        // The suffix check is case-sensitive: "a.apk" gets entry 1, while "a.APK" or any other url
        // gets entry 0.
        if (url.endsWith(".apk")) {
            downloadItem.setEntry(1);
            Toast.makeText(App.getInstance(),
                    "检查到应用程序安装包，已自动为您下载安装",
                    Toast.LENGTH_LONG).show();

        } else {
            downloadItem.setEntry(0);
            Toast.makeText(App.getInstance(),
                    "土拨鼠智能引擎正在自动为您下载文件",
                    Toast.LENGTH_LONG).show();
        }

        // After the item is handed to the service, the download list activity opens using the
        // context stored by checkAndDownload.
        DownloadService.startDownload(context, downloadItem.getUrl(), downloadItem);
        Intent intent = new Intent(context, DownloadActivity.class);
        context.startActivity(intent);
    }
}
