/*
 * Events of a reward video's life, with separate paths for close, completion, error and caching.
 */
package com.wj.richmob.common;

/**
 * 激励视频广告回调
 */
public interface IRewardVideoAdListener {

    void onNoAd(String msg);

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdComplete();

    void onAdCloseDismess();

    void onAdLoad();

    void onAdError(String msg);

    void onAdVideoCache();
}
