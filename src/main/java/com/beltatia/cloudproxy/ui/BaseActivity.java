/*
 * Base for the app's screens: it gives each one a login check based on the stored token and a way
 * to clear the stored user.
 */
package com.beltatia.cloudproxy.ui;

import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.beltatia.cloudproxy.util.SpUtil;

public class BaseActivity extends AppCompatActivity {

    public boolean isLogin() {
        // Logged in means the stored token is non-empty; the "" default makes a missing entry
        // count as logged out.
        return !TextUtils.isEmpty(getToken());
    }

    public String getToken() {
        return (String) SpUtil.get(this, SpUtil.TOKEN, "");
    }

    /**
     * 清除已登录用户
     */
    public void resetUser() {
        SpUtil.remove(this, SpUtil.TOKEN);
        SpUtil.remove(this, SpUtil.IS_NEW_USER);
        SpUtil.remove(this, SpUtil.IS_REAL_NAME_VERIFY);
    }
}
