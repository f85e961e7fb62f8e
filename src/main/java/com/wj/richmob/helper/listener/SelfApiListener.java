/*
 * A two-call callback: one for a successful ad and one carrying an int price.
 */
package com.wj.richmob.helper.listener;

/**
 * SDK 内部回调：展示成功与价格
 */
public interface SelfApiListener {

    void successAd();

    void rtbPrice(int price);
}
