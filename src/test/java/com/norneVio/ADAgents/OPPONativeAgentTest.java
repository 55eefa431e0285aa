/*
 * Drives OPPONativeAgent under Robolectric through its three native formats: a splash activity, an
 * interstitial dialog in two layouts, and a refreshing banner. Each test starts an agent with the
 * game activity and an app id. It then moves the main looper's clock with run, so that posted load
 * callbacks and timers fire, and checks the views it finds by resource id, tag or shown text.
 * Pictures are polled with waitFor, because their downloads need real time on other threads.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norneVio.ADParam;
import com.norneVio.ADParam.OpenResult;
import com.norneVio.ADParam.Status;
import com.norneVio.ADSourceParam;
import com.norneVio.GameTestSupport;
import com.norneVio.OPPO.R;
import com.norneVio.OPPONativeAD.AutoAdjustSizeTextView;
import com.norneVio.OPPONativeAD.NativeDialogView;
import com.oppo.mobad.api.ad.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OPPONativeAgentTest extends GameTestSupport {

    /**
     * Every test starts the agent the same way: init with the game activity first, then the ad
     * source carrying the non-empty app id "app-1".
     */
    private OPPONativeAgent startAgent() {
        OPPONativeAgent agent = new OPPONativeAgent();
        agent.init(game);
        agent.loadAdSource(new ADSourceParam("app-1"));
        return agent;
    }

    /**
     * Width and height go in as strings under those keys, and the position code follows the id, so
     * banner(2, "129", "100") gives code "banner-2" with a 1.29 aspect.
     */
    private static ADParam banner(int id, String width, String height) {
        HashMap<String, String> values = new HashMap<>();
        values.put("width", width);
        values.put("height", height);
        return new ADParam(id, "banner-" + id, values);
    }

    @Test
    public void nativeSplashShowsTheAdAndTheAppThenSkipsToTheGame() throws Exception {
        ADParam splash = new ADParam(1, "splash-1", null);
        startAgent().openSplash(splash);
        Activity screen = startedActivity();
        // The label is read before any looper time passes, so a later check can show that it
        // changed while the splash ran.
        String skipAtStart = ((TextView) screen.findViewById(R.id.skip_view)).getText().toString();
        // 100 ms of looper time lets the posted load callback fill the ad fields and the app
        // fields.
        run(100);
        assertEquals("Ad splash-1", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.tv_desc)).getText().toString().contains("splash-1"));
        assertEquals(screen.getString(R.string.app_name), ((TextView) screen.findViewById(R.id.app_title)).getText());
        assertEquals("1.0", ((TextView) screen.findViewById(R.id.app_desc)).getText().toString());
        assertEquals(OpenResult.SUCCESS, splash.getOpenResult());
        ImageView icon = screen.findViewById(R.id.img_pic);
        // The icon is downloaded off the main thread, so only polling with real time shows it
        // arriving.
        waitFor(() -> icon.getDrawable() != null);

        // After 2 s the skip label must read differently from its first text but keep its prefix.
        // The activity must stay open until the skip is clicked, and the click finishes it at
        // once.
        run(2000);
        TextView skip = screen.findViewById(R.id.skip_view);
        assertTrue(skip.getText().toString().startsWith("跳过"));
        assertFalse(skipAtStart.equals(skip.getText().toString()));
        assertFalse(screen.isFinishing());
        skip.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(OpenResult.SUCCESS, splash.getOpenResult());
    }

    @Test
    public void interstitialDialogShowsBothLayoutsAndClosesAway() throws Exception {
        OPPONativeAgent agent = startAgent();
        ADParam image = new ADParam(1, "inter-1", null);
        agent.loadIntersitial(image);
        run(100);
        assertEquals(Status.LOAD_SUCCESS, image.getStatus());
        agent.openIntersitial(image);
        // The latest dialog must be a NativeDialogView, and it is already showing and ready right
        // after the open, with no looper time run.
        NativeDialogView dialog = (NativeDialogView) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.isReady());
        assertEquals(OpenResult.SUCCESS, image.getOpenResult());
        View description = findByText(dialog.getWindow().getDecorView(), "Native ad for position inter-1");
        assertTrue(description instanceof AutoAdjustSizeTextView);

        // The close is checked only after 100 ms of looper time, when the dialog is hidden and the
        // param reads CLOSED. Opening the same param again then fails, so a closed param needs a
        // new load.
        agent.closeIntersitial(image);
        run(100);
        assertFalse(dialog.isShowing());
        assertEquals(Status.CLOSED, image.getStatus());
        agent.openIntersitial(image);
        assertEquals(OpenResult.FAIL, image.getOpenResult());

        // setIconOnly is called on the class, so its setting outlives this test and is reset in
        // finally; left on, it would give later loads the icon-only ad.
        NativeAd.setIconOnly(true);
        try {
            ADParam icon = new ADParam(2, "inter-2", null);
            agent.loadIntersitial(icon);
            run(100);
            agent.openIntersitial(icon);
        } finally {
            NativeAd.setIconOnly(false);
        }
        // The icon-only ad shows in the card layout, which is found through tv_title and img_pic
        // rather than through the description text.
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Ad inter-2", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        ImageView picture = card.findViewById(R.id.img_pic);
        waitFor(() -> picture.getDrawable() != null);

        // A param that was never loaded fails to open.
        ADParam unknown = new ADParam(3, "inter-3", null);
        agent.openIntersitial(unknown);
        assertEquals(OpenResult.FAIL, unknown.getOpenResult());
    }

    @Test
    public void bannerLayoutFollowsTheAspectRatioLimits() {
        OPPONativeAgent agent = startAgent();
        // Child 0 of the content view is the game view set in GameTestSupport, so the frame at
        // index 1 is the one added after it.
        FrameLayout container = (FrameLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1);
        // Width over height picks the layout: 130/100 = 1.30 gives tradition, 1.29 and 0.67 give
        // square, and 0.66 gives vertical. The cases pin the limits between 1.29 and 1.30 and
        // between 0.66 and 0.67.
        String[][] cases = {{"130", "100", "tradition"}, {"129", "100", "square"}, {"67", "100", "square"},
                {"66", "100", "vertical"}};
        for (int i = 0; i < cases.length; i++) {
            ADParam param = banner(i + 1, cases[i][0], cases[i][1]);
            agent.loadBanner(param);
            run(100);
            agent.openBanner(param);
            // The chosen layout is read from the tag of the frame's first child. Each banner is
            // closed before the next one opens, so that child is always the new one.
            assertEquals(cases[i][2], container.getChildAt(0).getTag());
            agent.closeBanner(param);
        }
    }

    @Test
    public void bannerShowsTheAdAndCloseStopsTheRefresh() {
        OPPONativeAgent agent = startAgent();
        FrameLayout container = (FrameLayout) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(1);
        // No width or height: the full screen width, in the wide layout.
        ADParam param = new ADParam(1, "banner-1", null);
        agent.loadBanner(param);
        // Opened before the load has returned, then again without a close.
        agent.openBanner(param);
        run(100);
        agent.openBanner(param);
        // This view is kept so it can be compared with the view that a refresh puts in its place.
        RelativeLayout shown = (RelativeLayout) container.getChildAt(0);
        assertEquals("tradition", shown.getTag());
        assertEquals(game.getWindowManager().getDefaultDisplay().getWidth(), container.getLayoutParams().width);
        assertEquals("Ad banner-1", ((TextView) shown.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Native ad for position banner-1", ((TextView) shown.findViewById(R.id.desc_tv)).getText().toString());

        // 32 s of looper time is enough for one refresh, which puts a new view in the same frame.
        run(32000);
        assertNotNull(container.getChildAt(0));
        assertFalse(shown == container.getChildAt(0));
        // The first load and one refresh: a second open starts no second refresh cycle.
        assertEquals(2, logCount("ADManager", "param=1 code=banner-1 action=0 result=1"));

        // After the close, another 32 s runs out any refresh still timed, and the empty frame
        // shows that none of them added a view back.
        agent.closeBanner(param);
        assertEquals(Status.CLOSED, param.getStatus());
        run(32000);
        assertEquals(0, container.getChildCount());
    }
}
