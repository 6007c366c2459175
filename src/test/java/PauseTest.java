/*
 * Pauses a running race with the right soft key and checks that the pause banner is drawn. It
 * checks that neither the clock nor the distance moves for over two seconds. Then it resumes with
 * the same key and checks the distance moves again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PauseTest {
  @Test
  public void theRightSoftKeyPausesAndResumesTheRace() throws Exception {
    Phone.start();
    Race.start();
    Phone.press(Phone.key(Canvas.UP));
    // Half a second of throttle keeps distance moving, so the final check can tell the race goes
    // on.
    Thread.sleep(500);
    Phone.tap(Phone.SOFT_RIGHT);
    assertTrue(Race.state().paused);
    Phone.waitFor("paused", () -> Phone.shows(0xb0b0ff, 40, 95, 96, 20), 1000);
    Object time = Phone.get(Race.game(), "timeLeft"), distance = Race.get("distance");
    Thread.sleep(2100);
    assertEquals("the clock stands", time, Phone.get(Race.game(), "timeLeft"));
    assertEquals("the race stands", distance, Race.get("distance"));

    Phone.tap(Phone.SOFT_RIGHT);
    assertFalse(Race.state().paused);
    Phone.waitFor("the race goes on", () -> !Race.get("distance").equals(distance), 1000);
  }
}
