/*
 * Runs the app under Robolectric against a local API server and gives tests helpers to drive it
 * end to end. The static block starts an ApiServer on a chosen port unless cloudproxy.api.url is
 * already set, and publishes its URL through that property. Before each test, launched() puts the
 * app in its post-agreement state; start and follow record the activities they open so that
 * tearDown can stop any V2ray connection, destroy those activities and, if serverError swapped in
 * a failing server, restore the real one. The helpers login, verify and info call the API directly
 * and decrypt replies as the app does. waitFor polls the main looper, because server replies are
 * delivered on it.
 */
package com.beltatia.cloudproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import android.widget.TextView;

import com.beltatia.cloudproxy.net.bean.BaseBean;
import com.beltatia.cloudproxy.net.bean.LoginInfoBean;
import com.beltatia.cloudproxy.net.bean.MessInfoBean;
import com.beltatia.cloudproxy.net.request.ApiService;
import com.beltatia.cloudproxy.net.request.HttpRequest;
import com.beltatia.cloudproxy.util.Aes256EcbDecryptor;
import com.beltatia.cloudproxy.util.MD5Util;
import com.beltatia.cloudproxy.util.RandomStringGenerator;
import com.beltatia.cloudproxy.util.SpUtil;
import com.beltatia.cloudproxy.util.UserBehaviorManager;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowToast;
import android.animation.ValueAnimator;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import com.sun.net.httpserver.HttpServer;
import retrofit2.Call;
import xnjs.cloudproxy.v2raylib.V2rayController;
import xnjs.cloudproxy.v2raylib.utils.V2rayConstants;

/** Runs the app against the API server replacement on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Stays null when cloudproxy.api.url was given from outside the JVM; the tests then talk to
     * that URL instead.
     */
    protected static ApiServer server;

    static {
        // The port passed is 0; getPort then gives the port the server actually listens on, and
        // the URL is built from it.
        if (System.getProperty("cloudproxy.api.url") == null) {
            server = new ApiServer(0);
            System.setProperty("cloudproxy.api.url", "http://127.0.0.1:" + server.getPort() + "/");
        }
    }

    /**
     * Static initializers run in textual order, so this read happens after the block above may
     * have set the property; declared above the block it would capture null on a fresh run.
     */
    private static final String API_URL = System.getProperty("cloudproxy.api.url");
    private static HttpServer failing;
    /**
     * Synchronized because the HttpServer handler threads add paths while the test thread removes
     * them in waitFailed.
     */
    private static final List<String> failed = Collections.synchronizedList(new ArrayList<>());

    /** The state after the user agreed on the first launch (SplashActivity.onAgreeClick). */
    @Before
    public void launched() {
        // The duration scale is static, so it stays at zero for every later test in the same JVM
        // as well.
        ValueAnimator.setDurationScale(0);    // animations off, as on a test device
        // With CAN_GO true, SplashActivity skips the agreement dialog; LaunchTest removes the key
        // to see that dialog.
        SpUtil.put(app(), SpUtil.CAN_GO, true);
        UserBehaviorManager.getInstance().init(app());
    }

    /**
     * Filled only by start and follow; activities built directly (closedBeforeReply, the
     * WXEntryActivity instances) are not destroyed by tearDown.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void tearDown() {
        // The connection state is read through a static call, so a connection left up would carry
        // into the next test.
        if (V2rayController.getConnectionState() != V2rayConstants.CONNECTION_STATES.DISCONNECTED) {
            V2rayController.stopV2ray(app());
        }
        // Drives each activity from resumed, where setup left it, down to destroyed in lifecycle
        // order.
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        // Runs whatever the destroy callbacks posted before the server is switched back.
        idle();
        // Clearing failed keeps stale paths from satisfying the next test's waitFailed, and useApi
        // rebuilds the client for the real URL.
        if (failing != null) {
            failing.stop(0);
            failing = null;
            failed.clear();
            useApi(API_URL);
        }
    }

    /** Points the app at a server that answers every call with HTTP 500 and no body, until the test ends. */
    protected static void serverError() throws IOException {
        // Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
        failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", ex -> {
            // The path is recorded before the reply is sent, which is why waitFailed still has to
            // settle afterwards.
            failed.add(ex.getRequestURI().getPath());
            // A length of -1 sends status 500 with no response body.
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        failing.start();
        useApi("http://127.0.0.1:" + failing.getAddress().getPort() + "/");
    }

    /** A new HttpRequest client, as in a new process, for the API server at {@code url}. */
    private static void useApi(String url) {
        System.setProperty("cloudproxy.api.url", url);
        // HttpRequest otherwise keeps serving the client built for the previous URL.
        dropInstance(HttpRequest.class);
    }

    /** Drops the singleton {@code cls} holds, as a new process starts without it. */
    protected static void dropInstance(Class<?> cls) {
        // Requires a static field named exactly instance; reflection failures become an
        // AssertionError so the test fails at the call site.
        try {
            Field instance = cls.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens {@code cls} and closes it at once, before the server replies (its dispatch is synchronized). */
    protected static <T extends Activity> T closedBeforeReply(Class<T> cls) {
        // The server's monitor is released only after destroy, so any request sent during setup is
        // answered after the activity is gone. The controller is not recorded, so tearDown does
        // not destroy it a second time.
        synchronized (server) {
            return Robolectric.buildActivity(cls).setup().pause().stop().destroy().get();
        }
    }

    /** Waits until the failing server has answered a call of {@code path}, then lets its reply reach the app. */
    protected static void waitFailed(String path) {
        // remove takes out a single occurrence and returns whether it found one, so each
        // waitFailed consumes one answered call; two calls on the same path need two requests.
        waitFor(path + " answered", () -> failed.remove(path));
        // The app's failure callback reaches the main looper some time after the 500 is written.
        settle();
    }

    /** Runs the main looper for half a second, so that replies already on their way arrive. */
    protected static void settle() {
        // Wall-clock time: idle runs only what is due now, so delayed posts still need advance.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            idle();
        }
    }

    protected static ApiService api() {
        return HttpRequest.getInstance().getApiService();
    }

    /** Decrypts a reply as the app does. */
    protected static <T> T reply(Call<String> call, Class<T> type) {
        try {
            // execute runs synchronously on the test thread; the raw body is the encrypted string,
            // which is decrypted and then parsed by Gson. An IOException becomes an
            // AssertionError.
            return new Gson().fromJson(Aes256EcbDecryptor.decrypt(call.execute().body()), type);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs a new WeChat user in through the API and saves the token as the app does. */
    protected static String login() {
        // Random code and client values make the server create a fresh user on each call.
        String code = RandomStringGenerator.generateRandomString(16);
        String client = RandomStringGenerator.generateRandomString(16);
        String pkg = app().getPackageName();
        // The signature is the MD5 of code, package, "m", "15" and client concatenated in that
        // order; the last two literal arguments are left out of it.
        LoginInfoBean bean = reply(api().wechatLogin(code, client, pkg, "m", "15", "1", "1.1.1",
                MD5Util.calculateMD5(code + pkg + "m" + "15" + client)), LoginInfoBean.class);
        // Saving the token and is_newer lets activities started afterwards see a logged-in user,
        // and lets the gift dialog decide from IS_NEW_USER.
        SpUtil.put(app(), SpUtil.TOKEN, bean.getData().getUser_token());
        SpUtil.put(app(), SpUtil.IS_NEW_USER, bean.getData().getIs_newer());
        return bean.getData().getUser_token();
    }

    /** Passes the real-name check for the token's user. */
    protected static void verify(String token) throws Exception {
        String pkg = app().getPackageName();
        // The two fields are sent encrypted with the reply key, while the signature is computed
        // over their plain text.
        BaseBean bean = reply(api().postVerifyCheck(token, pkg, Aes256EcbDecryptor.encrypt("张三"),
                Aes256EcbDecryptor.encrypt("11010519491231002X"), MD5Util.calculateMD5(token + pkg + "张三" + "11010519491231002X")), BaseBean.class);
        // Code 1 is the success code the server returns, as it also does for a correctly signed
        // getConfig.
        assertEquals(1, bean.getCode());
    }

    protected static MessInfoBean info(String token) {
        String pkg = app().getPackageName();
        // Signed with the MD5 of token followed by package.
        return reply(api().getMessInfo(token, pkg, MD5Util.calculateMD5(token + pkg)), MessInfoBean.class);
    }

    protected static void click(Activity a, int id) {
        // performClick returns true only when a click listener is set, so the assert also proves
        // the view is wired.
        assertTrue(a.findViewById(id).performClick());
    }

    protected static String text(Activity a, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void setText(Activity a, int id, String value) {
        ((TextView) a.findViewById(id)).setText(value);
    }

    /** Waits until {@code from} starts {@code cls}, then starts it as the system would. */
    protected <T extends Activity> T waitStarted(Activity from, Class<T> cls) {
        // peekNextStartedActivity leaves the intent queued; follow then consumes it through
        // assertStarted.
        waitFor(cls.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from, cls);
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        // setup drives the activity through create, start, resume and visible.
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        controllers.add(c);
        return c.get();
    }

    /** Checks that the next activity {@code from} started is {@code cls}, and returns its intent. */
    protected static Intent assertStarted(ContextWrapper from, Class<?> cls) {
        // getNextStartedActivity removes the intent from the queue, so a second call sees the next
        // start; tests rely on a null second call to prove only one start happened.
        Intent next = Shadow.<ShadowContextWrapper>extract(from).getNextStartedActivity();
        assertTrue("expected " + cls.getSimpleName() + " started", next != null && next.getComponent().getClassName().equals(cls.getName()));
        return next;
    }

    /** Starts the activity that {@code from} asked for, as the system would. */
    protected <T extends Activity> T follow(Activity from, Class<T> cls) {
        // Built with the captured intent, so its extras reach the new activity.
        ActivityController<T> c = Robolectric.buildActivity(cls, assertStarted(from, cls)).setup();
        controllers.add(c);
        return c.get();
    }

    protected static void idle() {
        // Runs tasks already due without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper (delayed posts run). */
    protected static void advance(long ms) {
        // Moves the looper clock forward, so posts delayed within that window run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (server replies arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // Gives replies ten seconds of wall-clock time. The condition is checked after each idle,
        // and the 10 ms sleep lets network threads make progress between checks.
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
        // Compares only the latest toast; when no toast has been shown yet, the text is null and
        // the equals call on text returns false.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
