/*
 * Supplies what a reward video needs: the activity, the listener and the slot id.
 */
package com.wj.richmob.common;

import android.app.Activity;

public interface IRewordParameter {

    Activity getRewordAct();

    IRewardVideoAdListener getRewardListener();

    String getAdSlotId();
}
