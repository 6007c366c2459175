/*
 * Opens Settings, checks that its cursor wraps over rows 0 to 5, and sets hard difficulty, sound
 * off and the second language. Each setting must take effect at once. AfterRestart then starts a
 * new JVM over the same file stores and checks that all three come back, along with a distance
 * goal of 1300.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SettingsTest {
  /**
   * Only DOWN is used, so reaching a row above the cursor relies on the wrap from 5 back to 0.
   */
  static void row(int row) throws Exception {
    while ((Integer) Phone.get(GameCanvas.getInstance(), "menuCursor") != row) {
      Phone.tapAction(Canvas.DOWN);
    }
  }

  @Test
  public void rowsSetDifficultySoundAndLanguageAndTheyComeBackAfterARestart() throws Exception {
    Phone.startOverFiles();
    Race.select(3);
    Phone.waitFor("settings", () -> Phone.scene() == 2, 1000);
    // UP from row 0 wraps to row 5.
    Phone.tapAction(Canvas.UP);
    assertEquals("wraps to the last row", 5, Phone.get(GameCanvas.getInstance(), "menuCursor"));
    Phone.tapAction(Canvas.DOWN);
    assertEquals("and back to the first", 0, Phone.get(GameCanvas.getInstance(), "menuCursor"));

    row(2);
    // FIRE on row 2 sets difficulty 2.
    Phone.tapAction(Canvas.FIRE);
    assertEquals("hard", 2, GameCanvas.difficulty);
    row(3);
    Phone.tapAction(Canvas.FIRE);
    assertFalse("sound off", SoundPlayer.isEnabled());
    assertTrue("written at once", GameUtil.hasRecordStore(GameUtil.strings[50]));
    row(5);
    // Row 5 swaps strings to text2 and row 4 swaps it back to text1.
    Phone.tapAction(Canvas.FIRE);
    assertSame("the second language at once", GameUtil.text2, GameUtil.strings);
    row(4);
    Phone.tapAction(Canvas.FIRE);
    assertSame("the first language", GameUtil.text1, GameUtil.strings);
    // Ending on row 5 leaves the second language chosen for the restart.
    row(5);
    Phone.tapAction(Canvas.FIRE);
    Phone.tap(Phone.SOFT_RIGHT);
    assertEquals("back", 0, Phone.scene());
    Phone.restart(AfterRestart.class);
  }

  public static class AfterRestart {
    @Test
    public void theSettingsComeBack() throws Exception {
      Phone.startOverFiles();
      assertFalse(SoundPlayer.isEnabled());
      assertEquals(2, GameCanvas.difficulty);
      assertSame(GameUtil.text2, GameUtil.strings);
      // distanceGoal is a static field of Game, and its value depends on the stored difficulty.
      assertEquals("the distance goal follows", 1300, Phone.get(Game.class, "distanceGoal"));
    }
  }
}
