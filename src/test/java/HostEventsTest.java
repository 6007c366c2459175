/*
 * Exercises the host side of the MIDlet lifecycle during a race. pauseApp sets the game's
 * wasPaused flag, and a Form put on the Display hides the canvas so that distance and timeLeft
 * stop. Showing the canvas again restarts frames with timeLeft unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HostEventsTest {
  static int timeLeft() {
    return (Integer) Phone.get(Race.game(), "timeLeft");
  }

  @Test
  public void hiddenTheGameStopsAndShownItPaintsAgainWithASecondBack() throws Exception {
    Phone.start();
    Race.start();
    // The race can still be driven after pauseApp, so wasPaused alone does not halt it.
    MIDletBridge.getMIDletAccess().pauseApp();
    assertTrue("pauseApp tells the game", (Boolean) Phone.get(Race.game(), "wasPaused"));
    Phone.press(Phone.key(Canvas.UP));
    Phone.waitFor("speed", () -> Race.getInt("speed") > 50, 2000);

    Display display = Phone.display().getDisplay();
    display.setCurrent(new Form("away"));
    Phone.waitFor("hidden", () -> (Boolean) Phone.get(GameCanvas.getInstance(), "hidden"), 1000);
    // The values are sampled 200 ms after hidden is seen, so the hide has settled.
    Thread.sleep(200);
    Object distance = Race.get("distance");
    int time = timeLeft();
    // 2100 ms spans more than two seconds, so a running clock would have ticked.
    Thread.sleep(2100);
    assertEquals("no frames while hidden", distance, Race.get("distance"));
    assertEquals(time, timeLeft());

    display.setCurrent(GameCanvas.getInstance());
    Phone.waitFor("painting again", () -> !Race.get("distance").equals(distance), 1000);
    assertEquals("the second given back makes up for the one the clock ticks", time, timeLeft());
  }
}
