/*
 * Calls StartupActivity.goToMain when run, on whatever thread runs it.
 */
package com.oblavik.cskqr.ui;

class StartupRunnable implements Runnable {
    final StartupActivity activity;

    StartupRunnable(StartupActivity base) {
        activity = base;
    }

    @Override
    public void run() {
        activity.goToMain();
    }
}
