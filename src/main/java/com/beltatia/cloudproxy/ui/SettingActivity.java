/*
 * Settings screen with logout, zhuxiao_tv and back buttons. Logout clears the stored user, calls
 * V2rayController.stopV2ray and closes; zhuxiao_tv opens ZhuXiaoActivity when logged in, or
 * LoginActivity otherwise.
 */
package com.beltatia.cloudproxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.beltatia.cloudproxy.R;

import xnjs.cloudproxy.v2raylib.V2rayController;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // 退出登录
        findViewById(R.id.logout_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs whether or not anyone is logged in, since no isLogin check guards it.
                resetUser();
                V2rayController.stopV2ray(SettingActivity.this);
                Toast.makeText(SettingActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        // 注销账号
        findViewById(R.id.zhuxiao_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLogin is read at tap time, so a logout done since this screen opened is taken
                // into account.
                Class<?> next = isLogin() ? ZhuXiaoActivity.class : LoginActivity.class;
                startActivity(new Intent(SettingActivity.this, next));
            }
        });

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
