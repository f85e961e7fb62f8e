/*
 * Wraps the reward service's HTTP endpoints for a reading SDK. Each static method builds a request
 * URL or form from values in Settings, DeviceInfo and Sdk, queues it on the shared HttpDispatcher,
 * and reports the outcome through a RewardCallback when the request completes. Settings carries
 * state between calls: loadConfig stores the project id under the "hascoin" product key, the
 * "project_valid" flag and the task-filter timing, and later requests read these back, while
 * ensureImeiUser can store the user id that almost every request embeds. Project-dependent
 * requests sent before a successful loadConfig carry the -1 or false defaults instead. Completion
 * handlers swallow exceptions and turn unreadable responses into a failure code rather than
 * throwing.
 */
package com.normevex.utils;

import android.text.TextUtils;
import android.util.Log;

import com.normevex.config.ServerConfig;
import com.normevex.config.Settings;
import com.normevex.core.Sdk;
import com.normevex.model.RewardTask;
import com.normevex.net.Checksum;
import com.normevex.net.HttpCallback;
import com.normevex.net.HttpDispatcher;
import com.normevex.net.HttpRequest;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state. Every call reads its inputs from Settings when it runs, so values
 * changed while a request is in flight are seen only by the handlers that read Settings again at
 * completion.
 */
public class RewardApi {

    /**
     * Receives the outcome of a request. The code is usually 0 for success and -1 for failure, but
     * awardTaskCenter, checkVideoAward, claimVideoAward, award and extraAdsAward pass the server's
     * own code through. Result and extras carry method-specific values in a fixed order. This
     * class never reads the returned boolean.
     */
    public interface RewardCallback {
        boolean onResult(int requestId, int code, Object result, Object... extras);
    }

    /**
     * Nothing to initialize; every method is static.
     */
    public RewardApi() {
    }

    /**
     * Fetches the task list, keeps the supported entries and persists them with
     * Settings.saveTasks, then signals completion. The callback never carries the tasks, so
     * callers must read them back from Settings after it fires.
     */
    public static void loadTaskList(final RewardCallback callback) {
        long currentTime = System.currentTimeMillis();
        // The current time is the default, so the difference is 0 when no install time is stored
        // and a fresh install reports doi=0.
        long install_time = Settings.getLong("app_install_time", currentTime);
        long install_time_diff = currentTime - install_time;
        StringBuilder urlstr = new StringBuilder(ServerConfig.getRewardHost() + "/rpads/score_task/list?userId=");
        urlstr.append(Settings.getUser().getUserId()).append("&product=").append(Sdk.productId);
        // doi is whole days since install, by integer division. For example, 3.5 days is 302400000
        // ms, and 302400000 / 86400000 truncates to 3.
        urlstr.append("&doi=").append(install_time_diff / 86400000L).append("&entrance=").append(URLEncoder.encode(Settings.getString("current_entrance", "")));
        HttpRequest request = new HttpRequest(urlstr.toString(), new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {

            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                // A non-200 status skips parsing and goes straight to the completion callback
                // below.
                if(responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        if(json.optInt("code", -1) == 0) {
                            ArrayList<RewardTask> taskList = new ArrayList<>();
                            // If the response has code 0 but no data object, dataJson is null and
                            // the next line throws. The catch below swallows it and nothing is
                            // saved.
                            JSONObject dataJson = json.optJSONObject("data");
                            JSONArray tasks = dataJson.optJSONArray("tasks");
                            if(tasks != null && tasks.length() > 0) {
                                for(int index = 0; index < tasks.length(); ++index) {
                                    JSONObject t = tasks.getJSONObject(index);
                                    int skipType = t.optInt("skipType", 0);
                                    // Only skip types 1 and 6 become tasks. Every other type is
                                    // dropped silently, including a missing skipType, which
                                    // defaults to 0.
                                    if(skipType == 1 || skipType == 6) {
                                        RewardTask task = new RewardTask();
                                        task.setSkipType(skipType);
                                        task.setId(t.optLong("id", 0L));
                                        // Defaults apply when the server omits a field: 2 for
                                        // adClickDeep, 30 for adDuration, "0" for the reward count
                                        // and 0 for both counters.
                                        task.setAdClickDeep(t.optInt("adClickDeep", 2));
                                        task.setAdDuration(t.optInt("adDuration", 30));
                                        task.setRewardCount(t.optString("rewardCountByThirdUnit", "0"));
                                        task.setTaskCount(t.optInt("taskCount", 0));
                                        task.setTotalTaskCount(t.optInt("totalTaskCount", 0));
                                        task.setName(t.optString("name"));
                                        task.setDescription(t.optString("description"));
                                        task.setLinkUrl(t.optString("linkUrl"));
                                        task.setComplete(t.optBoolean("complete")?1:0);
                                        // The Android-specific channel code wins. The generic
                                        // channelCode is used only when that one is empty or
                                        // absent.
                                        String channelcode = t.optString("channelCode_android");
                                        if(TextUtil.isEmpty(channelcode)) {
                                            channelcode = t.optString("channelCode");
                                        }

                                        task.setChannelCode(channelcode);
                                        task.setTaskRate(t.optString("taskRate", "80%"));
                                        // Type 0 marks an ordinary task, which separates it from
                                        // the big gift pack entry added below with type 1.
                                        task.setType(0);
                                        // Keeps the raw JSON entry, so fields not mapped above are
                                        // still reachable from the task.
                                        task.setJson(t);
                                        taskList.add(task);
                                    }
                                }
                            }

                            // The big gift pack is considered, and the list saved, only when at
                            // least one ordinary task was kept. An empty or fully filtered list
                            // leaves the tasks Settings held before untouched.
                            if(taskList.size() > 0) {
                                JSONObject bigGiftJson = dataJson.optJSONObject("big_gift_pack");
                                if(bigGiftJson != null) {
                                    RewardTask bigGift = new RewardTask();
                                    bigGift.setComplete(bigGiftJson.optBoolean("complete")?1:0);
                                    // A completed gift pack is built only far enough to read its
                                    // flag and is then discarded, so the saved list never holds a
                                    // completed gift pack.
                                    if(bigGift.getComplete() == 0) {
                                        bigGift.setSkipType(bigGiftJson.optInt("skipType", 0));
                                        bigGift.setId(bigGiftJson.optLong("id", 0L));
                                        bigGift.setAdClickDeep(bigGiftJson.optInt("adClickDeep", 2));
                                        bigGift.setAdDuration(bigGiftJson.optInt("adDuration", 30));
                                        bigGift.setRewardCount(bigGiftJson.optString("rewardCountByThirdUnit", "0"));
                                        bigGift.setTaskCount(bigGiftJson.optInt("taskCount", 0));
                                        bigGift.setTotalTaskCount(bigGiftJson.optInt("totalTaskCount", 0));
                                        bigGift.setName(bigGiftJson.optString("name"));
                                        bigGift.setDescription(bigGiftJson.optString("description"));
                                        bigGift.setLinkUrl(bigGiftJson.optString("linkUrl"));
                                        String bigChannelCode = bigGiftJson.optString("channelCode_android");
                                        if(TextUtil.isEmpty(bigChannelCode)) {
                                            bigChannelCode = bigGiftJson.optString("channelCode");
                                        }

                                        bigGift.setChannelCode(bigChannelCode);
                                        // The gift pack's default task rate is "85%", compared
                                        // with "80%" for ordinary tasks.
                                        bigGift.setTaskRate(bigGiftJson.optString("taskRate", "85%"));
                                        bigGift.setType(1);
                                        bigGift.setJson(bigGiftJson);
                                        taskList.add(bigGift);
                                    }
                                }

                                // Replaces the stored tasks with this list; the gift pack, when
                                // present, comes last.
                                Settings.saveTasks(taskList);
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }
                // Reached on every path, success or failure. It always reports code 0 with a null
                // result, so the callback says only that the request finished.
                try {
                    if(callback != null) {
                        callback.onResult(requestId, 0, null);
                    }
                } catch (Throwable ignored) {
                }
            }
        });
        // Caching is turned off, so each call sends a fresh request.
        request.setCacheEnabled(false);
        // enqueue returns at once and the handler runs later, so this method returns before any
        // task is saved.
        HttpDispatcher.getInstance().enqueue(request);
    }

    /**
     * Sends a fire-and-forget POST announcing that reading of a chapter began. No callback is
     * attached and no outcome is reported.
     */
    public static void beginRead(String bookId, int chapterId) {
        StringBuilder urlstr = new StringBuilder(ServerConfig.getRewardHost() + "/rpads/score/beginRead");
        final HttpRequest request = new HttpRequest(-1, urlstr.toString(), HttpRequest.Method.METHOD_POST, null);
        Map<String, String> data = new HashMap<>();
        // Numbers are turned into strings by concatenating them with an empty string, because the
        // form map holds only String values.
        data.put("userId", "" + Settings.getUser().getUserId());
        data.put("productId", "" + Sdk.productId);
        data.put("bookId", bookId);
        data.put("chapterId", "" + chapterId);

        // Failures while attaching parameters or enqueuing are swallowed, so a request that cannot
        // be sent is simply lost.
        try {
            request.setParams(data);
            request.setCacheEnabled(false);
            HttpDispatcher.getInstance().enqueue(request);
        } catch (Throwable ignored) {
        }

    }

    /**
     * Queries the user's coin balance. On success the amount goes to the callback as the result
     * and is also broadcast as a CoinAmountEvent. On failure the callback gets code -1 with result
     * 0.
     */
    public static void loadBookCoin(final RewardCallback callback) {
        StringBuilder urlstr = new StringBuilder(ServerConfig.getRewardHost() + "/rpads/book_coin/view?userId=");
        urlstr.append(Settings.getUser().getUserId());
        HttpRequest request = new HttpRequest(urlstr.toString(), new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {

            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                if(responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject((String)response);
                        if(json.optInt("code", -1) == 0) {
                            JSONObject dataJson = json.optJSONObject("data");
                            // optInt yields 0 when amount is missing, so a success response
                            // without it reports a zero balance, not a failure.
                            int amounts = dataJson.optInt("amount");
                            if(callback != null) {
                                callback.onResult(requestId, 0, amounts);
                            }

                            // The event is posted even when no callback was supplied, so listeners
                            // learn the balance independently of the caller.
                            EventDispatcher.getInstance().post(new CoinAmountEvent(amounts));
                            // Returning here keeps the failure callback below from also firing
                            // after a success.
                            return;
                        }
                    } catch (Throwable ignored) {
                    }
                }

                try {
                    if(callback != null) {
                        callback.onResult(requestId, -1, 0);
                    }
                } catch (Throwable ignored) {
                }

            }
        });
        request.setCacheEnabled(false);
        HttpDispatcher.getInstance().enqueue(request);
    }

    /*获取并绑定IMEI对应用户id*/
    public static void ensureImeiUser(final RewardCallback callback) {
        // The branches are checked in order. An existing positive user id succeeds at once with
        // requestId -1 and no network call. An empty IMEI fails at once with code -1. Otherwise
        // the server is asked for the user id bound to this device.
        if (Settings.getUser().getUserId() > 0L) {
            if (callback != null){
                try{
                    callback.onResult(-1, 0, null);
                }catch (Throwable t){}
                return;
            }
        } else if (TextUtil.isEmpty(DeviceInfo.getImei())) {
            if (null != callback){
                try {
                    callback.onResult(-1, -1, null);
                }catch (Throwable t){}
                return;
            }
        } else {
            // The URL adds no query parameters of its own.
            StringBuilder urlFormat = new StringBuilder(ServerConfig.getApiHost() + "/user/get_imei_user");
            HttpRequest qurl = new HttpRequest(-1, urlFormat.toString(), HttpRequest.Method.METHOD_GET, new HttpCallback() {
                @Override
                public void onProgress(int requestId, int read, int total, Object tag) {

                }

                @Override
                public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                    if (responseCode == 200) {
                        boolean parsed = false;
                        try {
                            long imeiUserId;
                            JSONObject json = new JSONObject((String)response);
                            if (json.optInt("code", -1) == 0) {
                                // getJSONObject throws when data is absent. That leaves parsed
                                // false, so the callback below reports -1.
                                JSONObject data = json.getJSONObject("data");
                                imeiUserId = data.optLong("imei_user_id");
                                // The user id is read again at completion because it may have been
                                // set while this request was in flight. An existing id is never
                                // overwritten, and an id of 0 or less from the server is not
                                // saved.
                                if (Settings.getUser().getUserId() <= 0L && imeiUserId > 0L) {
                                    Settings.saveUser(imeiUserId, null, null, null, null, false);
                                }

                                // parsed becomes true whenever the code is 0, even if no id was
                                // saved. Success therefore means the server answered, not that a
                                // user id now exists.
                                parsed = true;
                            }
                        } catch (Throwable t) {
                        }

                        if (parsed) {
                            if(callback != null) {
                                try {
                                    callback.onResult(requestId, 0, null);
                                } catch (Throwable t) {
                                }
                            }

                            return;
                        }
                    }

                    // Reached for a non-200 status, a non-zero code or any parse error.
                    if(callback != null) {
                        try {
                            callback.onResult(requestId, -1, null);
                        } catch (Throwable t) {
                        }
                    }

                }
            });
            qurl.setCacheEnabled(false);
            HttpDispatcher.getInstance().enqueue(qurl);
        }

    }

    /**
     * Asks the auth service to link an external app user id with the current device user id.
     * Success needs both HTTP 200 and code 0, and nothing is stored locally either way.
     */
    public static void bindSdkUser(String thirdAppUserId, final RewardCallback callback) {
        StringBuilder urlStr = new StringBuilder(ServerConfig.getAuthHost() + "/authc/bind_sdk_user?");
        // thirdAppUserId must be non-null: URLEncoder.encode throws on null before any request is
        // queued.
        urlStr.append("thirdAppUserId=").append(URLEncoder.encode(thirdAppUserId));
        // The user id is read at call time, so an id that ensureImeiUser stores later is not
        // included.
        urlStr.append("&imeiUserId=").append(Settings.getUser().getUserId());
        HttpRequest request = new HttpRequest(urlStr.toString(), new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {
            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                boolean success = false;
                try {
                    if(responseCode == 200) {
                        JSONObject json = new JSONObject((String)response);
                        int code = json.optInt("code", -1);
                        if(code == 0) {
                            success = true;
                        }
                    }
                } catch (Throwable ignored) {
                }

                if(success) {
                    if(callback != null) {
                        try {
                            callback.onResult(requestId, 0, null);
                        } catch (Throwable ignored) {
                        }
                    }

                    return;
                }

                if(callback != null) {
                    try {
                        callback.onResult(requestId, -1, null);
                    } catch (Throwable ignored) {
                    }
                }

            }
        });
        // As elsewhere, caching is off so every bind attempt reaches the server.
        request.setCacheEnabled(false);
        HttpDispatcher.getInstance().enqueue(request);
    }

    /**
     * Fetches the product configuration. It stores the raw response with Settings.saveConfig and
     * copies selected fields into separate Settings keys that other methods read, such as the
     * project id under "hascoin" and the "project_valid" flag.
     */
    public static void loadConfig(final RewardCallback callback) {
        // Without a callback, skip if a config request was sent within the last 5 seconds
        if (callback == null) {
            long setup_time = Settings.getLong(ServerConfig.productKey("config_setup"), 0L);
            // Math.abs also treats a stored time slightly in the future as recent. For example, a
            // stamp 3000 ms ahead skips the call, while one 10000 ms ahead does not.
            if (Math.abs(System.currentTimeMillis() - setup_time) < 5000L) {
                return;
            }
        }

        // isFilter tells the server whether the task-filter interval has passed since the last
        // successful config load.
        int isFilter = 0;

        try {
            // With nothing stored, both the interval and the last time are 0, so the check always
            // passes and isFilter is 1. With an interval of 7 and a last load 3 days ago, 3 days
            // is below 7 days and isFilter stays 0.
            long filterIntervalDays = Settings.getInt("coin_task_filter_interval", 0);
            if (System.currentTimeMillis() - Settings.getLong("coin_task_filter_time", 0L) >= filterIntervalDays * 86400000L) {
                isFilter = 1;
            }
        } catch (Throwable ignored) {
        }

        StringBuilder urlstr = new StringBuilder(ServerConfig.getApiHost() + "/product_h5_setup/config?");
        urlstr.append("pid=" + Sdk.productId);
        urlstr.append("&isClient=1&isFilter=");
        urlstr.append(isFilter);
        // The city parameter is always sent empty.
        urlstr.append("&city=").append(URLEncoder.encode(""));
        urlstr.append("&entrance=").append(URLEncoder.encode(Settings.getString("current_entrance", "")));
        HttpRequest.Method method = HttpRequest.Method.METHOD_GET;
        final HttpRequest request = new HttpRequest(-1, urlstr.toString(), method, new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {

            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                // A non-200 response changes no settings and goes straight to the completion
                // callback.
                if (responseCode == 200) {
                    // These defaults are what gets stored for any field the response omits.
                    String signinUrl = ServerConfig.getAuthHost();
                    String clientDomain = null;
                    int hascoin = -1;
                    boolean projectValid = true;
                    int isTaskFilter = 1;
                    int taskFilterInterval = 7;
                    int adTaskFailHandle = 0;
                    String coinUnitDesc = "金币";
                    int titleBarBgColor = 0;
                    int titleBarTextColor = 0;
                    boolean onDlgWithContinueRead = false;
                    float secondJumpRate = 0.7f;
                    boolean useMonitorControl = false;
                    boolean parsed = false;

                    try {
                        JSONObject json = new JSONObject(response.toString());
                        hascoin = json.optInt("hascoin", -1);
                        clientDomain = json.optString("clientH5Domian");
                        secondJumpRate = (float) json.optDouble("secondJumpRate", 0.7);
                        isTaskFilter = json.optInt("isTaskFilter", 1);
                        // realPay must be exactly 1 for the project to count as valid; any other
                        // value, such as 0 or 2, marks it invalid.
                        projectValid = json.optInt("realPay", 1) == 1;
                        coinUnitDesc = json.optString("unitDesc", "金币");
                        signinUrl = json.optString("signinUrl", ServerConfig.getAuthHost());
                        // onlineparam is itself a JSON document held as a string, so it is parsed
                        // a second time. An empty value leaves the defaults above in place.
                        String onlineParamText = json.optString("onlineparam");
                        if (TextUtil.isNotEmpty(onlineParamText)) {
                            JSONObject onlineParam = new JSONObject(onlineParamText);
                            titleBarTextColor = onlineParam.optInt("titlebartextcolor", 0);
                            titleBarBgColor = onlineParam.optInt("titlebarbgcolor", 0);
                            onDlgWithContinueRead = onlineParam.optBoolean("taskOnDlgWithContinueRead", false);
                            taskFilterInterval = onlineParam.optInt("taskFilterInterval", 7);
                            adTaskFailHandle = onlineParam.optInt("adTaskFailHandle", 0);
                            useMonitorControl = onlineParam.optInt("useMonitorControl", 0) == 1;
                        }

                        // A changed project clears the cached task state
                        if (hascoin > 0 && hascoin != Settings.getInt(ServerConfig.productKey("hascoin"), -1)) {
                            // The comparison reads the previously stored project id, so it must
                            // run before the put below overwrites it. A hascoin of 0 or less never
                            // clears anything.
                            Settings.remove(new String[]{ServerConfig.userKey("task_status_time"), ServerConfig.userKey("continue_read")});
                        }

                        // The whole response body is stored as received, before the separate keys
                        // below are written.
                        Settings.saveConfig(response.toString());
                        parsed = true;
                    } catch (Exception ex) {
                        // Only Exception subclasses are caught and logged here; an Error is not.
                        Log.e("RewardApi", "setup config fail", ex);
                    }
                    // The separate keys are written only after the response has parsed and been
                    // saved, so a malformed config leaves them as they were.
                    if (parsed) {
                        try {
                            // Stored even when it is -1 or 0, so later requests send whatever
                            // project id the last successful load reported.
                            Settings.put(ServerConfig.productKey("hascoin"), hascoin);
                            // An empty domain is skipped, not written, so the previously stored
                            // value stays.
                            if (TextUtil.isNotEmpty(clientDomain)) {
                                Settings.put(ServerConfig.productKey("putinurl"), clientDomain);
                            }

                            // A text color of 0 removes both title bar keys, including the
                            // background one, whatever background value the server sent.
                            if (titleBarTextColor == 0) {
                                Settings.remove(new String[]{"config_titlebar_text_color", "config_titlebar_bg_color"});
                            } else {
                                Settings.put("config_titlebar_text_color", titleBarTextColor);
                                Settings.put("config_titlebar_bg_color", titleBarBgColor);
                            }
                            Settings.put(ServerConfig.userKey("taskOnDlgWithContinueRead"), onDlgWithContinueRead);
                            Settings.put(ServerConfig.userKey("second_jump_rate"), secondJumpRate);
                            // project_valid is true only when the project id is positive and
                            // realPay was 1. For example, hascoin 0 with realPay 1 stores false.
                            Settings.put(ServerConfig.userKey("project_valid"), hascoin > 0 ? projectValid: false);
                            Settings.put("coin_task_filter", isTaskFilter == 1);
                            // This load time is what the isFilter check above measures against.
                            // After a successful load, a call within the stored interval sends
                            // isFilter=0.
                            Settings.put("coin_task_filter_time", System.currentTimeMillis());
                            Settings.put("coin_task_filter_interval", taskFilterInterval);
                            Settings.put("ad_task_fail_handle", adTaskFailHandle);
                            Settings.put("reward_unit", coinUnitDesc);
                            Settings.put("signin_url", signinUrl);
                            Settings.put("use_monitor_control", useMonitorControl);
                        } catch (Exception ignored) {
                        }
                    }
                }

                // Always reports code 0, even when the request or parsing failed, so the callback
                // marks completion only.
                try {
                    if(callback != null) {
                        callback.onResult(requestId, 0, null);
                    }
                } catch (Throwable t) {
                }

            }
        });
        request.setCacheEnabled(false);
        HttpDispatcher.getInstance().enqueue(request);
        // The throttle stamp is written when the request is queued, not when it completes. A
        // second call without a callback within 5 seconds is therefore skipped even if the first
        // is still in flight or later fails.
        Settings.put(ServerConfig.productKey("config_setup"), System.currentTimeMillis());
    }

    /**
     * Reads the current task status for the stored project. Success passes state as the result and
     * continueRead as the first extra; failure passes code -1 with a null result.
     */
    public static void loadTaskStatus(final RewardCallback callback) {
        StringBuilder urlstr = new StringBuilder(ServerConfig.getRewardHost() + "/rpads/book_coin/cur_task_status?");
        urlstr.append("userId=").append("" + Settings.getUser().getUserId());
        urlstr.append("&productId=").append("" + Sdk.productId);
        // proId is the project id stored by loadConfig, or -1 when no config has been loaded yet.
        urlstr.append("&proId=").append(Settings.getInt(ServerConfig.productKey("hascoin"), -1));
        HttpRequest request = new HttpRequest(-1, urlstr.toString(), HttpRequest.Method.METHOD_GET, new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {

            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                if(responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject((String)response);
                        if(json.optInt("code", -1) == 0) {
                            JSONObject dataJson = json.optJSONObject("data");
                            JSONObject task = dataJson.optJSONObject("task_status");
                            // A missing data or task_status object, or a missing state, throws
                            // here and becomes a failure. A missing continueRead just falls back
                            // to 1.
                            int state = task.getInt("state");
                            int continueRead = task.optInt("continueRead", 1);
                            if(callback != null) {
                                callback.onResult(requestId, 0, state, continueRead);
                            }

                            return;
                        }
                    } catch (Throwable ignored) {
                    }
                }

                try {
                    if(callback != null) {
                        callback.onResult(requestId, -1, null);
                    }
                } catch (Throwable ignored) {
                }

            }
        });
        request.setCacheEnabled(false);
        HttpDispatcher.getInstance().enqueue(request);
    }

    /**
     * Claims the reward for a task-center task. The callback receives the server's code, a message
     * and the raw body, or -1000 with a fixed message when the request or parsing failed.
     */
    public static void awardTaskCenter(final RewardCallback callback, long taskId, int taskType) {
        long tamp_time = System.currentTimeMillis();
        String tamp_time_str = String.valueOf(tamp_time);
        // The concatenation starts with a long plus a String, so every part is joined as text:
        // user id, product id, IMEI, sign key, timestamp and task id, in that order. Unlike the
        // other checksums in this class, it includes the task id.
        String vs = Settings.getUser().getUserId() + Sdk.productId + DeviceInfo.getImei() + AppInfo.getSignKey() + tamp_time_str + taskId;
        // The same timestamp string is sent as st, so the checksum and st come from one reading of
        // the clock.
        String cs = Checksum.compute(vs);
        StringBuilder urlFormat = new StringBuilder(ServerConfig.getRewardHost() + "/rpads/score/taskCenterAward?");
        urlFormat.append("userId=" + Settings.getUser().getUserId()).append("&taskId=" + taskId).append("&cs=" + cs)
                .append("&st=" + tamp_time_str).append("&imei=" + DeviceInfo.getImei()).append("&productId=" + Sdk.productId)
                .append("&rewardType=" + taskType).append("&entrance=" + URLEncoder.encode(Settings.getString("current_entrance", "")));
        HttpRequest qurl = new HttpRequest(urlFormat.toString(), new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {

            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                try {
                    if (responseCode == 200) {
                        JSONObject json = new JSONObject(response.toString());
                        int code = json.optInt("code", -1);
                        // data is required. A response without it throws before the callback and
                        // ends in the -1000 path, whatever its code.
                        JSONObject data = json.getJSONObject("data");
                        String msg = data.optString("msg");
                        // When project_valid is false, including when loadConfig never stored it,
                        // the third_msg text replaces msg.
                        if (!Settings.getBoolean(ServerConfig.userKey("project_valid"), false)) {
                            msg = data.optString("third_msg");
                        }

                        if (callback != null) {
                            // The server's code is passed through unchanged, so a non-zero code
                            // still arrives here with a message, not through the -1000 path.
                            callback.onResult(requestId, code, msg, response.toString());
                        }

                        return;
                    }
                } catch (Throwable ignored) {
                }

                try {
                    if (callback != null) {
                        // -1000 separates a local failure, such as a non-200 status or an
                        // unreadable body, from any code the server sends.
                        callback.onResult(requestId, -1000, "请检查网络配置");
                    }
                } catch (Throwable ignored) {
                }

            }
        });
        qurl.setCacheEnabled(false);
        HttpDispatcher.getInstance().enqueue(qurl);
    }

    /**
     * Fetches the landing page address for the current entrance and makes sure it carries that
     * entrance as lor_entrance before passing it to the callback.
     */
    public static void getLandingPage(final RewardCallback callback) {
        // Encoded once and reused both as the type parameter and as the appended lor_entrance
        // value.
        final String entrance = URLEncoder.encode(Settings.getString("current_entrance", ""));
        StringBuilder urlFormat = new StringBuilder(ServerConfig.getApiHost() + "/product_h5_setup/sdk_landing_page?");
        urlFormat.append("pid=").append(Sdk.productId);
        urlFormat.append("&minVersion=").append(102);
        urlFormat.append("&type=").append(entrance);
        HttpRequest qurl = new HttpRequest(urlFormat.toString(), new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {

            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                if (responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject((String) response);
                        if (json.optInt("code", -1) == 0) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null) {
                                String landingUrl = data.optString("landingUrl");
                                if (TextUtil.isNotEmpty(landingUrl)) {
                                    // The check matches the text anywhere in the address, so an
                                    // existing lor_entrance is never duplicated or replaced. For
                                    // example, with entrance x, page becomes page?lor_entrance=x,
                                    // and page?a=1 becomes page?a=1&lor_entrance=x.
                                    if (landingUrl.indexOf("lor_entrance") == -1) {
                                        if (landingUrl.indexOf('?') == -1) {
                                            landingUrl = landingUrl + "?lor_entrance=" + entrance;
                                        } else {
                                            landingUrl = landingUrl + "&lor_entrance=" + entrance;
                                        }
                                    }

                                    // With a null callback the success result goes nowhere, and
                                    // the failure block below does nothing either.
                                    if (callback != null) {
                                        callback.onResult(requestId, 0, landingUrl);
                                        return;
                                    }
                                }
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // Reached for a non-200 status, a non-zero code, missing data, an empty landingUrl
                // or a parse error.
                try {
                    if (callback != null) {
                        callback.onResult(requestId, -1, null);
                    }
                } catch (Throwable ignored) {
                }

            }
        });
        qurl.setCacheEnabled(false);
        HttpDispatcher.getInstance().enqueue(qurl);
    }

    /**
     * Asks whether a video reward can be claimed now. The callback always receives the code and a
     * Boolean canAward, then title, summary and reward count as extras.
     */
    public static void checkVideoAward(final RewardCallback callback) {
        StringBuilder urlstr = new StringBuilder(ServerConfig.getRewardHost() + "/rpads/score_task/videoCanAward?");
        urlstr.append("userId=" + Settings.getUser().getUserId()).append("&projectId=" + Settings.getInt(ServerConfig.productKey("hascoin"), -1)).append("&entrance=" + URLEncoder.encode(Settings.getString("current_entrance", "")));
        HttpRequest request = new HttpRequest(urlstr.toString(), new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {

            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                int errorCode = -1;
                boolean can = false;
                String title = null;
                String summary = null;
                String rewardCount = "0";
                JSONObject dataJson;
                if(responseCode == 200) {
                    try {
                        dataJson = new JSONObject(response.toString());
                        // data is read before code, so a response without data leaves errorCode at
                        // -1 even if the server sent code 0.
                        JSONObject data = dataJson.getJSONObject("data");
                        errorCode = dataJson.optInt("code", -1);
                        if(errorCode == 0) {
                            can = data.optBoolean("canAward", false);
                            // Title, summary and reward count are filled only when the reward is
                            // available; otherwise the callback gets null, null and "0".
                            if(can) {
                                title = data.optString("title", "");
                                summary = data.optString("desc", "");
                                rewardCount = data.optString("rewardCountByThirdUnit", "0");
                            }
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // Runs on every path, so each completed request produces exactly one callback,
                // with -1 and false for a non-200 status or a parse error.
                try {
                    if(callback != null) {
                        callback.onResult(requestId, errorCode, can, title, summary, rewardCount);
                    }
                } catch (Throwable ignored) {
                }

            }
        });
        request.setCacheEnabled(false);
        HttpDispatcher.getInstance().enqueue(request);
    }

    /**
     * Claims a video reward. The checksum is built like award's, without a task id, and the
     * project id sent is the one stored by loadConfig.
     */
    public static void claimVideoAward(final RewardCallback callback) {
        long tamp_time = System.currentTimeMillis();
        String tamp_time_str = String.valueOf(tamp_time);
        String vs = Settings.getUser().getUserId() + Sdk.productId + DeviceInfo.getImei() + AppInfo.getSignKey() + tamp_time_str;
        String cs = Checksum.compute(vs);
        StringBuilder urlFormat = new StringBuilder(ServerConfig.getRewardHost() + "/rpads/score/videoAward?");
        urlFormat.append("userId=" + Settings.getUser().getUserId()).append("&cs=" + cs).append("&st=" + tamp_time_str)
                .append("&imei=" + DeviceInfo.getImei()).append("&productId=" + Sdk.productId)
                .append("&projectId=" + Settings.getInt(ServerConfig.productKey("hascoin"), -1)).append("&entrance=" + URLEncoder.encode(Settings.getString("current_entrance", "")));
        String urlstr = urlFormat.toString();
        HttpRequest request = new HttpRequest(urlstr, new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {

            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                int errorCode = -1;
                String summary = null;
                if(responseCode == 200) {
                    try {
                        JSONObject json = new JSONObject(response.toString());
                        errorCode = json.optInt("code", -1);
                        // The message is read only for code 0, so any other server code reaches
                        // the callback with a null summary.
                        if(errorCode == 0) {
                            JSONObject dataJson = json.getJSONObject("data");
                            summary = dataJson.optString("msg");
                        }
                    } catch (Throwable ignored) {
                    }
                }

                // Always runs once: -1 with null for a non-200 or unreadable response, otherwise
                // the server's code.
                try {
                    if(callback != null) {
                        callback.onResult(requestId, errorCode, summary);
                    }
                } catch (Throwable ignored) {
                }

            }
        });
        request.setCacheEnabled(false);
        HttpDispatcher.getInstance().enqueue(request);
    }

    /**
     * Submits a reading reward claim as a POST form. Some parameters go out under other names:
     * bookChapterId as bookId, bookChapterLen as chapterId, taskId as projectId and adId as
     * doTask.
     */
    public static void award(final RewardCallback callback, String bookChapterId, int bookChapterLen, int taskId, String adClickCount, String adDuration, String bookName, int bookType, int bookChannel, String adId, String adSource) {
        long tamp_time = System.currentTimeMillis();
        String tamp_time_str = String.valueOf(tamp_time);
        String vs = Settings.getUser().getUserId() + Sdk.productId + DeviceInfo.getImei() + AppInfo.getSignKey() + tamp_time_str;
        String cs = Checksum.compute(vs);
        StringBuilder urlstr = new StringBuilder(ServerConfig.getRewardHost() + "/rpads/score/award");
        final HttpRequest request = new HttpRequest(-1, urlstr.toString(), HttpRequest.Method.METHOD_POST, new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {

            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                // All completion work happens only when a callback is supplied, including storing
                // the extra reward opportunity. With a null callback the response is ignored
                // entirely.
                if(callback != null) {
                    try {
                        if(responseCode == 200) {
                            String body = (String)response;
                            if(TextUtil.isNotEmpty(body)) {
                                try {
                                    JSONObject json = new JSONObject(body);
                                    // getJSONObject throws when data is missing, which drops to
                                    // the -1 callback below.
                                    JSONObject dataJson = json.getJSONObject("data");
                                    int errorCode = json.optInt("code", -1);
                                    String summary = dataJson.optString("msg");
                                    String score = dataJson.optString("score");
                                    String preTask = dataJson.optString("preTask");
                                    // An empty preTask becomes null, so the receiver can test for
                                    // its absence with a null check.
                                    if(TextUtils.isEmpty(preTask)) {
                                        preTask = null;
                                    }

                                    try {
                                        // Stores the extra reward count, the tip and their arrival
                                        // time per user. A failure here is swallowed so the main
                                        // result is still delivered.
                                        if(dataJson.has("extra_reward_opportunity")) {
                                            JSONObject extra_reward_opportunity = dataJson.optJSONObject("extra_reward_opportunity");
                                            if(extra_reward_opportunity != null) {
                                                Settings.put(ServerConfig.userKey("extra_reward_count"), extra_reward_opportunity.optInt("extra_reward_count"));
                                                Settings.put(ServerConfig.userKey("extra_reward_tips"), extra_reward_opportunity.optString("tip"));
                                                Settings.put(ServerConfig.userKey("extra_reward_time"), System.currentTimeMillis());
                                            }
                                        }
                                    } catch (Exception ignored) {
                                    }

                                    // isRewardOpend and continueRead both default to 1 when
                                    // absent. not_display_ad_source is null when absent or not an
                                    // array.
                                    int secondCallAd = dataJson.optInt("isRewardOpend", 1);
                                    int continueReader = dataJson.optInt("continueRead", 1);
                                    JSONArray noDisData = dataJson.optJSONArray("not_display_ad_source");
                                    String thirdMsg = dataJson.optString("third_msg");
                                    // The result is the msg text and the code is the server's. The
                                    // extras, in order, are preTask, isRewardOpend, score,
                                    // continueRead, not_display_ad_source, third_msg and the raw
                                    // body.
                                    callback.onResult(requestId, errorCode, summary, preTask, secondCallAd, score, continueReader, noDisData, thirdMsg, body);
                                    return;
                                } catch (Throwable ignored) {
                                }
                            }
                        }

                        // Reached for a non-200 status, an empty body or a parse error inside the
                        // inner try.
                        callback.onResult(requestId, -1, null);
                    } catch (Throwable ignored) {
                    }
                }

            }
        });
        Map<String, String> data = new HashMap<>();
        data.put("userId", "" + Settings.getUser().getUserId());
        data.put("productId", Sdk.productId);
        data.put("bookId", bookChapterId);
        data.put("chapterId", String.valueOf(bookChapterLen));
        data.put("cs", cs);
        data.put("st", tamp_time_str);
        data.put("imei", DeviceInfo.getImei());
        data.put("projectId", String.valueOf(taskId));
        data.put("bookName", bookName);
        data.put("bookType", String.valueOf(bookType));
        data.put("bookChannel", String.valueOf(bookChannel));
        // entrance goes into the form as stored, without the URLEncoder call that the GET URLs in
        // this class apply.
        data.put("entrance", Settings.getString("current_entrance", ""));
        // Optional ad fields are left out of the form entirely when null or empty, rather than
        // sent blank.
        if(!TextUtils.isEmpty(adClickCount)) {
            data.put("adClickCounts", adClickCount);
        }

        if(!TextUtils.isEmpty(adDuration)) {
            data.put("adDurations", adDuration);
        }

        if(!TextUtils.isEmpty(adId)) {
            data.put("doTask", adId);
        }

        if(!TextUtils.isEmpty(adSource)) {
            data.put("adSource", adSource);
        }

        try {
            request.setParams(data);
            request.setCacheEnabled(false);
            HttpDispatcher.getInstance().enqueue(request);
        } catch (Throwable ignored) {
        }

    }

    /**
     * Sends a fire-and-forget GET reporting a failed award and its reason. No callback is
     * attached.
     */
    public static void reportAwardFailed(int taskId, String adClickCount, String adDuration, int failReason) {
        StringBuilder urlstr = new StringBuilder(ServerConfig.getRewardHost() + "/rpads/score/passAwardFailed?");
        urlstr.append("userId=").append(Settings.getUser().getUserId());
        urlstr.append("&productId=").append(Sdk.productId);
        urlstr.append("&projectId=").append(taskId);
        // adClickCount and adDuration are appended without encoding, and StringBuilder appends a
        // null value as the text null.
        urlstr.append("&adClickCounts=").append(adClickCount);
        urlstr.append("&adDurations=").append(adDuration);
        urlstr.append("&errorType=").append(failReason);
        urlstr.append("&entrance=").append(URLEncoder.encode(Settings.getString("current_entrance", "")));
        HttpDispatcher.getInstance().enqueue(new HttpRequest(urlstr.toString(), null));
    }

    /**
     * Claims an extra ads reward with the same checksum and form as award, minus the entrance and
     * ad source fields. Success passes msg as the result and third_msg as the only extra.
     */
    public static void extraAdsAward(final RewardCallback callback, String bookChapterId, int bookChapterLen, int taskId, String adClickCount, String adDuration, String bookName, int bookType, int bookChannel, String adId) {
        long tamp_time = System.currentTimeMillis();
        String tamp_time_str = String.valueOf(tamp_time);
        String vs = Settings.getUser().getUserId() + Sdk.productId + DeviceInfo.getImei() + AppInfo.getSignKey() + tamp_time_str;
        String cs = Checksum.compute(vs);
        StringBuilder urlstr = new StringBuilder(ServerConfig.getRewardHost() + "/rpads/score/extraAdsAward");
        final HttpRequest request = new HttpRequest(-1, urlstr.toString(), HttpRequest.Method.METHOD_POST, new HttpCallback() {
            @Override
            public void onProgress(int requestId, int read, int total, Object tag) {

            }

            @Override
            public void onComplete(int requestId, int responseCode, Object response, Object tag) {
                // Unlike award, this try also wraps the callback check; with a null callback the
                // response is still ignored.
                try {
                    if(callback != null) {
                        if(responseCode == 200) {
                            String body = (String)response;
                            if(TextUtil.isNotEmpty(body)) {
                                try {
                                    JSONObject json = new JSONObject(body);
                                    JSONObject dataJson = json.getJSONObject("data");
                                    int errorCode = json.optInt("code", -1);
                                    String summary = dataJson.optString("msg");
                                    String thirdMsg = dataJson.optString("third_msg");
                                    callback.onResult(requestId, errorCode, summary, thirdMsg);
                                    return;
                                } catch (Throwable ignored) {
                                }
                            }
                        }

                        // Reached for a non-200 status, an empty body or any parse error,
                        // including a missing data object.
                        callback.onResult(requestId, -1, null);
                    }
                } catch (Throwable ignored) {
                }

            }
        });
        Map<String, String> data = new HashMap<>();
        data.put("userId", "" + Settings.getUser().getUserId());
        data.put("productId", Sdk.productId);
        data.put("bookId", bookChapterId);
        data.put("chapterId", String.valueOf(bookChapterLen));
        data.put("cs", cs);
        data.put("st", tamp_time_str);
        data.put("imei", DeviceInfo.getImei());
        data.put("projectId", String.valueOf(taskId));
        data.put("bookName", bookName);
        data.put("bookType", String.valueOf(bookType));
        data.put("bookChannel", String.valueOf(bookChannel));
        if(!TextUtils.isEmpty(adClickCount)) {
            data.put("adClickCounts", adClickCount);
        }

        if(!TextUtils.isEmpty(adDuration)) {
            data.put("adDurations", adDuration);
        }

        if(!TextUtils.isEmpty(adId)) {
            data.put("doTask", adId);
        }

        // As in award, failures while setting parameters or enqueuing are swallowed and the claim
        // is not sent.
        try {
            request.setParams(data);
            request.setCacheEnabled(false);
            HttpDispatcher.getInstance().enqueue(request);
        } catch (Throwable ignored) {
        }

    }
}
