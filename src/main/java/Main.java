/*
 * Loads the UI strings, then builds the display, canvas, menu, game scene and music player as
 * static fields that the other classes reach through Main. startApp only puts the canvas on
 * screen; the menu's own thread then runs the splash sequence.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet
{
    public static Main instance;
    public static Display display;
    public static MainCanvas canvas;
    public static MenuScreen menu;
    public static GameScene gameScene;
    public static MusicPlayer music;
    /**
     * Filled from the language file in the constructor, one slot per line and in file order.
     */
    public static String[] strings = null;
    
    public Main()
    {
        instance = this;
        Main.strings = new String[73];
        try {
            final InputStream text = this.getClass().getResourceAsStream("/text/lang.txt");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int i = 0;
            int ch;
            // Bytes are gathered per line and decoded as UTF-8 at each LF, which works because
            // bytes 10 and 13 never occur inside a multi-byte UTF-8 sequence; CR is dropped. Once
            // 73 lines are stored, later LFs fall into the else branch and the rest of the file is
            // ignored.
            while((ch = text.read()) != -1) {
                if (ch == 10 && i < Main.strings.length) {
                    Main.strings[i] = new String(bos.toByteArray(), "UTF-8");
                    ++i;
                    bos = new ByteArrayOutputStream();
                }
                else {
                    if (ch == 13) {
                        continue;
                    }
                    bos.write(ch);
                }
            }
            if (i < Main.strings.length) {
                Main.strings[i] = new String(bos.toByteArray(), "UTF-8");
            }
            text.close();
        }
        catch (Exception e) {
            System.out.println(e);
        }
        // The MenuScreen constructor reads Main.strings and Main.canvas.font, so both must exist
        // before it runs.
        Main.display = Display.getDisplay(this);
        (Main.canvas = new MainCanvas()).setFullScreenMode(true);
        Main.canvas.state = MainCanvas.STATE_MENU;
        Main.menu = new MenuScreen();
        Main.gameScene = new GameScene();
        Main.music = new MusicPlayer();
    }
    
    public void startApp() {
        Main.display.setCurrent(Main.canvas);
    }
    
    public void pauseApp() {}
    
    public final void exitApp() {
        this.destroyApp(false);
        this.notifyDestroyed();
    }
    
    public void destroyApp(final boolean unconditional) {
        Display.getDisplay(this).setCurrent(null);
    }
}
