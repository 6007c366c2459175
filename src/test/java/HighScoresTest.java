/*
 * Puts a score of 70 in the table through name entry and checks that the table store is written
 * only when the table is left. It then restarts the JVM over the same file stores and checks that
 * the row comes back and eight rows are drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HighScoresTest {
  static int[] scores() {
    return (int[]) Phone.get(GameCanvas.class, "playerScores");
  }

  @Test
  public void aChangedTableIsWrittenWhenLeftAndComesBackAfterARestart() throws Exception {
    Phone.startOverFiles();
    Race.finishWithScore(70);
    Phone.waitFor("name entry", () -> Phone.scene() == 1, 1000);
    // The right soft key at name entry goes straight to the table.
    Phone.tap(Phone.SOFT_RIGHT);
    Phone.waitFor("the table", () -> Phone.scene() == 3, 1000);
    String store = GameUtil.strings[49];
    assertFalse("not written yet", GameUtil.hasRecordStore(store));
    Phone.tap(Phone.SOFT_RIGHT);
    assertEquals("back", 0, Phone.scene());
    assertTrue("written when left", GameUtil.hasRecordStore(store));
    Phone.restart(AfterRestart.class);
  }

  public static class AfterRestart {
    @Test
    public void theTableShowsTheStoredRows() throws Exception {
      Phone.startOverFiles();
      // playerScores stays zero until opening the table reads the store.
      assertEquals("blank until the store is read", 0, scores()[0]);
      Race.select(2);
      Phone.waitFor("the table", () -> Phone.scene() == 3, 1000);
      assertEquals(70, scores()[0]);
      int marker = Phone.colourOf("/line_high.png");
      Phone.waitFor("eight rows", () -> {
        int rows = 0;
        // Counts pixels of the line image's colour down column 88 from y 20 to 159. Each row has a
        // 2 px line, so eight rows give 16.
        for (int y = 20; y < 160; y++) {
          if (Phone.colourAt(88, y) == marker) rows++;
        }
        return rows == 16; // a 2 px line under each row
      }, 1000);
      Phone.tap(Phone.SOFT_RIGHT);
      assertEquals("back", 0, Phone.scene());
    }
  }
}
