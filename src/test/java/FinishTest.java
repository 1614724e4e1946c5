/*
 * Plays the tenth level to its end. The player walks up to the man with one point and presses up,
 * and the test waits for game state 4 with a final picture and track 4, the 672-tick one. Left
 * then returns to the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J9: completing the tenth level shows the final picture with the final track. */
public class FinishTest extends GameTestSupport
{
    @Test
    public void lastLevelEndsOnTheFinalPicture() throws Exception {
        startGame();
        Main.menu.progress = 9;
        final GameScene game = startLevel(9);
        walkTo(game.enemyX[enemy(1)] - 8, 3);
        assertEquals(1, game.score);
        tap(UP);
        waitFor("the final picture", () -> game.gameState == 4 && game.finalImage != null, 40000);
        assertEquals(176, game.finalImage.getWidth());
        waitFor("the final track", () -> musicPlaying() && track() == 4, 3000);
        tap(LEFT);
        assertEquals(MainCanvas.STATE_MENU, Main.canvas.state);
        // unlockedCount 0 and cursor 1 are the values a fresh start shows: Continue is hidden and
        // the cursor rests on New game.
        assertEquals(0, Main.menu.unlockedCount);
        assertEquals(1, Main.menu.cursor);
    }
}
