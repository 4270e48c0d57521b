/*
 * Holds the settings for one multipart upload: target bucket, object key, local file path, part
 * size in bytes, and an optional progress callback. It extends OSSRequest so that it fits the
 * SDK's request model. UploadTask reads the bucket, key, path and part size from it. The setters
 * let a caller change any field after construction.
 */
package com.oblavik.cskqr.upload;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.OSSRequest;

public class UploadRequest extends OSSRequest
{
    private String bucketName;
    private String objectKey;
    private String localFilePath;
    private OSSProgressCallback<UploadRequest> progressCallback;
    /**
     * UploadTask uses this both to split the file and to work out where a resumed upload starts,
     * so it must be positive.
     */
    private int partSize;

    public OSSProgressCallback<UploadRequest> getProgressCallback()
    {
        return this.progressCallback;
    }

    public void setProgressCallback(OSSProgressCallback<UploadRequest> progressCallback)
    {
        this.progressCallback = progressCallback;
    }

    /**
     * The progress callback is not set here and stays null until setProgressCallback is called.
     */
    public UploadRequest(String bucketName, String objectKey, String localFilePath, int partSize)
    {
        this.bucketName = bucketName;
        this.objectKey = objectKey;
        this.localFilePath = localFilePath;
        this.partSize = partSize;
    }

    public String getBucketName()
    {
        return this.bucketName;
    }

    public void setBucketName(String bucketName)
    {
        this.bucketName = bucketName;
    }

    public String getObjectKey()
    {
        return this.objectKey;
    }

    public void setObjectKey(String objectKey)
    {
        this.objectKey = objectKey;
    }

    public String getLocalFilePath()
    {
        return this.localFilePath;
    }

    public void setLocalFilePath(String localFilePath)
    {
        this.localFilePath = localFilePath;
    }

    public int getPartSize()
    {
        return this.partSize;
    }

    public void setPartSize(int partSize)
    {
        this.partSize = partSize;
    }
}
