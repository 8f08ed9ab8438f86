package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Start with sound: logo, sound prompt answered "yes", intro music, the story scrolls by itself into the menu. */
public class StartTest {
    /**
     * isPlaying must be public for getMethod to find it. MenuTest calls this too.
     */
    static boolean isPlaying(Object soundPlayer) throws Exception {
        return (Boolean) soundPlayer.getClass().getMethod("isPlaying").invoke(soundPlayer);
    }

    @Test
    public void logoSoundYesThenStoryScrollsToTheMainMenu() throws Exception {
        Canvas canvas = (Canvas) Emulator.canvas();
        // The emulated screen is 240 by 320.
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        assertEquals("the logo shows first", 0, Emulator.getInt("sceneId"));
        Emulator.waitFor("sceneId", (byte) 8); // the sound prompt
        Emulator.press(Emulator.SOFT_LEFT); // "Yes"
        Emulator.waitFor("sceneId", (byte) 17);
        Emulator.waitFrames(1); // the frame that set the scene has started the music
        assertEquals(Boolean.TRUE, Emulator.get("soundOn"));
        Object sound = Emulator.get("soundPlayer");
        assertEquals("the intro music", 0, Emulator.get(sound, "playingIndex"));
        assertTrue("the MMAPI player is started", isPlaying(sound));
        // story.d: two slides scroll up one pixel a frame, then the menu and its music
        Emulator.waitFor("storySlideIndex", 1);
        Emulator.waitFor("sceneId", (byte) 1);
        // As after scene 17, the frame that sets the menu scene switches the music.
        Emulator.waitFrames(1);
        assertEquals("the menu music", 3, Emulator.get(sound, "playingIndex"));
        assertTrue(isPlaying(sound));
    }
}
