import javax.microedition.lcdui.Canvas;

/** Takes the game into a race through its own menu and keys, and reads the race's fields. */
final class Race {
  static Game game() {
    return Game.getInstance();
  }

  static GameState state() {
    return (GameState) Phone.get(game(), "state");
  }

  static int stateId() {
    return state().stateId;
  }

  /** A static field of Game. */
  static Object get(String name) {
    return Phone.get(Game.class, name);
  }

  static int getInt(String name) {
    return ((Number) get(name)).intValue();
  }

  static void set(String name, Object value) {
    Phone.set(Game.class, name, value);
  }

  static void waitState(int id, long millis) throws Exception {
    Phone.waitFor("game state " + id, () -> stateId() == id, millis);
  }

  /** Walks the main menu to the entry and selects it. */
  static void select(int entry) throws Exception {
    walkTo(entry);
    Phone.tapAction(Canvas.FIRE);
  }

  static void walkTo(int entry) throws Exception {
    GameCanvas canvas = GameCanvas.getInstance();
    while (canvas.selectedItem != entry) {
      int before = canvas.selectedItem;
      Phone.tapAction(Canvas.RIGHT);
      Phone.waitFor("the menu to move", () -> canvas.selectedItem != before, 3000);
    }
  }

  /** Rides on, meeting an opponent, until its blows bring health to 0. */
  static void ride() throws Exception {
    Phone.press(Phone.key(Canvas.UP));
    set("distance", 50L); // an opponent comes 50 units after the last kill
    Phone.waitFor("a fatal blow", () -> Game.health <= 0, 30000);
    Phone.release(Phone.key(Canvas.UP));
  }

  /** From a save with 5 health and the score, rides to game over and past its 2 seconds. */
  static void finishWithScore(int score) throws Exception {
    Phone.saveGame(0, 0, 5, score);
    resume();
    ride();
    waitState(11, 3000);
    endWait(2000);
  }

  /** Ends the current state's wait of the given milliseconds now. */
  static void endWait(long millis) {
    Phone.set(game(), "stateStartTime", System.currentTimeMillis() - millis - 1);
  }

  /** Ends the intro's 11 seconds now. */
  static void skipIntro() {
    endWait(11000);
  }

  /** Ends the stage banner's 3 seconds now. */
  static void skipBanner() {
    set("levelStartTime", System.currentTimeMillis() - 3001);
  }

  /** Continue from the main menu, through the title card, loading and banner, into the race. */
  static void resume() throws Exception {
    resume(4);
  }

  static void resume(int raceState) throws Exception {
    select(0);
    waitState(1, 5000);
    skipBanner();
    waitState(raceState, 3000);
  }

  /** New game from the main menu, through the intro and banner, into the race (state 4). */
  static void start() throws Exception {
    select(1);
    waitState(14, 3000);
    skipIntro();
    waitState(1, 5000);
    skipBanner();
    waitState(4, 3000);
  }
}
