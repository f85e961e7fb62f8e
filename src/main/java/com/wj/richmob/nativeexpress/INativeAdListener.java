/*
 * Adds nothing to IAdListener; it only gives native ad callbacks a type of their own.
 */
package com.wj.richmob.nativeexpress;

import com.wj.richmob.common.IAdListener;

public interface INativeAdListener extends IAdListener {
}
