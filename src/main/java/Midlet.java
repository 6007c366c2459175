/*
 * MIDlet entry point. The constructor loads the text tables, detects an optional /publisher
 * resource, puts the canvas on its logo scene and loads settings. startApp then shows that canvas,
 * pauseApp passes the pause to Game.onHide, and destroyApp writes settings before notifying the
 * platform.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public final class Midlet extends MIDlet {
  public static int imageCount = 0;	
  public static boolean destroyed = false;
  private static Midlet instance = null;
  private static Display display = null;
  public static boolean hasPublisher = false;
  
  /**
   * Built during class initialisation, before the constructor; if loading fails, the sprite holds
   * null.
   */
  public static final Sprite logo = new Sprite(GameUtil.loadImage("/logo.png"), 0, 0, 176, 208);  
	
  public Midlet() {
	try {
		InputStream inputstream = this.getClass().getResourceAsStream("/publisher");
		// Any exception from here on, including text1 having fewer than 99 entries at the print,
		// makes hasPublisher false even when the resource exists.
		GameUtil.loadTexts(this);
		
		hasPublisher = inputstream != null;
		if (inputstream != null) inputstream.close();
		GameCanvas.getInstance().setScene(GameCanvas.SCENE_LOGO);
		GameCanvas.loadSettings();
		if ( GameCanvas.english) GameUtil.strings = GameUtil.text1;
		System.out.println(GameCanvas.english+" "+GameUtil.text1[98]);
	} catch (Exception e) {hasPublisher = false; e.printStackTrace();}
    // Set outside the try so getInstance and startApp work even after a failed setup.
    instance = this;
    display = Display.getDisplay(this);
  }

  public static Midlet getInstance() {
    return instance;
  }

  protected void startApp() throws MIDletStateChangeException {
    GameUtil.log("startApp()");
    try {
      GameUtil.log("_dispaly=" + display);
      display.setCurrent(GameCanvas.getInstance());
    } catch (Exception ex) {
      GameUtil.log(ex.toString());
      ex.printStackTrace();
    }
  }

  protected void pauseApp() {
    GameUtil.log("pauseApp()");
    Game.getInstance().onHide();
    notifyPaused();
  }

  protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    GameUtil.log("destroyApp(" + unconditional + ")");
    destroyed = true;
    GameCanvas.writeSettingsStore();
    notifyDestroyed();
  }
} // end of class Midlet
