import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StationAndNurseTest {
  /** Drives until the roadside figure is low on screen, then stops beside it; returns the fuel left. */
  static short stopBeside(String beside) throws Exception {
    int up = Phone.key(Canvas.UP), down = Phone.key(Canvas.DOWN);
    Phone.press(up);
    Phone.waitFor(beside, () -> (Boolean) Race.get(beside), 10000);
    Phone.release(up);
    short fuel = (Short) Race.get("fuel");
    Phone.press(down);
    Phone.waitFor("a stop", () -> Race.getInt("speed") < 5, 3000);
    Phone.release(down);
    assertTrue("still beside it", (Boolean) Race.get(beside));
    return fuel;
  }

  @Test
  public void stoppingBesideTheStationRefuelsAndBesideTheNurseHeals() throws Exception {
    Phone.start();
    Phone.saveGame(0, 0, 50, 0);
    Race.resume();
    Race.set("distance", 251L); // the petrol station comes 250 units after the last one
    assertTrue("driving used fuel", stopBeside("stationNear") < 1500);
    Phone.waitFor("refuelled", () -> (Short) Race.get("fuel") >= 1500, 2000);

    Race.set("distance", 301L); // the nurse comes 300 units after the last one
    stopBeside("nurseNear");
    int health = Game.health;
    Phone.waitFor("healing", () -> Game.health >= health + 5, 2000);
  }
}
