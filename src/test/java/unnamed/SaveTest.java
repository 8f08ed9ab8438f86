package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The scene music with sound on; the hero and stage progress kept in "sghx" across a restart of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    /** SoundPlayer.isPlaying: its MMAPI player is STARTED (no audio line here, so MicroEmulator's MIDI player only
     *  keeps its state; the MIDI is not heard). */
    static boolean playing() {
        // The game's objects are reached only as Object, so isPlaying is found by name. getMethod
        // finds only a public method.
        Object sound = Emulator.get("soundPlayer");
        try {
            return (Boolean) sound.getClass().getMethod("isPlaying").invoke(sound);
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked so that playing() can be called inside the waitUntil lambda.
            throw new IllegalStateException(e);
        }
    }

    static void assertMusic(int index, boolean playing) {
        assertEquals(index, Emulator.get(Emulator.get("soundPlayer"), "playingIndex"));
        assertEquals(playing, playing());
    }

    @Test
    public void a_eachSceneHasItsMusicSoundOffAndHidingStopIt() throws Exception {
        Emulator.waitFor("sceneId", (byte) 8);
        Emulator.press(Emulator.SOFT_LEFT); // sound on
        Emulator.waitFor("sceneId", (byte) 17);
        assertMusic(0, true);
        Emulator.press(Emulator.SOFT_RIGHT); // skip the story
        Emulator.waitFor("sceneId", (byte) 1);
        assertMusic(3, true);
        // Written before "start", so the game loads a hero with one pill and every stage open.
        StageSelectTest.save("2,400,1000,0,0,1,0,400,", 1, "5"); // all stages open
        Emulator.press(Emulator.FIRE);
        SmsShopTest.waitForPlay((byte) 1);
        assertMusic(1, true);

        // a call takes the screen: hideNotify, then showNotify when the game is back
        Display display = Display.getDisplay(Emulator.midlet());
        // Showing another Displayable hides the canvas, which is what a call does.
        display.setCurrent(new Form("call"));
        Emulator.waitUntil("the music stops", () -> !playing());
        assertEquals("the game pauses", Boolean.TRUE, Emulator.get("inPauseMenu"));
        // Showing the canvas again restarts the scene music. The pause menu stays up until FIRE.
        display.setCurrent((Canvas) Emulator.canvas());
        Emulator.waitFrames(2);
        assertMusic(1, true);
        Emulator.press(Emulator.FIRE); // "back to the game"
        assertFalse((Boolean) Emulator.get("inPauseMenu"));

        SmsShopTest.intoBattle();
        assertMusic(2, true);
        Emulator.press(Emulator.SOFT_LEFT, Emulator.RIGHT, Emulator.RIGHT, Emulator.FIRE); // pause, settings
        assertEquals(Boolean.TRUE, Emulator.get("showSettings"));
        Emulator.press(Emulator.LEFT);
        assertEquals(Boolean.FALSE, Emulator.get("soundOn"));
        // Sound off keeps index 2 but stops the player.
        assertMusic(2, false);
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.LEFT, Emulator.LEFT, Emulator.FIRE); // back to the game
        assertFalse((Boolean) Emulator.get("inPauseMenu"));
    }

    @Test
    public void b_theHeroAndStageProgressSurviveARestart() throws Exception {
        int[] won = {3, 700, 2345, 0, 0, 2, 30, 123}; // level, exp, gold, hp ... as if a battle had brought them
        System.arraycopy(won, 0, SmsShopTest.stats(), 0, won.length);
        // Going back to the camp is what writes the stats to record 1.
        Emulator.press(Emulator.SOFT_LEFT, Emulator.LEFT, Emulator.FIRE); // pause, "back to the camp"
        SmsShopTest.waitForPlay((byte) 1);
        assertEquals("3,700,2345,0,0,2,30,123,", Emulator.saves().get(0));

        // A restart begins again at the logo, scene 0. The record store is kept.
        Emulator.restart();
        assertEquals("a fresh game", (byte) 0, Emulator.get("sceneId"));
        Emulator.waitFor("sceneId", (byte) 8);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("sceneId", (byte) 17);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("sceneId", (byte) 1);
        Emulator.press(Emulator.FIRE); // "start": straight to the camp
        SmsShopTest.waitForPlay((byte) 1);
        Object hero = Emulator.get("player");
        assertArrayEquals(won, SmsShopTest.stats());
        assertEquals("level 4 hp + the armour's", 440, Emulator.get(hero, "maxHp"));
        assertArrayEquals(new int[] {0, 1, 2, 3}, (int[]) Emulator.get(hero, "equipped"));
        // One revive item, from the single pill a_ saved.
        assertEquals(1, Emulator.get(hero, "reviveItems"));
        assertEquals("yj.4", Emulator.get(((Object[]) Emulator.get(hero, "items"))[5], "label"));
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.DOWN); // the SMS shop knows all stages are open
        // With every stage open only one offer remains, so DOWN wraps straight back to 0.
        assertEquals("only the gold offer", 0, Emulator.get("shopMenuChoice"));
        Emulator.press(Emulator.SOFT_RIGHT);
        SmsShopTest.waitForPlay((byte) 1);
        SmsShopTest.toStageSelect();
        // 5 comes from record 4, which a_ wrote as "5".
        assertEquals(5, Emulator.get("currentStage"));
    }
}
