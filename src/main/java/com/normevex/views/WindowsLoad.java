/*
 * A bare View with no drawing or state of its own. It only passes the context and attributes to
 * View, so it can be inflated from XML.
 */
package com.normevex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 气泡加载视图
 */
public class WindowsLoad extends View {

    public WindowsLoad(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
