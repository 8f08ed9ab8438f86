/*
 * Drives the running game through the emulator to play a first stage on hard with a level 30 hero
 * and check combat, drops, the exit, level-up, revive and death. The tests run in name order on
 * one game and depend on each other. a_ starts the emulator, saves the hero and enters the stage,
 * b_ fights on in the same stage, and c_ walks out to the camp. d_ to f_ each start a new stage
 * from there with rewritten saves. The helpers read game fields by reflection and press keys, and
 * play is the loop that steers the hero until a condition holds.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.*;
import static unnamed.StageSelectTest.*;

import java.io.File;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A level 30 hero through stage 1 on "hard" (fight, drops, exit), then level-up, revive and death. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    /**
     * Static, so entries gathered in a_ stay for b_, which looks here for kinds 7 and 8 and for
     * states 6:3, 6:4 and 6:6; the TreeSet keeps its toString in sorted order.
     */
    static final Set<String> seen = new TreeSet<String>(); // "kind:state" of the enemies met

    /**
     * Reads a numeric field of any width (byte, short, int) as an int through Number.
     */
    static int n(Object o, String f) { return ((Number) get(o, f)).intValue(); }

    static String cls(Object o) { return o.getClass().getSimpleName(); }

    /**
     * States 0 and 1 both count as idle; helpers wait for this before pressing keys that need a
     * free hero.
     */
    static boolean idle() { return hero("state") <= 1; }

    static boolean near(Object m) { // on screen, close by
        // Screen x is world x plus the camera offset: posX 300 with offset -180 sits at 120,
        // inside 10..230, and the hero must also be within 100 px horizontally.
        int x = n(m, "posX") + getInt("cameraOffsetX");
        return x > 10 && x < 230 && Math.abs(n(m, "posX") - hero("posX")) < 100;
    }

    /** Until done: closes in on the nearest enemy and holds fire, or only keeps off the map's ends. */
    static void play(String what, BooleanSupplier done, boolean attack) {
        // Each pass takes a few frames at most; capping it at 600 passes makes a stuck scene fail
        // the test instead of hanging, and the nearest enemy is chosen by horizontal distance
        // only.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("gave up: " + what, i < 600);
            int hx = hero("posX");
            Object m = null;
            for (Object u : monsters()) {
                // Every enemy present on any pass is recorded, whether or not it gets attacked.
                seen.add(n(u, "kind") + ":" + n(u, "state"));
                m = m == null || Math.abs(n(u, "posX") - hx) < Math.abs(n(m, "posX") - hx) ? u : m;
            }
            if (attack && m != null) {
                // dx and dy are the enemy's offset from the hero; the hero first turns and closes
                // to within 60 px horizontally, then lines up to within 10 px vertically.
                int dx = n(m, "posX") - hx;
                int dy = n(m, "posY") - hero("posY");
                if (hx > 850 || dx < 0 != on(hero(), "reversed") || Math.abs(dx) > 60) { // a last kill in the
                    press(hx > 850 || dx < 0 ? LEFT : RIGHT); // exit would end the stage at once
                } else if (Math.abs(dy) > 10) {
                    press(dy < 0 ? UP : DOWN);
                }
                if (hero("posX") <= 850) { // nor strike where a blow has knocked the hero
                    // FIRE is held 4 frames so that one attack registers; with attack on this runs
                    // on every pass while the hero is at or left of x 850.
                    keyDown(FIRE);
                    waitFrames(4);
                    keyUp(FIRE);
                }
            } else if (idle() && (hx < 200 || hx > 760)) { // enemies aim 50-100 px beside the hero
                press(hx < 200 ? RIGHT : LEFT);
            } else {
                // No target and not near an end: let time pass so the enemies move.
                waitFrames(4);
            }
        }
    }

    /** From the camp: the first stage, with keys on the difficulty panel. */
    static void startStage(String stats, int pills, int... keys) throws Exception {
        campToStageSelect();
        save(stats, pills, null);
        press(FIRE);
        press(keys);
        // With no keys given, the panel's current selection is taken by the second FIRE.
        press(FIRE);
        settle();
    }

    /** Waits for an enemy close by, then uses the ultimate; returns the HP of those close by before. */
    static Map<Object, Integer> ultimate() {
        // Attack is off while waiting, so enemies walk up to the hero instead of being fought at a
        // distance.
        play("an enemy closes in", () -> idle() && monsters().stream().anyMatch(BattleTest::near), false);
        // Identity keys, so each reflected game object is tracked as itself whatever its equals
        // does.
        Map<Object, Integer> hp = new IdentityHashMap<Object, Integer>();
        monsters().stream().filter(BattleTest::near).forEach(m -> hp.put(m, n(m, "hp")));
        // State 7 is taken as the ultimate; KEY_9 is retried from idle up to five times in case a
        // press lands while the hero is busy.
        for (int i = 0; hero("state") != 7; i++) {
            assertTrue("the ultimate", i < 5);
            waitUntil("idle", BattleTest::idle);
            press(KEY_9);
        }
        return hp;
    }

    static void dieInto(String screen) {
        stats()[7] = 1; // a strike from death (being struck is played in a_)
        // With 1 HP the next hit ends the hero; play with attack off just waits for the given
        // screen.
        play("the hero falls", () -> on(screen), false);
    }

    @Test
    public void a_walkComboDashUltimateEnemiesChaseAndStrikeHud() throws Exception {
        // Starts the single emulator game that all later tests keep using.
        start();
        save("29,0,300,0,0,3,0,1460,", 2, "0"); // level 30, 3 ultimate charges, 2 revive pills
        startToCamp();
        startStage(null, 2, UP); // hard
        // Wave 0 on hard is expected to hold exactly two enemies.
        waitUntil("wave 0", () -> monsters().size() == 2);
        keyDown(RIGHT);
        waitFrames(20);
        keyUp(RIGHT);
        waitFrames(2);
        assertTrue(hero("posX") > 150);
        // The camera keeps the hero at screen x 120: posX 200 gives an offset of -80.
        assertEquals("the camera follows", 120 - hero("posX"), getInt("cameraOffsetX"));
        keyDown(FIRE);
        // Holding FIRE must chain states 2, 3, 4 and 5 in order; recording stops once state 5 is
        // reached.
        String combo = states("the four-hit combo", () -> hero("state") == 5);
        keyUp(FIRE);
        assertTrue(combo, combo.endsWith(",2,3,4,5,"));

        // Energy must be back at 100 first so the dash's cost shows; the check allows up to 64,
        // four above 100 - 40.
        waitUntil("idle, full energy", () -> idle() && hero("energy") == 100);
        press(KEY_0);
        waitUntil("the dash", () -> hero("state") == 6);
        assertTrue("the dash costs 40 energy", hero("energy") <= 64);

        Map<Object, Integer> hp = ultimate();
        // Three charges were saved; one ultimate leaves two.
        assertEquals("a charge is used", 2, stats()[5]);
        waitUntil("the ultimate ends", () -> hero("state") != 7);
        assertFalse(hp.isEmpty());
        hp.forEach((m, before) -> assertTrue("struck by the ultimate", n(m, "hp") < before));

        play("a melee fighter strikes", () -> hero("state") == 9, false);
        int life;
        java.awt.image.BufferedImage shot;
        // HP can change between frames, so a screenshot only counts when HP reads the same before
        // and after it, making the drawn bar match the value read.
        do {
            life = stats()[7];
            waitFrames(1);
            shot = screenshot();
            waitFrames(1);
        } while (life != stats()[7]);
        assertTrue(life < hero("maxHp"));
        // The bar starts at x 83 and spans 145 px at full HP: life 730 of maxHp 1460 gives 83 + 72
        // = 155, so pixel 154 must be red and 156 not.
        int bar = 83 + life * 145 / hero("maxHp");
        assertEquals("the HP bar", 0xff0000, shot.getRGB(bar - 1, 270) & 0xffffff);
        assertNotEquals(0xff0000, shot.getRGB(bar + 1, 270) & 0xffffff);
        javax.imageio.ImageIO.write(shot, "png", new File("target/battle.png"));
    }

    @Test
    public void b_wavesThrowersAndTheBossAreBeatenTheirDropsPickedUp() {
        // Attack stays on until a kind 7 enemy has been seen, then off until an Actor of type 12
        // or more appears in the units list.
        play("a thrower comes", () -> seen.toString().contains("7:"), true);
        play("a thrower throws", () -> ((Vector<?>) get("units")).stream()
                .anyMatch(u -> cls(u).equals("Actor") && n(u, "type") >= 12), false);
        play("the boss comes", () -> seen.toString().contains("8:"), true);
        // Attack is off here so the boss lives long enough to reach state 3.
        play("the boss's ultimate", () -> seen.contains("8:3"), false);
        play("every wave beaten", () -> getInt("waveIndex") == 4 && monsters().isEmpty(), true);
        assertEquals("kills", 10, getInt("shaCount"));
        assertTrue("knocked back, up, down: " + seen, seen.containsAll(Arrays.asList("6:3", "6:4", "6:6")));
        // Every coin, orb or item still on the ground must carry a key from row 2 of the drop
        // tables.
        List<String> list = Arrays.asList(((String[][]) get("dropTables"))[2]);
        // Gold starts at the saved 300 and experience at 0; the third cell counts pickups.
        int[] gained = {300, 0, 0}; // gold, experience, drops
        for (Object u : ((Vector<?>) get("units")).toArray()) {
            boolean item = cls(u).equals("Item");
            // Actor types 10 and 11 become 0 and 1; any other Actor, and any non-Actor, gets -1
            // and is skipped unless it is an Item.
            int type = cls(u).equals("Actor") ? n(u, "type") - 10 : -1; // 0 coin, 1 orb
            if (cls(u).equals("Monster")) {
                // Each Monster still in the units list adds its experience value at index 2 to the
                // expected total.
                gained[1] += ((int[]) get(u, "expValues"))[2];
            }
            if (!item && type != 0 && type != 1) {
                continue;
            }
            int value = item ? 0 : ((int[]) get(u, "values"))[0];
            // Coins and orbs are keyed by prefix plus value, so a coin of value 50 gives jinbi.50;
            // items use their label.
            String key = item ? (String) get(u, "label") : (type == 0 ? "jinbi." : "jingyan.") + value;
            assertTrue(key + " is on the drop list", list.contains(key));
            // Steers toward the pick-up point for up to 80 steps, horizontal first, and presses
            // KEY_STAR once both offsets are within 6 px.
            for (int i = 0; !on(u, item ? "showingText" : "popping") && !on(u, "done"); i++) { // walk over it
                assertTrue("cannot pick up " + key, i < 80);
                int dx = n(u, item ? "drawX" : "x") + 7 - hero("posX"); // the pick-up box lies right of and
                int dy = Math.min(256, n(u, item ? "drawY" : "y") + 8) - hero("posY"); // below the image
                // Position packed as x * 1000 + y, so an unchanged number after a press means the
                // step moved nothing.
                int at = hero("posX") * 1000 + hero("posY");
                press(Math.abs(dx) > 6 ? (dx < 0 ? LEFT : RIGHT) : Math.abs(dy) > 6 ? (dy < 0 ? UP : DOWN) : KEY_STAR);
                if (at == hero("posX") * 1000 + hero("posY") && idle() && Math.abs(dx) + Math.abs(dy) > 12) {
                    press(hero("posY") > 190 ? UP : DOWN); // a crate in the way
                }
            }
            boolean inBag = !item || n(u, "kind") == 13; // potions restore at once, the rest go to the bag
            for (Object o : (Object[]) get(hero(), "items")) {
                inBag |= o != null && key.equals(get(o, "label"));
            }
            assertTrue(key + " goes to the bag", inBag);
            // Items add their value 0 to the pickup cell, and each pickup, coin and orb included,
            // then adds one more.
            gained[type < 0 ? 2 : type] += value;
            gained[2]++;
        }
        // The saved gold and experience must equal the starting values plus everything collected
        // above.
        assertEquals("gold from the coins", gained[0], stats()[2]);
        assertEquals("experience from kills and orbs", gained[1], stats()[1]);
        assertTrue("something dropped", gained[2] > 0);
    }

    @Test
    public void c_theExitArrowShowsAndTheExitLeadsToTheCampWithTheNextStageOpen() {
        // Continues from b_: with every wave beaten the exit arrow must be showing.
        assertTrue(on("showAimHint"));
        // Moves vertically to within 20 px of y 200 before running right, 20 presses at most.
        for (int i = 0; Math.abs(hero("posY") - 200) > 20; i++) { // a line clear of the crates
            assertTrue("stuck at " + hero("posX") + "," + hero("posY"), i < 20);
            press(hero("posY") > 200 ? UP : DOWN);
        }
        keyDown(RIGHT);
        waitUntil("the far right", () -> hero("posX") >= 860);
        // A 960 px map shown 240 px wide stops the offset at -720.
        assertEquals("the camera stops at the map's end", 240 - 960, getInt("cameraOffsetX"));
        screenshot(new File("target/far-right.png"));
        waitUntil("the exit", () -> getInt("sceneId") != 2);
        keyUp(RIGHT);
        settle();
        assertEquals("the camp", 1, getInt("sceneType"));
        // Save record 4 holds stage progress, and 1 there means the second stage is open.
        assertEquals("the second stage is open", "1", saves().get(3));
    }

    @Test
    public void d_enoughExperienceShowsTheLevelUpAndFireAppliesIt() throws Exception {
        startStage("29,46480,300,0,0,3,0,1460,", 2); // 20 short of level 31
        // One ultimate into nearby enemies is used to earn the missing experience.
        ultimate();
        play("the level-up screen", () -> on("showLevelUp"), false);
        screenshot(new File("target/level-up.png"));
        String[] stat = {"attack", "defense", "maxHp", "attackTable", "defenseTable", "hpTable"};
        int[] next = new int[3];
        // Expected stat after the level-up is the current value plus table[30] - table[29]:
        // entries 400 and 380 add 20.
        for (int i = 0; i < 3; i++) {
            int[] table = (int[]) get(hero(), stat[i + 3]);
            next[i] = hero(stat[i]) + table[30] - table[29];
        }
        press(FIRE);
        assertFalse(on("showLevelUp"));
        // The level in stats[0] goes from 29 to 30.
        assertEquals(30, stats()[0]);
        for (int i = 0; i < 3; i++) {
            assertEquals(stat[i], next[i], hero(stat[i]));
        }
    }

    @Test
    public void e_withRevivePillsLeftSoftRevivesRightSoftReturnsToTheCamp() {
        // d_ saved two revive pills, and this first death uses one of them.
        dieInto("showGameOver");
        screenshot(new File("target/revive.png"));
        // The left soft key revives with full HP and one pill fewer, and save record 3 ends with
        // the remaining count.
        press(SOFT_LEFT);
        assertFalse(on("showGameOver"));
        assertEquals("full HP", hero("maxHp"), stats()[7]);
        assertEquals(1, hero("reviveItems"));
        assertTrue(saves().get(2).endsWith(",1,"));
        dieInto("showGameOver");
        // The right soft key gives up and returns to the camp, where HP is full again.
        press(SOFT_RIGHT);
        settle();
        assertEquals("the camp", 1, getInt("sceneType"));
        assertEquals(hero("maxHp"), stats()[7]);
    }

    @Test
    public void f_withoutRevivePillsTheSmsReviveIsOffered() throws Exception {
        startStage("30,46500,300,0,0,3,0,1,", 0); // 1 HP
        // With no pills left, the paid revive screen appears and payChoice 1 is the selection
        // expected first.
        play("the hero falls", () -> on("showSmsPay"), false);
        assertEquals(1, getInt("payChoice"));
    }
}
