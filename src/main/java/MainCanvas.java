/*
 * Full-screen canvas that sends painting and key events to the menu in state 1 and to the game
 * scene in state 2, and starts or stops music as the canvas is shown or hidden. It also renders
 * text from a bitmap glyph sheet.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas
{
    public static final int STATE_MENU = 1;
    public int state;
    public int width;
    public int height;
    public Image fontImage;
    public Font font;

    
    public MainCanvas() {
        this.state = 0;
        this.width = 0;
        this.height = 0;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        try {
            this.fontImage = Image.createImage("/img/font.png");
        }
        catch (Exception ex) {}
    }
    
    public final void paint(final Graphics g) {
        // The size is read once on the first paint and reused through width and height by the
        // menu's drawing code.
        if (this.width == 0) {
            this.width = this.getWidth();
            this.height = this.getHeight();
        }
        if (this.state == STATE_MENU) {
            Main.menu.render(g);
        }
        else if (this.state == 2) {
            Main.gameScene.render(g);
        }
    }
    
    public final void keyPressed(final int keyCode) {
        if (this.state == STATE_MENU) {
            Main.menu.handleKey(keyCode);
        }
        else if (this.state == 2) {
            Main.gameScene.keyPressed(keyCode);
        }
    }
    
    public final void keyReleased(final int keyCode) {
        if (this.state == STATE_MENU) {
            Main.menu.stopScroll();
        }
        if (this.state == 2) {
            Main.gameScene.keyReleased(keyCode);
        }
    }
    
    public final void showNotify() {
        Main.music.startMusic();
    }
    
    /**
     * Leaving the screen mid-game returns to the main menu with unlockedCount 1, which also makes
     * menu item 0 reachable.
     */
    public final void hideNotify() {
        Main.music.stopMusic();
        if (this.state == 2) {
            Main.menu.loadLogo(true);
            Main.menu.openMenu(1);
        }
    }
    
    // Draws text from the bitmap font sheet: 7x7 glyphs laid out 20 per row
    public final void drawText(final Graphics g, final String str, final int x, final int y) {
        final char[] chars = str.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            g.setClip(x + i * 7, y, 7, 7);
            // Characters outside the handled ranges keep -1: -1 % 20 is -1 and -1 / 20 is 0, so
            // the sheet lands 7 px right of the cell and the cell stays blank; spaces render this
            // way.
            int c = -1;
            if (chars[i] >= 'A' && chars[i] <= 'Z') {
                c = chars[i] - 'A' + 20;
            }
            else if (chars[i] >= 'a' && chars[i] <= 'z') {
                c = chars[i] - 'a' + 20;
            }
            else if (chars[i] >= '\u0410' && chars[i] <= '\u0415') {
                c = chars[i] - '\u0410' + 47;
            }
            else if (chars[i] >= '\u0430' && chars[i] <= '\u0435') {
                c = chars[i] - '\u0430' + 47;
            }
            else if (chars[i] >= '\u0416' && chars[i] <= '\u042f') {
                c = chars[i] - '\u0410' + 48;
            }
            else if (chars[i] >= '\u0436' && chars[i] <= '\u044f') {
                c = chars[i] - '\u0430' + 48;
            }
            else if (chars[i] >= '0' && chars[i] <= '9') {
                c = chars[i] - '0' + 10;
            }
            // The sheet is shifted so the glyph's cell sits under the clip: for 'C', c = 22,
            // column 22 % 20 = 2 and row 22 / 20 = 1, so the sheet is drawn 14 px left and 7 px
            // up.
            g.drawImage(this.fontImage, x + i * 7 - c % 20 * 7, y - c / 20 * 7, Graphics.TOP | Graphics.LEFT);
        }
    }
}
