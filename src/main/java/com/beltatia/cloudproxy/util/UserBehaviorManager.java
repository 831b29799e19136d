/*
 * Sends named user events both to the Umeng analytics agent and to the app's own server. init must
 * run first: it keeps the application context, loads or creates a persistent client user id and
 * reports an appActivate event, and trackEvent relies on that context and id. Each upload is
 * signed with an MD5 over the fields it sends. It goes to a token-carrying endpoint when a login
 * token is saved, and otherwise to one without the token.
 */
package com.beltatia.cloudproxy.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;
import com.beltatia.cloudproxy.BuildConfig;
import com.beltatia.cloudproxy.net.request.HttpRequest;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserBehaviorManager {

    private Context context;
    public String clientUserId;

    private static final UserBehaviorManager instance = new UserBehaviorManager();


    public static UserBehaviorManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context means this singleton never holds a caller's activity.
        this.context = context.getApplicationContext();
        // The id is generated once from the device hash and saved, so later runs reuse it even if
        // the device values change.
        clientUserId = (String) SpUtil.get(context, SpUtil.USER_UUID, "");
        if (TextUtils.isEmpty(clientUserId)) {
            clientUserId = RandomStringGenerator.getAndroidId(this.context);
            SpUtil.put(context, SpUtil.USER_UUID, clientUserId);
        }

        // 追踪app激活事件
        trackEvent("appActivate");
    }

    public void trackEvent(String eventName) {
        // 发送行为数据到友盟
        MobclickAgent.onEvent(context, eventName);

        // 上传数据到服务器
        uploadBehavior(eventName);
    }


    private void uploadBehavior(String eventName) {
        String packageName = context.getPackageName();
        String token = (String) SpUtil.get(context, SpUtil.TOKEN, "");
        String mobileModel = Build.MODEL;
        String language = Locale.getDefault().getLanguage();
        // The sign input leaves out the token, so the same sign serves both endpoints; the field
        // order matters and there are no separators.
        String verifyString = packageName + clientUserId + eventName + BuildConfig.VERSION_NAME + mobileModel + language;
        String sign = MD5Util.calculateMD5(verifyString);

        Call<String> call;
        if (!TextUtils.isEmpty(token)) {
            call = HttpRequest.getInstance().getApiService().trackEvent(
                    packageName, token, clientUserId, BuildConfig.VERSION_NAME,
                    mobileModel, eventName, language, sign
            );
        } else {
            call = HttpRequest.getInstance().getApiService().trackEventWithoutToken(
                    packageName, clientUserId, BuildConfig.VERSION_NAME,
                    mobileModel, eventName, language, sign
            );
        }

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // The reply is only decrypted and logged, and failures are ignored, so tracking
                // never changes anything for the caller.
                String decrypt = Aes256EcbDecryptor.decrypt(response.body());
                Log.i("request", "解密后的内容：" + decrypt);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
            }
        });
    }
}
