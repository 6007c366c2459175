/*
 * Continues a level 3, stage 3 save into state 9 and fights every opponent of that stage with a
 * small control loop. It then checks the order of the opponents, victory as state 7, an unchanged
 * clock and the move to name entry.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FinalStageTest {
  @Test
  public void fourGuardsThenTheBossWithoutAClockAndVictoryEndsTheGame() throws Exception {
    Phone.start();
    Phone.saveGame(3, 3, 100, 0);
    Race.resume(9);
    // 51 is past the 50 units needed, so the first opponent comes at once.
    Phone.set(Race.game(), "bonusDistance", 51L); // opponents come once 50 units are ridden

    // Keeps each opponent just out of its own reach (y 131-137), where the bike's blows land.
    int up = Phone.key(Canvas.UP), down = Phone.key(Canvas.DOWN), fire = Phone.key(Canvas.FIRE);
    int held = 0;
    List<String> opponents = new ArrayList<>();
    GameObject last = null;
    long end = System.currentTimeMillis() + 90000;
    // Each 40 ms pass records a newly seen opponent as type/hp and chooses one direction key. It
    // picks DOWN at speed 50 or more when the opponent's y is 133 or more, and otherwise UP below
    // speed 60. The held key only changes when that choice changes, so every press is matched by a
    // release.
    while (Race.stateId() == 9 && System.currentTimeMillis() < end) {
      GameObject car = (GameObject) Race.get("opponent");
      if (car != null && car != last) {
        opponents.add(car.type + "/" + car.hp);
      }
      last = car;
      int speed = Race.getInt("speed");
      int want = car != null && car.y >= 133 ? (speed >= 50 ? down : 0) : (speed < 60 ? up : 0);
      if (want != held) {
        if (held != 0) Phone.release(held);
        if (want != 0) Phone.press(want);
        held = want;
      }
      // FIRE is pressed on every pass once the opponent's y passes 130, without a release.
      if (car != null && car.y > 130) Phone.press(fire);
      Thread.sleep(40);
    }
    // Four opponents of type 1 with 70 hp, then one of type 2 with 100 hp.
    assertEquals("[1/70, 1/70, 1/70, 1/70, 2/100]", opponents.toString());
    assertEquals("victory", 7, Race.stateId());
    // timeLeft still at 350 shows the clock did not run in this stage.
    assertEquals("no clock", 350, Phone.get(Race.game(), "timeLeft"));
    Phone.waitFor("the victory message", () -> Phone.shows(0xb0b0ff, 40, 95, 96, 20), 1000);
    Race.endWait(2000);
    Phone.waitFor("the score goes to the table: name entry", () -> Phone.scene() == 1, 1000);
  }
}
