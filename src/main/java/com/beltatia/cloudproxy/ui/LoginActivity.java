/*
 * Login screen offering WeChat login and, when the shared user config allows, account login; both
 * are refused with a toast unless the terms checkbox is ticked. onCreate builds the clickable
 * terms text, wires the buttons and registers the WeChat API. onResume runs initdata, which shows
 * the account login entry only when the config code is 1, az_status is "0" and az_func_module
 * contains "3". wechatLogin either sends a signed login request to the app's own server and stores
 * the returned token, or falls back to WeChat's SendAuth request. A static loginActivity field
 * exposes the live instance and is cleared when that instance is destroyed.
 */
package com.beltatia.cloudproxy.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.beltatia.cloudproxy.BuildConfig;
import com.beltatia.cloudproxy.R;
import com.beltatia.cloudproxy.net.bean.LoginInfoBean;
import com.beltatia.cloudproxy.net.bean.UserConfigBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.GlobalConfigManager;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.RandomStringGenerator;
import com.beltatia.cloudproxy.util.SpUtil;
import com.beltatia.cloudproxy.util.UserBehaviorManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {

    /**
     * Created and registered in onCreate; only the SendAuth branches of wechatLogin use it.
     */
    private IWXAPI api;

    private CheckBox checkbox;
    private TextView textview;
    private RelativeLayout acc_login_rl;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that instance, so an
     * older instance being destroyed cannot clear a newer one.
     */
    public static LoginActivity loginActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        checkbox = findViewById(R.id.checkbox);
        textview = findViewById(R.id.textview);
        acc_login_rl = findViewById(R.id.acc_login_rl);
        loginActivity = this;

        // 文本框样式
        initRuleTV();

        // 登录按钮
        findViewById(R.id.wechat_login_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkbox.isChecked()) {
                    UserBehaviorManager.getInstance().trackEvent("loginButtonWX");
                    wechatLogin();
                } else {
                    Toast.makeText(LoginActivity.this, "请同意服务条款与隐私政策", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 返回键
        findViewById(R.id.back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The same id is passed to createWXAPI and registerApp; registration happens in onCreate,
        // before any click can reach sendReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");

    }

    /**
     * Runs on every onResume, so the account login entry follows the current config. When the
     * config is null or its code is not 1, the entry keeps whatever visibility it already had.
     */
    private void initdata() {
        UserConfigBean userConfigBean = GlobalConfigManager.getInstance().getUserConfigBean();
        if (userConfigBean != null && userConfigBean.getCode() == 1) {
            // contains is a substring test on the module string, so any value holding the
            // character "3" enables account login.
            if (userConfigBean.getData().getAz_status().equals("0") && userConfigBean.getData().getAz_func_module().contains("3")) {
                acc_login_rl.setVisibility(View.VISIBLE);
                acc_login_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (checkbox.isChecked()) {
                            accLogin();
                        } else {
                            Toast.makeText(LoginActivity.this, "请同意服务条款与隐私政策", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else {
                acc_login_rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Makes two parts of the notice text clickable, each logging its own event and opening its
     * document in a viewer.
     */
    private void initRuleTV() {
        CustomClickableSpan clickfwtk = new CustomClickableSpan(getResources().getColor(R.color.mine_top_color)) {
            @Override
            public void onClick(View widget) {
                UserBehaviorManager.getInstance().trackEvent("loginUse");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/android/fwtk.html"));
                startActivity(intent);
            }
        };
        CustomClickableSpan clickyszc = new CustomClickableSpan(getResources().getColor(R.color.mine_top_color)) {
            @Override
            public void onClick(View widget) {
                UserBehaviorManager.getInstance().trackEvent("loginPrivate");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://docs.example/android/yszc.html"));
                startActivity(intent);
            }
        };
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("登录即代表同意 服务条款 与 隐私政策 \n" +
                "请合法使用本软件，严禁用于非法用途，请妥善保管您的财 产安全，提高防诈骗意识");
        // Span bounds come from prefix lengths: "登录即代表同意" is 7 characters and adding " 服务条款" gives
        // 12, so the first span covers indices 7 to 12, leading space included. The second runs
        // from 14 to 19 in the same way.
        spannableStringBuilder.setSpan(clickfwtk, "登录即代表同意".length(), "登录即代表同意 服务条款".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(clickyszc, "登录即代表同意 服务条款 与".length(), "登录即代表同意 服务条款 与 隐私政策".length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the TextView would not send touches to the ClickableSpans,
        // and the links would do nothing.
        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(spannableStringBuilder);
    }

    private void accLogin() {
        UserBehaviorManager.getInstance().trackEvent("loginButtonAcc");
        Intent intent = new Intent(LoginActivity.this, AccLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Three outcomes: config present with code 1 and a matching module goes to the app's server
     * login, config present with code 1 otherwise goes to WeChat SendAuth, and a missing config
     * also goes to SendAuth. A config whose code is not 1 does nothing at all.
     */
    private void wechatLogin() {
        UserConfigBean userConfigBean = GlobalConfigManager.getInstance().getUserConfigBean();
        if (userConfigBean != null) {
            if (userConfigBean.getCode() == 1) {
                if (userConfigBean.getData().getAz_status().equals("0") && userConfigBean.getData().getAz_func_module().contains("2")) {
                    String deviceModel = Build.MODEL;
                    String systemVersion = Build.VERSION.RELEASE;
                    String clientUserId = UserBehaviorManager.getInstance().clientUserId;
                    String requestItemName = getPackageName();
                    int length = 32; // 随机字符串长度为32个字符
                    String randomString = RandomStringGenerator.generateRandomString(length);
                    System.out.println("生成的随机字符串: " + randomString);
                    // The sign input joins the random string, package name, device model, OS
                    // release and client user id with no separators, in this order; reordering or
                    // changing any field changes the MD5 sign.
                    String common = randomString + requestItemName + deviceModel + systemVersion + clientUserId;
                    // 使用 MD5 生成签名
                    String sign = MD5Util.calculateMD5(common);
                    // The same random string and fields are sent alongside the sign, together with
                    // the app version name.
                    Call<String> call = HttpRequest.getInstance().getApiService().wechatLogin(randomString, clientUserId, requestItemName, deviceModel, systemVersion, "1", BuildConfig.VERSION_NAME, sign);
                    call.enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // 解密内容
                            String decryptVal = Aes256EcbDecryptor.decrypt(response.body());
                            Gson gson = new Gson();
                            LoginInfoBean loginInfoBean = gson.fromJson(decryptVal, LoginInfoBean.class);
                            // An undecodable or empty reply returns silently, with no message to
                            // the user.
                            if (loginInfoBean == null) {
                                return;
                            }
                            if (loginInfoBean.getCode() == 1) {
                                // 登录成功
                                SpUtil.put(getApplicationContext(), "proxy_token", loginInfoBean.getData().getUser_token());
                                SpUtil.put(getApplicationContext(), "is_newer", loginInfoBean.getData().getIs_newer());
                                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(LoginActivity.this, "登录失败" + loginInfoBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                        }
                    });
                } else {
                    // Fallback path: the SendAuth request hands off to WeChat, and its result is
                    // not handled in this activity.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_login";
                    api.sendReq(req);
                }
            }
        } else {
            // A missing config is logged and still falls back to WeChat SendAuth.
            Log.e("MainActivity", "公共配置尚未初始化");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_login";
            api.sendReq(req);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checking the config on each resume lets the account login entry appear once the
        // config has loaded, for example after returning from another screen.
        initdata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginActivity == this) {
            loginActivity = null;
        }
    }

    /**
     * Link span with a fixed colour and an underline; its own onClick does nothing, and initRuleTV
     * overrides it in anonymous subclasses.
     */
    class CustomClickableSpan extends ClickableSpan {
        private int color;

        public CustomClickableSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // super applies the default link styling first, so this colour replaces the theme's
            // link colour.
            ds.setColor(color);
            ds.setUnderlineText(true); // 设置下划线
        }

        @Override
        public void onClick(View widget) {
        }
    }

}
