/*
 * Quits a new race with the left soft key and checks that this writes GAME. It also checks that
 * the game returns to the menu with Continue highlighted and draws that entry's label.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class QuitTest {
  @Test
  public void theLeftSoftKeySavesAndReturnsToTheMenuOnContinue() throws Exception {
    Phone.start();
    Race.start();
    RecordStore.deleteRecordStore("GAME"); // the new game's own save: only the quit writes one now
    Phone.tap(Phone.SOFT_LEFT);
    assertTrue("saved", GameUtil.hasRecordStore("GAME"));
    assertEquals("the menu", 0, Phone.scene());
    assertEquals("Continue highlighted", 0, GameCanvas.getInstance().selectedItem);
    // The label area is the one MainMenuTest checks.
    Phone.waitFor("its label", () -> Phone.shows(0xffffff, 40, 176, 96, 14), 1000);
  }
}
