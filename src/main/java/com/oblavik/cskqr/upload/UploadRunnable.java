/*
 * Adapts an UploadTask to Runnable for executors; run simply calls the task's run.
 */
package com.oblavik.cskqr.upload;

class UploadRunnable implements Runnable
{
    final MultiPartUploader uploader;
    final UploadTask task;

    UploadRunnable(MultiPartUploader uploader, UploadTask task)
    {
        this.uploader = uploader;
        this.task = task;
    }
    public void run()
    {
        task.run();
    }
}
