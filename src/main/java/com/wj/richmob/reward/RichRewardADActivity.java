/*
 * Shows a view handed over through RichRewardGroupContext and tracks the most recently created
 * reward activity in a static field. That field is set in onCreate and cleared in onDestroy only
 * by the same instance. The instance methods work on that field rather than on this, so they need
 * a reward activity to be alive.
 */
package com.wj.richmob.reward;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.wj.richmob.common.RichRewardDialogListener;
import com.wj.richmob.common.RichRewardGroupContext;

/**
 * Shows the group that RichRewardGroupContext.rewardMap holds under the "map_key" extra.
 * finishRewoard, getRewardContex and showDialog act on the reward activity that is showing,
 * whichever instance they are called on.
 */
public abstract class RichRewardADActivity extends Activity {

    /**
     * The newest reward activity created; null when none is alive.
     */
    private static Activity showing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the view is attached, so helpers called during setup already see this
        // activity.
        showing = this;
        // The stored object must be a View; the map entry stays in place after it is read.
        setContentView((View) RichRewardGroupContext.rewardMap.get(getIntent().getStringExtra("map_key")));
    }

    @Override
    protected void onDestroy() {
        // The check keeps an older instance's destroy from clearing a newer one's reference.
        if (showing == this) {
            showing = null;
        }
        super.onDestroy();
    }

    public void finishRewoard() {
        finishShowing();
    }

    static void finishShowing() {
        // Does nothing when no reward activity is alive.
        if (showing != null) {
            showing.finish();
        }
    }

    public Activity getRewardContex() {
        return showing;
    }

    public void showDialog(final RichRewardDialogListener listener) {
        // Built on the showing activity, not on this instance.
        new AlertDialog.Builder(showing)
                .setMessage("确定关闭广告？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.sure();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.cancel();
                    }
                })
                .show();
    }
}
