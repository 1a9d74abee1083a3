/*
 * Counts elapsed milliseconds on a single-thread scheduled executor. Each tick is handed to a
 * Handler created with the task, so the listener runs on the thread that called startTask, and
 * that thread needs a Looper. startTask cancels any earlier run and schedules a new task every
 * interval ms after a one-second delay. On each tick the posted Runnable adds interval to time and
 * reports the remaining and elapsed seconds. It shuts the executor down once time reaches
 * duration.
 */
package com.veltanex.view;

import android.os.Handler;

import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SugarTimer {

    public interface SugarTimerListener {
        void onChangeTime(int pCurrentTime, int pTime);
    }

    private SugarTimerTask task;
    private ScheduledExecutorService executor = null;
    private int interval;
    private int time;
    private int duration;
    private SugarTimerListener listener;
    /**
     * Each tick first records, for its worker thread, the hash of the task held in the task field.
     * The tick only proceeds when that recorded hash equals the running task's own hash.
     */
    private ConcurrentHashMap<Long, Integer> mThreadMap = new ConcurrentHashMap<Long, Integer>();

    public class SugarTimerTask extends TimerTask {

        Handler handler = new Handler();

        public long getThreadId() {
            return Thread.currentThread().getId();
        }

        @Override
        public void run() {
            mThreadMap.putIfAbsent(task.getThreadId(), task.hashCode());
            if (mThreadMap.get(getThreadId()).equals(new Integer(this.hashCode()))) {
                handler.post(new Runnable() {
                    public void run() {
                        // Example: with interval 1000 and duration 5000, time goes 1000 through
                        // 5000. The listener receives remaining 4, 3, 2, 1, 0 with elapsed 1 to 5,
                        // and the executor stops at 5000.
                        time += interval;
                        if (listener != null) {
                            listener.onChangeTime(getCurrentTime(), getTime() / 1000);
                        }
                        // When duration is left at 0, the first tick already meets this test, so
                        // setDuration must be called before start to get more than one tick.
                        if (time >= duration) {
                            if (executor != null) {
                                executor.shutdownNow();
                            }
                        }
                    }
                });
            }
        }
    }

    public SugarTimer(int pInterval) {
        interval = pInterval;
        duration = 0;
        time = 0;
    }

    public void cancelTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    public int getCurrentTime() {
        // Remaining seconds are rounded to the nearest whole second and clamped at 0: duration
        // 5000 with time 3500 gives round(1.5) = 2.
        int currentTime = Math.round((duration - time) / 1000f);
        return (currentTime < 0) ? 0 : currentTime;
    }

    public int getTime() {
        return (time < 0) ? 0 : time;
    }

    public void release() {
        listener = null;
        cancelTask();
        mThreadMap.clear();
        mThreadMap = null;
    }

    /**
     * Only clears the elapsed count; a running schedule keeps ticking from zero.
     */
    public void reset() {
        time = 0;
    }

    public void setDuration(int pDuration) {
        duration = pDuration;
    }

    public void setSugarTimerListener(SugarTimerListener pListener) {
        listener = pListener;
    }

    public void setTime(int pTime) {
        if (pTime < 0) {
            time = 0;
        } else {
            time = pTime;
        }
    }

    public void start() {
        startTask();
    }

    public void startTask() {
        cancelTask();
        // cancelTask leaves executor null, so every start creates a fresh executor and thread.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        task = new SugarTimerTask();
        // interval must be positive, because scheduleAtFixedRate throws IllegalArgumentException
        // for a zero or negative period.
        executor.scheduleAtFixedRate(task, 1000, interval, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        cancelTask();
    }
}
