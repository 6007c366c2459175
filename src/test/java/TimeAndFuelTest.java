/*
 * Running out of time, and then out of fuel, shows a message for about two seconds. The stage then
 * restarts with 300 time and 1500 fuel.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class TimeAndFuelTest {
  static void restartsAfterTwoSeconds(int messageState) throws Exception {
    Race.waitState(messageState, 6000);
    Phone.waitFor("the message", () -> Phone.shows(0xb0b0ff, 40, 95, 96, 20), 1000);
    // At 1.5 s the message must still be up, and state 1 must follow within another 1.5 s.
    Thread.sleep(1500);
    assertEquals("still showing", messageState, Race.stateId());
    Race.waitState(1, 1500);
    assertEquals(300, Phone.get(Race.game(), "timeLeft"));
    assertEquals((short) 1500, Race.get("fuel"));
    Race.skipBanner();
    Race.waitState(4, 1000);
  }

  @Test
  public void timeUpAndAnEmptyTankRestartTheStage() throws Exception {
    Phone.start();
    Race.start();
    Phone.set(Race.game(), "timeLeft", 0);
    restartsAfterTwoSeconds(10);
    Race.set("fuel", (short) 10); // nearly empty: driving drains the rest
    // The key is held and never released, so the car keeps burning fuel.
    Phone.press(Phone.key(Canvas.UP));
    restartsAfterTwoSeconds(6);
  }
}
