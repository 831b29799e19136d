/*
 * Lets the user pick one of four numbered options and, after confirming in a full-screen dialog,
 * posts a logout request carrying the saved token, the package name, the chosen option and an MD5
 * signature. The four radio buttons share the type field, which is read only when the dialog's
 * sure callback builds the request, so the last button clicked before confirming decides what is
 * sent. The encrypted reply is decrypted and parsed into a BaseBean. Code 1 dismisses the dialog,
 * calls resetUser, opens MainActivity, stops V2ray and closes this screen, while any other code
 * shows the server message.
 */
package com.beltatia.cloudproxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beltatia.cloudproxy.MainActivity;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.net.bean.BaseBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.SpUtil;
import com.beltatia.cloudproxy.view.FullScreenZhuXiaoDialog;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import xnjs.cloudproxy.v2raylib.V2rayController;

public class ZhuXiaoActivity extends BaseActivity {
    private RadioButton radio_button1, radio_button2, radio_button3, radio_button4;
    private TextView zhuxiao_sure_tv;
    /**
     * Selected option, 1 to 4, matching radio_button1 to radio_button4; it starts at 1, so
     * confirming without touching any button sends 1.
     */
    private int type = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhu_xiao);
        radio_button1 = findViewById(R.id.radio_button1);
        radio_button2 = findViewById(R.id.radio_button2);
        radio_button3 = findViewById(R.id.radio_button3);
        radio_button4 = findViewById(R.id.radio_button4);
        zhuxiao_sure_tv = findViewById(R.id.zhuxiao_sure_tv);
        zhuxiao_sure_tv.setOnClickListener(v -> zhuxiao());
        // Each listener checks its own button and unchecks the other three by hand, keeping
        // exactly one checked and type in step with it; a fifth option would have to be added to
        // all four listeners as well.
        radio_button1.setOnClickListener(v -> {
            radio_button1.setChecked(true);
            radio_button2.setChecked(false);
            radio_button3.setChecked(false);
            radio_button4.setChecked(false);
            type = 1;
        });
        radio_button2.setOnClickListener(v -> {
            radio_button1.setChecked(false);
            radio_button2.setChecked(true);
            radio_button3.setChecked(false);
            radio_button4.setChecked(false);
            type = 2;
        });
        radio_button3.setOnClickListener(v -> {
            radio_button1.setChecked(false);
            radio_button2.setChecked(false);
            radio_button3.setChecked(true);
            radio_button4.setChecked(false);
            type = 3;
        });
        radio_button4.setOnClickListener(v -> {
            radio_button1.setChecked(false);
            radio_button2.setChecked(false);
            radio_button3.setChecked(false);
            radio_button4.setChecked(true);
            type = 4;
        });
        findViewById(R.id.back_iv).setOnClickListener(v -> {
            finish();
        });
    }

    /**
     * A new dialog is built on every tap, and nothing is sent until its sure callback runs.
     */
    private void zhuxiao() {
        FullScreenZhuXiaoDialog zhuXiaoDialog = new FullScreenZhuXiaoDialog(ZhuXiaoActivity.this);
        zhuXiaoDialog.setOnZhuXiaoDialogClickListener(new FullScreenZhuXiaoDialog.OnZhuXiaoDialogClickListener() {
            @Override
            public void sure() {
                String token = (String) SpUtil.get(ZhuXiaoActivity.this, SpUtil.TOKEN, "");
                // The signature input is token, package name and type joined with no separator;
                // for example, token abc and type 3 hash the text abc, then the package name, then
                // 3, which MD5Util salts before hashing.
                String sign = MD5Util.calculateMD5(token + getPackageName() + type);
                Log.i("ceshi ", getPackageName()
                        + "\n" + type
                        + "\n" + sign);
                HttpRequest.getInstance().getApiService().postLogout(token, getPackageName(), type, sign).enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // decrypt returns null on any failure, including a null body, and Gson
                        // then yields null, which the check below turns into a silent return.
                        String decrypt = Aes256EcbDecryptor.decrypt(response.body());
                        Log.i("request", "解密后的内容：" + decrypt);
                        BaseBean baseBean = new Gson().fromJson(decrypt, BaseBean.class);
                        if (baseBean == null) {
                            return;
                        }
                        // Only code 1 counts as success; finish comes last so this screen leaves
                        // the back stack after MainActivity has been started.
                        if (baseBean.getCode() == 1) {
                            zhuXiaoDialog.dismiss();
                            resetUser();
                            Intent intent = new Intent(ZhuXiaoActivity.this, MainActivity.class);
                            startActivity(intent);
                            Toast.makeText(ZhuXiaoActivity.this, "注销成功", Toast.LENGTH_SHORT).show();
                            V2rayController.stopV2ray(ZhuXiaoActivity.this);
                            finish();
                        } else {
                            Toast.makeText(ZhuXiaoActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    // Network failures are ignored: the dialog stays open and nothing is shown.
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });
            }
        });
        zhuXiaoDialog.show();
    }
}
