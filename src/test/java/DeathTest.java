/*
 * Starts from a save with 5 health and lets an opponent's blows kill the bike. It checks that game
 * over deletes the save and returns to the menu. Then it plays a second game in the same run to
 * see that death works again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DeathTest {
  /** Rides on with 5 health left until an opponent's blow makes the bike explode. */
  static void die() throws Exception {
    Race.ride();
    Phone.waitFor("the explosion's frames", () -> {
      // Waiting for a frame between 5 and 14 catches the explosion while it runs, so the screen
      // check that follows can find its colour.
      short frame = (Short) Race.get("explosionTimer");
      return frame >= 5 && frame < 15;
    }, 1000);
    int boom = Phone.colourOf("/bike_boom.png");
    Phone.waitFor("the bike explodes", () -> Phone.shows(boom, 68, 93, 39, 36), 1000);
    // State 11 is the game over that follows the explosion.
    Race.waitState(11, 2000);
  }

  @Test
  public void deathEndsTheGameAndAScoreThatBeatsNothingReturnsToTheMenu() throws Exception {
    Phone.start();
    Phone.saveGame(0, 0, 5, 0);
    Race.resume();
    die();
    assertFalse("the save is deleted", GameUtil.hasRecordStore("GAME"));
    Phone.waitFor("game over", () -> Phone.shows(0xb0b0ff, 40, 95, 96, 20), 1000);
    Race.endWait(2000);
    Phone.waitFor("the menu", () -> Phone.scene() == 0, 1000);
    // With GAME gone the menu has no Continue. The label for the selected entry is found at offset
    // 39 in the strings table.
    assertEquals("New game", GameUtil.strings[39 + GameCanvas.getInstance().selectedItem]);

    // A new game writes its own save, so the left soft key quits it and saveGame then puts back 5
    // health for the second death.
    Race.start(); // a second game in the same run
    Phone.tap(Phone.SOFT_LEFT);
    Phone.saveGame(0, 0, 5, 0);
    Race.select(0);
    Race.waitState(4, 1000);
    die();
  }
}
