/*
 * Plays the camp scene of one running game in test-name order, each test continuing where the last
 * left the hero. a_ writes three save records before the menu so the game starts with 2000 gold
 * and one free bag slot, then walks into an NPC and talks. b_ buys from the merchant, c_ walks out
 * to the stage select and back, and d_ uses the pause menu to equip, sell, toggle sound and quit.
 * Helpers read game fields through the emulator by reflection and check the save records after
 * each change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The camp in order on one game: a saved hero (2000 gold, one free bag slot) starts from the menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampTest {
    /**
     * Unboxes a Boolean field of the game canvas; a missing or non-Boolean field fails the test.
     */
    static boolean on(String field) { return (Boolean) Emulator.get(field); }

    static Object hero() { return Emulator.get("player"); }

    static int x() { return (Integer) Emulator.get(hero(), "posX"); }

    /**
     * Index 2 holds gold, matching the third number in save record 1.
     */
    static int[] stats() { return (int[]) Emulator.get(hero(), "stats"); }

    static Object bag(int slot) {
        Object item = ((Object[]) Emulator.get(hero(), "items"))[slot];
        return item == null ? null : Emulator.get(item, "label");
    }

    /**
     * One comma-separated entry of save record 3, the bag: slots 0..29 come first, so slot 29 is
     * the last.
     */
    static String bagRecord(int slot) { return Emulator.saves().get(2).split(",")[slot]; }

    /**
     * First Actor whose type byte matches, so a wrong type fails at once instead of later on null.
     */
    static Object actor(int type) {
        for (Object u : (Vector<?>) Emulator.get("units")) {
            if (u.getClass().getSimpleName().equals("Actor") && (Byte) Emulator.get(u, "type") == type) {
                return u;
            }
        }
        throw new AssertionError("no actor of type " + type);
    }

    /** Holds a direction key until the condition holds or the frames have passed. */
    static void walk(int key, int frames, BooleanSupplier until) {
        Emulator.keyDown(key);
        // end is fixed when the key goes down, so frames counts from the press; the 2-frame wait
        // after release lets it be handled before the next step.
        int end = Emulator.frame() + frames;
        Emulator.waitUntil("walking", () -> until.getAsBoolean() || Emulator.frame() >= end);
        Emulator.keyUp(key);
        Emulator.waitFrames(2);
    }

    static void inCamp() {
        // sceneId 2 with a settled camera and no transition means the scene takes input; sceneType
        // 1 marks it as the camp.
        Emulator.waitFor("sceneId", (byte) 2);
        Emulator.waitUntil("the camp", () -> Boolean.TRUE.equals(Emulator.get("cameraSettled"))
                && Boolean.FALSE.equals(Emulator.get("transitioning")));
        assertEquals((byte) 1, Emulator.get("sceneType"));
    }

    static void save(RecordStore rs, int id, String s) throws Exception {
        // setRecord overwrites an existing id; s.length() equals the byte count only while s is
        // ASCII.
        rs.setRecord(id, s.getBytes(), 0, s.length());
    }

    @Test
    public void a_arrowsWalkTheNpcBlocksShowsTheTalkIconAndSaysALineOfNpc0() throws Exception {
        Emulator.start();
        // Opened without create, so the store must exist already; records 1 to 3 are overwritten
        // before the menu is left.
        RecordStore rs = RecordStore.openRecordStore("sghx", false);
        save(rs, 1, "0,0,2000,0,0,1,0,320,");
        save(rs, 2, "0,1,2,3,");
        // 6 named items plus 23 copies fill slots 0..28, slot 29 is null, and one more field
        // follows.
        save(rs, 3, "kj.0,tk.0,zx.0,wj.0,wj.1,yj.4," + "kj.1,".repeat(23) + "null,2,");
        rs.closeRecordStore();
        Emulator.waitFor("sceneId", (byte) 8);
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.SOFT_RIGHT); // no sound, skip the story
        Emulator.waitFor("sceneId", (byte) 1);
        Emulator.press(Emulator.FIRE); // "start" with a saved hero: straight to the camp
        inCamp();
        assertEquals("wj.1", bag(4));

        Object npc = actor(4); // the old soldier at 400,200, in the hero's way
        walk(Emulator.RIGHT, 150, () -> Boolean.TRUE.equals(Emulator.get(npc, "talking")));
        int stop = x();
        // The stop point must lie between 300 and 400, short of the NPC at 400.
        assertTrue("walked right " + stop, stop > 300 && stop < 400);
        // Five more frames pushing right must not move the hero.
        walk(Emulator.RIGHT, 5, () -> false);
        assertEquals("the NPC blocks the way", stop, x());
        assertTrue("the talk icon shows", (Boolean) Emulator.get(npc, "talking"));
        javax.imageio.ImageIO.write(shot(), "png", new File("target/camp.png"));

        Emulator.press(Emulator.FIRE);
        assertTrue((Boolean) Emulator.get(hero(), "inDialog"));
        // The line shown is one of 13, so any index 0..12 is accepted.
        int line = (Integer) Emulator.get(Emulator.canvas(), "npcIndex");
        assertTrue(line >= 0 && line < 13);
        Emulator.press(Emulator.FIRE);
        assertFalse((Boolean) Emulator.get(hero(), "inDialog"));
    }

    /**
     * In these scroll arrays index 2 is read as the selected row and index 6 as the scroll bar
     * offset.
     */
    static short[] scroll(String name) { return (short[]) Emulator.get(name); }

    static void buy() {
        Emulator.press(Emulator.FIRE, Emulator.FIRE); // buy/details, then "buy"
        assertTrue(on("showResultMessage"));
    }

    @Test
    public void b_theMerchantTalksThenSellsForGold() {
        Object merchant = actor(3);
        // Left to x 320, then up until the merchant's talking flag is set.
        walk(Emulator.LEFT, 150, () -> x() <= 320);
        walk(Emulator.UP, 150, () -> Boolean.TRUE.equals(Emulator.get(merchant, "talking")));
        Emulator.press(Emulator.FIRE, Emulator.FIRE); // his two lines (shangren_duihua.d)
        assertEquals("his second line", 1, Emulator.get(merchant, "dialogIndex"));
        Emulator.press(Emulator.FIRE);
        assertTrue("his shop opens", on("showShop"));

        Emulator.press(Emulator.RIGHT); // tab 1: weapons wj.1 .. wj.5
        assertEquals(1, scroll("menuScroll")[2]);
        buy(); // wj.1, 500 gold, into the last free slot
        // resultCode 1 means bought, -1 bag full and -2 not enough gold; gold drops by 500 only on
        // success.
        assertEquals((byte) 1, Emulator.get("resultCode"));
        assertEquals(1500, stats()[2]);
        // The weapon lands in slot 29, the only null in the saved bag.
        assertEquals("wj.1", bagRecord(29));
        buy();
        assertEquals("bag full", (byte) -1, Emulator.get("resultCode"));
        assertEquals(1500, stats()[2]);
        Emulator.press(Emulator.DOWN, Emulator.DOWN);
        // Two DOWN presses move the selection from row 0 to row 2.
        assertEquals(2, scroll("itemScroll")[2]); // wj.3, 4000 gold
        buy();
        assertEquals("no money", (byte) -2, Emulator.get("resultCode"));
        assertEquals(1500, stats()[2]);

        Emulator.press(Emulator.FIRE, Emulator.DOWN, Emulator.FIRE); // "details"
        assertTrue(on("showItemDetail"));
        assertEquals("wj.3", Emulator.get(Emulator.get("detailItem"), "label"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("back to the shop", on("showShop"));
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN); // past the fourth row the list scrolls
        assertEquals("wj.5, the last", 4, scroll("itemScroll")[2]);
        assertTrue("the scroll bar moved", scroll("itemScroll")[6] > 0);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(on("showShop"));
    }

    @Test
    public void c_walkingOutEastOpensTheStageSelectAndTheRightSoftKeyReturns() {
        walk(Emulator.DOWN, 12, () -> false); // round the old soldier and the crate
        walk(Emulator.RIGHT, 150, () -> x() >= 530);
        walk(Emulator.UP, 10, () -> false);
        // sceneId 9 is the stage select; reaching it saves the hero, so record 1 shows 1500 gold.
        walk(Emulator.RIGHT, 150, () -> (Byte) Emulator.get("sceneId") == 9);
        assertEquals((byte) 9, Emulator.get("sceneId"));
        assertTrue("the hero is saved", Emulator.saves().get(0).startsWith("0,0,1500,"));
        Emulator.press(Emulator.SOFT_RIGHT);
        inCamp();
    }

    /** The screen between two paints (the HUD is drawn last, straight to the screen). */
    static java.awt.image.BufferedImage shot() throws Exception {
        Emulator.waitFrames(1);
        Thread.sleep(20);
        return Emulator.screenshot();
    }

    /** The stat preview: green "-->" text by the attack line. */
    static boolean preview() throws Exception {
        java.awt.image.BufferedImage img = shot();
        // Scans a 215 x 13 box from (25, 11) as one index: i % 215 is the column and i / 215 the
        // row, so i 430 is (25, 13).
        for (int i = 0; i < 215 * 13; i++) {
            if ((img.getRGB(25 + i % 215, 11 + i / 215) & 0xffffff) == 0x00ff00) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void d_pauseMenuResumesShowsTheHeroEquipsSellsSetsSoundAndReturnsToTheMenu() throws Exception {
        Object hero = hero();
        // The left soft key opens the pause menu and locks the hero; FIRE on its first entry
        // resumes.
        Emulator.press(Emulator.SOFT_LEFT);
        assertTrue(on("inPauseMenu"));
        assertTrue("the camp stands still", (Boolean) Emulator.get(hero, "locked"));
        Emulator.press(Emulator.FIRE); // resume
        assertFalse(on("inPauseMenu"));
        assertFalse((Boolean) Emulator.get(hero, "locked"));

        // The second pause entry opens the hero screen.
        Emulator.press(Emulator.SOFT_LEFT, Emulator.RIGHT, Emulator.FIRE); // the hero screen
        assertTrue(on("showInventory"));
        int attack = (Integer) Emulator.get(hero, "attack");
        assertFalse("no preview for the equipped armour", preview());
        Emulator.press(Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN); // slot 5: wj.1, attack 20
        assertEquals(4, scroll("inventoryScroll")[2]);
        assertTrue("the scroll bar moved", scroll("inventoryScroll")[6] > 0);
        assertTrue("green preview: attack +10", preview());
        Emulator.press(Emulator.FIRE, Emulator.FIRE); // "equip"
        // The +10 preview is applied on equip, and save record 2 changes its last entry from 3 to
        // 4, the slot now equipped.
        assertEquals(attack + 10, Emulator.get(hero, "attack"));
        assertEquals("0,1,2,4,", Emulator.saves().get(1));

        Emulator.press(Emulator.FIRE, Emulator.FIRE); // an equipped item offers details and close
        assertTrue(on("showItemDetail"));
        assertEquals("wj.1", Emulator.get(Emulator.get("detailItem"), "label"));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue(on("showInventory"));

        Emulator.press(Emulator.UP, Emulator.FIRE, Emulator.DOWN, Emulator.DOWN, Emulator.DOWN, Emulator.FIRE);
        assertEquals("sold wj.0 for its price", 1600, stats()[2]); // the last action, "diuqi"
        // Gold went from 1500 to 1600, so the sale brought 100; the slot is emptied both in memory
        // and in the save.
        assertEquals(null, bag(3));
        assertEquals("null", bagRecord(3));
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse(on("showInventory"));

        Object sound = Emulator.get("soundPlayer");
        // Settings is the next pause entry: RIGHT turns sound on and starts track 1, and LEFT
        // turns it off again.
        Emulator.press(Emulator.RIGHT, Emulator.FIRE, Emulator.RIGHT); // settings: sound on
        assertEquals(Boolean.TRUE, Emulator.get("soundOn"));
        assertEquals("the camp music", 1, Emulator.get(sound, "playingIndex"));
        Emulator.press(Emulator.LEFT, Emulator.SOFT_RIGHT);
        assertEquals(Boolean.FALSE, Emulator.get("soundOn"));
        assertFalse(on("showSettings"));

        // The next entry leads back to the main menu, and the saved gold then reads 1600.
        Emulator.press(Emulator.RIGHT, Emulator.FIRE); // back to the main menu
        Emulator.waitFor("sceneId", (byte) 1);
        assertTrue(Emulator.saves().get(0).startsWith("0,0,1600,"));
    }
}
