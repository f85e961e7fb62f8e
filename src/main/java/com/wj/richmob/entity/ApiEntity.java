/*
 * Parses one ad from the server's JSON object and opens its link. Missing fields become "" or 0
 * through the opt getters, so construction never throws over an absent key.
 */
package com.wj.richmob.entity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.wj.richmob.helper.LogTag;

import org.json.JSONObject;

/**
 * 广告服务器描述的广告
 */
public class ApiEntity {

    private final String title;
    private final String link;
    private final String videoUrl;
    private final int price;
    /**
     * 2 为竖屏，其余为横屏
     */
    private final int orientation;
    /**
     * 展示时长（秒）
     */
    private final int duration;

    public ApiEntity(JSONObject data) {
        title = data.optString("title");
        link = data.optString("link");
        videoUrl = data.optString("videoUrl");
        // A missing or non-numeric price reads as 0.
        price = data.optInt("price");
        orientation = data.optInt("orientation");
        duration = data.optInt("duration");
    }

    public String getTitle() {
        return title;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getPrice() {
        return price;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getDuration() {
        return duration;
    }

    //打开广告落地页
    public void open(Context context) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // NEW_TASK lets this start from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogTag.d("ApiEntity", "无法打开落地页 " + link);
        }
    }
}
