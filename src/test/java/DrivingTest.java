/*
 * Drives a new race with the arrow keys and checks the fields that throttle, brake and steering
 * change. It then checks that curves push the bike to the road edge, where it loses speed, and
 * that the clock and HUD are drawn. Each step polls a game field through reflection with a time
 * limit instead of sleeping a fixed time.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class DrivingTest {
  @Test
  public void keysDriveSteerAndTheRoadAndHudFollow() throws Exception {
    Phone.start();
    Race.start();
    int up = Phone.key(Canvas.UP);
    Phone.press(up);
    // Waiting for exactly 240 only ends once the throttle has been held long enough to reach top
    // speed.
    Phone.waitFor("top speed", () -> Race.getInt("speed") == 240, 5000);
    Phone.release(up);
    Thread.sleep(200);
    assertEquals("released: no more throttle", 0, Race.getInt("accelInput"));
    // Half a second after release, distance must still grow and fuel still fall with no throttle
    // held.
    long distance = (Long) Race.get("distance");
    int fuel = Race.getInt("fuel");
    Thread.sleep(500);
    assertTrue("distance grows", (Long) Race.get("distance") > distance);
    assertTrue("fuel falls", Race.getInt("fuel") < fuel);

    int down = Phone.key(Canvas.DOWN);
    Phone.press(down);
    Phone.waitFor("braking", () -> Race.getInt("speed") < 200, 1000);
    Phone.release(down);

    int left = Phone.key(Canvas.LEFT);
    int scroll = Race.getInt("roadScroll");
    Phone.press(left);
    // carPose 1 is the left lean and 2 the right, and roadScroll only has to rise while LEFT is
    // held.
    Phone.waitFor("the bike leans left", () -> Race.getInt("carPose") == 1, 1000);
    Phone.waitFor("the road shifts", () -> Race.getInt("roadScroll") > scroll, 1000);
    Phone.release(left);
    Phone.waitFor("left released", () -> Race.getInt("steerInput") == 0, 1000);
    Phone.press(Phone.key(Canvas.RIGHT));
    Phone.waitFor("the bike leans right", () -> Race.getInt("carPose") == 2, 1000);
    Phone.release(Phone.key(Canvas.RIGHT));

    // The throttle stays held to the end, and up to 20 seconds are allowed for the track to reach
    // a curve.
    Phone.press(up);
    Phone.waitFor("a curve", () -> (Boolean) Race.get("leftSlide") || (Boolean) Race.get("rightSlide"), 20000);
    Phone.waitFor("the road bends", () -> Race.getInt("leftRoadPos") != 0, 5000);
    // A one-element array lets the lambda keep the previous sample between polls 20 ms apart. The
    // wait ends when speed drops by 25 or more between two samples, for example 180 then 155.
    int[] last = {Race.getInt("speed")};
    Phone.waitFor("the road edge slows the bike (30, less 5 of throttle)", () -> {
      int speed = Race.getInt("speed"), before = last[0];
      last[0] = speed;
      return speed <= before - 25;
    }, 20000);

    int time = (Integer) Phone.get(Race.game(), "timeLeft");
    Phone.waitFor("the clock counts down", () -> (Integer) Phone.get(Race.game(), "timeLeft") < time, 2000);
    // The dashboard colour is sampled at (10, 200), and the needle check passes when any pixel in
    // its area differs from it.
    int dashboard = Phone.colourAt(10, 200), gauge = Phone.colourOf("/energy.png");
    Phone.waitFor("the HUD", () -> Phone.shows(0xde0953, 24, 0, 40, 15) // time
        && Phone.colourAt(140, 162) != dashboard // fuel bar
        && Phone.shows(gauge, 35, 174, 40, 20) // health gauge
        && Phone.shows(c -> c != dashboard, 145, 170, 31, 30) // speed needle
        && Phone.shows(0xde0953, 58, 4, 105, 4), 1000); // progress marker
  }
}
