/*
 * Takes the WeChat sign-in result from the launching intent, trades its auth code with the backend
 * for a session token, and moves the user to the main screen. onCreate builds the API object and
 * passes the intent to it, which calls back into onResp. On success, onResp queues a wechatLogin
 * request signed with an MD5 of the sent values. The reply body is decrypted, parsed into a
 * LoginInfoBean and, on code 1, its token and is_newer flag are saved in preferences before
 * MainActivity starts.
 */
package com.brarofen.vpn.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.beltatia.cloudproxy.BuildConfig;
import com.beltatia.cloudproxy.MainActivity;
import com.beltatia.cloudproxy.net.bean.LoginInfoBean;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.ui.LoginActivity;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.SpUtil;
import com.beltatia.cloudproxy.util.UserBehaviorManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // handleIntent delivers the incoming result to onReq or onResp on this handler, so api
        // must be assigned first.
        this.api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only a successful result is cast to SendAuth.Resp to read its code; any other errCode is
        // shown in a toast.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            String code = ((SendAuth.Resp) baseResp).code;
            String model = Build.MODEL;
            String release = Build.VERSION.RELEASE;
            String clientUserId = UserBehaviorManager.getInstance().clientUserId;
            // The last argument hashes code, package name, model, release and client user id
            // concatenated in that order, so changing any sent value means changing this string
            // the same way.
            HttpRequest.getInstance().getApiService().wechatLogin(code, clientUserId, getPackageName(), model, release, "1", BuildConfig.VERSION_NAME, MD5Util.calculateMD5(code + getPackageName() + model + release + clientUserId)).enqueue(new Callback<String>() {
                @Override
                public void onFailure(Call<String> call, Throwable th) {
                }

                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // A null parse result ends the callback without any message to the user.
                    String decrypt = Aes256EcbDecryptor.decrypt(response.body());
                    LoginInfoBean loginInfoBean = new Gson().fromJson(decrypt, LoginInfoBean.class);
                    if (loginInfoBean == null) {
                        return;
                    }
                    if (loginInfoBean.getCode() == 1) {
                        SpUtil.put(WXEntryActivity.this.getApplicationContext(), "proxy_token", loginInfoBean.getData().getUser_token());
                        SpUtil.put(WXEntryActivity.this.getApplicationContext(), "is_newer", loginInfoBean.getData().getIs_newer());
                        Toast.makeText(WXEntryActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                        WXEntryActivity.this.startActivity(intent);
                        // The login screen is finished through its static reference only when one
                        // is held.
                        if (LoginActivity.loginActivity != null) {
                            LoginActivity.loginActivity.finish();
                        }
                    } else {
                        Toast.makeText(WXEntryActivity.this, "登录失败" + loginInfoBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "登录失败，错误码：" + baseResp.errCode, Toast.LENGTH_SHORT).show();
        }
        // finish runs as soon as the request is queued, not when it completes, which is why the
        // callback stores values through the application context.
        finish();
    }
}
