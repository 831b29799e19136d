/*
 * Full-screen translucent dialog showing a day-count message; the caller sets the number with
 * setDayView, and get_free_vip_tv only dismisses the dialog.
 */
package com.beltatia.cloudproxy.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.beltatia.cloudproxy.R;

/**
 * 新用户福利弹窗
 */
public class FullScreenDialog extends Dialog {

    private final TextView days_tv;

    public FullScreenDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setContentView(R.layout.dialog_fullscreen);
        days_tv = findViewById(R.id.days_tv);
        findViewById(R.id.get_free_vip_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setDayView(String days) {
        // days is inserted as given, so setDayView("7") shows 免费试用 7 天, and null would show the
        // word null.
        days_tv.setText("免费试用 " + days + " 天");
    }
}
