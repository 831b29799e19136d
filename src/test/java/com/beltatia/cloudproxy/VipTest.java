/*
 * Robolectric tests of the VIP purchase screen, reached from the main screen's huiyuan_iv icon.
 * The plan list loads from the server, and choosing a plan changes the shown price. Pay creates an
 * order and hands it to WeChat, or sends a logged-out user to login. WXPayEntryActivity turns a
 * WeChat pay result code into a toast and closes.
 */
package com.beltatia.cloudproxy;

import static org.junit.Assert.*;

import androidx.recyclerview.widget.RecyclerView;

import com.beltatia.cloudproxy.ui.LoginActivity;
import com.beltatia.cloudproxy.ui.VIP_Activity;
import com.beltatia.cloudproxy.util.SpUtil;
import com.brarofen.vpn.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** VIP purchase. */
public class VipTest extends AppTestBase {

    /**
     * Waits until the plan list has an adapter, so callers can count rows and click them.
     */
    private VIP_Activity vip() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.huiyuan_iv);
        VIP_Activity vip = follow(main, VIP_Activity.class);
        RecyclerView rv = vip.findViewById(R.id.price_rv);
        waitFor("plans", () -> rv.getAdapter() != null);
        return vip;
    }

    @Test
    public void plansChoiceAndOrderStaysUnpaidWithoutWechat() {
        String token = login();
        VIP_Activity vip = vip();
        // The first plan is preselected, so its price shows before any click.
        assertEquals("￥18", text(vip, R.id.price_count_tv));
        waitFor("header", () -> text(vip, R.id.name_tv).startsWith("微信用户"));
        assertEquals("您尚未开通会员", text(vip, R.id.mess_days_tv));
        RecyclerView rv = vip.findViewById(R.id.price_rv);
        assertEquals(3, rv.getAdapter().getItemCount());
        advance(100);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("￥48", text(vip, R.id.price_count_tv));

        click(vip, R.id.pay_tv);
        // No WeChat app is installed in the test environment, so payment stops at a toast and the
        // account stays non-VIP.
        waitForToast("未安装微信应用");
        assertEquals(0, info(token).getData().getIs_vip());
    }

    @Test
    public void backBeforeHeaderReplyIsNoCrash() {
        login();
        VIP_Activity vip = closedBeforeReply(VIP_Activity.class);
        waitFor("reply shown", () -> text(vip, R.id.mess_days_tv).equals("您尚未开通会员"));
    }

    @Test
    public void serverErrorStatusLeavesPlansAndOrderUnmade() throws Exception {
        SpUtil.put(app(), SpUtil.TOKEN, "t");
        serverError();
        VIP_Activity vip = start(VIP_Activity.class);
        waitFailed("/api/price_list");
        waitFailed("/api/user/info");
        assertNull(((RecyclerView) vip.findViewById(R.id.price_rv)).getAdapter());
        click(vip, R.id.pay_tv);
        waitFailed("/api/order/create");
    }

    @Test
    public void loggedOutPayOpensLogin() {
        VIP_Activity vip = vip();
        click(vip, R.id.pay_tv);
        follow(vip, LoginActivity.class);
        assertTrue(vip.isFinishing());
    }

    @Test
    public void payResultToasts() {
        // Result codes in order: 0 for success, -2 for cancel and -1 for failure. Each round
        // builds a new activity, because each one finishes after handling its result.
        int[] codes = {0, -2, -1};
        String[] toasts = {"支付成功", "支付取消", "支付失败"};
        for (int i = 0; i < codes.length; i++) {
            WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
            PayResp resp = new PayResp();
            resp.errCode = codes[i];
            pay.onResp(resp);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(pay.isFinishing());
        }
    }
}
