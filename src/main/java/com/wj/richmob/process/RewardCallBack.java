/*
 * Mirrors the reward video listener's events and adds a label setter and a price report.
 */
package com.wj.richmob.process;

/**
 * 激励视频的内部回调
 */
public interface RewardCallBack {

    void onAdShow();

    void onAdClick();

    void onAdClose();

    void onAdComplete();

    void onAdCloseDismess();

    void onAdLoad();

    void onAdError(String msg);

    void onAdVideoCache();

    void setLabel(String label);

    void onRtbPrice(int price);
}
