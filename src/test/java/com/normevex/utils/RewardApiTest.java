/*
 * Tests RewardApi's calls under Robolectric against a local RewardServer on a free port. Each test
 * starts from setUp, which sets an IMEI on the shadow telephony service and inits Sdk with product
 * 1001. Tests that need a user call login first, which makes the device user and then loads the
 * config. Result records what the callback was given, and await pumps the main looper until that
 * callback has run. Some tests re-init Sdk with another product id or server path to reach the
 * server's other answers, such as product 1002's config or the code -1 answer for 9999.
 */
package com.normevex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.normevex.config.ServerConfig;
import com.normevex.config.Settings;
import com.normevex.core.Sdk;
import com.normevex.model.RewardTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.RewardServer;

@RunWith(RobolectricTestRunner.class)
public class RewardApiTest {

    private RewardServer server;
    private Application app;

    /** Records the callback's answer. */
    static class Result implements RewardApi.RewardCallback {
        /**
         * Null until the callback runs, which is how await knows an answer has come.
         */
        Integer code;
        Object result;
        Object[] extras;

        @Override
        public boolean onResult(int requestId, int code, Object result, Object... extras) {
            this.code = code;
            this.result = result;
            this.extras = extras;
            return true;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = RewardServer.start(0);
        app = RuntimeEnvironment.getApplication();
        imei("867530900000001");
        Sdk.init(app, "1001", server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void imei(String imei) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(imei);
    }

    /**
     * Up to 500 polls 10 ms apart, idling the main looper each time; fails with its message if the
     * callback never ran.
     */
    private static Result await(Result result) throws InterruptedException {
        for (int i = 0; i < 500 && result.code == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the callback ran", result.code);
        return result;
    }

    /** The app's start: the device's user, then the product's config. */
    private void login() throws InterruptedException {
        Result user = new Result();
        RewardApi.ensureImeiUser(user);
        // Code 0 is success throughout these tests, so login stops a test whose device user was
        // not made.
        assertEquals(0, (int) await(user).code);
        Result config = new Result();
        RewardApi.loadConfig(config);
        await(config);
    }

    @Test
    public void loadConfigKeepsTheProductsConfig() throws Exception {
        Result result = new Result();
        RewardApi.loadConfig(result);
        assertEquals(0, (int) await(result).code);

        // The values checked are what the server gives product 1001, kept under plain keys or
        // under keys built by productKey and userKey.
        assertEquals(7, Settings.getInt(ServerConfig.productKey("hascoin"), -1));
        assertEquals(server.address() + "/h5/1001", Settings.getString(ServerConfig.productKey("putinurl"), null));
        assertEquals("金币", Settings.getString("reward_unit", null));
        assertEquals(server.address() + "/authc/signin?pid=1001", Settings.getString("signin_url", null));
        assertEquals(-1, Settings.getInt("config_titlebar_text_color", 0));
        assertEquals(-1762269, Settings.getInt("config_titlebar_bg_color", 0));
        assertEquals(3, Settings.getInt("coin_task_filter_interval", 0));
        assertEquals(1, Settings.getInt("ad_task_fail_handle", 0));
        assertTrue(Settings.getBoolean("use_monitor_control", false));
        assertTrue(Settings.getBoolean(ServerConfig.userKey("project_valid"), false));

        // Switching to product 1002 and loading again shows what is overwritten: the unit changes,
        // the title bar colour is cleared so the default 5 comes back, and project_valid becomes
        // false.
        Sdk.init(app, "1002", server.address());
        result = new Result();
        RewardApi.loadConfig(result);
        await(result);
        assertEquals("积分", Settings.getString("reward_unit", null));
        assertEquals("no online params clear the title bar colours", 5, Settings.getInt("config_titlebar_text_color", 5));
        assertEquals(false, Settings.getBoolean(ServerConfig.userKey("project_valid"), true));
    }

    @Test
    public void loadConfigWithoutCallbackSendsNothingWithinFiveSeconds() throws Exception {
        String setup = ServerConfig.productKey("config_setup");
        long now = System.currentTimeMillis();
        // A last setup 1000 ms ago is inside five seconds, so a load without a callback sends
        // nothing and the stored time stays the same.
        Settings.put(setup, now - 1000L);
        RewardApi.loadConfig(null);
        assertEquals(now - 1000L, Settings.getLong(setup, 0L));

        // 6000 ms ago is past five seconds, so the load runs and stores a time no earlier than
        // now.
        Settings.put(setup, now - 6000L);
        RewardApi.loadConfig(null);
        assertTrue(Settings.getLong(setup, 0L) >= now);

        // With a callback the load runs even though the last one was only 1000 ms ago.
        Settings.put(setup, now - 1000L);
        Result result = new Result();
        RewardApi.loadConfig(result);
        assertTrue("a callback is always answered", Settings.getLong(setup, 0L) >= now);
        assertEquals(0, (int) await(result).code);
    }

    @Test
    public void ensureImeiUserBindsTheDeviceThenTheThirdPartyUser() throws Exception {
        Result unbound = new Result();
        RewardApi.bindSdkUser("reader-42", unbound);
        // Binding before any device user exists answers -1.
        assertEquals("no device user yet", -1, (int) await(unbound).code);

        Result user = new Result();
        RewardApi.ensureImeiUser(user);
        assertEquals(0, (int) await(user).code);
        // The server gives the first device user the id 1.
        assertEquals(1L, Settings.getUser().getUserId());

        Result bound = new Result();
        RewardApi.bindSdkUser("reader-42", bound);
        assertEquals(0, (int) await(bound).code);
    }

    @Test
    public void ensureImeiUserWithoutImeiGivesMinusOne() throws Exception {
        // Without an IMEI the code is read without await, so the callback must run inside the call
        // itself; no user id is stored.
        imei(null);
        Result result = new Result();
        RewardApi.ensureImeiUser(result);
        assertEquals(-1, (int) result.code);
        assertEquals(0L, Settings.getUser().getUserId());
    }

    @Test
    public void loadTaskListSavesTheTasksOfSkipType1And6AndTheBigGift() throws Exception {
        login();
        Result result = new Result();
        RewardApi.loadTaskList(result);
        assertEquals(0, (int) await(result).code);

        List<RewardTask> tasks = Settings.getTasks();
        // The server's list is saved in order: task 1 rewarding 30 over 3 counts, a task with skip
        // type 6, and the big gift pack with id 9.
        assertEquals(3, tasks.size());
        assertEquals(1L, tasks.get(0).getId());
        assertEquals("30", tasks.get(0).getRewardCount());
        assertEquals(3, tasks.get(0).getTotalTaskCount());
        assertEquals(6, tasks.get(1).getSkipType());
        assertEquals("task2", tasks.get(1).getChannelCode());
        assertEquals(9L, tasks.get(2).getId());
        assertEquals("big gift pack", 1, tasks.get(2).getType());
        assertEquals(0, tasks.get(2).getComplete());

        // Emptying the saved list first lets the code -1 answer from product 9999 show that
        // nothing was saved.
        Settings.saveTasks(new ArrayList<RewardTask>());
        Sdk.init(app, "9999", server.address());
        result = new Result();
        RewardApi.loadTaskList(result);
        assertEquals(0, (int) await(result).code);
        assertTrue("an answer with code -1 saves nothing", Settings.getTasks().isEmpty());
    }

    @Test
    public void loadTaskStatusAndBeginReadFollowTheReader() throws Exception {
        login();
        Result status = new Result();
        RewardApi.loadTaskStatus(status);
        assertEquals(0, (int) await(status).code);
        // Before any reading, both the status result and its first extra are 0.
        assertEquals(0, status.result);
        assertEquals(0, status.extras[0]);

        // beginRead followed by the award of task 1 moves the status: the result counts one task
        // begun, and the first extra counts one chapter read.
        RewardApi.beginRead("book-7", 3);
        Result award = new Result();
        RewardApi.awardTaskCenter(award, 1, 0);
        await(award);
        status = new Result();
        RewardApi.loadTaskStatus(status);
        await(status);
        assertEquals("a task begun", 1, status.result);
        assertEquals("a chapter read", 1, status.extras[0]);
    }

    @Test
    public void awardsPayChapterAndExtraRewardsAndFailuresAreReported() throws Exception {
        login();
        Result award = new Result();
        RewardApi.award(award, "book-7", 3, 1, "2", "30", "长夜", 1, 2, "ad-1", "feed");
        assertEquals(0, (int) await(award).code);
        // The answer is spread over result and extras: the message, then null, 1, the amount "10",
        // and at index 5 the plain reward text. The extra-reward count and tips are kept for the
        // user.
        assertEquals("恭喜获得10金币", award.result);
        assertNull(award.extras[0]);
        assertEquals(1, award.extras[1]);
        assertEquals("10", award.extras[2]);
        assertEquals("获得10奖励", award.extras[5]);
        assertEquals(3, Settings.getInt(ServerConfig.userKey("extra_reward_count"), 0));
        assertEquals("看广告再得5金币", Settings.getString(ServerConfig.userKey("extra_reward_tips"), null));

        Result extra = new Result();
        // The extra award for an ad gives 5, with the message in result and the plain text in
        // extras[0].
        RewardApi.extraAdsAward(extra, "book-7", 3, 1, "1", "15", "长夜", 1, 2, null);
        assertEquals(0, (int) await(extra).code);
        assertEquals("恭喜获得5金币", extra.result);
        assertEquals("获得5奖励", extra.extras[0]);

        // The failure report is recorded by the server in failures; the coin total of 15 is the 10
        // and the 5 awarded above.
        RewardApi.reportAwardFailed(1, "2", "30", 4);
        Result coins = new Result();
        RewardApi.loadBookCoin(coins);
        assertEquals(15, await(coins).result);
        assertEquals("1:1:4", server.failures.get(0));
    }

    @Test
    public void videoAwardCanBeClaimedOnce() throws Exception {
        login();
        Result check = new Result();
        RewardApi.checkVideoAward(check);
        assertEquals(0, (int) await(check).code);
        // While the video award is unclaimed, the check answers true with "20" at extras[2].
        assertEquals(true, check.result);
        assertEquals("20", check.extras[2]);

        Result claim = new Result();
        RewardApi.claimVideoAward(claim);
        assertEquals(0, (int) await(claim).code);
        assertEquals("恭喜获得20金币", claim.result);

        // A second claim answers code 1 with no message, and the check then answers false with a
        // null first extra.
        claim = new Result();
        RewardApi.claimVideoAward(claim);
        assertEquals(1, (int) await(claim).code);
        assertNull(claim.result);
        check = new Result();
        RewardApi.checkVideoAward(check);
        assertEquals(false, await(check).result);
        assertNull(check.extras[0]);
    }

    @Test
    public void awardTaskCenterGivesMsgOrThirdMsgAndMinus1000WithoutAnswer() throws Exception {
        login();
        Result result = new Result();
        RewardApi.awardTaskCenter(result, 2, 0);
        assertEquals(0, (int) await(result).code);
        assertEquals("恭喜获得50金币", result.result);

        // Product 1001's project is valid, so the message names the coins; after switching to
        // 1002, whose config makes the project not valid, the plain text is given instead.
        Sdk.init(app, "1002", server.address());
        Result config = new Result();
        RewardApi.loadConfig(config);
        await(config);
        result = new Result();
        RewardApi.awardTaskCenter(result, 2, 0);
        assertEquals(0, (int) await(result).code);
        assertEquals("the project is not valid", "获得50奖励", result.result);

        // With the server stopped no answer comes back, and the callback gets -1000.
        server.stop();
        result = new Result();
        RewardApi.awardTaskCenter(result, 2, 0);
        assertEquals(-1000, (int) await(result).code);
    }

    @Test
    public void loadBookCoinAnswersAndPostsTheAmount() throws Exception {
        login();
        Result award = new Result();
        // Awarding task 1 first gives the reader the 30 coins that loadBookCoin then reports.
        RewardApi.awardTaskCenter(award, 1, 0);
        await(award);

        final List<Object> events = new ArrayList<>();
        EventDispatcher.Receiver receiver = new EventDispatcher.Receiver() {
            @Override
            public void onEvent(Object event) {
                events.add(event);
            }
        };
        // The receiver is registered only around the load, so the event it catches is the
        // CoinAmountEvent posted for this answer.
        EventDispatcher.getInstance().register(receiver);
        Result coins = new Result();
        RewardApi.loadBookCoin(coins);
        assertEquals(0, (int) await(coins).code);
        EventDispatcher.getInstance().unregister(receiver);
        assertEquals(30, coins.result);
        assertEquals(30, ((CoinAmountEvent) events.get(0)).getAmount());
    }

    @Test
    public void getLandingPageAddsTheEntrance() throws Exception {
        // The stored entrance is appended as lor_entrance to the landing URL built from the
        // product's h5 path.
        Settings.put("current_entrance", "shelf");
        Result result = new Result();
        RewardApi.getLandingPage(result);
        assertEquals(0, (int) await(result).code);
        assertEquals(server.address() + "/h5/1001/landing?minVersion=102&lor_entrance=shelf", result.result);
    }

    @Test
    public void answersThatAreNot200OrNotCode0GiveMinusOne() throws Exception {
        login();
        // Every call under this missing path answers -1, and loadBookCoin also gives 0 as its
        // amount.
        Sdk.init(app, "1001", server.address() + "/missing");
        Result coins = new Result();
        RewardApi.loadBookCoin(coins);
        assertEquals(-1, (int) await(coins).code);
        assertEquals(0, coins.result);
        Result status = new Result();
        RewardApi.loadTaskStatus(status);
        assertEquals(-1, (int) await(status).code);
        Result award = new Result();
        RewardApi.award(award, "book-7", 3, 1, null, null, "长夜", 1, 2, null, null);
        assertEquals(-1, (int) await(award).code);

        // Product 9999's answer carries a code other than 0, so the landing page answers -1 too.
        Sdk.init(app, "9999", server.address());
        Result landing = new Result();
        RewardApi.getLandingPage(landing);
        assertEquals(-1, (int) await(landing).code);
    }
}
