import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** J2: up and down slide between the items and stop at the ends; Exit ends the MIDlet. */
public class MainMenuTest extends GameTestSupport
{
    @Test
    public void cursorStopsAtBothEndsAndExitEndsTheMidlet() throws Exception {
        startGame();
        for (int item = 2; item <= 5; item++) {
            menuStep(DOWN);
            assertEquals(item, Main.menu.cursor);
        }
        tap(DOWN);
        Thread.sleep(300L);
        assertEquals(5, Main.menu.cursor);
        while (Main.menu.cursor > 1) {
            menuStep(UP);
        }
        // Continue is hidden, so up stops at New game.
        tap(UP);
        Thread.sleep(300L);
        assertEquals(1, Main.menu.cursor);
        assertSame(Main.instance, MIDletBridge.getCurrentMIDlet());
        pick(5);
        waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Main.instance, 3000);
        assertNotSame(Main.instance, MIDletBridge.getCurrentMIDlet());
    }
}
