package com.wj.richmob.reward;

/**
 * 横屏激励视频 activity，方向由 manifest 指定
 */
public class RichRewardLandscapeADActivity extends RichRewardADActivity {
}
