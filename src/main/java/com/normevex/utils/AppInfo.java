/*
 * Hashes the hosting app's signing certificate with Checksum, reading the package info through the
 * context that Sdk.init stored.
 */
package com.normevex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.normevex.core.Sdk;
import com.normevex.net.Checksum;

public class AppInfo {

    /**
     * The MD5 of the app's signing certificate, or "" where the app has none.
     */
    public static String getSignKey() {
        try {
            Context context = Sdk.getContext();
            // Only the first signature is hashed.
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return Checksum.compute(signatures[0].toByteArray());
        } catch (Throwable t) {
            return "";
        }
    }
}
