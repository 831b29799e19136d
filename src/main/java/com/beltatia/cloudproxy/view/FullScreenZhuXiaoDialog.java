/*
 * Confirmation dialog: sure_tv only calls the listener's sure method, and cancel_tv dismisses.
 */
package com.beltatia.cloudproxy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.beltatia.cloudproxy.R;

/**
 * 注销确认弹窗
 */
public class FullScreenZhuXiaoDialog extends Dialog {

    private OnZhuXiaoDialogClickListener onZhuXiaoDialogClickListener;

    public interface OnZhuXiaoDialogClickListener {
        void sure();
    }

    public FullScreenZhuXiaoDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_fullscreen_zhuxiao);
        findViewById(R.id.sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike cancel, this does not dismiss; the listener must close the dialog itself,
                // or it stays on screen after sure runs.
                if (onZhuXiaoDialogClickListener != null) {
                    onZhuXiaoDialogClickListener.sure();
                }
            }
        });
        findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOnZhuXiaoDialogClickListener(OnZhuXiaoDialogClickListener listener) {
        this.onZhuXiaoDialogClickListener = listener;
    }
}
