import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.function.UnaryOperator;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.sound.midi.Sequence;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet as MicroEmulator's headless mode does (each test class runs in a JVM of its
 * own) and presses keys through MainCanvas as the host does.
 */
abstract class GameTestSupport
{
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition
    {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet as the host does. */
    static void launch() {
        Headless.main(new String[] { "--usesystemclassloader", "Main" });
    }

    /**
     * Starts the MIDlet and waits for the main menu to settle after the two logos. slideDir is 2
     * until the menu thread has set up the slide-in, so a key is not lost to that set-up.
     */
    static void startGame() throws Exception {
        launch();
        waitFor("the main menu", () -> menuScreen() == 1 && (Integer) get(Main.menu, "slideDir") == 0 && (Integer) get(Main.menu, "slideY") == 0, 15000);
    }

    static void waitFor(String what, Condition condition, long millis) throws Exception {
        final long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10L);
        }
    }

    static void press(final int key) {
        Main.canvas.keyPressed(key);
    }

    static void release(final int key) {
        Main.canvas.keyReleased(key);
    }

    /** Holds the key for more than one game frame, so the game thread sees it. */
    static void tap(final int key) throws Exception {
        press(key);
        Thread.sleep(150L);
        release(key);
    }

    /** Moves the menu cursor one item and waits for the slide to end. */
    static void menuStep(final int key) throws Exception {
        final int from = Main.menu.cursor;
        tap(key);
        waitFor("the cursor to move", () -> Main.menu.cursor != from && (Integer) get(Main.menu, "slideY") == 0, 3000);
    }

    /** Moves the menu cursor to the item and picks it with fire. */
    static void pick(final int item) throws Exception {
        while (Main.menu.cursor != item) {
            menuStep(Main.menu.cursor < item ? DOWN : UP);
        }
        tap(FIRE);
    }

    /** Picks New game and, when the level select opens, the level; waits for play to begin. */
    static GameScene startLevel(final int level) throws Exception {
        pick(1);
        if (Main.menu.progress > 0) {
            waitFor("the level select", () -> menuScreen() == 5, 3000);
            while (Main.menu.cursor < level) {
                menuStep(DOWN);
            }
            tap(FIRE);
        }
        final GameScene game = Main.gameScene;
        waitFor("play to begin", () -> Main.canvas.state == 2 && game.level == level && game.gameState == 1 && game.hintTimer == -1, 20000);
        return game;
    }

    /** Walks the player until he stands still within the tolerance of x. */
    static void walkTo(final int x, final int tolerance) throws Exception {
        final GameScene game = Main.gameScene;
        final long end = System.currentTimeMillis() + 30000L;
        while (Math.abs(x - game.playerX) > tolerance || game.velX != 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("could not walk to " + x + ", stands at " + game.playerX);
            }
            final boolean right = x > game.playerX;
            final int from = game.playerX;
            press(right ? RIGHT : LEFT);
            waitFor("a step", () -> game.playerX != from, 3000);
            // Walks on unless something stops the player (a box pushing back clears the keys).
            final long stepped = System.currentTimeMillis();
            while (Math.abs(x - game.playerX) > tolerance + 10 && right == (x > game.playerX)
                    && (game.velX != 0 || System.currentTimeMillis() < stepped + 500L)) {
                Thread.sleep(5L);
            }
            release(right ? RIGHT : LEFT);
            waitFor("the player to stop", () -> game.velX == 0, 3000);
        }
    }

    /** Index of the first enemy of the type. */
    static int enemy(final int type) {
        for (int i = 0; i < Main.gameScene.enemyTypes.length; i++) {
            if (Main.gameScene.enemyTypes[i] == type) {
                return i;
            }
        }
        throw new AssertionError("no enemy of type " + type);
    }

    /** Which of MusicPlayer's tracks the player holds, told apart by their lengths in ticks. */
    static int track() throws Exception {
        final long ticks = ((Sequence) get(musicPlayer(), "sequence")).getTickLength();
        final long[] lengths = { 576, 480, 384, 288, 672 };
        for (int i = 0; i < lengths.length; i++) {
            if (lengths[i] == ticks) {
                return i;
            }
        }
        return -1;
    }

    /** The one record of MashaDb, to be read in the order loadSettings reads it. */
    static DataInputStream savedSettings() throws Exception {
        final RecordStore store = RecordStore.openRecordStore("MashaDb", false);
        try {
            if (store.getNumRecords() != 1) {
                throw new AssertionError("MashaDb holds " + store.getNumRecords() + " records");
            }
            return new DataInputStream(new ByteArrayInputStream(store.enumerateRecords(null, null, false).nextRecord()));
        }
        finally {
            store.closeRecordStore();
        }
    }

    static int menuScreen() throws Exception {
        return (Integer) get(Main.menu, "screen");
    }

    /** The music player now in use, or null. */
    static Player musicPlayer() throws Exception {
        return (Player) get(MusicPlayer.class, "player");
    }

    static boolean musicPlaying() throws Exception {
        final Player player = musicPlayer();
        return player != null && player.getState() == Player.STARTED;
    }

    /** A second copy of the game's classes that reads the one resource through the filter. */
    static ClassLoader gameCopy(final String resource, final UnaryOperator<InputStream> filter) throws Exception {
        final URL classes = new File("target/classes").toURI().toURL();
        return new URLClassLoader(new URL[] { classes }, Main.class.getClassLoader()) {
            protected Class loadClass(final String name, final boolean resolve) throws ClassNotFoundException {
                synchronized (getClassLoadingLock(name)) {
                    Class type = findLoadedClass(name);
                    if (type == null && name.indexOf('.') < 0) {
                        type = findClass(name);
                    }
                    return type != null ? type : super.loadClass(name, resolve);
                }
            }

            public InputStream getResourceAsStream(final String name) {
                final InputStream in = super.getResourceAsStream(name);
                return resource.equals(name) ? filter.apply(in) : in;
            }
        };
    }

    /** Reads a field the game keeps private; a Class as target reads a static field. */
    static Object get(final Object target, final String name) throws Exception {
        final Class type = (target instanceof Class) ? (Class) target : target.getClass();
        final Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }

    static Object call(final Object target, final String name, final Class[] types, final Object... args) throws Exception {
        final Class type = (target instanceof Class) ? (Class) target : target.getClass();
        final Method method = type.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(target instanceof Class ? null : target, args);
    }
}
