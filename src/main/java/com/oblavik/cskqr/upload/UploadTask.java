/*
 * Performs one multipart upload to OSS, then asks the app server for a download URL. run fixes the
 * order: prepare hashes the file and signals start, initiateUpload obtains an upload id,
 * uploadParts lists any parts already on the server, skips that many bytes of the file, uploads
 * the remaining parts and completes the upload, and requestDownloadUrl posts the key and hash. The
 * pause and finish flags are synchronized so that another thread can pause the task, and the check
 * happens between parts. UploadProgressCallback reads uploadedLength and fileLength directly.
 */
package com.oblavik.cskqr.upload;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.ListPartsRequest;
import com.alibaba.sdk.android.oss.model.ListPartsResult;
import com.alibaba.sdk.android.oss.model.PartETag;
import com.alibaba.sdk.android.oss.model.PartSummary;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;
import com.alibaba.sdk.android.oss.model.UploadPartResult;
import com.google.gson.Gson;
import com.oblavik.cskqr.bean.DeviceFileBean;
import com.oblavik.cskqr.util.CacheConfig;
import com.oblavik.cskqr.util.Md5Util;
import com.oblavik.cskqr.util.RequestBuilder;
import com.oblavik.util.Logger;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UploadTask
{
    private static final String TAG = "PauseableUploadTask";
    private OSS oss;
    private UploadRequest request;
    /**
     * Collects the tags of both listed and newly uploaded parts, in part order, for the completion
     * request.
     */
    private List<PartETag> partETags = new ArrayList<>();

    UploadCallback callback;
    /**
     * Both fields are package-visible so that UploadProgressCallback can read them. uploadedLength
     * only grows after a whole part succeeds.
     */
    long uploadedLength = 0l;
    long fileLength = 0l;

    private boolean paused = false;
    private boolean finished = false;
    private String fileMd5;
    /**
     * This is non-null only after completeMultipartUpload succeeds. It decides the finish status
     * and whether a URL is requested.
     */
    private CompleteMultipartUploadResult result = null;

    public UploadTask(OSS oss, UploadRequest request, UploadCallback callback)
    {
        this.oss = oss;
        this.request = request;
        this.callback = callback;
    }

    public synchronized void pause()
    {
        paused = true;
    }

    public synchronized boolean isPaused()
    {
        return paused;
    }

    public synchronized void finish()
    {
        finished = true;
    }

    public synchronized boolean isFinished()
    {
        return finished;
    }

    public void run()
    {
        String urlPath = null;

        try {
            prepare();
            String uploadId = initiateUpload();
            if(!TextUtils.isEmpty(uploadId)) {
                uploadParts(uploadId);

                urlPath = requestDownloadUrl();
            }
        } catch(Exception e) {
            Logger.e(TAG, e.toString());
        } finally{
            if(callback != null) {
                // Status 0 means the upload completed. Status 1 covers failure, an empty upload
                // id, and a pause, and in those cases urlPath is null.
                callback.onFinish(result == null ? 1 : 0, urlPath);
            }
        }
    }

    public void prepare()
    {
        // The hash is computed before any upload and sent later as filemd5.
        fileMd5 = Md5Util.fileMd5(request.getLocalFilePath());
        if(callback != null) {
            callback.onStart();
        }
    }

    public String initiateUpload() throws ClientException, ServiceException
    {
        String bucketName = request.getBucketName();
        String objectKey = request.getObjectKey();
        InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(bucketName, objectKey);
        // This is a blocking call, and its exceptions propagate to run's catch.
        InitiateMultipartUploadResult initResult = oss.initMultipartUpload(initRequest);
        return initResult.getUploadId();
    }

    public void uploadParts(String uploadId)
            throws ClientException, ServiceException, IOException
    {
        String bucketName = request.getBucketName();
        String objectKey = request.getObjectKey();
        String localFilePath = request.getLocalFilePath();
        InputStream input = null;

        try {
            int partSize = request.getPartSize();
            ListPartsRequest listRequest = new ListPartsRequest(bucketName, objectKey, uploadId);
            ListPartsResult listResult = oss.listParts(listRequest);
            Logger.info("ListPartsFound", String.valueOf(listResult.getParts().size()));
            for(PartSummary summary : listResult.getParts()) {
                partETags.add(new PartETag(summary.getPartNumber(), summary.getETag()));
            }
            long summarySize = 0;
            // Resume with the part after those already uploaded
            int partNumber = partETags.size() + 1;
            File file = new File(localFilePath);
            fileLength = file.length();
            // Worked example: a 614400-byte file with 262144-byte parts gives 2 full parts plus
            // 90112 left over, so partCount is 3.
            int partCount = (int)(fileLength / partSize) + (fileLength % partSize == 0 ? 0 : 1);
            // If every part is already listed, uploadedLength equals fileLength, the part loop is
            // skipped, and the upload completes with the listed tags.
            if(partNumber > partCount) {
                uploadedLength = fileLength;
            } else {
                uploadedLength = ((long) partNumber - 1) * partSize;
            }
            input = new FileInputStream(file);
            // skip may skip fewer bytes than asked, so it repeats until the resume offset is
            // reached.
            while(summarySize < uploadedLength) {
                long skipped = input.skip(uploadedLength - summarySize);
                if(skipped == -1) {
                    break;
                }

                summarySize += skipped;
            }
            if(summarySize != uploadedLength) {
                throw new IOException("Skip failed! [fileLength]: " + fileLength + " [needSkip]: " + uploadedLength);
            }
            else {
                while(partNumber <= partCount) {
                    UploadPartRequest partRequest = new UploadPartRequest(bucketName, objectKey, uploadId, partNumber);
                    partRequest.setProgressCallback(new UploadProgressCallback(this));
                    // Continuing the example, resuming at part 3 with uploadedLength 524288 gives
                    // 524288 + 262144 > 614400, so the last chunk is 90112 bytes.
                    int chunkSize = (int) ((uploadedLength + partSize) <= fileLength ? partSize : fileLength - uploadedLength);
                    partRequest.setPartContent(IOUtils.readStreamAsBytesArray(input, chunkSize));
                    UploadPartResult partResult = oss.uploadPart(partRequest);
                    partETags.add(new PartETag(partNumber, partResult.getETag()));
                    // Advancing this only after uploadPart returns moves the base that the
                    // progress reports build on.
                    uploadedLength += chunkSize;
                    ++partNumber;
                    Logger.info("UploadPartIndex", String.valueOf(partNumber - 1));
                    Logger.info("UploadPartSize", String.valueOf(uploadedLength));
                    // A paused task stops without completing the upload
                    if(isPaused()) {
                        return;
                    }
                }
                CompleteMultipartUploadRequest completeRequest = new CompleteMultipartUploadRequest(bucketName, objectKey, uploadId, partETags);
                result = oss.completeMultipartUpload(completeRequest);
                finish();
                return;
            }
        } catch(Exception e) {
            Logger.e(TAG, e.toString());
        } finally {
            // The file stream is closed on every path, including a pause.
            IOUtils.safeClose(input);
        }
    }

    public String requestDownloadUrl()
    {
        String urlPath = null;

        // No request is made unless the upload completed.
        if(result != null) {
            String duration = CacheConfig.getDuration();
            OkHttpClient client = new OkHttpClient();
            RequestBuilder builder = new RequestBuilder();
            // The query carries the object key, bucket, cache duration and file hash. The form
            // body repeats the bucket and key.
            builder.path("/upload/makeurl").param("objectkey", result.getObjectKey(), true)
                    .param("bucket", result.getBucketName(), true)
                    .param("duration", duration, false)
                    .param("filemd5", fileMd5, false);
            RequestBody requestBody = new FormEncodingBuilder().add("bucket", result.getBucketName())
                    .add("objectkey", result.getObjectKey()).build();
            Request request = new Request.Builder().url(builder.buildUrl()).post(requestBody).build();
            try {
                Response response = client.newCall(request).execute();
                if(response.isSuccessful()) {
                    String json = response.body().string();
                    Gson gson = new Gson();
                    DeviceFileBean bean = gson.fromJson(json, DeviceFileBean.class);
                    // Only a successful response with a valid bean gives a URL. A Gson parse
                    // exception is not an IOException, so it reaches run's catch and leaves
                    // urlPath null.
                    if(bean.isValid()) {
                        urlPath = bean.getData().url;
                    }
                }
            } catch(IOException e) {
                Logger.e(TAG, e.toString());
            }
        }
        return urlPath;
    }
}
