/*
 * Account-and-password login screen. A tap on check_tv validates both inputs, then login signs the
 * request and enqueues it. The reply is decrypted and parsed into LoginInfoBean; on code 1 the
 * token and newcomer flag go into preferences, then this screen and any open LoginActivity close.
 * Other buttons open SignupActivity or close this screen.
 */
package com.beltatia.cloudproxy.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.net.bean.LoginInfoBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.InputValidator;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.SpUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号登录
 */
public class AccLoginActivity extends BaseActivity {

    private EditText acc_et;
    private EditText pass_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_login);

        acc_et = findViewById(R.id.acc_et);
        pass_et = findViewById(R.id.pass_et);

        findViewById(R.id.check_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is read untrimmed, so a leading or trailing space makes the account fail
                // its pattern and counts toward the password length.
                String account = acc_et.getText().toString();
                String password = pass_et.getText().toString();
                // The account is checked first, so when both inputs are bad only the account
                // message shows.
                if (!InputValidator.isValidAccount(account)) {
                    Toast.makeText(AccLoginActivity.this, "请填写正确的账号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!InputValidator.isValidPassword(password)) {
                    Toast.makeText(AccLoginActivity.this, "请填写正确的密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                login(account, password);
            }
        });

        // 注册
        findViewById(R.id.signup_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AccLoginActivity.this, SignupActivity.class));
            }
        });

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void login(String account, String password) {
        String sign = MD5Util.calculateMD5(account + password + getPackageName());
        HttpRequest.getInstance().getApiService().login(account, password, getPackageName(), sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Retrofit on Android delivers enqueue callbacks on the main thread, so toasts and
                // finish can be called directly here.
                String decrypt = Aes256EcbDecryptor.decrypt(response.body());
                LoginInfoBean loginInfoBean = new Gson().fromJson(decrypt, LoginInfoBean.class);
                // Gson returns null for null or empty input, so this return leaves the screen
                // unchanged and shows no message.
                if (loginInfoBean == null) {
                    return;
                }
                if (loginInfoBean.getCode() == 1) {
                    // Stored before either screen closes, so the screen underneath reads the new
                    // token when it resumes.
                    SpUtil.put(getApplicationContext(), "proxy_token", loginInfoBean.getData().getUser_token());
                    SpUtil.put(getApplicationContext(), "is_newer", loginInfoBean.getData().getIs_newer());
                    Toast.makeText(AccLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    // LoginActivity exposes a static reference to itself; closing it here takes
                    // the user past both login screens in one step.
                    if (LoginActivity.loginActivity != null) {
                        LoginActivity.loginActivity.finish();
                    }
                    finish();
                } else {
                    // The server message is appended straight after the fixed prefix, with no
                    // separator.
                    Toast.makeText(AccLoginActivity.this, "登录失败" + loginInfoBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
