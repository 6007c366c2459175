/*
 * With sound on, a menu move must open the menu's music player and make it current, and it must
 * stay current into the race. Turning sound off with the star key must clear it, and after that
 * nothing may start again.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
  /**
   * Returns SoundPlayer's static current field, which is null when nothing plays.
   */
  static Player current() {
    return (Player) Phone.get(SoundPlayer.class, "current");
  }

  static Player player(SoundPlayer sound) {
    return (Player) Phone.get(sound, "player");
  }

  @Test
  public void withSoundOnTheMidiPlayersPlayAndSoundOffStopsThem() throws Exception {
    System.setProperty("silent.audio", "on"); // an audio line for MicroEmulator's MIDI players
    Phone.start();
    assertTrue(SoundPlayer.isEnabled());
    Phone.tapAction(Canvas.RIGHT);
    assertNotNull("the menu's sound opened", player(Game.music));
    assertSame("a menu move plays it", player(Game.music), current());

    Race.start();
    assertSame("the race's music", player(Game.music), current());

    Phone.tap(Canvas.KEY_STAR);
    assertNull("sound off stops it", current());
    // A soft key and a menu move started the music before, but now they must start nothing.
    Phone.tap(Phone.SOFT_LEFT);
    Phone.tapAction(Canvas.RIGHT);
    assertNull("nothing starts", current());
  }
}
