/*
 * Runs two stage ends from a saved game. The first returns to state 1 with the stage advanced and
 * saved. The second, at the end of stage 3, goes through state 14 to level 1, stage 0.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class StageEndTest {
  /**
   * The GAME record starts with an int that is skipped, and the saved stage is the second int.
   */
  static int savedStage() throws Exception {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.record("GAME")));
    in.readInt();
    return in.readInt();
  }

  static void reachGoal() throws Exception {
    // Setting the distance straight to the goal ends the stage without driving there.
    Race.set("distance", (long) Race.getInt("distanceGoal"));
    Race.waitState(2, 2000);
    Phone.waitFor("stage complete", () -> Phone.shows(0xb0b0ff, 40, 95, 96, 20), 1000);
    Race.endWait(2500);
  }

  @Test
  public void theGoalEndsTheStageThenTheNextStageAndLevelFollow() throws Exception {
    Phone.start();
    Phone.saveGame(0, 2, 100, 0);
    Race.resume();
    assertEquals(1000 + 150 * GameCanvas.difficulty, Race.getInt("distanceGoal"));
    reachGoal();
    Race.waitState(1, 1000);
    assertTrue("the time bonus", Race.state().score >= 100);
    assertEquals(3, Game.stage);
    assertEquals("the next stage is saved", 3, savedStage());

    Race.skipBanner();
    Race.waitState(4, 1000);
    reachGoal();
    Race.waitState(14, 1000);
    assertEquals("the next level, with its intro", 1, Game.level);
    assertEquals(0, Game.stage);
    assertEquals(0, savedStage());
  }
}
