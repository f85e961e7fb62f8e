/*
 * Wraps one private SharedPreferences file in static typed getters and setters, and also holds the
 * reward task list in memory only. Every preference call goes through prefs(), which needs
 * Sdk.init to have run first. The user's fields are written together by saveUser, but getUser
 * reads back only the id.
 */
package com.normevex.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.normevex.core.Sdk;
import com.normevex.model.RewardTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's settings, kept in SharedPreferences.
 */
public class Settings {

    /**
     * Held only in memory and never written to preferences, so it is empty again after the process
     * restarts.
     */
    private static List<RewardTask> tasks = new ArrayList<>();

    /**
     * Sdk.getContext() is null until Sdk.init, so every accessor in this class fails if it is
     * called earlier.
     */
    private static SharedPreferences prefs() {
        return Sdk.getContext().getSharedPreferences("normevex_settings", Context.MODE_PRIVATE);
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    /**
     * Each put opens its own editor and applies it asynchronously, so a burst of puts makes one
     * commit per value.
     */
    public static void put(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static void put(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void remove(String[] keys) {
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : keys) {
            editor.remove(key);
        }
        // A single apply for all removals, so they land together; an empty array applies an editor
        // with no changes.
        editor.apply();
    }

    public static User getUser() {
        // Only the id is read back; with nothing saved it is 0, and userKey then scopes keys to
        // user 0.
        return new User(getLong("user_id", 0L));
    }

    public static void saveUser(long userId, String nickName, String avatar, String phone, String token, boolean bound) {
        // All six fields share one editor, so a single apply stores them together.
        prefs().edit().putLong("user_id", userId).putString("user_nick_name", nickName).putString("user_avatar", avatar)
                .putString("user_phone", phone).putString("user_token", token).putBoolean("user_bound", bound).apply();
    }

    /**
     * Keeps the tasks of the last loadTaskList for the app to read through getTasks.
     */
    public static void saveTasks(List<RewardTask> taskList) {
        // Copies the list, so later changes to the caller's list do not show here; getTasks,
        // however, hands out this live copy.
        tasks = new ArrayList<>(taskList);
    }

    public static List<RewardTask> getTasks() {
        return tasks;
    }

    public static void saveConfig(String config) {
        put("product_config", config);
    }

    public static class User {

        private final long userId;

        User(long userId) {
            this.userId = userId;
        }

        public long getUserId() {
            return userId;
        }
    }
}
