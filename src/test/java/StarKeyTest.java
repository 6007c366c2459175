/*
 * Each star press must flip sound from whatever it started as and write the new value at once.
 * This is checked in the menu, in the settings item chosen by select(3), and in the race.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StarKeyTest {
  static boolean storedSound() throws Exception {
    // A non-zero first byte means sound is on.
    return Phone.record(GameUtil.strings[50])[0] != 0;
  }

  @Test
  public void starTogglesSoundAndWritesTheSettingsInMenusAndRace() throws Exception {
    Phone.start();
    boolean sound = SoundPlayer.isEnabled();
    Phone.tap(Canvas.KEY_STAR);
    assertEquals("in the menu", !sound, SoundPlayer.isEnabled());
    assertEquals(!sound, storedSound());
    Race.select(3);
    Phone.tap(Canvas.KEY_STAR);
    assertEquals("in settings", sound, SoundPlayer.isEnabled());
    assertEquals(sound, storedSound());
    Phone.tap(Phone.SOFT_RIGHT);
    Race.start();
    Phone.tap(Canvas.KEY_STAR);
    assertEquals("in the race", !sound, SoundPlayer.isEnabled());
    assertEquals(!sound, storedSound());
  }
}
