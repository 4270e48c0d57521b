/*
 * Polls the app's own received and sent byte totals once a second on a Timer thread for as long as
 * the service exists. It can only be started, not bound.
 */
package com.oblavik.cskqr.service;

import android.app.Service;
import android.content.Intent;
import android.net.TrafficStats;
import android.os.IBinder;
import android.os.Process;

import java.util.Timer;

/**
 * While started, samples the app's network traffic every second.
 */
public class TrafficCounterService extends Service {
    private Timer timer;
    /**
     * Volatile so that values written on the timer thread are visible to other threads.
     */
    private volatile long rxBytes;
    private volatile long txBytes;

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        // The zero delay takes the first sample at once, then one every 1000 ms until onDestroy
        // cancels the timer.
        timer.schedule(new CounterTask(this), 0, 1000);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Runs on the Timer's thread.
     */
    void onTimerTick() {
        rxBytes = TrafficStats.getUidRxBytes(Process.myUid());
        txBytes = TrafficStats.getUidTxBytes(Process.myUid());
    }
}
