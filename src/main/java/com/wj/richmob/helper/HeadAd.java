/*
 * Builds a simple ad view once the load succeeds and shows it either in a container or in a dialog
 * over the activity. Callbacks go to the biz in a fixed order: onRtbPrice, then onSuccess, then
 * onShow after the view is displayed. After that, onClicked follows each tap and onDismiss follows
 * the close. Failures reach only onFailed.
 */
package com.wj.richmob.helper;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wj.richmob.R;
import com.wj.richmob.entity.ApiEntity;
import com.wj.richmob.helper.listener.ParentIBiz;

/**
 * Shows a loaded ad in the container, or over the activity where there is none: the price and
 * onSuccess first, then onShow; a tap opens the ad's link, the close button dismisses it.
 */
public class HeadAd extends ApiAdLoader {

    private final ViewGroup container;
    private final ParentIBiz biz;
    private final String closeText;
    /**
     * adView and dialog stay null until onLoaded, so calling dismiss before a load would find
     * nothing to remove.
     */
    private View adView;
    private Dialog dialog;

    protected HeadAd(Activity activity, ViewGroup container, ParentIBiz biz, String posid, String closeText) {
        // The request is queued before these fields are set; the reply arrives later on the main
        // thread, so they are assigned by then.
        super(activity, posid);
        this.container = container;
        this.biz = biz;
        this.closeText = closeText;
    }

    @Override
    protected void onFailed(String msg) {
        biz.onFailed(msg);
    }

    @Override
    protected void onLoaded(final ApiEntity entity) {
        // Price and success are reported before the view exists, so they precede any display.
        biz.onRtbPrice(entity.getPrice());
        biz.onSuccess();

        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(Color.WHITE);
        Button close = new Button(activity);
        close.setText(closeText);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // END places the close button at the trailing edge.
        closeParams.gravity = Gravity.END;
        view.addView(close, closeParams);
        TextView title = new TextView(activity);
        title.setText(entity.getTitle());
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        view.addView(title);
        // A tap anywhere on the view except the close button opens the link and then reports the
        // click.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                entity.open(activity);
                biz.onClicked();
            }
        });
        adView = view;
        show(entity);
        // onShow fires only after show has added the view or opened the dialog.
        biz.onShow();
    }

    protected void show(ApiEntity entity) {
        if (container != null) {
            container.addView(adView);
        } else {
            dialog = new Dialog(activity, R.style.ar_rews_dialog);
            // Not cancelable, so back does not close it; only the close button does.
            dialog.setCancelable(false);
            dialog.setContentView(adView);
            dialog.show();
        }
    }

    protected void dismiss() {
        if (container != null) {
            container.removeView(adView);
        } else {
            dialog.dismiss();
        }
        // onDismiss follows removal in both modes.
        biz.onDismiss();
    }
}
