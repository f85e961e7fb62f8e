package com.wj.richmob.reward;

/**
 * 竖屏激励视频 activity，方向由 manifest 指定
 */
public class RichRewardPortraitADActivity extends RichRewardADActivity {
}
