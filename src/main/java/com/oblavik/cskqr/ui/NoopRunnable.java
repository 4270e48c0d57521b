/*
 * Runnable whose run method does nothing; it only holds the downloading fragment.
 */
package com.oblavik.cskqr.ui;

class NoopRunnable implements Runnable {
    final DownloadingFragment target;

    NoopRunnable(DownloadingFragment fragment) {
        target = fragment;
    }

    @Override
    public void run() {
    }
}
