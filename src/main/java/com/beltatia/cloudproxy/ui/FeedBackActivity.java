/*
 * Feedback form that posts trimmed text with the stored token and closes on success. commit
 * rejects blank input locally, signs token, package and content, then handles the decrypted reply
 * on the main thread. Any code other than 1 shows the server message and keeps the form open.
 */
package com.beltatia.cloudproxy.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.net.bean.BaseBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.MD5Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    private EditText feedback_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        feedback_et = findViewById(R.id.feedback_et);

        findViewById(R.id.commit_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void commit() {
        // Trimming first means input made only of spaces or newlines counts as empty and is not
        // sent.
        String content = feedback_et.getText().toString().trim();
        if (content.length() == 0) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        // getToken gives "" when nobody is logged in, and the request is still sent with that
        // empty token.
        String token = getToken();
        // The hashed text is token, then package, then content; for token t1, package p and
        // content hi, it is t1phi.
        String sign = MD5Util.calculateMD5(token + getPackageName() + content);
        HttpRequest.getInstance().getApiService().feedback(token, getPackageName(), content, sign).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String decrypt = Aes256EcbDecryptor.decrypt(response.body());
                BaseBean baseBean = new Gson().fromJson(decrypt, BaseBean.class);
                // A null parse result ends the callback silently, leaving the form as it was.
                if (baseBean == null) {
                    return;
                }
                if (baseBean.getCode() == 1) {
                    Toast.makeText(FeedBackActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(FeedBackActivity.this, baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
