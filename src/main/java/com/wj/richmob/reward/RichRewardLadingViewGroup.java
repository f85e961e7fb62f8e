/*
 * Builds the loading view in code: a title, a reward line and a close button stacked vertically on
 * white. Closing notifies both listeners, load listener first.
 */
package com.wj.richmob.reward;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wj.richmob.common.IRewardVideoAdListener;
import com.wj.richmob.helper.listener.ImageRewardLoadListener;

import java.util.List;

/**
 * The reward ad's loading view: its title and reward, and a close.
 */
public class RichRewardLadingViewGroup extends LinearLayout {

    public RichRewardLadingViewGroup(Context context, String titleTxt, String apiEntityJson, String inkey, String skey, String sreturnurl, String sretdata, int width, int height, String reward,
                                     List<String> sinurl, List<String> sloadedurl, List<String> sshowurl, List<String> sclkurl, List<String> sbtnclkurl, List<String> spickurl, List<String> sdmup, List<String> sdst, List<String> sdsu, List<String> sextraurl,
                                     final IRewardVideoAdListener listener, final ImageRewardLoadListener loadListener) {
        super(context);
        // Vertical orientation stacks title, reward and close in the order they are added.
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(context);
        titleView.setText(titleTxt);
        titleView.setTextColor(Color.BLACK);
        addView(titleView);

        TextView rewardView = new TextView(context);
        rewardView.setText(reward);
        rewardView.setTextColor(Color.DKGRAY);
        addView(rewardView);

        Button closeView = new Button(context);
        closeView.setText("关闭");
        // Both listeners must be non-null, or a tap throws. loadListener hears the close before
        // the video listener does.
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadListener.onAdCloseDismess();
                listener.onAdClose();
            }
        });
        addView(closeView);
    }
}
