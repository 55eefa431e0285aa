/*
 * Plays a host game's part under Robolectric and prints what the ad and pay agents do. It builds a
 * one-view activity and starts the three ad agents against it, then takes each ad kind through
 * load, open, report and close. Each agent writes its outcome into the ADParam it was handed, and
 * that ADParam is then printed. Between steps run moves the main looper's clock forward in 100 ms
 * slices so posted callbacks and timed closes fire. Splash screens come back as started intents,
 * which are built into real activities and polled until they finish. It ends with one pay, whose
 * result reaches the callback registered on PayManager, and an exit request whose process kill is
 * read back from ShadowProcess.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.lanreLio.PayAgents.OppoAgent;
import com.norneVio.ADParam;
import com.norneVio.ADSourceParam;
import com.norneVio.BaseADAgent;
import com.norneVio.ADAgents.OPPOAgent;
import com.norneVio.ADAgents.OPPONativeAgent;
import com.norneVio.ADAgents.OPPONativeMAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: a short game that loads the plug-in under Robolectric and prints what happens. It plays
 * the host's part only and asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** The game's own activity: one plain view. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            View gameView = new View(this);
            // Focusable because BaseADAgent.resetGameFocus calls requestFocus on the content
            // view's first child, which is this view, and a view that can't take focus ignores
            // that call.
            gameView.setFocusable(true);
            setContentView(gameView);
        }
    }

    private GameActivity game;
    /**
     * Source of ADParam ids, so every position request in one run gets a distinct id starting at
     * 1.
     */
    private int nextId = 1;

    @Test
    public void play() {
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        say("game started");

        // The casts below depend on this order: index 0 is the OPPOAgent, 1 the native agent, 2
        // the template agent.
        BaseADAgent[] agents = {new OPPOAgent(), new OPPONativeAgent(), new OPPONativeMAgent()};
        for (BaseADAgent agent : agents) {
            agent.init(game);
            agent.loadAdSource(new ADSourceParam("example-app-id"));
            // isInited turns true only once the agent has called onInitFinish, so this line shows
            // whether loadAdSource finished start-up.
            say(agent.getAgentName() + " ready: " + agent.isInited());
        }
        OPPOAgent oppo = (OPPOAgent) agents[0];
        OPPONativeAgent nativeAgent = (OPPONativeAgent) agents[1];
        OPPONativeMAgent template = (OPPONativeMAgent) agents[2];

        ADParam p = param("interstitial-pos", null);
        oppo.loadIntersitial(p);
        // The load's callback is posted to the main looper, so the clock has to move before open
        // can find a loaded ad.
        run(200);
        oppo.openIntersitial(p);
        run(200);
        report(oppo, "interstitial", p);
        oppo.closeIntersitial(p);

        p = param("banner-pos", null);
        oppo.loadBanner(p);
        oppo.openBanner(p);
        run(200);
        report(oppo, "banner", p);
        oppo.closeBanner(p);

        p = param("video-pos", null);
        oppo.loadVideo(p);
        run(200);
        oppo.openVideo(p);
        // A longer run lets the video play through before its result is printed; OPPOAgentTest
        // already counts 3000 ms of play as watched.
        run(4000);
        report(oppo, "video", p);
        oppo.closeVideo(p);

        p = param("native-interstitial-pos", null);
        nativeAgent.loadIntersitial(p);
        run(200);
        nativeAgent.openIntersitial(p);
        run(1000);
        report(nativeAgent, "interstitial", p);
        nativeAgent.closeIntersitial(p);

        // Width and height become the ADParam's extra values; a position without them reads an
        // empty string from getValue.
        HashMap<String, String> size = new HashMap<>();
        size.put("width", "640");
        size.put("height", "100");
        p = param("native-banner-pos", size);
        nativeAgent.loadBanner(p);
        run(200);
        nativeAgent.openBanner(p);
        run(1000);
        report(nativeAgent, "banner", p);
        nativeAgent.closeBanner(p);

        p = param("template-pos", null);
        template.loadIntersitial(p);
        template.openIntersitial(p);
        run(200);
        report(template, "interstitial", p);
        template.closeIntersitial(p);

        for (BaseADAgent agent : agents) {
            p = param("splash-pos", null);
            agent.loadSplash(p);
            agent.openSplash(p);
            // openSplash starts the splash from the game activity, but Robolectric only records
            // the intent, so the next recorded intent is taken and built into an activity by hand.
            Intent intent = shadowOf(game).getNextStartedActivity();
            Activity splash = Robolectric.buildActivity(classOf(intent), intent).setup().get();
            say(agent.getAgentName() + " splash " + splash.getClass().getSimpleName() + " shown");
            // Polls at most 100 times of 100 ms, up to 10 s of looper clock, and stops as soon as
            // SplashManager has finished the splash.
            for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
                run(100);
            }
            report(agent, "splash", p);
            say("game back on top: " + splash.isFinishing());
        }

        OppoAgent pay = new OppoAgent();
        say("pay agent ready: " + pay.init(game));
        // Registered before paying; PayManager hands every finished pay here unless it holds back
        // a failed first try for a second pay.
        PayManager.getInstance().setPayResultCallback(new PayManager.PayResultCallback() {
            @Override
            public void onPayFinish(PayParams params) {
                say("pay " + params.getPayId() + " (try " + params.getPayTimes() + ") result "
                        + params.getPayResult() + ": " + params.getReason());
            }
        });
        PayParams params = new PayParams();
        params.setPayId(1);
        params.setPayPrice(100);
        params.setPayAgent(pay);
        pay.pay(game, params);
        run(200);

        // With no exit callback registered this goes straight to onConfirmExitGame, which kills
        // the process; ShadowProcess only records the kill, so the test keeps running.
        PayManager.getInstance().openExitGame();
        run(200);
        say("game ended: " + ShadowProcess.wasKilled(Process.myPid()));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            // Requires an explicit intent, since getComponent supplies the class name; a class
            // that can't be loaded becomes an unchecked IllegalStateException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private ADParam param(String code, HashMap<String, String> values) {
        // Post-increment: the first call builds id 1, the next id 2.
        return new ADParam(nextId++, code, values);
    }

    private static void report(BaseADAgent agent, String kind, ADParam p) {
        say(agent.getAgentName() + " " + kind + ": " + p);
    }

    /** Lets the main looper run for ms of its clock, with real time for the downloads. */
    private static void run(long ms) {
        // Steps of 100 ms that round up: run(150) idles at t=0 and t=100, so it moves the clock
        // 200 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A short real sleep on each step gives background threads wall-clock time, which
                // the looper clock alone doesn't give them.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void say(String line) {
        System.out.println("[game] " + line);
    }
}
