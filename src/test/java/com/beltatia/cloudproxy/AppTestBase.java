package com.beltatia.cloudproxy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import xnjs.cloudproxy.v2raylib.V2rayController;
import xnjs.cloudproxy.v2raylib.utils.V2rayConstants;

/** Runs the app against the API server replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static {
        if (System.getProperty("cloudproxy.api.url") == null) {
            ApiServer server = new ApiServer(0);
            System.setProperty("cloudproxy.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        }
    }

    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.DISCONNECTED) {
            V2rayController.stopV2ray(app());
        }
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        controllers.add(c);
        return c.get();
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + cls.getSimpleName() + " started", next != null && next.getComponent().getClassName().equals(cls.getName()));
        ActivityController<T> c = Robolectric.buildActivity(cls, next).setup();
        controllers.add(c);
        return c.get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delayed posts run). */
    protected static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (server replies arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected static void waitForToast(String text) {
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
