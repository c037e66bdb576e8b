/*
 * Runs work on a daemon thread again and again while the state is START, sleeping sleepTime
 * milliseconds after each pass and, if asked, once before the first. The state starts as STOP, so
 * setState(START) must come before start(), or during the first sleep, or run returns without any
 * work; STOP ends the loop after the current sleep.
 */
package org.ixrilix.common.service;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 상태가 START 인 동안 sleep time 마다 work 를 실행하는 서비스
 */
public abstract class Service extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(Service.class);

    public enum State {
        START, STOP
    }

    private State state = State.STOP;
    private long sleepTime = 1000L;
    private boolean isSleepToStart = false;

    public Service() {
        setDaemon(true);
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setSleepTime(long sleepTime) {
        this.sleepTime = sleepTime;
    }

    /**
     * @param isSleepToStart true 면 첫 work 전에 sleep time 만큼 대기
     */
    public void setSleepToStart(boolean isSleepToStart) {
        this.isSleepToStart = isSleepToStart;
    }

    @Override
    public void run() {
        try {
            if (isSleepToStart) {
                Thread.sleep(sleepTime);
            }
            while (state == State.START) {
                try {
                    work();
                } catch (Exception e) {
                    // A failing work is only logged and the loop goes on; only an interrupt ends
                    // it early.
                    logger.error(e.getMessage(), e);
                }
                Thread.sleep(sleepTime);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 주기마다 수행할 작업
     */
    public abstract void work();
}
