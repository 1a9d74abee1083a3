// Stand-in for an outside HTTP library (com.adlib.network): one HTTP(S) request with HttpURLConnection
// on a background thread, at most MAX_RUNNING at once, answered on the main thread.
package com.adlib.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiRequest implements Runnable {
    private static final int MAX_RUNNING = 8;
    private static final int TIMEOUT_MS = 15000;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static int sRunning;

    private final Network.Listener mListener;
    private final String mUrl;
    private final Network.HttpMethod mMethod;
    private final JSONObject mBody;
    private final boolean mStarted;
    private volatile boolean mCancelled;

    /** Starts the request at once when fewer than MAX_RUNNING are running; canStart() tells whether it did. */
    public ApiRequest(Context context, Network.Listener listener, String url, Network.HttpMethod method, JSONObject body) {
        mListener = listener;
        mUrl = url;
        mMethod = method;
        mBody = body;
        mStarted = acquire();
        if (mStarted) {
            new Thread(this, "ApiRequest").start();
        }
    }

    private static synchronized boolean acquire() {
        if (sRunning >= MAX_RUNNING) {
            return false;
        }
        sRunning++;
        return true;
    }

    private static synchronized void release() {
        sRunning--;
    }

    /** Whether this request started (false when too many were running). */
    public boolean canStart() {
        return mStarted;
    }

    /** The listener will not be called. */
    public void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        NetworkResponse response;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(mMethod.name());
            if (mMethod == Network.HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write((mBody == null ? "" : mBody.toString()).getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = "";
            if (in != null) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                in.close();
            }
            response = new NetworkResponse(code, body);
        } catch (Exception e) {
            response = new NetworkResponse(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            release();
        }
        final NetworkResponse result = response;
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled && mListener != null) {
                    mListener.finishLoad(result);
                }
            }
        });
    }
}
