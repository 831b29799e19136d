/*
 * Takes WeChat payment results through the shared API object from BaseApp, records a tracking
 * event for success or cancel, shows a toast and closes.
 */
package com.brarofen.vpn.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.beltatia.cloudproxy.base.BaseApp;
import com.beltatia.cloudproxy.util.UserBehaviorManager;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reuses the app-wide API object, unlike the sign-in screen, which builds its own;
        // handleIntent calls back into onResp.
        BaseApp.getWXAPI().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 0 is success and -2 is user cancel; any other code only shows a toast and tracks no
        // event.
        if (baseResp.errCode == 0) {
            UserBehaviorManager.getInstance().trackEvent("payOK");
            Toast.makeText(this, "支付成功", 0).show();
        } else if (baseResp.errCode == -2) {
            UserBehaviorManager.getInstance().trackEvent("payCancel");
            Toast.makeText(this, "支付取消", 0).show();
        } else {
            Toast.makeText(this, "支付失败", 0).show();
        }
        // Every branch ends here, so the screen closes right after the toast.
        finish();
    }
}
