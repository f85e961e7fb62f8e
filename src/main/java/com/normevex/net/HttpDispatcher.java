/*
 * Runs HTTP requests on one background thread and posts each result to the main thread. enqueue
 * queues the request; perform opens the connection, writes the form body for POST, reads the
 * response into memory or a file, and then posts the outcome to the request's callback. A status
 * of -1 marks any I/O failure.
 */
package com.normevex.net;

import android.os.Handler;
import android.os.Looper;

import com.normevex.utils.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests off the main thread, one at a time in the order given, and hands their results to
 * onComplete on the main thread.
 * Every request carries the device's IMEI in the "imei" header.
 */
public class HttpDispatcher {

    private static final HttpDispatcher INSTANCE = new HttpDispatcher();

    /**
     * A single worker thread makes requests run strictly one after another, so a slow request
     * delays every later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static HttpDispatcher getInstance() {
        return INSTANCE;
    }

    public void enqueue(final HttpRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
    }

    private void perform(final HttpRequest request) {
        // Stays -1 if opening or connecting throws before a status arrives.
        int code = -1;
        Object body = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            connection.setUseCaches(request.cacheEnabled);
            // Sent on every request, GET or POST. It is "" when DeviceInfo cannot read the IMEI.
            connection.setRequestProperty("imei", DeviceInfo.getImei());
            if (request.method == HttpRequest.Method.METHOD_POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    // The body is written before getResponseCode, because writing to the output
                    // stream must precede reading the response.
                    out.write(request.formBody().getBytes("UTF-8"));
                }
            }
            code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which may be null. The
            // loop then reads nothing and the body becomes "".
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                 OutputStream out = request.file != null ? new FileOutputStream(request.file) : new ByteArrayOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // With a file set, the response is the File itself; otherwise it is the UTF-8
                // text.
                body = request.file != null ? request.file : ((ByteArrayOutputStream) out).toString("UTF-8");
            }
        } catch (IOException e) {
            // Any IOException, even one after the status arrived, reports -1, and the body is
            // usually left null.
            code = -1;
        }
        // Without a callback, the result is simply dropped.
        if (request.callback != null) {
            final int responseCode = code;
            final Object response = body;
            // Posting to the main looper means onComplete never runs on the worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    request.callback.onComplete(request.requestId, responseCode, response, null);
                }
            });
        }
    }
}
