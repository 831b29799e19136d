/*
 * Robolectric driver that walks the app screen by screen. launch resolves the launcher activity
 * from the manifest, opens it and lets the main looper run. It then applies each step to the
 * showing dialog or the top screen. stack mirrors the activity back stack by hand: open pauses the
 * old top and pushes a new controller, and run pops finishing screens and resumes the one beneath.
 * show prints the visible text and writes a PNG of the final screen plus any dialog.
 */
package com.beltatia.cloudproxy;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Starts the app as a device would, against the API server at cloudproxy.api.url (start the
 * server first). Not part of the default test run. Optional -Dsteps=a,b=text,... taps the view
 * with id a, types text into b, ... on the screen reached, in order.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * The top of the deque is the visible activity; run always leaves at least one entry, so the
     * first screen is never popped.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Count of toasts already printed, so run reports only a newer one.
     */
    private int toasts;

    @Test
    public void launch() throws Exception {
        ValueAnimator.setDurationScale(0);    // animations off: the rocket's ring spins forever
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first matching launcher entry; if the manifest declares none, it throws
        // IndexOutOfBoundsException.
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0).activityInfo.name;
        // setClassName fills in the component that open reads, since the query intent carried only
        // a package.
        open(main.setClassName(RuntimeEnvironment.getApplication(), launcher));
        run();
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            // The limit of 2 keeps any = inside the typed text: msg=a=b types a=b into msg.
            String[] parts = step.split("=", 2);
            // getIdentifier returns 0 for an unknown name, and no view carries id 0, so the null
            // check below reports the step.
            View view = find(RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(parts[0], "id", "com.brarofen.vpn"));
            System.out.println("> " + step);
            if (view == null) {
                throw new IllegalStateException("no view " + parts[0] + " on this screen");
            }
            // A text step casts the view to TextView, so aiming one at another view type throws
            // ClassCastException; a step without text clicks the view.
            if (parts.length == 2) {
                ((TextView) view).setText(parts[1]);
            } else {
                view.performClick();
            }
            // Running after every step lets replies and newly started activities settle before the
            // next step looks up its id.
            run();
        }
        show();
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // The old top is paused and stopped but not destroyed, so it can be restarted when the new
        // screen finishes.
        if (!stack.isEmpty()) {
            stack.peek().pause().stop();
        }
        // The class comes from the intent's component, so an implicit intent with no component
        // fails here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, post-create, resume and visible, so the screen can be tapped
        // as soon as it is pushed.
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        System.out.println("== " + cls.getSimpleName());
    }

    /** Lets the app run for a few seconds (server replies, timers), following the activities it opens. */
    private void run() throws Exception {
        // 25 rounds of a 40 ms real sleep plus 200 ms of looper time give network threads about 1
        // s of wall time and the main thread 5 s of simulated time.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Only one started activity is taken per round; a second start in the same round is
            // picked up in the next round.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                open(next);
            }
            // Finishing screens are popped one at a time, restarting the one below each time; the
            // bottom entry stays even if it finishes.
            while (stack.size() > 1 && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                stack.peek().restart().resume();
                System.out.println("== back to " + stack.peek().get().getClass().getSimpleName());
            }
        }
        // Only the latest toast text is printed, so several toasts within one run appear as a
        // single line.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed latest dialog counts as none, so find falls back to the activity.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View find(int id) {
        // Dialog views take priority; an id missing from the dialog is then looked up in the top
        // activity.
        View view = dialog() != null ? dialog().findViewById(id) : null;
        return view != null ? view : stack.peek().get().findViewById(id);
    }

    private void show() throws Exception {
        View root = stack.peek().get().getWindow().getDecorView();
        System.out.println("Screen: " + stack.peek().get().getClass().getSimpleName());
        print(root);
        // Taking the max with 1 keeps createBitmap from rejecting a zero width or height before
        // layout has run.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            System.out.println("Dialog:");
            print(dialog.getWindow().getDecorView());
            // The dialog is drawn onto the same canvas, over the activity, from the canvas origin.
            dialog.getWindow().getDecorView().draw(canvas);
        }
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream fails to open.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote target/screen.png");
    }

    private void print(View view) {
        // Invisible or gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Non-empty text views print their text indented; children are then visited depth first,
        // in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
