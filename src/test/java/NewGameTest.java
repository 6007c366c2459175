/*
 * Selects New game and checks that the save is written at once. It checks that the race scene
 * opens in intro state 14, showing a face and its white story text. Skipping the intro then leads
 * to state 1, which loads the level's car sprites and shows the stage banner, and after 3 seconds
 * to race state 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {
  @Test
  public void newGameSavesThenRunsIntroTitleLoadingBannerAndRace() throws Exception {
    Phone.start();
    Race.select(1);
    Phone.waitFor("the race scene", () -> Phone.scene() == 7, 3000);
    assertTrue("saved at once", GameUtil.hasRecordStore("GAME"));
    assertEquals(14, Race.stateId());

    int face = Phone.colourOf("/faces.png");
    Phone.waitFor("the first face and its story", () -> Phone.shows(face, 140, 70, 35, 50)
        && Phone.shows(0xffffff, 40, 60, 90, 40), 4000);
    // Moving the state's start time back ends the intro without waiting 11 seconds.
    Race.skipIntro();
    Race.waitState(1, 5000);
    assertNotNull("the level's cars loaded", Game.carSprites);
    Phone.waitFor("the stage banner", () -> Phone.shows(0xb0b0ff, 40, 95, 96, 20), 2000);
    Phone.waitFor("the banner's 3 seconds", () -> Race.stateId() == 4, 5000);
  }
}
