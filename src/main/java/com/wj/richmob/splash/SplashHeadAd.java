/*
 * Splash ad that lets HeadAd show the entity with a skip label. Once the entity's duration in
 * seconds has run, it dismisses itself on the main thread.
 */
package com.wj.richmob.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.wj.richmob.entity.ApiEntity;
import com.wj.richmob.helper.HeadAd;

/**
 * 开屏广告：显示在容器中，跳过或时长结束时关闭
 */
public class SplashHeadAd extends HeadAd {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public SplashHeadAd(Activity activity, ViewGroup container, SplashParentIBiz biz, String posid) {
        super(activity, container, biz, posid, "跳过");
    }

    @Override
    protected void show(ApiEntity entity) {
        super.show(entity);
        handler.postDelayed(timeUp, entity.getDuration() * 1000L);
    }

    @Override
    protected void dismiss() {
        // Cancelling the timer here means a dismiss made before time is up leaves no timed dismiss
        // pending.
        handler.removeCallbacks(timeUp);
        super.dismiss();
    }
}
