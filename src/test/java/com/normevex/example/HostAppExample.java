/*
 * Runs one pass of a host app through both SDKs under Robolectric, against local HTTP servers from
 * RewardServer and AdServer, and prints each result. It sets an IMEI on the shadow telephony
 * service, inits Sdk with product 1001 and points ApiAdLoader at the ad server. It then drives the
 * task progress bar, the RewardApi calls, a reward video and a splash ad. After every asynchronous
 * step, await pumps the main looper until the named callback is recorded in heard, so the steps
 * run one after another.
 */
package com.normevex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.normevex.R;
import com.normevex.config.Settings;
import com.normevex.core.Sdk;
import com.normevex.model.RewardTask;
import com.normevex.utils.RewardApi;
import com.normevex.views.TaskProgressBar;
import com.sun.net.httpserver.HttpServer;
import com.wj.richmob.common.ISplashAdListener;
import com.wj.richmob.common.IRewardVideoAdListener;
import com.wj.richmob.helper.ApiAdLoader;
import com.wj.richmob.helper.listener.SelfApiListener;
import com.wj.richmob.process.RichApiProcesser;
import com.wj.richmob.reward.RewardVideoAD;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.AdServer;
import stubs.RewardServer;

/**
 * The library's start: plays an app that uses both SDKs, under Robolectric, against the
 * stand-ins in stubs/, and prints what each step returned. Run: mvn -q test -Dtest=HostAppExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppExample {

    /** What the app's callbacks and listeners were given, in order. */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // Port 0 lets each server take a free port, which is read back through address() and
        // getAddress().
        RewardServer rewardServer = RewardServer.start(0);
        HttpServer adServer = AdServer.start(0);
        // setup() takes the activity through create, start and resume, so it can host the views
        // added below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // the device's part: an IMEI
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setImei("867530900000001");
        // the app's start
        Sdk.init(activity, "1001", rewardServer.address());
        // Set before the reward and splash loads below, so they go to the local ad server.
        ApiAdLoader.setServer("http://127.0.0.1:" + adServer.getAddress().getPort());

        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        TaskProgressBar bar = (TaskProgressBar) LayoutInflater.from(activity).inflate(R.layout.ym_normevex_task_progress_bar, root, false);
        root.addView(bar);
        bar.show();
        bar.setCoinText("+10");
        bar.setProgress(40);
        bar.setExpandTips("阅读奖励", "再读2分钟领10金币", 0);
        // The bar opens now and collapses after 3000 ms; idle(500) lets the opening run before the
        // place and width are printed.
        bar.tryProgressBarExpand(true, 3000);
        idle(500);
        RelativeLayout.LayoutParams place = (RelativeLayout.LayoutParams) bar.getLayoutParams();
        System.out.println("bubble: shown=" + bar.isShow() + " expanded=" + bar.isProgressBarExpand()
                + " at " + place.leftMargin + "," + place.topMargin + " width " + bar.getWidth());

        // Each RewardApi call is followed by await on its name, because the answer arrives through
        // the main looper.
        RewardApi.loadConfig(callback("loadConfig"));
        await("loadConfig");
        System.out.println("  hascoin=" + Settings.getInt("hascoin_1001", -1) + " unit=" + Settings.getString("reward_unit", ""));
        RewardApi.ensureImeiUser(callback("ensureImeiUser"));
        await("ensureImeiUser");
        System.out.println("  userId=" + Settings.getUser().getUserId());
        RewardApi.loadTaskList(callback("loadTaskList"));
        await("loadTaskList");
        for (RewardTask task : Settings.getTasks()) {
            System.out.println("  task " + task.getId() + " " + task.getName() + " reward " + task.getRewardCount() + " type " + task.getType());
        }
        RewardApi.award(callback("award"), "book-7", 3, 1, "2", "30", "长夜", 1, 2, "ad-1", "feed");
        await("award");
        RewardApi.loadBookCoin(callback("loadBookCoin"));
        await("loadBookCoin");

        RewardVideoAD ad = new RewardVideoAD(activity, "reward_portrait", new Listener("reward video"));
        ad.load();
        // Waits for the cached video rather than onAdLoad, so the file the video view plays is
        // complete before show.
        await("reward video onAdVideoCache");
        System.out.println("reward video price: " + ad.getECPM());
        // show() only asks for an activity, and Robolectric records the intent instead of starting
        // it. The next lines fetch that intent and build the named activity with it.
        ad.show();
        // the system's part: it starts the activity that the SDK asked for
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("reward video shown in " + started.getComponent().getShortClassName());
        Activity shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        // The close button can be found by its text only once complete has made it visible, so the
        // ad's duration must run within these 5000 ms of looper time.
        idle(5000);
        ArrayList<View> close = new ArrayList<>();
        shown.getWindow().getDecorView().findViewsWithText(close, "关闭", View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();

        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // One Listener type serves both listener parameters, and both print under the splash
        // label, which is the prefix await looks for.
        new RichApiProcesser(activity).splashApi(activity, container, "splash_1", new Listener("splash"), new Listener("splash"));
        await("splash onAdShow");
        // Gives the splash's timer 3000 ms of main-looper time before the servers stop.
        idle(3000);
        adServer.stop(0);
        rewardServer.stop();
    }

    private RewardApi.RewardCallback callback(final String name) {
        return new RewardApi.RewardCallback() {
            @Override
            public boolean onResult(int requestId, int code, Object result, Object... extras) {
                // Extras are printed only when some were passed.
                System.out.println(name + ": code=" + code + " result=" + result + (extras.length > 0 ? " extras=" + Arrays.asList(extras) : ""));
                heard.add(name);
                return true;
            }
        };
    }

    /**
     * Polls up to 500 times, 10 ms apart, which is about five seconds, pumping the main looper
     * each time. If the name never arrives it returns without failing, so a lost answer shows only
     * as a missing printed line.
     */
    private void await(String name) throws InterruptedException {
        for (int i = 0; i < 500 && !heard.contains(name); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    private static void idle(long millis) {
        // idleFor moves Robolectric's paused main-looper clock forward and runs whatever falls
        // due, so delays pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The app's ad listener: prints each call. */
    private class Listener implements IRewardVideoAdListener, ISplashAdListener, SelfApiListener {
        private final String ad;

        Listener(String ad) {
            this.ad = ad;
        }

        /**
         * Records the label and the call together, as in "splash onAdShow", which is the string
         * await looks for.
         */
        private void hear(String call) {
            System.out.println(ad + ": " + call);
            heard.add(ad + " " + call);
        }

        @Override public void onNoAd(String msg) { hear("onNoAd " + msg); }
        @Override public void onAdShow() { hear("onAdShow"); }
        @Override public void onAdClick() { hear("onAdClick"); }
        @Override public void onAdClose() { hear("onAdClose"); }
        @Override public void onAdComplete() { hear("onAdComplete"); }
        @Override public void onAdCloseDismess() { hear("onAdCloseDismess"); }
        @Override public void onAdLoad() { hear("onAdLoad"); }
        @Override public void onAdError(String msg) { hear("onAdError " + msg); }
        @Override public void onAdVideoCache() { hear("onAdVideoCache"); }
        @Override public void onClick() { hear("onClick"); }
        @Override public void onAdDismissed() { hear("onAdDismissed"); }
        @Override public void successAd() { hear("successAd"); }
        @Override public void rtbPrice(int price) { hear("rtbPrice " + price); }
    }
}
