import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the game's MIDlet in MicroEmulator's headless mode inside the test's JVM, and works it as
 * the emulator does: keys go through the display's event queue, the screen is the image the
 * emulator paints into.
 */
final class Phone {
  static final int SOFT_LEFT = 21, SOFT_RIGHT = 22;

  /** Starts the MIDlet over memory record stores and waits for the main menu. */
  static void start() throws Exception {
    launch("memory");
  }

  /**
   * Starts the MIDlet over MicroEmulator's file record stores in the folder given by the property
   * stores (set by restart for the fresh JVM), or else in a new temporary folder.
   */
  static void startOverFiles() throws Exception {
    String dir = System.getProperty("stores");
    if (dir == null) {
      dir = java.nio.file.Files.createTempDirectory("stores").toString();
      System.setProperty("stores", dir);
    }
    System.setProperty("user.home", dir);
    launch("file");
  }

  private static void launch(String rms) throws Exception {
    Headless.main(new String[] {"--device", "device/device.xml", "--rms", rms, "--appclassloader",
        "system", "Midlet"});
    set(GameCanvas.class, "startTime", 0L); // the logo's 3 seconds
    waitFor("main menu", () -> scene() == 0, 15000);
    waitFor("its first frame", () -> !(Boolean) get(GameCanvas.class, "musicPending"), 5000);
  }

  /** Runs the nested test class in a fresh JVM, a new start of the game over the same stores. */
  static void restart(Class<?> testClass) throws Exception {
    List<String> cmd = new ArrayList<>();
    cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
    cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
    cmd.add("-Dstores=" + System.getProperty("stores"));
    cmd.add("-cp");
    cmd.add(System.getProperty("java.class.path"));
    cmd.add("org.junit.runner.JUnitCore");
    cmd.add(testClass.getName());
    File log = new File(System.getProperty("stores"), "restart.log");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log).start();
    if (p.waitFor() != 0) {
      String out = new String(java.nio.file.Files.readAllBytes(log.toPath()));
      fail("after the restart:\n" + out.substring(out.lastIndexOf("JUnit version")));
    }
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  static void press(int keyCode) {
    display().keyPressed(keyCode);
  }

  static void release(int keyCode) {
    display().keyReleased(keyCode);
  }

  /** Presses and releases, and waits until the event queue has handled both. */
  static void tap(int keyCode) throws Exception {
    press(keyCode);
    release(keyCode);
    settle();
  }

  /** Waits until the events queued so far have been handled. */
  static void settle() throws Exception {
    java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
    display().getDisplay().callSerially(done::countDown);
    if (!done.await(5, java.util.concurrent.TimeUnit.SECONDS)) fail("the event queue is stuck");
  }

  /** The key code the device gives a game action such as Canvas.LEFT. */
  static int key(int gameAction) {
    return GameCanvas.getInstance().getKeyCode(gameAction);
  }

  static void tapAction(int gameAction) throws Exception {
    tap(key(gameAction));
  }

  static int scene() {
    return (Integer) get(GameCanvas.getInstance(), "scene");
  }

  /** What the emulator last painted. */
  static BufferedImage screen() {
    J2SEDeviceDisplay d = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
    return (BufferedImage) ((J2SEMutableImage) d.getDisplayImage()).getImage();
  }

  /** Whether any pixel of the rectangle on screen has the colour. */
  static boolean shows(int rgb, int x, int y, int w, int h) {
    return shows(c -> c == rgb, x, y, w, h);
  }

  static boolean shows(IntPredicate colour, int x, int y, int w, int h) {
    BufferedImage img = screen();
    for (int i = x; i < x + w; i++) {
      for (int j = y; j < y + h; j++) {
        if (colour.test(img.getRGB(i, j) & 0xffffff)) return true;
      }
    }
    return false;
  }

  static int colourAt(int x, int y) {
    return screen().getRGB(x, y) & 0xffffff;
  }

  /** The plain colour of a placeholder image. */
  static int colourOf(String resource) throws Exception {
    return javax.imageio.ImageIO.read(Phone.class.getResource(resource)).getRGB(0, 0) & 0xffffff;
  }

  static void waitFor(String what, BooleanSupplier condition, long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
      Thread.sleep(20);
    }
  }

  static byte[] record(String store) throws Exception {
    RecordStore rs = RecordStore.openRecordStore(store, false);
    try {
      return rs.getRecord(1);
    } finally {
      rs.closeRecordStore();
    }
  }

  /** Writes a GAME record in the game's save format: level, stage, health, score, distance. */
  static void saveGame(int level, int stage, int health, int score) throws Exception {
    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
    java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
    for (int value : new int[] {level, stage, health, score, 0}) {
      out.writeInt(value);
    }
    GameUtil.deleteRecordStore("GAME");
    RecordStore rs = RecordStore.openRecordStore("GAME", true);
    rs.addRecord(bytes.toByteArray(), 0, bytes.size());
    rs.closeRecordStore();
  }

  /** A field of an object, or a static field when target is a Class. */
  static Object get(Object target, String name) {
    try {
      return field(target, name).get(target instanceof Class ? null : target);
    } catch (IllegalAccessException ex) {
      throw new AssertionError(ex);
    }
  }

  static void set(Object target, String name, Object value) {
    try {
      field(target, name).set(target instanceof Class ? null : target, value);
    } catch (IllegalAccessException ex) {
      throw new AssertionError(ex);
    }
  }

  private static Field field(Object target, String name) {
    Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
    try {
      Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f;
    } catch (NoSuchFieldException ex) {
      throw new AssertionError(ex);
    }
  }
}
