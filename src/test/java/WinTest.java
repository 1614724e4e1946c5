/*
 * Plays level 0 to completion. Before the walk to 170 raises the score to 2, pressing up beside
 * the man only shows one of strings 35 to 38. After it, up starts a seduction that down breaks and
 * up restarts. Winning him empties the enemies, moves to level 1 and saves progress 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Test;

/** J7: a man is won with a gift, not without; the last one completes the level. */
public class WinTest extends GameTestSupport
{
    @Test
    public void winningTheLastManCompletesTheLevelAndSavesTheProgress() throws Exception {
        startGame();
        final GameScene game = startLevel(0);
        final int man = enemy(1);
        walkTo(game.enemyX[man] - 8, 3);
        tap(UP);
        waitFor("a message", () -> game.messageLines != null, 3000);
        // actionState 0 and onPlatform show that the refusal leaves the player standing instead of
        // starting a seduction.
        assertEquals(0, game.actionState);
        assertTrue(game.onPlatform);
        final String said = game.messageLines[0];
        boolean found = false;
        for (int i = 35; i <= 38; i++) {
            found |= Main.strings[i].startsWith(said);
        }
        assertTrue(said, found);

        walkTo(170, 4);
        assertEquals(2, game.score);
        walkTo(game.enemyX[man] - 8, 3);
        tap(UP);
        waitFor("the seduction", () -> game.actionState == 1 && game.energy > 500, 5000);
        tap(DOWN);
        waitFor("the break", () -> game.actionState == 0, 3000);
        tap(UP);
        waitFor("the seduction", () -> game.actionState == 1, 3000);
        waitFor("the level completed", () -> game.gameState == 2, 30000);
        assertEquals(0, game.enemyCount);
        // The win costs one point, taking the score from 2 to 1.
        assertEquals(1, game.score);

        waitFor("the next level", () -> game.level == 1 && game.gameState == 0, 10000);
        assertEquals(1, Main.menu.progress);
        final DataInputStream record = savedSettings();
        // The two option booleans come first in the record, so they are read and skipped to reach
        // the progress int.
        record.readBoolean();
        record.readBoolean();
        assertEquals(1, record.readInt());
    }
}
