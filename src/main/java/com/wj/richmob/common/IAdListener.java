/*
 * Five events that a loaded ad reports, from load or no-fill through show, click and dismissal.
 */
package com.wj.richmob.common;

/**
 * 插屏、原生与开屏广告共用的回调
 */
public interface IAdListener {

    void onAdLoad();

    void onNoAd(String msg);

    void onAdShow();

    void onClick();

    void onAdDismissed();
}
