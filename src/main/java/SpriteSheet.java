/*
 * Reads a binary sprite resource and draws its pieces. The file holds embedded images, then frame
 * records, then compositions. Each frame gives an image index, a source x and y, a width and
 * height, and an x and y offset from the draw anchor. A composition is a list of frames, each
 * placed at its own offset. The draw methods cut each frame out of its image by clipping or
 * drawRegion and skip frames lying wholly off Main.canvas. drawCounts tallies calls to drawTiled
 * and drawMirrored.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteSheet
{
	public int[][] frameData = null;

	public int[][] compositions = null;

	public Image[] images = null;

	public static int[] drawCounts = new int[2];

	public SpriteSheet(String filename) throws Exception
	{
		DataInputStream in = new DataInputStream(getClass().getResourceAsStream(filename));
		byte aData[] = new byte[512];

		// Each count is one signed byte, so only 0 to 127 gives a valid array size.
		in.read(aData, 0, 1);
		images = new Image[aData[0]];

		for (int i = 0; i < images.length; i++)
		{
			in.readFully(aData, 0, 2);
			// Little-endian length, for example bytes 0x34 0x12 give 4660.
			int j = (aData[0] & 0xFF) | ((aData[1] & 0xFF) << 8);
			byte[] dat = new byte[j];
			in.readFully(dat, 0, j);
			images[i] = Image.createImage(dat, 0, j);
		}

		in.read(aData, 0, 1);
		frameData = new int[aData[0]][];

		for (int i = 0; i < frameData.length; i++)
		{
			frameData[i] = new int[7];
			in.readFully(aData, 0, 13);

			frameData[i][0] = aData[0]; // image index

			for (int j = 1; j < 7; j++)
			{
				// Bytes 0xF6 0xFF give 246 | (-1 << 8) = -10, so offsets can be negative.
				frameData[i][j] = (aData[(j * 2) - 1] & 0xFF) | (aData[j * 2] << 8);
			}
		}

		in.read(aData, 0, 1);
		compositions = new int[aData[0]][];

		for (int i = 0; i < compositions.length; i++)
		{
			in.read(aData, 0, 1);
			compositions[i] = new int[aData[0] * 3];
			// The 5-byte parts must fit the 512-byte buffer, which allows at most 102 parts.
			in.readFully(aData, 0, aData[0] * 5);

			for (int j = 0; j < compositions[i].length / 3; j++)
			{
				// Part j's frame byte is at j*5, and its x and y offsets come from bytes j*5+1..2
				// and j*5+3..4.
				compositions[i][j * 3] = aData[j * 5];

				for (int k = 1; k < 3; k++)
				{
					// As in the frame records, only the high byte keeps its sign.
					compositions[i][(j * 3) + k] = (aData[(j * 5) - 1 + (k * 2)] & 0xFF) | aData[(j * 5) + (k * 2)] << 8;
				}
			}
		}

		in.close();
	}

	public final void drawFrame(Graphics graphics, int frame, int x, int y)
	{
		if (((x + frameData[frame][5]) < Main.canvas.width) && ((x + frameData[frame][5] + frameData[frame][3]) >= 0) && ((y + frameData[frame][6]) < Main.canvas.height)
				&& ((y + frameData[frame][6] + frameData[frame][4]) >= 0))
		{
			// The clip is left set after drawing, so later drawing on this Graphics stays clipped
			// until reset.
			graphics.setClip(x + frameData[frame][5], y + frameData[frame][6], frameData[frame][3], frameData[frame][4]);
			// Shifting by the source x and y places that image point at the clip's corner.
			graphics.drawImage(images[frameData[frame][0]], x - frameData[frame][1] + frameData[frame][5], y - frameData[frame][2] + frameData[frame][6], Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void drawTiled(Graphics graphics, int frame, int x, int y, int width)
	{
		drawCounts[0]++;

		// A frame width of zero would never advance the loop.
		for (int tmpx = x; tmpx < x + width; tmpx += frameData[frame][3])
		{
			if ((x + width) - tmpx >= frameData[frame][3])
			{
				graphics.setClip(tmpx + frameData[frame][5], y + frameData[frame][6], frameData[frame][3], frameData[frame][4]);
			}
			else
			{
				// The last tile is cut short, for example width 50 with 16-wide tiles draws full
				// tiles at 0, 16 and 32, then 2 pixels at 48.
				graphics.setClip(tmpx + frameData[frame][5], y + frameData[frame][6], (x + width) - tmpx, frameData[frame][4]);
			}

			graphics.drawImage(images[frameData[frame][0]], tmpx - frameData[frame][1] + frameData[frame][5], y - frameData[frame][2] + frameData[frame][6], Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void drawMirrored(Graphics graphics, int frame, int x, int y, boolean mirrored)
	{
		SpriteSheet.drawCounts[1]++;
		int rc_y = y + frameData[frame][6];

		if (rc_y < Main.canvas.height && rc_y + frameData[frame][4] >= 0)
		{
			int rc_x;

			if (mirrored)
			{
				// When mirrored the offset is subtracted and rc_x becomes the right edge, so the
				// region is drawn from rc_x minus the width.
				rc_x = x - frameData[frame][5];

				if (rc_x - frameData[frame][3] >= Main.canvas.width || rc_x < 0)
				{
					return;
				}

				graphics.drawRegion(images[frameData[frame][0]], frameData[frame][1], frameData[frame][2], frameData[frame][3], frameData[frame][4], Sprite.TRANS_MIRROR, rc_x - frameData[frame][3], rc_y, Graphics.TOP | Graphics.LEFT);

			}
			else
			{
				rc_x = x + frameData[frame][5];

				if (rc_x >= Main.canvas.width || rc_x + frameData[frame][3] < 0)
				{
					return;
				}

				graphics.drawRegion(images[frameData[frame][0]], frameData[frame][1], frameData[frame][2], frameData[frame][3], frameData[frame][4], Sprite.TRANS_NONE, rc_x, rc_y, Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	public final void drawComposition(Graphics graphics, int composition, int x, int y)
	{
		for (int atom = 0; atom < compositions[composition].length / 3; atom++)
		{
			drawFrame(graphics, compositions[composition][atom * 3], x + compositions[composition][(atom * 3) + 1], y + compositions[composition][(atom * 3) + 2]);
		}
	}

	public final void drawCompositionMirrored(Graphics g, int composition, int posX, int posY, boolean mirror)
	{
		if (mirror)
		{
			for (int atom = 0; atom < compositions[composition].length / 3; atom++)
			{
				// Negating each part's x offset flips the whole composition about posX.
				drawMirrored(g, compositions[composition][atom * 3], posX - compositions[composition][(atom * 3) + 1], posY + compositions[composition][(atom * 3) + 2], true);
			}
		}
		else
		{
			for (int atom = 0; atom < compositions[composition].length / 3; atom++)
			{
				drawMirrored(g, compositions[composition][atom * 3], posX + compositions[composition][(atom * 3) + 1], posY + compositions[composition][(atom * 3) + 2], false);
			}
		}
	}
}
