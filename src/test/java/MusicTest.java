import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J11: the title track loops in the menus; with option 0 off nothing plays. */
public class MusicTest extends GameTestSupport
{
    @Test
    public void titleLoopsAndNothingPlaysWithMusicOff() throws Exception {
        startGame();
        assertTrue(musicPlaying());
        // The silent tracks last 3 s; the title is still playing after that.
        Thread.sleep(4000L);
        assertTrue(musicPlaying());

        pick(2);
        waitFor("the options", () -> menuScreen() == 2, 3000);
        tap(SOFT_RIGHT);
        assertFalse(musicPlaying());
        tap(SOFT_LEFT);
        waitFor("the main menu", () -> menuScreen() == 1, 3000);

        // Leaving and entering the menu again: a new game, then back with a soft key.
        pick(1);
        waitFor("the game", () -> Main.canvas.state == 2, 3000);
        assertFalse(musicPlaying());
        tap(SOFT_LEFT);
        assertEquals(MainCanvas.STATE_MENU, Main.canvas.state);
        Main.canvas.hideNotify();
        Main.canvas.showNotify();
        Thread.sleep(300L);
        assertFalse(musicPlaying());
    }
}
