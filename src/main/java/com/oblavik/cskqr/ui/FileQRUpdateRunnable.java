/*
 * Runnable that calls shareFile on the file QR activity on whatever thread runs it.
 */
package com.oblavik.cskqr.ui;

class FileQRUpdateRunnable implements Runnable {
    final FileQRActivity target;

    FileQRUpdateRunnable(FileQRActivity activity) {
        target = activity;
    }

    @Override
    public void run() {
        target.shareFile();
    }
}
