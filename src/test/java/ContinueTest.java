/*
 * Saves a game at level 2, stage 1, 60 health and 500 score, then continues it and rides a little.
 * It quits and continues again within the same run. Then it starts a fresh JVM over the same file
 * stores to check that the save is read back. The first test creates the stores folder, and
 * restart hands it to AfterRestart through the stores property, so AfterRestart relies on the save
 * written here.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ContinueTest {
  @Test
  public void continueResumesTheRaceAndAfterARestartTheSave() throws Exception {
    Phone.startOverFiles();
    Phone.saveGame(2, 1, 60, 500);
    Race.resume();
    Phone.press(Phone.key(Canvas.UP));
    Phone.waitFor("some distance", () -> (Long) Race.get("distance") > 5, 5000);
    Phone.release(Phone.key(Canvas.UP));
    // The left soft key quits the race back to the menu with Continue highlighted, so select(0)
    // below picks Continue again.
    Phone.tap(Phone.SOFT_LEFT);
    long distance = (Long) Race.get("distance");
    Race.select(0);
    Phone.waitFor("the race again", () -> Phone.scene() == 7, 1000);
    // State 4 is the race itself. A distance at least as large as before shows the race went on
    // from memory, since saveGame writes a distance of 0.
    assertEquals("where it was", 4, Race.stateId());
    assertTrue("not reloaded", (Long) Race.get("distance") >= distance);
    assertEquals(60, Game.health);
    // Quitting once more leaves a GAME store on disk for the new JVM to read.
    Phone.tap(Phone.SOFT_LEFT);
    Phone.restart(AfterRestart.class);
  }

  public static class AfterRestart {
    @Test
    public void theSaveComesBack() throws Exception {
      Phone.startOverFiles();
      assertEquals("Continue", 0, GameCanvas.getInstance().selectedItem);
      Race.select(0);
      Race.waitState(1, 5000);
      assertNotNull("the level loaded", Game.carSprites);
      assertTrue((Boolean) Race.get("started"));
      assertEquals(2, Game.level);
      assertEquals(1, Game.stage);
      assertEquals(60, Game.health);
      assertEquals(500, Race.state().score);
      Phone.waitFor("the stage banner", () -> Phone.shows(0xb0b0ff, 40, 95, 96, 20), 1000);
    }
  }
}
