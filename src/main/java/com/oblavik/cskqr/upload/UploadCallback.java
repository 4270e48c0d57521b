/*
 * Receives upload events: start, byte progress, and finish with status and URL.
 */
package com.oblavik.cskqr.upload;

public interface UploadCallback
{
    public void onStart();

    public void onFinish(int status, String fileUrl);

    public void onProgress(long uploadedSize, long fileSize);
}
