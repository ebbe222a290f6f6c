/*
 * Runs a subclass's blocking send on a new thread and hands the outcome to a listener, either on
 * that worker thread or posted to a chosen looper. A thrown exception becomes an Error with a
 * fixed code and a null result. The static get helper performs a plain GET and returns the body as
 * UTF-8 text. Set the listener and looper before calling fire, because the worker reads them when
 * it finishes.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.Error;
import com.synomex.utils.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Base of a request to the socket host: fire() sends it off the main thread and delivers the
 * answer to the listener on the given looper.
 */
public abstract class WebSocketClientEvent {

    /**
     * The only error code this class produces, used for every exception thrown by send.
     */
    public static final int ERROR_REQUEST_FAILED = 1001;

    protected final Context context;
    protected final Object data;
    private IWebSocketClientEvent listener;
    private Looper looper;

    public WebSocketClientEvent(Context context, Object data) {
        // Keeps the application context, not the one passed in, for subclasses to use on the
        // worker thread.
        this.context = context.getApplicationContext();
        this.data = data;
    }

    public void setListener(IWebSocketClientEvent listener) {
        this.listener = listener;
    }

    public void setLooper(Looper looper) {
        this.looper = looper;
    }

    /** Sends the request; its result, or null with an error. */
    protected abstract Object send() throws Exception;

    public void fire() {
        // Each fire starts its own thread, named after the subclass's simple name, such as
        // "SyncOSClientEvent".
        new Thread(new Runnable() {
            @Override
            public void run() {
                Object result = null;
                Error error = null;
                try {
                    result = send();
                } catch (Exception e) {
                    error = new Error(ERROR_REQUEST_FAILED, e.getMessage());
                }
                deliver(error, result);
            }
        }, getClass().getSimpleName()).start();
    }

    private void deliver(final Error error, final Object result) {
        // Without a listener the outcome is discarded.
        if (listener == null) {
            return;
        }
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                listener.onFinish(error, result, WebSocketClientEvent.this);
            }
        };
        if (looper == null) {
            // With no looper the callback runs on the worker thread itself, so the listener must
            // not touch views in that case.
            finish.run();
        } else {
            new Handler(looper).post(finish);
        }
    }

    /** The body of a GET of url; an answer other than 200 throws. */
    protected static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any status other than 200, such as 404, throws an IOException naming the code and
            // URL, which fire turns into an Error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            try (InputStream is = connection.getInputStream()) {
                return new String(Utility.readAll(is), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on both the success and the throwing path, so the connection is always
            // disconnected.
            connection.disconnect();
        }
    }
}
