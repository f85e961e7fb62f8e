/*
 * Passes a null container, so HeadAd shows the ad in a non-cancelable dialog with a close button
 * labelled "关闭".
 */
package com.wj.richmob.interstitial;

import android.app.Activity;

import com.wj.richmob.helper.HeadAd;

/**
 * 插屏广告：加载后显示在 activity 之上
 */
public class InterstitialHeadAd extends HeadAd {

    public InterstitialHeadAd(Activity activity, InterstitialParentIBiz biz, String posid) {
        super(activity, null, biz, posid, "关闭");
    }
}
