package com.valdelia.kidsconstructiongame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Starts MainActivity as the program does and works it through a child's touches. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class ActivityTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    /**
     * Host.prepare comes first, so the provider, the media info and the promo proxy are in place
     * when setup runs onCreate.
     */
    void start() throws Exception {
        Host.prepare();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(0);
    }

    /** The process-wide GameState outlives an activity: end each one as the device would. */
    @After
    public void finish() throws Exception {
        // the promo download runs on AsyncTask's serial executor: let it land in this test
        FutureTask<Void> drained = new FutureTask<>(() -> null);
        // The executor is serial, so once this empty task has run, every task queued before it has
        // run too. If that takes over 10 seconds, get throws.
        AsyncTask.SERIAL_EXECUTOR.execute(drained);
        drained.get(10, TimeUnit.SECONDS);
        // The main thread then runs what the download posted back.
        idle(0);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Lets time pass in small steps, so that what a task posts on its run runs in time too. */
    static void idle(long millis) {
        // What is due now runs first; then time advances in 10 ms steps, so millis rounds up:
        // idle(15) advances 20 ms and idle(0) none.
        shadowOf(getMainLooper()).idle();
        for (long step = 0; step < millis; step += 10) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits for work that other threads hand to the main thread (Glide, the promo download). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 rounds of 10 ms looper time plus a 10 ms real sleep, about 3 seconds of
        // each, before the test fails.
        for (int i = 0; i < 300; i++) {
            idle(10);
            if (condition.getAsBoolean()) {
                return;
            }
            // The real sleep gives the other threads time to finish and post.
            Thread.sleep(10);
        }
        fail("condition not met");
    }

    static void tap(View view) {
        // Only ACTION_UP is sent, at the view's top-left corner.
        touch(view, MotionEvent.ACTION_UP, 0, 0);
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to the pool once dispatched, so handlers must not keep it.
        event.recycle();
    }

    /** The colour a loaded picture shows a sixth of the way in from its left edge. */
    static int colorOf(ImageView view) throws InterruptedException {
        await(() -> view.getDrawable() != null);
        Drawable drawable = view.getDrawable();
        // The drawable is scaled to 60 × 60 and sampled at (10, 30): a sixth in from the left,
        // halfway down.
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 60, 60);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(10, 30);
    }

    void back() {
        // A down and an up together make one back press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(10);
    }

    static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    static boolean played(SoundPool pool, int rawId) {
        return shadowOf(pool).wasResourcePlayed(rawId);
    }
}
