package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Config;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test harness: runs MainMIDlet headless in MicroEmulator 2.0.4 (240x320 resizable device) inside this JVM,
 * started once per JVM (surefire reuseForks=false gives each test class a fresh JVM, so a fresh game).
 * <p>
 * The game's classes are loaded by MicroEmulator's MIDlet class loader: they are NOT the unnamed.* classes this
 * test code compiles against. Never touch game classes directly (GameCanvas.sceneId here would be another,
 * unused copy); go through {@link #canvas()}, {@link #cls(String)} and get/set. javax.microedition.* is shared,
 * so the canvas can be cast to {@link Canvas}. RMS: file record stores in a fresh folder, {@link #rmsDir()}.
 */
public final class Emulator {
    public static final String MIDLET = "common.com.mbounce.game.midlet.MainMIDlet";
    /** Key codes the 240x320 resizable device sends (digits and * # are their ASCII codes). */
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int KEY_0 = 48, KEY_9 = 57, KEY_STAR = 42, KEY_POUND = 35;
    /** How long waitUntil/waitFrames/waitFor wait before failing. */
    public static long timeoutMs = 30000;

    /**
     * Set once per JVM by start; restart replaces midlet and canvas.
     */
    private static File home;
    private static MIDlet midlet;
    private static Object canvas;

    /** Starts the emulator and MainMIDlet (once per JVM) and waits until MainMIDlet.game exists; returns it. */
    public static synchronized Object start() {
        // Later calls return the running game.
        if (canvas != null) {
            return canvas;
        }
        try {
            // Set before anything touches AWT.
            System.setProperty("java.awt.headless", "true");
            Path target = Paths.get("target");
            // Under target when it exists, so each run's stores can be inspected; otherwise in the
            // system temp folder.
            home = (Files.isDirectory(target) ? Files.createTempDirectory(target, "microemu-")
                    : Files.createTempDirectory("microemu-")).toFile().getAbsoluteFile();
            // RMS lives in <Config.meHome>/suite-<name>/; meHome would be ~/.microemulator
            Field meHome = Config.class.getDeclaredField("meHome");
            meHome.setAccessible(true);
            // The static field must be set before Headless.main reads it.
            meHome.set(null, home);
            // Headless puts "--rms memory" first; the later "--rms file" wins
            Headless.main(new String[] {"--logCallLocation", "false", "--rms", "file",
                "--device", "org/microemu/device/resizable/device.xml", "--resizableDevice", "240", "320", MIDLET});
        } catch (Exception e) {
            throw new IllegalStateException("cannot start MicroEmulator", e);
        }
        // Headless.main has called startApp on this thread; MainMIDlet.startApp swallows its exceptions
        midlet = MIDletBridge.getCurrentMIDlet();
        // The game field is read by reflection because the class here is not the one the MIDlet
        // loader made.
        if (midlet == null || get(midlet, "game") == null) {
            throw new IllegalStateException((midlet == null ? "no MIDlet started" : "MainMIDlet.startApp made no "
                    + "GameCanvas (the GameCanvas constructor failed; startApp hides the exception)") + "; see the log");
        }
        canvas = get(midlet, "game");
        return canvas;
    }

    public static MIDlet midlet() {
        start();
        return midlet;
    }

    /** The running unnamed.GameCanvas instance. */
    public static Object canvas() {
        return start();
    }

    /** A game class as the running game sees it, e.g. cls("unnamed.Hero"), for get/set of its statics. */
    public static Class<?> cls(String name) {
        try {
            // false: loads the class for its statics without running its static initialiser here.
            return Class.forName(name, false, canvas().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /** Field (static or instance) of the GameCanvas. */
    public static Object get(String field) {
        return get(canvas(), field);
    }

    public static int getInt(String field) { return ((Number) get(field)).intValue(); }

    public static void set(String field, Object value) { set(canvas(), field, value); }

    /** Field of target: an object (its instance or static fields) or a Class (static fields). */
    public static Object get(Object target, String field) {
        try {
            Field f = field(target, field);
            // A static field is read with a null target.
            return f.get(Modifier.isStatic(f.getModifiers()) ? null : target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets a field; the value must have the field's type (e.g. (byte) 2 for a byte field). */
    public static void set(Object target, String field, Object value) {
        try {
            Field f = field(target, field);
            f.set(Modifier.isStatic(f.getModifiers()) ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object target, String name) {
        // A Class gives its static fields. The search climbs superclasses and takes the first
        // match, so a subclass field hides one of the same name.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // try the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + c.getName());
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    /** Key down, the way the phone delivers it: queued for the emulator's event thread, which calls keyPressed. */
    public static void keyDown(int keyCode) {
        display().keyPressed(keyCode);
    }

    public static void keyUp(int keyCode) { display().keyReleased(keyCode); }

    /** For each code in turn: key down, hold 2 frames, key up, wait 1 frame. */
    public static void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            keyDown(keyCode);
            // Held 2 frames so at least one whole frame of game logic sees the key down; 1 frame
            // after release so the release is seen too.
            waitFrames(2);
            keyUp(keyCode);
            waitFrames(1);
        }
    }

    /** GameCanvas.frameCounter: +1 per painted frame (the game logic runs in paint). */
    public static int frame() { return getInt("frameCounter"); }

    public static void waitFrames(int n) {
        // The target is fixed once, n frames from now.
        final int target = frame() + n;
        waitUntil(n + " frames", new BooleanSupplier() {
            public boolean getAsBoolean() {
                return frame() >= target;
            }
        });
    }

    /** Waits until a GameCanvas field equals value (boxed as the field's type, e.g. (byte) 8 for sceneId). */
    public static void waitFor(final String field, final Object value) {
        waitUntil(field + " == " + value, new BooleanSupplier() {
            public boolean getAsBoolean() {
                return value.equals(get(field));
            }
        });
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        // Each wait has its own deadline. The condition is polled every 10 ms, so a state that
        // lasts under 10 ms can be missed.
        long end = System.currentTimeMillis() + timeoutMs;
        // A condition already true returns at once, without sleeping.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Closes the game the way the phone does (destroyApp, unless the game has ended itself) and starts MainMIDlet
     * again through the emulator: a new MIDlet class loader, so the game's statics start fresh; the record stores stay.
     * Returns the new GameCanvas; get/set/cls/keys go to the new game from then on.
     */
    public static synchronized Object restart() {
        start();
        try {
            org.microemu.MIDletContext context = MIDletBridge.getMIDletContext(midlet);
            if (context != null) {
                // Only when the emulator still has a context for the MIDlet.
                context.getMIDletAccess().destroyApp(true);
            }
            // Common keeps its instance in a private static field.
            Field common = org.microemu.app.Common.class.getDeclaredField("instance");
            common.setAccessible(true);
            ((org.microemu.app.Common) common.get(null)).initMIDlet(true);
        } catch (Exception e) {
            throw new IllegalStateException("cannot restart the MIDlet", e);
        }
        midlet = MIDletBridge.getCurrentMIDlet();
        // A restart that made no MIDlet leaves canvas null and fails below.
        canvas = midlet == null ? null : get(midlet, "game");
        if (canvas == null) {
            throw new IllegalStateException("the restarted MIDlet made no GameCanvas; see the log");
        }
        return canvas;
    }

    /** This JVM's private emulator home; the record stores are in its suite-null/ folder (sghx.rs). */
    public static File rmsDir() {
        start();
        return home;
    }

    /** Snapshot of a store's records as text, ids 1..n in order (null for a deleted id); null if no store. */
    public static List<String> records(String store) {
        start();
        try {
            RecordStore rs = RecordStore.openRecordStore(store, false);
            List<String> out = new ArrayList<String>();
            // Ids run from 1 to getNextRecordID() - 1. A deleted id adds null, so the list index
            // is always id - 1: saves().get(2) is record 3.
            for (int id = 1; id < rs.getNextRecordID(); id++) {
                try {
                    byte[] b = rs.getRecord(id);
                    // An empty record comes back as null from getRecord and is listed as "".
                    out.add(b == null ? "" : new String(b));
                } catch (InvalidRecordIDException deleted) {
                    out.add(null);
                }
            }
            rs.closeRecordStore();
            return out;
        } catch (RecordStoreNotFoundException e) {
            return null;
        } catch (RecordStoreException e) {
            throw new IllegalStateException("cannot read record store " + store, e);
        }
    }

    /** The game's save store "sghx". */
    public static List<String> saves() { return records("sghx"); }

    /** A copy of the screen as it is now (240x320). */
    public static BufferedImage screenshot() {
        start();
        Object img = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
        java.awt.Image src = ((J2SEMutableImage) img).getImage();
        // A copy, so later paints do not change it; TYPE_INT_RGB drops alpha, so getRGB & 0xffffff
        // compares colour only.
        BufferedImage copy = new BufferedImage(src.getWidth(null), src.getHeight(null), BufferedImage.TYPE_INT_RGB);
        copy.getGraphics().drawImage(src, 0, 0, null);
        return copy;
    }

    public static void screenshot(File png) {
        try {
            ImageIO.write(screenshot(), "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
