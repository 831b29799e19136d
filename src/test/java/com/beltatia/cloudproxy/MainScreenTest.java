/*
 * Exercises MainActivity and the line screens against the API server. mainWithDefaultLine waits
 * until the app has saved the default line's decrypted config. tapRocket overrides the saved node
 * id and taps connect, and refusedWithDialog waits for the dialog that a refused connect shows,
 * with the connection back to DISCONNECTED. The tests cover choosing a line, connecting and
 * disconnecting, the refusal codes, an expired trial and each flow against the failing server.
 */
package com.beltatia.cloudproxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beltatia.cloudproxy.ui.LineChooseActivity;
import com.beltatia.cloudproxy.ui.LoadInfoActivity;
import com.beltatia.cloudproxy.ui.LoginActivity;
import com.beltatia.cloudproxy.ui.RealNameActivity;
import com.beltatia.cloudproxy.ui.VIP_Activity;
import com.beltatia.cloudproxy.util.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import xnjs.cloudproxy.v2raylib.V2rayController;
import xnjs.cloudproxy.v2raylib.utils.V2rayConstants.CONNECTION_STATES;

/** Default line, choosing a line, line introduction, connect / disconnect, mode and delay. */
public class MainScreenTest extends AppTestBase {

    private MainActivity mainWithDefaultLine() {
        MainActivity main = start(MainActivity.class);
        // MainActivity loads the default line on start and saves its config JSON; an empty value
        // means it has not arrived yet.
        waitFor("default line", () -> !"".equals(SpUtil.get(app(), SpUtil.PROXY_VMESS_JSON, "")));
        return main;
    }

    /** Picks a line as LineChooseActivity saves it, then taps the rocket and waits for the server's answer. */
    private MainActivity tapRocket(String nodeId) {
        SpUtil.put(app(), SpUtil.IS_NEW_USER, 0);                      // no gift dialog over the answer's dialog
        MainActivity main = mainWithDefaultLine();
        // Set after the default line is saved, otherwise that save would overwrite the chosen id.
        SpUtil.put(app(), SpUtil.PROXY_NODE_ID, nodeId);
        click(main, R.id.huojian_ll);
        // The label changes at once on tap, before the server answers.
        assertEquals("连接中...", text(main, R.id.connect_tv));
        // Runs the posts delayed up to two seconds after the tap.
        advance(2000);
        return main;
    }

    @Test
    public void defaultLineIsShownAndSavedDecrypted() {
        MainActivity main = mainWithDefaultLine();
        waitFor("line name", () -> text(main, R.id.line_name_tv).equals("试用线路 1"));
        assertEquals("试用", text(main, R.id.type_tv));
        assertEquals("试用线路 1", SpUtil.get(app(), SpUtil.PROXY_VMESS_NAME, ""));
        assertEquals("2", SpUtil.get(app(), SpUtil.PROXY_VMESS_TYPE, ""));
        assertEquals("1", SpUtil.get(app(), SpUtil.PROXY_NODE_ID, ""));
        // The saved JSON is already decrypted, so it begins with the outbounds object.
        assertTrue(((String) SpUtil.get(app(), SpUtil.PROXY_VMESS_JSON, "")).startsWith("{\"outbounds\""));
    }

    @Test
    public void chooseLineListsTagsLoadAndTicksCurrentThenSavesTapped() {
        login();
        MainActivity main = mainWithDefaultLine();
        click(main, R.id.line_rl);
        LineChooseActivity choose = waitStarted(main, LineChooseActivity.class);
        RecyclerView rv = choose.findViewById(R.id.line_rv);
        waitFor("lines", () -> rv.getAdapter() != null);
        // Without measure and layout the RecyclerView creates no children and getChildCount stays
        // 0.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 1920);
        assertEquals(4, rv.getChildCount());
        int[] loads = {R.drawable.line_road_color_bg, R.drawable.line_road_color_2_bg, R.drawable.line_road_color_3_bg, R.drawable.line_road_color_4_bg};
        for (int i = 0; i < 4; i++) {
            View item = rv.getChildAt(i);
            // The first two lines are trial and the others VIP; each row has its own load colour,
            // and only row 0, the current node 1, is ticked.
            assertEquals(i < 2 ? "试用" : "会员", ((TextView) item.findViewById(R.id.free_tv)).getText().toString());
            assertEquals(loads[i], shadowOf(item.findViewById(R.id.line_color_tv).getBackground()).getCreatedFromResId());
            int tick = shadowOf(((ImageView) item.findViewById(R.id.check_select_iv)).getDrawable()).getCreatedFromResId();
            assertEquals(i == 0 ? R.mipmap.cb_xz : R.mipmap.wxz, tick);
        }
        // Row 2 is node 3; tapping it saves that node and closes the screen.
        rv.getChildAt(2).performClick();
        assertEquals("3", SpUtil.get(app(), SpUtil.PROXY_NODE_ID, ""));
        assertEquals("会员线路 1", SpUtil.get(app(), SpUtil.PROXY_VMESS_NAME, ""));
        assertTrue(((String) SpUtil.get(app(), SpUtil.PROXY_VMESS_JSON, "")).startsWith("{\"outbounds\""));
        assertTrue(choose.isFinishing());

        click(choose, R.id.introduce_iv);
        LoadInfoActivity info = follow(choose, LoadInfoActivity.class);
        click(info, R.id.back_iv);
        assertTrue(info.isFinishing());
    }

    @Test
    public void loggedOutLineAndRocketOpenLogin() {
        // With no token saved, both the line button and the rocket open LoginActivity.
        MainActivity main = start(MainActivity.class);
        click(main, R.id.line_rl);
        follow(main, LoginActivity.class);
        click(main, R.id.huojian_ll);
        follow(main, LoginActivity.class);
    }

    @Test
    public void connectOnDefaultLineThenDisconnect() throws Exception {
        verify(login());
        MainActivity main = tapRocket("1");
        waitFor("connected", () -> "连接成功".equals(text(main, R.id.status_tv)));
        assertEquals(CONNECTION_STATES.CONNECTED, V2rayController.getConnectionState());
        assertEquals(View.VISIBLE, main.findViewById(R.id.proxy_time_tv).getVisibility());

        click(main, R.id.line_rl);
        // While connected, changing line is refused with a toast.
        waitForToast("请先断开后，再重新选择线路");

        click(main, R.id.connected_server_delay);
        waitFor("delay", () -> text(main, R.id.connected_server_delay).matches("connected server delay : \\d+ms"));
        click(main, R.id.connection_mode);
        // Each click toggles the mode label.
        assertEquals("connection mode : PROXY_MODE", text(main, R.id.connection_mode));
        click(main, R.id.connection_mode);
        assertEquals("connection mode : VPN_MODE", text(main, R.id.connection_mode));

        click(main, R.id.huojian_ll);
        // Lets the delayed disconnect steps run.
        advance(2000);
        waitFor("disconnected", () -> "未连接".equals(text(main, R.id.status_tv)));
        assertEquals(CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());
    }

    @Test
    public void serverErrorStatusLeavesMainScreenUsable() throws Exception {
        // A token makes MainActivity take its logged-in path, and the server is swapped before
        // start, so every call fails.
        SpUtil.put(app(), SpUtil.TOKEN, "t");
        serverError();
        MainActivity main = start(MainActivity.class);
        waitFailed("/api/lines");                                       // default line
        // Nothing of a default line is saved when /api/lines fails.
        assertEquals("", SpUtil.get(app(), SpUtil.PROXY_VMESS_NAME, ""));

        click(main, R.id.line_rl);
        waitFailed("/api/user/info");                                   // line choice
        // When user info fails, the line screen is not opened.
        assertNull(shadowOf(main).getNextStartedActivity());

        click(main, R.id.huojian_ll);
        advance(2000);
        waitFailed("/api/proxy/verify");                                // connect
        // A failed verify first shows the disconnecting label, then after another two seconds the
        // idle label again.
        assertEquals("正在断开...", text(main, R.id.connect_tv));
        advance(2000);
        assertEquals("点击连接", text(main, R.id.connect_tv));
        assertEquals(CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());

        RecyclerView rv = start(LineChooseActivity.class).findViewById(R.id.line_rv);
        waitFailed("/api/lines");                                       // line list
        // A failed list leaves the adapter unset.
        assertNull(rv.getAdapter());
    }

    private Dialog refusedWithDialog(String nodeId, int viewId) {
        tapRocket(nodeId);
        // The earlier refusal's dialog may still be the latest, so the wait also requires the
        // expected view.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        // Lets the refused connect fall back to DISCONNECTED.
        advance(2000);
        assertEquals(CONNECTION_STATES.DISCONNECTED, V2rayController.getConnectionState());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void connectRefusedCodes() throws Exception {
        String token = login();
        Dialog realName = refusedWithDialog("1", R.id.realname_tv);     // -5: not verified
        realName.findViewById(R.id.realname_tv).performClick();
        assertStarted(app(), RealNameActivity.class);

        verify(token);
        Dialog vip = refusedWithDialog("3", R.id.notice_tv);            // -2002: VIP line
        assertEquals("您还不是会员\n无法使用会员专属线路", ((TextView) vip.findViewById(R.id.notice_tv)).getText().toString());
        vip.findViewById(R.id.get_vip_tv).performClick();
        assertStarted(app(), VIP_Activity.class);

        // A node id the server does not know.
        tapRocket("99");                                                // -1: unknown node
        waitForToast("该节点不存在");

        SpUtil.put(app(), SpUtil.TOKEN, "gone");                        // -3: unknown user
        MainActivity main = tapRocket("1");
        // The token is cleared and the login screen opened.
        waitFor("token reset", () -> "".equals(SpUtil.get(app(), SpUtil.TOKEN, "")));
        assertStarted(main, LoginActivity.class);
    }

    @Test
    public void trialRunOutAsksForVip() throws Exception {
        // Set only around verify, so only this user's trial is affected; clearing it in finally
        // keeps the default for later tests.
        System.setProperty("apiserver.free_days", "0");
        try {
            verify(login());
        } finally {
            System.clearProperty("apiserver.free_days");
        }
        Dialog dialog = refusedWithDialog("1", R.id.notice_tv);         // -2001
        assertEquals("您的试用时长已用完\n开通会员体验超多优质线路", ((TextView) dialog.findViewById(R.id.notice_tv)).getText().toString());
    }
}
