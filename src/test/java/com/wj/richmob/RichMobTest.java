/*
 * Robolectric tests that run the richmob ad SDK against a local AdServer, which is restarted for
 * every test on a free port. Each test builds an ad through RewardVideoAD or RichApiProcesser,
 * waits for the listener calls that Calls records, and then inspects what the SDK did: started
 * intents, the shown dialog, or the views in a container. setUp must point ApiAdLoader at the
 * server before any ad is built, because the loaders read that address when they request an ad.
 */
package com.wj.richmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wj.richmob.common.IInterstitialAdListener;
import com.wj.richmob.common.IRewardVideoAdListener;
import com.wj.richmob.common.ISplashAdListener;
import com.wj.richmob.common.RichRewardGroupContext;
import com.wj.richmob.helper.ApiAdLoader;
import com.wj.richmob.helper.listener.SelfApiListener;
import com.wj.richmob.nativeexpress.INativeAdListener;
import com.wj.richmob.process.RichApiProcesser;
import com.wj.richmob.reward.RewardVideoAD;
import com.wj.richmob.reward.RichRewardLandscapeADActivity;
import com.wj.richmob.reward.RichRewardPortraitADActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import stubs.AdServer;

/**
 * The tests run main-looper work themselves by idling the shadowed main looper, so callbacks the
 * SDK posts there fire only inside awaitCall or idle.
 */
@RunWith(RobolectricTestRunner.class)
public class RichMobTest {

    private HttpServer server;
    private Activity activity;
    /**
     * JUnit makes a new instance of the test class for each test, so every test starts with an
     * empty call list.
     */
    private final Calls calls = new Calls();

    /** Records every listener call an app gets, in order. */
    static class Calls implements IRewardVideoAdListener, IInterstitialAdListener, ISplashAdListener, INativeAdListener, SelfApiListener {
        final List<String> list = new ArrayList<>();

        public void onNoAd(String msg) { list.add("onNoAd " + msg); }
        public void onAdShow() { list.add("onAdShow"); }
        public void onAdClick() { list.add("onAdClick"); }
        public void onAdClose() { list.add("onAdClose"); }
        public void onAdComplete() { list.add("onAdComplete"); }
        public void onAdCloseDismess() { list.add("onAdCloseDismess"); }
        public void onAdLoad() { list.add("onAdLoad"); }
        public void onAdError(String msg) { list.add("onAdError " + msg); }
        public void onAdVideoCache() { list.add("onAdVideoCache"); }
        public void onClick() { list.add("onClick"); }
        public void onAdDismissed() { list.add("onAdDismissed"); }
        public void successAd() { list.add("successAd"); }
        public void rtbPrice(int price) { list.add("rtbPrice " + price); }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS choose a free port; the landing-URL assertions read it back through
        // server.getAddress().getPort().
        server = AdServer.start(0);
        ApiAdLoader.setServer("http://127.0.0.1:" + server.getAddress().getPort());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Polls for at most 500 rounds of 10 ms, about 5 s of real time, and idles the main looper
     * each round so callbacks posted from the network thread get delivered. The list is included
     * in the failure message to show what arrived instead.
     */
    private void awaitCall(String call) throws InterruptedException {
        for (int i = 0; i < 500 && !calls.list.contains(call); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(call + " in " + calls.list, calls.list.contains(call));
    }

    /**
     * Advances Robolectric's clock and runs the delayed tasks that fall due, without real waiting;
     * the countdown checks use this.
     */
    private void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Exact list equality, so an extra, missing or reordered call fails the test.
     */
    private void assertCalls(String... expected) {
        assertEquals(Arrays.asList(expected), calls.list);
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each started activity is seen
     * once. An explicit intent gives its class name, an intent with only data (a landing page)
     * gives its URL, and null means nothing was started.
     */
    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getDataString();
    }

    @Test
    public void rewardVideoWithoutActivityOrSlotGivesNoAd() {
        // Both checks fail in the constructor, with no load() call: a null activity and an empty
        // slot each report onNoAd once.
        new RewardVideoAD(null, "reward_portrait", calls);
        new RewardVideoAD(activity, "", calls);
        assertCalls("onNoAd 有必须参数为空", "onNoAd 有必须参数为空");
    }

    @Test
    public void rewardVideoLoadsItsPriceAndCachesItsVideo() throws Exception {
        RewardVideoAD ad = new RewardVideoAD(activity, "reward_portrait", calls);
        ad.load();
        awaitCall("onAdVideoCache");
        // onAdLoad comes before onAdVideoCache, and each arrives only once.
        assertCalls("onAdLoad", "onAdVideoCache");
        // 120 is the price AdServer serves for reward_portrait.
        assertEquals(120, ad.getECPM());
        // The cache file is named richmob_<slot>.mp4; for "reward_portrait.mp4" the served body is
        // 24 + 8 + 19 = 51 bytes.
        assertTrue(new File(activity.getCacheDir(), "richmob_reward_portrait.mp4").length() > 0);
    }

    @Test
    public void rewardVideoErrorsForAnUnknownSlotOrAFailedRequest() throws Exception {
        RewardVideoAD ad = new RewardVideoAD(activity, "nope", calls);
        ad.show();
        // With nothing loaded, show() starts no activity.
        assertNull("show before load does nothing", nextStarted());
        ad.load();
        // The server's no-ad message arrives unchanged inside onAdError, and the price stays 0
        // afterwards.
        awaitCall("onAdError 无广告: nope");
        assertEquals(0, ad.getECPM());

        // With the server stopped, the request cannot connect, and that failure is reported as
        // onAdError with code -1.
        server.stop(0);
        new RewardVideoAD(activity, "reward_portrait", calls).load();
        awaitCall("onAdError 广告请求失败: -1");
    }

    @Test
    public void rewardVideoShowsInItsActivityUntilClosed() throws Exception {
        RewardVideoAD ad = new RewardVideoAD(activity, "reward_portrait", calls);
        ad.load();
        awaitCall("onAdVideoCache");
        // Cleared so that the checks below cover only the calls that show() causes.
        calls.list.clear();

        ad.show();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RichRewardPortraitADActivity.class.getName(), intent.getComponent().getClassName());
        // The ad view is handed over through RichRewardGroupContext.rewardMap under the intent's
        // map_key extra, so it can be read before the activity exists.
        ViewGroup group = (ViewGroup) RichRewardGroupContext.rewardMap.get(intent.getStringExtra("map_key"));
        // Building the activity with that intent and running setup() is what reports onAdShow.
        Activity shown = Robolectric.buildActivity(RichRewardPortraitADActivity.class, intent).setup().get();
        assertCalls("onAdShow");

        group.performClick();
        // A click on the ad starts a data-only intent carrying the slot's landing URL.
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/landing/reward_portrait", nextStarted());
        // Index 2 depends on the order in which the SDK adds the ad's child views.
        View close = group.getChildAt(2);
        assertEquals(View.GONE, close.getVisibility());
        // The close control stays hidden until 5 s of simulated time have passed.
        idle(5);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        // One close reports onAdComplete, onAdClose and onAdCloseDismess in that order, after the
        // earlier onAdClick.
        assertCalls("onAdShow", "onAdClick", "onAdComplete", "onAdClose", "onAdCloseDismess");
        assertTrue(shown.isFinishing());
    }

    @Test
    public void landscapeRewardVideoStartsTheLandscapeActivity() throws Exception {
        RewardVideoAD ad = new RewardVideoAD(activity, "reward_landscape", calls);
        ad.load();
        // Waiting for onAdLoad alone, before the video is cached, is enough for show() to start
        // the activity.
        awaitCall("onAdLoad");
        ad.show();
        assertEquals(RichRewardLandscapeADActivity.class.getName(), nextStarted());
        // The orientation is read from the manifest's declaration of the activity through the
        // PackageManager, not from a running instance.
        ActivityInfo info = activity.getPackageManager().getActivityInfo(new ComponentName(activity, RichRewardLandscapeADActivity.class), 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, info.screenOrientation);
    }

    @Test
    public void interstitialShowsOverTheActivity() throws Exception {
        new RichApiProcesser(activity).interstitialApi(activity, "interstitial_1", calls, calls);
        awaitCall("onAdShow");
        // rtbPrice 60 is the interstitial_1 price from the server; it is reported before onAdLoad.
        assertCalls("rtbPrice 60", "onAdLoad", "successAd", "onAdShow");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The ad view is the first child of the dialog's content frame, and its own child 0 is the
        // close control clicked below.
        ViewGroup ad = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ad.performClick();
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/landing/interstitial_1", nextStarted());
        ad.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        // On this path a click is reported as onClick rather than onAdClick, and closing is
        // reported as onAdDismissed.
        assertCalls("rtbPrice 60", "onAdLoad", "successAd", "onAdShow", "onClick", "onAdDismissed");

        new RichApiProcesser(activity).interstitialApi(activity, "nope", calls, calls);
        // For an unknown slot this path reports onNoAd, whereas RewardVideoAD reports onAdError.
        awaitCall("onNoAd 无广告: nope");
    }

    @Test
    public void nativeShowsInTheContainer() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        // The container is attached to the activity so that the ad view is added into a live
        // hierarchy.
        activity.setContentView(container);
        new RichApiProcesser(activity).nativeApi(activity, container, "native_1", calls, calls);
        awaitCall("onAdShow");
        assertCalls("rtbPrice 40", "onAdLoad", "successAd", "onAdShow");

        ViewGroup ad = (ViewGroup) container.getChildAt(0);
        ad.performClick();
        ad.getChildAt(0).performClick();
        // Closing the ad removes it from the container, leaving the container empty.
        assertEquals(0, container.getChildCount());
        assertCalls("rtbPrice 40", "onAdLoad", "successAd", "onAdShow", "onClick", "onAdDismissed");
    }

    @Test
    public void splashIsDismissedWhenItsTimeRunsOutOrWhenSkipped() throws Exception {
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        new RichApiProcesser(activity).splashApi(activity, container, "splash_1", calls, calls);
        awaitCall("onAdShow");
        assertEquals(1, container.getChildCount());
        // The splash is still present after 2 s of simulated time and gone after 4 s.
        idle(2);
        assertEquals(1, container.getChildCount());
        idle(2);
        assertEquals(0, container.getChildCount());
        assertCalls("rtbPrice 80", "onAdLoad", "successAd", "onAdShow", "onAdDismissed");

        // The second run reuses the same container, which is now empty.
        calls.list.clear();
        new RichApiProcesser(activity).splashApi(activity, container, "splash_1", calls, calls);
        awaitCall("onAdShow");
        ((ViewGroup) container.getChildAt(0)).getChildAt(0).performClick();
        // After the skip click the clock runs 4 s more, and the list still holds only one
        // onAdDismissed, so skipping and the timer report it once between them.
        idle(4);
        assertEquals(0, container.getChildCount());
        assertCalls("rtbPrice 80", "onAdLoad", "successAd", "onAdShow", "onAdDismissed");
    }
}
