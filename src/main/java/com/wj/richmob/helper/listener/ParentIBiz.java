/*
 * HeadAd calls onRtbPrice, onSuccess, then onShow on a load; onFailed on any failure; onClicked
 * per tap; and onDismiss on close.
 */
package com.wj.richmob.helper.listener;

/**
 * What a loader reports: the request's result, the price, and the shown ad's events.
 */
public interface ParentIBiz {

    void onSuccess();

    void onFailed(String msg);

    void onShow();

    void onClicked();

    void onDismiss();

    void onRtbPrice(int price);
}
