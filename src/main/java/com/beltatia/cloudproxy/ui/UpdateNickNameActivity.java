/*
 * Lets a signed-in user change their nickname. The save button reads the text field and rejects an
 * empty value with a toast. Otherwise it sends the name, the stored token and the package name to
 * updateMessInfo. The encrypted reply is decrypted and parsed as a BaseBean, and only a code of 1
 * shows a success toast and closes the screen; any other code, or a network failure, changes
 * nothing on screen.
 */
package com.beltatia.cloudproxy.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.net.bean.BaseBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.SpUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateNickNameActivity extends BaseActivity {

    private EditText nickname_et;
    private TextView save_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_nick_name);

        nickname_et = findViewById(R.id.nickname_et);
        save_tv = findViewById(R.id.save_tv);

        save_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickname();
            }
        });

        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    private void saveNickname() {
        String name = nickname_et.getText().toString();
        // Only a zero-length string is rejected; a name made only of spaces passes, since the text
        // is not trimmed.
        if(name.length() == 0) {
            Toast.makeText(this, "请输入您的昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        // The token is read from SpUtil under "proxy_token" and falls back to an empty string when
        // nothing is stored.
        String token = (String) SpUtil.get(this, "proxy_token", "");
        String packageName = getPackageName();
        // The signature is the MD5 of token, package name and nickname joined with no separator,
        // in that order. For example, token "t1", package "p" and name "Al" hash the string
        // "t1pAl". The request itself passes package first and then token.
        String md5 = MD5Util.calculateMD5(token + packageName + name);
        HttpRequest.getInstance().getApiService().updateMessInfo(packageName, token, name, md5).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The body arrives as an encrypted string and must be decrypted before Gson can
                // parse it.
                String data = response.body();
                //解密接口数据
                String jsonStr = Aes256EcbDecryptor.decrypt(data);
                Log.i("request", "解密后的内容：" + jsonStr);
                Gson gson = new Gson();
                //账户信息接口
                BaseBean baseBean = gson.fromJson(jsonStr, BaseBean.class);
                if (baseBean == null) {
                    return;
                }
                // Only code 1 counts as success, and finish() then returns to the previous screen.
                if (baseBean.getCode() == 1) {
                    Toast.makeText(UpdateNickNameActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable throwable) {

            }
        });
    }
}
