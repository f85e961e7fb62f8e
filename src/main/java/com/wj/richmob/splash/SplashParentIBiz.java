/*
 * A splash listener type that adds nothing to ParentIBiz; SplashHeadAd takes it.
 */
package com.wj.richmob.splash;

import com.wj.richmob.helper.listener.ParentIBiz;

public interface SplashParentIBiz extends ParentIBiz {
}
