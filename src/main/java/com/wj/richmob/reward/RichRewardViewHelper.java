/*
 * Driven by ApiAdLoader's onLoaded or onFailed. On load it keeps the entity and reports the
 * entity's price and the load. It then downloads the video URL through HttpDispatcher into a cache
 * file named after the posid. A 200 answer reports the video as cached, and any other code reports
 * an error carrying that code. showAd builds a RichRewardViewGroup from the kept entity and file,
 * and puts it in the static RichRewardGroupContext.rewardMap under the key that the intent also
 * carries. It then starts the portrait or the landscape activity.
 */
package com.wj.richmob.reward;

import android.app.Activity;
import android.content.Intent;

import com.normevex.net.HttpCallback;
import com.normevex.net.HttpDispatcher;
import com.normevex.net.HttpRequest;
import com.wj.richmob.common.RichRewardGroupContext;
import com.wj.richmob.entity.ApiEntity;
import com.wj.richmob.helper.ApiAdLoader;
import com.wj.richmob.process.RewardCallBack;

import java.io.File;
import java.util.HashMap;

/**
 * Loads one reward ad and caches its video; showAd then shows it in the reward activity.
 */
public class RichRewardViewHelper extends ApiAdLoader {

    private final String posid;
    private final RewardCallBack callBack;
    private ApiEntity entity;
    private File video;

    public RichRewardViewHelper(Activity activity, String posid, RewardCallBack callBack) {
        super(activity, posid);
        this.posid = posid;
        this.callBack = callBack;
    }

    @Override
    protected void onLoaded(ApiEntity entity) {
        this.entity = entity;
        callBack.onRtbPrice(entity.getPrice());
        callBack.onAdLoad();

        // One file per posid, so a later load for the same posid writes over the earlier video.
        video = new File(activity.getCacheDir(), "richmob_" + posid + ".mp4");
        HttpRequest request = new HttpRequest(entity.getVideoUrl(), new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {
            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                if (responseCode == 200) {
                    callBack.onAdVideoCache();
                } else {
                    callBack.onAdError("视频缓存失败: " + responseCode);
                }
            }
        });
        request.setFile(video);
        HttpDispatcher.getInstance().enqueue(request);
    }

    @Override
    protected void onFailed(String msg) {
        callBack.onAdError(msg);
    }

    /**
     * Does nothing before the ad has loaded.
     */
    public void showAd(Activity activity) {
        if (entity == null) {
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // The map is replaced on each call, so only the latest view group is reachable through it.
        map.put("arRewardViewGroup", new RichRewardViewGroup(activity, entity, video, callBack));
        RichRewardGroupContext.rewardMap = map;
        // Orientation 2 picks the portrait activity; every other value picks landscape.
        Intent intent = new Intent(activity, entity.getOrientation() == 2 ? RichRewardPortraitADActivity.class : RichRewardLandscapeADActivity.class);
        intent.putExtra("map_key", "arRewardViewGroup");
        activity.startActivity(intent);
    }
}
