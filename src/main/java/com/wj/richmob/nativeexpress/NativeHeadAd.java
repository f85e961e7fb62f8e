/*
 * Passes the container, so HeadAd adds the ad view to it when loaded and removes it on close. The
 * container must not be null, or the ad goes to a dialog instead.
 */
package com.wj.richmob.nativeexpress;

import android.app.Activity;
import android.view.ViewGroup;

import com.wj.richmob.helper.HeadAd;

/**
 * 原生广告：加载后显示在容器中
 */
public class NativeHeadAd extends HeadAd {

    public NativeHeadAd(Activity activity, ViewGroup container, NativeParentIBiz biz, String posid) {
        super(activity, container, biz, posid, "关闭");
    }
}
