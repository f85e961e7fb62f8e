/*
 * Creates ad objects for the interstitial, native, splash and rewarded-video formats. Each factory
 * method wraps the caller's ad listener and a SelfApiListener in a callback adapter that passes
 * load, failure, show, click and dismiss events to the ad listener, and price events to the
 * SelfApiListener. The class also keeps state for a rewarded loading screen. startRewardLoadingAct
 * builds a RichRewardLadingViewGroup, publishes it through the static
 * RichRewardGroupContext.rewardMap and starts the portrait reward activity, or shows a dialog if
 * that start throws. videoOrientation picks the portrait or landscape activity used by
 * finishRewardAct and showRewardDialog.
 */
package com.wj.richmob.process;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.wj.richmob.R;
import com.wj.richmob.common.IInterstitialAdListener;
import com.wj.richmob.common.IRewardVideoAdListener;
import com.wj.richmob.common.ISplashAdListener;
import com.wj.richmob.common.RichRewardDialogListener;
import com.wj.richmob.common.RichRewardGroupContext;
import com.wj.richmob.entity.ApiEntity;
import com.wj.richmob.helper.LogTag;
import com.wj.richmob.helper.listener.ImageRewardLoadListener;
import com.wj.richmob.helper.listener.SelfApiListener;
import com.wj.richmob.interstitial.InterstitialHeadAd;
import com.wj.richmob.interstitial.InterstitialParentIBiz;
import com.wj.richmob.nativeexpress.INativeAdListener;
import com.wj.richmob.nativeexpress.NativeHeadAd;
import com.wj.richmob.nativeexpress.NativeParentIBiz;
import com.wj.richmob.reward.RichRewardLadingViewGroup;
import com.wj.richmob.reward.RichRewardLandscapeADActivity;
import com.wj.richmob.reward.RichRewardPortraitADActivity;
import com.wj.richmob.reward.RichRewardViewGroup;
import com.wj.richmob.reward.RichRewardViewHelper;
import com.wj.richmob.splash.SplashHeadAd;
import com.wj.richmob.splash.SplashParentIBiz;
import com.wj.richmob.util.RewardDialog;

import java.util.HashMap;
import java.util.List;

public class RichApiProcesser {


    /**
     * Only the Context constructor sets this field, and only the Activity constructor sets
     * activity, so the other field stays null. rewardApi reads activity, so an instance built from
     * a plain Context passes null to RichRewardViewHelper.
     */
    private Context mContext;//是自己传的

    private Activity activity;

    /**
     * startRewardLoadingAct uses this context to build the loading view group, to start the
     * activity and to create the fallback dialog, so it must be set before that call.
     */
    Context contextRewordLoad;
    /**
     * 广告容器
     */
    RichRewardViewGroup ldRewardViewGroup;
    /**
     * 屏幕方向
     * A value of 2 selects the portrait activity. Any other value, including the default 0,
     * selects landscape.
     */
    int videoOrientation;
    boolean isLoad = true;
    RewardDialog rewardDialog = null;
    private RewardDialog rewardLoadDialog = null;//loadingdialog

    /**
     * Set just before the loading activity starts. The close callback then checks it to decide
     * whether to finish the portrait activity.
     */
    private Activity contextLadingReward;//显示 loading 的

    private RichRewardViewHelper ldRewardViewHelper;

    Activity contextReward;
    ApiEntity apiBean;

    public RichApiProcesser(Activity activity) {
        this.activity = activity;
    }

    public RichApiProcesser(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Creates a fresh instance of the chosen activity class by reflection and calls finishRewoard
     * on it. Any Throwable is swallowed, so a failure here is silent.
     */
    final void finishRewardAct() {
        try {
            if (videoOrientation == 2) {//竖屏
                LogTag.d("ArRewordViewUtil", "---竖屏: ");
                RichRewardPortraitADActivity.class.newInstance().finishRewoard();
            } else {//横屏
                LogTag.d("ArRewordViewUtil", "---横屏: ");
                RichRewardLandscapeADActivity.class.newInstance().finishRewoard();
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Both dialog callbacks are empty, so confirming or cancelling this dialog does nothing beyond
     * what the activity's showDialog does itself.
     */
    private void showRewardDialog() {
        try {
            if (videoOrientation == 2) {//竖屏
                LogTag.d("ArRewordViewUtil", "---竖屏: ");
                RichRewardPortraitADActivity.class.newInstance().showDialog(new RichRewardDialogListener() {
                    @Override
                    public void sure() {
                    }

                    @Override
                    public void cancel() {
                    }
                });
            } else {//横屏
                LogTag.d("ArRewordViewUtil", "---横屏: ");
                RichRewardLandscapeADActivity.class.newInstance().showDialog(new RichRewardDialogListener() {
                    @Override
                    public void sure() {
                    }

                    @Override
                    public void cancel() {
                    }
                });
            }
        } catch (Throwable t) {
        }
    }

    /**
     * 开启来一个 activtiy 显示loading
     *
     * @param listener
     */

    //创建loading dialog 显示
    final void startRewardLoadingAct(String titleTxt, String apiEntityJson, String inkey, String skey, String sreturnurl, String sretdata, int width, int height, String reward,
                                     List<String> sinurl, List<String> sloadedurl, List<String> sshowurl, List<String> sclkurl, List<String> sbtnclkurl, List<String> spickurl, List<String> sdmup, List<String> sdst, List<String> sdsu, List<String> sextraurl, IRewardVideoAdListener listener) {
        // The whole method is wrapped in a catch that discards every Throwable, so a failure in
        // either path leaves the caller with no signal.
        try {
            RichRewardLadingViewGroup group = new RichRewardLadingViewGroup(contextRewordLoad, titleTxt, apiEntityJson, inkey, skey, sreturnurl, sretdata, width, height, reward, sinurl, sloadedurl, sshowurl, sclkurl, sbtnclkurl, spickurl, sdmup, sdst, sdsu, sextraurl,
                    listener, new ImageRewardLoadListener() {
                // Runs when the reward flow closes. It hides the fallback dialog if one was shown
                // and, when the activity path was taken, finishes the portrait reward activity.
                @Override
                public void onAdCloseDismess() {//隐藏loading
                    if (rewardLoadDialog != null) {
                        rewardLoadDialog.dismiss();
                    }
                    if (contextLadingReward != null) {
                        try {
                            RichRewardPortraitADActivity.class.newInstance().finishRewoard();
                        } catch (Throwable t) {
                        }
                    }
                }
            });
            try {
                LogTag.d("ArRewordViewUtil", "---loading--activity");
                // The group is handed over through a static map rather than the intent. A new map
                // replaces the old one on each call, so only the most recent group can be reached
                // under this key.
                HashMap<String, Object> map = new HashMap<>();
                map.put("arRewardViewGroup", group);
                RichRewardGroupContext.rewardMap = map;
                Intent intent = new Intent();
                contextLadingReward = RichRewardPortraitADActivity.class.newInstance().getRewardContex();//默认赋值竖屏activity
                // The extra carries the same key used in the map, so the started activity can look
                // the group up.
                intent.putExtra("map_key", "arRewardViewGroup");
                intent.setClass(contextRewordLoad, RichRewardPortraitADActivity.class);
                // NEW_TASK is required when contextRewordLoad is not an Activity, because Android
                // refuses to start an activity from another context without it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                contextRewordLoad.startActivity(intent);
            } catch (Throwable e) {
                // The fallback dialog is built around ldRewardViewGroup, not around the group
                // created above.
                LogTag.d("ArRewordViewUtil", "---loading--dialog");
                rewardLoadDialog = new RewardDialog(contextRewordLoad, R.style.ar_rews_dialog, ldRewardViewGroup, false, listener);
                if (rewardDialog != null) {
                    rewardDialog.setCancelable(true);
                    rewardDialog.setCanceledOnTouchOutside(true);
                }
                if (rewardLoadDialog != null) {
                    rewardLoadDialog.show();
                }
            }
        } catch (Throwable t) {
        }
    }


    /**
     * Neither apiListener nor adListener is null-checked, so both must be non-null by the time the
     * returned ad reports events.
     */
    public InterstitialHeadAd interstitialApi(Activity activity, String posid, SelfApiListener apiListener, final IInterstitialAdListener adListener) {
        final InterstitialParentIBiz parentIBiz = new InterstitialParentIBiz() {
            /**
             * 广告接口请求成功
             */
            @Override
            public void onSuccess() {
                LogTag.d("Interstitialad  InterstitialApi", "onSuccess");
                adListener.onAdLoad();
            }

            /**
             * 广告加载失败
             *
             * @param msg
             */
            @Override
            public void onFailed(String msg) {
                LogTag.d("Interstitialad  InterstitialApi", "onFailed" + msg);
                adListener.onNoAd(msg);
            }

            /**
             * 广告播放
             */
            @Override
            public void onShow() {
                LogTag.d("Interstitialad  InterstitialApi", "onShow");
                // On show, the SelfApiListener is told first, then the caller's listener.
                apiListener.successAd();
                adListener.onAdShow();
            }

            /**
             * 广告点击
             */
            @Override
            public void onClicked() {
                adListener.onClick();
            }

            /**
             * 广告结束
             */
            @Override
            public void onDismiss() {
                adListener.onAdDismissed();
            }

            /**
             * 返回底价
             *
             * @param price
             */
            @Override
            public void onRtbPrice(int price) {
                // Price is reported only to the SelfApiListener, never to the caller's ad
                // listener.
                apiListener.rtbPrice(price);
            }

        };
        return new InterstitialHeadAd(activity, parentIBiz, posid);
    }

    /**
     * Uses the same event mapping as interstitialApi, including successAd before onAdShow on show
     * and price going only to apiListener.
     */
    public NativeHeadAd nativeApi(Activity ctx, ViewGroup container, String posid, SelfApiListener apiListener, final INativeAdListener adListener) {
        NativeParentIBiz parentIBiz = new NativeParentIBiz() {

            public void onSuccess() {
                LogTag.d("Nativead  NativeApi", "onSuccess");
                adListener.onAdLoad();
            }

            public void onFailed(String msg) {
                LogTag.d("Nativead  NativeApi", "onFailed" + msg);
                adListener.onNoAd(msg);
            }

            public void onShow() {
                LogTag.d("Nativead  NativeApi", "onShow");
                apiListener.successAd();
                adListener.onAdShow();
            }

            public void onDismiss() {
                adListener.onAdDismissed();
            }

            public void onClicked() {
                adListener.onClick();
            }

            public void onRtbPrice(int price) {
                apiListener.rtbPrice(price);
            }
        };
        return new NativeHeadAd(ctx, container, parentIBiz, posid);
    }

    /**
     * Builds the helper from the activity field, not from a parameter, and keeps it in
     * ldRewardViewHelper before returning it. Each event except setLabel and onRtbPrice is
     * forwarded one-to-one to adListener.
     */
    public RichRewardViewHelper rewardApi(String posid, SelfApiListener apiListener, final IRewardVideoAdListener adListener) {
        ldRewardViewHelper = new RichRewardViewHelper(activity, posid, new RewardCallBack() {
            @Override
            public void onAdShow() {
                LogTag.d("rewardvideoad  rewardListener", "onAdShow");
                apiListener.successAd();
                adListener.onAdShow();
            }

            @Override
            public void onAdClick() {
                adListener.onAdClick();
            }

            @Override
            public void onAdClose() {
                adListener.onAdClose();
            }

            @Override
            public void onAdComplete() {
                adListener.onAdComplete();
            }

            @Override
            public void onAdCloseDismess() {
                adListener.onAdCloseDismess();
            }

            @Override
            public void onAdLoad() {
                adListener.onAdLoad();
            }

            @Override
            public void onAdError(String msg) {
                adListener.onAdError(msg);
            }

            @Override
            public void onAdVideoCache() {
                adListener.onAdVideoCache();
            }

            // Labels are ignored here.
            @Override
            public void setLabel(String label) {
            }

            @Override
            public void onRtbPrice(int price) {
                apiListener.rtbPrice(price);
            }

        });
        return ldRewardViewHelper;
    }

    /**
     * Uses the same event mapping as the other banner-style factories, so show calls successAd
     * first and price goes only to apiListener.
     */
    public SplashHeadAd splashApi(Activity ctx, ViewGroup container, String posid, SelfApiListener apiListener, final ISplashAdListener adListener) {
        SplashParentIBiz parentIBiz = new SplashParentIBiz() {

            public void onSuccess() {
                LogTag.d("Splashad  splashApi", "onSuccess");
                adListener.onAdLoad();
            }

            public void onFailed(String msg) {
                LogTag.d("Splashad  splashApi", "onFailed" + msg);
                adListener.onNoAd(msg);
            }

            public void onShow() {
                LogTag.d("Splashad  splashApi", "onShow");
                apiListener.successAd();
                adListener.onAdShow();
            }

            public void onDismiss() {
                adListener.onAdDismissed();
            }

            public void onClicked() {
                adListener.onClick();
            }

            public void onRtbPrice(int price) {
                apiListener.rtbPrice(price);
            }
        };
        return new SplashHeadAd(ctx, container, parentIBiz, posid);
    }
}
