/*
 * Exposes a rewarded video ad to callers. The constructor checks its inputs and stores them. load
 * asks RichApiProcesser for a RichRewardViewHelper and registers a SelfApiListener that records
 * the bid price. show hands the helper the stored activity, and getECPM returns the last recorded
 * price. show does nothing until load has created the helper, and onDestroy releases nothing.
 */
package com.wj.richmob.reward;

import android.app.Activity;
import android.text.TextUtils;

import com.wj.richmob.common.IRewardVideoAdListener;
import com.wj.richmob.common.IRewordParameter;
import com.wj.richmob.helper.LogTag;
import com.wj.richmob.helper.listener.SelfApiListener;
import com.wj.richmob.process.RichApiProcesser;

public class RewardVideoAD implements IRewordParameter {

    private Activity activity;
    private String adslotId;//广告id
    private IRewardVideoAdListener ldRewardListener;

    private RichRewardViewHelper arRewardViewHelper;

    private int price;//底价

    @Override
    public Activity getRewordAct() {
        return activity;
    }

    @Override
    public IRewardVideoAdListener getRewardListener() {
        return ldRewardListener;
    }

    @Override
    public String getAdSlotId() {
        return adslotId;
    }

    /**
     * 传入一个广告id
     *
     * @param activity
     * @param adslotId
     */
    public RewardVideoAD(Activity activity, String adslotId, IRewardVideoAdListener listener) {
        try {
            // Invalid input reports onNoAd, when a listener exists, and leaves every field null. A
            // later load then passes a null activity and slot id on to the helper.
            if (activity == null || TextUtils.isEmpty(adslotId)) {
                if (listener != null) {
                    listener.onNoAd("有必须参数为空");
                }
                return;
            }
            this.activity = activity;
            this.adslotId = adslotId;
            this.ldRewardListener = listener;
        } catch (Throwable e) {
        }
    }

    //加载
    public void load() {
        try {
            arRewardViewHelper = new RichApiProcesser(activity).rewardApi(adslotId, new SelfApiListener() {
                @Override
                public void successAd() {
                }

                @Override
                public void rtbPrice(int price) {
                    // Keeps the most recent price, which getECPM returns.
                    RewardVideoAD.this.price = price;
                }
            }, ldRewardListener);
        } catch (Throwable e) {
            LogTag.d("ArRewardVideoAd", "广告初始化失败--" + e.toString());
        }
    }

    //显示广告
    public void show() {
        try {
            if (arRewardViewHelper != null) {
                arRewardViewHelper.showAd(activity);
            }
        } catch (Throwable t) {
            LogTag.d("ArRewardVideoAd", "广告展示失败--" + t.toString());
            // Errors thrown while showing reach the caller through onAdError, not by rethrowing.
            if (ldRewardListener != null) {
                ldRewardListener.onAdError(t.toString());
            }
        }
    }

    //销毁
    public void onDestroy() {

    }

    //底价
    public int getECPM() {
        // Returns 0 until the helper reports a price.
        return price;
    }
}
