package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The stage select behind the camp's exit, and the tutorial of the first battle. Helpers for BattleTest. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StageSelectTest {
    /** Save records as the game writes them: 1 stats, 2 equipped, 3 bag (+ revive pills), 4 stage reached. */
    static void save(String stats, int pills, String stage) throws Exception {
        // Slot 5 holds the pill item only when pills > 0. For pills 2 the bag ends "yj.4," then 24
        // "null," then "2,".
        String bag = "kj.0,tk.0,zx.0,wj.0,null," + (pills > 0 ? "yj.4," : "null,");
        for (int i = 6; i < 30; i++) {
            bag += "null,";
        }
        // A null stage leaves record 4 as it is. RMS record ids start at 1, hence i + 1.
        String[] r = {stats, "0,1,2,3,", bag + pills + ",", stage};
        RecordStore rs = RecordStore.openRecordStore("sghx", false);
        for (int i = 0; i < 4; i++) {
            if (r[i] != null) {
                // length() equals the byte count only while the text is ASCII, as every record
                // here is.
                rs.setRecord(i + 1, r[i].getBytes(), 0, r[i].length());
            }
        }
        rs.closeRecordStore();
    }

    /** Sound "no", skip the story, "start": a saved hero goes straight to the camp. */
    static void startToCamp() {
        waitFor("sceneId", (byte) 8);
        press(SOFT_RIGHT);
        waitFor("sceneId", (byte) 17);
        press(SOFT_RIGHT);
        waitFor("sceneId", (byte) 1);
        press(FIRE);
        settle();
    }

    /**
     * In order: the play scene, the end of the transition, then the settled camera.
     */
    static void settle() {
        waitFor("sceneId", (byte) 2);
        waitFor("transitioning", false);
        waitFor("cameraSettled", true);
    }

    /** In the camp: a step down past the NPCs, then right into the exit. */
    static void campToStageSelect() {
        // The path into the exit holds only from the camp, scene type 1.
        assertEquals(1, getInt("sceneType"));
        press(DOWN);
        keyDown(RIGHT);
        waitFor("sceneId", (byte) 9);
        keyUp(RIGHT);
        waitFrames(2); // the exit saves the hero: let it finish before a test writes the store
    }

    static Object hero() { return get("player"); }

    static int hero(String field) { return ((Number) get(hero(), field)).intValue(); }

    static int[] stats() { return (int[]) get(hero(), "stats"); }

    static boolean on(Object o, String f) { return (Boolean) get(o, f); }

    static boolean on(String f) { return on(canvas(), f); }

    static List<Object> monsters() {
        List<Object> out = new ArrayList<Object>();
        for (Object u : (Vector<?>) get("units")) {
            if (u.getClass().getSimpleName().equals("Monster") && !on(u, "dead")) {
                out.add(u);
            }
        }
        return out;
    }

    /** The hero's states, one entry per change, until `until`. */
    static String states(String what, BooleanSupplier until) {
        // The leading comma means every entry is wrapped in commas, so contains(",2,3,") matches
        // whole states. A state is added only when it differs from the last one: 0,0,2,3 gives
        // ",0,2,3,". The != null is always true and only makes the append run inside the
        // condition.
        StringBuilder s = new StringBuilder(",");
        waitUntil(what, () -> (s.toString().endsWith("," + hero("state") + ",") ? s
                : s.append(hero("state") + ",")) != null && until.getAsBoolean());
        return s.toString();
    }

    @Test
    public void a_upDownChooseLockedStagesStayShutPanelAndBackToTheCamp() throws Exception {
        start();
        // Stage "1": the first two stages are open, 0 and 1.
        save("0,0,300,0,0,1,0,300,", 2, "1"); // the second stage is reached
        startToCamp();
        campToStageSelect();
        assertEquals(1, getInt("currentStage"));
        assertEquals((byte) 0, get("selectedStage"));
        press(DOWN);
        // DOWN from 0 wraps to 5.
        assertEquals("six stages, wrapping", (byte) 5, get("selectedStage"));
        press(FIRE);
        assertFalse("stage 6 is locked", on("stageDetailOpen"));
        // Three UPs go 5, 4, 3, 2.
        press(UP, UP, UP, FIRE);
        assertEquals((byte) 2, get("selectedStage"));
        assertFalse("stage 3 is locked", on("stageDetailOpen"));
        // DOWN goes to 1, the reached second stage, so its panel opens.
        press(DOWN, FIRE);
        assertTrue(on("stageDetailOpen"));
        press(UP);
        // UP from difficulty 0 wraps to 2.
        assertEquals("three difficulties, wrapping", (byte) 2, get("selectedDifficulty"));
        press(SOFT_RIGHT);
        assertFalse(on("stageDetailOpen"));
        // The first SOFT_RIGHT closed the panel. This one leaves the stage select.
        press(SOFT_RIGHT);
        settle();
        assertEquals("back in the camp", 1, getInt("sceneType"));
    }

    @Test
    public void b_fireStartsTheStageAndTheFirstBattleOpensWithTheTutorial() {
        // Runs after a_, which left the hero in the camp.
        campToStageSelect();
        set("gameStarted", false); // a hero fresh from the new game (played by NewGameTest)
        press(FIRE, DOWN, DOWN, FIRE); // stage 2: hard, easy, normal
        settle();
        assertEquals("zhanchang_0.map", get(get("mapData"), "name"));
        assertEquals(1, getInt("difficultyIndex"));
        assertTrue("the tutorial plays", on("cinemaPlaying"));
        press(FIRE, FIRE); // zc_cinema_0, two pages
        // States 2 to 5 in a row are the combo the tutorial plays.
        String shown = states("the combo", () -> getInt("cinemaStep") == 2);
        assertTrue(shown, shown.contains(",2,3,4,5,"));
        press(FIRE, KEY_0); // zc_cinema_1: its last page waits for the dash key
        waitFor("cinemaStep", 4); // the dash has played
        press(FIRE, KEY_9); // zc_cinema_2: its last page waits for the ultimate key
        waitFor("cinemaStep", 6); // the ultimate has played
        press(FIRE, FIRE); // zc_cinema_3
        assertFalse(on("cinemaPlaying"));
        assertTrue("remembered as started", on("gameStarted"));
        waitUntil("the first wave", () -> monsters().size() == 2);

        // beating the waves and walking into the exit are played in BattleTest: here the chain goes on
        set("waveIndex", getInt("waveCount"));
        set("aliveEnemyCount", 0);
        // nextStagePoint holds x then y. The hero is put 10 past both.
        int[] exit = (int[]) get("nextStagePoint");
        set(hero(), "posY", exit[1] + 10);
        set(hero(), "posX", exit[0] + 10);
        waitUntil("zhanchang_1.cfg, which leads back to the camp", () -> "yingdi.cfg".equals(get("nextStageFile")));
        settle();
        assertEquals("still a battle", 2, getInt("sceneType"));
    }
}
