/*
 * Full-screen prompt with two buttons: realname_tv opens RealNameActivity through the dialog's
 * Context and dismisses, while cancel_tv only dismisses.
 */
package com.beltatia.cloudproxy.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.ui.RealNameActivity;

/**
 * 实名认证提示弹窗
 */
public class FullScreenRealNameDialog extends Dialog {

    public FullScreenRealNameDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_fullscreen_real_name);
        findViewById(R.id.realname_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the VIP prompt, no FLAG_ACTIVITY_NEW_TASK is added, so the constructor's
                // context must be an Activity.
                context.startActivity(new Intent(context, RealNameActivity.class));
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
}
