import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game scene.
 * States: 0=loading level, 1=playing, 2=level completed, 3=game over, 4=game finished.
 */
public final class GameScene implements Runnable 
{
	static final int
		TILEWIDTH = 12,       //Width of one tile
		SPRINGSTIFF = 50;     //Length of the spring movement cycle

	public Thread
		gameThread;

	public int
		level,               //Current level number (0..9)

		gameState,           //Current game state (0=loading, 1=playing, 2=completed, 3=game over, 4=finished)
		stateTimer, //Counter for state changes

		pictureOffsetX = 0,  //Horizontal offset of the seduction picture
		scrollDir = 0;       //Direction in which the seduction picture slides

	public Image
		backImage,            //Background image
		msgFrameImage,        //Frame of message box
		finalImage,           //Final image, shown when game is successfully finished
		menuImage;            //Statusbar image (shown in right bottom corner)

	public SpriteSheet
		itemSprites,          //"items.mi"
		playerSprites,        //"player.mi"
		bearSprites,          //"bear.mi"
		boySprites,           //"boy.mi"
		manSprites,           //"man.mi"
		sexSprites,           //"sex.mi"
		grandmaSprites,       //"grandma.mi"
		addonSprites,         //"addon.mi"
		barSprites;           //"bar.mi"

	public int
		levelWidth,           //Width of level in tiles

		//Tile variables
		tileTypes[],    //Tile type (255 = deleted)
		fallingObjectY[][],    //Vertical positions of the falling objects of tiles 36..38


		tileX[], tileY[],     //Coordinates of tiles
		firstTileIndex,       //Index of first visible tile on screen

		//Item variables
		itemTypes[],          //Item types (255 = deleted)
		itemX[], itemY[],     //Item coordinates
		firstItemIndex,       //Index of first visible item on screen

		//Platform coordinates: platformXs[i][j]==platformXs[i][j+1] : i-th platform is a vertical platform at platformXs[i][0]; from platformYs[i][0] up to platformYs[i][1]
		platformXs[][], platformYs[][],
		cameraX, cameraY,     //Coordinates of top left corner of visible screen
		prevCameraX, prevCameraY, //Camera position on the previous frame
		playerX, playerY,     //Player coordinates: bottom center of the sprite
		prevPlayerX,          //Player X coordinate on prev. frame
		velX, velY,           //Player velocity
		playerWidth, playerHeight, //Size of player sprite
		lives,                //Number of lives

		//Player states
		actionState,          //Main action state
		attackStrength,       //Strength of impact on the sex act
		attackIndex,          //Index of enemy involved in an attack act
		targetIndex,          //Index of the man being seduced
		animTimer,            //Timer and frame for animation of man, dog, player
		animCounter,          //Counter of states for sex, dog-hurt
		bearWidth, bearHeight, //Size of bear sprite
		hitX, hitY,           //Coordinates of object thrown by player
		hitSpeed,             //Horizontal speed of thrown object
		hitPhase,             //0=flying, 1,2,3...= hit animation
		hitIndex,             //Index of enemy that was hit
		effects[][],       //Visual effects

		//Platforms
		platformIndex,        //Index of platform on which the player is standing or on which the player is falling
		platformSegment,      //Segment of the platform on which the player is standing or on which the player is falling
		
		//Player pickups
		pickupState[] = {0, 0, 0, 0, 0},        //Pickup animation state {timer, item type, X coord, Y coord, tile index}

		//Enemies
		enemyTypes[],       //Enemy types
						//	0 - walking bear,  1 - sitting man, 2, 7, 8 - bears,
						//	5 - boy, 6 - grandma
						//  9..20 - spring
		enemyData[][],        //Enemy specific data
						// 0 -  horizontal speed (man: frame/state, spring: horizontal move)
						// 1,2 - platform, segment (man: timer; spring: vertical move, phase)
						// 3   - extra state (bear: closeness counter, man: resistance, flying enemies: active flag)
						// 4   - animation frame
		enemyX[], enemyY[], //Enemy coordinates
		enemyCount,           //Number of enemies which need to be seduced

		//Message window variables
		messageTimer,         //Timer of message box above the player
		nameTimer,            //Timer of message box above a hit enemy
		nameIndex,            //Index of enemy whose message is shown
		hintTimer,            //Timer of hint box
		hintPos,              //Position of start of next line of a hint

		score,                //Number of collected bonus items (needed to start a seduction)
		energy,               //Main sex energy: 0..10000
		pendingDx,            //Pending energy change, applied gradually

		//Enemy specific variables
		bobOffset,            //Current offset of bobbing animation
		bobDir;               //Direction of bobbing animation

	public String[]
		messageLines,     //Lines in message box
		nameLines,        //Lines in box above a hit enemy
		hintLines;        //Hint lines

	public boolean
		facingLeft, onPlatform,
		hitActive,              //Flag indicates that an object is thrown
		showHint,             //Hint box is drawn above the player
		keysCollected[] = {false, false, false, false},      //Keys collected
		upPressed, downPressed, leftPressed, rightPressed, actionPressed,
		isHurt;            //Flag indicates that player is hurt


	// Time measurement variables
	public long
		totalTime,          //Total elapsed time for game
		frameCount;         //Counter of frames


	/**
	 * Game scene constructor that starts the game thread.
	 */
	public GameScene() 
	{
		totalTime = 0;
		frameCount = 0;
		// Create and run thread
		gameThread = new Thread(this);
		// The thread starts at once but idles until the canvas state becomes 2.
		gameThread.start();
	}


	/**
	 * Load the game level (called when new game starts / new level starts).
	 * @param lev Level number
	 */
	public final void enterLevel(int lev) 
	{
		//Start up new game
		level = lev;
		//Load game images
		loadSprites();
		//Clear animation state
		actionState = 0;
		//Load level data
		loadLevelData();		

		// Canvas state 2 is what lets run() start updating this scene.
		Main.canvas.state = 2;
		
		return;
	}

	
	public static void startGame() 
	{		
		Main.canvas.state = 2;
	}


	/**
	 * Load game images from resources.
	 */
	private void loadSprites() 
	{
		try 
		{
			// Delete everything
			releaseSprites();
			// Load images
			backImage = Image.createImage("/img/back" + (level * 4 / 10) + ".png");
			menuImage = Image.createImage("/img/gmenu.png");
			msgFrameImage = Image.createImage("/img/msg3.png");

			itemSprites = new SpriteSheet("/mi/items.mi");
			playerSprites = new SpriteSheet("/mi/player.mi");
			bearSprites = new SpriteSheet("/mi/bear.mi");
			boySprites = new SpriteSheet("/mi/boy.mi");
			manSprites = new SpriteSheet("/mi/man.mi");
			sexSprites = new SpriteSheet("/mi/sex.mi");
			// grandmaSprites is loaded only on level 0 and set to null by releaseSprites()
			// otherwise, so enemy type 6 may only appear on level 0.
			if (level == 0)
			{
				grandmaSprites = new SpriteSheet("/mi/grandma.mi");
			}
		
			addonSprites = new SpriteSheet("/mi/addon.mi");
			barSprites = new SpriteSheet("/mi/bar.mi");

			playerWidth = playerSprites.frameData[0][3];
			playerHeight = playerSprites.frameData[0][4];

			bearWidth = bearSprites.frameData[10][3];
			// The hit box of walking enemies is 1.5 times the frame height; the same width and
			// height are used for every walking enemy type.
			bearHeight = bearSprites.frameData[10][4] * 3 / 2;
		} 
		catch (Exception ex) 
		{
			System.out.println("Cannot load images");
		}

	}


	/**
	 * Release memory occupied by images and mi objects.
	 */
	private void releaseSprites() 
	{
		itemSprites = null;
		playerSprites = null;
		bearSprites = null;
		boySprites = null;
		manSprites = null;
		sexSprites = null;
		grandmaSprites = null;
		addonSprites = null;
		barSprites = null;
		backImage = null;
		msgFrameImage = null;
		return;
	}

	/**
	 * Load game level data.
	 */
	private void loadLevelData() 
	{
		int
			count;

		try 
		{

			isHurt = false;

			keysCollected[3] = keysCollected[2] = keysCollected[1] = keysCollected[0] = false;
			// Any value of 25 or more means no box-opening animation is running; render() plays it
			// only while [0] < 25.
			pickupState[0] = 255;

			InputStream in;
			in = getClass().getResourceAsStream("/levels/level" + level + ".dat");
			levelWidth = in.read();           //Level width
			in.read();                        //Skipped byte
			// Reserves 20 extra slots past the tile count in the file, so random crates can be
			// inserted without reallocating; slots left unused become type 255.
			count = in.read() + 20;       //Number of tiles +20 for random crates

			tileTypes = null;
			tileX = null;
			tileY = null;
			fallingObjectY = null;
			tileTypes = new int[count];
			tileX = new int[count];
			tileY = new int[count];
			fallingObjectY = new int[count][];

			//Read and set tile arrays
			Random rand;
			int rest = 20;

			rand = new Random();

			for (int i = 0; i < count; i++) 
			{
				// The bound moves forward each time a crate is inserted (rest shrinks), so every
				// tile in the file is still read. Example: 30 tiles in the file and 3 crates read
				// indices 0..32 and leave 17 slots at 255.
				if (i < count - rest) 
				{
					tileTypes[i] = in.read();
					//Change tile types
					if (tileTypes[i] >= 30 && tileTypes[i] <= 33) 
					{
						// Maps file types 30..33 to 36..39; types 36..38 are the tiles with
						// falling objects handled in render().
						tileTypes[i] += 6;
					} 
					else if (tileTypes[i] < 5 && level >= 5) 
					{
						// From level 5 on, types 0..4 become 42..46; items get the same shift
						// below.
						tileTypes[i] += 42;
					}

					tileX[i] = in.read() * TILEWIDTH;
					tileY[i] = in.read() * TILEWIDTH;
					fallingObjectY[i] = null;
					fallingObjectY[i] = new int[3];
					// Three falling objects start 0, 36 and 72 px below the tile top and move down
					// 3 px per frame in render().
					fallingObjectY[i][0] = tileY[i];
					fallingObjectY[i][1] = tileY[i] + 12 * 3;
					fallingObjectY[i][2] = tileY[i] + 12 * 6;

					//Randomly add a crate to a tile of type 0
					if ((rest > 0) && (tileTypes[i] == 0) && (rand.nextInt() % 4 == 0)) 
					{
						// Takes the next slot for the crate; the loop's own i++ then moves past
						// it, so the crate keeps the same position as the tile before it.
						i++;
						tileTypes[i] = 47 + Math.abs(rand.nextInt()) % 4;
						tileX[i] = tileX[i - 1];
						tileY[i] = tileY[i - 1];
						fallingObjectY[i] = null;
						fallingObjectY[i] = new int[3];
						fallingObjectY[i][0] = tileY[i];
						fallingObjectY[i][1] = tileY[i] + 12 * 3;
						fallingObjectY[i][2] = tileY[i] + 12 * 6;

						rest--;
					}
				} 
				else 
				{
					tileTypes[i] = 255;
				}
			}
			firstTileIndex = 0;

			//Add an items array
			count = in.read();

			itemTypes = null;
			itemX = null;
			itemY = null;
			itemTypes = new int[count];
			itemX = new int[count];
			itemY = new int[count];

			//Read and set item arrays
			for (int i = 0; i < itemTypes.length; i++) 
			{
				itemTypes[i] = in.read();

				//Change item types in later levels
				if (itemTypes[i] < 5 && level >= 5) 
				{
					itemTypes[i] += 42;
				}

				itemX[i] = in.read() * TILEWIDTH;
				itemY[i] = in.read() * TILEWIDTH;
			}
			firstItemIndex = 0;

			//Add a platforms array
			int platformNumber = in.read();

			// Drops references to the old arrays before the new ones are allocated, so the
			// previous level's data can be collected first.
			if (platformXs != null) 
			{
				for (int i = 0; i < platformXs.length; i++) 
				{
					platformXs[i] = null;
					platformYs[i] = null;
				}
			}

			platformXs = null;
			platformYs = null;

			platformXs = new int[platformNumber][];
			platformYs = new int[platformNumber][];

			//Read and set platform arrays
			for (int i = 0; i < platformNumber; i++) 
			{
				count = in.read();
				platformXs[i] = new int[count];
				platformYs[i] = new int[count];
				for (int j = 0; j < count; j++) 
				{
					//X position
					platformXs[i][j] = in.read() * TILEWIDTH;
					//Y position
					platformYs[i][j] = in.read() * TILEWIDTH;
				}
			}

			//Starting coordinates of player
			playerX = in.read() * TILEWIDTH;
			playerY = in.read() * TILEWIDTH;

			prevPlayerX = playerX;
			velX = 0;
			velY = 0;
			facingLeft = false;

			onPlatform = true;
			animTimer = 0;

			hitActive = false;
			// Drops the player straight down onto the nearest platform below the start point; [2]
			// is the distance to move.
			int[] fall = findPlatform(playerX, playerY);
			platformIndex = fall[0];
			platformSegment = fall[1];
			playerY += fall[2];

			messageLines = null;

			//Add an enemies array
			count = in.read();

			enemyTypes = null;
			enemyX = null;
			enemyY = null;
			enemyData = null;
			
			enemyTypes = new int[count];
			enemyX = new int[count];
			enemyY = new int[count];
			enemyData = new int[count][];

			enemyCount = 0;

			//Set enemy indeces
			for (int i = 0; i < enemyTypes.length; i++) 
			{
				//Enemy type
				enemyTypes[i] = in.read();
				//Enemy X position
				enemyX[i] = in.read() * TILEWIDTH;
				//Enemy Y position
				enemyY[i] = in.read() * TILEWIDTH;

				if (enemyTypes[i] == 0) 
				{
					//All bears walk the same way
					enemyData[i] = new int[4];
					enemyData[i][0] = 1;
					// The enemy must start above a platform, because updateEnemies() indexes
					// platformXs with the stored platform index.
					int[] land = findPlatform(enemyX[i], enemyY[i]);
					enemyData[i][1] = land[0];
					enemyData[i][2] = land[1];
					enemyData[i][3] = 0;
					enemyY[i] += land[2];

				} 
				else if (enemyTypes[i] == 1) 
				{
					//Man - store state, timer and resistance
					enemyCount++;
					enemyData[i] = new int[4];
					enemyData[i][0] = 0; //Frame / state
					enemyData[i][1] = 0; //Timer
					enemyData[i][2] = 0;
					// Only type 1 has a fourth byte in the file; every other enemy record is type,
					// x, y. Reading it for any other type would shift all later records.
					enemyData[i][3] = in.read(); //Resistance
				} 
				else if (enemyTypes[i] == 2 || enemyTypes[i] == 5 || enemyTypes[i] == 7 || enemyTypes[i] == 8) 
				{
					//Enemies walking along a platform
					enemyData[i] = new int[5];
					enemyData[i][0] = 1; //Direction
					int[] land = findPlatform(enemyX[i], enemyY[i]);
					enemyData[i][1] = land[0];
					enemyData[i][2] = land[1];
					enemyData[i][3] = 1; //Active flag
					enemyData[i][4] = 0; //Animation frame
					enemyY[i] += land[2];

				} 
				else if (enemyTypes[i] == 6) 
				{
					//Grandma
					enemyData[i] = null;

				} 
				else if (enemyTypes[i] >= 9 && enemyTypes[i] <= 20) 
				{
					//Spring
					enemyData[i] = new int[4];
					// Types 9..20 encode direction and power. type = (t-9)%4 picks direction,
					// power = (t-9)/4+1 is 1..3. Example t=14: type 1, power 2, so dx = dy =
					// 2*12*4*1 = 96 px of full travel.
					int type = (enemyTypes[i] - 9) % 4;
					int power = (enemyTypes[i] - 9) / 4 + 1;
					enemyData[i][0] = power * TILEWIDTH * 4 *
							((type == 0) ? 2 : ((type == 1) ? 1 : ((type == 2) ? 0 : -1)));
					enemyData[i][1] = power * TILEWIDTH * 4 *
							((type == 0) ? 0 : ((type == 1) ? 1 : ((type == 2) ? 2 : 1)));

					// The phase runs between 0 and SPRINGSTIFF, stepping by [3] in drawEnemies();
					// the spring offset is data*phase/SPRINGSTIFF, so full travel is reached at
					// phase 50.
					enemyData[i][2] = 0; //Spring phase
					enemyData[i][3] = 1; //Phase step
				}
			}

			//Show hint on game level
			if (level == 0) 
			{
				hintPos = 0;
				hintTimer = 0;
				hintLines = null;
				showHint = true;
			} else 
			{
				// -1 means no hint. While hintTimer is not -1, updatePlayer() blocks movement
				// keys, so level 0 starts with the controls locked until the hint ends.
				hintTimer = -1;
			}

			energy = 0;
			bobOffset = 0;
			bobDir = 1;
			pendingDx = 0;

			effects = null;
			effects = new int[5][];
			for (int i = 0; i < effects.length; i++) {
				effects[i] = null;
			}
			//Set up camera immediately
			cameraX = playerX - Main.canvas.width / 2 + Main.canvas.width / 4;
			cameraY = 0;
			prevCameraX = cameraX;
			prevCameraY = 0;
			updateCamera();
			//Show level opening message
			stateTimer = 25;
			gameState = 0;

			in.close();

		} 
		catch (Exception ex) 
		{
			System.out.println("Cannot load level");
		}

	}


	/**
	 * Break up the string into lines so that it fits in message box.
	 * @param msg The text to break up
	 * @return Array of lines
	 */
	private static String[] wrapText(String msg) 
	{
		// Splits on '\n', drops '\r', and when a line grows past 12 characters cuts it at the last
		// space in that line, or before the 13th character when it has none. The space at the cut
		// is skipped unless it is the last character.
		Vector lines;

		int
			breakChar,
			i;

		char
			chars[];

		String
			line;

		lines = new Vector();
		chars = msg.toCharArray();
		line = new String();
		breakChar = 0;

		// breakChar holds the position of the last space within the current line, 0 for none.
		for (i = 0; i < chars.length; ++i) 
		{
			if (chars[i] == ' ') 
			{
				breakChar = line.length();
			}

			if (chars[i] != '\n') 
			{
				if (chars[i] != '\r') 
				{
					line += chars[i];
				}

				if (line.length() > 12) 
				{
					// A line with no space is cut before the character that overflows
					boolean atSpace = breakChar > 0;
					if (!atSpace) 
					{
						breakChar = line.length() - 1;
					}
					lines.addElement(line.substring(0, breakChar));
					//Jump over space if line was broken not by "\n"
					if (atSpace && (i < chars.length - 1)) 
					{
						breakChar++;
					}

					line = line.substring(breakChar);
					breakChar = 0;
				}
			} 
			else 
			{ //Line was broken by "\n"
				lines.addElement(line);
				line = "";
				breakChar = 0;
			}
		}

		// Keeps the last partial line; an empty or all-newline message gives no trailing empty
		// line.
		if (line.length() > 0) 
		{
			lines.addElement(line);
		}

		//Convert Vector to String[]
		String[] result = new String[lines.size()];
		for (i = 0; i < result.length; ++i) 
		{
			result[i] = (String) lines.elementAt(i);
		}
		return result;
	}


	/**
	 * Infinite cycle for game thread, movement, animation.
	 */
	public final void run() {
		int
			framePeriod;       //Time spent drawing frame

		long
			frameStartTimer;   //Time when frame drawing started

		try 
		{
			while (true) 
			{
				// Canvas state 2 means the game is running; in any other state the thread only
				// polls once per second.
				if (Main.canvas.state == 2) 
				{
					frameStartTimer = System.currentTimeMillis();
					if (gameState == 1)
					{
						updatePlayer();
						updateCamera();
						updateEnemies();
						updateEffects();

					} 
					else if (gameState == 0) 
					{ //Message if new level is starting
						stateTimer--;
						if (stateTimer <= 0) 
						{
							gameState = 1;
							//Show game opening messages
							Random rand = new Random();
							messageLines = wrapText(Main.strings[13 + Math.abs(rand.nextInt()) % 4]);
							messageTimer = 25;
							score = 0;
						}

					} 
					else if (gameState == 2) 
					{ //Level completed
						stateTimer--;
						if (stateTimer <= 0) 
						{
							// Level 9 is the last one; menu progress stores the highest level
							// reached and is saved only when it grows.
							if (level < 9) 
							{
								//Go to next level if not last level
								if (level + 1 > Main.menu.progress) 
								{
									Main.menu.progress = level + 1;
									Main.menu.saveSettings();
								}
								
								enterLevel(level + 1);
								Main.music.playTrack(1);
							} 
							else 
							{
								//All levels finished
								gameState = 4;
								try 
								{
									// Game sprites are released before the final image is loaded;
									// render() draws only finalImage in state 4.
									releaseSprites();
									finalImage = Image.createImage("/img/final.png");
									// Play final music
									Main.music.playTrack(4);
								} 
								catch (Exception ex) 
								{
								}
							}
						}

					} 
					else if (gameState == 3) 
					{ //Game over
						stateTimer--;
						// Clears movement flags so the game-over screen gets no held keys.
						upPressed = false;
						downPressed = false;
						leftPressed = false;
						rightPressed = false;
						if (stateTimer <= 0) 
						{
							Main.menu.openMenu(0);
						}
					}

					// serviceRepaints() blocks until render() is done, and render() also advances
					// tiles, boxes, the hurt timer and message timers, so each loop pass advances
					// them once.
					Main.canvas.repaint();
					Main.canvas.serviceRepaints();

					framePeriod = (int) (System.currentTimeMillis() - frameStartTimer);

					//Measure time spent for drawing
					totalTime += framePeriod;
					frameCount++;

					// Pads each frame to 50 ms, so the game runs at up to 20 frames per second and
					// timers of 25 last about 1.25 s.
					if (50 > framePeriod) 
					{
						Thread.sleep(50 - framePeriod);
					}

				} 
				else 
				{
					Thread.sleep(1000);
				}
			}
		} 
		catch (Exception ex) 
		{
			System.out.println("Game run exception");
			ex.printStackTrace();
			return;
		}

	}


	/**
	 * Calculate the platform on which the sprite should fall.
	 * @param x Horizontal position of the sprite
	 * @param y Vertical position of the sprite
	 * @return Array of three numbers: index of platform (-1 if none), segment and Y distance to be fallen
	 */
	private int[] findPlatform(int x, int y) {
		int
			newY = 65536,     //Vertical coordinate of the found platform
			newPlat = -1,     //Index of found platform
			newSeg = -1;      //Segment of found platform

		for (int i = 0; i < platformXs.length; i++) {
			//If the platform is a vertical platform, then skip it
			if ((platformXs[i].length == 2) && (platformXs[i][0] == platformXs[i][1])) {
				continue;
			}
			if ((x >= platformXs[i][0]) && (x < platformXs[i][platformXs[i].length - 1])) {
				for (int j = 0; j < platformXs[i].length - 1; j++) {
					if ((x >= platformXs[i][j]) && (x < platformXs[i][j + 1])) {
						//This is the j-th segment
						int newY1;
						// A negative distance means this segment lies above the point, so it
						// cannot be landed on.
						if ((newY1 = platformY(x, y, i, j)) < 0) {
							break;
						}

						//Check that is is the nearest platform
						if (newY1 < newY) {
							newY = newY1;
							newPlat = i;
							newSeg = j;
						}

						//Other segments cannot contain x coordinate
						break;
					}
				}          //next segment
			}
		}

		int
			result[] = new int[3];
		result[0] = newPlat;
		result[1] = newSeg;
		result[2] = newY;

		return result;
	}


	/**
	 * Calculate the difference between points x,y and the line to the
	 * platform segment j.
	 * @param x Horizontal coordinate
	 * @param y Vertical coordinate
	 * @param platform Index of platform
	 * @param segment Segment of platform
	 * @return Calculated value
	 */
	private int platformY(int x, int y, int platform, int segment) {
		int
			dy;
		//Calculate the difference between player coords and the platform line

		dy = platformYs[platform][segment] - y +
				((platformYs[platform][segment + 1] - platformYs[platform][segment]) *
						(x - platformXs[platform][segment])) /
						(platformXs[platform][segment + 1] - platformXs[platform][segment]);

		//Return the calculated difference
		return dy;
	}


	/**
	 * Update player movement.
	 */
	private void updatePlayer() 
	{
		boolean
			slide;
		//Read hint
		if (hintTimer == 0) 
		{
			if (hintPos != 0) 
			{
				showHint = false;
			}

			// Hint text is split by '|'; each part is shown for 25 frames, and after the first
			// part the hint box moves from the player to the grandma.
			int newPos = Main.strings[48].indexOf("|", hintPos);

			if (newPos == -1) 
			{
				hintTimer = -1;
				hintLines = null;
			} else 
			{
				hintLines = wrapText(Main.strings[48].substring(hintPos, newPos));
				hintPos = newPos + 1;
				hintTimer = 25;
			}
		} 
		else if (hintTimer > 0) 
		{
			hintTimer--;
		}

		// Applies a pending energy change at up to 50 per frame. Example: pendingDx = 130 adds 50,
		// 50, then 30.
		if (pendingDx >= 50) 
		{
			energy += 50;
			pendingDx -= 50;
		} 
		else if (pendingDx <= -50) 
		{
			energy -= 50;
			pendingDx += 50;
		} 
		else 
		{
			energy += pendingDx;
			pendingDx = 0;
		}
		if (energy < 0) 
		{
			energy = 0;
		} 
		else if (energy > 10000) 
		{
			energy = 10000;
		}

		// Movement and throwing are locked while hurt, during seduction (1), bear attack (2),
		// enemy attack (4) and while a hint runs.
		if (isHurt || (actionState == 1) || (actionState == 2) || (actionState == 4) ||
				(hintTimer != -1)) 
		{
			upPressed = false;
			leftPressed = false;
			rightPressed = false;
			actionPressed = false;
		}

		//Count down messages timer
		if (messageTimer > 0) 
		{
			messageTimer--;
			if (messageTimer == 0) 
			{
				messageLines = null;
			}
		}
		
		slide = false;

		//Check whether the player is on a vertical platform
		if (onPlatform && (platformXs[platformIndex].length == 2) && (platformXs[platformIndex][0] == platformXs[platformIndex][1])) 
		{
			slide = true;
		} 
		else if (actionPressed && !hitActive) 
		{
			//Throw an object
			animTimer = 32;
			actionPressed = false;
			hitActive = true;
			hitPhase = 0;
			hitX = playerX;
			hitY = playerY - playerHeight * 2 / 3;
			hitSpeed = TILEWIDTH / 2 * ((facingLeft) ? -1 : 1);
		}

		//Move thrown object
		if (hitActive) 
		{
			if (hitPhase == 0) 
			{
				hitX += hitSpeed;
			} 
			else 
			{
				hitPhase++;
				if (hitPhase > 8) 
				{
					hitActive = false;
				}
			}

			//Stop the thrown object when it leaves the screen
			if (hitX - cameraX < 0 || hitX - cameraX >= Main.canvas.width) 
			{ 

				hitActive = false;
			}
		}

		//Down key interrupts the seduction
		if (downPressed && (actionState == 1)) 
		{
			downPressed = false;
			actionState = 0;
		}
		
		//Recede energy
		if (energy >= 5) 
		{
			// Energy decays by 5 per frame; this runs after the clamp above, so seduction can push
			// energy over 10000 and trigger the check below.
			energy -= 5;
		}

		if ((actionState == 1) || (actionState == 2) ||(actionState == 4)) 
		{
			if (actionState == 1) 
			{
				// Gain per frame is 128/(1+resistance). Example: resistance 3 gives 32-5 = 27 net,
				// so 10000 takes about 371 frames, roughly 18.5 s.
				energy += 128 / (1 + enemyData[targetIndex][3]);
				animCounter++;
				if (energy >= 10000) 
				{
					score--;
					energy = 0;
					enemyCount--;
					if (enemyCount == 0) 
					{
						gameState = 2;
						stateTimer = 25;
						return;
					}
					actionState = 0;
					animTimer = 0;
					// Man state 5 means seduced; states below 4 are resting and can be seduced
					// again.
					enemyData[targetIndex][0] = 5;

					Random rand = new Random();
					messageLines = wrapText(Main.strings[26 + Math.abs(rand.nextInt()) % 8]);
					messageTimer = 25;
				}
			} 
			else if ((actionState == 2) && (animTimer >= 50)) 
			{
				Random rand = new Random();
				messageLines = wrapText(Main.strings[57 + Math.abs(rand.nextInt()) % 4]);
				messageTimer = 25;
				animCounter = 0;
				// Man state 4 is drawn as frame 8 and makes him speak when the player walks into
				// him.
				enemyData[targetIndex][0] = 4;
				actionState = 3;
				score--;
				energy = 0;
				enemyCount--;
				if (enemyCount == 0) 
				{
					gameState = 2;
					stateTimer = 25;
					actionState = 0;
					animTimer = 0;
					return;
				}


			} 
			else if ((actionState == 4) && (animTimer >= 40)) 
			{
				Random rand = new Random();
				messageLines = wrapText(Main.strings[61 + Math.abs(rand.nextInt()) % 3]);
				messageTimer = 25;
				animCounter = 0;
				actionState = 3;
			} 
			else 
			{
				// States 1 and 2 end the update here, so the player does not move; state 4
				// continues with keys already cleared.
				animTimer++;
				if (actionState != 4) 
				{
					return;
				}
			}

		} 
		else if (actionState == 3) 
		{ //Animation of loosing
			// Game over is checked before the life is taken, so losing with zero lives ends the
			// game.
			if (lives == 0) 
			{
				 //Show game over message
				gameState = 3;
				Main.music.playTrack(3);
				stateTimer = 25;
				return;

			} 
			else 
			{
				// The life is taken only on the first frame of the 100-frame losing animation.
				if (animCounter == 0) 
				{
					lives--;
					energy = 0;
				}
				if (animCounter >= 100) 
				{
						actionState = 0;
				} 
				else 
				{
					animCounter++;
				}
			}
		}

		//Handle keys in normal way
		if (leftPressed) 
		{
			velX--;
			facingLeft = true;
		} 
		else if (rightPressed) 
		{
			velX++;
			facingLeft = false;
		} 
		else 
		{
			if (velX > 0) 
			{
				velX--;
			} 
			else if (velX < 0) 
			{
				velX++;
			}
		}
		//Limit horizontal speed
		if (velX > 4) 
		{
			velX = 4;
		}
		if (velX < -4) 
		{
			velX = -4;
		}

		playerX += velX;
		//Throw animation timer
		if ((actionState != 4) && (animTimer >= 32)) 
		{
			animTimer++;
			if (animTimer >= 36) 
			{
				animTimer = 0;
			}
		}

		//Player rides a spring; any direction key releases him
		if (actionState == 5) 
		{
			if (upPressed) 
			{
				actionState = 0;
				onPlatform = false;
				velY = -7;
				platformIndex = -1;
				return;
			}
			if (rightPressed) 
			{
				actionState = 0;
				onPlatform = false;
				velY = -7;
				platformIndex = -1;
				return;
			}

			if (leftPressed) 
			{
				actionState = 0;
				onPlatform = false;
				velY = -7;
				platformIndex = -1;
				return;
			}

			int xF = enemyX[platformIndex] + (enemyData[platformIndex][0] * enemyData[platformIndex][2] / SPRINGSTIFF);
			int yF = enemyY[platformIndex] + (enemyData[platformIndex][1] * enemyData[platformIndex][2] / SPRINGSTIFF);
			// The rider is placed one tile right of the spring's current point.
			playerX = xF + TILEWIDTH;
			playerY = yF;

			return;
		}
		//Check whether the falling player lands on a spring
		if (!onPlatform && (velY > 0)) 
		{
			for (int i = 0; i < enemyX.length; i++) 
			{
				if ((enemyTypes[i] < 9) || (enemyTypes[i] > 20)) 
				{
					continue;
				}



				int
					xF = enemyX[i] + (enemyData[i][0] * enemyData[i][2] / SPRINGSTIFF),
					yF = enemyY[i] + (enemyData[i][1] * enemyData[i][2] / SPRINGSTIFF);

				//Check that the spring is not too far
				if (Math.abs(playerX - xF - TILEWIDTH / 2) >= TILEWIDTH) 
				{
					continue;
				}
				if (Math.abs(playerY - yF) >= TILEWIDTH) 
				{
					continue;
				}
				if (velY > 0) 
				{
					actionState = 5;
					platformIndex = i;
					return;
				}
			}
		}

		//Handle vertical movement

		if (slide) 
		{
			//Player climbs up or down the vertical platform
			if (upPressed) 
			{
				velY--;
				leftPressed = false;
				rightPressed = false;
			} 
			else if (downPressed) 
			{
				velY++;
				leftPressed = false;
				rightPressed = false;
			} 
			else 
			{
				if (velY > 0) 
				{
					velY--;
				} 
				else if (velY < 0) 
				{
					velY++;
				}
			}

			//Limit vertical speed
			if (velY > 4) 
			{
				velY = 4;
			}
			if (velY < -4) 
			{
				velY = -4;
			}

			//Leave the vertical platform sideways
			if (leftPressed || rightPressed) 
			{
				int[] land = findPlatform(playerX, playerY);
				platformIndex = land[0];
				platformSegment = land[1];
				onPlatform = false;
			}
		} 
		else 
		{
			if (upPressed && onPlatform) 
			{
				boolean manNearby = false;
				for (int i = 0; i < enemyX.length; i++) 
				{
					if (enemyTypes[i] == 1) 
					{ //Man (can be seduced only when resting)
						if (enemyData[i][0] >= 4) 
						{
							continue;
						}
						//If player is close to the man
						if (Math.abs(playerX - enemyX[i]) <= TILEWIDTH)
						{
							if (Math.abs(playerY - enemyY[i]) <= TILEWIDTH)
							{
								if (score > 0) 
								{
									//Random strength of the seduction
									attackStrength = Math.abs(new Random().nextInt()) % (level == 0 ? 1 : level < 3 ? 2 : level < 5 ? 3 : level < 8 ? 4 : 5);
									if (attackStrength >= 5) 
									{
										attackStrength = 4;
									}
									manNearby = true;
									targetIndex = i;
									scrollDir = 0;
									pictureOffsetX = 0;
									actionState = 1;
									break;
								} 
								else 
								{
									upPressed = false;
									Random rand = new Random();
									messageLines = wrapText(Main.strings[35 + Math.abs(rand.nextInt()) % 4]);
									messageTimer = 25;
									manNearby = true;
									break;
								}
							}
						}
					}

				}              //next index

				if (manNearby) 
				{
					return;
				}

				//Jump
				onPlatform = false;
				// Jump speed -7 with gravity +1 per frame; this frame already moves the player up
				// 7 px.
				velY = -7;
				playerY += velY;
			}
		}

		//Floor the player coords
		if (playerX < 0) 
		{
			playerX = 0;
		}
		if (playerX >= levelWidth * TILEWIDTH) 
		{
			playerX = levelWidth * TILEWIDTH - 1;
		}
		

		// The loop runs at most twice: when a falling player lands back on the previous platform
		// or grabs a vertical one, onPlatform is set and the next pass recomputes velY on that
		// platform.
		do 
		{
			if (onPlatform) 
			{
				if (slide) 
				{
					//Animate climbing player
					if (actionState != 4) 
					{
						if (animTimer < 4) 
						{
							animTimer = 8;
						}
						animTimer = (velY == 0) ? 8 : 8 + ((animTimer - 7) % 6);
					}
					velX = 0;

					//Keep player on the vertical platform
					playerX = platformXs[platformIndex][0];

				} 
				else 
				{
					//Animate player standing or walking
					if (actionState != 4) 
					{
						if (animTimer < 32) 
						{
							animTimer = (velX == 0) ? 0 : ((animTimer + 1) % 8);
						}
					}

					//Move player along the platform
					if (playerX < platformXs[platformIndex][platformSegment]) 
					{
						platformSegment--;
					} 
					else if (playerX >= platformXs[platformIndex][platformSegment + 1]) 
					{
						platformSegment++;
					}

					if ((platformSegment < 0) || (platformSegment >= platformXs[platformIndex].length - 1)) 
					{
						//Player runs off the platform
						onPlatform = false;
						platformIndex = -1;
					}

					if (onPlatform) 
					{
						// velY becomes the exact distance to the platform line, so the player
						// follows slopes.
						velY = platformY(playerX, playerY, platformIndex, platformSegment);
					}
					//Check whether we have any vertical platform to climb down
					if (downPressed) 
					{
						for (int i = 0; i < platformXs.length; i++) 
						{
							// Climbing down needs the player within half a tile of the vertical
							// platform's x and within its height range.
							if ((platformXs[i].length == 2) && (platformXs[i][0] == platformXs[i][1]) &&(Math.abs(playerX - platformXs[i][0]) < TILEWIDTH / 2)) 
							{
								//If player is within the height of the platform
								if ((playerY >= platformYs[i][0]) && (playerY < platformYs[i][1])) 
								{
									//Start climbing the vertical platform
									onPlatform = true;
									platformIndex = i;
									platformSegment = 0;
									slide = true;
									break;
								}
							}
						}
					}
					
				}
				break;
			}

			if (onPlatform) 
			{
				continue;
			} 

			//Player is falling down until welcomed by the ground
			velY += 1;

			//Find the platform under the player's feet
			int[] land = findPlatform(playerX, playerY);

			// A platform farther away than this frame's fall is not reached yet; otherwise velY is
			// cut to the exact distance so the player lands on it.
			if (land[2] > velY) 
			{
				//Check whether the previous platform is still under the player
				int newY;
				// A negative value means the player is already below the previous platform's line,
				// so he is set back onto it.
				if ((platformIndex >= 0) && ((newY = platformY(playerX, playerY, platformIndex, platformSegment)) < 0)) 
				{
					land[2] = newY;
					playerY += land[2];
					onPlatform = true;
					upPressed = false;
				} 
				else 
				{
					platformIndex = land[0];
					platformSegment = land[1];

					//Check whether the player catches a vertical platform
					for (int i = 0; i < platformXs.length; i++) 
					{
						if ((platformXs[i].length == 2) && (platformXs[i][0] == platformXs[i][1]) && (Math.abs(playerX - platformXs[i][0]) < TILEWIDTH / 2)) 
						{
							//If player is within the height of the platform
							if ((playerY >= platformYs[i][0]) && (playerY < platformYs[i][1])) 
							{

								if (velY < 0) 
								{
									playerX = platformXs[i][0];
								}

								//Check whether player has passed through the vertical platform
								if (!slide && (((playerX - platformXs[i][0]) * (playerX - velX - platformXs[i][0])) <= 0)) 
								{
									//Start climbing the vertical platform
									onPlatform = true;
									platformIndex = i;
									platformSegment = 0;
									slide = true;
									break;
								}
							}
						}
					}

					if (!onPlatform) 
					{
						break;
					}
				}

			} else {
				velY = land[2];
				onPlatform = true;
				platformIndex = land[0];
				platformSegment = land[1];
				upPressed = false;

				break;
			}
		} while (true);

		playerY += velY;
		if (slide && onPlatform) {
			//Crop position when moving vertically
			if (playerY < platformYs[platformIndex][0]) {
				playerY = platformYs[platformIndex][0];
				upPressed = false;
				velY = 0;
			} else if (playerY > platformYs[platformIndex][1]) {
				playerY = platformYs[platformIndex][1];
				downPressed = false;
				velY = 0;
			}
		}    //if

		//Collect bonus items
		for (int i = 0; i < itemTypes.length; i++) 
		{
			// Only item type 8 is collected; the player box is playerWidth wide and reaches
			// playerHeight up from the bottom centre.
			if (itemTypes[i] == 8)
			{
				//If item is within the width of the player
				if ((playerX + playerWidth / 2 >= itemX[i]) && (playerX - playerWidth / 2 < itemX[i]))
				{ 
					if ((playerY >= itemY[i]) && (playerY - playerHeight < itemY[i]))
					{ 
						itemTypes[i] = 255;

						score++;
					}
				}
			}
		}

		//Bobbing animation
		bobOffset += bobDir;
		// bobOffset swings between -3 and 3, one step per frame.
		if ((bobOffset > 2) || (bobOffset < -2)) 
		{
			bobDir = -bobDir;
		}
	}


	/**
	 * Update position of camera
	 */
	private void updateCamera() 
	{
		int
			newCameraX = 0;     //Target camera X coordinate

		//Remember camera position of the previous frame
		prevCameraX = cameraX;
		prevCameraY = cameraY;

		//New camera coords: top-left corner of the screen
		if ((actionState == 0) || (actionState == 3) || (actionState == 5)) 
		{
			// The camera aims a quarter screen ahead of the player's facing; during seduction or
			// attacks it centres on the man or the attacker.
			newCameraX = playerX - Main.canvas.width / 2 + Main.canvas.width / 4 * ((facingLeft) ? -1 : 1);
		} 
		else 
		{
			if (actionState == 4) 
			{
				newCameraX = enemyX[attackIndex] - Main.canvas.width / 2;
			} 
			else 
			{
				newCameraX = enemyX[targetIndex] - Main.canvas.width / 2;
			}
		}

		//Move camera horizontaly
		cameraX += playerX - prevPlayerX;

		//Smooth transition of horizontal camera position
		if (cameraX > newCameraX + 6) 
		{
			cameraX -= 6;
		} 
		else if (cameraX < newCameraX - 6) 
		{
			cameraX += 6;
		} 
		else if (cameraX > newCameraX) 
		{
			cameraX = newCameraX;
		} 
		else if (cameraX < newCameraX) 
		{
			cameraX = newCameraX;
		}
		
		prevPlayerX = playerX;

		// Places the player's feet playerHeight below the screen's centre; the vertical position
		// is not clamped.
		cameraY = playerY - Main.canvas.height / 2 - playerHeight;

		if ((actionState == 1) || (actionState == 2)) 
		{
			//Shake the camera
			Random rand = new Random();
			// nextInt()%2 is -1, 0 or 1, so the camera shakes by up to 2 px each axis.
			cameraX += (rand.nextInt() % 2) * 2;
			cameraY += (rand.nextInt() % 2) * 2;
		}
		
		//Crop camera to bounds
		if (cameraX < 0) 
		{
			cameraX = 0;
		}
		if (cameraX + Main.canvas.width > levelWidth * TILEWIDTH) 
		{
			cameraX = levelWidth * TILEWIDTH - Main.canvas.width;
		}
	}


	/**
	 * Update motion of enemies.
	 */
	private void updateEnemies() {
		for (int i = 0; i < enemyX.length; i++) {
			if (enemyTypes[i] == 0) { //Bear
				//The bear which is attacking stays in place
				if ((actionState == 2) && (attackIndex == i)) {
					continue;
				}
				//Move bear along the platform

				enemyX[i] += enemyData[i][0];

				//Check whether the thrown object hits the bear
				if ((nameTimer == 0) && hitActive) {
					if ((hitX >= enemyX[i] - bearWidth / 2) && (hitX < enemyX[i] + bearWidth / 2)) {
						if ((hitY < enemyY[i]) && (hitY >= enemyY[i] - bearHeight)) {
							//Show message above the bear
							Random rand = new Random();
							nameLines = wrapText(Main.strings[50 + Math.abs(rand.nextInt()) % 6]);
							nameIndex = i;
							nameTimer = 25;
							hitPhase = 1;
							hitIndex = i;
						}
					}
				}

				//Move the seduction picture away from the approaching bear
				if ((actionState == 1) &&
						(Math.abs(enemyX[i] - enemyX[targetIndex]) <= Main.canvas.width / 4) &&
						(Math.abs(enemyY[i] - enemyY[targetIndex]) <= TILEWIDTH * 2)) {
					// The seduction picture slides away from the side the bear comes from.
					scrollDir = (enemyX[i] > enemyX[targetIndex]) ? -1 : 1;
				}

				//If bear is near to the seduced man
				if ((actionState == 1) &&
						(Math.abs(enemyX[i] - enemyX[targetIndex]) <= TILEWIDTH) &&
						(Math.abs(enemyY[i] - enemyY[targetIndex]) <= TILEWIDTH * 2)) {
					// When the bear's previous position was more than a tile away, it steps back
					// and its counter grows; after 25 such frames, or at once when it was already
					// close, it attacks.
					if (Math.abs((enemyX[i] - enemyData[i][0]) - enemyX[targetIndex]) > TILEWIDTH) {
						enemyX[i] -= enemyData[i][0];
						enemyData[i][3]++;
						if (enemyData[i][3] > 25) {
							enemyData[i][3] = 25;
							//Bear starts to attack
							actionState = 2;
							animTimer = 0;
							attackIndex = i;
						}
					} else {
						//Bear starts to attack
						actionState = 2;
						animTimer = 0;
						attackIndex = i;
					}
				} else {
					// Away from the man the counter is cut to 12 and falls by 1 per frame to 0;
					// drawEnemies() draws the close frame from 10 upward.
					if (enemyData[i][3] > 12) {
						enemyData[i][3] = 12;
					}
					enemyData[i][3]--;
					if (enemyData[i][3] < 0) {
						enemyData[i][3] = 0;
					}
				}

				//Move to the neighbour segment if needed
				if (enemyX[i] < platformXs[enemyData[i][1]][enemyData[i][2]]) {
					enemyData[i][2]--;
				} else if (enemyX[i] >= platformXs[enemyData[i][1]][enemyData[i][2] + 1]) {
					enemyData[i][2]++;
				}

				//Check whether we are ahead from left or right edge of platform
				if ((enemyData[i][2] < 0) || (enemyData[i][2] >= platformXs[enemyData[i][1]].length - 1)) {
					enemyData[i][0] = -enemyData[i][0]; //Turn around the bear
					enemyX[i] += enemyData[i][0];
					enemyData[i][2] = (enemyData[i][2] < 0) ? 0 : (platformXs[enemyData[i][1]].length - 2);
				}

				enemyY[i] += platformY(enemyX[i], enemyY[i], enemyData[i][1], enemyData[i][2]);

			} else if (enemyTypes[i] == 1) { //Man
				//Change resting frame from time to time
				if (enemyData[i][0] < 4) {
					// Resting men pick a random frame 0..3 every 25 frames.
					enemyData[i][1]++;
					if (enemyData[i][1] >= 25) {
						Random r = new Random();
						enemyData[i][0] = Math.abs(r.nextInt()) % 4; //Frame
						enemyData[i][1] = 0; //Time

					}

					continue;
				}
			
				if ((enemyData[i][0] == 4) &&
						(messageTimer == 0) &&
						(!(((playerX + playerWidth) < enemyX[i]) || ((playerX - playerWidth) >= enemyX[i])))) {
					//Make sure the man is near the player
					if ((playerY < enemyY[i] - TILEWIDTH) || (playerY - playerHeight >= enemyY[i])) {
						continue;
					}
					
					//Only when the player has just walked into the man
					if (((playerX + playerWidth - velX) < enemyX[i]) || ((playerX - playerWidth - velX) >= enemyX[i])) {
						Random rand = new Random();
						messageLines = wrapText(Main.strings[42 + Math.abs(rand.nextInt()) % 6]);
						messageTimer = 25;
					}
				}
			}
			 else if ((enemyTypes[i] == 2) || (enemyTypes[i] == 5) || (enemyTypes[i] == 7) || (enemyTypes[i] == 8)) 
			 { 
				// Skip if enemy is knocked down or is attacking the player
				if ((enemyData[i][3] != 1) || ((actionState == 4) && (attackIndex == i))) {
					continue;
				}

				//Move enemy along the platform
				enemyX[i] += enemyData[i][0];

				// The walk frame counter runs 0..8 and is drawn as frame/3, giving three frames.
				enemyData[i][4] = (enemyData[i][4] + 1) % 9;

				//Move to the neighbour segment if needed
				if (enemyX[i] < platformXs[enemyData[i][1]][enemyData[i][2]]) {
					enemyData[i][2]--;
				} else if (enemyX[i] >= platformXs[enemyData[i][1]][enemyData[i][2] + 1]) {
					enemyData[i][2]++;
				}

				//Check whether we are ahead from left or right edge of platform
				if ((enemyData[i][2] < 0) || (enemyData[i][2] >= platformXs[enemyData[i][1]].length - 1)) {
					enemyData[i][0] = -enemyData[i][0]; //Turn around
					enemyX[i] += enemyData[i][0];
					enemyData[i][2] = (enemyData[i][2] < 0) ? 0 : (platformXs[enemyData[i][1]].length - 2);
				}

				enemyY[i] += platformY(enemyX[i], enemyY[i], enemyData[i][1], enemyData[i][2]);

				//Check whether enemy attacks player
				if ((actionState == 0) && !isHurt && onPlatform &&
						(platformXs[platformIndex][0] != platformXs[platformIndex][1])) 
				{

					if (!((enemyX[i] + bearWidth / 2 < playerX - playerWidth / 2) || (enemyX[i] - bearWidth / 2 >= playerX + playerWidth / 2))) 
					{
						if (!((enemyY[i] < playerY - playerHeight) || (enemyY[i] - 12 >= playerY))) 
						{ 

							//Turn to face the player
							if (((enemyX[i] < playerX) && (enemyData[i][0] < 0)) ||
									((enemyX[i] > playerX) && (enemyData[i][0] > 0))) 
							{
								enemyData[i][0] = -enemyData[i][0];
							}

							//Enemy attacks player
							animTimer = 0;
							velX = 0;
							attackIndex = i;
							actionState = 4;
							// Skips the hit test, so an attacking enemy cannot be knocked down on
							// the same frame.
							continue;
						}
					}
				}

				//Check whether the thrown object hits the enemy
				if (hitActive) {
					if ((hitX >= enemyX[i] - bearWidth / 2) && (hitX < enemyX[i] + bearWidth / 2)) {
						if ((hitY < enemyY[i]) && (hitY >= enemyY[i] - bearHeight)) {
							//Knock down the enemy
							enemyData[i][3] = 0;
							hitPhase = 1;
							hitIndex = i;
							Random rand = new Random();
							messageLines = wrapText(Main.strings[17 + Math.abs(rand.nextInt()) % 9]);
							messageTimer = 25;
						}
					}
				}
			}
		}

	}


	/**
	 * Update animations of special effects.
	 */
	private void updateEffects() 
	{
		int
			activeEffects = 0,    //Number of currently active visual effects
			freeSlot = 0;

		Random rand = new Random();


		for (int i = 0; i < effects.length; i++) 
		{
			if (effects[i] != null) 
			{ 
				effects[i][1] += effects[i][3];
				effects[i][2] += effects[i][4];
				
				//Toggle animation frame
				if (effects[i][0] >= 3) 
				{
					effects[i][5] = (effects[i][5] + 1) % 2;
				}

				if (effects[i][0] < 3) 
				{ //Effect falling down with random sideways movement
					if (rand.nextInt() % 3 == 0) 
					{
						// nextInt()%12 adds -11..11 to the sideways speed on about a third of the
						// frames; it then decays by 1 per frame.
						effects[i][3] += rand.nextInt() % 12;
					}
					if (effects[i][3] > 0) 
					{
						effects[i][3]--;
					} 
					else if (effects[i][3] < 0) 
					{
						effects[i][3]++;
					}

					// Moves the effect 0.8 px against each pixel of camera movement, giving a
					// parallax layer.
					effects[i][1] += ((prevCameraX - cameraX) * 8);
					effects[i][2] += ((prevCameraY - cameraY) * 8);

					//If effect goes off the screen (from below) then delete this effect
					if (effects[i][2] >= Main.canvas.height * 10) 
					{
						effects[i] = null;
					}

				} 
				else if (effects[i][0] == 3) 
				{        //Effect moving to the right with random vertical movement
					if (rand.nextInt() % 3 == 0) 
					{
						effects[i][4] += rand.nextInt() % 12;
					}
					if (effects[i][4] > 0) 
					{
						effects[i][4]--;
					} 
					else if (effects[i][4] < 0) 
					{
						effects[i][4]++;
					}

					effects[i][1] += ((prevCameraX - cameraX) * 8);
					effects[i][2] += ((prevCameraY - cameraY) * 8);

					//If effect goes off the screen (to the right) then delete this effect
					if (effects[i][1] >= Main.canvas.width * 10) 
					{
						effects[i] = null;
					}
				}


				activeEffects++;
			} 
			else 
			{
				// Ends as the last free slot; a new effect goes there.
				freeSlot = i;
			}
		}      //next effect

		//No free slot for a new effect
		if (activeEffects == effects.length) {
			return;
		}

		int type = -1;

		//Spawn effects
		if ((type = Math.abs(rand.nextInt()) % 50) < 4) 
		{
			effects[freeSlot] = new int[6];
			effects[freeSlot][5] = 0;

			//The type of special effect
			effects[freeSlot][0] = type;
	
			if (type < 3) 
			{
				//X coordinate
				effects[freeSlot][1] = Math.abs(rand.nextInt()) % (Main.canvas.width * 10);
				effects[freeSlot][2] = 0;
				//Speed on side
				effects[freeSlot][3] = 0;
				//Speed down
				effects[freeSlot][4] = 12;
			} 
			else 
			{
				if (type != 3) 
				{
					return;
				}
				//X coordinate
				effects[freeSlot][1] = 0;
				//Y coordinate
				effects[freeSlot][2] = Math.abs(rand.nextInt()) % (Main.canvas.height * 10);
				//Speed on side
				effects[freeSlot][3] = 24;
				//Speed down
				effects[freeSlot][4] = 0;
			}
		}

	}


	/**
	 * Draw game to canvas graphics.
	 * @param tg Graphics object
	 */
	public final void render(Graphics tg) 
	{
		//Draw background
		if (gameState == 4)
		{
			tg.drawImage(finalImage, (Main.canvas.width - finalImage.getWidth()) / 2, (Main.canvas.height - finalImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
			return;
		}
		
		// The background scrolls at half the camera speed; two copies side by side fill the screen
		// when the image is at least as wide as the canvas.
		tg.drawImage(backImage, 0 - (cameraX / 2) % backImage.getWidth(), (Main.canvas.height - backImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		tg.drawImage(backImage, backImage.getWidth() - (cameraX / 2) % backImage.getWidth(), (Main.canvas.height - backImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);


		//Front half of visual effects
		for (int i = 0; i < effects.length / 2; i++) 
		{
			if (effects[i] == null) continue;
			if (effects[i][5] == 0) 
			{
				addonSprites.drawFrame(tg, effects[i][0], effects[i][1] / 10, effects[i][2] / 10);
			} 
			else 
			{
				addonSprites.drawFrame(tg, effects[i][0] + 2 * effects[i][5], effects[i][1] / 10, effects[i][2] / 10);
			}
		}         //next effect

		//Draw tiles

		while ((firstTileIndex > 0) && (tileX[firstTileIndex - 1] - cameraX >= -TILEWIDTH * 4)) 
		{
			firstTileIndex--;
		}
		while ((firstTileIndex < tileTypes.length - 1) && (tileX[firstTileIndex + 1] - cameraX < -TILEWIDTH * 4)) 
		{
			firstTileIndex++;
		}

		for (int i = firstTileIndex; (i < tileTypes.length && tileX[firstTileIndex] -cameraX < Main.canvas.width + TILEWIDTH * 4);i++) 
		{
			if ((tileY[i] - cameraY >= -TILEWIDTH * 3) &&(tileY[i] - cameraY <= Main.canvas.height + TILEWIDTH * 5)) 
			{
				//Draw tile
				if ((tileTypes[i] != 255) && (!((tileTypes[i] >= 36) && (tileTypes[i] <= 38)))) //If it is ordinary tile
				{
					itemSprites.drawFrame(tg, tileTypes[i], tileX[i] - cameraX,tileY[i] - cameraY);
				}

				//Treat locked box
				if ((tileTypes[i] >= 22) && (tileTypes[i] <= 25) &&(Math.abs(playerY - tileY[i]) < TILEWIDTH * 4) &&
				(Math.abs(playerX - tileX[i]) < TILEWIDTH * 2)) 
				{
				
					//If key exists, open box, else move player aside
					if (keysCollected[tileTypes[i] - 22]) 
					{
						keysCollected[tileTypes[i] - 22] = false;

						pickupState[0] = 0;
						pickupState[1] = tileTypes[i] - 22;
						pickupState[2] = tileX[i];
						pickupState[3] = tileY[i];
						pickupState[4] = i;
					} 
					else 
					{
						// The locked message is shown only when no box opening is running and no
						// message is up.
						if ((pickupState[0] >= 25) && (messageTimer == 0)) 
						{
							Random rand = new Random();
							messageLines = wrapText(Main.strings[64 + Math.abs(rand.nextInt()) % 3]);
							messageTimer = 25;
						}
						//Move player away from the box
						playerX = (playerX > tileX[i]) ? (tileX[i] + 2 * TILEWIDTH) : (tileX[i] - 2 * TILEWIDTH);
						leftPressed = false;
						rightPressed = false;
					}

				}
				//Pick up a key
				else if ((tileTypes[i] >= 26) && (tileTypes[i] <= 29) &&(Math.abs(playerY - tileY[i] - TILEWIDTH) < TILEWIDTH * 2) &&(Math.abs(playerX - tileX[i]) < TILEWIDTH)) 
				{
					keysCollected[tileTypes[i] - 26] = true;
					tileTypes[i] = 255;
					//Show message about getting a key
					Random rand = new Random();
					messageLines = wrapText(Main.strings[67 + Math.abs(rand.nextInt()) % 5]);
					messageTimer = 25;
				}
				//Tiles with falling objects
				else if ((tileTypes[i] >= 36) && (tileTypes[i] <= 38)) 
				{
					//Process all falling objects
					for (int j = 0; j < fallingObjectY[i].length; j++) 
					{
						if (fallingObjectY[i][j] < tileY[i] - TILEWIDTH) 
						{
							itemSprites.drawFrame(tg, 39, tileX[i] - cameraX, tileY[i] + TILEWIDTH - cameraY);
						}
						
						//Find the platform under the falling object
						int[] land = findPlatform(tileX[i], fallingObjectY[i][j] + TILEWIDTH * 2);
						// An object still above the tile is treated as having no ground, so it
						// cannot splash or hurt.
						if (fallingObjectY[i][j] < tileY[i] - TILEWIDTH) 
						{
								land[2] = 65536;
						}

						// A distance of zero or less means the object reached the ground; it is
						// drawn as the splash frame 41.
						if (land[2] <= 0) 
						{
							itemSprites.drawFrame(tg, 41, tileX[i] - cameraX,fallingObjectY[i][j] + land[2] + TILEWIDTH * 2 - cameraY);
						} 
						else 
						{
							if (fallingObjectY[i][j] >= tileY[i] - TILEWIDTH) 
							{
								itemSprites.drawFrame(tg, 40, tileX[i] - cameraX, fallingObjectY[i][j] + TILEWIDTH * 2 - cameraY);
							
								//If the falling object hits the player
								if (!isHurt && (actionState != 4) && !(actionState == 3)
									&& (playerX + playerWidth / 2 >= tileX[i])&& (playerX - playerWidth / 2 < tileX[i])) 
								{
									if (!((playerY < fallingObjectY[i][j] + TILEWIDTH * 2)|| ((playerY - playerHeight) >= fallingObjectY[i][j] + TILEWIDTH * 2))) 
									{
										isHurt = true;
										stateTimer = 25;
									}
								}
						
							}
						}

						//Restart the object when it reaches the ground
						if (land[2] < 3) 
						{
								fallingObjectY[i][j] = tileY[i] - TILEWIDTH * 8;
						}
						fallingObjectY[i][j] += 3;
						
					}          //Next object

					itemSprites.drawFrame(tg, tileTypes[i], tileX[i] - cameraX,tileY[i] - cameraY);
					
				}
			}          // i-th tile is visible
		}              //Next tile

		//Draw box opening animation
		if (pickupState[0] < 25) {
			if (pickupState[0] < 20) {
				tg.setClip(0, 0, Main.canvas.width, Main.canvas.height);
				if (pickupState[1] == 0) {
					itemSprites.drawFrame(tg, 26 + 4 * (pickupState[0] / 3 % 2), pickupState[2] - cameraX, pickupState[3] - cameraY - TILEWIDTH * 3);
				}
				else if (pickupState[1] == 1) {
					Random rand = new Random();
					itemSprites.drawFrame(tg, 27,
							pickupState[2] - cameraX + rand.nextInt() % 3,
							pickupState[3] - cameraY - TILEWIDTH * 3 + rand.nextInt() % 3);
					for (int i = 0; i < 5; i++) {
						itemSprites.drawFrame(tg, 33,
								pickupState[2] - cameraX + rand.nextInt() % TILEWIDTH,
								pickupState[3] - cameraY - TILEWIDTH - Math.abs(rand.nextInt()) % TILEWIDTH);
					}					

				}
				else if (pickupState[1] == 2) {
					Random rand = new Random();
					for (int i = 0; i < 5; i++) {
						itemSprites.drawFrame(tg, 32,
								pickupState[2] - cameraX + rand.nextInt() % TILEWIDTH,
								pickupState[3] - cameraY - Math.abs(rand.nextInt()) % TILEWIDTH);
					}					

				}
				else if (pickupState[1] == 3) {
					itemSprites.drawFrame(tg, 29, pickupState[2] - cameraX, pickupState[3] - cameraY - TILEWIDTH * 3 + bobOffset * 3);
				}
			}

			
			//Remove the box after 25 animation frames
			pickupState[0]++;
			// The box tile is removed once, when the 25-frame animation ends.
			if (pickupState[0] == 25) 
			{
				tileTypes[pickupState[4]] = 255;
			}
		}

		boolean slide = false;
		if (onPlatform && (platformXs[platformIndex].length == 2) &&(platformXs[platformIndex][0] == platformXs[platformIndex][1])) 
		{
			slide = true;
		}

		// Enemies are drawn behind a walking player and in front of a climbing one.
		if (!slide) {
			drawEnemies(tg);
		}
		
		//Draw player
		tg.setClip(0, 0, Main.canvas.width, Main.canvas.height);

		if (isHurt) 
		{
			// Hurt frames run 14..16 over 25 frames; when the timer ends the losing state 3
			// starts.
			playerSprites.drawMirrored(tg, 14 + ((25 - stateTimer) * 3) / 25,playerX - cameraX, playerY - cameraY, facingLeft);
			stateTimer--;
			if (stateTimer == 0) 
			{
				isHurt = false;
				// A loss ends a spring ride, whose platformIndex is an enemy index, not a platform.
				if (actionState == 5) 
				{
					platformIndex = -1;
				}
				actionState = 3;
				animTimer = 0;
				animCounter = 0;
			}
		} 
		// Blink player
		else if ((actionState == 0) || (actionState == 4)|| (actionState == 5) ||(actionState == 3)&&(animCounter / 3 % 2 == 0)) 
		{
			if (actionState != 4) 
			{
				if (animTimer >= 32) 
				{
					// animTimer 32..35 gives composition frames 0, 0, 1, 1.
					playerSprites.drawCompositionMirrored
					(tg, animTimer / 2 - 16, playerX - cameraX, playerY - cameraY, facingLeft);
				} 
				else 
				{
					//Draw walking frames of player
					playerSprites.drawMirrored
					(tg, (!onPlatform && (actionState != 5)) ?
							((velY < 0) ? 7 : 8) : ((velX == 0) && !slide) ? 13 : (animTimer / 2),playerX - cameraX, playerY - cameraY, facingLeft);
				}
			}
		}

		
		if (slide) 
		{
			drawEnemies(tg);
		}

		//Draw object thrown by player
		if (hitActive && (animTimer < 32)) 
		{
			if (hitPhase == 0) 
			{
				playerSprites.drawMirrored(tg, 12, hitX - cameraX, hitY - cameraY, hitSpeed < 0);
			} 
			else if ((enemyTypes[hitIndex] == 2) ||(enemyTypes[hitIndex] == 7) ||(enemyTypes[hitIndex] == 8)) 
			{
				// Hit frames start at 26, 30 or 34 for types 2, 7 and 8; (hitPhase-1)/2 adds 0..3
				// over hitPhase 1..8.
				int frStart = (enemyTypes[hitIndex] == 2) ? 26 : (enemyTypes[hitIndex] == 7) ? 30 : 34;
				bearSprites.drawMirrored(tg, frStart + (hitPhase - 1) / 2, enemyX[hitIndex] - cameraX, enemyY[hitIndex] - cameraY, hitSpeed > 0);
			} 
			else if (enemyTypes[hitIndex] == 5) 
			{
				boySprites.drawMirrored(tg, 11 + (hitPhase - 1) / 2, enemyX[hitIndex] - cameraX, enemyY[hitIndex] - cameraY, hitSpeed > 0);
			}
		}

		//Draw items
		while ((firstItemIndex > 0) && (itemX[firstItemIndex - 1] - cameraX >= -TILEWIDTH * 4)) 
		{
			firstItemIndex--;
		}
		while ((firstItemIndex < itemTypes.length - 1) && (itemX[firstItemIndex + 1] - cameraX < -TILEWIDTH * 4)) 
		{
			firstItemIndex++;
		}
		for (int i = firstItemIndex; (i < itemTypes.length) &&(itemX[firstItemIndex] - cameraX < Main.canvas.width + TILEWIDTH * 4); i++) 
		{
			if ((itemY[i] - cameraY >= -TILEWIDTH * 3) && (itemY[i] - cameraY <= Main.canvas.height + TILEWIDTH * 5)) 
			{
				if (itemTypes[i] != 255) 
				{
					itemSprites.drawFrame(tg, itemTypes[i],itemX[i] - cameraX,itemY[i] - cameraY);
				}
			}
		}

		//Back half of visual effects
		for (int i = effects.length / 2; i < effects.length; i++) {
			if (effects[i] == null) {
				continue;
			}
			if (effects[i][5] == 0) {
				addonSprites.drawFrame(tg, effects[i][0], effects[i][1] / 10, effects[i][2] / 10);
			} else {
				addonSprites.drawFrame(tg, effects[i][0] + 2, effects[i][1] / 10, effects[i][2] / 10);
			}
		}

		//Draw message above the player

		if (hintTimer == -1) 
		{ //No hint
			tg.setClip(0, 0, Main.canvas.width, Main.canvas.height);
			int xPos = (playerX - cameraX);
	
			//Fit drawing into screen
			if (xPos < 47) 
			{
				xPos = 47;
			}

			if (xPos > Main.canvas.width - 42 - 15) 
			{
				xPos = Main.canvas.width - 42 - 15;
			}
			drawMessageBox(tg, messageLines, xPos, playerY - playerHeight - 5 - cameraY);
		}

		//Draw message above a hit enemy
		if (nameTimer > 0) {
			tg.setClip(0, 0, Main.canvas.width, Main.canvas.height);
			drawMessageBox(tg, nameLines, enemyX[nameIndex] - cameraX, enemyY[nameIndex] - playerHeight - 5 - cameraY);
			nameTimer--;
		}	
			
		if (actionState == 1) 
		{
			//Draw seduction picture
			sexSprites.drawFrame(tg, attackStrength * 2 + animCounter / 3 % 2, Main.canvas.width / 2 + pictureOffsetX, barSprites.frameData[0][4]);

			if (scrollDir > 0) 
			{
				pictureOffsetX += TILEWIDTH;
			} 
			else if (scrollDir < 0) 
			{
				pictureOffsetX -= TILEWIDTH;
			}

			if (pictureOffsetX < -(Main.canvas.width - sexSprites.frameData[0][3]) / 2) 
			{
				pictureOffsetX = -(Main.canvas.width - sexSprites.frameData[0][3]) / 2;
			}
			if (pictureOffsetX > (Main.canvas.width - sexSprites.frameData[0][3]) / 2) 
			{
				pictureOffsetX = (Main.canvas.width - sexSprites.frameData[0][3]) / 2;
			}
		}

		//Draw energy slider
		barSprites.drawFrame(tg, 0, 0, 0);

		// Scales energy 0..10000 to 0..29; 5000 gives 14.
		barSprites.drawTiled(tg, 1, 40, 0, (29 * energy) / 10000);


		//Draw lives, score, enemies left
		tg.setColor(0, 0, 0);
		Main.canvas.drawText(tg, "" + lives, 17, 2);
		Main.canvas.drawText(tg, "" + score, 89, 2);
		Main.canvas.drawText(tg, "" + enemyCount, 117, 2);

		tg.setClip(0, 0, Main.canvas.width, Main.canvas.height);
		
		tg.drawImage(menuImage, Main.canvas.width, Main.canvas.height, Graphics.BOTTOM | Graphics.RIGHT);
		
		if (gameState == 0) //Opening new level
		{
			tg.drawImage(Main.menu.msgBox, Main.canvas.width / 2, Main.canvas.height / 2, Graphics.VCENTER | Graphics.HCENTER);
			tg.drawString(Main.strings[6] + " " + (level + 1), Main.canvas.width / 2, (Main.canvas.height - Main.canvas.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		} 
		else if (gameState == 2) //Completed level
		{
			tg.drawImage(Main.menu.msgBox, Main.canvas.width / 2, Main.canvas.height / 2, Graphics.VCENTER | Graphics.HCENTER);
			tg.drawString(Main.strings[49], Main.canvas.width / 2, (Main.canvas.height - Main.canvas.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
		} 
		else if (gameState == 3)
		{ //Game over
			if ((stateTimer < 6) || !isHurt) 
			{
				tg.drawImage(Main.menu.msgBox, Main.canvas.width / 2, Main.canvas.height / 2, Graphics.VCENTER | Graphics.HCENTER);
				tg.drawString(Main.strings[56], Main.canvas.width / 2, (Main.canvas.height - Main.canvas.font.getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
			}
		}

	}


	/** 
	 * Draw enemies
	 * @param g Graphics object
	 */
	private void drawEnemies(Graphics g) {
		int
			hintEnemy = -1; //Index of enemy whose hint must be drawn

		for (int i = 0; i < enemyX.length; i++) 
		{
			//Skip enemies outside the screen (springs are checked only on the bottom and right side)
			if (!(((enemyTypes[i] >= 9) || (enemyY[i] - cameraY >= -TILEWIDTH)) && (enemyY[i] - cameraY <= Main.canvas.height + TILEWIDTH * 5)
					&& ((enemyTypes[i] >= 9) || (enemyX[i] - cameraX >= -TILEWIDTH * 3)) && (enemyX[i] - cameraX <= Main.canvas.width + TILEWIDTH * 3))) 
			{
				continue;
			}
			g.setClip(0, 0, Main.canvas.width, Main.canvas.height);

			// Draw walking bear
			if ((enemyTypes[i] == 0) && ((actionState == 2) && (attackIndex != i) ||(actionState != 2))) 
			{
				bearSprites.drawCompositionMirrored(g, ((enemyData[i][3] < 10) ? enemyData[i][3] : 9) / 2,enemyX[i] - cameraX, enemyY[i] - cameraY,enemyData[i][0] < 0);

				//Extra frame when the bear is close to the seduced man
				if (enemyData[i][3] >= 10) 
				{
					bearSprites.drawFrame(g, (enemyData[i][0] < 0) ? 38 : 15, enemyX[i] - cameraX, enemyY[i] - cameraY);
				}
				
			} 
			// Draw man sitting
			else if (enemyTypes[i] == 1) 
			{ 
				if ((actionState == 2) && (targetIndex == i)) 
				{ 
					manSprites.drawComposition(g, 9,enemyX[i] - cameraX, enemyY[i] - cameraY);
					
					manSprites.drawComposition(g, 5 + animTimer / 3 % 3,enemyX[i] - cameraX, enemyY[i] - cameraY);

				} 
				else if ((actionState == 1) && (targetIndex == i)) 
				{ 
					manSprites.drawComposition(g, 9,
						enemyX[i] - cameraX, enemyY[i] - cameraY);
					manSprites.drawComposition(g, 10 + ((animCounter / 3) % 2) + attackStrength * 2,
						enemyX[i] - cameraX, enemyY[i] - cameraY);

				} 
				else 
				{
					if (enemyData[i][0] < 4) 
					{
						manSprites.drawComposition(g, enemyData[i][0], enemyX[i] - cameraX, enemyY[i] - cameraY);
					} 
					else if (enemyData[i][0] == 4) 
					{ 
						manSprites.drawComposition(g, 8,enemyX[i] - cameraX, enemyY[i] - cameraY);

					} 
					else if (enemyData[i][0] == 5) 
					{ //Already seduced
						manSprites.drawComposition(g, 4,enemyX[i] - cameraX,enemyY[i] - cameraY);
					}

				}
			} 
			else if ((enemyTypes[i] == 2) &&(enemyData[i][3] == 1)) 
			{
				if ((actionState == 4) && (attackIndex == i)) 
				{
					//Bear attacks player
					bearSprites.drawMirrored(g, 13 + (animTimer / 2) % 2,enemyX[i] - cameraX, enemyY[i] - cameraY,enemyData[i][0] < 0);

				} 
				else 
				{
					bearSprites.drawMirrored(g, 10 + enemyData[i][4] / 3,enemyX[i] - cameraX, enemyY[i] - cameraY,enemyData[i][0] < 0);
			
				}
			} 
			else if ((enemyTypes[i] == 7) && (enemyData[i][3] == 1)) 
			{
				if (!((actionState == 4) && (attackIndex == i))) 
				{
					bearSprites.drawMirrored(g, 16 + enemyData[i][4] / 3,enemyX[i] - cameraX, enemyY[i] - cameraY,enemyData[i][0] < 0);

				} 
				else 
				{
					//Bear attacks player
					bearSprites.drawMirrored(g, 19 + (animTimer / 2) % 2,enemyX[i] - cameraX, enemyY[i] - cameraY,enemyData[i][0] < 0);


				}
			} 
			else if ((enemyTypes[i] == 8) && (enemyData[i][3] == 1)) 
			{
				if (!((actionState == 4) && (attackIndex == i))) 
				{
					bearSprites.drawMirrored(g, 21 + enemyData[i][4] / 3,enemyX[i] - cameraX, enemyY[i] - cameraY,enemyData[i][0] < 0);

				} 
				else 
				{
					//Bear attacks player
					bearSprites.drawMirrored(g, 24 + (animTimer / 2) % 2,enemyX[i] - cameraX, enemyY[i] - cameraY,enemyData[i][0] < 0);


				}
			} 
			else if ((enemyTypes[i] == 5) && (enemyData[i][3] == 1)) 
			{ //Boy
				if ((actionState == 4) && (attackIndex == i)) 
				{ 
					//Boy attacks player
					boySprites.drawCompositionMirrored(g, 3 + (animTimer / 2) % 2,enemyX[i] - cameraX, enemyY[i] - cameraY,enemyData[i][0] < 0);

				} 
				else 
				{
					boySprites.drawCompositionMirrored(g, enemyData[i][4] / 3,enemyX[i] - cameraX, enemyY[i] - cameraY,enemyData[i][0] < 0);
					
					boySprites.drawFrame(g, enemyData[i][0] > 0 ? 4 : 10,
					enemyX[i] - cameraX, enemyY[i] - cameraY);

				}
			} 
			else if (enemyTypes[i] == 6) 
			{ //Grandma
				hintEnemy = i;
				grandmaSprites.drawComposition(g,(hintTimer >= 0) && (hintLines != null) ? (hintTimer / 3) % 2 : 0, enemyX[i] - cameraX, enemyY[i] - cameraY);
			
			}
			else if ((enemyTypes[i] >= 9) && (enemyTypes[i] <= 20)) 
			{
				//Spring
				int xF = enemyX[i] + (enemyData[i][0] * enemyData[i][2] / SPRINGSTIFF);
				int yF = enemyY[i] + (enemyData[i][1] * enemyData[i][2] / SPRINGSTIFF);
								
				itemSprites.drawFrame(g, (Math.abs(playerX - xF - TILEWIDTH / 2) < TILEWIDTH)&& (Math.abs(playerY - yF) < TILEWIDTH) ? 35 : 34,xF - cameraX, yF - cameraY);
				
				//Move the spring back and forth
				enemyData[i][2] += enemyData[i][3];
				if ((enemyData[i][2] >= SPRINGSTIFF) || (enemyData[i][2] <= 0)) {
					enemyData[i][3] = -enemyData[i][3];
				}

			}
		}         

		//Draw hint for grandma
		if (hintEnemy != -1) 
		{
			g.setClip(0, 0, Main.canvas.width, Main.canvas.height);
			int
				xPos = (showHint ? playerX : enemyX[hintEnemy]) - cameraX;

			if (xPos < 47) 
			{
				xPos = 47;
			}

			if (xPos > Main.canvas.width - 42 - 15) 
			{
				xPos = Main.canvas.width - 42 - 15;
			}
			drawMessageBox(g, hintLines, xPos, enemyY[hintEnemy] - playerHeight - 2 - cameraY);
		}
	}


	/**
	 * Draw message box with text of some lines in it.
	 * @param g Graphics object
	 * @param lineArray Array of lines of text in message box
	 * @param centerX Center of message box
	 * @param bottomY Coordinate of bottom of message box
	 */
	private void drawMessageBox(Graphics g, String[] lineArray, int centerX, int bottomY) 
	{
		int
			x, y;

		if (lineArray == null) 
		{
			return;
		}

		// bottomY becomes the box top, so the box grows upward from the given bottom.
		bottomY -= (lineArray.length) * 7;

		//Draw background
		g.setColor(255, 255, 255);
		g.fillRect(centerX - 42, bottomY, 84, lineArray.length * 7);

		//Draw top-left corner of frame
		g.setClip(centerX - 42 - 5, bottomY - 5, 15, 5);
		g.drawImage(msgFrameImage, centerX - 42 - 5, bottomY - 5, Graphics.TOP | Graphics.LEFT);

		//Draw top-right
		g.setClip(centerX + 42, bottomY - 5, 15, 5);
		g.drawImage(msgFrameImage, centerX + 42 - 10, bottomY - 5, Graphics.TOP | Graphics.LEFT);

		//Draw bottom-left
		g.setClip(centerX - 42 - 5, bottomY + lineArray.length * 7, 15, 5);
		g.drawImage(msgFrameImage, centerX - 42 - 5, bottomY + lineArray.length * 7 - 20, Graphics.TOP | Graphics.LEFT);

		//Draw bottom-right
		g.setClip(centerX + 42, bottomY + lineArray.length * 7, 15, 5);
		g.drawImage(msgFrameImage, centerX + 42 - 10, bottomY + lineArray.length * 7 - 20, Graphics.TOP | Graphics.LEFT);

		//Draw top edge
		for (x = centerX - 42;
				x < centerX + 42;
				x += 15) 
		{
			g.setClip(x, bottomY - 5, (centerX + 42 - x > 15) ? 15 : (centerX + 42 - x), 5);
			g.drawImage(msgFrameImage, x - 5, bottomY - 5, Graphics.TOP | Graphics.LEFT);

			//Draw bottom edge
			g.setClip(x, bottomY + lineArray.length * 7, (centerX + 42 - x > 15) ? 15 : (centerX + 42 - x), 5);
			g.drawImage(msgFrameImage, x - 5, bottomY + lineArray.length * 7 - 20, Graphics.TOP | Graphics.LEFT);

		}         //next x

		//Draw left edge
		for (y = bottomY;
				y < bottomY + lineArray.length * 7;
				y += 15) {
			g.setClip(centerX - 42 - 5, y, 15, (bottomY + lineArray.length * 7 - y > 15) ? 15 : (bottomY + lineArray.length * 7 - y));
			g.drawImage(msgFrameImage, centerX - 42 - 5, y - 5, Graphics.TOP | Graphics.LEFT);

			//Draw right edge
			g.setClip(centerX + 42, y, 15, (bottomY + lineArray.length * 7 - y > 15) ? 15 : (bottomY + lineArray.length * 7 - y));
			g.drawImage(msgFrameImage, centerX + 42 - 10, y - 5, Graphics.TOP | Graphics.LEFT);

		}      //next y

		//Draw the part of the frame below the box
		g.setClip(centerX + 10, bottomY + lineArray.length * 7 + 4, 11, 10);

		g.drawImage(msgFrameImage, centerX + 10 - 25, bottomY + lineArray.length * 7 + 4, Graphics.TOP | Graphics.LEFT);

		//Draw lines of text
		for (int i = 0; i < lineArray.length; i++) 
		{
			Main.canvas.drawText(g, lineArray[i], centerX - 42, bottomY);

			bottomY += 7;
		}
	}


	/**
	 * Handle a key pressed.
	 * @param keyCode Code of key that has been pressed
	 */
	public final void keyPressed(int keyCode) 
	{
		// Key codes -6 and -7 open menu 1; on the finished screen any key opens menu 0.
		if(((keyCode == -6)||(keyCode == -7))||(gameState == 4))
		{
			Main.menu.openMenu((gameState == 4) ? 0 : 1);
			
			Main.music.startMusic();

			//Clear all key presses on returning from main menu
			upPressed = false;
			downPressed = false;
			leftPressed = false;
			rightPressed = false;
			actionPressed = false;
			return;
		}
		
		int 
			code = -1;

		// getGameAction may throw for key codes with no game action; code then stays -1 unless a
		// number key matches below.
		try 
		{
			code = Main.canvas.getGameAction(keyCode);
		} 
		catch (Exception ex) 
		{
			System.out.println("Cannot getGameAction");
		}

		if (keyCode == Main.canvas.KEY_NUM2) 
		{ //Up
			code = Main.canvas.UP;
		}
		if (keyCode == Main.canvas.KEY_NUM4) 
		{ //Left
			code = Main.canvas.LEFT;
		}
		if (keyCode == Main.canvas.KEY_NUM6) 
		{ //Right
			code = Main.canvas.RIGHT;
		}
		if (keyCode == Main.canvas.KEY_NUM8) 
		{ //Down
			code = Main.canvas.DOWN;
		}
		if (keyCode == Main.canvas.KEY_NUM5) 
		{ //Fire
			code = Main.canvas.FIRE;
		}

		//If keys are numbered, handle them
		if (keyCode == Main.canvas.KEY_NUM1) 
		{ //Left and up
			leftPressed = true;
			code = Main.canvas.UP;
		}
		if (keyCode == Main.canvas.KEY_NUM3) 
		{ //Right and up
			rightPressed = true;
			code = Main.canvas.UP;
		}

		switch (code)
		{
			case MainCanvas.UP: 
			{
				upPressed = true;
				return;
			}
	        
			case MainCanvas.DOWN: 
			{
				downPressed = true;
				return;
			}
	        
			case MainCanvas.LEFT: 
			{
				leftPressed = true;
				return;
			}
	        
			case MainCanvas.RIGHT: 
			{
				rightPressed = true;
				return;
			}
	        
			case MainCanvas.FIRE: 
			{
				actionPressed = true;
				return;
			}
		}     //switch
		
	}


	/**
	 * Handle a key release event 
	 * @param keyCode Code of key that has been released
	 */

	public final void keyReleased(int keyCode) 
	{
		{

			int code = -1;

			try 
			{
				code = Main.canvas.getGameAction(keyCode);
			} 
			catch (Exception ex) 
			{
				System.out.println("Cannot getGameAction");
			}

			// Releases mirror keyPressed so every flag set there is cleared here.
			if (keyCode == Main.canvas.KEY_NUM2) 
			{ //Up
				code = Main.canvas.UP;
			}
			if (keyCode == Main.canvas.KEY_NUM4) 
			{ //Left
				code = Main.canvas.LEFT;
			}
			if (keyCode == Main.canvas.KEY_NUM6) 
			{ //Right
				code = Main.canvas.RIGHT;
			}
			if (keyCode == Main.canvas.KEY_NUM8) 
			{ //Down
				code = Main.canvas.DOWN;
			}
			if (keyCode == Main.canvas.KEY_NUM5) 
			{ //Fire
				code = Main.canvas.FIRE;
			}

			//If keys are numbered, handle them
			if (keyCode == Main.canvas.KEY_NUM1) 
			{ //Left and up
				leftPressed = false;
				code = Main.canvas.UP;
			}
			if (keyCode == Main.canvas.KEY_NUM3) 
			{ //Right and up
				rightPressed = false;
				code = Main.canvas.UP;
			}


			switch (code) 
			{
				case MainCanvas.UP: 
					upPressed = false;
					return;
		        
				case MainCanvas.DOWN: 
					downPressed = false;
					return;
		        
				case MainCanvas.LEFT: 
					leftPressed = false;
					return;
		        
				case MainCanvas.RIGHT: 
					rightPressed = false;
					return;
		        
				case MainCanvas.FIRE: 
					actionPressed = false;
					return;
			}     //switch
		}
	}

}
