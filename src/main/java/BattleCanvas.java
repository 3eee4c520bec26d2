/*
 * Runs a scrolling platform game on a full-screen canvas from one thread that loops through
 * states: splash screens, menus, level countdown, play, game over and info forms. Each pass runs
 * the current state's logic, repaints synchronously and sleeps 15 ms, while key and command
 * callbacks on the event thread set flags, build levels or switch state through setState. In play,
 * handleKey, checkTile, drawMap and the inner Shot, Walker and Turret objects all read and rewrite
 * one grid, map.layers[levelIndex][row][col], whose integer codes encode tile kinds and animation
 * steps. Record stores keep the high score and the saved level with its score.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Runnable supplies the loop run by gameThread, and CommandListener receives the menu and form
 * commands. Fields such as pendingKey, keyUp, firePressed and state are shared between that loop
 * and the event-thread callbacks.
 */
public class BattleCanvas extends FullCanvas implements Runnable, CommandListener
{
	/**
	 * The number of visible tile columns and rows. viewRows also places the HUD at y = 6 * 30 =
	 * 180.
	 */
	static int viewCols = 6;
    static int viewRows = 6;
    /**
     * A tile is 28 by 30 px, so six columns span 168 px. The sprite-sheet offsets below are all
     * multiples of these two sizes.
     */
    static int tileWidth = 28;
    static int tileHeight = 30;
	
 	/**
 	 * tileX and tileY add these to every map tile. The hero, shots, walkers and turrets are placed
 	 * from their own coordinates without this shift.
 	 */
 	static int offsetX = 4; 
    static int offsetY = 0;
    /**
     * The map is 20 columns by 10 rows. resetLevel, drawMap and the movement checks walk these
     * bounds, and the maximum scroll values derive from them.
     */
    static int mapCols = 20;
    static int mapRows = 10;
    
    /**
     * Read once in the constructor. paint uses them to clear the screen, reset clips and centre
     * images and text.
     */
    static int screenWidth;
    static int screenHeight;
  	
  	/**
  	 * Level number 0 to 9. It selects the map layer, and resetLevel picks the art set from it (0
  	 * to 2, 3 to 5, 6 to 9). saveSettings stores it and loadSettings restores it.
  	 */
  	static int levelIndex;
  	
  	/**
  	 * Written only by setState or the constructor, and read by the run loop and paint. The values
  	 * are labels, not an ordered sequence.
  	 */
  	static byte state;
  	final static byte STATE_STOPPED=0;
  	final static byte STATE_SPLASH=1;
  	final static byte STATE_LOGO=6;
  	final static byte STATE_COMPANY_LOGO=19;
	final static byte STATE_MAIN_MENU=2;
	final static byte STATE_COUNTDOWN=3;
	final static byte STATE_PLAY=4;
	final static byte STATE_GAME_OVER=5;
	final static byte STATE_STORY=7;
	final static byte STATE_STORY_WAIT=8;
	final static byte STATE_ABOUT=9;
	final static byte STATE_ABOUT_WAIT=10;
	final static byte STATE_EXIT_CONFIRM=11;
	final static byte STATE_EXIT_WAIT=12;
	final static byte STATE_HIGH_SCORES=14;
	final static byte STATE_HIGH_SCORES_WAIT=15;
	final static byte STATE_GAME_MENU=16;
	final static byte STATE_GAME_MENU_WAIT=17;	
	final static byte STATE_UNUSED_18=18;
	
	final static byte CHOICE_1=1;
	final static byte CHOICE_2=2;
	final static byte CHOICE_3=3;
	final static byte CHOICE_4=4;
	final static byte CHOICE_5=5;
	final static byte CHOICE_6=6;
  	
  	/**
  	 * Working lookup for level tiles 81 to 99. Entry code - 81 gives the y (here) and x
  	 * (colOffsetsA) of that tile's cell in levelImage. resetLevel copies one of three presets in.
  	 * Entry 0 also serves as the background block for drawTileAt, and entry 3 backs the spit
  	 * tiles. Example: code 86 is entry 5, drawn from x 28, y 60 with the default preset.
  	 */
  	int[] rowOffsetsA = {  1 * tileHeight, 1 * tileHeight, 1 * tileHeight,1 * tileHeight,2 * tileHeight,
  						2 * tileHeight, 2 * tileHeight, 2 * tileHeight,2 * tileHeight,3 * tileHeight,
  						3 * tileHeight, 3 * tileHeight,3 * tileHeight,3 * tileHeight,4 * tileHeight,
  						4 * tileHeight, 4 * tileHeight,4 * tileHeight,4 * tileHeight};
  						
  	/**
  	 * x half of the working lookup. It is overwritten entry by entry in resetLevel and never
  	 * replaced as an array.
  	 */
  	int[] colOffsetsA = {0 * tileWidth,1 * tileWidth,			   2 * tileWidth,			   4 * tileWidth,					0 * tileWidth,
  					1 * tileWidth, 2 * tileWidth, 3 * tileWidth, 4 * tileWidth, 0 * tileWidth,
  					1 * tileWidth, 2 * tileWidth,3 * tileWidth, 4 * tileWidth, 0 * tileWidth,1 * tileWidth,
  					2 * tileWidth, 3 * tileWidth, 4 * tileWidth};   
  	
  	/**
  	 * Preset copied in for levels 0 to 2.
  	 */
  	final int[] rowOffsetsDefault = {  	1 * tileHeight, 1 * tileHeight, 1 * tileHeight, 1 * tileHeight, 2 * tileHeight,  
  								2 * tileHeight, 2 * tileHeight, 2 * tileHeight, 2 * tileHeight, 3 * tileHeight,
  								3 * tileHeight, 3 * tileHeight, 3 * tileHeight, 3 * tileHeight, 4 * tileHeight,
  								4 * tileHeight, 4 * tileHeight, 4 * tileHeight, 4 * tileHeight};
  						
  	final int[] colOffsetsDefault = {0 * tileWidth,1 * tileWidth,				              2 * tileWidth, 
  							  				4 * tileWidth,					0 * tileWidth, 1 * tileWidth, 
  				  							2 * tileWidth, 3 * tileWidth, 4 * tileWidth, 0 * tileWidth,
  					                          1 * tileWidth, 2 * tileWidth,3 * tileWidth,
  					                           4 * tileWidth, 0 * tileWidth,1 * tileWidth,
  					                          2 * tileWidth, 3 * tileWidth, 4 * tileWidth};   
  	
    
   /**
    * Preset for levels 3 to 5. A negative offset moves the sheet right of or below the tile, past
    * the clip rectangle. Entries with -1 in both arrays therefore draw nothing of levelImage in
    * that tile.
    */
   final int[] rowOffsetsAlt = {  1 * tileHeight, 1 * tileHeight,             1 * tileHeight, -1 * tileHeight, 1 * tileHeight, 
   						  2 * tileHeight, 2 * tileHeight, 2 * tileHeight, 2 * tileHeight,
   						  3 * tileHeight,  3 * tileHeight,3 * tileHeight, 3 * tileHeight,4 * tileHeight,
   						  4 * tileHeight,  4 * tileHeight, 4 * tileHeight,
   						  1 * tileHeight, -1 * tileHeight};
   						  
   	final int[] colOffsetsAlt = {0 * tileWidth,1 * tileWidth,				              2 * tileWidth, 
   					              -1 * tileWidth, 4 * tileWidth,					0 * tileWidth,
   					                    1 * tileWidth, 2 * tileWidth,				3 * tileWidth,           	 			 
   					                    0 * tileWidth,1 * tileWidth,		   			2 * tileWidth,              
   					                    3 * tileWidth,0 * tileWidth,		  1 * tileWidth,
   					                    2 * tileWidth, 3 * tileWidth,	        4 * tileWidth,                   
   					                    -1 * tileWidth};   
   					
   	/**
   	 * Preset for levels 6 to 9.
   	 */
   	final int[] rowOffsetsAlt2 = {  1 * tileHeight, 1 * tileHeight,             1 * tileHeight, 4 * tileHeight, 1 * tileHeight, 
      						  2 * tileHeight, 2 * tileHeight, 2 * tileHeight, 2 * tileHeight,2 * tileHeight,
      						  3 * tileHeight,  3 * tileHeight,3 * tileHeight, 3 * tileHeight,4 * tileHeight,
      						  4 * tileHeight,  4 * tileHeight, 4 * tileHeight,4 * tileHeight};
   						  
      final int[] colOffsetsAlt2 = {0 * tileWidth,1 * tileWidth,				              2 * tileWidth, 
      					               4 * tileWidth,4 * tileWidth,					0 * tileWidth,
      					                    1 * tileWidth, 2 * tileWidth,				3 * tileWidth,  4 * tileWidth,	           	 			 
      					                    0 * tileWidth,1 * tileWidth,		   			2 * tileWidth,              
      					                    3 * tileWidth,0 * tileWidth,		  1 * tileWidth,
      					                    2 * tileWidth, 3 * tileWidth,	        4 * tileWidth};   
   
    /**
     * Tile codes stored in map.layers. Floor (1), wall, block, spit block and bridges form the
     * blocking set in canMoveRight and canMoveLeft. onGround uses the same set plus the ladder (2)
     * as footing.
     */
    static final int TILE_WALL = 19;
    static final int TILE_BLOCK = 10;
    /**
     * Fire kills the hero in checkTile. A shot entering it negates the code for 25 points, which
     * puts it out until resetLevel.
     */
    static final int FIRE = 12;
    static final int TILE_SPAWN_MARK_13 = 13;
    /**
     * A unit generator. Each one counted at reset keeps the door shut, and pressing down with ammo
     * on it turns it into TILE_BURNING_BASE.
     */
    static final int TILE_UNIT = 14;
    /**
     * Ammo pickup. checkTile adds one and negates the tile.
     */
    static final int TILE_BOMB = 15;
    /**
     * Solid to the hero and counted as walker footing, drawn from spitImage. The firing spit
     * animation is the code range 20 to 50 in drawMap.
     */
    static final int TILE_SPIT_BLOCK = 16;
    /**
     * Bridges are solid like floor. drawMap picks bridgeImage column code - 70, so 72 is the third
     * cell.
     */
    static final int TILE_BRIDGE_FIRST = 70;    // first bridge tile
    static final int TILE_BRIDGE_LAST = 73;     // last bridge tile
    static final int TILE_BRIDGE_2 = 71;
    static final int TILE_BRIDGE_3 = 72;
    /**
     * A destroyed unit climbs from 2030 to 2081, one step per walker update, and then becomes the
     * wreck 1009, which climbs to 1016 (TILE_SPAWN). drawMap takes the flame frame from (code -
     * 2000) / 10.
     */
    static final int TILE_BURNING_BASE = 2030;
    /**
     * resetLevel turns this code into a unit tile but does not count it in unitCount.
     */
    static final int TILE_SPAWN = 1016;
    /**
     * The exit door. It only opens while unitCount is 0.
     */
    static final int TILE_DOOR = 4;
    /**
     * HUD x positions. The HUD items sit on a baseline of y 189, 9 px below the cockpit top.
     */
    static final int HUD_POWER_X = 43;          // HUD X position for power-ball indicator
    static final int HUD_AMMO_X = 63;           // HUD X position for ammo icons
    static final int HUD_SCORE_X = 142;         // HUD X position for score display
    static final int HUD_JETPACK_X = 101;          // HUD X position for jetpack power bar
    // Sprite sheet calculations
	final static int SPRITE_Y_FLAT = 0 * tileHeight;
    /**
     * Each X constant is a sheet column times tileWidth and each Y is a row times tileHeight.
     * drawMap subtracts them from the tile's screen position, so the one-tile clip shows that
     * cell.
     */
    final static int SPRITE_X_LEFT_EDGE = 0 * tileWidth;
	final static int SPRITE_X_RIGHT_EDGE = 2 * tileWidth;
	final static int SPRITE_X_MID = 1 * tileWidth;
	final static int SPRITE_Y_SLOPE = 0 * tileHeight;
	final static int SPRITE_X_TOP = 3 * tileWidth;
	final static int SPRITE_Y_PLATFORM = 0 * tileHeight;
	final static int SPRITE_X_4 = 4 * tileWidth;
	final static int SPRITE_Y_1 = 1 * tileHeight;
	final static int SPRITE_X_3 = 3 * tileWidth;
	final static int SPRITE_X_0 = 0 * tileWidth;
	final static int SPRITE_X_1B = 1 * tileWidth;
	final static int SPRITE_X_2B = 2 * tileWidth;
	final static int SPRITE_X_3B = 3 * tileWidth;
	final static int SPRITE_X_4B = 4 * tileWidth;
	final static int SPRITE_ZERO = 0;
	final static int SPRITE_Y_2 = 2 * tileHeight ; 
	final static int SPRITE_Y_1B = 1 * tileHeight;
	final static int SPRITE_Y_2B = 2 * tileHeight;
	final static int SPRITE_X_3C = 3 * tileWidth;
	final static int SPRITE_Y_1C = 1 * tileHeight;
	final static int SPRITE_X_8 = 8 * tileWidth;
	final static int SPRITE_SIZE_12 = 12;
    
    //direction enum
    final static byte DIR_RIGHT = 0;
    /**
     * handleKey sets moveDir equal to poseRow, so these values double as hero sprite rows 0 to 2.
     * Row 3 is the flying row chosen by setPose.
     */
    final static byte DIR_LEFT = 1;
    final static byte DIR_CLIMB = 2;
    
	/**
	 * Cycles 0 to 7 once per play tick. Fire tiles use it as their frame, and bonus tiles use tick
	 * % 2.
	 */
	int tick;
	/**
	 * Counts run-loop passes in the timed states. Each pass sleeps 15 ms after painting, so 150
	 * passes take at least 2.25 s.
	 */
	int stateTimer;
	/**
	 * Last non-fire key code, handed to handleKey on every play tick. Only a tick that sees keyUp
	 * clears it, or handleKey for one-shot actions. Holding a key therefore repeats the move each
	 * tick, and a quick tap still moves once.
	 */
	int pendingKey;
	/**
	 * Live generators. resetLevel counts them and a unit that finishes burning reduces the count.
	 * The door and the HUD glow test it for 0.
	 */
	int unitCount;
	/**
	 * Runs from -20 to 43 and wraps. The play tick maps it to spikeOffset, and checkTile tests it
	 * for raised spikes.
	 */
	int spikeCycle;
	/**
	 * Horizontal offset into spikeImage, recomputed from spikeCycle on every play tick.
	 */
	int spikeOffset;
	/**
	 * Set to 1 on a tick that sees the key released while not flying. The next tick clears it and
	 * shows standing frame 0.
	 */
	int standPending;
	/**
	 * True once a non-fire key is released; keyPressed clears it again.
	 */
	boolean keyUp;
	
	Image cmccImage;
	
	Image titleImage;
	Image companyImage;
	Image unusedImage;
	
	//player image
	Image heroImage;
	//player bullet image
	Image bulletImage;
	//spike trap image
	Image spikeImage;
	//enemy unit sprite sheet
	Image unitImage;
	//floor image
	Image levelImage;
	//enemy image
	Image enemyImage;
	//animated tree sprite image
	Image treeImage;
	//exit door image
	Image doorImage;
	//fire spit sprite image
	Image spitImage;
	//gui overlay showing hero status
	Image cockpitImage;
    //hud power ball image
	Image glowImage;
	//jet pack image
	Image jetpackImage;
	//fire animation image
	Image fireImage;
	//hero death animation image
	Image heroDieImage;
	// auto gun turret base image
	Image autoGunImage;
	//auto gun bullet
	Image autoBulletImage;
	//bridge floor image
	Image bridgeImage;
	//lives and ammo icon
	Image iconImage; 

   	/**
   	 * Used for Display access. On the exit command it is cast to SpaceBattle to call exitGame.
   	 */
   	MIDlet midlet;
   	
	/**
	 * Created and started at the end of the constructor, after every field the loop reads has been
	 * set.
	 */
	Thread gameThread;
	
	//menus
	List mainMenu;
	/**
	 * Pause menu shown by STATE_GAME_MENU. Its entry order matches the second switch in
	 * commandAction.
	 */
	List gameMenu;
	//level map tile references
	TileData map;
	
	//hero xy position
	int pixelX;
	/**
	 * Hero's top-left on screen. The map position is pixelX + scrollX and pixelY + scrollY, and
	 * currentCol and currentRow divide the tile out of it.
	 */
	int pixelY;
	
	//movement increment for each frame
	int stepX = tileWidth/7;
	/**
	 * stepX is 4 px, so 7 steps cross a column, and stepY is 6 px, 5 steps per row. Vertical
	 * positions and scrolls stay multiples of 6, so (pixelY + scrollY) % tileHeight can reach
	 * exactly 0. maxScrollX works out to 14 * 28 - 8 = 384 and maxScrollY to 4 * 30 - 12 = 108.
	 */
	int stepY = tileHeight/5;
	
	/**
	 * Size of one hero frame. drawPlayer clips to it and picks column poseFrame and row poseRow in
	 * heroImage, or a column of the death strip.
	 */
	int playerHeight = 30;
	int playerWidth = 21; 
	//stores the current frame on the animation strip
	int poseFrame;
	//row selection for animation strip referencing 
	int poseRow;
	
	//store current frame in dying sequence
	int deathFrame;
	//last movement direction
	int moveDir;
	//alternates the hover bob while flying
	int flapFrame;
	//player life count , decremented with each hit
	int lives;
	//player score
	int score;
	//remaining jetpack power
	 int powerTimer;  
	//ticks counted toward the next power decrement
	 
	 int powerTick = 0;
	 
	 long startTime;
	//animation frame indices
	final static byte FRAME_0 = 0;
	final static byte FRAME_1 = 1;
	final static byte FRAME_2 = 2; 
	final static byte FRAME_3 = 3;
	
	//player is in mid air
	boolean falling;
	//triggers death sequence
	boolean hitPlayer;
	//jetpack state: 0 none, 1 carried, 2 flying
	int powerMode;
	
	//hero positions at which the map starts scrolling horizontally and vertically
	int scrollLimitX = 80 + 4;
	/**
	 * scrollLimitX (84) is the screen x past which walking right scrolls the map instead of moving
	 * the hero; walking left scrolls back while pixelX is at or below it. scrollLimitY (100) plays
	 * the same role for screen y when climbing or falling.
	 */
	int scrollLimitY = 100;
	
	//overall x offset of map
	int scrollX;
	//overall y offset of map
	int scrollY;
	
	//maximum horizontal map offset
	int maxScrollX = (mapCols - viewCols) * tileWidth - 2 * stepX;
	//maximum vertical map offset
	int maxScrollY = (mapRows - viewRows) * tileHeight -  2 * stepY;
	
	//first visible tile column
	int tileColOffset = 0;
	//1 if an extra column left of the view is drawn
	int hasTileCol = 0;
	//column after the last drawn one
	int lastCol;
	
	/**
	 * First visible row, set by drawMap: scrollY / 30, rounded up when part of a row is left over.
	 * Example: scrollY 48 gives 1 remainder 18, so 2.
	 */
	int tileRowOffset = 0;
	
	/**
	 * 1 when tileRowOffset > 0, so drawMap also draws the partly visible row above it.
	 */
	int hasTileRow = 0;	
	//determines last row to be drawn on map
	int lastRow;
	
	/**
	 * Flips between 0 and 14 each play tick. paint shifts bulletImage left by it inside a 14 px
	 * clip, so shots alternate between two frames.
	 */
	int flashTimer;
	
	//Vector for storing projectile objects within the level
	Vector shots = new Vector();
	//indicates fire key is currently being pressed
	boolean firePressed;
	
	//stores walking enemy instances
	Vector walkers = new Vector();
		
	//exit door opening progress
	int doorFrame;
	
	//vector for storing auto gun instances
	Vector turrets = new Vector();
	
	/**
	 * Cycles 0 to 2 and picks the frame of unit tiles drawn by drawMap.
	 */
	int animFrame;

	int unusedW;
	//player's current ammo count
	int ammo;
		
	//font defs
	Font smallFont;
	/**
	 * Bold large font for the level banner and the game-over text. All other text uses smallFont.
	 */
	Font largeFont;
	/**
	 * Rebuilt each time a help, about, high-score or exit screen is entered. The state then moves
	 * to its _WAIT value, so each visit builds it once.
	 */
	Form form;
    StringItem stringItem;
    /**
     * Shared by mainMenu and gameMenu. commandAction acts on a list selection only when this
     * command arrives.
     */
    Command selectCommand;
    /**
     * Back returns to the menu that screen names.
     */
    Command backCommand;
    /**
     * Yes and No on the exit form.
     */
    Command exitCommand;
    Command noCommand;
    //to clear high scores
    Command clearCommand;
    //record storage for high scores and settings
    private RecordStore recordStore;
    /**
     * Encoded decimal text of the last score written. getBytes replaces the initial 6-byte array.
     */
    static byte[] recordBytes=new byte[6];
  	/**
  	 * Encoded decimal text of the level last saved.
  	 */
  	public static byte[] settingsBytes=new byte[4];
    
    /**
     * Either "main" or "game"; it tells commandAction where back, no and yes lead. Only literals
     * are ever assigned, so the == tests in commandAction compare the same interned constants.
     */
    String screen="";
    //constructor registers resources
    //requires an instance of the main class from where the game startup was launched
	BattleCanvas(MIDlet midLet)
	{
		// Fonts, menus, commands and images are all set up before the thread starts at the end,
		// because the loop and paint use them from their first pass.
		smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		
		this.midlet = midLet; 
		screenWidth = getWidth();
		screenHeight = getHeight();
		
		levelIndex = 0;
//set initial state
		state = STATE_STOPPED; 
		// state must be STATE_STOPPED at this point, because run's first setState only succeeds
		// from that value.
		stateTimer = 0;
		// Entry order matters. commandAction maps selected indexes 0 to 5 to new game, continue,
		// high scores, help, about and exit.
		mainMenu=new List(GameStrings.title , Choice.IMPLICIT);
		mainMenu.append(GameStrings.newGame,null);
		mainMenu.append(GameStrings.continueGame,null);
		mainMenu.append(GameStrings.highScores,null);
		mainMenu.append(GameStrings.help,null);
		mainMenu.append(GameStrings.about,null);
		mainMenu.append(GameStrings.exit,null);
		
		selectCommand=new Command("选择",Command.OK,0);
		mainMenu.addCommand(selectCommand);
		mainMenu.setCommandListener(this);	
		
		// Indexes 0 to 3 map to resume, restart, help and return to main menu in commandAction.
		gameMenu=new List(GameStrings.title, Choice.IMPLICIT);
		gameMenu.append(GameStrings.returnToGame,null);
		gameMenu.append(GameStrings.restart,null);
		gameMenu.append(GameStrings.help,null);
		gameMenu.append(GameStrings.returnToMainMenu,null);
		
		gameMenu.addCommand(selectCommand);
		gameMenu.setCommandListener(this);
		
		backCommand=new Command(GameStrings.back,Command.BACK,0);
		// Yes is an ITEM command. No and Clear are BACK commands with priority 1.
		exitCommand=new Command(GameStrings.yes,Command.ITEM,0);
		noCommand=new Command(GameStrings.no,Command.BACK,1);
		clearCommand=new Command(GameStrings.clear,Command.BACK,1);
		
		// Every image loads inside one try, so the first failure skips all the images after it and
		// only prints a message.
		try{ 			
			//init images

	
			iconImage=Image.createImage("/Icon.png");
			glowImage=Image.createImage("/CockpitGlow.png");
			// bridge floor image 
			bridgeImage = Image.createImage("/Bridge.png");
			spitImage = Image.createImage("/firespit.png");
			//gui overlay showing hero status
				cockpitImage=Image.createImage("/Cockpit.png");
			unitImage=Image.createImage("/unit.png");
			//auto gun bullet
			autoBulletImage=Image.createImage("/autobullet.png");
			autoGunImage=Image.createImage("/autogun.png");
			heroDieImage=Image.createImage("/herodie.png");

			//splash and logo screens
			cmccImage = Image.createImage("/cmcc.png");
			titleImage = Image.createImage("/logo.png");
			companyImage=Image.createImage("/softexlogo1.jpg");			
			enemyImage=Image.createImage("/enemy.png");
			
			heroImage=Image.createImage("/hero.png");
			bulletImage = Image.createImage("/bullet.png");	
			//background floor imagery
			levelImage = Image.createImage("/Level1.png");
			spikeImage=Image.createImage("/spike.png");
			jetpackImage=Image.createImage("/jetpack.png");
			
			treeImage=Image.createImage("/tree.png");
			fireImage=Image.createImage("/fire.png");
			doorImage=Image.createImage("/door.png");

		}
		catch(Exception e)
		{
			System.out.println("Cannot Load Image");
		}
		//instantiate screen thread instance
		gameThread=new Thread(this);
		gameThread.start();		
	}
	
	/**
	 * Loops until state is STATE_STOPPED. Each pass runs the current state's case, then paints
	 * through refreshScreen and sleeps 15 ms. The _WAIT states have no case: they only repaint
	 * while the event thread waits for a command.
	 */
	public void run()
	{
		//set the beginning state for application
		setState(STATE_SPLASH,STATE_STOPPED);
		
		while(state!=STATE_STOPPED)
		{	
			switch (state) 
			{	
				//splash
				case STATE_SPLASH:
				{ 
					// After 150 passes the logo follows. stateTimer is zeroed before the change so
					// the next timed state starts from 0.
					if (stateTimer >= 150) 
					{
						//reset timer for next loop
						stateTimer = 0;
						//advance to the game logo screen
						setState(STATE_LOGO, STATE_SPLASH);
					} 
					else
					{
						stateTimer++;
					}	
						break;
				}
				
				// main menu
				case STATE_MAIN_MENU:
					{
		        	// This state never advances by itself. The list is set current on every pass
		        	// until commandAction changes state.
		        	stateTimer=0;
		            Display.getDisplay(midlet).setCurrent(mainMenu);
		            // Marks the main menu as the target of back, no and yes.
		            screen="main";                  
		            break;
				}
				//level title before play starts
				case STATE_COUNTDOWN:
				{
					// The level banner drawn by paint shows for 30 passes, then play begins.
					if (stateTimer >= 30)
					{
						//reset timer
						stateTimer = 0;
						setState(STATE_PLAY, STATE_COUNTDOWN);
					}
					else
					{
						stateTimer++;
					}
					break;
				}
				//main game play
				case STATE_PLAY:
				{
					//the exit door is opening; go to the next level once it is open
					if (doorFrame > 0) 
					{
						// checkTile sets doorFrame to 1 on an open door. From then on movement
						// stops and the count climbs to 5, one per tick. The count also selects
						// the door frame.
						if (doorFrame < 5) 
						{
							doorFrame++;
						}
						else 
						{ 
							// Levels run 0 to 9, and finishing level 9 goes to game over. Lives
							// refill to 3, and resetLevel runs before saveSettings, so the new
							// level and current score are what gets saved.
							if (levelIndex < 9) 
							{
								levelIndex++;
								lives = 3;
								// prepare next level
								resetLevel();          
								//store the reached level and score
							saveSettings();   
							setState(STATE_COUNTDOWN, STATE_PLAY);
							}
							else 
							{
								setState(STATE_GAME_OVER, STATE_PLAY);
							}
						}
						break;
					}
					//play the death animation, then lose a life
					else if (hitPlayer) 
					{
						// deathFrame 1 to 4 each gets its own repaint plus a 100 ms sleep on top
						// of the loop's. After the fourth, the last life ends the game. Otherwise
						// one life is spent and resetLevel restarts the level with the score kept.
						if (deathFrame < 4) 
						{
						deathFrame++;
						refreshScreen();
							try 
						 { 
							gameThread.sleep(100);
						 }
						 catch (Exception e) 
						 { //ignore //
						 }
						 } 
						
						 
						 else if (lives == 1) 
						 {
							setState(STATE_GAME_OVER, STATE_PLAY);
						 }
						 else 
						 {
							 lives--;
							 resetLevel();
						 }
						 break;   
					}

		   			 //end the walk animation one frame after the key was released
			 			if (standPending==1) 
			 			{
			 				poseFrame = FRAME_0;
			 				standPending = 0;
			 			}

						// While flying, a released-key tick toggles the flying pose instead, so
						// the hover frames keep moving.
						if (keyUp && powerMode!=2)
				 		{
				 			standPending = 1;
				 		}
				 		else if (keyUp && powerMode==2)
				 		{
				 				setPose(moveDir);						 		
				 		}
				 		//continue falling
						if (falling)
						{							
								// Falling runs before handleKey, and handleKey refuses moves while
								// falling, so the hero has no control in the air.
								fallStep();							
						}
						
						//call method pending move operation 
							
							handleKey(pendingKey);
					
						// Runs after handleKey, so a hero who walks off a ledge this tick only
						// starts falling next tick, in fallStep.
						if (!onGround()) 
						{
							falling = true;
						}

						if (keyUp) 
						{
							// A key pressed and released between ticks has still been handled once
							// above before this clears it.
							pendingKey = 0;
						}

						//count flight ticks
						if (powerMode == 2) 
						{
							// powerTick counts only while flying. At 50, one of the 10 units from
							// a pickup is spent, so a full jetpack gives 500 flying ticks.
							powerTick++;
						}
						// drain one unit of jetpack power every 50 ticks
						if (powerMode == 2 && powerTimer > 0) 
						{
							if (powerTick == 50)
							{
								 powerTimer--;
								 powerTick = 0;
							
							}
						}
						// out of power: jetpack is gone
						if (powerMode == 2 && powerTimer == 0) 
						{
							// Mode 0 means no jetpack at all. Key 1 cannot start flight again
							// until another pickup.
							powerMode = 0;
							poseRow = 0;
							moveDir = DIR_RIGHT;
						}
						
						// Dead shots are removed here, one tick after they die, so paint draws a
						// dying shot once more.
						for (int i = 0; i < shots.size(); i++) 
						{
							Shot shot = (Shot)shots.elementAt(i);
							if (shot.dead) 
							{
								shots.removeElementAt(i);
							}
							else 
							{
								shot.move();
							}
						}
						//fire while the fire key is held
						if (firePressed && (poseRow==0||poseRow==1||poseFrame>0)) 
						{
							shots.addElement(new Shot());
						}
						//auto gun update
						for (int i = 0; i < turrets.size(); i++)
						{
							((Turret)turrets.elementAt(i)).update();
						}

						//walking enemy update
						for (int i = 0; i < walkers.size(); i++) 
						{
							((Walker)walkers.elementAt(i)).update();
						}

						// Hazards and pickups are checked after the hero, shots, turrets and
						// walkers have all moved this tick.
						checkTile();
						
						// spikeCycle to spikeOffset: 21-22 gives 28, 23-24 gives 56, 25-26 gives 84,
						// 27-28 gives 112, 29-32 gives 140, 33-36 gives 112, 37-38 gives 84, 39-40
						// gives 56, 41-43 gives 28. Any other value gives 0, the lowered spike.
						if (spikeCycle > 40) 
						{
							spikeOffset =  1 * tileWidth;
						}
						else if (spikeCycle > 38) 
						{
							spikeOffset = tileWidth * 2;
						}
						else if (spikeCycle >36) 
						{
							spikeOffset = tileWidth * 3;		
						}
						else if (spikeCycle >34) 
						{
							spikeOffset = tileWidth * 4;		
						}
						else if (spikeCycle > 32)
						{
							spikeOffset = tileWidth * 4;		
						}
						else if (spikeCycle > 30)
						{
							spikeOffset =  tileWidth * 5;		
						}
						else if (spikeCycle > 28)
						{
							spikeOffset = tileWidth * 5;		
						}
						else if (spikeCycle > 26) 
						{
							spikeOffset = tileWidth * 4;		
						}
						else if (spikeCycle > 24)
						{
							spikeOffset = tileWidth * 3;		
						}
						else if (spikeCycle > 22)
						{
							spikeOffset = tileWidth * 2;		
						}
						else if (spikeCycle > 20) 
						{
							spikeOffset = 1 * tileWidth;		
						}
						else 
						{
							spikeOffset = 0;		
						}
							
						// At 43 spikeCycle wraps to -20. Spikes stay down for 41 ticks (-20 to 20)
						// and up for 23 ticks (21 to 43).
						if (spikeCycle > 42) 
						{
							spikeCycle = -20;
						}
						else 
						{
							spikeCycle++;
						}

						if (tick < 7) 
						{
							tick++;							
						}
						else 
						{
							tick = 0;							
						}
						
						if (animFrame < 2) 
						{
							animFrame++;							
						}
						else 
						{
							animFrame = 0;							
						}
						
						if (flashTimer == 0) 
						{
							flashTimer = 14;
						}
						else 
						{
							flashTimer = 0;							
						}						
						break;
					}
				//game over screen
				case STATE_GAME_OVER: 
				{
					//delay, then high score check
						if (stateTimer >= 60) 
						{
							// loadHighScore gives 0 when nothing is stored, so any positive score
							// counts as a new best.
							if (loadHighScore() < score) 
							{
								saveHighScore(score);
								setState(STATE_HIGH_SCORES,STATE_GAME_OVER);
							}
							else
							{
								setState(STATE_MAIN_MENU, STATE_GAME_OVER);
							}
							stateTimer = 0;
						}
						else
						{
							stateTimer++;
						}
					break;
				}
				case STATE_LOGO: 
				{
					// After 150 passes of the title image, the company logo follows.
					if (stateTimer >= 150) 
					{
						stateTimer = 0;
						setState(STATE_COMPANY_LOGO, STATE_LOGO);
						
					}
					else 
					{
						stateTimer++;						
					}
					
					break;
				}
				case STATE_COMPANY_LOGO:
				{	
					// Holds for 100 passes. stateTimer is not cleared here; the main menu case
					// zeroes it.
					if (stateTimer >= 100) 
					{
						setState(STATE_MAIN_MENU, STATE_COMPANY_LOGO);						
					}
					else 
					{
						stateTimer++;
					}
					break;					
				}							
				case STATE_HIGH_SCORES:
				{
				    // Built once, then STATE_HIGH_SCORES_WAIT holds until a command arrives. Clear
				    // writes 0 and returns here, which rebuilds the form with the new value.
				    form = new Form(GameStrings.highScores);
		            stringItem = new StringItem(""+GameStrings.highScores+""+":"+String.valueOf(loadHighScore()), null);
		            form.append(stringItem);
		            form.addCommand(backCommand);
		            form.addCommand(clearCommand);
		            form.setCommandListener(this);
		            Display.getDisplay(midlet).setCurrent(form);
		            setState(STATE_HIGH_SCORES_WAIT, STATE_HIGH_SCORES);
		            break;
				}
				case STATE_GAME_MENU:
				{
					// Marks the game as the target of back and no, so help opened from this menu
					// returns to it.
					screen="game";
		            Display.getDisplay(midlet).setCurrent(gameMenu);
		            setState(STATE_GAME_MENU_WAIT, STATE_GAME_MENU);
		            break;
				}
				case STATE_STORY:
				{
					// Back is routed by screen, so the same help form serves both menus.
					form = new Form(GameStrings.help);
		            stringItem = new StringItem("",null);
		            stringItem.setText(GameStrings.helpText);
		            form.append(stringItem);
		            form.addCommand(backCommand);
		            form.setCommandListener(this);
		            Display.getDisplay(midlet).setCurrent(form);
		            setState(STATE_STORY_WAIT, STATE_STORY);
		            break;					
				}												
				case STATE_ABOUT:
				{
					 // Static text lines. Back leads wherever screen points.
					 form = new Form(GameStrings.about);
					 form.append("发行:示例发行商\n");
					 form.append("www.publisher.example\n");
		             form.append("制作:Example Studio\n");
		             form.append("www.studio.example\n");
		             form.addCommand(backCommand);
		             form.setCommandListener(this);
		             Display.getDisplay(midlet).setCurrent(form);
		             setState(STATE_ABOUT_WAIT, STATE_ABOUT);
		             break;
		        }
				case STATE_EXIT_CONFIRM:
				{
					 // Yes exits through SpaceBattle when screen is "main". No returns to the menu
					 // that screen names.
					 form = new Form("退出游戏？");
		             stringItem = new StringItem("感谢您使用示例发行商产品，请访问www.publisher.example获得更多娱乐！",null);
		             form.append(stringItem);
		             form.addCommand(exitCommand);
		             form.addCommand(noCommand);
		             form.setCommandListener(this);
		             Display.getDisplay(midlet).setCurrent(form);
		             setState(STATE_EXIT_WAIT, STATE_EXIT_CONFIRM);
		             break;
				}
				
			}
			// refreshScreen blocks until paint has run, so each pass's frame is drawn before the
			// sleep, including the tile changes drawMap makes.
			refreshScreen();
			// The static sleep pauses the current thread, which here is gameThread.
			try 
			{
				//AKA set game speed here
				gameThread.sleep(15);
			} 
			catch(Exception e) 
			{
				//ignore any errors
			}
		}
	}
	//checks the tile under the hero for hazards, pickups and the exit door
	public void checkTile()
	{		
	 //conditional offset to correctly compensate for various tile edge cases
			int rowShift = 0;
			// Only the column under the hero's left edge is tested. The branches are exclusive, so
			// at most one hazard or pickup acts per tick.
			int anyRowShift = 0;
	
		    // rowShift is 1 when the hero's top is more than 12 px into his row, so the row below is
		    // checked. anyRowShift is 1 for any offset. Example: pixelY + scrollY = 75 gives row 2 with
		    // 75 % 30 = 15, so row 3 is checked. A raised spike kills on the checked tile. A spike
		    // only just below the hero kills only at the even spikeCycle values 26 to 34.
		    if ( (pixelY + scrollY) % tileHeight  > 12) 
		    {
		    	rowShift  = 1;		    			        	
	        }
		    
		    if ( (pixelY + scrollY) % tileHeight  > 0) 
		    {
		    	anyRowShift  = 1;		    			        	
		    } 
		    
		   // test spike tiles
		    if (map.layers[levelIndex][currentRow() + rowShift][currentCol()] == 6 && spikeCycle > 20)
		    {
		    	hitPlayer = true;
		  	}
		    else if (map.layers[levelIndex][currentRow() + anyRowShift][currentCol()] == 6 && (spikeCycle == 34 || spikeCycle == 32 || spikeCycle == 26 || spikeCycle == 30 || spikeCycle == 28))
		    {
		    	hitPlayer = true;
		    }
			 else if (map.layers[levelIndex][currentRow()  + rowShift][currentCol()] > 41 && map.layers[levelIndex][currentRow() + rowShift][currentCol()] <=  50)
			    {
		      		// Codes 42 to 50 are the firing frames of the spit animation that drawMap
		      		// advances.
		      		hitPlayer = true;
			    }
			    else if (map.layers[levelIndex][currentRow() + rowShift][currentCol()] == FIRE)
			    {
			    	// Fire kills on contact, unless a shot has already negated it.
			    	hitPlayer = true;
			    }		    
			    else if(map.layers[levelIndex][currentRow() + rowShift][currentCol()] == TILE_DOOR && unitCount == 0)
			    {
			    	// This raises doorFrame from 0 to 1. From then on the run loop counts it and
			    	// skips this check.
			    	doorFrame++;
			    }			    
			    else if (map.layers[levelIndex][currentRow() + rowShift][currentCol()] >= 1000 + 9 && map.layers[levelIndex][currentRow() + rowShift][currentCol()] <= 1000 + 15) 
			    {
			    	// Codes 1009 to 1015 are a burnt-out unit counting up in Walker.update. They
			    	// kill for those seven codes, and the tile stops being deadly at 1016.
			    	hitPlayer = true;
			    }			    			  		    
			    else if (map.layers[levelIndex][currentRow() + rowShift][currentCol()] == TILE_BOMB)
			    {
			    	// Negating the code marks the item as taken. It no longer matches here,
			    	// drawMap shows only background, and resetLevel's Math.abs brings it back on a
			    	// new life or level.
			    	ammo++;
			    	map.layers[levelIndex][currentRow() + rowShift][currentCol()] = -map.layers[levelIndex][currentRow() + rowShift][currentCol()];
			    }
			    //pickup jetpack
				else if(map.layers[levelIndex][currentRow() + rowShift][currentCol()] == 5)
				{
					// A pickup refills power to 10 and sets mode 1, which also ends flight if the
					// hero was flying.
					powerTick = 0;
					powerMode = 1;
					powerTimer = 10;										
					map.layers[levelIndex][currentRow() + rowShift][currentCol()] = -map.layers[levelIndex][currentRow() + rowShift][currentCol()];
				
				}
			    
				else if(map.layers[levelIndex][currentRow() + rowShift][currentCol()] == 3)  // score bonus
				{
					// Bonus tile, worth 25 points.
					score += 25;
					map.layers[levelIndex][currentRow() + rowShift][currentCol()] = -map.layers[levelIndex][currentRow() + rowShift][currentCol()];
				
				}
		    
		
	}
	
	//reinitialize the hero, enemies and map for the current level
	public void resetLevel()
	{   
		// Math.abs in the scan below turns any negated codes back into live items.
		map = new TileData();
		powerTick = 0;
		startTime = 0;
		pixelY = 0;
		pixelX = 0;
	    poseFrame = 0;
	    poseRow = 0;
	    falling = false;
	    hitPlayer = false;
		powerMode = 0;
		flapFrame = 0;
		powerTimer = 0;
		deathFrame = 0;	
		moveDir = DIR_RIGHT;
	    firePressed = false;
	    // pendingKey is not cleared here. With keyUp true, the next play tick runs it once and
	    // then clears it.
	    keyUp = true;
	    scrollX = 0;
	    scrollY = 0;
	    flashTimer = 0;
	    tick = 0;
	    spikeCycle = 0;
	    doorFrame = 0;
	    
	    // Recounted in the scan below.
	    unitCount = 0;
	    standPending = 0;
	    
	    ammo = 0;
	    animFrame = 0;
	    
	    tileColOffset = 0;
	    hasTileCol = 0;
	    lastCol = 0;
	    
	    tileRowOffset = 0;
	    hasTileRow = 0;
	    lastRow = 0;
	    // Walkers are rebuilt from the map, one per unit or spawn tile, at the positions found by
	    // the scan.
	    walkers.removeAllElements();
	    shots.removeAllElements();
		for(int y = 0; y < mapRows; y++)
		{
			for(int x = 0; x < mapCols; x++)
			{
				map.layers[levelIndex][y][x] = Math.abs(map.layers[levelIndex][y][x]);
				// Spawn tiles get a walker just as counted units do.
				if(map.layers[levelIndex][y][x] == TILE_SPAWN)
				{
					map.layers[levelIndex][y][x] = TILE_UNIT;
					walkers.addElement(new Walker(y, x));			
				}
				else if(map.layers[levelIndex][y][x] == TILE_UNIT)
				{
					walkers.addElement(new Walker(y, x));
					unitCount++;
				}									
			}				
		}
	
		// Each art set loads its own floor sheet and overlay, then copies its preset offsets over
		// the 19 working entries.
		if(levelIndex >= 0 && levelIndex < 3) 
		{ 
			try
			{	        
				// Old references are dropped and System.gc runs before loading so the old sheets
				// can be collected first. If a load throws, the catch is empty and that field
				// stays null.
				levelImage = null;
			    treeImage = null;	    
			    System.gc();    
				levelImage = Image.createImage("/Level1.png");
				treeImage = Image.createImage("/tree.png");
			}	
			catch (Exception e)
			{	        					
			}
			// The 19 entries cover codes 81 to 99.
			for(int j = 0; j < 19; j++)
			{
				rowOffsetsA[j] = rowOffsetsDefault[j];
				colOffsetsA[j] = colOffsetsDefault[j];
			}		
		}
		else 
			if(levelIndex > 2 && levelIndex < 6) 
			{ 
				try
				{		    
					levelImage = null;
				    treeImage = null;    
				    System.gc();
					levelImage = Image.createImage("/Level4.png");  
					treeImage = Image.createImage("/Glow4.png");
					bridgeImage = Image.createImage("/Bridge.png");
				}	
				catch (Exception e)
		        {				
		        }
				for(int j = 0; j < 19; j++)
				{
					rowOffsetsA[j] = rowOffsetsAlt[j];
					colOffsetsA[j] = colOffsetsAlt[j];
				}	
			}
			else if(levelIndex > 5 && levelIndex < 10) 
			{ 
				try
				{				    			    
					levelImage = null;
				    treeImage = null;	    
				    System.gc();
					levelImage = Image.createImage("/Level7.png");
					treeImage = Image.createImage("/Glow4.png");
					bridgeImage = Image.createImage("/Bridge2.png");
				}	
				catch (Exception e)
		        {				
		        }
				for(int j = 0; j < 19; j++)
					{
						rowOffsetsA[j] = rowOffsetsAlt2[j];
						colOffsetsA[j] = colOffsetsAlt2[j];
					}
			}
     
		// One turret is created per entry of map.turretRows[levelIndex]. The turretCols entry is
		// passed as the column and the turretRows entry as the row.
		turrets.removeAllElements();
		for(int i = 0; i < map.turretRows[levelIndex].length; i++)
		{
			turrets.addElement(new Turret(map.turretCols[levelIndex][i], map.turretRows[levelIndex][i]));  
			  
		}
    }
	/**
	 * Called through refreshScreen from the loop, and by the system. It always clears to white
	 * first. Splash states draw one centred image, and the play states draw map, shots, walkers,
	 * turrets, hero, then the HUD, so later layers cover earlier ones. Other states draw nothing
	 * more.
	 */
	public void paint(Graphics g) 
	{
		g.setFont(smallFont);
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, screenWidth, screenHeight);

		switch ( state ) 
		{
			case STATE_SPLASH: 
			{	
				// Centres the image at (width - image width) / 2, and likewise for y.
				g.drawImage(cmccImage,(screenWidth - cmccImage.getWidth()) / 2, (screenHeight - cmccImage.getHeight()) / 2,Graphics.TOP | Graphics.LEFT);
				break;
			}
			
			case STATE_LOGO:
			{
					

				g.drawImage(titleImage, (screenWidth - titleImage.getWidth()) / 2, (screenHeight - titleImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				break;
			}
			case STATE_COMPANY_LOGO:
			{
										
				g.drawImage(companyImage, (screenWidth - companyImage.getWidth())/2, (screenHeight - companyImage.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
				break;
			}			
		
			// The countdown and game-over screens show the frozen playfield under their banner
			// text.
			case STATE_COUNTDOWN:
			case STATE_PLAY: 
			case STATE_GAME_OVER: 
			{
				g.setColor(255, 255, 255);
				g.fillRect(0, 0, screenWidth, screenHeight);
				//draw the map
				g.setColor(0xFF, 0x00, 0x00);
				drawMap(g);
				// draw the visible shots		
				for(int i = 0; i < shots.size(); i++) 
				{
					Shot shot = (Shot)shots.elementAt(i);
					
					// Clips 14 by 20 px at the shot. The sheet is shifted by flashTimer to choose
					// its frame.
					g.setClip(shot.getX(),
								 shot.getY(),
								 14,
								 20);
					g.drawImage(bulletImage, shot.getX() - flashTimer, shot.getY(), Graphics.TOP|Graphics.LEFT);
					g.setClip(0,0, screenWidth, screenHeight);
				}
				
				for (int i = 0; i < walkers.size(); i++) 
				{
					Walker walker = (Walker)walkers.elementAt(i);
					
					// Hidden while spawning. Dying walkers still show, with animFrame 6 to 12
					// selecting death frames 20 px apart.
					if (walker.spawnTimer == 0)
					{						
						// Walkers hold map coordinates, so the scroll is subtracted here.
						g.setClip(walker.pixelX - scrollX, walker.pixelY - scrollY, 20,30);
						g.drawImage(enemyImage, walker.pixelX - scrollX - (walker.animFrame * 20), walker.pixelY - scrollY, Graphics.TOP|Graphics.LEFT);						
						g.setClip(0, 0, screenWidth, screenHeight);
					}
				}
						
				for(int i = 0; i < turrets.size(); i++) 
				{
					Turret turret = (Turret)turrets.elementAt(i);			
					g.setClip(turret.getX(), turret.getY(), 24, 30);
					// stepCount (0 to 3 while idling) selects the turret frame. getY already
					// includes the phase bob.
					g.drawImage(autoGunImage, turret.getX() - turret.stepCount * tileWidth, turret.getY(), Graphics.TOP|Graphics.LEFT);										
					g.setClip(0, 0, screenWidth, screenHeight);
				
					if(turret.active) 
					{
						g.setClip(turret.getBulletX(), turret.getBulletY(), turret.bulletWidth, 30);					
						// getRange shifts the bullet strip by 24 px per column travelled past the
						// first. Example: shotCol = col - 3 shows frame 2. While shotCol still
						// equals col the range is -24, the strip starts past the clip, and nothing
						// shows.
						g.drawImage(autoBulletImage, turret.getBulletX() - turret.getRange(), turret.getBulletY(), Graphics.TOP|Graphics.LEFT);
						g.setClip(0, 0,  screenWidth, screenHeight);
					}	
				}
				
			//	 draw the hero, the cockpit and the status icons
				drawPlayer(g);
				g.drawImage(cockpitImage, 0, tileHeight*viewRows, Graphics.TOP|Graphics.LEFT);
				int iconX=4;
				// hudY is 189, and every HUD item is placed from it.
				int hudY=tileHeight*viewRows + 9;
				// One 12 by 11 icon per life, 12 px apart, showing the first cell of iconImage.
				for (int i = 0; i < lives; i++)
				{
					g.setClip(iconX + i * 12, hudY, 12, 11);	
			    	g.drawImage(iconImage, iconX + i * 12, hudY, Graphics.TOP|Graphics.LEFT);	
			    	g.setClip(0,0,screenWidth,screenHeight);
				}
//				 power ball lights up once all enemy units are destroyed
				if(unitCount == 0) 
				{
					g.drawImage(glowImage, HUD_POWER_X, hudY - 1, Graphics.TOP|Graphics.LEFT);
				}
				
				iconX = HUD_AMMO_X; 
			  
					for (int k = 0; k < ammo; k++)
					{
						 g.setClip(iconX + k * 7, hudY, 12, 11);
						 // Ammo icons sit 7 px apart inside 12 px clips, so they overlap. Shifting
						 // the sheet 12 px left shows its second cell. Example: k = 2 clips x 77
						 // to 89.
						 g.drawImage(iconImage, iconX + k * 7 - 12, hudY, Graphics.TOP|Graphics.LEFT);
						 g.setClip(0,0,screenWidth,screenHeight);
					} 
				
				g.setColor(255, 0, 0);
				// One 2 by 6 bar per power unit at a 3 px pitch. A full 10 ends at x 129.
				for(int w = 0; w < powerTimer; w++) 
				{
					 g.fillRect(HUD_JETPACK_X + w * 3, hudY + 1, 2, 6);
		        } 
		        //Draw The Score Text
				g.setColor(0xFF, 0x00, 0x00);
				// The score is drawn twice in two reds, one pixel apart, for a shadowed look.
				g.drawString(String.valueOf(score), HUD_SCORE_X, hudY  - 1, Graphics.TOP|Graphics.LEFT);
				g.setColor(0xF5, 0x00, 0x00);
				g.drawString(String.valueOf(score), HUD_SCORE_X-1, hudY ,Graphics.TOP|Graphics.LEFT);
	
				if (state == STATE_COUNTDOWN) 
				{
					g.setFont(largeFont);
					g.setColor(255, 0, 0);
					// levelIndex + 1 shows the levels as 1 to 10.
					g.drawString(GameStrings.level + " " + String.valueOf(levelIndex+1), screenWidth/2 - 20, screenHeight/2 - 5, Graphics.TOP | Graphics.LEFT);
					g.setColor(0xB1, 0x07, 0x07);
					g.drawString(GameStrings.level + " " + String.valueOf(levelIndex + 1), screenWidth / 2 - 19, screenHeight / 2 - 4, Graphics.TOP | Graphics.LEFT);
				}   
				//Text For Death Screen 
				else if (state == STATE_GAME_OVER) 
				{
					g.setFont(largeFont);
					g.setColor(255, 0, 0);
					g.drawString(GameStrings.gameOver, screenWidth/2 - 32, screenHeight/2 - 5, Graphics.TOP | Graphics.LEFT);
					g.setColor(0xB1, 0x07, 0x07);
					g.drawString(GameStrings.gameOver, screenWidth / 2 - 31, screenHeight / 2 - 4, Graphics.TOP | Graphics.LEFT);
				}
				break;
			}
		}
	}
	//********MAP GENERATION AND SPRITE ANIMATION*******************//
	// draws the visible tiles and advances tile animations
	public void drawMap(Graphics g) 
	{
		//set start column
		hasTileCol = 0;
		// First drawn column is scrollX / 28, plus one when a remainder is left, and hasTileCol
		// adds the partial column before it. Example: scrollX 60 gives 2 remainder 4, so 3;
		// drawing starts at column 2 and lastCol becomes 10.
		if (scrollX > 0) 
		{
			tileColOffset = scrollX/tileWidth;
		}
		if (scrollX % tileWidth > 0)
		{
			tileColOffset++;
		}
		//also draw the column left of the view
		if (tileColOffset > 0) 
		{
			hasTileCol = 1;
		}

		// One extra column past the view is drawn when the map has one, for the partly visible
		// right edge. At scrollX 384, lastCol is already 20 and stays there.
		lastCol = tileColOffset + viewCols;
		if (lastCol < mapCols) {
			lastCol++;
		}
		hasTileRow = 0;
		if (scrollY > 0) 
		{
			tileRowOffset = scrollY/tileHeight;
		}
		if (scrollY % tileHeight > 0)
		{
			tileRowOffset++;
		}
		if (tileRowOffset > 0) 
		{
			hasTileRow = 1;
		}
		lastRow = tileRowOffset + viewRows;

		// Same rule for rows. Example: scrollY 108 gives 3 remainder 18, so 4; drawing starts at
		// row 3 and lastRow stays 10.
		if (lastRow < mapRows)
		{
			lastRow++;
		}
		
		// Each row first gets a background block at screen x 0, before its tiles are drawn over
		// it.
		for(int y = tileRowOffset - hasTileRow; y < lastRow; y++)
		{
			drawTileAt(g, 0, tileY(y));

			for(int x = tileColOffset - hasTileCol; x < lastCol; x++) 
			{
				//draw map
				switch(map.layers[levelIndex][y][x])
				{
					case 1:
					{
						int frameX = 0;
						
						// On levels 0 to 5, a floor run gets left and right end cells from its
						// neighbours, and a lone floor tile takes the left end. Levels 6 to 9
						// always use cell 0.
						if (levelIndex>=0 && levelIndex<=5)
						{
							//pick the left edge, middle or right edge floor sprite
							frameX = SPRITE_X_MID;
							if (x == 0) 
							{
								frameX = SPRITE_X_LEFT_EDGE;
							}
				    		else if (map.layers[levelIndex][y][x - 1] !=1)
				    		{
				    			frameX = SPRITE_X_LEFT_EDGE;
				    		}
				    	
				    		else if (x == mapCols - 1)
				    		{
				    			frameX = SPRITE_X_RIGHT_EDGE;
				    		}
				    		else if (map.layers[levelIndex][y][x + 1] !=1) 
				    		{
				    			frameX= SPRITE_X_RIGHT_EDGE;
				    		}
						}
																			
				    	g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
	                    g.drawImage(levelImage, tileX(x) - frameX, tileY(y) - SPRITE_Y_FLAT, Graphics.TOP | Graphics.LEFT);
	                    g.setClip(0, 0,  screenWidth, screenHeight);
	                    
						
						break;
					}
		
					case 2:
					{ 
						g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
						// Ladder cell, column 3 of row 1 in levelImage.
						g.drawImage(levelImage, tileX(x) - SPRITE_X_3, tileY(y) - SPRITE_Y_1, Graphics.TOP | Graphics.LEFT);
						g.setClip(0, 0,  screenWidth, screenHeight);	   
						break;
					}

					case 3:
					{
						g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
						// Bonus tiles flicker between the first two cells of treeImage on tick %
						// 2. Levels 3 to 9 load a different sheet into treeImage.
						g.drawImage(treeImage, tileX(x) - (tick%2) * tileWidth, tileY(y), Graphics.TOP | Graphics.LEFT);
						g.setClip(0, 0,  screenWidth, screenHeight);   
						break;
					}
					case TILE_DOOR:
					{
						g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
						// doorFrame 0 to 5 selects the door frame, so the door is drawn opening as
						// the count rises.
						g.drawImage(doorImage, tileX(x) - doorFrame * tileWidth, tileY(y), Graphics.TOP | Graphics.LEFT);
						g.setClip(0, 0,  screenWidth, screenHeight);
																		
						break;		
					}
					
					case 5:
					{
						// Drawn without a clip, so the whole jetpack image shows at the tile.
						g.drawImage(jetpackImage, tileX(x), tileY(y), Graphics.TOP | Graphics.LEFT);
	 					break;
					}
					
					case 6:
					{						
						g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
						g.drawImage(spikeImage, tileX(x) - spikeOffset, tileY(y), Graphics.TOP | Graphics.LEFT);
						g.setClip(0, 0,  screenWidth, screenHeight);
						break;
					}
					
					case TILE_BLOCK:
					{
						g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
						g.drawImage(levelImage, tileX(x) - SPRITE_X_TOP, tileY(y) - SPRITE_Y_SLOPE, Graphics.TOP | Graphics.LEFT);
						g.setClip(0, 0,  screenWidth, screenHeight);
						break;
					}		
					case FIRE:
					{ 
						g.setClip(tileX(x), tileY(y), tileWidth, tileHeight); 
						// tick 0 to 7 steps through the fire strip.
						g.drawImage(fireImage, tileX(x) - tick * tileWidth, tileY(y), Graphics.TOP|Graphics.LEFT);
						g.setClip(0, 0,  screenWidth, screenHeight);
						
						break;
					}
				
					case TILE_UNIT:
					{
							// Background first, then the unit in cell animFrame (0 to 2) of row 2.
							drawTileAt(g, tileX(x), tileY(y));
							g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
							g.drawImage(unitImage, tileX(x) - (animFrame * tileWidth), tileY(y)- SPRITE_Y_2, Graphics.TOP|Graphics.LEFT);
							g.setClip(0, 0,  screenWidth, screenHeight);
						break;
					}
					case TILE_BOMB:
					{
						drawTileAt(g, tileX(x), tileY(y));
						g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
						// Ammo pickup: background, then column 3 of row 2 in unitImage.
						g.drawImage(unitImage, tileX(x) - SPRITE_X_3C, tileY(y) - SPRITE_Y_2B, Graphics.TOP|Graphics.LEFT);
						g.setClip(0, 0,  screenWidth, screenHeight);
						break;
					}
					case TILE_SPIT_BLOCK:
					{
						g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
						g.drawImage(spitImage, tileX(x)- SPRITE_X_0, tileY(y), Graphics.TOP|Graphics.LEFT);
						g.setClip(0, 0, screenWidth, screenHeight);
						
						break;
					}
					case TILE_WALL:
					{
						g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
						g.drawImage(levelImage, tileX(x) - SPRITE_X_4, tileY(y) - SPRITE_ZERO, Graphics.TOP | Graphics.LEFT);
						g.setClip(0, 0,  screenWidth, screenHeight);
						break;
					}
					
					case TILE_SPAWN:
					{
						g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
						// The wreck's final code, column 8 of row 1, the same cell as code 1015,
						// so the wreck stops changing.
						g.drawImage(unitImage, tileX(x) - SPRITE_X_8, tileY(y) - SPRITE_Y_1C, Graphics.TOP|Graphics.LEFT);
						g.setClip(0, 0,  screenWidth, screenHeight);
						break;		 			
					}
					default:
					{											
						drawTileAt(g, tileX(x), tileY(y));						
						//bridge
						if(map.layers[levelIndex][y][x] >= TILE_BRIDGE_FIRST && map.layers [levelIndex][y][x] <= TILE_BRIDGE_LAST) 
						{
							g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
						    g.drawImage(bridgeImage, tileX(x) - (map.layers[levelIndex][y][x] - TILE_BRIDGE_FIRST) * tileWidth, tileY(y), Graphics.TOP|Graphics.LEFT);											
						    g.setClip(0, 0,  screenWidth, screenHeight);
						}
						//level tiles 81 -> 99
						else if (map.layers[levelIndex][y][x]>=81 && map.layers[levelIndex][y][x]<=99)
						{							
							g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
							g.drawImage(levelImage, tileX(x) - colOffsetsA[map.layers[levelIndex][y][x]- 81], tileY(y) - rowOffsetsA[map.layers[levelIndex][y][x] - 81], Graphics.TOP | Graphics.LEFT);
	                        g.setClip(0, 0,  screenWidth, screenHeight);						
						}						
						else if(map.layers[levelIndex][y][x] >= 1000 && map.layers[levelIndex][y][x] <= 1008)
						{												
							// Spawn sequence written by Walker.update. Codes 1000 to 1008 show
							// columns 1 to 9 of row 0.
							int off = map.layers[levelIndex][y][x] - 1000 + 1;
							g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
							g.drawImage(unitImage, tileX(x) - off * tileWidth, tileY(y) - SPRITE_Y_FLAT, Graphics.TOP | Graphics.LEFT);
							g.setClip(0, 0,  screenWidth, screenHeight);
						}
						else if(map.layers[levelIndex][y][x] >= 1009 && map.layers[levelIndex][y][x] <= 1015)
						{
							// Wreck codes 1009 to 1015 show columns 2 to 8 of row 1.
							int off = map.layers[levelIndex][y][x] - 1008 + 1;
							g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
							g.drawImage(unitImage, tileX(x) - off * tileWidth, tileY(y) -  SPRITE_Y_1B, Graphics.TOP | Graphics.LEFT);
							g.setClip(0, 0,  screenWidth, screenHeight);
						 }
						//enemy unit being destroyed, codes 2030 -> 2080
						else if (map.layers[levelIndex][y][x] >= TILE_BURNING_BASE && map.layers[levelIndex][y][x] <= 2080)
						{
							// Burning unit: the live unit frame first, then a flame cell. Example:
							// 2047 gives 47 / 10 = 4, column 4 of row 2.
							int frame = map.layers[levelIndex][y][x] - 2000;
							int off = (frame/10);
							g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
							g.drawImage(unitImage, tileX(x) - (animFrame* tileWidth), tileY(y)- SPRITE_Y_2, Graphics.TOP|Graphics.LEFT);
							g.setClip(0, 0,  screenWidth, screenHeight);
							g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
							g.drawImage(unitImage, tileX(x) - (off * tileWidth), tileY(y)- SPRITE_Y_2B, Graphics.TOP|Graphics.LEFT);
							g.setClip(0, 0,  screenWidth, screenHeight);
							
						}

						else if(map.layers[levelIndex][y][x] >= TILE_UNIT + 6 && map.layers[levelIndex][y][x] <= TILE_UNIT + 27)
						{							
							// Spit tiles cycle through codes 20 to 50, advancing one code per
							// paint and only while drawMap reaches their tile, so off-screen spits
							// pause. Codes 20 to 41 show entry 3 of the working table alone.
							g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
							g.drawImage(levelImage, tileX(x) - colOffsetsA[3], tileY(y) - rowOffsetsA[3], Graphics.TOP | Graphics.LEFT);
							g.setClip(0, 0,  screenWidth, screenHeight);
							map.layers[levelIndex][y][x] += 1;							
						}						
						
						else if(map.layers[levelIndex][y][x] > TILE_UNIT + 27 && map.layers[levelIndex][y][x] <= TILE_UNIT + 36)
						{							
							g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
							g.drawImage(levelImage, tileX(x) - colOffsetsA[3], tileY(y) - rowOffsetsA[3], Graphics.TOP | Graphics.LEFT);
							g.setClip(0, 0,  screenWidth, screenHeight);																			
							// Firing frames 42 to 50. off = (code - 38) / 3 gives 1, 1, 2, 2, 2,
							// 3, 3, 3, 4, drawn as spit columns 2 to 5.
							int off = (map.layers[levelIndex][y][x] - (TILE_UNIT + 24)) / 3;
							
							g.setClip(tileX(x), tileY(y), tileWidth, tileHeight);
							g.drawImage(spitImage, tileX(x) - (off + 1) * tileWidth, tileY(y), Graphics.TOP | Graphics.LEFT);
							g.setClip(0, 0,  screenWidth, screenHeight);
							
							map.layers[levelIndex][y][x] += 1;	
							
							if(map.layers[levelIndex][y][x] == TILE_UNIT + 37)
							{
								// After 50 the cycle restarts at 20. It is a 31-code loop, and
								// checkTile treats the last nine codes as deadly.
								map.layers[levelIndex][y][x] = TILE_UNIT + 6;
							}
						}
						break;
					}	
				}
			}							
		}
	}
		
	//***************************//	
	
	public void drawTileAt(Graphics g, int x, int y) 
	{
		// Draws entry 0 of the working tables, the level's plain background block, clipped to one
		// tile at (x, y).
		g.setClip(x, y, tileWidth, tileHeight);
		//first block
		g.drawImage(levelImage, x - colOffsetsA[0], y - rowOffsetsA[0], Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, screenWidth, screenHeight);
	}   
		
	/**
	 * Handles one key code per play tick. Here -1 to -4 and 2, 8, 4, 6 act as up, down, left and
	 * right, and 1 toggles flight. Each move either shifts the hero on screen or scrolls the map.
	 * It then advances the walk frames or, when flying, the flying pose through setPose.
	 */
	public void handleKey(int key)
	{	     
		//use ammo on an enemy unit tile
		if ((key == -2 || key == KEY_NUM8) && map.layers[levelIndex][currentRow()][currentCol()] == TILE_UNIT && ammo > 0) 
		{
			// This check runs before the climb-down branch. Down on a unit tile with ammo
			// therefore destroys the unit and never climbs. Clearing pendingKey spends one ammo
			// per press.
			map.layers[levelIndex][currentRow()][currentCol()] = TILE_BURNING_BASE;
			pendingKey = 0;
			ammo--;
		}
		
		//start flying
		else if (key == KEY_NUM1 && powerMode == 1) 
		{
			// Only a carried jetpack (mode 1) starts flight. Clearing pendingKey makes it one
			// toggle per press.
			powerMode = 2;
			pendingKey = 0;
		}
		
		//stop flying
		else if (key == KEY_NUM1 && powerMode == 2) 
		{
			// Landing: the walking row returns to the last direction and the jetpack stays
			// carried, so key 1 can take off again. onGround then decides whether the hero falls.
			poseRow = moveDir;
			powerMode = 1;
			pendingKey = 0;
		}
		
		else if(key == -4 || key == KEY_NUM6) 
		{
			// No horizontal move while falling.
			if(!falling && canMoveRight()) 
			{
				// Past screen x 84 the map scrolls while the hero stays put, until scrollX reaches
				// 384; then the hero walks on. Example: pixelX 84 with scrollX 100 gives scrollX
				// 104.
				poseRow = 0;
				moveDir = poseRow;
				//scroll the map once the hero passes the scroll limit
				if (pixelX >= scrollLimitX&& scrollX < maxScrollX)
				{
					scrollX += stepX;
				} 
				else 
				{
					pixelX += stepX;
				}
				// simple looping walk animation
				if  (powerMode != 2)
				{
					// Walk frames cycle 1 to 4. Frame 0 is standing, restored after release
					// through standPending.
					if (poseFrame < 4)
					{
						poseFrame++;
					}
					else 
					{
						poseFrame = 1;
					}				
				}
				else 
				{
					//used by jetpack
					setPose(DIR_RIGHT);
				}
			}
		}
		//walking left
		else if(key == -3 || key == KEY_NUM4) 
		{
				if(!falling && canMoveLeft()) 
				{
					poseRow = 1;
					moveDir = poseRow;
					// Mirror of walking right: while scrollX > 0 and the hero is at or left of x
					// 84, the map scrolls back.
					if (scrollX > 0 && pixelX <= scrollLimitX)
					{
						scrollX -= stepX;
					}
					else 
					{
						pixelX -= stepX;
					}
					if  (powerMode != 2)
					{
						if (poseFrame < 4)
						{
							poseFrame++;
						}
						else 
						{
							poseFrame = 1;
						}
					}
					else 
					{
						//jetpack
						setPose(DIR_LEFT);
					}
				}
				
		}
		//climbing up
		else if(key == -1 || key == KEY_NUM2) 
		{
			if (!falling && canClimb()) 
			{
				// Climbing first aligns x to the ladder column through snapToGrid.
				snapToGrid();
				poseRow = 2;
				moveDir = poseRow;
				// Up scrolls the map while the hero is at or above screen y 100 and scrollY > 0.
				if (pixelY <= scrollLimitY && scrollY > 0) 
				{
				
					scrollY -= stepY;
				}
				
				else 
				{
					pixelY -= stepY;
				}
				if (powerMode != 2)
				{
					if (poseFrame < 4)
					{
						poseFrame++;
						
					}
					else 
					{
						poseFrame = 1;
					}
				}
				else 
				{
					//jetpack
					setPose(DIR_CLIMB);
				}
			}
		}    
		//climbing down
		else if(key == -2 || key == KEY_NUM8) 
		{
			// The unit-destroying branch above has already taken any down press on a unit tile
			// with ammo, so this branch only climbs.
			if (!falling && canDropDown())
			{
				snapToGrid();
				
				poseRow = 2;
				moveDir = poseRow;
		
				// Down scrolls once the hero is at or below y 100, until scrollY reaches 108.
				if (pixelY >= scrollLimitY && scrollY < maxScrollY) 
				{
				
				scrollY += stepY;
				}		
				else 
				{
				
					pixelY += stepY;
				}	
				
				if  (powerMode != 2)
				{
					if (poseFrame < 4)
					{					
						poseFrame++;
						
					}
					else 
					{
						poseFrame = 1;
						
					}
				}
				else
				{
					//jet pack
					setPose(DIR_CLIMB);
				}
			}
		}
	}
	//snaps the horizontal position to the tile grid before climbing
	public void snapToGrid()
	{
		// No snapping while flying.
		if (powerMode == 2)
		{
			return;
		}
		if (scrollX == 0)
		{
			// pixelX 61 becomes 2 * 28 + 8 = 64. Once the map is scrolled, scrollX is snapped
			// instead, so the hero's screen x stays put.
			pixelX = (( pixelX/tileWidth) * tileWidth) + 8;
		}
		else 
		{
			// Example: scrollX 100 becomes 3 * 28 + 8 = 92.
			scrollX = (( scrollX/tileWidth) * tileWidth) + 8;
		}
	}	
	
	//flying animation frames for the given direction
	public void setPose(int dir)
	{
		// Flying frames come in pairs on row 3: 4 and 5 for right, 2 and 3 for left, 0 and 1 for
		// climbing. A call on a frame of the pair swaps to the other frame, and any other frame
		// starts the pair.
		if  (powerMode != 2)
		{
			return;
		}
		
		poseRow = 3;
		
		if(dir == DIR_RIGHT && poseFrame == 4)
		{
			poseFrame = 5;
		}
		else if(dir == DIR_RIGHT && poseFrame == 5)
		{
			poseFrame = 4;
		}
		else if(dir == DIR_LEFT && poseFrame == 3)
		{
			poseFrame = 2;
		}
		else if(dir == DIR_LEFT && poseFrame == 2)
		{
			poseFrame = 3;
		}
		else if(dir == DIR_CLIMB && poseFrame == 1)
		{
			poseFrame = 0;
		}
		else if(dir == DIR_CLIMB && poseFrame == 0)
		{
			poseFrame = 1;
		}
		else if(dir == DIR_RIGHT)
		{
			poseFrame = 4;
		}
		else if(dir == DIR_LEFT)
		{
			poseFrame = 2;
		}
		else if(dir == DIR_CLIMB)
		{
			poseFrame = 0;
		}			
	}
	
	/**
	 * Drops one stepY per tick, scrolling the map instead when the hero is at or below y 100 and
	 * the map can still scroll. The fall ends as soon as onGround finds footing, and frame 1 is
	 * the falling pose.
	 */
	public void fallStep()
	{		
		poseFrame = 1;
	
		if (pixelY >= scrollLimitY && scrollY < maxScrollY)
		//vertically scroll the map if not at max bottom
		{
			scrollY += stepY;
		}
		else 
		{
			//or else move the hero
			pixelY += stepY;
		}
		if(onGround()) 
		{
			falling = false;
		}
	}	
	/**
	 * True on a ladder (code 2), or when flying anywhere below the map top. Above row 0, the tile
	 * overhead is checked: on an exact row boundary the row above, otherwise the current row.
	 * Floor, wall, block or bridge there refuses the climb. The second test allows climbing while
	 * partway above a ladder top. Example: map y 66 is row 2, 6 px in, and a ladder in row 3
	 * returns true.
	 */
	public boolean canClimb()
	{		
			if (map.layers[levelIndex][currentRow()][currentCol()] ==  2 || ( powerMode==2 && (pixelY+scrollY)>0)) 
				{
						if ((currentRow())>0) 
							{
								int rowShift = 0;
								if ( ((pixelY + scrollY) % tileHeight) == 0) 
								{
									rowShift = 1;
									
								}
								
								//blocked by a solid tile above
								if (map.layers[levelIndex][currentRow() - rowShift][currentCol()] == 1 || map.layers[levelIndex][currentRow() -rowShift][currentCol()] == TILE_WALL || map.layers[levelIndex][currentRow() -rowShift][currentCol()] == TILE_BLOCK || (map.layers[levelIndex][currentRow() -rowShift][currentCol()] >= TILE_BRIDGE_FIRST  && map.layers[levelIndex][currentRow() - rowShift][currentCol()] <= TILE_BRIDGE_LAST)) 
								{
									return false;
								}								
							}
						return true;
					} 
					else if (map.layers[levelIndex][currentRow() + 1][currentCol()] == 2 && ( (pixelY + scrollY) % tileHeight) != 0 || (powerMode == 2 && (pixelY+scrollY)>0))
					{
						return true;
					}
			 
			return false;
	}
	
	/**
	 * Needs a ladder in the row below, or a ladder here while not aligned to a row line. Both
	 * tests exclude flight, so a flying hero descends by landing with key 1 and falling.
	 */
	public boolean canDropDown()
	{
		//can drop down if a ladder tile is below
		if ((map.layers[levelIndex][currentRow() + 1][currentCol()] == 2 &&  (powerMode != 2)) )
		{
			return true;
		}
		else if(((map.layers[levelIndex][currentRow()][currentCol()] == 2) &&  ((pixelY + scrollY) % tileHeight) != 0) && (powerMode != 2))
		{
				return true;
		}
		return false;
	}
	/**
	 * Footing is a tile of code 1, 2, 10, 16, 19 or 70 to 73 below the hero. Flying always counts
	 * as grounded. colShift is 1 whenever the hero's column is inside the map.
	 */
	public boolean onGround()
	{
		// Facing left at 16 px or more into the column, the tile below the next column also gives
		// footing: 16 + 21 px of hero reaches into it. Otherwise only the tile below the hero's
		// own column is tested.
		int colShift = 0;
		if (currentCol() < mapCols) 
		{
			colShift = 1;
		}
		if(((moveDir == DIR_LEFT) && ((pixelX + scrollX) % tileWidth) >= (16)) && (map.layers[levelIndex][currentRow() + 1][currentCol() + colShift] == 1 || map.layers[levelIndex][currentRow() + 1][currentCol() + colShift] == 2 || map.layers[levelIndex][currentRow() + 1][currentCol() + colShift] == TILE_WALL || map.layers[levelIndex][currentRow() + 1][currentCol() + colShift] == TILE_BLOCK || map.layers[levelIndex][currentRow() + 1][currentCol() + colShift] == TILE_SPIT_BLOCK || powerMode == 2 || (map.layers[levelIndex][currentRow() + 1][currentCol() + colShift] >= TILE_BRIDGE_FIRST  && map.layers[levelIndex][currentRow() + 1][currentCol() + colShift] <= TILE_BRIDGE_LAST)))
		{ 
			return true;
		}
			
		else if (map.layers[levelIndex][currentRow() + 1][currentCol()] == 1 || map.layers[levelIndex][currentRow() + 1][currentCol()] == 2 || map.layers[levelIndex][currentRow() + 1][currentCol()] == TILE_WALL  || map.layers[levelIndex][currentRow() + 1][currentCol()] == TILE_BLOCK || map.layers[levelIndex][currentRow() + 1][currentCol()] == TILE_SPIT_BLOCK  || (map.layers[levelIndex][currentRow() + 1][currentCol()] >= TILE_BRIDGE_FIRST 
&& map.layers[levelIndex][currentRow() + 1][currentCol()] <= TILE_BRIDGE_LAST))
			{ 
			return true;
			} 
		 else if ( powerMode == 2)
			{
				return true;
			}
		return false;
	}	 
	
	/**
	 * Blocks when the hero is 12 px or more into his column and the next column is solid. That
	 * means his own row when aligned or at most 12 px below a row line, or the row below when off
	 * the line. In the last column, 12 px is the wall. Example: map x 96 is column 3, 12 px in,
	 * and floor in column 4 of his row stops him.
	 */
	public boolean canMoveRight()
	{		 
		if(currentCol() < mapCols - 1)
		{
			
			if(  (((pixelX + scrollX) % tileWidth >= 12) && ((pixelY + scrollY) % tileHeight) == 0) &&
					((map.layers[levelIndex][currentRow()][currentCol() + 1] == 1)|| (map.layers[levelIndex][currentRow()][currentCol() + 1] == TILE_WALL || (map.layers[levelIndex][currentRow()][currentCol() + 1] == TILE_BLOCK) || (map.layers[levelIndex][currentRow()][currentCol() + 1] == TILE_SPIT_BLOCK) ||
							(map.layers[levelIndex][currentRow()][currentCol() + 1] >= TILE_BRIDGE_FIRST && map.layers[levelIndex][currentRow()][currentCol() + 1] <= TILE_BRIDGE_LAST))))
			{
				return false;  			  		
			}
			
			else if(((pixelX + scrollX) % tileWidth >= 12)  && ((pixelY + scrollY) % tileHeight) > 0  && ((pixelY + scrollY) % tileHeight) <= (12) && 
					((map.layers[levelIndex][currentRow()][currentCol() + 1] == 1) || (map.layers[levelIndex][currentRow()][currentCol() + 1] == TILE_WALL) ||
						(map.layers[levelIndex][currentRow()][currentCol() + 1] == TILE_BLOCK) ||(map.layers[levelIndex][currentRow()][currentCol() + 1] == TILE_SPIT_BLOCK) ||
								(map.layers[levelIndex][currentRow()][currentCol() + 1] >= TILE_BRIDGE_FIRST && map.layers[levelIndex][currentRow()][currentCol() + 1] <= TILE_BRIDGE_LAST)))
				{
					return false;
				}
			
			else if((((pixelX + scrollX) % tileWidth >= 12)  && ((pixelY + scrollY) % tileHeight) > 0 ) &&
					((map.layers[levelIndex][currentRow() + 1][currentCol() + 1] == 1) || (map.layers[levelIndex][currentRow() + 1][currentCol() + 1] == TILE_WALL) || (map.layers[levelIndex][currentRow() + 1][currentCol() + 1] == TILE_BLOCK) || (map.layers[levelIndex][currentRow() + 1][currentCol() + 1] == TILE_SPIT_BLOCK) ||(map.layers[levelIndex][currentRow() + 1][currentCol() + 1] >= TILE_BRIDGE_FIRST && map.layers[levelIndex][currentRow() + 1][currentCol() + 1] <= TILE_BRIDGE_LAST)))
			 	{
				return false;
			 	}
	 		}
		else
		{
			if ((pixelX + scrollX) % tileWidth >= (12))
			{
				return false;
		 	}
		}
		
		return true;
	}
	
	/**
	 * Mirror of canMoveRight, with a threshold of 4 px into the column. In column 0 the hero stops
	 * 4 px from the map edge. Example: map x 60 is column 2, 4 px in, and a solid tile in column 1
	 * stops him.
	 */
	public boolean canMoveLeft()
	{
		//can move left - if not at the lower bound of the map
		if(currentCol() > 0)
		{   
			if((((pixelX + scrollX) % tileWidth <= (4)) && ((pixelY + scrollY) % tileHeight) == 0) &&
					(map.layers[levelIndex][currentRow()][currentCol() - 1] == 1 || map.layers[levelIndex][currentRow()][currentCol() - 1] == TILE_WALL || map.layers[levelIndex][currentRow()][currentCol() - 1] == TILE_BLOCK || map.layers[levelIndex][currentRow()][currentCol() - 1] == TILE_SPIT_BLOCK || 
							(map.layers[levelIndex][currentRow()][currentCol() - 1] >= TILE_BRIDGE_FIRST && map.layers[levelIndex][currentRow()][currentCol() - 1] <= TILE_BRIDGE_LAST)))
			{
				return false;
			}
			
			else if(((pixelX + scrollX) % tileWidth <= 4) && ((pixelY + scrollY) % tileHeight) > 0 && ((pixelY + scrollY) % tileHeight) <= (12) && 
					(map.layers[levelIndex][currentRow()][currentCol() - 1] == 1 || map.layers[levelIndex][currentRow()][currentCol() - 1] == TILE_BLOCK || map.layers[levelIndex][currentRow()][currentCol() - 1] == TILE_WALL || map.layers[levelIndex][currentRow()][currentCol() - 1] == TILE_SPIT_BLOCK || 
							(map.layers[levelIndex][currentRow()][currentCol() - 1] >= TILE_BRIDGE_FIRST && map.layers[levelIndex][currentRow()][currentCol() - 1] <= TILE_BRIDGE_LAST)))

			{
				
				return false;
			}
		
			 else if(((pixelX + scrollX) % tileWidth <= 4) && ((pixelY + scrollY) % tileHeight) > 0 &&
					(map.layers[levelIndex][currentRow() + 1][currentCol() - 1] == 1 || map.layers[levelIndex][currentRow() + 1][currentCol() - 1] == TILE_WALL || map.layers[levelIndex][currentRow() + 1][currentCol() - 1] == TILE_BLOCK || map.layers[levelIndex][currentRow() + 1][currentCol() - 1] == TILE_SPIT_BLOCK ||
							(map.layers[levelIndex][currentRow() + 1][currentCol() - 1] >= TILE_BRIDGE_FIRST && map.layers[levelIndex][currentRow() + 1][currentCol() - 1] <= TILE_BRIDGE_LAST)))
			{
				return false;
			}
		}
		else
		{
			if ((pixelX + scrollX) % tileWidth <= 4)
			{
				return false;
		 	}
		}
		
		return true;
	}
	
	/**
	 * Row of the hero's top edge in map coordinates. Example: pixelY 90 with scrollY 18 gives 108
	 * / 30 = 3.
	 */
	public int currentRow()
	{
		return ((pixelY + scrollY) / tileHeight);
	}
	
	/**
	 * Column of the hero's left edge, (pixelX + scrollX) / 28.
	 */
	public int currentCol()
	{
		return ((pixelX + scrollX) / tileWidth);
	}
	
	/**
	 * While hitPlayer is set, death-strip frame deathFrame is shown; otherwise heroImage cell
	 * (poseFrame, poseRow). A hovering hero bobs 1 px on alternate paints because flapFrame is
	 * toggled here, inside paint.
	 */
	public void drawPlayer(Graphics g)
	{
		if (hitPlayer)
		{
			g.setClip(pixelX, pixelY, playerWidth, playerHeight);
			//yOffset is 0
			g.drawImage(heroDieImage, (pixelX - (deathFrame * playerWidth)), (pixelY), Graphics.TOP | Graphics.LEFT);					
			g.setClip(0, 0, screenWidth, screenHeight);
		}
		else 
		{
			int yOffset = 0;
			//bob up and down while hovering
			if ( keyUp && powerMode == 2 && flapFrame == 0)
			{
				flapFrame = 1;
				yOffset = 1;
			}
			else if ( keyUp && powerMode == 2 && flapFrame == 1)
			{
				flapFrame = 0;
				yOffset = 0;
			}
			g.setClip(pixelX, pixelY + yOffset, playerWidth, playerHeight);
			
			g.drawImage(heroImage, (pixelX - (poseFrame * playerWidth)), (pixelY - (poseRow * playerHeight) + yOffset), Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, screenWidth, screenHeight);	
		}
	}
	
	/**
	 * Screen x of a map column. Example: column 5 with scrollX 60 gives 140 - 60 + 4 = 84.
	 */
	public int tileX(int i) 
	{
		return ((tileWidth)*i) - scrollX + offsetX;
	}
	
	/**
	 * Screen y of a map row; offsetY is 0.
	 */
	public int tileY(int i)
	{
		return ((tileHeight)*i) - scrollY + offsetY;
	}
	//Default Keys
	public void keyPressed(int keyCode) 
	{
		 // Runs on the event thread. 5 and -5 are fire, -6 opens the game menu during play, and
		 // any other key becomes pendingKey for the next play tick.
		 if (keyCode == KEY_NUM5|| keyCode ==-5) 
		 { 
	   		firePressed = true; 
	     } 
		 else if (keyCode == -6 && state == STATE_PLAY) 
		 { 
			setState(STATE_GAME_MENU,STATE_PLAY);
		 }
		 else
	     {
	   		pendingKey = keyCode;
	   		keyUp = false;
	     }
	 }
	/**
	 * Any non-fire release sets keyUp, even if another movement key is still held.
	 */
	public void keyReleased(int keyCode) 
	{
		 if (keyCode == KEY_NUM5 || keyCode == -5)
		 {
	   		firePressed = false;
	     }
		 else 
		 {
	   		keyUp = true;
	     }
	}

	//Game Sprite

	class Shot 
	{	
		/**
		 * A shot moves half a tile (14 px) per move(). The column advances on every second call
		 * while halfTile flips between 1 and 0. A rightward shot from column 3 sits at map x 112,
		 * 126, 140 on successive calls.
		 */
		int shotCol;
		int shotRow;
		int halfTile;
		int shotStep = 0;
		/**
		 * Offset within the row, taken from the hero's y, so the shot flies at the hero's height.
		 */
		int shotPixelY;
		/**
		 * Nonzero only until the first move. It holds the screen x beside the hero where a new
		 * shot appears.
		 */
		int shotPixelX = 0;
		boolean dead = false;
		
		/**
		 * Starts in the hero's tile. Facing left it appears 14 px left of the hero, facing right
		 * 20 px to the right. If the hero is already well into the column (under 16 px for left,
		 * over 4 px for right), one move happens at once. Any other moveDir, such as climbing,
		 * makes the shot dead immediately.
		 */
		Shot()
		{
			shotRow = currentRow();
			shotCol = currentCol();
			shotPixelY = (pixelY + scrollY) % tileHeight;
			if (moveDir == DIR_LEFT)
			{
				shotStep = -1;
				halfTile = 1;
				shotPixelX = pixelX - 14;
				if( ((pixelX + scrollX) % tileWidth) < 16)
				{
					move();
				}
			}
			else if (moveDir == DIR_RIGHT) 
			{
				shotStep = 1;
				halfTile = 1;
				shotPixelX = pixelX + 20;
				if( ((pixelX + scrollX) % tileWidth) > 4)
				{
					move();
				}
			}
			else 
			{
				dead = true;
			}
		}
		
		/**
		 * Each call moves 14 px. A leftward shot checks and enters the next column on halfTile 0
		 * calls, a rightward one on halfTile 1 calls. Example, leftward from column 5: map x 154,
		 * 140, 126. After moving, any live spawned walker overlapping the 14 by 10 px box is
		 * killed. One call can kill several walkers, each worth 50 points.
		 */
		public void move()
		{
			// From here on getX computes the position from the column.
			shotPixelX = 0;
			//advance one tile every second step
			if(halfTile == 0) 
			{
				if (shotStep < 0)
				{
					hitWallLeft();
					if (!dead)
					{
						shotCol += shotStep;
					}
				}
				if (!dead)
				{
					halfTile = 1;
				}
			} 
			else 
			{
				if (shotStep > 0)
				{
					hitWallRight();
					if (!dead)
					{
						shotCol += shotStep;
					}
				}
				if(!dead) 
				{
					halfTile = 0;
				}					
			}
			
			for (int i = 0; i < walkers.size(); i++) 
			{
				Walker walker = (Walker)walkers.elementAt(i);
				
				if ((walker.pixelX < (getX() + scrollX + 14)) &&
					(walker.pixelY < (getY() + scrollY + 10)) &&
					((walker.pixelX + 20) > (getX() + scrollX)) &&
					((walker.pixelY + (30)) > (getY() + scrollY)) && !walker.dead && walker.spawnTimer == 0)
				{
					walker.kill();
					dead = true;
					score += 50;
				}
			}				
		}
		
		/**
		 * Looks one column ahead (shotCol - 1) before the shot enters it. Floor, block, wall or
		 * bridge stops the shot, and a shot already in column 0 dies.
		 */
		private void hitWallLeft() 
		{
			if (shotCol > 0)
			{
				if( (map.layers[levelIndex][shotRow][shotCol + shotStep] == TILE_BLOCK) || (map.layers[levelIndex][shotRow][shotCol + shotStep] == 1) || (map.layers[levelIndex][shotRow][shotCol + shotStep] == TILE_WALL)
						|| (map.layers[levelIndex][shotRow][shotCol + shotStep] >= TILE_BRIDGE_FIRST && map.layers[levelIndex][shotRow][shotCol + shotStep] <= TILE_BRIDGE_LAST))
				{
					dead = true;
				}
				else if(map.layers[levelIndex][shotRow][shotCol + shotStep] == FIRE)
				{
					// The fire is negated, which puts it out until resetLevel, and the shot stops.
					map.layers[levelIndex][shotRow][shotCol + shotStep] = -FIRE;
					dead = true;
					score += 25;
				}
			}
			else 
			{
				dead = true;
			}
		}
		/**
		 * Mirror test to the right. A shot already in the last column dies.
		 */
		private void hitWallRight() 
		{
			if (shotCol < mapCols - 1)
			{
				if( (map.layers[levelIndex][shotRow][shotCol + shotStep] == TILE_BLOCK) || (map.layers[levelIndex][shotRow][shotCol + shotStep] ==1) || (map.layers[levelIndex][shotRow][shotCol + shotStep] ==TILE_WALL)
						|| (map.layers[levelIndex][shotRow][shotCol + shotStep] >= TILE_BRIDGE_FIRST && map.layers[levelIndex][shotRow][shotCol + shotStep] <= TILE_BRIDGE_LAST))
				{
					dead = true;
				}
				else if(map.layers[levelIndex][shotRow][shotCol + shotStep]  == FIRE)
				{
					map.layers[levelIndex][shotRow][shotCol + shotStep] = -FIRE;
					dead = true;
					score += 25;
				}
			}
			else 
			{
				dead = true;
			}
		}
		
		/**
		 * Screen x is column * 28 + 14 * halfTile - scrollX, unless the start position is still in
		 * use.
		 */
		public int getX()
		{
			if (shotPixelX == 0)
			{
				return (shotCol * tileWidth) + (14 * halfTile) - scrollX;
			}
			else 
			{
				return shotPixelX;
			}
		}
		
		public int getY()
		{
			return (shotRow * tileHeight) + shotPixelY - scrollY;
		}
		
	}
	//walking enemy
	class Walker 
 	{
		/**
		 * Home tile. reset puts the walker back here, and its spawn sequence is written into this
		 * tile.
		 */
		int row;
		int col;
		/**
		 * Moves 2 px per update. Starting at col * 28, pixelX stays even, which lets the exact
		 * edge tests at 0 and 560 match.
		 */
		int dirX = 2;
		/**
		 * Map coordinates, not screen coordinates. paint and the hit tests apply the scroll.
		 */
		int pixelX;
		int pixelY;
		/**
		 * Death counter, 0 to 6 after kill.
		 */
		int dying; 
		int animFrame;
		int spawnTile;
		/**
		 * Any turn resets it to 0, and turning toward the hero needs it above 20. That turn can
		 * therefore come no sooner than 21 updates later.
		 */
		int turnTimer;
		int unusedElse;
		int spawnTimer;
		boolean dead;
		
		static final int TURN_RESET = 20;
		
		/**
		 * reset sets a 100-tick spawn wait, which the constructor then cancels, so walkers built
		 * by resetLevel are active at once.
		 */
		Walker(int row, int col) 
		{
			this.row = row;
			this.col = col; 
			reset();
			spawnTimer = 0;
		}
		// RESET ENEMY
		public void reset() 
		{
			turnTimer = TURN_RESET;
			dead = false;
			pixelY = row * tileHeight;
			pixelX = col * tileWidth;
			animFrame = 0;
			// The wait counts from 100 down to 10, but only while the home tile holds TILE_UNIT.
			// It then writes 1000, 1001 and so on into the tile, one per update, and the final
			// update restores TILE_UNIT. A walker whose home tile has been destroyed never
			// finishes its wait.
			spawnTimer = 100;
			spawnTile = 1000; 
		}
		// move the walker and run its spawn and death sequences
		public void update() 
		{
			if (spawnTimer == 0 && !dead) 
			{
				// Walking frames 0 to 5 of enemyImage.
				if(animFrame < 5) 
				{ 
					animFrame++; 
				} 
				else 
				{ 
					animFrame = 0; 
				} 
				// turnTimer rises once per active update and wraps from 101 to 20. On the hero's
				// row, a walker moving away from him turns toward him only while it is above 20.
				turnTimer++;
				if(turnTimer > TURN_RESET + 80)
				{
					turnTimer = TURN_RESET;
				}
	//turn toward the hero when on the same row
				if ((tileRow() == currentRow()) && 
					((tileCol() - currentCol()) < 0) && dirX < 0 && turnTimer > TURN_RESET) 
				{
					dirX = dirX * -1;
					turnTimer = 0;
				
				}  
				else if ((tileRow() == currentRow()) && 
					((tileCol() - currentCol()) > 0) && ((dirX) > 0) && turnTimer > TURN_RESET) 
				{
					dirX = dirX * -1;
					turnTimer = 0;
				}					
								
				// Standing inside a solid tile reverses the walker.
				if (map.layers[levelIndex][tileRow()][tileCol()] == 1 || 
						(map.layers[levelIndex][tileRow()][tileCol()] == TILE_WALL) || (map.layers[levelIndex][tileRow()][tileCol()] == TILE_BLOCK) || 
						(map.layers[levelIndex][tileRow()][tileCol()] >= TILE_BRIDGE_FIRST && map.layers[levelIndex][tileRow()][tileCol()] <= TILE_BRIDGE_LAST))	
				{
					dirX = dirX * -1;
					turnTimer = 0;
				}
				// Moving right at 14 px or more into a column, a solid next column reverses it.
				if(dirX > 0 && (pixelX % tileWidth) >= 14) 
				{ 
					if(map.layers[levelIndex][tileRow()][tileCol() + 1] == 1 || 
						map.layers[levelIndex][tileRow()][tileCol() + 1] == TILE_WALL || (map.layers[levelIndex][tileRow()][tileCol() + 1] == TILE_BLOCK) || 
						(map.layers[levelIndex][tileRow()][tileCol() + 1] >= TILE_BRIDGE_FIRST && map.layers[levelIndex][tileRow()][tileCol() + 1] <= TILE_BRIDGE_LAST))
					{ 
						dirX *= -1;
						turnTimer = 0;
					} 
					
				} 	
						
				//turn at ledges
				if(dirX < 0 && !canStep(1, 0)) 
				{ 
					
					// Ledges: moving left, the walker needs footing under its own column. In the
					// else branch, moving right within 8 px of the column end, it needs footing
					// under the next column.
					dirX *= -1; 
					turnTimer = 0;
				} 
				else if(dirX > 0 && ((pixelX % tileWidth) >= tileWidth - 8) && !canStep(1, 1)) 
				{ 
					
					dirX *= -1; 
					turnTimer = 0;
				}
		
				// 560 is mapCols * tileWidth, the right map edge.
				if(dirX > 0 && pixelX == (mapCols * tileWidth))
				{
						dirX *= -1; 
						turnTimer = 0;
				}
				else if(dirX < 0 && pixelX == 0) 
				{ 
					
					dirX *= -1; 
				}
												
				pixelX += dirX;
	 
		// Touching a live, spawned walker kills the hero. Its 18 by 28 box is tested against the
		// hero's 20 by 28 box in map coordinates.
		if((pixelX < BattleCanvas.this.pixelX + scrollX + 20) && 
				((pixelY < BattleCanvas.this.pixelY + scrollY + 28)) && 
					((pixelX + 18) > BattleCanvas.this.pixelX + scrollX) && 
					((pixelY + 28) > BattleCanvas.this.pixelY + scrollY) && !dead) 
		    { 
					hitPlayer = true; 
		    } 
		} 
		
		if (spawnTimer > 9 && map.layers[levelIndex][row][col] == TILE_UNIT) 
		{
			spawnTimer--; 
			} 
		else if(spawnTimer > 0 && spawnTimer <= 9) 
		{ 
			map.layers[levelIndex][row][col] = spawnTile;
			spawnTile++; 
			spawnTimer--; 
			if (spawnTimer == 0) 
			{ 
				map.layers[levelIndex][row][col] = TILE_UNIT;
			} 
		} 
		// Six dying updates advance the frames, then reset sends the walker home with a new spawn
		// wait.
		if(dead) 
		{
			if (dying < 6) 
			{
				animFrame++; 
				dying++; 
			} 
			else 
			{ 
				reset(); 
			} 
		} 
		
		// The wreck counts up one per update from 1009 and stops at 1016, leaving TILE_SPAWN for
		// resetLevel to revive as an uncounted unit.
		if (map.layers[levelIndex][row][col] >= 1009 && map.layers[levelIndex][row][col] <= 1015) 
		{
			map.layers[levelIndex][row][col] ++;
			
		}
		//advance the unit destruction animation
			else if (map.layers[levelIndex][row][col]>=TILE_BURNING_BASE
				&& map.layers[levelIndex][row][col] <= 2080)
			{
				// One step per update from 2030, so a unit burns for 51 updates.
				map.layers[levelIndex][row][col] ++;
				// At 2081 the destruction ends: the tile becomes the wreck, unitCount drops and
				// 100 points are scored.
				if (map.layers[levelIndex][row][col] == 2081)
				{
					map.layers[levelIndex][row][col]=1009;
					unitCount--;
					score += 100;
				}										
			}				
		} 
			
		/**
		 * True when the tile at the given row and column shift from the walker's tile is floor,
		 * ladder, wall, block, spit block or bridge.
		 */
		public boolean canStep(int rShift, int cShift)
		{
			if ((map.layers[levelIndex][tileRow() + rShift][tileCol() + cShift] == 1) || map.layers[levelIndex][tileRow() + rShift][tileCol() + cShift] == 2 || (map.layers[levelIndex][tileRow() + rShift][tileCol() + cShift] == TILE_WALL)
					|| (map.layers[levelIndex][tileRow() + rShift][tileCol() + cShift] == TILE_BLOCK)
					|| (map.layers[levelIndex][tileRow() + rShift][tileCol() + cShift] == TILE_SPIT_BLOCK) || (map.layers[levelIndex][tileRow() + rShift][tileCol() + cShift] >= TILE_BRIDGE_FIRST
					&& map.layers[levelIndex][tileRow() + rShift][tileCol() + cShift] <= TILE_BRIDGE_LAST))
			{
				return true;
			}
			return false;
		}
		
		public void kill() 
		{
			dying = 0;
			dead = true;
			// Death frames start at 6 and reach 12 after the six dying updates.
			animFrame = 3 * 2;
		}
		
		public int tileRow() 
		 {
			 return pixelY / tileHeight;
		 }
		
		 public int tileCol() 
		 {
			 return pixelX / tileWidth;
		 }
		
		public int getX()
		{
			return pixelX;
		}
		
		public int getY()
		{
			return pixelY;
		}   
		
		
	}
	
	class Turret 
	{
		int col;
		int row;
		/**
		 * Vertical offset, 0 to 10, added to the turret's y. phaseStep (-1, 0 or 1) moves it on
		 * each update.
		 */
		int phase;
		int phaseStep;
		/**
		 * Counts sink-and-rise bobs until it reaches 3.
		 */
		int stage;
		int idleTicks;
		/**
		 * Idle updates before firing, 0 to 3.
		 */
		int idleCount;
		/**
		 * Turret frame. It rises with idleCount and returns to 0 on firing.
		 */
		int stepCount;
		/**
		 * Set when the bullet ends. The next update clears active.
		 */
		boolean finished;
		boolean active;
		/**
		 * Bullet column and row. The bullet only travels left.
		 */
		int shotCol;
		int shotRow;
		/**
		 * Sub-column step, 4 down to 0. x is shotCol * 28 + shotOffset * 7, so the bullet moves 7
		 * px per update.
		 */
		int shotOffset;	 
		int bulletWidth = 24;
		
		Turret(int col, int row) 
		{
			this.col = col;
			this.row = row;
			phase = 0;
			finished = false;
			active = false;
			phaseStep = -1;
			
			stage = 0;			
			idleCount = 0;
			stepCount = 0;
			shotOffset = 2;
		}
		
		//runs the turret rise, idle and fire cycle and moves its bullet
		public void update() 
		{
			if(finished) 
			{
				active = false;
			}
			
			// From phase 0 the turret sinks to 10 and rises back over 20 updates, bobbing until
			// stage reaches 3. It then idles 3 updates at 0 with stepCount 1 to 3, fires, and
			// starts over. If its bullet is still active when idling ends, no branch matches,
			// phaseStep stays 0, and it waits at phase 0.
			if(phase == 10) 
			{ 
				phaseStep = -1;
			} 
			
			else 
			if(phase == 0 && stage < 3) 
			{
				stage++;
				phaseStep = 1;
			} 
						
			else if(phase == 0 && stage == 3 && idleCount < 3) 
			{
				idleCount++;
				stepCount++;
				phaseStep = 0;
			} 
			
			else if(phase == 0 && stage == 3 && idleCount == 3 && active == false) 
				//fire a new bullet
			{
				// New bullet at the turret's own column, with offset 1.
				active = true;
				finished = false;
				shotCol = col;
				shotRow = row;
				shotOffset = 1;
				
				stepCount = 0;
				idleCount = 0;
				stage = 0;
				phaseStep = 1;
			} 
			
			phase += phaseStep;
			// shotCol 0 with offset 0 is the left map edge, where the bullet ends.
			if(shotCol == 0 && shotOffset == 0 && active) 
			{
				finished = true;
				shotCol = 0;
			} 

			else
				if(shotCol > 0 && shotOffset == 0)
			{
				// the bullet flies at most 6 tiles
				if ((col - shotCol) < 6)
				{
				// A new column starts at offset 4 and is crossed in four updates.
				shotCol--;
				shotOffset = 4;
				}
				else
				{
					finished = true;
					shotCol = -10;
				}
			} 
			
			if(active && shotOffset > 0) 
			{
				shotOffset--;
			} 
			if (active)
			{
				int bulletHeight = 15;
				// the edge coordinate is the pixel relative to the boundary  of the map
				int bulletLeft = getBulletX() + scrollX; 
				// The bullet box is bulletWidth (24) by 15 px, with its top 5 px below its row's top.
				int bulletTop = shotRow * tileHeight + (tileHeight - 25);
				int bulletRight = bulletLeft + bulletWidth; 
				int bulletBottom = bulletTop + bulletHeight;
				//hero position relative to map boundary
				int heroLeft = pixelX + scrollX;
				int heroTop = pixelY + scrollY;
				
				// The hero box is 20 by 30 px, and any overlap with the bullet box sets hitPlayer.
				if((bulletLeft < (heroLeft + playerWidth-1)) && 
						(bulletTop < (heroTop + playerHeight)) && 
							(bulletRight > heroLeft) && 
							(bulletBottom > heroTop)) 
				{
					hitPlayer = true; 
				}			
			}		
		}
		
		//turret get range
		public int getRange()
		{
			// Frame index of the bullet strip, the columns travelled minus one, times the 24 px
			// frame width.
			return (col - shotCol - 1) * bulletWidth;  
		}
		
		public int getX()
		{
			return (col * tileWidth) - scrollX;
		}
		
		public int getY()
		{
			// phase lowers the turret by up to 10 px.
			return (row * tileHeight) + phase - scrollY;
		}
		
		public int getBulletX()
		{
			// Screen x of the bullet.
			return (shotCol * tileWidth) + (shotOffset * 7) - scrollX;
		}
		
		public int getBulletY()
		{
			return (shotRow * tileHeight)  - scrollY;
			
		}
	}
	
	//********MENU AND COMMANDS***********//

		synchronized boolean setState(byte newState, byte oldState) 
		{
			// Compare-and-set under the object lock: the state changes only if it still equals
			// oldState, so a transition computed from a stale state is refused. Callers that pass
			// state itself change it unconditionally.
			if(oldState==state) 
			{
				state = newState;
				return true;
			}
			else 
			{
				return false;
			}
		}
		
		/**
		 * repaint queues a paint and serviceRepaints blocks until it has run, so the frame is on
		 * screen before the caller continues.
		 */
		public void refreshScreen() 
		{
			repaint();
			serviceRepaints();
		}
		
		/**
		 * Runs on the event thread. Main-menu selections count only in STATE_MAIN_MENU, and
		 * game-menu selections only in STATE_GAME_MENU_WAIT. Back, no and yes are routed by
		 * screen, and clear resets the stored best whenever it arrives.
		 */
		public void commandAction(Command c, Displayable d) 
	    {
			if(state==STATE_MAIN_MENU&&c==selectCommand) 
			{
	            switch(mainMenu.getSelectedIndex()) 
	            {
	            case 0:
	               // New game saves level 0 with score 0, replacing earlier progress.
	               levelIndex = 0;
	               lives = 3;
	               score = 0;
	               resetLevel();
	               saveSettings();
	               setState(STATE_COUNTDOWN,STATE_MAIN_MENU);
	               // The canvas has to become current again, because the list was on screen.
	               Display.getDisplay(midlet).setCurrent(this);
	               break;
	            case 1:
	            	lives = 3;
	                // Continue loads the saved level and score, or level 0 and score 0 when
	                // nothing is stored, then builds that level.
	                loadSettings();
	                resetLevel();
	                setState(STATE_COUNTDOWN,STATE_MAIN_MENU);
	                Display.getDisplay(midlet).setCurrent(this);
	                break;
	          
	            case 2:
	            	setState(STATE_HIGH_SCORES,STATE_MAIN_MENU);
	                break;
	            case 3:
	            	setState(STATE_STORY,STATE_MAIN_MENU);
	                break;
	            case 4:
	            	setState(STATE_ABOUT,STATE_MAIN_MENU);
	                break;
	            case 5:
	            	setState(STATE_EXIT_CONFIRM,STATE_MAIN_MENU);
	                break;
	            }
	        } 
	         else if(state==STATE_GAME_MENU_WAIT&&c==selectCommand) 
	         {
	            switch(gameMenu.getSelectedIndex()) 
	            {
	            case 0:
	            	setState(STATE_PLAY,STATE_GAME_MENU_WAIT);
	            	Display.getDisplay(midlet).setCurrent(this);
	            	break;
	            case 1:
	            	// Restart reloads the saved level and score, so points earned since the last
	            	// save (new game or level completion) are dropped.
	            	loadSettings();
	            	lives = 3;
	            	resetLevel();
	            	setState(STATE_PLAY,STATE_GAME_MENU_WAIT);   
	            	Display.getDisplay(midlet).setCurrent(this);
	            	break;
	            case 2:
	            	setState(STATE_STORY,STATE_GAME_MENU_WAIT);
	            	break;
	            case 3:
	            	// stateTimer 60 makes the game-over pass check the high score at once.
	            	// setState from state always succeeds.
	            	screen="main";
						stateTimer = 60;
						setState(STATE_GAME_OVER, state);    
	            	break;
	            }
	        } 	        	        	             
	        else if (c == backCommand&&screen=="main") 
	        {
	            setState(STATE_MAIN_MENU,state);
	        } 
	        else if (c == backCommand&&screen=="game") 
	        {
	            setState(STATE_GAME_MENU,state);
	        }
	        else if (c == noCommand&&screen=="main") 
	        {
	        	setState(STATE_MAIN_MENU,state);
	        }
	        else if (c == noCommand&&screen=="game") 
	        {
	        	setState(STATE_GAME_MENU,state);
	        }
	        else if (c == exitCommand&&screen=="main") 
	        {
	            ((SpaceBattle)midlet).exitGame();
	        }
	        else if (c == exitCommand&&screen=="game") 
	        {
	        	// Yes from the game ends it through the game-over path.
	        	screen="main";
	        	setState(STATE_GAME_OVER, state);
	        }
	        else if (c == clearCommand) 
	        { 
	        	// Stores 0 as the best score and rebuilds the high-score form.
	        	saveHighScore(0);
	           	setState(STATE_HIGH_SCORES,STATE_HIGH_SCORES_WAIT);
	        }
	        
	    }
	//record store access for the high score and the saved level
		protected void saveHighScore(int score) 
		{
			  // The score goes into record 1 of highScore1 as decimal text. The store is created
			  // on first use, and the first save adds the record, which gets ID 1 in a new store.
			  // Errors are ignored.
			  try 
			  {
				  
				  recordStore = RecordStore.openRecordStore("highScore1", true);
			   
				  recordBytes = String.valueOf(score).getBytes();
				  if(recordStore.getNumRecords()<=0) 
				  {
					  recordStore.addRecord(recordBytes, 0, recordBytes.length);
				  } 
				  else 
				  {
					  recordStore.setRecord(1, recordBytes, 0, recordBytes.length);
				  }
				  recordStore.closeRecordStore();
			
			  } 
			  catch(Exception e) 
			  {
				  //ignore
			  }
	    }
			 
		/**
		 * Returns 0 for an empty store or on any error, including text that does not parse. The
		 * local score hides the field of the same name.
		 */
		protected int loadHighScore() 
		{
			int score = 0;
			try 
			{ 
				recordStore = RecordStore.openRecordStore("highScore1", true);
	         
				if(recordStore.getNumRecords()<=0) 
				{
					score=0;
				} 
				else 
				{
					score= Integer.parseInt(new String(recordStore.getRecord(1)));
	            }
	         
					recordStore.closeRecordStore();
	      } 
			catch(Exception e) 
			{
				System.out.println(e);
	      }
	      return score;
	   }
		
		/**
		 * Record 1 holds the level and record 2 the score, both as decimal text. An empty store
		 * gives level 0 and score 0, and an error only prints the score.
		 */
		protected void loadSettings() 
		{
			try 
			{
				recordStore = RecordStore.openRecordStore("settings", true);
				if(recordStore.getNumRecords()<=0) 
				{
					score=0;
					levelIndex=0;
				} 
				else 
				{
					String levelText=new String(recordStore.getRecord(1));
					score= Integer.parseInt(new String(recordStore.getRecord(2)));	
					levelIndex=Integer.parseInt(levelText);
				}
				recordStore.closeRecordStore();
		    } 
			catch(Exception e) 
			{
				System.out.println(score);
		    }
		}
		
		 /**
		  * Writes the level to record 1 and the score to record 2. On an empty store the two adds
		  * run in that order, so the IDs match what loadSettings reads.
		  */
		 protected void saveSettings() 
		 {
			 try 
			 {
				 recordStore = RecordStore.openRecordStore("settings", true);
				 settingsBytes =  String.valueOf(levelIndex).getBytes();
				 recordBytes = String.valueOf(score).getBytes();
				 if (recordStore.getNumRecords() <= 0) 
				 {
					 recordStore.addRecord(settingsBytes, 0, settingsBytes.length);
					 recordStore.addRecord(recordBytes, 0, recordBytes.length);
				 } 
				 else 
				 {
					 recordStore.setRecord(1, settingsBytes, 0, settingsBytes.length);
					 recordStore.setRecord(2, recordBytes, 0, recordBytes.length);
				}	  			  
			
				recordStore.closeRecordStore();
			
			} 
			catch(Exception e) 
			{
				// ignore
			}
		}	
}
