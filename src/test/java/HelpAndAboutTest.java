/*
 * Opens Help from the main menu and pages through it with UP and DOWN. It checks the page number
 * and the yellow arrows at top and bottom of the screen. Then it opens About and checks its white
 * text, going back to the menu with the right soft key each time.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class HelpAndAboutTest {
  static int page() {
    return (Integer) Phone.get(GameCanvas.getInstance(), "helpPage");
  }

  /**
   * Yellow means red and green above 0x90 and blue below 0x50, and c >> 16 is red alone because
   * screen colours are masked to 24 bits. For example, 0xffff00 passes and 0xb0b0ff fails on blue.
   */
  static boolean yellow(int c) {
    return (c >> 16) > 0x90 && ((c >> 8) & 0xff) > 0x90 && (c & 0xff) < 0x50;
  }

  static void arrows(boolean up, boolean down) throws Exception {
    Phone.waitFor("arrows " + up + "/" + down, () -> Phone.shows(HelpAndAboutTest::yellow, 70, 15, 36, 20) == up
        && Phone.shows(HelpAndAboutTest::yellow, 70, 165, 36, 20) == down, 1000);
  }

  @Test
  public void helpStepsThroughFourPagesAndAboutShowsTheCredits() throws Exception {
    Phone.start();
    Race.select(4);
    Phone.waitFor("help", () -> Phone.scene() == 4, 1000);
    // Page 0 shows only the down arrow.
    arrows(false, true);
    Phone.tapAction(Canvas.UP);
    assertEquals("no wrap", 0, page());
    for (int i = 1; i <= 3; i++) {
      Phone.tapAction(Canvas.DOWN);
      assertEquals(i, page());
    }
    // Page 3 is the last and shows only the up arrow.
    arrows(true, false);
    Phone.tapAction(Canvas.DOWN);
    assertEquals("no wrap", 3, page());
    Phone.tapAction(Canvas.UP);
    arrows(true, true);
    Phone.tap(Phone.SOFT_RIGHT);
    assertEquals("back", 0, Phone.scene());

    // Entry 5 opens About, which is scene 5.
    Race.select(5);
    Phone.waitFor("about: title and credits", () -> Phone.scene() == 5
        && Phone.shows(0xffffff, 0, 0, 176, 15) && Phone.shows(0xffffff, 0, 35, 176, 120), 1000);
    Phone.tap(Phone.SOFT_RIGHT);
    assertEquals("back", 0, Phone.scene());
  }
}
