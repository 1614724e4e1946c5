/*
 * Opens Instructions and checks that every line fits the panel width less 20 and that the text
 * runs longer than a page. Holding down and then up scrolls to each end, where it must stay. Soft
 * left returns with the cursor still on the item, and About is opened the same way.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J4: instructions and about, wrapped to the panel and scrolled while up or down is held. */
public class TextScreensTest extends GameTestSupport
{
    @Test
    public void instructionsScrollBetweenTheEndsAndAboutOpens() throws Exception {
        startGame();
        pick(3);
        waitFor("the instructions", () -> menuScreen() == 3, 3000);
        // The screen number is set before the text is loaded.
        Thread.sleep(300L);
        final int width = Main.menu.menuImage.getWidth() - 20;
        assertTrue(Main.menu.lines.size() > Main.menu.linesPerPage);
        for (int i = 0; i < Main.menu.lines.size(); i++) {
            assertTrue(Main.canvas.font.stringWidth((String) Main.menu.lines.elementAt(i)) <= width);
        }
        // This is the top line of the final page: with, say, 30 lines and 8 per page, scrollTop
        // stops at 22.
        final int last = Main.menu.lines.size() - Main.menu.linesPerPage;

        press(DOWN);
        waitFor("one line down", () -> Main.menu.scrollTop == 1, 1000);
        waitFor("the last page", () -> Main.menu.scrollTop == last, 10000);
        // Holding the key for another half second shows that the scroll stops at the end rather
        // than passing it.
        Thread.sleep(500L);
        assertEquals(last, Main.menu.scrollTop);
        release(DOWN);

        press(UP);
        waitFor("the top", () -> Main.menu.scrollTop == 0, 10000);
        Thread.sleep(500L);
        assertEquals(0, Main.menu.scrollTop);
        release(UP);

        tap(SOFT_LEFT);
        waitFor("the main menu", () -> menuScreen() == 1, 3000);
        assertEquals(3, Main.menu.cursor);

        pick(4);
        waitFor("about", () -> menuScreen() == 4, 3000);
        Thread.sleep(300L);
        assertTrue(Main.menu.lines.contains("Version 1.0"));
        tap(SOFT_LEFT);
        waitFor("the main menu", () -> menuScreen() == 1, 3000);
        assertEquals(4, Main.menu.cursor);
    }
}
