/*
 * Converts sizes and looks up resources by name. a(float) uses the system density, d and e read
 * from the given context, and a(int, …) resolves names in the host app's package.
 */
package com.normevex.utils;

import android.content.Context;
import android.content.res.Resources;

import com.normevex.core.Sdk;

/**
 * 尺寸与资源工具
 */
public class i {

    //dp 转像素
    public static int a(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which truncates to 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    //屏幕宽度（像素）
    public static int d(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    //状态栏高度（像素）
    public static int e(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when there is no such resource, so this then reports 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The resource's id in the app that hosts the SDK, looked up by name once the SDK has started;
     * the compiled id otherwise.
     */
    public static int a(int id, String name, String type) {
        Context context = Sdk.getContext();
        int found = context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
        // Falls back to the passed id when the name is not found, or before Sdk.init has run.
        return found != 0 ? found : id;
    }
}
