/*
 * Checks both routes through New game. With progress 0 it goes straight to level 0 with three
 * lives, state 0 and begin track 1 before play. With progress set to 2, it opens the level select,
 * where fire on the third entry starts level index 2.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** J5: New game starts level 1 with no progress, and opens the level select with progress. */
public class NewGameTest extends GameTestSupport
{
    @Test
    public void newGameStartsLevelOneThenOffersTheLevelsReached() throws Exception {
        startGame();
        pick(1);
        final GameScene game = Main.gameScene;
        waitFor("the level", () -> Main.canvas.state == 2, 3000);
        assertEquals(0, game.level);
        assertEquals(3, game.lives);
        assertEquals(0, game.gameState);
        waitFor("the begin track", () -> musicPlaying() && track() == 1, 3000);
        waitFor("play", () -> game.gameState == 1, 5000);

        tap(SOFT_LEFT);
        Main.menu.progress = 2;
        pick(1);
        waitFor("the level select", () -> menuScreen() == 5, 3000);
        assertEquals(0, Main.menu.cursor);
        menuStep(DOWN);
        menuStep(DOWN);
        // A third down press must not move the cursor, because progress 2 offers entries 0 to 2
        // only. The sleep gives a wrongly accepted slide time to show before the check.
        tap(DOWN);
        Thread.sleep(300L);
        assertEquals(2, Main.menu.cursor);
        tap(FIRE);
        waitFor("level 3", () -> Main.canvas.state == 2 && game.level == 2, 3000);
        assertEquals(3, game.lives);
        waitFor("the begin track", () -> musicPlaying() && track() == 1, 3000);
    }
}
