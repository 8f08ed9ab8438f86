package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Proves the harness: MainMIDlet starts headless, the GameCanvas runs, leaves the logo and takes keys. */
public class StartTest {
    @BeforeClass
    public static void boot() {
        Emulator.start();
    }

    @Test
    public void gameCanvasIsShownFullScreen() {
        Object canvas = Emulator.canvas();
        assertNotNull(canvas);
        assertEquals("unnamed.GameCanvas", canvas.getClass().getName());
        assertEquals(240, ((Canvas) canvas).getWidth());
        assertEquals(320, ((Canvas) canvas).getHeight());
        Emulator.waitFrames(5);
    }

    @Test
    public void logoIsFollowedByTheSoundQuestionThatTheSoftKeysAnswer() {
        Emulator.waitUntil("sceneId leaves the logo (0)", () -> ((Number) Emulator.get("sceneId")).intValue() != 0);
        assertNotEquals(0, Emulator.getInt("sceneId"));
        assertEquals("after the logo comes scene 8", 8, Emulator.getInt("sceneId"));
        Emulator.waitFrames(2);
        Emulator.screenshot(new File("target/start-after-logo.png"));
        Emulator.press(Emulator.SOFT_RIGHT); // "No": sound off
        Emulator.waitFor("sceneId", (byte) 17);
        assertEquals(Boolean.FALSE, Emulator.get("soundOn"));
    }
}
