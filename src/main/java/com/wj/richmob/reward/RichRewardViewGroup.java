/*
 * Builds a full-screen black frame that plays a cached video file, with the ad title along the
 * bottom and a hidden close button at the top end. Attaching to a window starts playback, reports
 * the show and schedules the complete runnable after the ad's duration in seconds; detaching
 * cancels it. The complete runnable reports onAdComplete and reveals the close button. A click on
 * the close button reports onAdClose, then finishes the showing through
 * RichRewardADActivity.finishShowing, then reports onAdCloseDismess, in that order. A click
 * anywhere else on the frame opens the ad and reports a click.
 */
package com.wj.richmob.reward;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.wj.richmob.entity.ApiEntity;
import com.wj.richmob.process.RewardCallBack;

import java.io.File;

/**
 * Shows a reward ad: its cached video and its title. The close button appears once the ad's
 * duration has run.
 */
public class RichRewardViewGroup extends FrameLayout {

    private final ApiEntity entity;
    private final RewardCallBack callBack;
    private final VideoView videoView;
    private final Button closeView;

    /**
     * Runs from postDelayed on the view's own thread, so it may change the close button directly.
     */
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            callBack.onAdComplete();
            closeView.setVisibility(VISIBLE);
        }
    };

    public RichRewardViewGroup(Context context, final ApiEntity entity, File video, final RewardCallBack callBack) {
        super(context);
        this.entity = entity;
        this.callBack = callBack;
        setBackgroundColor(Color.BLACK);

        videoView = new VideoView(context);
        videoView.setVideoPath(video.getPath());
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        TextView titleView = new TextView(context);
        titleView.setText(entity.getTitle());
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        closeView = new Button(context);
        closeView.setText("关闭");
        // Hidden until complete runs, so the ad cannot be closed before its duration has run.
        closeView.setVisibility(GONE);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.open(getContext());
                callBack.onAdClick();
            }
        });
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onAdClose();
                RichRewardADActivity.finishShowing();
                callBack.onAdCloseDismess();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        videoView.start();
        callBack.onAdShow();
        // Duration is in seconds: a duration of 5 posts complete 5000 ms after attach.
        postDelayed(complete, entity.getDuration() * 1000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the pending runnable keeps a frame that was detached early from reporting
        // completion later.
        removeCallbacks(complete);
        super.onDetachedFromWindow();
    }
}
