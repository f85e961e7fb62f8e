/*
 * RichRewardLadingViewGroup's close button calls this before the video listener's onAdClose.
 */
package com.wj.richmob.helper.listener;

public interface ImageRewardLoadListener {

    void onAdCloseDismess();
}
