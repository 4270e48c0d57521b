/*
 * Timer task whose every run forwards one tick to the traffic counter service's onTimerTick.
 */
package com.oblavik.cskqr.service;

import java.util.TimerTask;

class CounterTask extends TimerTask {
    final TrafficCounterService service;

    CounterTask(TrafficCounterService service) {
        this.service = service;
    }

    @Override
    public void run() {
        this.service.onTimerTick();
    }
}
