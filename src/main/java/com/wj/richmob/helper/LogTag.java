/*
 * Forwards to android.util.Log.d with the given tag, so output follows the platform's debug log
 * rules.
 */
package com.wj.richmob.helper;

import android.util.Log;

public class LogTag {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
