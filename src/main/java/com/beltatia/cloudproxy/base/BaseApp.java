/*
 * Creates the WeChat API handle once, when the process starts, and registers the app with the same
 * id string; activities then read the shared static handle through getWXAPI.
 */
package com.beltatia.cloudproxy.base;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseApp extends Application {

    private static IWXAPI wxapi;

    @Override
    public void onCreate() {
        super.onCreate();
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public static IWXAPI getWXAPI() {
        return wxapi;
    }
}
