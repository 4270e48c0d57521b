/*
 * Adapts the OSS per-part progress callback to the task's UploadCallback by turning progress
 * within one part into progress across the whole file.
 */
package com.oblavik.cskqr.upload;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.UploadPartRequest;

class UploadProgressCallback implements OSSProgressCallback
{
    final UploadTask task;
    UploadProgressCallback(UploadTask task)
    {
        this.task = task;
    }

    public void onProgress(Object request, long currentSize, long totalSize)
    {
        reportProgress((UploadPartRequest)request, currentSize, totalSize);
    }

    public void reportProgress(UploadPartRequest request, long currentSize, long totalSize)
    {
        if(task.callback != null) {
            // uploadedLength counts only the parts that have finished. For part 3 of 256 KiB
            // parts, 10000 bytes sent reports 524288 + 10000 = 534288.
            task.callback.onProgress(task.uploadedLength + currentSize, task.fileLength);
        }
    }
}
