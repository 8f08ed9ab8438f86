/*
 * Tests the paid SMS offers: gold and all stages from the shop, and a revive offered when the hero
 * dies with no pills. Connection.setAccepting decides whether a send succeeds, and @After switches
 * it back to refusing after each test. Methods run in name order on one game: a leaves the hero in
 * the camp with every stage open, and b starts from there. The static helpers, which wait for
 * play, reach the hero's stats and walk to a stage, are also used by SaveTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;


import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/**
 * The SMS build (paymentEnabled): the SMS shop, the SMS revive. The billing stand-in is the class the emulator's
 * Connector loads, by the system class loader: this test's own Connection (Emulator.cls would give another copy).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsShopTest {
    static void waitForPlay(final byte sceneType) {
        // All four conditions must hold in the same poll: scene 2 of the given type (1 camp, 2
        // battle in these tests), camera settled, no transition.
        Emulator.waitUntil("playing, sceneType " + sceneType, () -> (Byte) Emulator.get("sceneId") == 2
                && (Byte) Emulator.get("sceneType") == sceneType && Boolean.TRUE.equals(Emulator.get("cameraSettled"))
                && Boolean.FALSE.equals(Emulator.get("transitioning")));
    }

    static int[] stats() {
        // Tests write into this array and expect the game to act on the change, for example hp at
        // index 7.
        return (int[]) Emulator.get(Emulator.get("player"), "stats");
    }

    /**
     * A key held over frames keeps the hero moving. For example, 80 frames of RIGHT cover the
     * camp's long leg.
     */
    static void hold(int key, int frames) {
        Emulator.keyDown(key);
        Emulator.waitFrames(frames);
        Emulator.keyUp(key);
    }

    /** From the camp start: round the old soldier and the crate into the exit. */
    static void toStageSelect() {
        // The route is timed in frames from the hero's starting spot in the camp, so it works only
        // from there.
        hold(Emulator.DOWN, 10);
        hold(Emulator.RIGHT, 80);
        hold(Emulator.UP, 8);
        // The last leg holds RIGHT until the stage select (scene 9) appears, then lets go.
        Emulator.keyDown(Emulator.RIGHT);
        Emulator.waitFor("sceneId", (byte) 9);
        Emulator.keyUp(Emulator.RIGHT);
    }

    /** The first stage, easy. */
    static void intoBattle() {
        toStageSelect();
        Emulator.press(Emulator.FIRE, Emulator.FIRE);
        waitForPlay((byte) 2);
    }

    @After
    public void unpaid() {
        // Without this, an accepting state set by one test would still be on in the next.
        Connection.setAccepting(false);
    }

    @Test
    public void a_shopFailsUnpaidThenGrantsGoldAndAllStages() throws Exception {
        Emulator.waitFor("sceneId", (byte) 8);
        Emulator.press(Emulator.SOFT_RIGHT); // no sound
        Emulator.waitFor("sceneId", (byte) 17);
        Emulator.press(Emulator.SOFT_RIGHT); // skip the story
        Emulator.waitFor("sceneId", (byte) 1);
        // A hero with 1000 gold, no pills and stage record "0".
        StageSelectTest.save("2,400,1000,0,0,1,0,400,", 0, "0");
        Emulator.press(Emulator.FIRE); // "start" with a saved hero: the camp
        waitForPlay((byte) 1);

        // SOFT_RIGHT in the camp opens the shop (scene 20). There are two offers: DOWN goes to 1,
        // and UP comes back to 0.
        Emulator.press(Emulator.SOFT_RIGHT);
        assertEquals((byte) 20, Emulator.get("sceneId"));
        Emulator.press(Emulator.DOWN);
        assertEquals(1, Emulator.get("shopMenuChoice"));
        Emulator.press(Emulator.UP, Emulator.FIRE); // the gold offer's text
        assertEquals(0, Emulator.get("payChoice"));
        assertEquals(Boolean.TRUE, Emulator.get("shopOpened"));
        // A refused send sets purchaseAction to 6, then purchaseStep returns to 0, and the gold
        // stays 1000.
        Emulator.press(Emulator.SOFT_LEFT); // send: unpaid
        Emulator.waitUntil("the failure text", () -> (Byte) Emulator.get("purchaseAction") == 6);
        Emulator.waitUntil("the offer again", () -> (Byte) Emulator.get("purchaseStep") == 0);
        assertEquals(1000, stats()[2]);

        Connection.setAccepting(true);
        // An accepted send adds 10000: 1000 becomes 11000, saved at once to record 1.
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitUntil("back to the offers", () -> Boolean.FALSE.equals(Emulator.get("shopOpened")));
        assertEquals(11000, stats()[2]);
        assertEquals("2,400,11000,0,0,1,0,400,", Emulator.saves().get(0));

        // The first SOFT_LEFT shows the all-stages offer's text (payChoice 2), and the second
        // sends it while billing still accepts.
        Emulator.press(Emulator.DOWN, Emulator.SOFT_LEFT, Emulator.SOFT_LEFT); // open all stages: its text, send
        assertEquals(2, Emulator.get("payChoice"));
        Emulator.waitUntil("back to the offers", () -> Boolean.FALSE.equals(Emulator.get("shopOpened")));
        // Stage 5 is reached and record 4 holds "5". The bought offer leaves the list, so DOWN
        // stays on 0.
        assertEquals(5, Emulator.get("currentStage"));
        assertEquals("5", Emulator.saves().get(3));
        Emulator.press(Emulator.DOWN);
        assertEquals("only the gold offer is left", 0, Emulator.get("shopMenuChoice"));
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForPlay((byte) 1);
    }

    @Test
    public void b_dyingWithoutPillsOffersAnSmsReviveDeclinedToCampPaidInPlace() throws Exception {
        intoBattle();
        // SOFT_RIGHT opens the shop in battle, and a second SOFT_RIGHT returns to the fight.
        Emulator.press(Emulator.SOFT_RIGHT); // the shop opens in a battle too
        assertEquals((byte) 20, Emulator.get("sceneId"));
        Emulator.press(Emulator.SOFT_RIGHT);
        waitForPlay((byte) 2);

        // With hp at 1 and no pills, the next hit brings up the revive offer (payChoice 1).
        stats()[7] = 1; // the next hit kills
        Emulator.waitFor("showSmsPay", true);
        assertEquals("the revive offer", 1, Emulator.get("payChoice"));
        // Declining sends the hero to the camp with hp back at 400.
        Emulator.press(Emulator.SOFT_RIGHT); // no
        waitForPlay((byte) 1);
        assertEquals(400, stats()[7]);

        intoBattle();
        Object hero = Emulator.get("player");
        stats()[7] = 1;
        Emulator.waitFor("showSmsPay", true);
        int x = (Integer) Emulator.get(hero, "posX");
        // A paid revive keeps the battle, the hero's posX and full hp of 400.
        Connection.setAccepting(true);
        Emulator.press(Emulator.SOFT_LEFT);
        Emulator.waitFor("showSmsPay", false);
        assertEquals((byte) 2, Emulator.get("sceneType"));
        assertEquals(x, Emulator.get(hero, "posX"));
        assertEquals(400, stats()[7]);
        List<String> saves = Emulator.saves();
        // The sixth bag slot stays null and the final pill count stays 0: the paid revive used up
        // no pill.
        assertTrue("the bag is kept: " + saves.get(2), saves.get(2).startsWith("kj.0,tk.0,zx.0,wj.0,null,null,"));
        assertTrue("no pill used up", saves.get(2).endsWith(",0,"));
    }
}
