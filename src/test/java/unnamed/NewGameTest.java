package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.Test;

/** New game: start with no saved hero, the second story, the opening cinema played with the keys, the camp. */
public class NewGameTest {
    /**
     * Waits until the cinema's script reaches step n. The keys below are pressed only at these
     * points.
     */
    static void step(int n) {
        Emulator.waitFor("cinemaStep", n);
    }

    @Test
    public void startWithoutASavedHeroPlaysTheOpeningCinemaIntoTheCamp() {
        Emulator.waitFor("sceneId", (byte) 8);
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.SOFT_RIGHT); // no sound, skip the first story
        Emulator.waitFor("sceneId", (byte) 1);
        Emulator.press(Emulator.FIRE); // "start"
        Emulator.waitFor("sceneId", (byte) 17);
        // false: "start" without a saved hero shows the second story, not the intro one.
        assertEquals("the second story (story1.d)", Boolean.FALSE, Emulator.get(Emulator.canvas(), "introStory"));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("sceneId", (byte) 2); // loading, then the cinema stage
        assertEquals((byte) 0, Emulator.get("sceneType"));

        // a new hero from hero.cfg/daoju.cfg, saved at once
        List<String> saves = Emulator.saves();
        // The last field, 320, is the 300 base plus 20 from the gear.
        assertEquals("full hp: 300 + the gear's add_hp_max", "0,0,300,0,0,1,0,320,", saves.get(0));
        assertEquals("0,1,2,3,", saves.get(1));
        // Five gear slots, the pill item in slot 5, then 24 nulls fill slots 6 to 29. The pill
        // count of 2 comes last.
        assertTrue("the gear, 2 revive pills", saves.get(2).matches("kj.0,tk.0,zx.0,wj.0,null,yj.4,(null,){24}2,"));

        Object boss = Emulator.get("bossUnit");
        Vector<?> units = (Vector<?>) Emulator.get("units");
        step(1);
        Emulator.press(Emulator.FIRE, Emulator.FIRE); // cinema_0.d
        step(4); // the camera went to the boss; the soldiers close in
        step(5);
        assertEquals(170, Emulator.get(boss, "posX")); // next to the hero (100 + 70)
        Emulator.press(Emulator.FIRE, Emulator.KEY_9); // cinema_1.d: the last panel waits for 9
        step(8);
        // The units include the hero and the boss. Only the other Monsters count, and all five
        // must be down while the boss lives.
        int out = 0;
        for (Object u : units) {
            if (u.getClass().getSimpleName().equals("Monster") && u != boss) {
                assertTrue("the ultimate knocks every soldier out", (Integer) Emulator.get(u, "hp") <= 0);
                out++;
            }
        }
        assertEquals(5, out);
        assertTrue(((Integer) Emulator.get(boss, "hp")) > 0);
        step(9);
        Emulator.press(Emulator.FIRE); // cinema_4.d
        step(12); // the boss ran off, the camera came back
        assertTrue((Integer) Emulator.get(boss, "posX") >= 600);
        Emulator.press(Emulator.FIRE, Emulator.FIRE); // cinema_2.d

        // Type 1 is the camp. Keys are pressed only once the camera has settled and the transition
        // is over.
        Emulator.waitFor("sceneType", (byte) 1);
        Emulator.waitFor("sceneId", (byte) 2);
        Emulator.waitUntil("the camp cinema", () -> Boolean.TRUE.equals(Emulator.get("cameraSettled"))
                && Boolean.FALSE.equals(Emulator.get("transitioning")));
        assertEquals(Boolean.TRUE, Emulator.get("cinemaPlaying"));
        Emulator.press(Emulator.FIRE, Emulator.FIRE, Emulator.FIRE); // yingdi_cinema.d
        // Three FIREs page through the camp cinema, so it must be over right after the last one.
        assertFalse((Boolean) Emulator.get("cinemaPlaying"));
        Object hero = Emulator.get("player");
        assertEquals(60, Emulator.get(hero, "posX")); // yingdi.cfg hero.x
    }
}
