/*
 * Checks OppoAgent together with PayManager under Robolectric. Init needs the fee file and a
 * setting inside it. Pay results depend on init, the fee item lookup and the GameCenterSDK pay
 * switch, and a failed first pay is paid again. Exit depends on whether a carrier exit callback is
 * set. PayManager and GameCenterSDK are shared singletons, so each test starts with a fresh result
 * list, no carrier exit callback and no recorded kills, and ends with the SDK switched back to
 * unpaid.
 */
package com.lanreLio.PayAgents;

import android.app.Activity;
import android.os.Process;

import com.lanreLio.FeeInfo;
import com.lanreLio.PayManager;
import com.lanreLio.PayParams;
import com.nearme.game.sdk.GameCenterSDK;
import com.norneVio.GameTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OppoAgentTest extends GameTestSupport {
    private final List<PayParams> results = new ArrayList<>();

    @Before
    public void listen() {
        // Every PayParams that PayManager hands to the game is collected here, in order.
        PayManager.getInstance().setPayResultCallback(results::add);
        PayManager.getInstance().setOpenCMExitGameCallback(null);
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void unpaid() {
        // Reset after each test so a paid switch doesn't carry into the next test through the
        // singleton.
        GameCenterSDK.getInstance().setPayForTest(false);
    }

    /**
     * Returns the same object the agent fills in, after 100 ms of looper time so a result posted
     * back by the SDK has arrived.
     */
    private PayParams pay(OppoAgent agent, int id, int price) {
        PayParams params = new PayParams();
        params.setPayId(id);
        params.setPayPrice(price);
        params.setPayAgent(agent);
        agent.pay(game, params);
        run(100);
        return params;
    }

    @Test
    public void initNeedsTheFeeFileAndItsAppSecret() {
        // Its fee file name points at an asset that doesn't exist, so initFeeInfo fails and init
        // returns false.
        OppoAgent missingFile = new OppoAgent() {
            @Override
            public String getFeeInfoFileName() {
                return "missing.xml";
            }
        };
        assertFalse(missingFile.init(game));
        // A fee file with one item and no param settings at all: init must fail and leave the
        // agent not initialised.
        OppoAgent noSecret = new OppoAgent() {
            @Override
            public boolean initFeeInfo(Activity activity) {
                try {
                    mFeeInfo = FeeInfo.parse(new ByteArrayInputStream(
                            "<feedata><feeitem id=\"1\" price=\"100\" code=\"c\" desc=\"d\"/></feedata>".getBytes()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return true;
            }
        };
        assertFalse(noSecret.init(game));
        assertFalse(noSecret.isInited());
        OppoAgent agent = new OppoAgent();
        assertTrue(agent.init(game));
        assertTrue(agent.isInited());
    }

    @Test
    public void payResultsFollowInitTheFeeItemAndTheSdk() {
        OppoAgent agent = new OppoAgent();
        // Paying before init gives -2.
        assertEquals(-2, pay(agent, 1, 100).getPayResult());
        agent.init(game);
        // No fee item has id 9 with price 100, so the result is -3.
        assertEquals(-3, pay(agent, 9, 100).getPayResult());
        GameCenterSDK.getInstance().setPayForTest(true);
        PayParams paid = pay(agent, 1, 100);
        assertEquals(0, paid.getPayResult());
        // The pay code is copied from the fee item that matches (1, 100).
        assertEquals("coins_100", paid.getPayCode());
        // All three outcomes reached the game, the -2 and -3 errors included.
        assertEquals(3, results.size());
    }

    @Test
    public void failedFirstPayIsPaidAgainAndOnlyItsResultReachesTheGame() {
        OppoAgent agent = new OppoAgent();
        agent.init(game);
        // With the SDK unpaid the first try fails. Only one result reaches the game, and it comes
        // from the second try.
        pay(agent, 2, 600);
        assertEquals(1, results.size());
        PayParams last = results.get(0);
        assertEquals(2, last.getPayTimes());
        assertEquals(1, last.getPayResult());
        assertEquals(2, last.getPayId());
        // The reason carries the SDK's unpaid code.
        assertTrue(last.getReason().contains(String.valueOf(GameCenterSDK.CODE_UNPAID)));
    }

    @Test
    public void exitEndsTheGameUnlessACarrierExitScreenIsSet() {
        new OppoAgent().init(game);
        final boolean[] carrier = {false};
        // With a carrier exit callback set, asking to exit runs it and the process is not killed.
        PayManager.getInstance().setOpenCMExitGameCallback(() -> carrier[0] = true);
        PayManager.getInstance().openExitGame();
        run(100);
        assertTrue(carrier[0]);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // Once it is cleared, the same request ends in a recorded kill.
        PayManager.getInstance().setOpenCMExitGameCallback(null);
        PayManager.getInstance().openExitGame();
        run(100);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void feeItemsAreFoundByIdAndPriceTogether() throws Exception {
        // Reads the real fee asset that OppoAgent uses.
        FeeInfo fees = FeeInfo.parse(game.getAssets().open(OppoAgent.PAYFILE));
        assertEquals("coins_600", fees.getFeeItem(2, 600).getCode());
        // A matching id alone, or a matching price alone, finds nothing.
        assertNull(fees.getFeeItem(2, 100));
        assertNull(fees.getFeeItem(1, 600));
        assertNull(fees.getValue("NoSuchSetting"));
    }
}
