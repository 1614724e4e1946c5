import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J1: the host starts Main; two logos, then the main menu with the title track. */
public class StartTest extends GameTestSupport
{
    @Test
    public void startShowsBothLogosThenTheMainMenuWithTheTitleTrack() throws Exception {
        final long start = System.currentTimeMillis();
        launch();
        assertEquals("New game", Main.strings[1]);
        waitFor("the first logo", () -> Main.canvas.width > 0, 3000);
        assertFalse(Main.menu.logoShown);
        assertEquals(0, menuScreen());
        assertEquals(100, Main.menu.logoImage.getWidth());
        // run() sets logoShown between dropping the first logo and loading the second.
        waitFor("the app logo", () -> Main.menu.logoShown && Main.menu.logoImage != null, 4000);
        assertTrue(System.currentTimeMillis() - start >= 2000);
        assertEquals(176, Main.menu.logoImage.getWidth());
        assertEquals(0, menuScreen());
        waitFor("the main menu", () -> menuScreen() == 1, 4000);
        assertTrue(System.currentTimeMillis() - start >= 4000);
        assertEquals(1, Main.menu.cursor);
        assertEquals(0, Main.menu.unlockedCount);
        assertTrue(Main.menu.enabled[0]);
        assertTrue(musicPlaying());
    }
}
