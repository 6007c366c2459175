/*
 * Rides a new race until an opponent appears and checks that it closes in and deals its damage. It
 * then fires until the opponent is destroyed and the score rises by 10.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FightTest {
  static GameObject opponent() {
    return (GameObject) Race.get("opponent");
  }

  @Test
  public void anOpponentClosesInAttacksAndFallsToTheBikesBlows() throws Exception {
    Phone.start();
    Race.start();
    Phone.press(Phone.key(Canvas.UP));
    Phone.waitFor("speed 50", () -> Race.getInt("speed") >= 50, 3000);
    // Writing 50 into distance makes an opponent appear within a second.
    Race.set("distance", 50L); // 50 units since the last kill (none yet)
    Phone.waitFor("an opponent", () -> opponent() != null, 1000);
    GameObject car = opponent();
    int y = car.y;
    Phone.waitFor("it closes in", () -> car.y > y + 10, 3000);

    Phone.waitFor("it attacks", () -> Game.health < 100, 20000);
    assertEquals("health falls by its damage", 100 - car.damage, Game.health);

    int hp = car.hp;
    // FIRE is tapped until the first blow lands, so exactly one blow is measured: 6 is 3 + 3 x (0
    // + 1) at the new game's level 0.
    while (car.hp == hp) {
      Phone.tapAction(Canvas.FIRE);
    }
    assertEquals("a blow takes 3 + 3 x (level + 1)", hp - 6, car.hp);
    Phone.waitFor("it is destroyed", () -> {
      // FIRE is only pressed, never released, and only while the opponent still has hp.
      if (car.hp > 0) {
        Phone.press(Phone.key(Canvas.FIRE));
      }
      return opponent() == null;
    }, 20000);
    assertTrue(car.hp <= 0);
    assertEquals("the score gains 10", 10, Race.state().score);
  }
}
