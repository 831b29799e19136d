/*
 * Launch screen. onCreate registers a GlobalConfigManager listener and then asks for a config
 * refresh; the update callback calls proceedToNextScreen. That method checks the stored "can_go"
 * consent flag. If it is set, tracking is initialised and a 2-second timer opens MainActivity.
 * Otherwise the full-screen agreement dialog is shown and its agree or disagree callbacks return
 * here.
 */
package com.beltatia.cloudproxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import androidx.appcompat.app.AppCompatActivity;

import com.beltatia.cloudproxy.MainActivity;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.net.bean.UserConfigBean;
import com.beltatia.cloudproxy.util.GlobalConfigManager;
import com.beltatia.cloudproxy.util.SpUtil;
import com.beltatia.cloudproxy.util.UserBehaviorManager;
import com.beltatia.cloudproxy.view.FullScreenUserDialog;

/**
 * 启动页面
 */
public class SplashActivity extends AppCompatActivity implements FullScreenUserDialog.UserDialogClickListener {

    // 页面停留的时间，2 秒
    private static final long SPLASH_DISPLAY_LENGTH = 2000L;
    /**
     * Kept in a field so onDestroy can cancel it; it stays null on the path where the dialog is
     * shown.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // 全局配置刷新完成后进入下一页面
        GlobalConfigManager.getInstance().setConfigUpdateListener(new GlobalConfigManager.ConfigUpdateListener() {
            @Override
            public void onConfigUpdated(UserConfigBean config) {
                proceedToNextScreen();
            }
        });
        GlobalConfigManager.getInstance().refreshConfig();

    }

    // 使用 CountDownTimer 实现延时跳转
    private void proceedToNextScreen() {

        // 标记是否同意用户协议
        boolean can_go = (boolean)SpUtil.get(this,"can_go",false);

        if(can_go ){
            // 初始化用户行为统计
            UserBehaviorManager.getInstance().init(this);
            // The 1-second ticks are ignored; only onFinish matters, and it fires after 2000 ms.
            countDownTimer = new CountDownTimer(SPLASH_DISPLAY_LENGTH, 1000) {
                @Override public void onTick(long millisUntilFinished) {}

                @Override
                public void onFinish() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }.start();
        }else{
            FullScreenUserDialog dialog = new FullScreenUserDialog(this);
            dialog.setUserDialogClickListener(this);
            dialog.show();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from starting MainActivity after the splash has already been
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // 点击同意
    @Override
    public void onAgreeClick() {
        // 标记已经同意
        SpUtil.put(this,"can_go",true);
        // 进入主页面
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();

        // 初始化用户行为统计
        UserBehaviorManager.getInstance().init(this);
    }

    // 点击不同意
    @Override
    public void onDisagreeClick() {

        finish();
        // System.exit(0) ends the whole process, not just this activity, when the user declines.
        System.exit(0);
    }
}
