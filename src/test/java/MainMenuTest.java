/*
 * Walks the main menu with LEFT and RIGHT. It checks the wrap between New game and Exit without a
 * save, and between Continue and Exit with one. It also checks that each side's disk is held while
 * its key is down, and that the left soft key selects an entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MainMenuTest {
  static int selected() {
    return GameCanvas.getInstance().selectedItem;
  }

  static boolean held(String side) {
    return (Boolean) Phone.get(GameCanvas.getInstance(), side);
  }

  @Test
  public void leftAndRightWalkTheEntriesAndWrapAndSelectOpensOne() throws Exception {
    Phone.start();
    // Without a GAME store the menu starts at entry 1 and leaves out entry 0.
    assertEquals("New game: no save, no Continue", 1, selected());
    Phone.press(Phone.key(Canvas.LEFT));
    // settle is used instead of tap, so the key is still down when leftHeld is read.
    Phone.settle();
    assertEquals("wraps to Exit", 6, selected());
    assertTrue("the left disk is held", held("leftHeld"));
    Phone.release(Phone.key(Canvas.LEFT));
    Phone.settle();
    assertFalse(held("leftHeld"));
    Phone.press(Phone.key(Canvas.RIGHT));
    Phone.settle();
    assertEquals("wraps to New game", 1, selected());
    assertTrue("the right disk is held", held("rightHeld"));
    Phone.release(Phone.key(Canvas.RIGHT));
    Phone.waitFor("its label", () -> Phone.shows(0xffffff, 40, 176, 96, 14), 1000);

    Phone.saveGame(0, 1, 100, 0);
    Race.select(5);
    Phone.tap(Phone.SOFT_RIGHT); // back from About: the menu now has Continue
    Race.walkTo(6);
    // One RIGHT from Exit lands on 0 only if the menu now counts Continue.
    Phone.tapAction(Canvas.RIGHT);
    assertEquals("wraps to Continue", 0, selected());
    Phone.tapAction(Canvas.LEFT);
    assertEquals("wraps to Exit", 6, selected());

    // Entry 2 opens the high-score table, scene 3, through the left soft key instead of FIRE.
    Race.select(2);
    Phone.tap(Phone.SOFT_LEFT);
    assertEquals("the left soft key selects: high scores", 3, Phone.scene());
  }
}
