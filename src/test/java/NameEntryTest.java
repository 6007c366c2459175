/*
 * Reaches name entry with a score of 50 and builds a name in two ways. The arrow keys move over a
 * 7-column, 4-row grid, where FIRE adds the letter and row 3, column 6 deletes. Number keys cycle
 * letters and commit after 500 ms. It also checks that # removes the last letter, that * toggles
 * sound and writes the settings, and that names stop at 8 letters. Finally the right soft key
 * files the name and score in the table's first row.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class NameEntryTest {
  static String name() {
    return Phone.get(GameCanvas.getInstance(), "enteredText").toString();
  }

  @Test
  public void aWinningScoreTakesANameFromTheGridAndTheKeys() throws Exception {
    Phone.start();
    Race.finishWithScore(50);
    Phone.waitFor("name entry", () -> Phone.scene() == 1, 1000);

    Phone.tapAction(Canvas.LEFT); // wraps to column 6
    Phone.tapAction(Canvas.UP); // wraps to row 3: the delete cell
    Phone.tapAction(Canvas.RIGHT); // wraps to column 0
    Phone.tapAction(Canvas.DOWN); // wraps to row 0
    // Row 0, column 0 is A, and the cell to its right is B.
    Phone.tapAction(Canvas.FIRE);
    Phone.tapAction(Canvas.RIGHT);
    Phone.tapAction(Canvas.FIRE);
    assertEquals("AB", name());

    Phone.press(Canvas.KEY_NUM2);
    // No release is sent, and a repeat of the same key within the window moves on to the next
    // letter.
    Phone.press(Canvas.KEY_NUM2); // within 500 ms: A becomes B
    Phone.waitFor("the letter committed after 500 ms", () -> name().equals("ABB"), 1500);
    Phone.tap(Canvas.KEY_POUND);
    assertEquals("AB", name());
    Phone.press(Canvas.KEY_NUM2);
    // KEY_NUM3 starts at D.
    Phone.press(Canvas.KEY_NUM3); // another key within 500 ms: the A stays, a D starts
    Phone.waitFor("both letters", () -> name().equals("ABAD"), 1500);
    Phone.tap(Canvas.KEY_POUND);
    Phone.tap(Canvas.KEY_POUND);
    // From row 0, column 1, two LEFT steps wrap to column 6 and UP wraps to row 3.
    Phone.tapAction(Canvas.LEFT);
    Phone.tapAction(Canvas.LEFT);
    Phone.tapAction(Canvas.UP);
    Phone.tapAction(Canvas.FIRE); // the delete cell
    assertEquals("A", name());

    boolean sound = SoundPlayer.isEnabled();
    Phone.tap(Canvas.KEY_STAR);
    assertTrue("* toggles sound", sound != SoundPlayer.isEnabled());
    assertTrue("and writes the settings", GameUtil.hasRecordStore(GameUtil.strings[50]));

    // From row 3, column 6, RIGHT wraps to column 0 and DOWN wraps to row 0, the A cell, so the
    // ninth FIRE adds nothing.
    Phone.tapAction(Canvas.RIGHT);
    Phone.tapAction(Canvas.DOWN);
    for (int i = 0; i < 9; i++) {
      Phone.tapAction(Canvas.FIRE);
    }
    assertEquals("at most 8", "AAAAAAAA", name());
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.waitFor("the table", () -> Phone.scene() == 3, 1000);
    assertEquals("AAAAAAAA", ((String[]) Phone.get(GameCanvas.class, "playerNames"))[0]);
    assertEquals(50, ((int[]) Phone.get(GameCanvas.class, "playerScores"))[0]);
    // The newly entered row is drawn in yellow at the top of the table.
    Phone.waitFor("the new row in yellow", () -> Phone.shows(0xffff00, 0, 20, 176, 16), 1000);
  }
}
