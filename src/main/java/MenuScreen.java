/*
 * Runs the menu: a splash sequence, then an animated main menu, a two-toggle settings page, two
 * scrolling text pages and a level picker, all drawn by render on the shared canvas. Key handlers
 * only set intent fields (slideDir, scrollDir, slideOffset with pendingAction); the thread in run
 * advances these animations every frame and, once a chosen item has slid off screen, carries out
 * the action. The two toggles and the level progress persist in one record written by saveSettings
 * and read once at construction.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class MenuScreen implements Runnable
{
    public Image logoImage;
    public Image msgBox;
    public Image bubbleImage;
    public Image keysImage;
    public Image arrowsImage;
    public Image menuImage;
    /**
     * Text lines that fit in the text-page box; with a 160 px menu image, a 28 px arrows image and
     * a 14 px font it is (160 - 20 - 14) / 14 - 1 = 8.
     */
    public int linesPerPage;
    /**
     * Row 0 is the main menu and row 1 the two settings labels, whose text after the first space
     * shows the current on or off word.
     */
    private String[][] labels;
    /**
     * 0 splash, 1 main menu, 2 settings, 3 and 4 text pages, 5 level picker.
     */
    private int screen;
    /**
     * 1 or -1 while a step to the next or previous item is animating, 0 while slideY settles back
     * to 0.
     */
    private int slideDir;
    /**
     * Non-zero while the confirmed item slides off sideways; set to 1 by handleSoftKey and grown
     * 14 px per frame by run.
     */
    private int slideOffset;
    /**
     * Vertical offset of the item column during a step; run moves it 6 px per frame.
     */
    private int slideY;
    public Vector lines;
    public int scrollTop;
    public int scrollDir;
    public boolean logoShown;
    public Thread thread;
    /**
     * 1 makes main-menu item 0 reachable, since the lowest cursor is 1 - unlockedCount.
     */
    public int unlockedCount;
    public boolean[] enabled;
    /**
     * Highest level index offered in the level picker; 0 skips the picker and starts level 0.
     */
    public int progress;
    private int menuIndex;
    /**
     * Which soft key confirmed: 0 returns to the main menu and anything else acts on the cursor,
     * though on the main menu either key acts.
     */
    public int pendingAction;
    private int menuX;
    private int menuY;
    private int itemHeight;
    public int cursor;
    
    public MenuScreen() {
        this.labels = new String[][] { { Main.strings[0], Main.strings[1], Main.strings[2], Main.strings[3], Main.strings[4], Main.strings[5] }, { Main.strings[7] + " " + Main.strings[9], Main.strings[8] + " " + Main.strings[9] } };
        this.screen = 0;
        this.slideDir = 2;
        this.slideOffset = 0;
        this.slideY = 0;
        this.lines = new Vector();
        this.scrollTop = 0;
        this.scrollDir = 0;
        this.logoShown = false;
        this.unlockedCount = 0;
        this.enabled = new boolean[2];
        this.progress = 0;
        this.pendingAction = 0;
        this.cursor = 0;
        this.enabled[1] = (this.enabled[0] = true);
        try {
            this.msgBox = Image.createImage("/img/msg.png");
        }
        catch (Exception ex) {}
        this.loadLogo(false);
        // menuImage and arrowsImage come from loadLogo just above, and Main.canvas must already
        // exist.
        this.linesPerPage = (this.menuImage.getHeight() - 20 - this.arrowsImage.getHeight() / 2) / Main.canvas.font.getHeight() - 1;
        this.loadSettings();
        (this.thread = new Thread(this)).start();
    }
    
    public final void loadLogo(final boolean applogo) {
        try {
            this.logoImage = Image.createImage(applogo ? "/img/applogo.png" : "/img/logo.png");
            this.bubbleImage = Image.createImage("/img/msg2.png");
            this.menuImage = Image.createImage("/img/menu.png");
            this.arrowsImage = Image.createImage("/img/arrows.png");
            this.keysImage = Image.createImage("/img/keys.png");
            // msgBox is loaded in the constructor before the first call; a 24 px box gives items
            // 30 px apart.
            this.itemHeight = this.msgBox.getHeight() * 5 / 4;
        }
        catch (Exception e) {
            System.out.println("Menu " + e);
        }
    }
    
    private void loadSettings() {
        try {
            // Opening without create throws when no store exists yet, and the catch leaves the
            // constructor's defaults in place.
            final RecordStore rs = RecordStore.openRecordStore("MashaDb", false);
            if (rs.getNumRecords() > 0) {
                final RecordEnumeration en = rs.enumerateRecords(null, null, false);
                // Only the first record is read; its layout must match saveSettings: two booleans,
                // then an int.
                final byte[] b = en.nextRecord();
                final ByteArrayInputStream bis = new ByteArrayInputStream(b);
                final DataInputStream dis = new DataInputStream(bis);
                this.enabled[0] = dis.readBoolean();
                this.enabled[1] = dis.readBoolean();
                this.progress = dis.readInt();
                bis.close();
            }
            else {
                System.out.println("No records");
            }
            rs.closeRecordStore();
        }
        catch (Exception e) {
            System.out.println("readRMS error: " + e.toString());
        }
    }
    
    public final void saveSettings() {
        try {
            // Deleting and recreating leaves the store holding only this save's record, which
            // loadSettings then reads first; on the first save the delete throws and is only
            // logged.
            RecordStore.deleteRecordStore("MashaDb");
        }
        catch (Exception e) {
            System.out.println("writeRMS error");
        }
        try {
            final RecordStore rs = RecordStore.openRecordStore("MashaDb", true);
            try {
                final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                final DataOutputStream dos = new DataOutputStream(bos);
                dos.writeBoolean(this.enabled[0]);
                dos.writeBoolean(this.enabled[1]);
                // Six bytes in all: one per boolean and four for the int.
                dos.writeInt(this.progress);
                final byte[] b = bos.toByteArray();
                rs.addRecord(b, 0, b.length);
                bos.close();
            }
            finally {
                rs.closeRecordStore();
            }
        }
        catch (Exception e) {
            System.out.println("writeRMS error");
        }
    }
    
    /**
     * Splits the file into lines no wider than width pixels, breaking at the last space, or
     * before the overflowing character when the line has none.
     */
    private void loadText(final String fileSource, final int width) {
        this.scrollTop = 0;
        char[] allText = null;
        String currentLine = null;
        try {
            final InputStream stream = this.getClass().getResourceAsStream(fileSource);
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            if (stream == null) {
                throw new Exception("File Does Not Exist");
            }
            int ch;
            while ((ch = stream.read()) != -1) {
                bos.write(ch);
            }
            stream.close();
            allText = new String(bos.toByteArray(), "UTF-8").toCharArray();
            currentLine = new String();
        }
        catch (Exception e) {
            System.out.println(e);
        }
        this.lines.removeAllElements();
        // brlen is the index in currentLine of the last space read, taken before the space is
        // appended; 0 means none, so a space at the very start of a line is not a break point.
        int brlen = 0;
        for (int i = 0; i < allText.length; ++i) {
            if (allText[i] == ' ') {
                brlen = currentLine.length();
            }
            if (allText[i] == '\n') {
                this.lines.addElement(currentLine);
                currentLine = "";
                brlen = 0;
            }
            else {
                if (allText[i] != '\r') {
                    currentLine = currentLine + allText[i];
                }
                if (Main.canvas.font.stringWidth(currentLine) <= width) {
                    continue;
                }
                // Wrap at the last space seen in this line, or inside a word that has none
                final boolean atSpace = brlen > 0;
                if (!atSpace) {
                    brlen = currentLine.length() - 1;
                }
                // If "ab cd" fits but "ab cde" does not, brlen is 2: "ab" is emitted, brlen
                // becomes 3 to drop the space, and "cde" carries on. With no space, "abcdef"
                // overflowing at f emits "abcde" and keeps "f".
                this.lines.addElement(currentLine.substring(0, brlen));
                // On the file's last character the space is not skipped, so the carried tail keeps
                // its leading space.
                if (atSpace && i < allText.length - 1) {
                    ++brlen;
                }
                currentLine = currentLine.substring(brlen);
                brlen = 0;
            }
        }
        // The last line has no trailing LF, so it is added here unless empty.
        if (currentLine.length() > 0) {
            this.lines.addElement(currentLine);
        }
    }
    
    public final void openMenu(final int unlockedCount) {
        Main.music.startMusic();
        // Starting two rows down with slideDir 0 makes run ease the column up into place as the
        // menu opens.
        this.slideY = this.itemHeight * 2;
        this.slideDir = 0;
        this.slideOffset = 0;
        this.unlockedCount = unlockedCount;
        this.changeScreen(this.screen = 1);
        // changeScreen already set this; with unlockedCount 1 it is 0, otherwise 1.
        this.cursor = 1 - this.unlockedCount;
        Main.canvas.state = MainCanvas.STATE_MENU;
    }
    
    public final void render(final Graphics g) {
        g.setFont(Main.canvas.font);
        if (this.menuX == 0) {
            // Computed on the first render only; menuX + 48 then works out to half the screen
            // width.
            this.menuX = (Main.canvas.getWidth() - 96) / 2;
        }
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, Main.canvas.getWidth(), Main.canvas.getHeight());
        if (this.logoImage != null) {
            // menuY is only updated while the splash screen shows and keeps that value afterwards;
            // it leaves room for the key bar and two item rows.
            if (this.screen == 0) {
                Main.canvas.height = Main.canvas.getHeight();
                this.menuY = Main.canvas.getHeight() - this.keysImage.getHeight() * 4 / 3 - this.itemHeight * 2;
            }
            if (this.logoShown) {
                g.drawImage(this.logoImage, Main.canvas.width / 2, 0, Graphics.TOP | Graphics.HCENTER);
            }
            else {
                g.drawImage(this.logoImage, Main.canvas.width / 2, (Main.canvas.getHeight() - this.logoImage.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (this.screen == 1 || this.screen == 2 || this.screen == 5) {
            g.setColor(0);
            String s = new String();
            // Only the current item and its two neighbours are drawn; the condition skips indices
            // outside the label row, below 1 - unlockedCount on the main menu, or past progress in
            // the level picker.
            for (int i = this.cursor - 1; i <= this.cursor + 1; ++i) {
                if (((this.screen != 1 && this.screen != 2) || ((this.screen != 1 || i >= 1 - this.unlockedCount) && i >= 0 && i < this.labels[this.menuIndex].length)) && (this.screen != 5 || (i >= 0 && i <= this.progress))) {
                    if (this.screen == 1 || this.screen == 2) {
                        s = this.labels[this.menuIndex][i];
                    }
                    else if (this.screen == 5) {
                        s = Main.strings[6] + " " + (i + 1);
                    }
                    g.setClip(0, this.menuY - this.itemHeight, Main.canvas.getWidth(), this.itemHeight * 3);
                    // Each row's x shifts by a third of its vertical offset, giving a slanted
                    // column; during a slide-out the chosen item moves right by slideOffset and
                    // its neighbours move left. The framed msgBox image marks the cursor only when
                    // no vertical step is in progress.
                    g.drawImage((i == this.cursor && this.slideY == 0) ? this.msgBox : this.bubbleImage, ((i == this.cursor) ? this.slideOffset : (-this.slideOffset)) + this.menuX + 48 + (this.slideY + (i - this.cursor) * this.itemHeight) / 3, this.menuY + this.itemHeight / 2 + this.slideY + (i - this.cursor) * this.itemHeight, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawString(s, ((i == this.cursor) ? this.slideOffset : (-this.slideOffset)) + this.menuX + 48 + (this.slideY + (i - this.cursor) * this.itemHeight) / 3, this.menuY + (this.itemHeight - Main.canvas.font.getHeight()) / 2 + this.slideY + (i - this.cursor) * this.itemHeight, Graphics.TOP | Graphics.HCENTER);
                }
            }
        }
        else if (this.screen == 3 || this.screen == 4) {
            g.setFont(Main.canvas.font);
            final int boxX = (Main.canvas.width - this.menuImage.getWidth()) / 2;
            final int boxY = (Main.canvas.height - this.keysImage.getHeight() - this.menuImage.getHeight()) / 2;
            g.drawImage(this.menuImage, boxX, boxY, Graphics.TOP | Graphics.LEFT);
            g.setColor(0, 0, 0);
            if (this.screen == 3) {
                g.drawString(Main.strings[3], Main.canvas.width / 2, boxY + 10, Graphics.TOP | Graphics.HCENTER);
            }
            else {
                g.drawString(Main.strings[4], Main.canvas.width / 2, boxY + 10, Graphics.TOP | Graphics.HCENTER);
            }
            // k is the number of lines on this page, fewer than linesPerPage near the end of the
            // text.
            int k = this.linesPerPage;
            if (this.lines.size() - this.scrollTop < this.linesPerPage) {
                k = this.lines.size() - this.scrollTop;
            }
            for (int j = 0; j < k; ++j) {
                // Lines are anchored to the box bottom: line j sits linesPerPage - j font heights
                // above boxY + menu height - 10.
                g.drawString((String)this.lines.elementAt(j + this.scrollTop), boxX + 10, boxY + this.menuImage.getHeight() + Main.canvas.font.getHeight() * (j - this.linesPerPage) - 10, Graphics.TOP | Graphics.LEFT);
            }
            if (this.scrollTop > 0) {
                // The arrows image holds the up arrow in its top 14 px and the down arrow below;
                // each clip shows one 14 x 14 cell, the down one by drawing the sheet 14 px above
                // its clip.
                g.setClip(Main.canvas.width / 2 - 7, boxY + this.menuImage.getHeight() - Main.canvas.font.getHeight() * this.linesPerPage - 10 - 14, 14, 14);
                g.drawImage(this.arrowsImage, Main.canvas.width / 2 - 7, boxY + this.menuImage.getHeight() - Main.canvas.font.getHeight() * this.linesPerPage - 10 - 14, Graphics.TOP | Graphics.LEFT);
            }
            if (this.lines.size() > this.linesPerPage && this.scrollTop < this.lines.size() - this.linesPerPage) {
                g.setClip(Main.canvas.width / 2 - 7, boxY + this.menuImage.getHeight() - 10, 14, 14);
                g.drawImage(this.arrowsImage, Main.canvas.width / 2 - 7, boxY + this.menuImage.getHeight() - 24, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (this.screen != 0) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setClip(0, 0, Main.canvas.getWidth(), Main.canvas.getHeight());
            g.setColor(255, 255, 255);
            // The key bar's right half is drawn at the bottom right except on the text pages, and
            // its left half at the bottom left except on the main menu.
            if (this.screen != 3 && this.screen != 4) {
                g.setClip(Main.canvas.getWidth() - this.keysImage.getWidth() / 2, Main.canvas.getHeight() - this.keysImage.getHeight(), this.keysImage.getWidth() / 2, this.keysImage.getHeight());
                g.drawImage(this.keysImage, Main.canvas.getWidth() - this.keysImage.getWidth(), Main.canvas.getHeight() - this.keysImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            if (this.screen != 1) {
                g.setClip(0, Main.canvas.getHeight() - this.keysImage.getHeight(), this.keysImage.getWidth() / 2, this.keysImage.getHeight());
                g.drawImage(this.keysImage, 0, Main.canvas.getHeight() - this.keysImage.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            g.setClip(0, 0, Main.canvas.getWidth(), Main.canvas.getHeight());
        }
    }
    
    private void updateLabels() {
        for (int i = 0; i < this.labels[1].length; ++i) {
            // Keeps the label up to its first space and swaps the rest for the on or off word, so
            // any first part containing a space would lose its tail.
            this.labels[1][i] = this.labels[1][i].substring(0, this.labels[1][i].indexOf(" ")) + " " + (this.enabled[i] ? Main.strings[9] : Main.strings[10]);
        }
    }
    
    private void changeScreen(final int newScreen) {
        // The cursor starts at 0 on every screen; the main menu then raises it to 1 -
        // unlockedCount.
        this.cursor = 0;
        switch (newScreen) {
            case 1: {
                this.menuIndex = 0;
                this.cursor = 1 - this.unlockedCount;
                break;
            }
            case 2: {
                this.menuIndex = 1;
                this.updateLabels();
                break;
            }
            case 3: {
                // Text wraps 20 px narrower than the box, matching the 10 px margin at boxX + 10.
                this.loadText("/text/instr.txt", this.menuImage.getWidth() - 20);
                break;
            }
            case 4: {
                this.loadText("/text/about.txt", this.menuImage.getWidth() - 20);
                break;
            }
        }
        Main.canvas.repaint();
    }
    
    public final void run() {
        try {
            // Polls until startApp has put the canvas on screen, so the splash paints reach a
            // visible canvas.
            while (Main.display.getCurrent() != Main.canvas) {
                Thread.sleep(20L);
            }
            Main.canvas.repaint();
            Main.canvas.serviceRepaints();
            Thread.sleep(2000L);
            // Two splash frames of 2 s each, the first logo centred and then the other at the top,
            // before the main menu opens with its column easing in from two rows down.
            this.logoImage = null;
            this.logoShown = true;
            this.logoImage = Image.createImage("/img/applogo.png");
            Main.canvas.repaint();
            Main.canvas.serviceRepaints();
            Thread.sleep(2000L);
            this.changeScreen(this.screen = 1);
            this.cursor = 1 - this.unlockedCount;
            this.slideY = this.itemHeight * 2;
            this.slideDir = 0;
        }
        catch (Exception e) {
            System.out.println("Menu run exception");
        }
        // Each frame advances the slide-out, advances or settles a vertical step, or idles;
        // exceptions are logged per frame so the loop keeps running. Outside the menu state it
        // only polls once a second.
        while (true) {
            try {
                if (Main.canvas.state != MainCanvas.STATE_MENU) {
                    Thread.sleep(1000L);
                }
                else {
                    if (this.slideOffset != 0) {
                        // With a 176 px screen and a 96 px box the end is 136, reached from 1
                        // after 10 steps of 14.
                        if (this.slideOffset >= (Main.canvas.getWidth() + this.msgBox.getWidth()) / 2) {
                            this.slideOffset = 0;
                            this.slideY = this.itemHeight * 2;
                            this.slideDir = 0;
                            if (this.pendingAction != 0 || this.screen == 1) {
                                // On the main menu cursor 5 exits, 1 opens the level picker when
                                // progress is non-zero and otherwise starts level 0 with three
                                // lives, 0 hands off to GameScene.startGame, and 2 to 4 open the
                                // screen of the same number.
                                switch (this.screen) {
                                    case 1: {
                                        if (this.cursor == 5) {
                                            Main.instance.exitApp();
                                            break;
                                        }
                                        if (this.cursor == 1) {
                                            if (this.progress != 0) {
                                                this.changeScreen(this.screen = 5);
                                                break;
                                            }
                                            Main.gameScene.lives = 3;
                                            Main.gameScene.enterLevel(0);
                                            Main.music.stopMusic();
                                            Main.music.playTrack(1);
                                            break;
                                        }
                                        else if (this.cursor == 0) {
                                            Main.music.stopMusic();
                                            GameScene.startGame();
                                            break;
                                        }
                                        else {
                                            this.changeScreen(this.screen = this.cursor);
                                            break;
                                        }
                                    }
                                    case 5: {
                                        // Reached from the level picker, where the cursor is the
                                        // level index and at most progress.
                                        Main.gameScene.lives = 3;
                                        Main.gameScene.enterLevel(this.cursor);
                                        Main.music.stopMusic();
                                        Main.music.playTrack(1);
                                        break;
                                    }
                                }
                            }
                            else {
                                // Going back from settings or a text page puts the main-menu
                                // cursor on the item that opened it, since those screens share
                                // their item's number.
                                final int previousScreen = this.screen;
                                this.changeScreen(this.screen = 1);
                                if (previousScreen >= 2 && previousScreen <= 4) {
                                    this.cursor = previousScreen;
                                }
                            }
                        }
                        else {
                            this.slideOffset += 14;
                        }
                    }
                    else if (this.slideDir == 0) {
                        if (this.slideY > 0) {
                            // slideY moves 6 px per frame toward 0 and clamps there.
                            this.slideY = ((this.slideY >= 6) ? (this.slideY - 6) : 0);
                        }
                        else if (this.slideY < 0) {
                            this.slideY = ((this.slideY <= -6) ? (this.slideY + 6) : 0);
                        }
                    }
                    else if (this.slideDir == 1) {
                        this.slideY -= 6;
                        // The step commits once slideY passes half an item plus half a font
                        // height: with 30 px items and a 14 px font the threshold is -22, crossed
                        // at -24, so slideY becomes 6 and then settles to 0 with the next item
                        // current.
                        if (this.slideY < (-this.itemHeight - Main.canvas.font.getHeight()) / 2) {
                            // handleKey holds the same lock, so its cursor check and its
                            // slideDir come before or after this step, never in between.
                            synchronized (this) {
                                this.slideY += this.itemHeight;
                                this.cursor = this.cursor + 1;
                                this.slideDir = 0;
                            }
                        }
                    }
                    else if (this.slideDir == -1) {
                        this.slideY += 6;
                        if (this.slideY > (this.itemHeight + Main.canvas.font.getHeight()) / 2) {
                            synchronized (this) {
                                this.slideY -= this.itemHeight;
                                this.cursor = this.cursor - 1;
                                this.slideDir = 0;
                            }
                        }
                    }
                    Main.canvas.repaint();
                    Main.canvas.serviceRepaints();
                    // While an arrow key is held on a text page, each frame scrolls one line,
                    // bounded by the first and last page; the extra 100 ms slows scrolling.
                    if ((this.screen == 3 || this.screen == 4) && this.scrollDir != 0) {
                        if ((this.scrollDir > 0 && this.scrollTop < this.lines.size() - this.linesPerPage) || (this.scrollDir < 0 && this.scrollTop > 0)) {
                            this.scrollTop += this.scrollDir;
                        }
                        Thread.sleep(100L);
                    }
                    Thread.sleep(40L);
                }
            }
            catch (Exception e) {
                System.out.println("Menu run exception 2");
            }
        }
    }
    
    private void handleSoftKey(final int state) {
        // On settings the confirm key toggles the item in place and saves at once, and item 0 also
        // starts or stops the music. Every other case starts a slide-out and records which key
        // caused it.
        if (this.screen == 2 && state == 1) {
            this.enabled[this.cursor] = !this.enabled[this.cursor];
            this.saveSettings();
            this.updateLabels();
            Main.canvas.repaint();
            if (this.cursor == 0) {
                if (this.enabled[this.cursor]) {
                    Main.music.startMusic();
                }
                else {
                    Main.music.stopMusic();
                }
            }
        }
        else {
            this.slideOffset = 1;
            this.pendingAction = state;
        }
    }
    
    public final synchronized void handleKey(final int keyCode) {
        // Stays -1 if getGameAction throws and the key is none of 2, 4, 5, 6 or 8, so the switch
        // does nothing.
        int direction = -1;
        if (this.screen == 0) {
            return;
        }
        if (keyCode == -6) {
            this.handleSoftKey(0);
            return;
        }
        if (keyCode == -7) {
            this.handleSoftKey(1);
            return;
        }
        try {
            // getGameAction throws IllegalArgumentException for key codes that are not valid on
            // the device; the fallback maps the numeric keys directly.
            direction = Main.canvas.getGameAction(keyCode);
        }
        catch (Exception e) {
            if (keyCode == MainCanvas.KEY_NUM2) {
                direction = MainCanvas.UP;
            }
            if (keyCode == MainCanvas.KEY_NUM4) {
                direction = MainCanvas.LEFT;
            }
            if (keyCode == MainCanvas.KEY_NUM6) {
                direction = MainCanvas.RIGHT;
            }
            if (keyCode == MainCanvas.KEY_NUM8) {
                direction = MainCanvas.DOWN;
            }
            if (keyCode == MainCanvas.KEY_NUM5) {
                direction = MainCanvas.FIRE;
            }
        }
        switch (direction) {
            case MainCanvas.DOWN: {
                // A step starts only if an item lies below; on text pages DOWN starts scrolling,
                // which keyReleased stops through stopScroll.
                if (((this.screen == 1 || this.screen == 2) && this.cursor + 1 < this.labels[this.menuIndex].length) || (this.screen == 5 && this.cursor < this.progress)) {
                    this.slideDir = 1;
                    Main.canvas.repaint();
                }
                else if ((this.screen == 3 || this.screen == 4) && this.scrollTop < this.lines.size() - this.linesPerPage) {
                    this.scrollDir = 1;
                }
                break;
            }
            case MainCanvas.FIRE: {
                this.handleSoftKey(1);
                break;
            }
            case MainCanvas.UP: {
                if (this.screen != 1 && this.screen != 2 && this.screen != 5) {
                    if ((this.screen == 3 || this.screen == 4) && this.scrollTop > 0) {
                        this.scrollDir = -1;
                    }
                }
                else if ((this.screen == 1 && this.cursor > 1 - this.unlockedCount) || (this.screen != 1 && this.cursor > 0)) {
                    this.slideDir = -1;
                    Main.canvas.repaint();
                }
                break;
            }
        }
    }
    
    public final void stopScroll() {
        this.scrollDir = 0;
    }
}
