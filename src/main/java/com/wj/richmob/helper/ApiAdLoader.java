/*
 * Subclasses get the ad through onLoaded or onFailed. The request is queued on HttpDispatcher from
 * the constructor, and the reply comes back through onComplete on the main thread.
 */
package com.wj.richmob.helper;

import android.app.Activity;

import com.normevex.net.HttpCallback;
import com.normevex.net.HttpDispatcher;
import com.normevex.net.HttpRequest;
import com.wj.richmob.entity.ApiEntity;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Asks the ad server for one slot's ad as soon as it is built. The server's address is the ad
 * SDK's one setting.
 */
public abstract class ApiAdLoader implements HttpCallback {

    /**
     * Static and shared by all loaders; if it is never set, the URL begins with "null".
     */
    private static String server;

    protected final Activity activity;

    public static void setServer(String address) {
        server = address;
    }

    protected ApiAdLoader(Activity activity, String posid) {
        this.activity = activity;
        // The one-argument encode uses the platform's default charset. The callback is posted to
        // the main thread, so a loader built there gets onComplete only after its constructor
        // chain has finished.
        HttpRequest request = new HttpRequest(server + "/api/ad?posid=" + URLEncoder.encode(posid), this);
        request.setCacheEnabled(false);
        HttpDispatcher.getInstance().enqueue(request);
    }

    protected abstract void onLoaded(ApiEntity entity);

    protected abstract void onFailed(String msg);

    @Override
    public void onProgress(int requestId, int read, int total, Object tag) {
    }

    @Override
    public void onComplete(int requestId, int responseCode, Object response, Object tag) {
        // The default message, such as "广告请求失败: -1", is kept for non-200 statuses.
        String error = "广告请求失败: " + responseCode;
        if (responseCode == 200) {
            try {
                JSONObject json = new JSONObject((String) response);
                // Only a JSON code of 0 counts as success; a missing code reads as -1.
                if (json.optInt("code", -1) == 0) {
                    onLoaded(new ApiEntity(json.getJSONObject("data")));
                    return;
                }
                // Uses the server's msg when present, else the status message.
                error = json.optString("msg", error);
            } catch (JSONException e) {
                // Also covers a success reply without a "data" object.
                error = e.toString();
            }
        }
        onFailed(error);
    }
}
