/*
 * Picks Exit in the main menu and checks that the MIDlet is destroyed. It also checks that leaving
 * writes the settings store, which is absent after a start over memory stores.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
  @Test
  public void exitWritesTheSettingsAndMicroEmulatorEndsTheMidlet() throws Exception {
    Phone.start();
    Midlet midlet = Midlet.getInstance();
    String settings = GameUtil.strings[50];
    assertFalse(GameUtil.hasRecordStore(settings));
    Race.walkTo(6);
    Phone.press(Phone.key(javax.microedition.lcdui.Canvas.FIRE));
    // MicroEmulator's current MIDlet changes once this one has ended, so the wait compares
    // identities.
    Phone.waitFor("the MIDlet ends", () -> MIDletBridge.getCurrentMIDlet() != midlet, 3000);
    assertTrue(Midlet.destroyed);
    assertTrue("settings written", GameUtil.hasRecordStore(settings));
  }
}
