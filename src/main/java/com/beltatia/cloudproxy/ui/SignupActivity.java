/*
 * Account registration form. The submit handler runs InputValidator on the account and on both
 * password fields, then checks that the passwords match, and only then calls signup(). signup()
 * sends the credentials along with the package name, Build.MODEL, Build.VERSION.RELEASE, the
 * literal "1", the version name and the Android ID, plus an MD5 signature. A code of 1 shows a
 * toast and finishes back to the previous page; other codes show the server's message.
 */
package com.beltatia.cloudproxy.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beltatia.cloudproxy.BuildConfig;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.net.bean.SignupInfoBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.InputValidator;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.RandomStringGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends BaseActivity {

    private TextView check_tv;
    private EditText acc_et;
    private EditText pass_et;
    private EditText pass1_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acc_signup);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前页面销毁
                finish();
            }
        });

        check_tv = findViewById(R.id.check_tv);
        pass_et = findViewById(R.id.pass_et);
        acc_et = findViewById(R.id.acc_et);
        pass1_et = findViewById(R.id.pass1_et);

        check_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 1. 获取输入框的字符串
                String account = acc_et.getText().toString();
                String password1 = pass_et.getText().toString();
                String password2 = pass1_et.getText().toString();

                // 2. 使用业务逻辑类进行校验
                if (!InputValidator.isValidAccount(account))  {
                    Toast.makeText(SignupActivity.this, "请填写正确的账号", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!InputValidator.isValidPassword(password1))  {
                    Toast.makeText(SignupActivity.this, "请填写正确的密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!InputValidator.isValidPassword(password2)) {
                    Toast.makeText(SignupActivity.this, "请填写正确的密码", Toast.LENGTH_SHORT).show();
                    return;
                }


                if (!password1.equals(password2)) {
                    Toast.makeText(SignupActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both passwords are passed on, because the server receives and signs both fields.
                signup(account,password1,password2);
            }
        });
        // Only the first password field drives the button background, turning active at 6
        // characters or more. This is visual only, and the click still runs the full validation.
        pass_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String passwordStr = editable.toString();
                if(passwordStr.length() >=6){
                    check_tv.setBackground(getResources().getDrawable(R.drawable.wechat_login_bg));
                }else{
                    check_tv.setBackground(getResources().getDrawable(R.drawable.real_name_check_btn_bg));
                }
            }
        });
    }

    private void signup(String acc, String pass, String pass1) {
        // 签名：账号+密码+确认密码+包名+手机型号+OS版本+设备id
        String device_id = RandomStringGenerator.getAndroidId(this);
        String brand = Build.MODEL;

        String os = Build.VERSION.RELEASE;

        // Example order: account "a", passwords "p" and "p", then package, model, OS release and
        // device ID, concatenated with no separators. The "1" and the version name are sent but
        // are not part of the signature.
        String sign = MD5Util.calculateMD5(acc + pass + pass1 + this.getPackageName()+brand+os+device_id);
        Call<String> call = HttpRequest.getInstance().getApiService()
                .signup(acc, pass, pass1, this.getPackageName(),brand,os,"1", BuildConfig.VERSION_NAME ,device_id,sign);

        // 发起非阻塞请求
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                String body = response.body();
                String decrypt = Aes256EcbDecryptor.decrypt(body);

                Gson gson = new Gson();
                SignupInfoBean signupInfoBean = gson.fromJson(decrypt, SignupInfoBean.class);
                if (signupInfoBean == null) {
                    return;
                }

                // 用户注册成功返回登录重新
                if(signupInfoBean.getCode() ==1){
                    Toast.makeText(SignupActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    // The server message is appended directly after the failure prefix with no
                    // separator; the page stays open so the user can retry.
                    Toast.makeText(SignupActivity.this, "注册失败" + signupInfoBean.getMsg() , Toast.LENGTH_SHORT).show();
                }


            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });

    }

}
