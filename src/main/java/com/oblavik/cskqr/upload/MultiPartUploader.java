/*
 * Each upload call wraps bucket, key, local path and part size in an UploadRequest. That request
 * is paired with the OSS client and callback in an UploadTask and queued on a cached thread pool.
 * The task is returned at once, so the caller keeps a handle while the upload runs elsewhere.
 */
package com.oblavik.cskqr.upload;

import com.alibaba.sdk.android.oss.OSS;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds the request and task of one multipart upload and runs the task off the calling thread.
 */
public class MultiPartUploader
{
    private OSS oss;
    private String bucketName;
    private int partSize;
    /**
     * A cached pool starts a new thread when none is idle, so concurrent uploads do not wait for
     * each other.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    public MultiPartUploader(OSS oss, String bucketName, int partSize)
    {
        this.oss = oss;
        this.bucketName = bucketName;
        this.partSize = partSize;
    }

    public UploadTask upload(String objectKey, String localFilePath, UploadCallback callback)
    {
        UploadRequest request = new UploadRequest(bucketName, objectKey, localFilePath, partSize);
        UploadTask task = new UploadTask(oss, request, callback);
        executor.execute(new UploadRunnable(this, task));
        return task;
    }
}
