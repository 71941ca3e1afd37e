/*
 * TimerListener whose callbacks all have empty bodies; it fits where a listener is required but no
 * reaction is wanted, and subclasses can override only what they need.
 */
package ui.listener;

import timer.TimerListener;

/**
 * 空的计时监听
 */
public class EmptyTimeListener implements TimerListener {
    @Override
    public void onStarted() {

    }

    @Override
    public void onTick(int time) {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onTimeChanged(int time) {

    }

    @Override
    public void onIntervalStarted(int interval) {

    }

    @Override
    public void onIntervalFinished(int interval) {

    }
}
