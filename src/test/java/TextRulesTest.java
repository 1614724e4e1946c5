import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/** The text rules the menus and the game rest on: line ends and wrapping. */
public class TextRulesTest extends GameTestSupport
{
    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    @Test
    public void langWithCrlfLineEndsGivesTheSameStrings() throws Exception {
        final byte[] lf = Files.readAllBytes(Paths.get("src/main/resources/text/lang.txt"));
        final byte[] crlf = new String(lf, "UTF-8").replace("\n", "\r\n").getBytes("UTF-8");
        // A second copy of the game's classes that finds the CRLF file at /text/lang.txt.
        final ClassLoader loader = gameCopy("text/lang.txt", in -> new ByteArrayInputStream(crlf));
        final Class copy = loader.loadClass("Main");
        try {
            copy.newInstance();
        }
        catch (Throwable later) {
            // Only the strings matter; they are read first.
        }
        assertArrayEquals(Main.strings, (String[]) get(copy, "strings"));
        assertEquals("Continue", Main.strings[0]);
        assertEquals("", Main.strings[72]);
    }

    @Test
    public void panelTextDropsCarriageReturnsAndWrapsALongWord() throws Exception {
        final int width = Main.menu.menuImage.getWidth() - 20;
        call(Main.menu, "loadText", new Class[] { String.class, int.class }, "/wrap-crlf.txt", width);
        assertEquals("First line", Main.menu.lines.elementAt(0));
        assertEquals("Second line here", Main.menu.lines.elementAt(1));
        assertTrue(Main.menu.lines.size() > 3);
        final StringBuffer rest = new StringBuffer();
        for (int i = 2; i < Main.menu.lines.size(); i++) {
            final String line = (String) Main.menu.lines.elementAt(i);
            assertTrue(line, Main.canvas.font.stringWidth(line) <= width);
            rest.append(line);
        }
        // Nothing is lost but the space the last line breaks at.
        assertEquals("Awordmuchlongerthanthepanelisbroadandwideandlongend", rest.toString());
    }

    @Test
    public void gameMessagesWrapAtTwelveCharactersOnSpaces() throws Exception {
        final String[] lines = (String[]) call(GameScene.class, "wrapText", new Class[] { String.class }, "Hello dear\r\nFind all the gifts");
        assertArrayEquals(new String[] { "Hello dear", "Find all the", "gifts" }, lines);
    }
}
