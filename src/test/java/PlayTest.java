import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** J6: walking, jumping, keys and boxes, climbing, throwing, springs and falling objects. */
public class PlayTest extends GameTestSupport
{
    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    /** Leaves any level in play and starts the one asked for from the level select. */
    private static GameScene playLevel(final int level) throws Exception {
        if (Main.canvas.state == 2) {
            tap(SOFT_LEFT);
        }
        Main.menu.progress = 4;
        return startLevel(level);
    }

    @Test
    public void levelTwoKeysBoxesClimbingAndThrowing() throws Exception {
        final GameScene game = playLevel(1);

        // The box at the left end has no key on this level: it pushes the player back.
        press(LEFT);
        waitFor("the locked message", () -> game.messageLines != null, 3000);
        Thread.sleep(500L);
        assertTrue(game.playerX >= 24);
        release(LEFT);
        waitFor("the player to stop", () -> game.velX == 0, 3000);

        // The key, then its box, which opens and goes.
        walkTo(150, 4);
        assertEquals(1, game.score);
        assertTrue(game.keysCollected[0]);
        press(RIGHT);
        waitFor("the box to open", () -> game.pickupState[0] < 25, 3000);
        release(RIGHT);
        assertFalse(game.keysCollected[0]);
        assertEquals(22, game.tileTypes[game.pickupState[4]]);
        waitFor("the box to go", () -> game.tileTypes[game.pickupState[4]] == 255, 5000);
        walkTo(215, 4);

        // The walking enemy comes back along the ground and is knocked down by a thrown object.
        final int enemy = enemy(2);
        waitFor("the enemy in range", () -> game.enemyData[enemy][0] < 0 && game.enemyX[enemy] - game.playerX < 100, 60000);
        tap(FIRE);
        waitFor("the enemy knocked down", () -> game.enemyData[enemy][3] == 0, 3000);

        // Down beside the vertical platform takes hold of it; up climbs to the top, right steps off.
        walkTo(120, 3);
        tap(DOWN);
        waitFor("climbing", () -> game.onPlatform && game.platformIndex == 1, 3000);
        press(UP);
        waitFor("the top", () -> game.playerY == 84, 5000);
        release(UP);
        tap(RIGHT);
        waitFor("the upper platform", () -> game.onPlatform && game.platformIndex == 2, 3000);
        walkTo(150, 4);
        assertEquals(2, game.score);
        assertEquals(84, game.playerY);
    }

    @Test
    public void levelThreeSpringRideAndFallingObjects() throws Exception {
        final GameScene game = playLevel(2);

        // A jump from the ground: up, then back down.
        tap(UP);
        waitFor("the jump", () -> !game.onPlatform && game.velY < 0, 2000);
        waitFor("the landing", () -> game.onPlatform && game.playerY == 180, 3000);

        // Jumping where the spring passes lands on it; it carries the player; up jumps off.
        walkTo(100, 6);
        jumpUntil("a spring ride", () -> game.actionState == 5);
        final int x = game.playerX;
        waitFor("the ride", () -> game.playerX != x, 3000);
        jumpUntil("the jump off", () -> game.actionState == 0 && game.onPlatform);

        // Standing under the falling objects hurts and costs a life.
        walkTo(240, 4);
        waitFor("a hit", () -> game.isHurt, 20000);
        waitFor("the life taken", () -> game.lives == 2 && game.actionState == 3, 5000);
    }

    @Test
    public void levelFiveLossEndsASpringRideWithAFallToTheGround() throws Exception {
        final GameScene game = playLevel(4);
        final int spring = enemy(17);
        walkTo(60, 6);
        final long end = System.currentTimeMillis() + 60000L;
        do {
            assertTrue("the player never fell from the spring", System.currentTimeMillis() < end);
            jumpUntil("a spring ride", () -> game.actionState == 5);
            // Hit as a falling object hits, while the fast spring goes left and away from him.
            waitFor("the spring going left", () -> game.enemyData[spring][3] < 0 && game.enemyData[spring][2] >= 30 && game.enemyData[spring][2] <= 40, 20000);
            game.lives = 3;
            game.isHurt = true;
            game.stateTimer = 25;
            waitFor("the life taken", () -> game.lives == 2, 5000);
            Thread.sleep(100L);
        } while (game.actionState == 5); // caught by the spring again
        waitFor("the fall to the ground", () -> game.onPlatform && game.platformIndex == 0 && game.playerY == 180, 3000);
    }

    /** Jumps again and again, the spring moving meanwhile, until the condition holds. */
    private static void jumpUntil(final String what, final Condition condition) throws Exception {
        final long end = System.currentTimeMillis() + 40000L;
        while (!condition.holds()) {
            assertTrue("no " + what, System.currentTimeMillis() < end);
            tap(UP);
            waitFor("the landing", () -> Main.gameScene.onPlatform || Main.gameScene.actionState == 5, 3000);
        }
    }
}
