/*
 * Adds nothing to ParentIBiz; it only gives interstitial callbacks a type of their own.
 */
package com.wj.richmob.interstitial;

import com.wj.richmob.helper.listener.ParentIBiz;

public interface InterstitialParentIBiz extends ParentIBiz {
}
