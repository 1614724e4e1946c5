/*
 * Checks two rules of the .mi reader. Composition offsets are signed 16-bit values with the low
 * byte first: C8 00 gives 200, and D4 FE gives 0xFED4, which is 65236 - 65536 = -300. A stream
 * capped at 64 bytes per read must give the same sheet as a normal one.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.FilterInputStream;
import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The .mi sheet format that all drawing rests on. */
public class SpriteSheetTest extends GameTestSupport
{
    @BeforeClass
    public static void start() throws Exception {
        startGame();
    }

    @Test
    public void compositionOffsetsAreSignedSixteenBitValues() throws Exception {
        // One composition of one part: frame 0 at x 200 (C8 00) and y -300 (D4 FE).
        assertArrayEquals(new int[] { 0, 200, -300 }, new SpriteSheet("/offsets.mi").compositions[0]);
    }

    @Test
    public void aStreamThatGivesFewerBytesThanAskedReadsTheSameSheet() throws Exception {
        // Only the second copy's reads of mi/player.mi pass through this filter, and it caps each
        // bulk read at 64 bytes.
        final ClassLoader loader = gameCopy("mi/player.mi", in -> new FilterInputStream(in) {
            public int read(final byte[] b, final int off, final int len) throws IOException {
                return super.read(b, off, Math.min(len, 64));
            }
        });
        final Object copy = loader.loadClass("SpriteSheet").getConstructor(String.class).newInstance("/mi/player.mi");
        final SpriteSheet sheet = new SpriteSheet("/mi/player.mi");
        // The copy's fields are read by reflection because its SpriteSheet is a different class
        // from the test's. Images are compared by count only.
        assertEquals(sheet.images.length, ((Object[]) get(copy, "images")).length);
        assertArrayEquals(sheet.frameData, (int[][]) get(copy, "frameData"));
        assertArrayEquals(sheet.compositions, (int[][]) get(copy, "compositions"));
    }
}
