/*
 * Consent dialog that back presses and outside taps cannot close, so the user must tap agree or
 * disagree. Each button dismisses the dialog first, then calls the listener set through
 * setUserDialogClickListener, if one is set.
 */
package com.beltatia.cloudproxy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beltatia.cloudproxy.R;

/**
 * 用户协议与隐私政策弹窗
 */
public class FullScreenUserDialog extends Dialog {

    private UserDialogClickListener userDialogClickListener;

    public interface UserDialogClickListener {
        void onAgreeClick();

        void onDisagreeClick();
    }

    public FullScreenUserDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_fullscreen_user_rule);
        setCancelable(false);
        ((TextView) findViewById(R.id.rule_tv)).setText("欢迎使用本应用。我们会按照《服务条款》与《隐私政策》收集和使用设备型号、系统版本和设备标识等必要信息，"
                + "用于登录、线路连接和服务统计。请合法使用本软件，严禁用于非法用途。点击“同意”即表示您已阅读并同意上述协议。");
        findViewById(R.id.agree_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before the callback means the listener finds the dialog already
                // closed and can open a screen or finish the activity.
                dismiss();
                if (userDialogClickListener != null) {
                    userDialogClickListener.onAgreeClick();
                }
            }
        });
        findViewById(R.id.disagree_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (userDialogClickListener != null) {
                    userDialogClickListener.onDisagreeClick();
                }
            }
        });
    }

    /**
     * Without a listener the buttons still close the dialog, but nothing else happens.
     */
    public void setUserDialogClickListener(UserDialogClickListener listener) {
        this.userDialogClickListener = listener;
    }
}
