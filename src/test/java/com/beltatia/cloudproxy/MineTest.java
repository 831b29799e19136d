/*
 * Robolectric tests of the "my page" screen and the screens it opens: nickname, real-name form,
 * help list, feedback, settings and account deletion. Most tests log in through the base class,
 * open MineActivity from the main screen, click views and follow the activity each click starts.
 * The assertions check widget text, toasts, whether the activity is finishing, values stored
 * through SpUtil and, through info(token), the account as the server now reports it. Replies
 * arrive asynchronously, so waitFor and waitForToast poll for them; toasts from local input checks
 * are asserted at once.
 */
package com.beltatia.cloudproxy;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.beltatia.cloudproxy.ui.FeedBackActivity;
import com.beltatia.cloudproxy.ui.LoginActivity;
import com.beltatia.cloudproxy.ui.MineActivity;
import com.beltatia.cloudproxy.ui.RealNameActivity;
import com.beltatia.cloudproxy.ui.SettingActivity;
import com.beltatia.cloudproxy.ui.UpdateNickNameActivity;
import com.beltatia.cloudproxy.ui.UseHelpActivity;
import com.beltatia.cloudproxy.ui.VIP_Activity;
import com.beltatia.cloudproxy.ui.ZhuXiaoActivity;
import com.beltatia.cloudproxy.util.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** My page, nickname, real-name check, help, feedback, settings, account deletion. */
public class MineTest extends AppTestBase {

    /**
     * Reaches MineActivity the way a user does, by clicking the wode_iv icon on a started
     * MainActivity and taking the activity that click launched.
     */
    private MineActivity mine() {
        MainActivity main = start(MainActivity.class);
        click(main, R.id.wode_iv);
        MineActivity mine = follow(main, MineActivity.class);
        return mine;
    }

    @Test
    public void minePageShowsUserTrialAndVerifiedMark() throws Exception {
        String token = login();
        MineActivity mine = mine();
        waitFor("name", () -> text(mine, R.id.name_tv).startsWith("微信用户"));
        // The expected trial end is now plus three days, less one minute. For example, if the
        // three-day mark falls 30 seconds after midnight, the minute moves the expected date back
        // to the previous day.
        String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 3 * 86_400_000L - 60_000));
        assertEquals("试用到期时间：" + end, text(mine, R.id.mess_days_tv));
        assertEquals("v1.1.1", text(mine, R.id.version_rl));
        // Before verification, the mark must show anything but the verified text.
        assertNotEquals("已认证", text(mine, R.id.name_unverify_tv));

        // A freshly started page must pick up the verification: it shows the verified mark and
        // stores IS_REAL_NAME_VERIFY as "1".
        verify(token);
        MineActivity again = start(MineActivity.class);
        waitFor("verified", () -> "已认证".equals(text(again, R.id.name_unverify_tv)));
        assertEquals("1", SpUtil.get(app(), SpUtil.IS_REAL_NAME_VERIFY, ""));
        click(again, R.id.go_vip_tv);
        follow(again, VIP_Activity.class);
    }

    @Test
    public void backBeforeProfileReplyIsNoCrash() {
        login();
        // The activity is closed before its profile request answers, so the test only requires
        // that the late reply still fills mess_days_tv without throwing.
        MineActivity mine = closedBeforeReply(MineActivity.class);
        waitFor("reply shown", () -> text(mine, R.id.mess_days_tv).startsWith("试用到期时间："));
    }

    @Test
    public void serverErrorStatusLeavesScreensOpen() throws Exception {
        // Any non-empty token makes each screen send its request. Each waitFailed then names the
        // endpoint whose failure that screen must survive.
        SpUtil.put(app(), SpUtil.TOKEN, "t");
        serverError();
        MineActivity mine = start(MineActivity.class);
        String name = text(mine, R.id.name_tv);
        waitFailed("/api/user/info");                                   // my page
        // The name shown before the failed request must be left unchanged by it.
        assertEquals(name, text(mine, R.id.name_tv));

        UpdateNickNameActivity nick = start(UpdateNickNameActivity.class);
        setText(nick, R.id.nickname_et, "小明");
        click(nick, R.id.save_tv);
        waitFailed("/api/user/update");                                 // nickname
        assertFalse(nick.isFinishing());

        RealNameActivity real = start(RealNameActivity.class);
        setText(real, R.id.name_et, "张三");
        setText(real, R.id.idcard_et, "11010519491231002X");
        click(real, R.id.check_tv);
        waitFailed("/api/user/verify_check");                           // real-name check
        assertFalse(real.isFinishing());
        // The local flag makes RealNameActivity load the verified user's data. Because that load
        // fails, the ID field stays empty.
        SpUtil.put(app(), SpUtil.IS_REAL_NAME_VERIFY, "1");
        RealNameActivity shown = start(RealNameActivity.class);
        waitFailed("/api/user/info");                                   // verified user's data
        assertEquals("", text(shown, R.id.idcard_et));

        RecyclerView rv = start(UseHelpActivity.class).findViewById(R.id.line_rv);
        waitFailed("/api/help");                                        // help
        assertNull(rv.getAdapter());

        FeedBackActivity feedback = start(FeedBackActivity.class);
        setText(feedback, R.id.feedback_et, "连接很稳定");
        click(feedback, R.id.commit_iv);
        waitFailed("/api/feedback");                                    // feedback
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void minePageTrialOverAndUnknownUserAndLoggedOutRows() {
        // A zero trial applies only to this login. The finally block clears the property even if
        // login throws, so later tests never see it.
        System.setProperty("apiserver.free_days", "0");
        try {
            login();
        } finally {
            System.clearProperty("apiserver.free_days");
        }
        MineActivity mine = mine();
        // With no trial left, the days line shows the membership prompt instead of an end date.
        waitFor("trial over", () -> "开通会员畅享所有线路".equals(text(mine, R.id.mess_days_tv)));

        // The server does not know this token. The page is expected to clear the stored token when
        // its reply has code -3.
        SpUtil.put(app(), SpUtil.TOKEN, "unknown");
        start(MineActivity.class);
        waitFor("reset on -3", () -> "".equals(SpUtil.get(app(), SpUtil.TOKEN, "")));

        MineActivity out = start(MineActivity.class);
        // Once logged out, tapping the real-name row sends the user to login and closes my page.
        click(out, R.id.realname_verify_rl);
        follow(out, LoginActivity.class);
        assertTrue(out.isFinishing());
    }

    @Test
    public void nicknameEmptyThenSaved() {
        String token = login();
        MineActivity mine = mine();
        click(mine, R.id.avatar_iv);
        UpdateNickNameActivity nick = follow(mine, UpdateNickNameActivity.class);
        // An empty nickname is refused before any request: the toast is checked at once, without
        // waiting.
        click(nick, R.id.save_tv);
        assertEquals("请输入您的昵称", ShadowToast.getTextOfLatestToast());
        setText(nick, R.id.nickname_et, "小明");
        click(nick, R.id.save_tv);
        waitForToast("保存成功");
        assertTrue(nick.isFinishing());
        // The new name is read back from the server, not from the screen.
        assertEquals("小明", info(token).getData().getName());
    }

    @Test
    public void realNameChecksThenVerifiesAndShowsData() {
        login();
        MineActivity mine = mine();
        click(mine, R.id.realname_verify_rl);
        RealNameActivity real = follow(mine, RealNameActivity.class);
        // Each case fails one local check: a one-character name, then a 17-character ID. Each
        // shows its toast synchronously.
        String[][] cases = {
                {"张", "11010519491231002X", "请填写正确的姓名"},
                {"张三", "11010519491231002", "请填正确的身份证号"},
        };
        for (String[] c : cases) {
            setText(real, R.id.name_et, c[0]);
            setText(real, R.id.idcard_et, c[1]);
            click(real, R.id.check_tv);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // This ID has 18 characters but ends in letters, so it gets past the form's checks and is
        // refused only by the reply.
        setText(real, R.id.idcard_et, "1101051949123100AA");
        click(real, R.id.check_tv);
        waitForToast("身份信息有误");
        setText(real, R.id.idcard_et, "11010519491231002X");
        click(real, R.id.check_tv);
        waitForToast("认证成功");
        assertTrue(real.isFinishing());

        SpUtil.put(app(), SpUtil.IS_REAL_NAME_VERIFY, "1");
        RealNameActivity shown = start(RealNameActivity.class);
        // A verified user gets a read-only view: the check button is hidden and both fields are
        // filled from the server.
        assertEquals(View.INVISIBLE, shown.findViewById(R.id.check_tv).getVisibility());
        waitFor("data shown", () -> "11010519491231002X".equals(text(shown, R.id.idcard_et)));
        assertEquals("张三", text(shown, R.id.name_et));
    }

    @Test
    public void helpListExpandsAndCollapses() {
        // Help needs no login; this test never calls login().
        MineActivity mine = mine();
        click(mine, R.id.use_help_rl);
        UseHelpActivity help = follow(mine, UseHelpActivity.class);
        RecyclerView rv = help.findViewById(R.id.line_rv);
        waitFor("help list", () -> rv.getAdapter() != null);
        assertTrue(rv.getAdapter().getItemCount() >= 3);
        // The list behaves as an accordion: opening row 1 collapses row 0, and tapping an open row
        // collapses it.
        tapRow(rv, 0);
        assertEquals(View.VISIBLE, content(rv, 0));
        tapRow(rv, 1);
        assertEquals(View.GONE, content(rv, 0));
        assertEquals(View.VISIBLE, content(rv, 1));
        tapRow(rv, 1);
        assertEquals(View.GONE, content(rv, 1));
        click(help, R.id.feebback_iv);
        follow(help, FeedBackActivity.class);
    }

    /**
     * Advancing before the click lets the list bind its rows, because
     * findViewHolderForAdapterPosition gives null for a row that is not laid out. Advancing after
     * it lets the click's effects settle before content() reads visibility.
     */
    private static void tapRow(RecyclerView rv, int position) {
        advance(100);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        advance(100);
    }

    /**
     * Returns the visibility of the row's content_layout, which is VISIBLE when the row is
     * expanded and GONE when it is collapsed.
     */
    private static int content(RecyclerView rv, int position) {
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content_layout).getVisibility();
    }

    @Test
    public void feedbackEmptyThenSent() {
        // Without a login, the feedback row leads to LoginActivity.
        MineActivity out = mine();
        click(out, R.id.feedback_rl);
        follow(out, LoginActivity.class);

        login();
        MineActivity mine = mine();
        click(mine, R.id.feedback_rl);
        FeedBackActivity feedback = follow(mine, FeedBackActivity.class);
        click(feedback, R.id.commit_iv);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        setText(feedback, R.id.feedback_et, "连接很稳定");
        click(feedback, R.id.commit_iv);
        waitForToast("提交成功");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void settingsLogOut() {
        login();
        MineActivity mine = mine();
        click(mine, R.id.setting_iv);
        SettingActivity setting = follow(mine, SettingActivity.class);
        // While logged in, the deletion entry opens ZhuXiaoActivity. After logout clears the
        // token, the same entry leads to login, so login state is checked at click time.
        click(setting, R.id.zhuxiao_tv);
        follow(setting, ZhuXiaoActivity.class);
        click(setting, R.id.logout_tv);
        assertEquals("", SpUtil.get(app(), SpUtil.TOKEN, ""));
        assertTrue(setting.isFinishing());
        click(setting, R.id.zhuxiao_tv);
        follow(setting, LoginActivity.class);
    }

    @Test
    public void deleteAccount() {
        String token = login();
        ZhuXiaoActivity zhuxiao = start(ZhuXiaoActivity.class);
        // The reason buttons are exclusive: after the click, only radio_button3 is checked.
        click(zhuxiao, R.id.radio_button3);
        int[] radios = {R.id.radio_button1, R.id.radio_button2, R.id.radio_button3, R.id.radio_button4};
        for (int id : radios) {
            assertEquals(id == R.id.radio_button3, ((RadioButton) zhuxiao.findViewById(id)).isChecked());
        }
        click(zhuxiao, R.id.zhuxiao_sure_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Confirming in the dialog sends the deletion request.
        dialog.findViewById(R.id.sure_tv).performClick();
        waitForToast("注销成功");
        assertFalse(dialog.isShowing());
        assertEquals("", SpUtil.get(app(), SpUtil.TOKEN, ""));
        assertStarted(zhuxiao, MainActivity.class);
        // Once the account is deleted, the old token must report code -3.
        assertEquals(-3, info(token).getCode());
    }
}
