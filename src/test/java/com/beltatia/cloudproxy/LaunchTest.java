/*
 * Tests the splash launch flow and the new-user gift dialog. Each splash test first drops the
 * GlobalConfigManager singleton to behave like a new process. agreement() then removes the CAN_GO
 * flag set by AppTestBase, so the splash screen shows its agreement dialog. Separate tests check
 * agreeing, disagreeing (which exits through System.exit) and a later launch that opens
 * MainActivity after a delay. The gift test logs in a fresh user first, so IS_NEW_USER starts at
 * 1.
 */
package com.beltatia.cloudproxy;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.beltatia.cloudproxy.ui.SplashActivity;
import com.beltatia.cloudproxy.util.GlobalConfigManager;
import com.beltatia.cloudproxy.util.SpUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

/** Launch with the user agreement, and the new-user gift. */
public class LaunchTest extends AppTestBase {

    /** A launch starts a new process: no config manager yet. */
    private static void newProcess() {
        // Without the cached manager, SplashActivity fetches the config again, as on a fresh
        // start.
        dropInstance(GlobalConfigManager.class);
    }

    private Dialog agreement() throws Exception {
        newProcess();
        // launched() set CAN_GO; without it the agreement dialog appears.
        SpUtil.remove(app(), SpUtil.CAN_GO);
        start(SplashActivity.class);
        waitFor("agreement dialog", () -> ShadowDialog.getLatestDialog() != null);
        // settle lets a second config reply arrive and advance runs delayed posts, so a count of 1
        // shows that neither produced another dialog.
        settle();
        advance(3000);
        assertEquals("one config fetch, one dialog", 1, ShadowDialog.getShownDialogs().size());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstLaunchAgreeOpensMainOnce() throws Exception {
        // An appActivate at index 5 or later, when 5 events existed before, must have been
        // recorded during this test.
        int activations = server.eventNames().size();
        Dialog dialog = agreement();
        assertTrue(dialog.findViewById(R.id.agree_tv).performClick());
        assertTrue((boolean) SpUtil.get(app(), SpUtil.CAN_GO, false));
        assertStarted(app(), MainActivity.class);
        // A null second read proves MainActivity was started only once.
        assertNull(shadowOf(app()).getNextStartedActivity());
        waitFor("appActivate tracked", () -> server.eventNames().lastIndexOf("appActivate") >= activations);
    }

    @Test
    public void firstLaunchDisagreeExits() throws Exception {
        Dialog dialog = agreement();
        SecurityManager old = System.getSecurityManager();
        // Every permission check passes so the test can keep running, while System.exit throws
        // with its status, so the exit is observed without stopping the JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.findViewById(R.id.disagree_tv).performClick();
            fail("expected System.exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restored in finally, so later tests run with the previous manager even if the
            // assertions fail.
            System.setSecurityManager(old);
        }
        // Disagreeing leaves CAN_GO unset.
        assertFalse((boolean) SpUtil.get(app(), SpUtil.CAN_GO, false));
    }

    @Test
    public void laterLaunchOpensMainOnceAfterTwoSeconds() throws Exception {
        newProcess();
        SplashActivity splash = start(SplashActivity.class);
        waitFor("config", () -> GlobalConfigManager.getInstance().getUserConfigBean() != null);
        // One second in, nothing has been started yet.
        advance(1000);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        settle();
        // Enough looper time to pass the start delay.
        advance(5000);
        assertStarted(splash, MainActivity.class);
        assertNull("MainActivity opened once", shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
        // CAN_GO is true from launched(), so no agreement dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void newUserGiftShowsFreeDaysOnce() {
        login();
        assertEquals(1, (int) SpUtil.get(app(), SpUtil.IS_NEW_USER, -1));
        MainActivity main = start(MainActivity.class);
        waitFor("gift dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("免费试用 3 天", ((TextView) gift.findViewById(R.id.days_tv)).getText().toString());
        // The flag is already cleared while the dialog is up, so later launches do not show it
        // again.
        assertEquals(0, (int) SpUtil.get(app(), SpUtil.IS_NEW_USER, -1));
        gift.findViewById(R.id.get_free_vip_tv).performClick();
        assertFalse(gift.isShowing());
        // Dismissing the dialog leaves exactly one shown dialog in total.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
