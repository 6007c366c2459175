/*
 * Startup must reach the main menu with 14 images loaded, item 1 selected when nothing is saved,
 * and its white label drawn within 3 s.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
  @Test
  public void theMidletReachesTheMainMenuWithItsImagesLoaded() throws Exception {
    Phone.start();
    assertEquals(14, Midlet.imageCount);
    GameCanvas canvas = GameCanvas.getInstance();
    assertEquals("no save: New game is selected", 1, canvas.selectedItem);
    Phone.waitFor("the menu label", () -> Phone.shows(0xffffff, 40, 176, 96, 14), 3000);
  }
}
