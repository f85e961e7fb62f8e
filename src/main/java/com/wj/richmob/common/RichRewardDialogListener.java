/*
 * RichRewardADActivity.showDialog calls sure on the positive button and cancel on the negative
 * one.
 */
package com.wj.richmob.common;

public interface RichRewardDialogListener {

    void sure();

    void cancel();
}
