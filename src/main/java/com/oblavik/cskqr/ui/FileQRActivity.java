/*
 * Shares a local file by turning a download link into a QR code. On create it shows the file's
 * name or, when a package name is given, the app's label and icon. startUpload then checks the
 * size, builds an OSS uploader and starts a worker on a new thread. shareFile first asks the
 * server whether a link already exists for the file's MD5 and the chosen duration. A link found
 * there is posted to the handler; otherwise the file is uploaded to OSS with a transfer listener.
 * showResult and updateProgress touch views, so they must run on the main thread, and the link
 * kept in shareLink feeds copyLink.
 */
package com.oblavik.cskqr.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblavik.cskqr.R;
import com.oblavik.cskqr.bean.DeviceFileBean;
import com.oblavik.cskqr.data.CatalogHelper;
import com.oblavik.cskqr.upload.OssCredentialProvider;
import com.oblavik.cskqr.upload.OssUploader;
import com.oblavik.cskqr.util.CacheConfig;
import com.oblavik.cskqr.util.Md5Util;
import com.oblavik.cskqr.util.RandomUtil;
import com.oblavik.cskqr.util.RequestBuilder;
import com.oblavik.util.Logger;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class FileQRActivity extends ThemedActivity {

    private static final String TAG = "FileQRActivity";

    /**
     * Message codes for the handler; shareFile sends MSG_UPLOAD_DONE when the server already has a
     * link.
     */
    static final int MSG_PROGRESS = 1;
    static final int MSG_UPLOAD_DONE = 2;

    /**
     * Size in pixels of the QR bitmap; drawQrCode fills a pixel array of 400 × 400 = 160,000
     * entries from it.
     */
    private static final int QR_WIDTH = 400;
    private static final int QR_HEIGHT = 400;

    /**
     * Uploads go to this region endpoint unless the "pref_oss_endpoint" setting names another, with
     * the "userupload" bucket set in initUploader.
     */
    private static final String OSS_ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";

    private OssUploader uploader;

    private String filePath;

    /**
     * Set by shareFile on a server hit and by showResult; copyLink does nothing while it is empty.
     */
    private String shareLink;

    private String packageName;

    /**
     * Only the size check sets it; when it is null, a failed showResult falls back to a generic
     * network message.
     */
    private String errorMessage;

    private ImageView qrImageView;
    private TextView statusText;
    private TextView copyText;
    private ProgressBar progressBar;

    private ImageView fileIconView;
    private TextView fileInfoText;

    private CatalogHelper credentials;

    Handler handler = new FileQRHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_qr);

        qrImageView = (ImageView) findViewById(R.id.qr_imageview);
        statusText = (TextView) findViewById(R.id.qrstatus_textview);
        fileIconView = (ImageView) findViewById(R.id.fileicon_imageview);
        fileInfoText = (TextView) findViewById(R.id.fileinfo_textview);

        copyText = (TextView) findViewById(R.id.copy_textview);
        copyText.setTextColor(Color.GRAY);
        copyText.setOnClickListener(new FileQRRefreshClickListener(this));

        progressBar = (ProgressBar)findViewById(R.id.uploadprogress);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        if(getIntent() != null) {
            packageName = getIntent().getStringExtra("package");
            filePath = getIntent().getStringExtra("filepath");
        }


        initTitleBar(0);
        if(null != getTitleBar() && getTitleBar().areViewsBound()) {
            getTitleBar().setBackButtonVisible(true);
            getTitleBar().setFunctionButtonVisible(false);
            getTitleBar().setTitle(getTitle().toString());
        }

        showFileInfo();

    }

    private void initUploader() {
        // Built only on the first call; later calls reuse the same uploader.
        if (uploader == null) {
            OssCredentialProvider credentialProvider = new OssCredentialProvider();

            ClientConfiguration clientConfiguration = new ClientConfiguration();
            clientConfiguration.setConnectionTimeout(15 * 1000); // 连接超时15秒
            clientConfiguration.setSocketTimeout(15 * 1000); // socket超时15秒
            clientConfiguration.setMaxConcurrentRequest(5); // 最大并发请求数5个
            clientConfiguration.setMaxErrorRetry(2); // 失败后最大重试2次

            OSSClient client = new OSSClient(
                    getApplicationContext(),
                    CacheConfig.get("pref_oss_endpoint", OSS_ENDPOINT),
                    credentialProvider,
                    clientConfiguration
            );
            uploader = new OssUploader(client, "userupload");
        }
    }


    private void showFileInfo() {

        // With no package name the file's own name and a default icon are shown. A failed package
        // lookup is logged and leaves both views as the layout set them.
        if(TextUtils.isEmpty(packageName)) {
            File file = new File(filePath);
            fileInfoText.setText(file.getName());
            fileIconView.setImageResource(R.drawable.file_icon_default);
        } else {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName,0);

                fileInfoText.setText(packageInfo.applicationInfo.loadLabel(getPackageManager()));
                fileIconView.setImageDrawable(packageInfo.applicationInfo.loadIcon(getPackageManager()));

            } catch (Exception e) {
                Logger.e(TAG, e.toString());
            }
        }

        // The upload starts as soon as the info is shown, so every creation of the activity shares
        // the file again.
        statusText.setText("正在生成二维码,请稍等......");
        startUpload();

    }


    /**
     * 复制链接
     */
    final void copyLink() {
        if (!TextUtils.isEmpty(shareLink)) {
            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(shareLink);  //将内容放入粘贴管理器,在别的地方长按选择"粘贴"即可

            Toast.makeText(this,"链接已复制到剪贴板", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Reads filePath in both branches, so the "filepath" extra is needed even when a package name
     * is given.
     */
    private void startUpload() {

        // 上传文件大小限制为100MB
        if (new File(filePath).length() > 104857600L) {
            errorMessage = "只能分享小于100Mb的文件。";
            showResult(false, null);
        } else {
            initUploader();
            if (uploader == null) {
                showResult(false, null);
            } else {
                // 开始上传
                new Thread(new FileQRUpdateRunnable(this)).start();
            }
        }
    }


    /**
     * Hashes the whole file and asks the server whether a share link exists for that MD5 and
     * duration, sending both as query parameters built by RequestBuilder and as form fields. It
     * blocks until the response arrives. It returns the data url only for a successful response
     * whose bean is valid; an HTTP error, an IO or JSON failure, or an invalid bean all give null.
     */
    private String requestShareUrl() {
        String md5 = Md5Util.fileMd5(filePath);
        String duration = CacheConfig.getDuration();

        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.path("/file/activefile")
                .param("file", md5, true)
                .param("duration", duration, true);

        OkHttpClient client = new OkHttpClient();

        RequestBody body = new FormEncodingBuilder()
                .add("file", md5)
                .add("duration", duration)
                .build();
        Request request = new Request.Builder()
                .url(requestBuilder.buildUrl())
                .post(body)
                .build();

        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String jsonString = response.body().string();

                Gson gson = new Gson();
                DeviceFileBean fileBean = gson.fromJson(jsonString, DeviceFileBean.class);

                if (fileBean != null && fileBean.isValid()) {

                    return fileBean.getData().url;
                }
            } else {
                // A successful body is read and closed by string(); this closes the unread body of
                // a failed response.
                response.body().close();
            }
        } catch (IOException | JsonParseException e) {
            Logger.e(TAG, e.toString());
        }

        return null;
    }

    /**
     * Blocks on the network, so it must run off the main thread. A found link goes to the handler;
     * otherwise upload progress and the result go to the transfer listener.
     */
    final void shareFile() {

        String link = requestShareUrl();
        if (!TextUtils.isEmpty(link)) {
            shareLink = link;
            // The link rides as the message object.
            Message msg = handler.obtainMessage(MSG_UPLOAD_DONE, 0, 0, link);
            handler.sendMessage(msg);

        } else {
            String fileName = new File(filePath).getName();
            String tail = fileName;

            // Keeps at most the last 10 characters of the name. my_report_final.pdf (19
            // characters) becomes _final.pdf, so the key ends <hash>__final.pdf; names of 10
            // characters or fewer are used whole.
            if (fileName.length() > 10) {
                tail = fileName.substring(fileName.length() - 10);
            }

            String random = RandomUtil.randomString(20);
            // Hashing the current time together with 20 random characters gives each key its own
            // name, even for files with the same name uploaded on the same day.
            String name = Md5Util.md5Hex(System.currentTimeMillis() + random);
            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());


            // 每一天的文件在同一个子目录
            uploader.upload("tbs/" + currentDate + "/" +  name + "_" + tail, filePath, new FileQRTransferListener(this));
        }
    }

    void updateProgress(long current, long total) {

        // Multiplying by 100L before dividing keeps the arithmetic in long: 512 of 1024 bytes
        // gives 50. total must be positive, since zero throws ArithmeticException. The cap holds
        // the bar at 99 until showResult hides it.
        int p = (int)(100L * current / total);
        if (p >= 100) {
            p = 99;
        }

        progressBar.setProgress(p);
    }


    /**
     * 显示结果
     */
    void showResult(boolean success, String link) {
        if (!TextUtils.isEmpty(link)) {
            copyText.setTextColor(getResources().getColor(R.color.colorPrimary));
            shareLink = link;
            drawQrCode(link);
            qrImageView.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(packageName)) {
                statusText.setText(fileInfoText.getText() + "\r\n请用[土拨鼠]扫描上面的二维码来下载");

            } else {
                statusText.setText(fileInfoText.getText() + "\r\n请用[土拨鼠]扫描上面的二维码来安装");
            }

            progressBar.setVisibility(View.GONE);

        } else {
            copyText.setTextColor(Color.GRAY);
            qrImageView.setImageResource(R.drawable.status_error);
            qrImageView.setVisibility(View.VISIBLE);
            if(TextUtils.isEmpty(errorMessage)) {
                statusText.setText("生成失败，可能网络异常，请稍后再试");
            } else {
                statusText.setText(errorMessage);
            }

            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Empty content returns without touching the image, and a WriterException is printed, leaving
     * the image as it was. The first encoding is only printed; the bitmap comes from the second
     * one, which sets the UTF-8 character set.
     */
    private void drawQrCode(String content) {

        Bitmap qr;
        try {
            //判断内容是否为空
            if (content == null || "".equals(content) || content.length() < 1) {
                return;
            }
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix byteMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
            System.out.println("w:" + byteMatrix.getWidth() + "h:" + byteMatrix.getHeight());
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH,
                    QR_HEIGHT, hints);
            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
            for (int y = 0; y < QR_HEIGHT; y++) {//行
                for (int x = 0; x < QR_WIDTH; x++) {//列
                    // Row-major index: module (3, 2) lands at 2 × 400 + 3 = 803. Set modules
                    // become opaque black and all others opaque white.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * QR_WIDTH + x] = 0xff000000;
                    } else {
                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                    }
                }
            }
            //生成二维码图片的格式，使用ARGB_8888
            qr = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
            qr.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
            qrImageView.setImageBitmap(qr);
        } catch (WriterException e) {

            e.printStackTrace();
        }
    }

}
