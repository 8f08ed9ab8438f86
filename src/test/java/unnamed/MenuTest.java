/*
 * Drives the main menu through the emulator, one game shared by every test: methods run in name
 * order, and each starts where the previous one left the game. Keys go in through Emulator.press,
 * and game fields are read by name, with waitFor on sceneId between steps. The messages list
 * collects texts passed to MicroEmulator's Message listener, which is registered in test a and
 * read in test e. open() returns to the menu and moves the cursor for the later tests. Test z runs
 * last because it destroys the MIDlet.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** The main menu and its entries, played in order on one game; Exit (last) ends the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    /** What the headless emulator shows the user: a platformRequest ends up here. */
    static final List<String> messages = new CopyOnWriteArrayList<String>();

    /** From the menu (backing out of a screen an earlier failed test left open), picks an entry. */
    static void open(int entry) {
        // At most three right-soft presses to reach scene 1, so a stuck screen ends the loop and
        // fails at the assertion below instead of looping forever.
        for (int i = 0; i < 3 && Emulator.getInt("sceneId") != 1; i++) {
            Emulator.press(Emulator.SOFT_RIGHT);
        }
        // RIGHT moves one entry and wraps over six entries (see test b), so six presses reach any
        // entry; from entry 1, entry 4 takes three.
        for (int i = 0; i < 6 && Emulator.getInt("menuChoice") != entry; i++) {
            Emulator.press(Emulator.RIGHT);
        }
        // Fails here if the cursor never got there, before FIRE opens the wrong screen.
        assertEquals(entry, Emulator.getInt("menuChoice"));
        Emulator.press(Emulator.FIRE);
    }

    @Test
    public void a_soundNoAndTheRightSoftKeySkipsTheStory() {
        // The listener is added only here, so test e gets a message only after this test has run.
        Message.addListener((level, title, text, thrown) -> messages.add(text));
        Emulator.waitFor("sceneId", (byte) 8);
        Emulator.press(Emulator.SOFT_RIGHT); // "No"
        Emulator.waitFor("sceneId", (byte) 17);
        assertEquals(Boolean.FALSE, Emulator.get("soundOn"));
        // With sound off the player's playingIndex stays -1.
        assertEquals(-1, Emulator.get(Emulator.get("soundPlayer"), "playingIndex"));
        Emulator.press(Emulator.SOFT_RIGHT); // "Skip"
        Emulator.waitFor("sceneId", (byte) 1);
    }

    @Test
    public void b_leftAndRightMoveAcrossTheSixEntries() {
        Emulator.screenshot(new File("target/main-menu.png"));
        // The menu opens on entry 0; LEFT wraps 0 to 5, then two RIGHTs go 5 to 0 to 1.
        assertEquals(0, Emulator.getInt("menuChoice"));
        Emulator.press(Emulator.LEFT);
        assertEquals("wraps to the last entry", 5, Emulator.getInt("menuChoice"));
        Emulator.press(Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(1, Emulator.getInt("menuChoice"));
    }

    @Test
    public void c_helpTurnsPagesAndAboutShowsThenBothReturn() {
        open(2);
        Emulator.waitFor("sceneId", (byte) 4);
        Emulator.waitFrames(2);
        assertEquals(0, Emulator.getInt("pageIndex"));
        // Two DOWNs turn 0 to 1 to 2, so the screenshot shows the third page; UP then goes back to
        // 1.
        Emulator.press(Emulator.DOWN, Emulator.DOWN);
        assertEquals(2, Emulator.getInt("pageIndex"));
        Emulator.screenshot(new File("target/help-page-3.png"));
        Emulator.press(Emulator.UP);
        assertEquals(1, Emulator.getInt("pageIndex"));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("sceneId", (byte) 1);
        open(3);
        Emulator.waitFor("sceneId", (byte) 5);
        Emulator.waitFrames(2);
        Emulator.screenshot(new File("target/about.png"));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("sceneId", (byte) 1);
    }

    @Test
    public void d_settingsSwitchSoundAndResetTheSavedHero() throws Exception {
        // openRecordStore with false throws if "sghx" does not exist yet, and setRecord needs
        // record 1 to exist, so the game must already have saved once.
        RecordStore rs = RecordStore.openRecordStore("sghx", false); // a hero as saveStats writes it
        byte[] hero = "3,120,500,0,0,1,40,180,".getBytes();
        rs.setRecord(1, hero, 0, hero.length);
        rs.closeRecordStore();
        open(1);
        Emulator.waitFor("sceneId", (byte) 3);
        // Read once so that the same player object is checked after each toggle.
        Object sound = Emulator.get("soundPlayer");
        Emulator.press(Emulator.RIGHT);
        assertEquals(Boolean.TRUE, Emulator.get("soundOn"));
        assertEquals("the menu music", 3, Emulator.get(sound, "playingIndex"));
        assertTrue(StartTest.isPlaying(sound));
        Emulator.press(Emulator.LEFT);
        assertEquals(Boolean.FALSE, Emulator.get("soundOn"));
        assertFalse(StartTest.isPlaying(sound));

        // DOWN moves to the reset row and FIRE asks in scene 19. "No" leaves record 1 as written
        // above; "Yes" sets all eight fields to -1.
        Emulator.press(Emulator.DOWN, Emulator.FIRE);
        Emulator.waitFor("sceneId", (byte) 19);
        Emulator.press(Emulator.SOFT_RIGHT); // "No"
        Emulator.waitFor("sceneId", (byte) 3);
        // Index 0 of saves() is record 1.
        assertEquals("3,120,500,0,0,1,40,180,", Emulator.saves().get(0));
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("sceneId", (byte) 19);
        Emulator.press(Emulator.SOFT_LEFT); // "Yes"
        Emulator.waitFor("sceneId", (byte) 3);
        assertEquals("-1,-1,-1,-1,-1,-1,-1,-1,", Emulator.saves().get(0));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor("sceneId", (byte) 1);
    }

    @Test
    public void e_moreGamesHandsThePortalToTheHostAndTheMenuStays() {
        // The host request shows up as a message text. Polling is needed because it can arrive
        // after open() returns.
        open(4);
        Emulator.waitUntil("the host is asked to open the portal", () -> !messages.isEmpty());
        // Only the end of the text is checked.
        assertTrue(messages.get(0), messages.get(0).endsWith(" http://portal.example/download/"
                + "book_list.asp?siteid=1000&classid=1245&action=new&sid="));
        // The game stays in the menu with the cursor still on 4, so one RIGHT gives 5.
        assertEquals(1, Emulator.getInt("sceneId"));
        Emulator.press(Emulator.RIGHT);
        assertEquals(5, Emulator.getInt("menuChoice"));
    }

    @Test
    public void z_exitAsksThenNoReturnsAndYesEndsTheMidlet() {
        open(5);
        Emulator.waitFor("sceneId", (byte) 18);
        Emulator.press(Emulator.SOFT_RIGHT); // "No"
        Emulator.waitFor("sceneId", (byte) 1);
        assertEquals(Boolean.FALSE, Emulator.get(Emulator.midlet(), "destroyed"));
        // The cursor is still on Exit, so FIRE asks again.
        Emulator.press(Emulator.FIRE);
        Emulator.waitFor("sceneId", (byte) 18);
        // Only keyDown is sent. After this, the end is checked on the MIDlet's destroyed field,
        // not on a scene.
        Emulator.keyDown(Emulator.SOFT_LEFT); // "Yes": the MIDlet ends, its frames stop
        Emulator.waitUntil("MIDlet destroyed", () -> Boolean.TRUE.equals(Emulator.get(Emulator.midlet(), "destroyed")));
    }
}
