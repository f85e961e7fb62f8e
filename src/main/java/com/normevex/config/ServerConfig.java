/*
 * Builds the server hosts and the keys scoped to the product and user. All three hosts are the
 * single address that Sdk.init stored, so they are null before init.
 */
package com.normevex.config;

import com.normevex.core.Sdk;

/**
 * The server's hosts, from the address given at the SDK's start, and the keys scoped to the
 * product and to the current user.
 */
public class ServerConfig {

    public static String getRewardHost() {
        return Sdk.getServerAddress();
    }

    public static String getApiHost() {
        return Sdk.getServerAddress();
    }

    public static String getAuthHost() {
        return Sdk.getServerAddress();
    }

    public static String productKey(String key) {
        return key + "_" + Sdk.productId;
    }

    public static String userKey(String key) {
        // For key "coin", product "p1" and user 7 this gives "coin_p1_7". Before any saveUser the
        // user id is 0, so the key ends in "_0".
        return productKey(key) + "_" + Settings.getUser().getUserId();
    }
}
