/*
 * Wraps an InputStream and reports progress to an OSS progress callback, about every hundredth of
 * totalSize and once more at the exact total.
 */
package com.oblavik.cskqr.upload;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream
{
    private InputStream source;
    private OSSProgressCallback listener;
    private long totalSize;
    private long readCount = 0;
    private long step = 1;

    public ProgressInputStream(InputStream source, OSSProgressCallback listener, long totalSize)
    {
        this.source = source;
        this.listener = listener;
        this.totalSize = totalSize;

        // With totalSize 1000, step is 10, so a report goes out on every tenth byte. When
        // totalSize is 100 or less, step stays 1 and every byte is reported.
        if(totalSize > 100) {
            step = totalSize / 100;
        }
    }

    public int read() throws IOException
    {
        int c = source.read();
        readCount++;

        if(readCount % step == 0 || readCount == totalSize) {
            // The request argument is always null here.
            listener.onProgress(null, readCount, totalSize);
        }
        return c;
    }
}
