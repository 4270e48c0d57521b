/*
 * Checks an object key and a local file path before it hands the upload to a single
 * MultiPartUploader that uses 256 KiB parts. upload returns null, logs the reason and does not
 * touch the callback when the key or path is empty or the file does not exist. Otherwise it
 * returns the task that the MultiPartUploader creates.
 */
package com.oblavik.cskqr.upload;

import android.text.TextUtils;

import com.alibaba.sdk.android.oss.OSS;
import com.oblavik.util.Logger;

import java.io.File;

public class OssUploader
{
    /**
     * 1024 * 256 = 262144 bytes per part.
     */
    private static final int PART_SIZE = 1024 * 256;
    private OSS oss;
    private String bucketName;
    private MultiPartUploader multiPartUploader;

    public OssUploader(OSS oss, String bucketName)
    {
        this.oss = oss;
        this.bucketName = bucketName;

        this.multiPartUploader = new MultiPartUploader(oss, bucketName, PART_SIZE);
    }

    public UploadTask upload(String objectKey, String localFilePath, UploadCallback callback)
    {
        UploadTask task = null;

        if(TextUtils.isEmpty(objectKey)) {
            Logger.d("AsyncMultiPartUpload", "Object is null");
        } else if(TextUtils.isEmpty(localFilePath)) {
            Logger.d("AsyncMultiPartUpload", "localFile is null");
        } else {
            File file = new File(localFilePath);
            if(!file.exists()) {
                Logger.d("AsyncMultiPartUpload", "FileNotExist");
                Logger.d("LocalFile", localFilePath);
            }
            else {
                Logger.info("MultiPartUpload", localFilePath);
                // The task and its callback come entirely from MultiPartUploader.
                task = this.multiPartUploader.upload(objectKey, localFilePath, callback);
            }
        }
        return task;
    }
}
