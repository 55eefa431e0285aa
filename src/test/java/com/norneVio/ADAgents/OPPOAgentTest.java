/*
 * Takes OPPOAgent, plus one OPPONativeMAgent, through the MobAdManager SDK under Robolectric and
 * checks what each ad kind writes to its ADParam and shows on screen. startAgent follows the usual
 * order, init and then loadAdSource. run advances the looper so loads and timed events finish
 * before anything is asserted. The tests cover the permissions asked for at start-up, an SDK init
 * shared by all agents and done only once, and splash screens that finish back into the game. They
 * also cover one interstitial at a time, a reload after a failed load, banner placement and
 * replacement, volume restored after rewarded video, and releasing the SDK on destroy. SDK init
 * and statistics events are checked by counting log lines by tag and text.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norneVio.ADParam;
import com.norneVio.ADParam.OpenResult;
import com.norneVio.ADParam.Status;
import com.norneVio.ADSourceParam;
import com.norneVio.GameTestSupport;
import com.oppo.mobad.api.MobAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OPPOAgentTest extends GameTestSupport {

    private OPPOAgent startAgent() {
        OPPOAgent agent = new OPPOAgent();
        agent.init(game);
        agent.loadAdSource(new ADSourceParam("app-1"));
        return agent;
    }

    @Test
    public void startRequestsPermissionsAndInitialisesTheSdkOnce() {
        OPPOAgent agent = startAgent();

        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        // The request code must be 100. containsAll allows further permissions and ignores their
        // order.
        assertEquals(100, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.WRITE_CALENDAR", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.SYSTEM_ALERT_WINDOW", "android.permission.GET_TASKS")));
        // Already initialised right after loadAdSource, with no looper time.
        assertTrue(agent.isInited());

        OPPONativeMAgent second = new OPPONativeMAgent();
        second.init(game);
        second.loadAdSource(new ADSourceParam("app-2"));
        // A second agent with another app id does not start the SDK again: there is one init log,
        // and it names the first id.
        assertEquals(1, logCount("MobAdManager", "init appId=app-1"));
        assertEquals(0, logCount("MobAdManager", "init appId=app-2"));
    }

    @Test
    public void splashShowsInItsOwnScreenThenReturnsToTheGame() throws Exception {
        OPPOAgent agent = startAgent();
        ADParam splash = new ADParam(1, "splash-1", null);
        agent.loadSplash(splash);
        agent.openSplash(splash);
        // The splash runs in an activity of its own, started from the game.
        Activity screen = startedActivity();
        run(100);
        // After 100 ms the open is reported as a success and the screen is still up; 3000 ms later
        // it is finishing.
        assertEquals(OpenResult.SUCCESS, splash.getOpenResult());
        assertFalse(screen.isFinishing());
        run(3000);
        assertTrue(screen.isFinishing());

        // With an empty position code the splash screen finishes at once.
        agent.openSplash(new ADParam(2, "", null));
        assertTrue(startedActivity().isFinishing());
    }

    @Test
    public void interstitialShowsOnceAtATimeAndClosesBackToTheGame() {
        OPPOAgent agent = startAgent();
        ADParam first = new ADParam(1, "inter-1", null);
        agent.loadIntersitial(first);
        run(100);
        // The load result appears only after the looper has run.
        assertEquals(Status.LOAD_SUCCESS, first.getStatus());
        agent.openIntersitial(first);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(OpenResult.SUCCESS, first.getOpenResult());
        // The show is reported once to ADManager as action 1 with result 1, in onADTJ's param=id
        // code=... form.
        assertEquals(1, logCount("ADManager", "param=1 code=inter-1 action=1 result=1"));

        ADParam second = new ADParam(2, "inter-1", null);
        // While the first dialog is showing, a second open fails even though it has the same code.
        agent.openIntersitial(second);
        assertEquals(OpenResult.FAIL, second.getOpenResult());

        // The dialog's Close button hides it, marks the param closed, and sets the game window's
        // flags back to hide navigation.
        findByText(dialog.getWindow().getDecorView(), "Close").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Status.CLOSED, first.getStatus());
        int flags = game.getWindow().getAttributes().systemUiVisibility;
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Test
    public void interstitialLoadsAgainAfterAFailedLoad() {
        OPPOAgent agent = new OPPOAgent();
        agent.init(game);
        // The SDK can't fill until the ad source is loaded.
        MobAdManager.getInstance().exit(game);
        ADParam param = new ADParam(1, "inter-1", null);
        agent.loadIntersitial(param);
        run(100);
        // A load before the ad source fails. After loadAdSource, the same param loads and opens,
        // so a failed load doesn't stick.
        assertEquals(Status.LOAD_FAIL, param.getStatus());

        agent.loadAdSource(new ADSourceParam("app-1"));
        agent.loadIntersitial(param);
        run(100);
        agent.openIntersitial(param);
        assertEquals(OpenResult.SUCCESS, param.getOpenResult());
    }

    @Test
    public void bannerSitsAtTheBottomCentreOneAtATime() {
        OPPOAgent agent = startAgent();
        ADParam first = new ADParam(1, "banner-1", null);
        ADParam second = new ADParam(2, "banner-2", null);
        agent.loadBanner(first);
        agent.loadBanner(second);
        ViewGroup content = game.findViewById(android.R.id.content);
        // Loading alone builds the banner holder as the content view's second child, after the
        // game view. Its first child is the FrameLayout that holds the banner.
        FrameLayout container = (FrameLayout) ((ViewGroup) content.getChildAt(1)).getChildAt(0);
        int[] rules = ((RelativeLayout.LayoutParams) container.getLayoutParams()).getRules();
        // RelativeLayout stores RelativeLayout.TRUE for a rule that is set; both rules must be
        // set.
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);

        agent.openBanner(first);
        run(100);
        assertEquals(OpenResult.SUCCESS, first.getOpenResult());
        // Opening the second banner replaces the first: the holder keeps one child, and the first
        // banner is marked closed.
        agent.openBanner(second);
        run(100);
        assertEquals(1, container.getChildCount());
        assertEquals(Status.CLOSED, first.getStatus());
        assertEquals(OpenResult.SUCCESS, second.getOpenResult());

        agent.closeBanner(second);
        // Closing empties the holder.
        assertEquals(0, container.getChildCount());
        assertEquals(Status.CLOSED, second.getStatus());
    }

    @Test
    public void rewardedVideoRestoresTheVolumeAndReportsWhetherItWasWatched() {
        OPPOAgent agent = startAgent();
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // Volume is 7 before play and lowered to 2 during play. It must be back at 7 after the
        // video whether it was watched or skipped.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        ADParam watched = new ADParam(1, "video-1", null);
        agent.loadVideo(watched);
        run(100);
        assertEquals(Status.LOAD_SUCCESS, watched.getStatus());
        agent.openVideo(watched);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        // 3000 ms of play counts as watched (SUCCESS). Closing after 1000 ms below counts as
        // skipped (FAIL).
        run(3000);
        assertEquals(OpenResult.SUCCESS, watched.getOpenResult());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close").performClick();

        ADParam skipped = new ADParam(2, "video-1", null);
        agent.loadVideo(skipped);
        run(100);
        agent.openVideo(skipped);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        run(1000);
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Close").performClick();
        assertEquals(OpenResult.FAIL, skipped.getOpenResult());
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ADParam unloaded = new ADParam(3, "video-1", null);
        Dialog last = ShadowDialog.getLatestDialog();
        // Opening a video that was never loaded does nothing: no result, and no new dialog.
        agent.openVideo(unloaded);
        run(3000);
        assertEquals(OpenResult.NONE, unloaded.getOpenResult());
        assertEquals(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void destroyReleasesTheSdk() {
        OPPOAgent agent = startAgent();
        // After destroy, a new agent's loadAdSource with the same app id does not bring the SDK
        // back, so its interstitial load fails.
        agent.onDestroy(game);
        OPPONativeMAgent other = new OPPONativeMAgent();
        other.init(game);
        other.loadAdSource(new ADSourceParam("app-1"));
        ADParam inter = new ADParam(1, "inter-1", null);
        other.loadIntersitial(inter);
        other.openIntersitial(inter);
        run(100);
        assertEquals(Status.LOAD_FAIL, inter.getStatus());
    }
}
