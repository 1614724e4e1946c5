/*
 * Flips both options on the options screen: soft right toggles the music label and the music in
 * place, and fire on the second item toggles vibration. The saved MashaDb record is then read
 * back, both directly and through loadSettings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** J3: the two options flip in place, are saved to MashaDb and come back at the next start. */
public class OptionsTest extends GameTestSupport
{
    @Test
    public void optionsFlipInPlaceAndAreSavedWithTheProgress() throws Exception {
        startGame();
        pick(2);
        waitFor("the options", () -> menuScreen() == 2, 3000);
        // The asserts below pass only if the menu rewrites this same array, since it is fetched
        // once here.
        final String[] labels = ((String[][]) get(Main.menu, "labels"))[1];
        assertEquals("Music on", labels[0]);
        assertEquals("Vibra on", labels[1]);

        tap(SOFT_RIGHT);
        assertEquals(2, menuScreen());
        assertEquals("Music off", labels[0]);
        assertFalse(musicPlaying());
        tap(SOFT_RIGHT);
        assertEquals("Music on", labels[0]);
        assertTrue(musicPlaying());

        menuStep(DOWN);
        // Progress is set just before fire, so the save that fire makes writes 4, which the
        // record's int then shows.
        Main.menu.progress = 4;
        tap(FIRE);
        assertEquals("Vibra off", labels[1]);
        assertTrue(musicPlaying());

        final DataInputStream record = savedSettings();
        assertTrue(record.readBoolean());
        assertFalse(record.readBoolean());
        assertEquals(4, record.readInt());

        // What the next start reads back.
        Main.menu.enabled[1] = true;
        // With vibration set back on and progress set to 0, loadSettings must restore both from
        // the record for the asserts to hold.
        Main.menu.progress = 0;
        call(Main.menu, "loadSettings", new Class[0]);
        assertTrue(Main.menu.enabled[0]);
        assertFalse(Main.menu.enabled[1]);
        assertEquals(4, Main.menu.progress);

        tap(SOFT_LEFT);
        waitFor("the main menu", () -> menuScreen() == 1, 3000);
        assertEquals(2, Main.menu.cursor);
    }
}
