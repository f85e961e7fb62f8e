/*
 * Adds nothing to ParentIBiz; it only gives native ad callbacks a type of their own.
 */
package com.wj.richmob.nativeexpress;

import com.wj.richmob.helper.listener.ParentIBiz;

public interface NativeParentIBiz extends ParentIBiz {
}
