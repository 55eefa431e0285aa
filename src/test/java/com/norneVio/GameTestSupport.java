package com.norneVio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norneVio.OPPONativeAD.OppoUtils;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: the game's activity with its own view, a fresh process for the ad SDK,
 * and ways to let the main looper and the download threads run.
 */
public abstract class GameTestSupport {
    protected Activity game;
    protected View gameView;

    @Before
    public void startGame() throws Exception {
        // OppoUtils initialises the SDK once per process; each test starts as a new process.
        Field needsInit = OppoUtils.class.getDeclaredField("needsInit");
        needsInit.setAccessible(true);
        needsInit.setBoolean(null, true);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        gameView = new View(game);
        gameView.setFocusable(true);
        game.setContentView(gameView);
    }

    /** Runs the main looper for ms of its clock. */
    public static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper, giving real time to download threads, until done or 5 s have passed. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            run(10);
            Thread.sleep(20);
        }
        assertTrue("condition not reached", done.getAsBoolean());
    }

    /** Builds and starts the activity that the game was last asked to start. */
    public Activity startedActivity() throws ClassNotFoundException {
        Intent intent = shadowOf(game).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The first view under root that shows exactly this text. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static long logCount(String tag, String part) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(part)).count();
    }
}
