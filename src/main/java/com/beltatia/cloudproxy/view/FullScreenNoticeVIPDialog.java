/*
 * Full-screen prompt whose text the caller sets through setNoticeInfo; get_vip_tv opens
 * VIP_Activity and closes the dialog, while cancel_tv only closes it.
 */
package com.beltatia.cloudproxy.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.ui.VIP_Activity;

/**
 * 开通会员提示弹窗
 */
public class FullScreenNoticeVIPDialog extends Dialog {

    private final TextView notice_tv;

    public FullScreenNoticeVIPDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_fullscreen_notice_vip);
        notice_tv = findViewById(R.id.notice_tv);
        findViewById(R.id.get_vip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's Context starts the activity; Android requires
                // FLAG_ACTIVITY_NEW_TASK when starting from a non-Activity context, and none is
                // set here, so the context passed in must be an Activity.
                context.startActivity(new Intent(context, VIP_Activity.class));
                dismiss();
            }
        });
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setNoticeInfo(String notice) {
        notice_tv.setText(notice);
    }
}
