/*
 * Real-name verification form. Submitting checks the lengths of the name and ID number, encrypts
 * both with Aes256EcbDecryptor.encrypt, signs the token plus package name plus the plain values,
 * and posts them. Success shows a toast and finishes the page; other codes show the server's
 * message. On resume, if MineActivity has stored "is_real_name_verify" as "1", the submit button
 * is hidden and the profile is fetched to fill both fields with the stored name and ID number.
 */
package com.beltatia.cloudproxy.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.net.bean.BaseBean;
import com.beltatia.cloudproxy.net.bean.MessInfoBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.SpUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RealNameActivity extends BaseActivity {

    private TextView check_tv;
    private EditText idcard_et;
    private EditText name_et;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 当前页面销毁
                finish();
            }
        });
        check_tv = findViewById(R.id.check_tv);
        idcard_et = findViewById(R.id.idcard_et);
        name_et = findViewById(R.id.name_et);
        check_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name must have at least two characters, and the ID number must be exactly 18
                // characters with no other format check; a 17-character entry is rejected before
                // any request is built.
                String name   = name_et.getText().toString();
                String idcard   = idcard_et.getText().toString();

                // 检测姓名
                if(name.length()  <=1){
                    Toast.makeText(RealNameActivity.this,"请填写正确的姓名",Toast.LENGTH_SHORT).show();
                    return;
                }
                if(idcard_et.getText().toString().length() !=18){
                    Toast.makeText(RealNameActivity.this,"请填正确的身份证号",Toast.LENGTH_SHORT).show();
                    return;
                }
                String token = (String) SpUtil.get(RealNameActivity.this, "proxy_token", "");
                String encryptedName ="";
                String encryptedIdcard ="";
                // If encryption fails, the exception is rethrown unchecked, so the click ends
                // before a signature or request is made.
                try {
                    encryptedName = Aes256EcbDecryptor.encrypt(name_et.getText().toString());
                    encryptedIdcard = Aes256EcbDecryptor.encrypt(idcard_et.getText().toString());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                // The signature covers the plaintext name and ID number, while the request carries
                // the encrypted forms. The server must decrypt first and then concatenate token,
                // package, name and ID in this order.
                String sign = MD5Util.calculateMD5(token+RealNameActivity.this.getPackageName()+name_et.getText().toString()+idcard_et.getText().toString());
                Call<String> call = HttpRequest.getInstance().getApiService()
                        .postVerifyCheck(token,RealNameActivity.this.getPackageName(),encryptedName,encryptedIdcard,sign);

                // 发起非阻塞请求
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {


                        String body = response.body();
                        String decrypt = Aes256EcbDecryptor.decrypt(body);

                        Gson gson = new Gson();
                        BaseBean baseBean = gson.fromJson(decrypt, BaseBean.class);
                        if (baseBean == null) {
                            return;
                        }
                        // Only code 1 counts as verified and closes the page; for every other code
                        // the page stays open with the server's msg shown.
                        if(baseBean.getCode() ==1){
                            // 验证成功
                            Toast.makeText(RealNameActivity.this,  "认证成功", Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            Toast.makeText(RealNameActivity.this,  baseBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                    }
                });

            }
        });
        idcard_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // This only changes the button's look: more than 10 characters shows the active
                // background. An 11-character entry therefore looks ready, but the click still
                // rejects anything other than 18.
                String idcardStr = editable.toString();
                if(idcardStr.length() >10){
                    check_tv.setBackground(getResources().getDrawable(R.drawable.wechat_login_bg));
                }else{
                    check_tv.setBackground(getResources().getDrawable(R.drawable.real_name_check_btn_bg));
                }
            }
        });
    }

    /**
     * 是否实名认证了，如果已经实名认证就给回显
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Defaults to "0" when MineActivity has never stored a status, which keeps the form
        // editable.
        String is_verify = (String) SpUtil.get(this, "is_real_name_verify", "0");
        if(is_verify.equals("1")){
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the form does
            // not shift.
            check_tv.setVisibility(View.INVISIBLE);
            initInfo();
        }

    }

    /**
     * 初始化信息
     */
    private void initInfo() {

        String token = (String) SpUtil.get(this, "proxy_token", "");
        String sign = MD5Util.calculateMD5(token+this.getPackageName());
        Call<String> call = HttpRequest.getInstance().getApiService()
                .getMessInfo(token,this.getPackageName(),sign);
        // 发起非阻塞请求
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                String body = response.body();
                String decrypt = Aes256EcbDecryptor.decrypt(body);

                Gson gson = new Gson();
                MessInfoBean messInfoBean = gson.fromJson(decrypt, MessInfoBean.class);
                // Both the bean and its data must be present, because the two fields are read from
                // data right after this check.
                if (messInfoBean == null || messInfoBean.getData() == null) {
                    return;
                }
                MessInfoBean.DataBean data = messInfoBean.getData();
               name_et.setText(data.getReal_name());
               idcard_et.setText(data.getIdnum());



            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
