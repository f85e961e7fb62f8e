/*
 * Reads the IMEI through TelephonyManager, using the context that Sdk.init stored.
 */
package com.normevex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.normevex.core.Sdk;

public class DeviceInfo {

    /**
     * The device's IMEI, or "" where it cannot be read (no permission, no SDK start).
     */
    public static String getImei() {
        try {
            TelephonyManager manager = (TelephonyManager) Sdk.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists only from API 26 on. On older devices the resulting NoSuchMethodError
            // is caught below.
            String imei = manager.getImei();
            return imei == null ? "" : imei;
        } catch (Throwable t) {
            // Throwable covers a missing permission (SecurityException), a null context and a
            // missing method alike.
            return "";
        }
    }
}
