/*
 * Drives the WeChat login, account login and sign-up screens against the API server and checks the
 * saved token, the toasts and which screens finish. loginScreen loads the global config before
 * opening LoginActivity. serverErrorStatusLogsNobodyIn repeats each flow against the failing
 * server from AppTestBase and expects one failed call per flow and no token. The last test pins
 * the InputValidator length rules.
 */
package com.beltatia.cloudproxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import com.beltatia.cloudproxy.ui.AccLoginActivity;
import com.beltatia.cloudproxy.ui.LoginActivity;
import com.beltatia.cloudproxy.ui.SignupActivity;
import com.beltatia.cloudproxy.util.GlobalConfigManager;
import com.beltatia.cloudproxy.util.InputValidator;
import com.beltatia.cloudproxy.util.SpUtil;
import com.brarofen.vpn.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;

/** WeChat login, account login, sign up. */
public class LoginTest extends AppTestBase {

    private LoginActivity loginScreen() {
        // LoginActivity is started only after the config is present, so it never sees a missing
        // config.
        GlobalConfigManager.getInstance().refreshConfig();
        waitFor("config", () -> GlobalConfigManager.getInstance().getUserConfigBean() != null);
        return start(LoginActivity.class);
    }

    private static String token() {
        // The empty default stands for no saved token.
        return (String) SpUtil.get(app(), SpUtil.TOKEN, "");
    }

    @Test
    public void wechatLoginNeedsAgreementThenSavesToken() {
        LoginActivity login = loginScreen();
        click(login, R.id.wechat_login_rl);
        // Without the checkbox ticked, no login is attempted and no token is saved.
        waitForToast("请同意服务条款与隐私政策");
        assertEquals("", token());

        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        click(login, R.id.wechat_login_rl);
        waitForToast("登录成功");
        // A saved token is 32 characters long.
        assertEquals(32, token().length());
        assertEquals(1, (int) SpUtil.get(app(), SpUtil.IS_NEW_USER, -1));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wechatCallbackLogsInAndOpensMain() {
        LoginActivity login = loginScreen();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp denied = new SendAuth.Resp();
        // A nonzero errCode ends in a failure toast that shows the code.
        denied.errCode = -4;
        entry.onResp(denied);
        waitForToast("登录失败，错误码：-4");

        entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-code-1";
        entry.onResp(resp);
        waitForToast("登录成功");
        assertEquals(32, token().length());
        assertStarted(entry, MainActivity.class);
        // Besides starting MainActivity, the callback also finishes the login screen that was open
        // below it.
        assertTrue(login.isFinishing());
    }

    @Test
    public void accountSignupThenLogin() {
        LoginActivity login = loginScreen();
        assertEquals(View.VISIBLE, login.findViewById(R.id.acc_login_rl).getVisibility());
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        click(login, R.id.acc_login_rl);
        // follow consumes the start queued by the click and opens the account login screen.
        AccLoginActivity acc = follow(login, AccLoginActivity.class);

        click(acc, R.id.signup_iv);
        SignupActivity signup = follow(acc, SignupActivity.class);
        setText(signup, R.id.acc_et, "user42");
        setText(signup, R.id.pass_et, "secret1");
        setText(signup, R.id.pass1_et, "secret1");
        click(signup, R.id.check_tv);
        waitForToast("注册成功");
        assertTrue(signup.isFinishing());

        // Back on the account screen once sign-up has finished; the account now exists on the
        // server.
        setText(acc, R.id.acc_et, "user42");
        setText(acc, R.id.pass_et, "wrong12");
        click(acc, R.id.check_tv);
        waitForToast("登录失败账号或密码错误");
        assertEquals("", token());

        setText(acc, R.id.pass_et, "secret1");
        click(acc, R.id.check_tv);
        waitForToast("登录成功");
        assertEquals(32, token().length());
        // Account login stores IS_NEW_USER as 0.
        assertEquals(0, (int) SpUtil.get(app(), SpUtil.IS_NEW_USER, -1));
        assertTrue(acc.isFinishing());
        // Both the account screen and the login screen below it finish.
        assertTrue(login.isFinishing());
    }

    @Test
    public void signupChecksInputAndTakenAccount() {
        SignupActivity signup = start(SignupActivity.class);
        // Each row is account, password, confirmation and expected toast. The third row shows that
        // a short confirmation reports the password error before any mismatch check.
        String[][] cases = {
                {"a!", "secret1", "secret1", "请填写正确的账号"},
                {"user77", "12345", "12345", "请填写正确的密码"},
                {"user77", "secret1", "12345", "请填写正确的密码"},
                {"user77", "secret1", "secret2", "密码不一致"},
        };
        for (String[] c : cases) {
            setText(signup, R.id.acc_et, c[0]);
            setText(signup, R.id.pass_et, c[1]);
            setText(signup, R.id.pass1_et, c[2]);
            click(signup, R.id.check_tv);
            // The toast is read without waiting, so these checks run locally, before any server
            // call.
            assertEquals(c[3], org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        // After the last row both passwords are valid; making one invalid switches the button
        // background straight away, without a click.
        assertEquals(R.drawable.wechat_login_bg, shadowOf(signup.findViewById(R.id.check_tv).getBackground()).getCreatedFromResId());
        setText(signup, R.id.pass_et, "12345");
        assertEquals(R.drawable.real_name_check_btn_bg, shadowOf(signup.findViewById(R.id.check_tv).getBackground()).getCreatedFromResId());

        // The account field still holds user77 from the last row.
        setText(signup, R.id.pass_et, "secret1");
        setText(signup, R.id.pass1_et, "secret1");
        click(signup, R.id.check_tv);
        waitForToast("注册成功");
        SignupActivity again = start(SignupActivity.class);
        setText(again, R.id.acc_et, "user77");
        setText(again, R.id.pass_et, "secret1");
        setText(again, R.id.pass1_et, "secret1");
        click(again, R.id.check_tv);
        // The second sign-up with the same account is refused by the server.
        waitForToast("注册失败账号已存在");
    }

    @Test
    public void serverErrorStatusLogsNobodyIn() throws Exception {
        LoginActivity login = loginScreen();
        // The switch happens after loginScreen, so the config still came from the real server.
        serverError();
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        click(login, R.id.wechat_login_rl);
        waitFailed("/api/user/wechat_login");                           // WeChat login by the API
        assertFalse(login.isFinishing());

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-code-2";
        // Only code is set on the response, and the callback still reaches the wechat_login call,
        // as waitFailed shows.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        waitFailed("/api/user/wechat_login");                           // WeChat SDK callback

        AccLoginActivity acc = start(AccLoginActivity.class);
        setText(acc, R.id.acc_et, "user42");
        setText(acc, R.id.pass_et, "secret1");
        click(acc, R.id.check_tv);
        waitFailed("/api/user/login");                                  // account login
        assertFalse(acc.isFinishing());

        SignupActivity signup = start(SignupActivity.class);
        setText(signup, R.id.acc_et, "user43");
        setText(signup, R.id.pass_et, "secret1");
        setText(signup, R.id.pass1_et, "secret1");
        click(signup, R.id.check_tv);
        waitFailed("/api/user/signup");                                 // sign up
        // Each failed flow leaves its screen open.
        assertFalse(signup.isFinishing());
        // None of the four failed flows saved a token.
        assertEquals("", token());
    }

    @Test
    public void accountAndPasswordRules() {
        // Accounts of 4 to 20 characters pass: "abc" (3) fails, "abcd" (4) passes, a plus 19
        // digits (20) passes, a plus 20 digits (21) fails; spaces and null fail.
        assertFalse(InputValidator.isValidAccount("abc"));
        assertTrue(InputValidator.isValidAccount("abcd"));
        assertTrue(InputValidator.isValidAccount("a1234567890123456789"));
        assertFalse(InputValidator.isValidAccount("a12345678901234567890"));
        assertFalse(InputValidator.isValidAccount("ab cd"));
        assertFalse(InputValidator.isValidAccount(null));
        // Passwords need at least 6 characters: 5 fails, 6 passes, and null fails.
        assertFalse(InputValidator.isValidPassword("12345"));
        assertTrue(InputValidator.isValidPassword("123456"));
        assertFalse(InputValidator.isValidPassword(null));
    }
}
