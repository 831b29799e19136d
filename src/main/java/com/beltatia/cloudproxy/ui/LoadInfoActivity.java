/*
 * Static screen that inflates its layout and closes on back_iv; it makes no network calls and
 * keeps no state.
 */
package com.beltatia.cloudproxy.ui;

import android.os.Bundle;
import android.view.View;

import com.beltatia.cloudproxy.R;

/**
 * 线路介绍
 */
public class LoadInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_load_info);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
