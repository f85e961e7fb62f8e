/*
 * Holds the process-wide state that the rest of the code reads statically: the application
 * context, the product id and the server address. init must run before Settings, ServerConfig or
 * AppInfo are used, because they all read these fields. Calling init again overwrites all three.
 */
package com.normevex.core;

import android.content.Context;

import com.normevex.config.Settings;

/**
 * The SDK's start: the app calls init once, before any RewardApi call.
 */
public class Sdk {

    public static String productId;

    private static Context context;

    private static String serverAddress;

    /**
     * @param productId     the app's product id on the reward server
     * @param serverAddress the reward server's address, such as http://host:port
     */
    public static void init(Context context, String productId, String serverAddress) {
        // Keeps the application context rather than the caller's, so a passed Activity is not held
        // after it is destroyed.
        Sdk.context = context.getApplicationContext();
        Sdk.productId = productId;
        Sdk.serverAddress = serverAddress;
        // Records the install time only when none is stored yet, so repeated inits and later
        // launches keep the first value.
        if (Settings.getLong("app_install_time", 0L) == 0L) {
            Settings.put("app_install_time", System.currentTimeMillis());
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getServerAddress() {
        return serverAddress;
    }
}
