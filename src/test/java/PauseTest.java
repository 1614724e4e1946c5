/*
 * Scores a point on level 0, then pauses twice, once with soft right and once through hideNotify.
 * Each time, Continue (unlocked item 0, under the cursor) must resume with the same position,
 * score, lives and play state. A further walk then scores a second point.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J10: a soft key or the host hiding the game pauses it; Continue resumes it as it was. */
public class PauseTest extends GameTestSupport
{
    @Test
    public void continueResumesTheSameLevelWhereItWas() throws Exception {
        startGame();
        final GameScene game = startLevel(0);
        walkTo(140, 4);
        assertEquals(1, game.score);
        final int x = game.playerX;

        tap(SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MENU, Main.canvas.state);
        assertEquals(1, Main.menu.unlockedCount);
        assertEquals(0, Main.menu.cursor);
        tap(FIRE);
        waitFor("the game", () -> Main.canvas.state == 2, 3000);
        assertEquals(0, game.level);
        assertEquals(x, game.playerX);
        assertEquals(1, game.score);
        assertEquals(3, game.lives);
        assertEquals(1, game.gameState);

        Main.canvas.hideNotify();
        assertEquals(MainCanvas.STATE_MENU, Main.canvas.state);
        Main.canvas.showNotify();
        // Fire is pressed only once the slide has settled, as startGame does for the main menu.
        waitFor("Continue", () -> (Integer) get(Main.menu, "slideY") == 0, 3000);
        assertEquals(0, Main.menu.cursor);
        tap(FIRE);
        waitFor("the game", () -> Main.canvas.state == 2, 3000);
        walkTo(170, 4);
        assertEquals(2, game.score);
    }
}
