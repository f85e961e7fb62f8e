/*
 * Describes one request: its URL, method, form fields, cache flag, optional target file and
 * callback. HttpDispatcher reads the package-private fields directly, and formBody builds the POST
 * body.
 */
package com.normevex.net;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpRequest {

    public enum Method {
        METHOD_GET, METHOD_POST
    }

    final int requestId;
    final String url;
    final Method method;
    final HttpCallback callback;
    private Map<String, String> params;
    /**
     * Caching is on unless a caller turns it off with setCacheEnabled.
     */
    boolean cacheEnabled = true;
    File file;

    public HttpRequest(String url, HttpCallback callback) {
        // Single-argument form: a GET with request id -1.
        this(-1, url, Method.METHOD_GET, callback);
    }

    public HttpRequest(int requestId, String url, Method method, HttpCallback callback) {
        this.requestId = requestId;
        this.url = url;
        this.method = method;
        this.callback = callback;
    }

    /**
     * A POST's form fields; null values are left out.
     */
    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    /**
     * Saves the response body into the file, which onComplete then gets as its response.
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Fields appear in the map's iteration order. For example, {"a":"1 2","b":null} gives "a=1+2",
     * because the null value is skipped and the space is encoded as "+".
     */
    String formBody() throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                String value = params.get(key);
                if (value != null) {
                    // The separator is added only once the body already holds a field, so skipped
                    // nulls never leave stray '&'s.
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                            .append('=').append(URLEncoder.encode(value, "UTF-8"));
                }
            }
        }
        // With no params, or only null values, the body is "".
        return body.toString();
    }
}
