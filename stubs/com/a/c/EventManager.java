// Stand-in for an outside tracking-event library: sends queued beacon GETs in order, one at a time,
// on a background thread; retries a failed one after a wait, dropping it after MAX_RETRIES; holds the
// queue while paused.
package com.a.c;

import android.content.Context;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;

public class EventManager {

    public interface EventListener {
        void onStartEvent(String eventName);

        void onRetryEvent(String eventName, int waitSec);

        void onFinishEvent(String eventName, boolean isSuccess);
    }

    private static final int RETRY_WAIT_SEC = 5;
    private static final int MAX_RETRIES = 3;
    private static final int TIMEOUT_MS = 10000;

    private static final LinkedList<String> sQueue = new LinkedList<String>();
    private static volatile EventListener sListener;
    private static boolean sPaused;
    private static Thread sThread;

    /** Starts sending; events queued before this wait for it. */
    public static synchronized void init(Context context) {
        if (sThread == null) {
            sThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    sendLoop();
                }
            }, "EventManager");
            sThread.setDaemon(true);
            sThread.start();
        }
    }

    public static void setEventListener(EventListener listener) {
        sListener = listener;
    }

    public static synchronized void pause() {
        sPaused = true;
    }

    public static synchronized void resume() {
        sPaused = false;
        EventManager.class.notifyAll();
    }

    static synchronized void add(String url) {
        sQueue.add(url);
        EventManager.class.notifyAll();
    }

    /** Waits while paused or empty, then returns the head of the queue (left in place until done). */
    private static synchronized String next() throws InterruptedException {
        while (sPaused || sQueue.isEmpty()) {
            EventManager.class.wait();
        }
        return sQueue.peek();
    }

    private static synchronized void removeHead() {
        sQueue.remove();
    }

    private static void sendLoop() {
        int failures = 0;
        try {
            while (true) {
                String url = next();
                EventListener listener = sListener;
                if (listener != null) {
                    listener.onStartEvent(url);
                }
                boolean ok = send(url);
                if (ok || ++failures > MAX_RETRIES) {
                    removeHead();
                    failures = 0;
                    if (listener != null) {
                        listener.onFinishEvent(url, ok);
                    }
                } else {
                    if (listener != null) {
                        listener.onRetryEvent(url, RETRY_WAIT_SEC);
                    }
                    Thread.sleep(RETRY_WAIT_SEC * 1000L);
                }
            }
        } catch (InterruptedException e) {
        }
    }

    private static boolean send(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
