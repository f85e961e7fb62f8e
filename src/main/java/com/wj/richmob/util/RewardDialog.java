/*
 * Dialog whose content is the given reward view group, set only when one is passed, and whose
 * cancelable flag is set from the caller.
 */
package com.wj.richmob.util;

import android.app.Dialog;
import android.content.Context;

import com.wj.richmob.common.IRewardVideoAdListener;
import com.wj.richmob.reward.RichRewardViewGroup;

/**
 * Shows the reward view group that it is given.
 */
public class RewardDialog extends Dialog {

    public RewardDialog(Context context, int theme, RichRewardViewGroup group, boolean cancelable, IRewardVideoAdListener listener) {
        super(context, theme);
        // With a null group the dialog is left without content.
        if (group != null) {
            setContentView(group);
        }
        setCancelable(cancelable);
    }
}
