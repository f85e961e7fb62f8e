/*
 * HttpDispatcher delivers a request's outcome here. It only ever calls onComplete, always with a
 * null tag.
 */
package com.normevex.net;

public interface HttpCallback {

    void onProgress(int requestId, int read, int total, Object tag);

    /**
     * Runs on the main thread. responseCode is -1 where the request could not be made.
     */
    void onComplete(int requestId, int responseCode, Object response, Object tag);
}
