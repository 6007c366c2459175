/*
 * Plays MIDI resources from /sounds/, with one Player per instance. Static state records the
 * player started last and when it started, so starting another sound stops the previous one, and
 * replaying the same sound within 1200 ms is ignored.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundPlayer {
  private static boolean enabled = true;
  private static Player current = null;
  private static long lastStart = System.currentTimeMillis();

  public static boolean isEnabled() {
    return enabled;
  }

  public static void toggleEnabled() {
    // Stops the running sound before flipping, so switching off silences it at once.
    stopCurrent();
    enabled = !enabled;
  }

  public static void setEnabled(boolean enabled) {
    // Unlike toggleEnabled, this leaves a running sound playing.
    SoundPlayer.enabled = enabled;
  }

  public static void stopCurrent() {
    if (current != null) {
      try {
        current.stop();
        current.deallocate();
      } catch (Exception ex) {
      }
      current = null;
    }
  }

  private Player player = null;

  public SoundPlayer() {

  }

  public SoundPlayer(String name) {
    load(name);
  }

  public void load( String resource)
  {
    try
    {   
      // On failure, player stays null and play does nothing for this instance.
      player = Manager.createPlayer( getClass().getResourceAsStream("/sounds/" + resource),"audio/midi");  
      System.gc();
    }
    catch( Exception ex)
    {  
	  System.out.println("ne zagruzili!"+resource+" ");
    }
  }

  public void play() {

    // If this player started at t=0, a call at t=500 returns early, while one at t=1300 calls stop
    // and then start again.
    if (player != current) {

      stopCurrent();
    } else if (System.currentTimeMillis() - lastStart < 1200)
      return;

    if (player != null && enabled) {
      try {
        player.stop();
        player.start();
        lastStart = System.currentTimeMillis();
        current = player;
      } 

      catch (Exception ex) {
      }
    }
  }
}
