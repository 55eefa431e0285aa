/*
 * Checks the template interstitial of OPPONativeMAgent. Loading alone already places a box centred
 * both ways inside a RelativeLayout, which is the frame added after the game view. Opening fills
 * that box with one view, and clicking the view that shows "Close" marks the param CLOSED and
 * empties the box.
 */
package com.norneVio.ADAgents;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.norneVio.ADParam;
import com.norneVio.ADParam.OpenResult;
import com.norneVio.ADParam.Status;
import com.norneVio.ADSourceParam;
import com.norneVio.GameTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OPPONativeMAgentTest extends GameTestSupport {

    @Test
    public void templateInterstitialShowsInTheCentredBoxAndCloseDestroysIt() {
        OPPONativeMAgent agent = new OPPONativeMAgent();
        agent.init(game);
        agent.loadAdSource(new ADSourceParam("app-1"));
        ADParam param = new ADParam(1, "template-1", null);
        agent.loadIntersitial(param);
        // The box exists right after loadIntersitial, before any open or looper time, so its
        // centring rules can be checked first.
        FrameLayout box = (FrameLayout) ((ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content))
                .getChildAt(1)).getChildAt(0);
        int[] rules = ((RelativeLayout.LayoutParams) box.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_VERTICAL]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.CENTER_HORIZONTAL]);

        // The open comes before the load callback has run; after 100 ms the param still reads both
        // LOAD_SUCCESS and SUCCESS.
        agent.openIntersitial(param);
        run(100);
        assertEquals(Status.LOAD_SUCCESS, param.getStatus());
        assertEquals(OpenResult.SUCCESS, param.getOpenResult());
        assertEquals(1, box.getChildCount());

        findByText(box, "Close").performClick();
        assertEquals(Status.CLOSED, param.getStatus());
        assertEquals(0, box.getChildCount());
    }
}
