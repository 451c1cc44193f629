/*
 * Drives AndroidLauncher under Robolectric for the tests. It registers a billing binder for the
 * Play Store bind intent, builds the activity, hands libGDX a GL20 and a 1080x1920 surface, and
 * advances time in frames: each frame sleeps for real, idles the main looper and draws. Input goes
 * in as MotionEvents on the game view. After every frame, report() passes new logs, toasts,
 * started activities and snackbars to the out consumer, and screen() lists what the current stage
 * shows, with tap rectangles.
 */
package com.valrono.spinner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.UnpaidBillingService;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.valrono.spinner.device.GlStandIn;
import com.valrono.spinner.hud.HealthBar;
import com.valrono.spinner.hud.Hud;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the phone's part for AndroidLauncher under Robolectric: binds the billing stand-in as the
 * Play Store would, gives the game a 1080x1920 surface through the GL stand-in, runs frames at
 * about 60 a second with the main looper idled between them, and turns touches into MotionEvents
 * on the game view. It reports what the Android side shows and logs, and what the screen shows.
 */
public class Device {
    /**
     * Surface size given to onSurfaceChanged. screenBox flips y against HEIGHT, and describe drops
     * actors outside this area.
     */
    public static final int WIDTH = 1080, HEIGHT = 1920;
    private static final long FRAME_MS = 16;
    /**
     * Log lines with these tags are never passed on by report().
     */
    private static final List<String> QUIET_TAGS = List.of("FPSLogger", "LifecycleMonitor", "OverlayConfig", "TableUtils", "WindowOnBackDispatcher");

    public ActivityController<AndroidLauncher> controller;
    public AndroidLauncher launcher;
    private AndroidGraphics graphics;
    private final GL20 gl = GlStandIn.create();
    private final Consumer<String> out;
    /**
     * Indexes into the growing log list and the toast count, so each report prints only what is
     * new since the one before.
     */
    private int logsSeen, toastsSeen;
    /**
     * Keyed by identity, so each Snackbar layout is printed once, however many reports see it.
     */
    private final Map<View, Boolean> snackbarsSeen = new IdentityHashMap<>();

    public Device(Consumer<String> out) {
        this.out = out;
        // Robolectric plays media on its own clock; a long track keeps its looping cheap.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // Registered before launch(), so that a bind made with the billing intent during activity
        // setup is answered.
        bindBilling(new UnpaidBillingService.Store());
        launch();
    }

    /** Answers the billing bind with the given store, as the Play Store app would. */
    public static void bindBilling(IInAppBillingService.Stub store) {
        Application app = RuntimeEnvironment.getApplication();
        // The intent's action and package match the bind that IabHelper.startSetup makes, so
        // Robolectric answers that bind by calling onServiceConnected with store as the binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", UnpaidBillingService.class.getName()), store);
    }

    private void launch() {
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        // The GL20 is set before the surface callbacks so libGDX initialises against it; the size
        // change then tells the game the surface is 1080x1920.
        graphics.setGL20(gl);
        graphics.onSurfaceCreated((GL10) gl, null);
        graphics.onSurfaceChanged((GL10) gl, WIDTH, HEIGHT);
        // One frame, so that the first screen exists before a test looks at it.
        frames(1);
    }

    public SpinnerGame game() {
        return launcher.game;
    }

    /** Runs n frames of about 16 ms each, idling the main looper between them. */
    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            // The real 16 ms sleep advances wall-clock time. idleFor then advances Robolectric's
            // looper clock by the same amount and runs whatever was posted in that window, such as
            // IabHelper's deliver callbacks, before the frame is drawn.
            sleep();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
            graphics.onDrawFrame((GL10) gl);
            report();
        }
    }

    public void waitSeconds(float seconds) {
        // Sixty frames per second of game time: 0.3 s gives 18 frames, and 0.5 s gives 30.
        frames(Math.round(seconds * 60));
    }

    /** Touch and release at x, y (pixels, origin top left). */
    public void tap(float x, float y) {
        // Both events share the down time, as MotionEvent expects within one gesture. Two frames
        // between them let the game handle the press before the release.
        long down = SystemClock.uptimeMillis();
        touch(down, MotionEvent.ACTION_DOWN, x, y);
        frames(2);
        touch(down, MotionEvent.ACTION_UP, x, y);
        frames(2);
    }

    /** One finger dragged leftwards across the spinner (in the gallery: on to the next one). */
    public void swipe() {
        long down = SystemClock.uptimeMillis();
        float y = 1000;
        touch(down, MotionEvent.ACTION_DOWN, 990, y);
        frames(1);
        // Moves at x = 870, 750, 630, 510, 390, 270 and 150, seven steps of 120 pixels with a
        // frame after each; the release then lands at 90.
        for (int x = 870; x >= 90; x -= 120) {
            touch(down, MotionEvent.ACTION_MOVE, x, y);
            frames(1);
        }
        touch(down, MotionEvent.ACTION_UP, 90, y);
        frames(1);
    }

    public void touch(long down, int action, float x, float y) {
        // The event comes from the MotionEvent pool and goes back with recycle() after dispatch,
        // so it must not be kept.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** The activity leaves the screen and comes back; a GL thread acknowledges the pause. */
    public void pause() {
        // The lifecycle calls run on the test thread while onGlThread keeps drawing frames on a
        // second thread.
        onGlThread(() -> controller.pause().stop());
    }

    public void resume() {
        // restart() comes before start() and resume(), the order the framework uses after stop;
        // one frame then draws the resumed game.
        controller.restart().start().resume();
        frames(1);
    }

    /** The activity is destroyed and launched again on the same storage. */
    public void restart() {
        // The Robolectric application and its preferences live on, so the new activity reads the
        // same storage. The billing binding is registered again with a fresh store before the new
        // launch.
        launcher.finish();
        onGlThread(() -> controller.pause().stop().destroy());
        bindBilling(new UnpaidBillingService.Store());
        launch();
    }

    private void onGlThread(Runnable mainThreadWork) {
        AtomicBoolean done = new AtomicBoolean();
        // Calls onDrawFrame every 16 ms until done is set, so anything waiting for a frame can
        // proceed while mainThreadWork blocks the test thread.
        Thread glThread = new Thread(() -> {
            while (!done.get()) {
                graphics.onDrawFrame((GL10) gl);
                sleep();
            }
        }, "GLThread");
        glThread.start();
        try {
            mainThreadWork.run();
        } finally {
            // Set in finally, so the drawing thread stops even when the lifecycle call throws.
            done.set(true);
            try {
                glThread.join();
                // The game view's own GL thread may still be running the pause it was handed.
                CountDownLatch drained = new CountDownLatch(1);
                ((GLSurfaceView) graphics.getView()).queueEvent(drained::countDown);
                // The latch counts down only after every event queued ahead of it has run. The
                // wait gives up after five seconds, and its result is not checked.
                drained.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Whatever the lifecycle change logged or showed is printed before returning.
        report();
    }

    private static void sleep() {
        try {
            Thread.sleep(FRAME_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Prints what the Android side showed, started or logged since the last report. */
    private void report() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem item = logs.get(logsSeen);
            // Log.DEBUG and above pass, so VERBOSE lines are dropped along with the quiet tags.
            if (item.type >= Log.DEBUG && !QUIET_TAGS.contains(item.tag)) {
                out.accept("log " + item.tag + ": " + item.msg);
            }
        }
        for (; toastsSeen < ShadowToast.shownToastCount(); toastsSeen++) {
            // ShadowToast offers only the latest text, so each newly counted toast prints that
            // text.
            out.accept("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Intent started;
        // getNextStartedActivity removes each intent it returns, so the loop empties the queue and
        // prints every started activity once, leaving out null parts.
        while ((started = shadowOf(launcher).getNextStartedActivity()) != null) {
            out.accept("started activity:" + Stream.of(started.getAction(), started.getDataString(), started.getType(), started.getExtras())
                    .filter(Objects::nonNull).map(part -> " " + part).collect(Collectors.joining()));
        }
        for (TextView text : snackbarTexts(launcher.getWindow().getDecorView(), new ArrayList<>())) {
            out.accept("snackbar: " + text.getText());
        }
    }

    private List<TextView> snackbarTexts(View view, List<TextView> found) {
        // A Snackbar already seen does not match here; since it is a ViewGroup, the else branch
        // then searches inside it. A new one is collected without its children being searched.
        if (view instanceof Snackbar.SnackbarLayout && snackbarsSeen.put(view, true) == null) {
            found.add((TextView) view.findViewById(android.support.design.R.id.snackbar_text));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                snackbarTexts(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The current screen's stage: the screen's own, or its HUD's. */
    public Stage stage() {
        Object screen = game().getScreen();
        // Walks the screen's class and its superclasses and returns the first field holding a
        // Stage, or a Hud's stage. getDeclaredFields has no fixed order, so a screen holding both
        // may yield either. Returns null when there is no such field.
        for (Class<?> c = screen.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(screen);
                    if (value instanceof Stage) return (Stage) value;
                    if (value instanceof Hud) return ((Hud) value).stage;
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    /** One line per visible label, button and image on the screen, with the rectangle a tap hits. */
    public List<String> screen() {
        List<String> lines = new ArrayList<>();
        lines.add("screen " + game().getScreen().getClass().getSimpleName());
        // The first line names the screen class; GameplayTest.assertScreen compares it.
        describe(stage().getRoot(), lines);
        return lines;
    }

    private void describe(Actor actor, List<String> lines) {
        // An invisible actor hides its whole subtree, so its children are skipped too.
        if (!actor.isVisible()) return;
        String what = null;
        if (actor instanceof Label) {
            what = "label \"" + ((Label) actor).getText().toString().replace("\n", "\\n") + "\"";
        } else if (actor instanceof ImageButton) {
            what = "button " + pictureName(((ImageButton) actor).getImage().getDrawable());
        } else if (actor instanceof Image) {
            what = "image " + pictureName(((Image) actor).getDrawable());
        } else if (actor instanceof HealthBar) {
            what = String.format("bar %.2f full", ((HealthBar) actor).progress);
        } else if (actor instanceof Group) {
            // Groups print no line of their own, only lines for their visible children.
            for (Actor child : ((Group) actor).getChildren()) describe(child, lines);
            return;
        }
        if (what == null) return;
        float[] box = screenBox(actor);
        // Drops actors that have no area or lie wholly off the 1080x1920 surface. For example,
        // left -50 with width 40 ends at -10, so that actor is dropped.
        if (box[2] <= 0 || box[3] <= 0 || box[0] >= WIDTH || box[1] >= HEIGHT || box[2] + box[0] <= 0 || box[3] + box[1] <= 0) return;
        // GameplayTest.LINE parses this exact format.
        lines.add(String.format("  %s at %.0f,%.0f %.0fx%.0f", what, box[0], box[1], box[2], box[3]));
    }

    private static String pictureName(Drawable drawable) {
        if (drawable instanceof TextureRegionDrawable) {
            TextureRegion region = ((TextureRegionDrawable) drawable).getRegion();
            // Atlas regions print their name; any other texture prints "(texture)", and a missing
            // drawable prints "(none)".
            if (region instanceof TextureAtlas.AtlasRegion) return ((TextureAtlas.AtlasRegion) region).name;
        }
        return drawable == null ? "(none)" : "(texture)";
    }

    /** Left, top, width, height in screen pixels, origin top left. */
    private static float[] screenBox(Actor actor) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (float[] corner : new float[][] {{0, 0}, {1, 0}, {0, 1}, {1, 1}}) {
            // Mapping all four corners and keeping the extremes gives the bounding box even for a
            // rotated or scaled actor.
            Vector2 p = actor.localToStageCoordinates(new Vector2(corner[0] * actor.getWidth(), corner[1] * actor.getHeight()));
            minX = Math.min(minX, p.x);
            maxX = Math.max(maxX, p.x);
            minY = Math.min(minY, p.y);
            maxY = Math.max(maxY, p.y);
        }
        // Stage y grows upwards, so the top edge is HEIGHT minus the highest y. An actor at stage
        // (100, 200) of size 50x30 gives 100, 1690, 50x30. Stage units are taken as surface
        // pixels.
        return new float[] {minX, HEIGHT - maxY, maxX - minX, maxY - minY};
    }
}
