/*
 * Runs the logo, loading bar, main menu, settings, help, credits, high score table and name-entry
 * keyboard of the MIDP app on one full-screen Canvas, and hands drawing and keys to Game while a
 * game is running. setScene is where the scene changes: it first does the exit work of the old
 * scene, such as saving changed settings or scores, then the entry work of the new one, and marks
 * the screen dirty. keyPressed, keyReleased and keyRepeated send keys to the press handlers
 * according to the current scene. paint draws the current scene and then schedules its own next
 * repaint. Settings and the eight-entry high score table live in static fields and are saved as
 * single records in RMS record stores.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Used as one shared instance through getInstance, and also the Runnable that loads sprite sheets
 * on a background thread during the loading scene.
 */
public final class GameCanvas extends Canvas implements Constants, Runnable 
{
    /**
     * Created lazily by getInstance.
     */
    private static GameCanvas instance = null;
    
    static final int SCENE_NAMEPLATE = -2,     //select player
                             SCENE_LOGO = -1,
                             SCENE_SPLASH = 0,         //main menu
                             SCENE_ENTERNAMEMENU = 1,  //enter your name
                             SCENE_SETTINGS = 2,       //settings
                             SCENE_HISCORE = 3,
                             SCENE_HELP = 4,
                             SCENE_ABOUT = 5,
                             SCENE_GAME = 7,
                             SCENE_LOADING = 8;
							 
    /**
     * Current scene id. It is assigned only in setScene, which reads the old value for its exit
     * work before overwriting it.
     */
    private int scene = SCENE_LOGO;
    
    /**
     * Starts true and is cleared by showNotify and set again by hideNotify. While it is true,
     * paint returns at once, without drawing or requesting the next repaint.
     */
    private boolean hidden = true;
    
    /**
     * Forces a full redraw. paint clears it after each draw that does not throw, and drawHelp and
     * drawPlayerSelect do their full drawing only while it is set.
     */
    private boolean dirty = true;

    private final int menuBase = 0;
    
    private int highlightRow = 0;
    
    /**
     * Static flag so the music switch done on the first splash draw in drawSplash happens only
     * once.
     */
    private static boolean musicPending = true;
    
    /**
     * Two 30x31 frames cut from one image in the constructor. The left and right disks swap frames
     * to show a held key.
     */
    private static Sprite[] diskSprites = null;
    
  // Menu state
   private int menuItems = 0;   // number of entries in the main menu
   /**
    * With MENU_SIZE_NO_SAVE the continue entry at index 0 is skipped, so the reachable indices are
    * 1..6. With MENU_SIZE_WITH_SAVE all of 0..6 are reachable. Either way the last index is 6, the
    * exit entry in pressSelect.
    */
   private static final int MENU_SIZE_NO_SAVE = 6;    // menu size without a saved game
   private static final int MENU_SIZE_WITH_SAVE = 7;    // menu size with a saved game
   private int rowOffset = 0;
   /**
    * Static x position of the settings cursor sprite. drawKeyboard declares a local variable of
    * the same name that hides it.
    */
   private static int cursorX = 120;  // x position of the settings cursor
   /**
    * Top-left positions of the left (A) and right (B) disk sprites, shared by the splash and
    * loading screens.
    */
   private static final int disksA_X = 13;
   private static final int disksA_Y = 168;
   private static final int disksB_X = 133;
   private static final int disksB_Y = 168;    
   /**
    * Main menu entry that pressSelect acts on: 0 continue, 1 new game, 2 high scores, 3 settings,
    * 4 help, 5 about, 6 exit. It stays -1 until the first entry to the splash scene raises it to 0
    * or 1.
    */
   public int selectedItem = -1;

   // Key press states    
   private int lastKey = 0;
   /**
    * Set by pressLeft and pressRight on the splash screen and cleared in keyReleased. drawSplash
    * reads them to pick the disk frames.
    */
   private boolean leftHeld = false,    // whether left key is pressed
                   rightHeld = false;   // whether right key is pressed

    /**
     * 176x208 backdrop shared by the splash and loading scenes. It is loaded when the class
     * initializes, before any instance exists.
     */
    private static final Sprite background =
            new Sprite(GameUtil.loadImage("/background.png"), 0, 0, 176, 208);
							   
     /* Storage */
    private static final String highscoreStore = GameUtil.strings[49];
    /**
     * highscores_loaded stops the table being read from the store again. highscores_dirty makes
     * setScene save the table when the high score scene is left.
     */
    private boolean highscores_loaded = false,
                    highscores_dirty = false; // true if store needs resave
    /**
     * Eight names and scores kept in parallel at the same index. addHighscore inserts new entries
     * so that higher scores stay above lower ones.
     */
    private final static String[]
                                 playerNames = new String[8];
    private final static int[]   playerScores = new int[8];
    /**
     * Row that drawHighscores shows in yellow. -1 means no row, and setScene resets it to -1 when
     * the high score scene is left.
     */
    private int newEntryIndex = -1;             // position of the newly added entry
    /**
     * Score waiting for a name. submitScore sets it and addHighscore stores it.
     */
    private int score = 0;
							   

    /* Settings */
    private static String settingsStore = GameUtil.strings[50];
    /**
     * settingsLoaded lets setScene skip reloading when settings are entered. settingsDirty delays
     * the write until the settings scene is left or the exit item is chosen.
     */
    private static boolean settingsLoaded = false,
                           settingsDirty = false;
    
    /**
     * Index 0..2 that matches the first three settings rows. writeSettingsStore saves it as an
     * int.
     */
    public static int difficulty = 1;  // Current difficulty in use
	public static boolean english = true;  // Selects the first string table, English, when true

    /**
     * Highlighted settings row, from 0 to menuCount - 1. pressUp and pressDown wrap it at both
     * ends.
     */
    private int menuCursor = 0;
    /**
     * Six entries, so the settings cursor runs 0..5. Rows 0..2 pick the difficulty, 3 saves the
     * sound setting, and 4 and 5 pick the language.
     */
    private static final String[] menuLabels = 
	{
        GameUtil.strings[51],
        GameUtil.strings[52],
        GameUtil.strings[53],
        GameUtil.strings[54],
		GameUtil.strings[97],
        GameUtil.strings[98]
    };

    /**
     * Six, taken from menuLabels, and the upper bound of the settings cursor wrap.
     */
    private final int menuCount = menuLabels.length;
    
 	/* Enter highscore text */ 
    private int blinkTick  = 0;
	/**
	 * Inset region used as the clip while help page text is drawn.
	 */
	private static final Bounds clipRect = new Bounds(0, 12, 175, 207);
    /**
     * Help page from 0 to 3. pressUp and pressDown clamp it at those ends rather than wrapping.
     */
    private int helpPage   = 0;
	
    /**
     * Characters of the 7x4 on-screen letter grid, read row by row. The index is column + row * 7.
     */
    private static final String letters = GameUtil.strings[55];
    
    /* Current column and row in the letter grid */
    private int   keyColumn     = 0, keyRow        = 0;
    private final int rowHeight = 23, cellWidth    = 25, gridTop = 20, gridLeft = 55;
    /* Text entered by user */
    private final StringBuffer enteredText = new StringBuffer("");
    /**
     * Length limit shared by grid entry, multi-tap entry and commitPendingChar.
     */
    private final int maxNameLength = 8;
    
	/**
	 * Multi-tap characters for each number key, indexed by keyCode - KEY_NUM0. Key 0 has one
	 * character, so it is appended at once; key 1 has none, so pressing it only commits what is
	 * pending.
	 */
	private static final String[] keyChars =
	{
        " ", "",
        GameUtil.strings[56],
        GameUtil.strings[57],
        GameUtil.strings[58],
        GameUtil.strings[59],
        GameUtil.strings[60],
        GameUtil.strings[61],
        GameUtil.strings[62],
        GameUtil.strings[63]
    };
    
	/* Special processing to allow multiple shifts of one character
     * using a single key */
    private int pendingKey = -1, pendingCharIndex = -1; 
    /**
     * Time of the last number key press. drawKeyboard commits the pending character once more than
     * 500 ms have passed since it.
     */
    private long lastKeyTime = Long.MIN_VALUE; 

    /**
     * Reused every frame to build the text field contents without allocating a new buffer for each
     * draw.
     */
    final StringBuffer displayText = new StringBuffer();
      
    /**
     * Filled with 100 empty Bounds objects in the constructor.
     */
    private final Bounds[]         clipPool   = new Bounds[100];
    private final int              lastIndex  = -1;


	/* Frames to wait before the menu label is drawn */
    private int introFrames  = 0;
    private final int fadeLevel = 0;
					  
    /**
     * Start of the logo display. paint leaves the logo scene 3000 ms after this time, and setScene
     * resets it each time the logo scene is entered.
     */
    private static long startTime = System.currentTimeMillis();

    /**
     * Loads the disk frames, fills the clip pool, blanks the eight high score slots and reads
     * saved settings, then enters the logo scene. The string table is chosen after loadSettings so
     * that a saved language choice takes effect. An exception inside the try is only logged, and
     * the table choice below still runs.
     */
    public GameCanvas() 
    {
        // Both disk frames come from one image, cut at x 0 and x 30, each 30 px wide.
        Image image = GameUtil.loadImage("/disks.png");
        diskSprites = new Sprite[] 
        { 
            new Sprite(image, 0, 0, 30, 31),
            
            new Sprite(image, 30, 0, 30, 31)
        };
        
        image = null;
        
        System.gc();
        
        // Full-screen mode gives the drawing code the whole 176x208 area that its fixed
        // coordinates are written for.
        setFullScreenMode(true);
		
        try
        {
            for (int i = 0; i < clipPool.length; i++)
            {
                clipPool[i] = new Bounds();
            }
            for (int i = 0; i < 8; i++)
            {
                playerNames[i] = "";
                playerScores[i] = 0;
            }
            loadSettings();
            setScene(SCENE_LOGO);
        } 
        catch (Exception ex)
        {
            GameUtil.log(ex.toString()); ex.printStackTrace();    
        }
		// The english flag, just loaded from the store or left at its default of true, picks text1
		// or text2 as the active string table.
		if (GameCanvas.english)
		GameUtil.strings = GameUtil.text1;
		else
		GameUtil.strings = GameUtil.text2;
		System.out.println(english + " " + GameUtil.strings[98]);
    }

     
    /**
     * Creates the canvas on the first call; every later call returns that same object.
     */
    public static GameCanvas getInstance()
    {
        if (instance == null)
        {
            instance = new GameCanvas();
        }
        return instance;
    }
	
	    /* Main state system - called by menu handlers to switch pages */
    public void setScene(int newScene)
    {
	    // Each scene change asks for a garbage collection and logs free and total memory.
	    System.out.println("SCENE" + newScene);
		System.gc();
		GameUtil.log("mem:  " + Runtime.getRuntime().freeMemory() + "/" + 
               Runtime.getRuntime().totalMemory());
        
        // Exit work, keyed on the old scene, which is still held in scene at this point. Leaving
        // settings writes them if they changed. Leaving the high score table saves it if it
        // changed and clears the yellow highlight.
        switch (scene)
        {
            case SCENE_SETTINGS:
                if (settingsDirty)
                {
                    writeSettingsStore();
                } 
                break;
            case SCENE_HISCORE:
                if (highscores_dirty)
                {
                    saveHighscores();
                }
                newEntryIndex = -1;
                break;
            default:
                break;
        }
        
        // Entry work for the new scene. The splash menu's size depends on whether a saved game
        // exists. With a save, item 0 (continue) can be reached and selectedItem is raised to at
        // least 0. Without one, selectedItem is raised to at least 1, so a leftover 0 moves to new
        // game.
        switch (newScene)
        {
            case SCENE_LOGO:   // logo timer is reset each time it's entered
                startTime = System.currentTimeMillis();
                break;
            case SCENE_SPLASH:
                // If user has a saved game, the menu starts with the continue item
                if (Game.hasSavedGame())
                {
                    menuItems = MENU_SIZE_WITH_SAVE;
                    if (selectedItem < 0)
                    {
                        selectedItem = 0;
                    }
                    break;
                }
                menuItems = MENU_SIZE_NO_SAVE;
                if (selectedItem < 1)
                {
                    selectedItem = 1;
                }
                break;
            case SCENE_SETTINGS:
                if (!settingsLoaded)
                {
                    loadSettings();
                } 
                break;
            case SCENE_HISCORE:
                if (!highscores_loaded)
                {
                    loadHighscores();
                }                
                break;
            case SCENE_LOADING:
				// Starts run on a new thread, so SpriteSheets.load works while paint draws the
				// progress bar.
				new Thread(this).start();
                break;
            default:
                break;
        }
        // Assigned last so that the exit switch above saw the previous scene. dirty forces the new
        // scene to draw in full.
        scene = newScene;
        dirty = true;
    }
/* Key mapping routines ------------------------------------------- */
    
	private int toGameAction(int key)
	{
		 // Number keys 4, 6, 2, 8 and 5 map directly to LEFT, RIGHT, UP, DOWN and FIRE before the
		 // platform mapping is asked. Star maps to 0, which matches no action, so the menu branch
		 // of keyPressed treats it as unhandled and its key-code switch toggles sound.
		 int gameAction;
		if(key == Canvas.KEY_NUM4)
		{
				gameAction = Canvas.LEFT;
			}
			else if(key == Canvas.KEY_NUM6)
			{
				gameAction = Canvas.RIGHT;
			}
			else if(key == Canvas.KEY_NUM2)
			{
				gameAction = Canvas.UP;
			}
			else if(key == Canvas.KEY_NUM8)
			{
				gameAction = Canvas.DOWN;
			}
			else if(key == Canvas.KEY_NUM5)
			{
				gameAction = Canvas.FIRE;
			}
			else if(key == Canvas.KEY_STAR)
			{
				gameAction = 0;
			}
			else
			{
				gameAction = getGameAction(key);
			}
			return gameAction;
	}
	
    protected final void keyPressed (int keyCode)
    {
	    // Three routes by scene. Name entry handles navigation, raw codes and multi-tap digits.
	    // The game scene passes keys on to Game. Any other scene first tries a game action and
	    // falls back to the raw key code when none matches.
	    int gameAction = -1;
		if(scene == SCENE_ENTERNAMEMENU) //writing name
		{
		// Navigation is compared against getKeyCode for each action rather than going through
		// toGameAction, so digits 2, 4, 5, 6 and 8 are not turned into moves here and reach the
		// multi-tap block below.
		if (keyCode == getKeyCode(Canvas.LEFT))
		{
				pressLeft();
		}
		else if (keyCode == getKeyCode(Canvas.RIGHT))
		{
				pressRight();
		}
		else if (keyCode == getKeyCode(Canvas.UP))
		{
				pressUp();
		}
		else if (keyCode == getKeyCode(Canvas.DOWN))
		{
				pressDown();
		}
		else if (keyCode == getKeyCode(Canvas.FIRE))
		{
				pressSelect();
		}
		else
		{
		// Codes not tied to an action: 21 selects the grid cell, 22 finishes entry, pound deletes
		// the last committed character, and star toggles sound.
		switch(keyCode)
		{
			case 21:
				pressSelect();
				break;
					
			case 22:
				pressBack();
				break;
				
			case Canvas.KEY_POUND:
				if (enteredText.length() > 0) enteredText.deleteCharAt(enteredText.length() - 1);
				break;
				
			case Canvas.KEY_STAR:
                    System.out.println("snd1");
                    toggleSound();
				break;
			default:
				break;
		}
		}
		
		// The multi-tap block runs after the checks above for any digit key, as long as the name
		// is shorter than maxNameLength.
		if (enteredText.length() < maxNameLength && 
                keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
            {
                // We've pressed a new character key: a pending character of another key is
                // committed first
                if (pendingKey != keyCode - Canvas.KEY_NUM0) 
                { 
                    // Example: pressing key 3 while key 2 is pending first appends key 2's current
                    // character, then starts key 3 at its first character.
                    commitPendingChar();
                    // First press of this key - load next character ready for shift edit
                    int keyIndex = keyCode - Canvas.KEY_NUM0, length = keyChars[keyIndex].length();
                    
                    if (length > 0) 
                    {
                        // Key contains at least one character
                        pendingKey = keyIndex;
                        pendingCharIndex = 0;
                        
                        // Field has only one character so append immediately
                        if (length == 1) commitPendingChar();
                    } 
                    else 
                    {
                        // Key contains no characters, keypress ignored
                        commitPendingChar();
                    }
                } 
                else 
                {
                    // Cycling through shift states of one character
                    int length = keyChars[keyCode - Canvas.KEY_NUM0].length();
                    // If key has more than one character, advance to next one
                    if (length > 0) 
                    {
                        // Example with a three-character key: repeated presses move
                        // pendingCharIndex through 0, 1, 2 and back to 0.
                        if (pendingCharIndex == length - 1) 
                        {
                            // Last character reached, cycle back to start
                            pendingCharIndex = 0;
                        } 
                        else 
                        {
                            // Cycle to next character
                            pendingCharIndex++;
                        }
                    }
                }
                // Finally, update the last keypress timer
                lastKeyTime = System.currentTimeMillis();
            }
		}
		else 
		if(scene == SCENE_GAME)
		{
		    // Game receives both the raw code and the mapped action. Then FIRE, UP, LEFT, RIGHT
		    // and DOWN start their controls, and the raw switch below handles 21 (quit), 22
		    // (pause) and star (sound).
		    gameAction = toGameAction(keyCode);
		    Game.getInstance().onKeyPressed(keyCode, gameAction);
		    switch(gameAction)
		{	 
			case Canvas.FIRE:
				// An exception from the action request is printed, so it does not leave the key
				// event handler.
				try 
				{
                    Game.getInstance().requestAction();
                } 
				catch (Exception ex) 
                {
                    ex.printStackTrace();
                }
				break;
			case Canvas.UP:
				Game.getInstance().accelerate();
				break;
			case Canvas.LEFT:
				Game.getInstance().steerLeft();
				break;
			case Canvas.RIGHT:
				Game.getInstance().steerRight();
				break;
			case Canvas.DOWN:
				Game.getInstance().brake();
				break;
				default:
				break;
		}
            switch (keyCode) 
		{
			case 21:
				Game.getInstance().quitGame();
				break;
				
			case 22: 
				Game.getInstance().togglePause();
				break;
			
			case Canvas.KEY_STAR:
                     toggleSound();
                   System.out.println("reserve");
			    break;
			default:
			    break;
		}
		}
		else
        {
			// handled stays true only for the four directions and FIRE; any other key is tried
			// again by its raw code.
			boolean handled = true;
            switch (toGameAction(keyCode)) 
            {
                case Canvas.LEFT:
                   pressLeft();
                    break;
                case Canvas.RIGHT:
                   pressRight();
                    break;
				case Canvas.UP:
                   pressUp();
                    break;
				case Canvas.DOWN:
                   pressDown();
                    break;
                case Canvas.FIRE:
                    pressSelect();
                    break;
                default:
                    handled = false; 
                    break;
            }

            if (!handled) 
            {
                // Not a joystick key; process by character code
				System.out.println("cmd " + keyCode);
                switch (keyCode) 
                {
					case 21:
					   pressSelect();
					break;
                    case 22:
                       pressBack();
                    break;
					case Canvas.KEY_STAR:
                     System.out.println("snd2");
                     toggleSound();
					break;
					default:
					break;
                }
            } 
		}
	}
	
	protected final void keyReleased(int keyCode) 
	{
        // Only the splash, player-select and game scenes react to releases. In the menus, a
        // release clears the held flags that pick the disk frames. In the game, each release ends
        // what the press started: UP stops accelerating, LEFT and RIGHT end steering, DOWN coasts
        // and FIRE releases.
        int gameAction = toGameAction(keyCode);
        switch (scene) 
		{
			case SCENE_NAMEPLATE:
			case SCENE_SPLASH:
                switch (gameAction) 
				{
                    case Canvas.LEFT:
                        leftHeld = false;
                        break;
                    case Canvas.RIGHT:
                        rightHeld = false;
                        break;
                    default:
                        break;
				}
				break;	
			case SCENE_GAME:
				switch(gameAction)
				{
                      case Canvas.UP:
                         Game.getInstance().stopAccelerating();
                              break;
                      case Canvas.LEFT:
					     Game.getInstance().stopSteering();
                        break;
                     case Canvas.RIGHT:
                         Game.getInstance().clearSteering();
                         break; 
                      case Canvas.DOWN:
					      Game.getInstance().coastDown();
				         break;
							case Canvas.FIRE:
								try 
								{
									Game.getInstance().release();
								} 
								catch (Exception ex) 
								{
									ex.printStackTrace();
								}
                          break;
                      default:
                          break;
				}
				break;
			default:
				break;
		}
    }
	
	/**
	 * Appends the character the pending key currently shows and clears pendingKey; it does nothing
	 * when no key is pending. If the name is already full, the character is dropped but the
	 * pending state is still cleared.
	 */
	private void commitPendingChar() {
        if (pendingKey != -1) {
            if (enteredText.length() < maxNameLength) {
                enteredText.append(keyChars[pendingKey].charAt(pendingCharIndex));
            }
            pendingKey = -1;
        }
    }
    
    /**
     * A repeat is treated as a fresh press. Holding a menu direction keeps moving the selection,
     * and holding a digit in name entry keeps cycling its characters.
     */
    protected final void keyRepeated (int keyCode) 
    {
	    keyPressed(keyCode);
    }
  
    /**
     * Moves the splash selection left with wrap-around and marks the left disk as held, or moves
     * the name-entry grid column left, wrapping from 0 to 6.
     */
    private void pressLeft() 
    {
        GameUtil.log("press_left()");
        switch (scene)
        {
            case SCENE_SPLASH:            
              // adjustment is 1 without a save, so the highest index is still 6 - 1 + 1 = 6. With
              // a save, menuItems is 7 and the highest index is 7 - 1 = 6.
              int adjustment = menuItems == MENU_SIZE_WITH_SAVE ? 0 : 1;
                if (selectedItem > 1) 
                {
                    
                    selectedItem--;
                } 
                else if (selectedItem == 1) 
                {
                    // From new game the cursor goes to continue if a save exists, otherwise it
                    // wraps to exit at 6.
                    if (Game.hasSavedGame()) 
                    {
                        selectedItem = 0;
                    } 
                    else 
                    {
                        selectedItem = menuItems -1 + adjustment;
                    }
                } 
                else if (selectedItem == 0) 
                {
                    // From continue the cursor wraps to index 6.
                    selectedItem = menuItems - 1;                        
                }
                    
              leftHeld = true;
                // Each menu move plays Game.music when sound is on.
                if (isSoundEnabled()) 
                {
                    Game.music.play();
                }
                break;
            case SCENE_ENTERNAMEMENU:
                if (keyColumn <= 0) 
                {
                    keyColumn = 6;
                } 
                else 
                {
                    keyColumn --;
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Mirrors pressLeft. Past index 6 the splash cursor wraps to 0 with a save, or to 1 without
     * one. The grid column wraps from 6 to 0.
     */
    private void pressRight() 
    {
        GameUtil.log("press_right()");
        switch (scene) 
        {
             case SCENE_SPLASH:
                
                int adjustment = menuItems == MENU_SIZE_WITH_SAVE ? 0 : 1;
                // Without a save the bound is 6 - 1 + 1 = 6, so indices 1..6 step up and 6 wraps
                // to 1. With a save the bound is 7 - 1 + 0 = 6 and 6 wraps to 0.
                if (selectedItem < menuItems - 1 + adjustment) 
                {
                    
                    selectedItem++;                   
                } 
                else if (Game.hasSavedGame()) 
                {
                    selectedItem = 0;
                } 
                else 
                {
                    selectedItem = 1;
                }
                  
              rightHeld = true;
                if (isSoundEnabled()) 
                {
                    Game.music.play();
                }
                break;
            case SCENE_ENTERNAMEMENU:
                if (keyColumn == 6) 
                {
                    keyColumn = 0;
                } 
                else 
                {
                    keyColumn++;
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Moves the grid row up, wrapping 0 to 3, or the settings cursor up, wrapping 0 to menuCount -
     * 1. On help it turns the page back, never below 0.
     */
    private void pressUp() 
    {
        switch (scene) 
        {
			case SCENE_ENTERNAMEMENU:
                if (keyRow <= 0) 
                {
                    keyRow = 3;
                } 
                else 
                {
                    keyRow--;
                }
                break;
			case SCENE_SETTINGS:
                if (menuCursor <= 0) 
				{
                    menuCursor = menuCount -1;
                } 
                else 
				{
                    menuCursor--;
                }
                break;
			case SCENE_HELP:
                // drawHelp redraws only while dirty, so a page change must set it.
                dirty = true;
                helpPage = Math.max(0, helpPage - 1);
                break;
			default:
				break;
       }
    }
    
    /**
     * Reverse of pressUp. The grid row wraps from 3 to 0, the settings cursor wraps from 5 to 0,
     * and the help page stops at 3.
     */
    private void pressDown() 
    {
	    switch (scene) 
        {
            case SCENE_ENTERNAMEMENU:
                if (keyRow == 3) 
                {
                    keyRow = 0;
                } 
                else 
                {
                    keyRow++;
                }
                break;
            case SCENE_SETTINGS:
                if (menuCursor == menuCount - 1) 
                {
                    menuCursor = 0;
                } 
                else 
                {
                    menuCursor++;
                }
				System.out.println("PRESS DOWN" + menuCursor);
				
                break;
			case SCENE_HELP:
                dirty = true;
                helpPage = Math.min(3, helpPage + 1);
                break;
            default:
                break;
        }
    }
    
    /**
     * Acts on the current item. On player select or the splash menu it starts or continues a game
     * or opens a scene. In name entry it types the highlighted grid letter. In settings it applies
     * the highlighted row.
     */
    private void pressSelect() 
    {
        switch (scene) 
        {
            case SCENE_NAMEPLATE:
                Game.getInstance().startNewGame();
                break;
            case SCENE_SPLASH:
                switch (selectedItem) 
                {
                    case 0:
                        Game.getInstance().continueGame();
                        break;
                    
                    case 1:
                        Game.getInstance().startNewGame();
                        break;
                     case 2:
                        setScene (SCENE_HISCORE);
                        break;
                    case 3:
                        setScene (SCENE_SETTINGS);
					    break;
					case 4:
				        setScene (SCENE_HELP);
   				        break;	
					case 5:
				        setScene (SCENE_ABOUT);
   				        break;	
				    // Exit writes pending settings first, because no setScene call follows to save
				    // them.
				    case 6:
                        try 
                        {
                            if (settingsDirty) 
                            {
                                writeSettingsStore();
                            }
                            Midlet.getInstance().destroyApp(true);
                        } 
                        catch (MIDletStateChangeException ex) 
                        {
                            GameUtil.log(ex.toString()); ex.printStackTrace();
                        }
                        break;
				   default: 
				    break;
                }
            break;            
            case SCENE_ENTERNAMEMENU:
            // The bottom-right cell, column 6 row 3, deletes a character instead of typing
            // letters.charAt(27).
            if (keyColumn == 6 && keyRow == 3) 
            {
                // Delete last character of text.
                if (enteredText.length() > 0) 
                {
                    enteredText.deleteCharAt(enteredText.length() - 1);
                }
            } 
            else 
            {
                // Add letter to text (unless already reached maximum length)
                if (enteredText.length() < maxNameLength) 
                {
                    // Example: column 2, row 1 appends letters.charAt(2 + 7) = letters.charAt(9).
                    enteredText.append(letters.charAt(keyColumn + (keyRow * 7)));
                }
            }
            break;
		    case SCENE_SETTINGS:
                // Rows 0..2 set difficulty to the row index and mark settings dirty only when the
                // value changes. Row 3 toggles sound, which toggleSound writes at once. Rows 4 and
                // 5 switch the active string table immediately without marking settings dirty.
                // pressBack writes settings whether or not they are dirty, so the language is
                // saved on the way out.
                if (menuCursor < 3) 
				{
                    if (difficulty != menuCursor) 
					{
                        difficulty = menuCursor;
                        settingsDirty = true;
                    }
                } 
				else if (menuCursor == 3)
				{
					System.out.println("snd3");
					toggleSound();
                    settingsDirty = true;
				}
				else if (menuCursor == 4)
				{
					
					english = true;
					GameUtil.strings = GameUtil.text1;
				}
			    else if (menuCursor == 5)
				{
					english = false;
					GameUtil.strings = GameUtil.text2;
				}					
                break;
            default:
                break;
        }       
        System.out.println("to game " + SoundPlayer.isEnabled());
    }
    
	/**
	 * Flips the sound setting and writes the record immediately instead of waiting for a scene
	 * change, and marks the screen for redraw.
	 */
	public void toggleSound() 
    {
		SoundPlayer.toggleEnabled();
        dirty = true;
        writeSettingsStore();
        System.out.println("save_settings " + SoundPlayer.isEnabled());
    }
    
    public final int getDifficulty() 
    {
        return difficulty;
    }
    
	/**
	 * Reads the single record written by writeSettingsStore. The field order (sound enabled,
	 * difficulty, english) must match that method. A missing store leaves the current values as
	 * they are and settingsLoaded false.
	 */
	public static final void loadSettings() 
    {
        GameUtil.log("load_settings");
        // store stays null until the open succeeds, so the catch block closes only a store that
        // was actually opened.
        RecordStore store = null;
		try 
        {
            if (GameUtil.hasRecordStore(settingsStore)) 
            {
                // Read settings from store
                store = RecordStore.openRecordStore(settingsStore, false);
                // Record 1 is read because writeSettingsStore recreates the store each time, which
                // makes its record the first one in a fresh store.
                ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
                DataInputStream dis = new DataInputStream(bais);
				SoundPlayer.setEnabled(dis.readBoolean());
                difficulty = dis.readInt();
                english = dis.readBoolean();
				store.closeRecordStore();
                settingsLoaded = true;
            } 
        } 
        catch (Exception ex) 
        {
            // A failure while closing during cleanup is ignored; the original exception is what
            // gets printed.
            try 
            {
                if (store != null) 
                {
                    store.closeRecordStore();
                }
            } catch (RecordStoreException rsEx)
			{
			}
            ex.printStackTrace();
            
        }
    }
	    /* Saves current settings value to persistent store, overwriting any
     * previous record. */
    public static void writeSettingsStore() 
    {
			// Deleting and recreating the store keeps exactly one record, which loadSettings reads
			// as record 1. The record is 6 bytes: a 1-byte boolean, a 4-byte int and a second
			// 1-byte boolean. A failed delete is printed and the write still goes ahead. Any later
			// failure leaves settingsDirty as it was.
			GameUtil.log("save_settings");
			try 
            {
				try 
                {
					if (GameUtil.hasRecordStore(settingsStore)) 
                    {
						RecordStore.deleteRecordStore(settingsStore);
					}
			    } 
				catch (RecordStoreException ex) 
            {
					ex.printStackTrace();
				}
				RecordStore store = RecordStore.openRecordStore(settingsStore, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream(20);
				DataOutputStream dos = new DataOutputStream(baos);
				// Write current setting to store
				dos.writeBoolean(SoundPlayer.isEnabled());
				dos.writeInt(difficulty);
				dos.writeBoolean(english);
				store.addRecord(baos.toByteArray(), 0, baos.size());
				store.closeRecordStore();
				settingsDirty = false;
			} 
            catch (Exception ex) 
            {
				ex.printStackTrace();
			}
        }

    /**
     * Back returns to the splash menu from player select, settings, high scores, help and about.
     * In name entry it stores the typed name instead, and addHighscore then opens the high score
     * scene.
     */
    private void pressBack()
    {
        switch (scene) 
        {
            case SCENE_NAMEPLATE:
                setScene (SCENE_SPLASH);
                break;
            case SCENE_ENTERNAMEMENU:
				addHighscore(enteredText.toString());
				break;
            case SCENE_SETTINGS:
			    // The settings are written before setScene, which clears settingsDirty so the exit
			    // step in setScene does not write a second time.
			    writeSettingsStore();
                setScene (SCENE_SPLASH);
                break;
            case SCENE_HISCORE:
			case SCENE_HELP:
			case SCENE_ABOUT:
			    setScene (SCENE_SPLASH);
                break;
            default:
                break;
        }
    }
    
     /**
      * Inserts the pending score before the first entry it beats and shifts the lower entries
      * down, dropping the old eighth. Example: scores 500, 400, 300... with a score of 450 give
      * newEntryIndex 1, and entries 1..6 move to 2..7. submitScore opens name entry only when the
      * score beats playerScores[7], so the search finds a match by index 7 at the latest.
      */
     private final void addHighscore(String name) 
    {
		for (int i = 0; i < 8; i++) 
            {
				if (score > playerScores[i]) 
                {
					newEntryIndex = i;
					break;
				}
			}
			for (int i = 7; i > newEntryIndex; i--)
            {
				playerNames[i] = playerNames[i - 1];
				playerScores[i] = playerScores[i - 1];
			}            
		playerNames[newEntryIndex] = name;
		playerScores[newEntryIndex] = score;
		highscores_dirty = true;
        // Reset the menu selection and show the high score table
        selectedItem = 1;
        setScene (SCENE_HISCORE);
	}
	
	    /* Checks whether a finished game's score makes the high score table;
     * if so, opens name entry, otherwise returns to the main menu. */
    public boolean submitScore(int newScore) 
    {
        // Game is over; delete current save
        Game.deleteSave();
        // The table is loaded first so that the comparison uses the stored lowest score,
        // playerScores[7]. A score equal to that lowest score does not qualify.
        boolean newHiScore = false;
        if (!highscores_loaded) loadHighscores();
        // Return newEntryIndex to the not-selected value
        newEntryIndex = -1;
        // Insert new score if it ranks in the list of best
        if (newScore > playerScores[7]) 
        {
            score = newScore; setScene(SCENE_ENTERNAMEMENU); newHiScore = true;
        } 
        else 
        {
            setScene(SCENE_SPLASH);
        }
        // Flag whether score was high enough for table or not
        return newHiScore;
        
    }
	
		    /**
     * Game Canvas is now visible to the user; redraw and notify the game.
     */
    protected void showNotify() 
    {
        // Clearing hidden lets paint draw again, and dirty makes the screens that draw only when
        // dirty redraw fully.
        super.showNotify();
        hidden = false;
        dirty = true;
        Game.getInstance().onShow();
		
    }
    
    /* Game Canvas is no longer visible to the user - pause */
    protected final void hideNotify() 
    {
        // Game is told first; setting hidden then stops paint from drawing and from requesting the
        // next repaint.
        Game.getInstance().onHide();
        super.hideNotify();
        hidden = true;
    }
	
	  /* Load high scores from persistent store, if a record exists */
    private void loadHighscores() 
    {
        // With no store, the blank table from the constructor stays and highscores_loaded remains
        // false, so the next entry to the scene tries again. The record holds eight pairs of UTF
        // name and int score, in table order, as saveHighscores writes them.
        GameUtil.log("load_highscores()");
        if (!GameUtil.hasRecordStore(highscoreStore)) 
        {
            return;
        }
        try
		{
            RecordStore store = RecordStore.openRecordStore(highscoreStore, false);
            ByteArrayInputStream bais = new ByteArrayInputStream(store.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < 8; i++) 
            {
                playerNames[i] = dis.readUTF();
                playerScores[i] = dis.readInt();
            }
            store.closeRecordStore();
            highscores_loaded = true;
        } 
        catch (Exception ex) 
        {
            GameUtil.log(ex.toString()); ex.printStackTrace();
        }
    }
	
	private void saveHighscores() 
    {
        GameUtil.log("save_highscores()");
        // Recreates the store so the table is its only record, which is read back as record 1.
        // Each entry takes 2 length bytes, the encoded name and 4 score bytes. Eight empty names
        // make 8 * 6 = 48 bytes, which fits the 200-byte starting buffer; the buffer grows if
        // longer names need more.
        GameUtil.deleteRecordStore(highscoreStore);
        // Save players and scores
        try 
		{
            RecordStore store = RecordStore.openRecordStore(highscoreStore, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(200);
            DataOutputStream dos = new DataOutputStream(baos);
            for (int i = 0; i < 8; i++) 
            {
                dos.writeUTF(playerNames[i]);
                dos.writeInt(playerScores[i]);
            }
            store.addRecord(baos.toByteArray(), 0, baos.size());
            store.closeRecordStore();
            highscores_dirty = false;
        } 
        catch (Exception ex) 
        {
            GameUtil.log(ex.toString()); ex.printStackTrace();
        }
    }
	
	/**
	 * When dirty, draws the title, the soft-key labels and three stacked row bars 15 px apart
	 * starting at y 12, the first one in white with a darker bar. Otherwise it repaints only the
	 * row in highlightRow in the grey colours, then row 0 with a lighter bar.
	 */
	private void drawPlayerSelect(Graphics g) 
    {
        if (dirty) 
        {
            clearScreen(g);
            // Draw title centred towards the top of the screen
            GameUtil.drawTitle("Select Player", g);
            GameUtil.drawText("Start", g, 1, 207,
                8, 0xFFFFFF);
            GameUtil.drawText("Menu", g, 173, 207,
                10, 0xFFFFFF);          
            int y = 12;
            
            // Draw borders around text inset region
            for (int i = 0; i < 3; i ++) 
            {
                int borderColour, fillColour;
                if (i == 0) 
                {
                    borderColour = 0x404040;
                    fillColour = 0xFFFFFF;
                } 
                else 
                {
                    borderColour = 0x202020;
                    fillColour = 0xB0B0B0;
                }
                GameUtil.resetGraphics(g);
                g.setColor(fillColour);                
                 g.fillRoundRect(36, y, 10, 16, 10, 14);
                 g.setColor(fillColour);
                 g.fillRoundRect(130, y, 10, 16, 10, 14);
                 g.setColor(borderColour);
                 g.fillRoundRect(40, y, 96, 16, 10, 14);
            
                y += 15;
            }
        }
			
        else 
        {
            if (highlightRow != 0) 
            {
                // Example: highlightRow 2 gives y = 12 + 2 * 15 = 42.
                int y = 12 + (highlightRow * 15);
                GameUtil.resetGraphics(g);
                g.setColor(0xB0B0B0);                
                g.fillRoundRect(36, y, 10, 16, 10, 14);
                g.setColor(0xB0B0B0);
                g.fillRoundRect(130, y, 10, 16, 10, 14);
                g.setColor(0x202020);
                g.fillRoundRect(40, y, 96, 16, 10, 14);
                highlightRow = 0;
            }
            
            int y = 12 + (0 * 15);
            GameUtil.resetGraphics(g);
           g.setColor(0xFFFFFF);                
           g.fillRoundRect(36, y, 10, 16, 10, 14);
           g.setColor(0xFFFFFF);
           g.fillRoundRect(130, y, 10, 16, 10, 14);
           g.setColor(0x707070);
           g.fillRoundRect(40, y, 96, 16, 10, 14);
        }
        
    }
	

	/**
	 * Draws the backdrop, the two disks in their held or idle frames and the label of the selected
	 * item, and on its first call swaps the menu music.
	 */
	public void drawSplash(Graphics g, Bounds clip) 
	{
	    try
		{
        // Draw background image
        background.draw(g, 0, 0, 0, 0, clip);
        
            System.gc();
        
               
            g.setColor(0);
            g.setClip(0, 0, 176, 208);
            
            // An idle left disk uses frame 0 and an idle right disk uses frame 1; pressing that
            // side shows the other frame.
            if (leftHeld) 
            {
                diskSprites[1].draw(g, disksA_X, disksA_Y, 0, 0, clip);
            }
            else 
            {
                diskSprites[0].draw(g, disksA_X, disksA_Y, 0, 0, clip);
            }
                
            if (rightHeld) 
            {
                diskSprites[0].draw(g, disksB_X, disksB_Y, 0, 0, clip);
            }
            else 
            {
                diskSprites[1].draw(g, disksB_X, disksB_Y, 0, 0, clip);
            }
            
            // Draw the label of the selected menu item once the wait is over
            if (introFrames < 0) 
            {
                introFrames++;
            }
            else 
            {
                // Labels are found by offset: selectedItem 0..6 reads strings 39..45, so item 3
                // reads strings[42].
                GameUtil.drawText(GameUtil.strings[39 + selectedItem], g, 88, 183,
                    5, 0xFFFFFF);
                    
            } 
            
            // On the first splash draw, the current Game.music plays if sound is on and is then
            // replaced by a player for fire.mid, which later menu moves play.
            if (musicPending) 
            {
                repaint();
                if (isSoundEnabled()) 
                {
                    Game.music.play();
                }
                Game.music = new SoundPlayer("fire.mid");
                musicPending = false;
            }
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    } 
	
	    /**
     * Draws current high score table on the given graphics object.
     */
    protected void drawHighscores(Graphics g) 
    {
        // Rows are one fontMedium line apart starting at y 22; with a 15 px font, row 3 sits at y
        // 67. The newly entered row is yellow and the others light grey. Each row shows its rank,
        // name and score, with a separator sprite near the bottom of the row.
        try 
        {
            clearScreen(g);
            GameUtil.drawTitle(GameUtil.strings[64], g);
            g.setFont(fontMedium);
            for (int i = 0; i < 8; i++) 
            {
                int y = 22 + (i * fontMedium.getHeight()) ;
                String num = ""+ playerScores[i],            
                       name = playerNames[i];

                int textColour = i == newEntryIndex ? 0xFFFF00 : 0xD0D0D0;
                GameUtil.resetGraphics(g);
                // Stats: position, score, and player name
                GameUtil.drawText("" + (i + 1), g, 30, y, 2, textColour);
                GameUtil.drawText(name, g, 35 , y, 0, textColour);
                GameUtil.drawText(num, g, 155, y, 2, textColour);
                // Separator below each entry
                SpriteSheets.lineHigh.draw(g, 0x58, y + fontMedium.getHeight() - 2, 9, 0, screenBounds);                    
            }
            GameUtil.drawFooter(GameUtil.strings[65], g);
        } catch (Exception ex) 
        {
            System.out.println(ex); ex.printStackTrace();
        }
    }
	
	/**
	 * Draws the cursor sprite at the fixed cursorX, 3 px above y, and requests another repaint.
	 */
	private void drawCursor(Graphics g, int y, int menuHeight)
	{
	
		    SpriteSheets.menuItem.draw(g, cursorX, y - 3, 0, 0, screenBounds);
			
			repaint();			
	}
			
	/**
	 * Lays out six rows from top to bottom: three difficulty rows, a 10 px gap, the sound row, an
	 * 8 px gap, then the two language rows. Each row moves y on by its height plus 4, and its
	 * button shows frame 0 when that option is active.
	 */
	protected void drawSettings(Graphics g) 
    {
        try 
        {
            clearScreen(g);
            
            GameUtil.drawTitle(GameUtil.strings[66], g);
		   
            // Options
            g.setFont(fontMedium);
            int y = 30;
            for (int i = 0; i < 3; i++) 
            {
                // Each row is as tall as the larger of the button and the fontMedium. The cursor is
                // offset by half the difference; for example, 20 px buttons and a 14 px font give
                // an offset of 3.
                int titleHeight = Math.max(SpriteSheets.menuItems[0].getHeight(), fontMedium.getHeight());
				if (menuCursor == i)
				{
				  drawCursor(g, y + ((titleHeight - fontMedium.getHeight()) / 2), titleHeight) ;               
				}

                GameUtil.drawText(GameUtil.strings[46 + i], g, 85, y, 2, 0xFFFFFF);
                // Only the row whose index equals difficulty shows frame 0.
                int buttonImage = i == difficulty ? 0 : 1;
                SpriteSheets.menuItems[buttonImage].draw(g, 100, y, 1, 0, screenBounds);
                y += titleHeight + 4;
            }
			  
			// Example with a row height of 20: the difficulty rows sit at 30, 54 and 78, y is 102
			// after them and 112 after this gap.
			y += 10;
            
			int titleHeight2 = Math.max(SpriteSheets.menuItems[0].getHeight(), fontMedium.getHeight());
            if (menuCursor == 3) 
            {
                drawCursor(g, y + ((titleHeight2 - fontMedium.getHeight()) / 2), titleHeight2);
            }
            
            GameUtil.drawText(GameUtil.strings[67], g, 85, y, 2, 0xFFFFFF);
            int buttonImage2 = SoundPlayer.isEnabled() ? 0 : 1;
            SpriteSheets.menuItems[buttonImage2].draw(g, 100, y, 1, 0, screenBounds);
			y += (titleHeight2) + 4;
			
			 y += 8;
            
			   int titleHeightLanguage = Math.max(SpriteSheets.menuItems[0].getHeight(), fontMedium.getHeight());
	         	
			  if (menuCursor == 4) 
            {
                drawCursor(g, y + ((titleHeightLanguage - fontMedium.getHeight()) / 2), titleHeightLanguage);
				
            }
            
            GameUtil.drawText(GameUtil.strings[97], g, 85, y, 2, 0xFFFFFF);
			int englishButton = GameCanvas.english ? 0 : 1;
            SpriteSheets.menuItems[englishButton].draw(g, 100, y, 1, 0, screenBounds);
			y += (titleHeightLanguage) + 4;
			
			if (menuCursor == 5) 
            {
                drawCursor(g, y + ((titleHeightLanguage - fontMedium.getHeight()) / 2), titleHeightLanguage);
				
            }
            
			 
            GameUtil.drawText(GameUtil.strings[98], g, 85, y, 2, 0xFFFFFF);
            // This row uses the opposite frame from the row above, so exactly one of the two
            // language rows shows frame 0.
            int russianButton = GameCanvas.english ? 1 : 0;
			SpriteSheets.menuItems[russianButton].draw(g, 100, y, 1, 0, screenBounds);
			
			y += (titleHeightLanguage) + 4;
			
            g.setColor(0xFFFFFF);
            GameUtil.drawHint(GameUtil.strings[96], g); 
            // Standard footer
            GameUtil.drawFooter(GameUtil.strings[68], g);
        } 
        catch (Exception ex) 
        {
            ex.printStackTrace();
        }
    }
    
    /**
     * Redraws only while dirty: title, footer, an up marker when there is a page before and a down
     * marker when there is one after, then the current page inside clipRect. Pages 2 and 3 place
     * their sprites and most of their text at fixed coordinates rather than from y.
     */
    protected void drawHelp(Graphics g)
    {
        if (dirty) 
        {
            clearScreen(g);
            // Title
            GameUtil.drawTitle(GameUtil.strings[69], g);
            GameUtil.drawFooter(GameUtil.strings[70], g);
            // Roll-up arrow
            if (helpPage > 0) 
            {
                GameUtil.resetGraphics(g);
                g.setFont(Constants.fontMedium);               
                GameUtil.drawText(GameUtil.strings[71], g, 88, 20, 1, 0xFFFF00);
            }
            // Roll-down arrow
            if (helpPage < 3) 
            {
                GameUtil.resetGraphics(g);
                g.setFont(Constants.fontMedium);
                GameUtil.drawText(GameUtil.strings[72], g, 88, 169, 1, 0xFFFF00);
            }
            // Inset help text panel
            GameUtil.setClip(g, clipRect);
            int x = 30, y = 40;
            // Draw "static" text - different text per page depending on function
            switch (helpPage) 
            {
                case 0:
				    int x3 = 88;
					g.setFont(fontMedium);
					y -=10;                   
                    GameUtil.drawText(GameUtil.strings[73], g, 88, y, 1, -1);
                    y += g.getFont().getHeight() + 5;
                    g.setFont(fontSmall);
                    GameUtil.drawText(GameUtil.strings[74], g, x3, y, 1, -1);
                    y += g.getFont().getHeight();
                   
                    GameUtil.drawText(GameUtil.strings[75], g, x3, y, 1, -1);
                    y += g.getFont().getHeight();
                    GameUtil.drawText(GameUtil.strings[76], g, x3, y, 1, -1);
                    y += g.getFont().getHeight();
                    GameUtil.drawText(GameUtil.strings[77], g, x3, y, 1, -1);
					y += g.getFont().getHeight();
                    GameUtil.drawText(GameUtil.strings[78], g, x3, y, 1, -1);
					y += g.getFont().getHeight();
					
                    break;
                case 1:
				    g.setFont(fontMedium);
					y += 20;
                    GameUtil.drawText(GameUtil.strings[79], g, 88, y, 1, -1);
                    y += g.getFont().getHeight() + 5;
                    g.setFont(fontSmall);
                    GameUtil.drawText(GameUtil.strings[80], g, 88, y, 1, -1);
                    y += g.getFont().getHeight() + 10;
                       break;
                case 2:
				    y += 5;
				    g.setFont(fontMedium);
                    GameUtil.drawText(GameUtil.strings[81], g, 88, y, 1, -1);
                    y += g.getFont().getHeight();
					g.setFont(fontSmall);
					SpriteSheets.energy.draw(g, 30, 68, 0, 0, screenBounds);
					GameUtil.drawText(GameUtil.strings[82], g, 80, 63, 0, -1);
					GameUtil.drawText(GameUtil.strings[83], g, 85, 80, 0, -1);
					// Page 2 resets the clip to the whole screen before the bar, so the bar and
					// its caption are not limited to clipRect.
					g.setClip(0, 0, 176, 208);	
					g.setColor(13750127);
                    g.fillRect(50, 109, 85, 10);
					SpriteSheets.fuelBar.draw(g, 30, 109, 0, 0, screenBounds);
					GameUtil.drawText(GameUtil.strings[84], g, 88, 125, 1, -1);
				break;	
                  
                case 3:	
                    g.setFont(fontMedium);
					y += 5;
                    GameUtil.drawText(GameUtil.strings[85], g, 88, y, 1, -1);
                    y += g.getFont().getHeight() + 1;
                    g.setFont(fontSmall);
					SpriteSheets.sister[0].draw(g, 5, 57, 0, 0, screenBounds);
					GameUtil.drawText(GameUtil.strings[86], g, 30, 66, 0, -1);
					GameUtil.drawText(GameUtil.strings[87], g, 30, 83, 0, -1);
					GameUtil.drawText(GameUtil.strings[88], g, 32, 99, 0, -1);
					g.setFont(fontSmall);
					SpriteSheets.gas[0].draw(g, -8, 130, 0, 0, screenBounds);
					GameUtil.drawText(GameUtil.strings[89], g, 34, 120, 0, -1);
					GameUtil.drawText(GameUtil.strings[90], g, 34, 138, 0, -1);
					GameUtil.drawText(GameUtil.strings[91], g, 34, 156, 0, -1);
					g.setFont(fontSmall);
					break;
				default:
					break;
            }
            
                
        }
    } 
    
    /**
   * Clear the screen.
   */
    protected static void clearScreen(Graphics g) 
	    {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
    }
    
    /**
     * Draw About information on the given graphics object.
     */
    protected void drawCredits(Graphics g) 
    {
        clearScreen(g);
        GameUtil.drawTitle(GameUtil.strings[92], g);
		g.setColor(0xFFFFFF);   
		GameUtil.drawFooter(GameUtil.strings[93], g);  		
        g.setFont(fontMedium);					
		GameUtil.drawText("(c) Publisher:", g, 88, 40, 1, -1);
		GameUtil.drawText("Sample Publisher", g, 88, 60, 1, -1);
		GameUtil.drawText("www.publisher.example", g, 88, 80, 1, -1);
		
		GameUtil.drawText("(c) Developer:", g, 88, 110, 1, -1);
		GameUtil.drawText("Sample Studio", g, 88, 130, 1, -1);
		GameUtil.drawText("www.studio.example", g, 88, 150, 1, -1);
        
    }
    
    /**
     * Draw a dialog which allows the user to enter text. Displays in the
     * given graphics object. To "shift" between repeat characters in the
     * current input key (e.g. the A-B-C on number 2) continues pressing the
     * same number key within about 0.5 seconds after the original number key
     * was pressed.
     */
    protected void drawKeyboard(Graphics g) 
    {
	    // Each frame this commits a multi-tap character that has been pending for more than 500 ms
	    // and shows the committed text plus any pending character. It also blinks a cursor after
	    // the committed text, draws the 7x4 letter grid and frames the selected cell.
	    try {
        clearScreen(g);
        GameUtil.drawTitle(GameUtil.strings[94], g);			
		g.setColor(0xFFFFFF);   
		GameUtil.drawFooter(GameUtil.strings[95], g);
        GameUtil.drawHint(GameUtil.strings[96], g); 		
        GameUtil.resetGraphics(g);
        g.setColor(0x606060);
		g.setFont(fontMedium);
        g.setFont(fontMedium);
        // Construct string to display in text-entry field
        // Do timeout check for last-key char if key pressed
		try
		{
        if (pendingKey != -1) 
        {
            long currentTime = System.currentTimeMillis();
            
            // The timeout is checked only when a frame is drawn, so the commit happens on the
            // first frame after 500 ms has passed.
            if (currentTime - lastKeyTime > 500) 
            {
                commitPendingChar();
            }
        }
		}
		catch(Exception ex)
		{
		    GameUtil.log(ex.toString() + "1"); ex.printStackTrace();   
		}		
        displayText.setLength(0);
        // Append entered characters
        displayText.append(enteredText);
		
		try
		{
        if (pendingKey != -1) 
        {
            // Append character currently being edited
            displayText.append(keyChars[pendingKey].charAt(pendingCharIndex));
        }
		}
		catch(Exception ex)
		{
		    GameUtil.log(ex.toString() + "2"); ex.printStackTrace();   
		}
        g.setColor(0xFFFFFF);
        // Draw textbox and text
        g.drawRect(18, 26, 140, 21);
        GameUtil.drawText(displayText.toString(), g, 23, 28, 0, 0xFFFFFF);
        // Cursor position based on width of text entered so far
        int cursorX = g.getFont().stringWidth(enteredText.toString()) + 23;
        // Blink the cursor
        if (blinkTick++ >1) g.drawLine(cursorX, 28, cursorX, g.getFont().getHeight() + 28 - 3);
        if (blinkTick> 3) blinkTick = 0;
        // Draw letter grid
        int charIndex = 0;
        for (int row = 0; row < 4; row ++) {
            for (int col = 0; col < 7; col++) {
                String character = letters.substring(charIndex, charIndex + 1);
                charIndex++;
                // Example: column 3, row 2 is drawn at x 20 + 60 + 7 = 87, y 55 + 46 + 10 = 111.
                GameUtil.drawText(character, g, 20 + (col * 20) + 7, 55 + (row * 23) + 10, 5, 0xFFFFFF);
            }
        }
	    GameUtil.drawText("-", g, 150, 116, 5, 0xFFFFFF);
		
        // The frame uses the same cell position and spans 12 x 17 px, from 7 px left of the text x
        // and 10 px above the text y.
        int cursor_x = 20 + (keyColumn * 20) + 7,
            cursor_y = 55 + (keyRow * 23) + 10 -3;
        g.setColor(0xFFFFFF);
        g.drawRoundRect(cursor_x -7, cursor_y - 6 -1, 12, 17, 4, 4);
	    } catch (Exception ex) {
            GameUtil.log(ex.toString()); ex.printStackTrace();
        }
    }
    
	protected void paint(Graphics g) 
    {
        // Draws the current scene, clears dirty, then requests another repaint and sleeps 50 ms.
        // paint therefore keeps the screen updating itself, at no more than about 20 frames a
        // second, until the canvas is hidden.
        if (hidden) return;
	    
        try 
        {
            switch (scene) 
            {
				case SCENE_NAMEPLATE:
				    drawPlayerSelect(g);
					break;
                case SCENE_LOGO:
				        Midlet.logo.draw(g, 0, 0, 0, 0, screenBounds);
						// The logo advances on its own: once more than 3000 ms have passed since
						// startTime, setScene starts the loading thread.
						if (System.currentTimeMillis() - startTime > 3000)
						{
							setScene(SCENE_LOADING);
                        }					
						break;
				case SCENE_SPLASH:
					drawSplash(g, screenBounds);
                    break;
				case SCENE_ENTERNAMEMENU:
					drawKeyboard(g);
				    break;
				case SCENE_SETTINGS:
                    drawSettings(g);
                    break;
				 case SCENE_HISCORE:
					drawHighscores(g);
                    break;
				case SCENE_HELP:
				    drawHelp(g);
				 break;
				case SCENE_ABOUT:
					drawCredits(g);
				break;
	            case SCENE_GAME:
                    Game.getInstance().render(g, screenBounds);
                    break;
				case SCENE_LOADING: 
                      background.draw(g, 0, 0, 0, 0, screenBounds);     
                    diskSprites[0].draw(g, disksA_X, disksA_Y, 0, 0, screenBounds);
                    diskSprites[1].draw(g, disksB_X, disksB_Y, 0, 0, screenBounds);
                    g.setClip(0, 0, 176, 208);
                       
                    g.setColor(0);
                    g.fillRect(45, 174, 84, 19);
                    g.setColor(3549590);
                    // The bar width scales imageCount against 14 onto 84 px, so 7 gives 42 px. At
                    // 14 or more the main menu opens.
                    g.fillRect(45, 174,  Midlet.imageCount * 84 / 14 , 19);
                    
                    if (Midlet.imageCount >= 14)
                    {
                        //show main menu
                        setScene(SCENE_SPLASH);
                    }
                break;
				default:
				break;
            }
             // Reached only when drawing did not throw. After an exception dirty stays set, and
             // the next frame redraws in full.
             dirty = false;
        } 
        catch (Exception ex) 
        {
            GameUtil.log(ex.toString()); ex.printStackTrace();
        }        
        repaint();
        try
        {
            Thread.sleep(50);
        }
        catch(Exception e)
        {
        }
    } 

    /* Loads the game images in a separate thread while the loading
     * screen is drawn. */
    public void run() 
    {
		// Runs on the thread started by setScene(SCENE_LOADING), while paint polls
		// Midlet.imageCount for progress.
		SpriteSheets.load();		
    }
    private boolean isSoundEnabled() 
    {
        return SoundPlayer.isEnabled();
    }
}
