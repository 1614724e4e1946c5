import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J6, J7, J8: a thrown object makes the bear speak; a bear reaching a man spoils his seduction. */
public class BearTest extends GameTestSupport
{
    @Test
    public void bearReachingTheManSpoilsItAndCostsALife() throws Exception {
        startGame();
        Main.menu.progress = 3;
        final GameScene game = startLevel(3);
        final int bear = enemy(0);
        final int man = enemy(1);
        walkTo(130, 4);
        assertEquals(3, game.score);

        waitFor("the bear in range", () -> game.enemyX[bear] - game.playerX > 20 && game.enemyX[bear] - game.playerX < 90, 30000);
        tap(FIRE);
        waitFor("the bear to speak", () -> game.nameTimer > 0 && game.nameIndex == bear, 3000);
        boolean found = false;
        for (int i = 50; i <= 55; i++) {
            found |= Main.strings[i].startsWith(game.nameLines[0]);
        }
        assertTrue(found);

        walkTo(game.enemyX[man] - 6, 3);
        // Starts when the bear walks towards the man, so it comes before he is won.
        waitFor("the bear coming", () -> game.enemyData[bear][0] > 0 && game.enemyX[bear] > 150 && game.enemyX[bear] < 180, 30000);
        tap(UP);
        waitFor("the seduction", () -> game.actionState == 1, 3000);
        waitFor("the bear's attack", () -> game.actionState == 2, 10000);
        waitFor("the man spoiled", () -> game.enemyData[man][0] == 4, 10000);
        assertEquals(2, game.score);
        assertEquals(1, game.enemyCount);
        waitFor("the life taken", () -> game.lives == 2 && game.actionState == 3, 3000);
    }
}
