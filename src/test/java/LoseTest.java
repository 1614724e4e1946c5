import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J8: each loss takes a life; with none left the game is over and the menu returns. */
public class LoseTest extends GameTestSupport
{
    @Test
    public void lossesEndInGameOverAndTheMenuWithoutContinue() throws Exception {
        startGame();
        Main.menu.progress = 2;
        final GameScene game = startLevel(2);
        // Under the falling objects, with the boy walking back this way.
        press(RIGHT);
        waitFor("the falling objects", () -> game.playerX >= 232, 10000);
        release(RIGHT);
        waitFor("a loss", () -> game.lives == 2, 30000);
        waitFor("another loss", () -> game.lives == 1, 40000);
        waitFor("game over", () -> game.gameState == 3, 40000);
        waitFor("the dead track", () -> musicPlaying() && track() == 3, 3000);
        waitFor("the main menu", () -> Main.canvas.state == MainCanvas.STATE_MENU, 5000);
        assertEquals(0, Main.menu.unlockedCount);
        assertEquals(1, Main.menu.cursor);
        waitFor("the title track", () -> musicPlaying() && track() == 0, 3000);
    }
}
