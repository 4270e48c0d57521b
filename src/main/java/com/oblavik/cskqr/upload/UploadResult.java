/*
 * Copies the bucket, key, ETag, location, request id, response headers and status code from an SDK
 * completion result into an UploadResult.
 */
package com.oblavik.cskqr.upload;

import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;

public class UploadResult extends CompleteMultipartUploadResult
{
    public UploadResult(CompleteMultipartUploadResult result)
    {
        this.setBucketName(result.getBucketName());
        this.setObjectKey(result.getObjectKey());
        this.setETag(result.getETag());
        this.setLocation(result.getLocation());
        this.setRequestId(result.getRequestId());
        this.setResponseHeader(result.getResponseHeader());
        this.setStatusCode(result.getStatusCode());
    }
}
