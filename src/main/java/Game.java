/*
 * Runs one play session of a pseudo-3D road game as a state machine that each call to render
 * advances by one frame. The road is never stored as geometry: each row's edge x is recomputed
 * from leftRoadPos, rightRoadPos, roadScroll and the two lane scales. Roadside objects, the petrol
 * station, the nurse and the single opponent all place themselves with that same edge arithmetic.
 * Input methods only set flags, which updatePhysics consumes in the next frame of state 4 or 9,
 * followed by opponent logic, clamping and drawing in a fixed order. Nearly all gameplay state is
 * static and is cleared by resetState, while the GameState object is what saveGame and loadGame
 * pass to the "GAME" record store.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The private constructor leaves getInstance as the only way to obtain an object. Instance fields
 * hold per-attempt timers and flags, and the static fields below are reset by resetState rather
 * than by building a new object.
 */
public final class Game implements Constants {
  private static Game instance = null;
  /**
   * Set once level assets have loaded or a session has been continued; while it is false,
   * continueGame routes through state 13 so the title card and the asset load run first.
   */
  private static boolean started = false;

  /**
   * Horizontal shift of the 176 px background strip. updatePhysics nudges it by 1 when the player
   * steers against an active bend, and drawBackground wraps it back into the range -176 to 175.
   */
  private int backgroundOffset = 0;

  /**
   * Replaced on every call to loadLevelAssets from per-level images: the background is a 176 by 37
   * region drawn at y 13, and the ground is a 176 by 50 tile repeated by drawGround.
   */
  private static Sprite backgroundImage = null;
  private static Sprite groundImage = null;

  /**
   * Per-level sprite sets filled by loadLevelAssets. carSprites is indexed first by opponent type
   * and then by animation frame. carTypes gives each opponent type a behaviour code: 1 makes
   * updateOpponentState skip the sideways approach, and 2 selects a different x offset in
   * drawOpponent.
   */
  public static Sprite[] plantSprites = null;
  public static Sprite[] obstacleSprites = null;
  public static Sprite[][] carSprites = null;
  public static Sprite[] flashSprites = null;
  public static byte[] carTypes = null;

  /**
   * The distances of the last level-3 spawns on each side.
   */
  private static long lastLeftSpawnDistance = 0;
  private static long lastRightSpawnDistance = 0;

  /**
   * Starts as the level music and is replaced per level by loadLevelAssets with another sound.
   * render plays it once at the start of state 1, and landed hits in updateOpponentAction and
   * updateOpponentState play it too.
   */
  public static SoundPlayer music = new SoundPlayer("moto.mid");

  public static boolean soundEnabled = false;

  /**
   * Frames left before the opponent may start another attack. It is set to 10 after each landed
   * attack and counted down by updateOpponentMotion, which only moves the opponent while it is
   * positive.
   */
  public byte hitCooldown = 0;

  /**
   * True while the opponent's attack animation is running, so updateOpponentMotion keeps stepping
   * updateOpponentState until the attack finishes, wherever the opponent is.
   */
  public boolean inCollision = false;

  /**
   * Right-side roadside spawns wait until this is negative. resetState sets it to 0, and
   * updateNurse, which runs after updateRoadObjects, decrements it to -1, so after a reset
   * right-side spawning is held for exactly the first frame.
   */
  private int spawnDelay = -1;

  /**
   * Region that isFreeSpot tests roadside sprites against. It is built once with horizonY's
   * initial value 50, so later changes to horizonY do not move it.
   */
  Bounds bounds = new Bounds(0, horizonY, 176, 163);

  /**
   * Lets state 1 start the music only once per intro. It is cleared after playing and set again
   * when state 1 hands over to play.
   */
  private boolean playMusic = true;

  /**
   * Distance covered in the final stage (level 3, stage 3), where drawRoadLines adds to this
   * instead of distance. Because distance stays 0 there, the distanceGoal check in render cannot
   * end that stage; it ends through state 7 when the type 2 opponent explodes.
   */
  private long bonusDistance = 0;

  private long lastTickTime;
  /**
   * Seconds remaining, shown in the HUD. In state 4, render takes one off whenever more than 1000
   * ms have passed since lastTickTime. State 9 never decrements it, so the countdown does not run
   * in the final stage. Reaching 0 sends render to state 10.
   */
  private int timeLeft = 0;

  /**
   * Set by onHide so that the next onShow can return a second to timeLeft.
   */
  private boolean wasPaused = false;

  /**
   * Time of the last setState. The 2000 ms and 2500 ms message timers in render and the intro
   * timeline in renderIntro measure from it.
   */
  private long stateStartTime = Long.MIN_VALUE;

  /**
   * Holds the current state id, pause flag, score, difficulty and the pool of roadside nodes.
   * saveGame writes it as one record and loadGame reads it back.
   */
  private final GameState state = new GameState();

  /**
   * Growth of each road edge per row, in hundredths of a pixel. Row index i places the left edge i
   * * topLaneScale / 100 px left of 73 and the right edge i * bottomLaneScale / 100 px right of
   * 103. updateRoadPerspective recomputes both every frame.
   */
  private static int topLaneScale = 300;
  private static int bottomLaneScale = 300;
  private static int centerOffset = 0;
  /**
   * Road bend amounts and the shared sideways shift. A bend term adds pos * 10 / i to row i, so
   * with leftRoadPos 20 the far row 1 moves 200 px but row 36 moves only 5. roadScroll shifts
   * every row and object equally; it is how steering, drift and pushes move the road under the
   * player.
   */
  private static int leftRoadPos = 0;
  private static int rightRoadPos = 0;
  private static int roadScroll = 0;
  /**
   * Screen y of the horizon. Rows, spawn positions and visibility checks are all measured from it.
   */
  public static int horizonY = 50;
  /**
   * Distance travelled in this attempt, advanced by drawRoadLines. render ends the stage with
   * state 2 once it reaches distanceGoal. States 7 and 11 zero it, which tells continueGame to
   * reload from the save.
   */
  private static long distance = 0;
  private static int steerOffset = 0;
  /**
   * Steering direction from input: -1, 0 or 1.
   */
  private static int steerInput = 0;
  /**
   * A bend in progress. updateRoadPerspective starts at most one of the two at a time and runs it
   * between slideStart and slideEnd, both measured in distance units.
   */
  private static boolean leftSlide = false;
  private static boolean rightSlide = false;
  private static long lastSlideEnd = 0;
  private static long slideStart = 0;
  private static long slideEnd = 0;
  /**
   * Node lists drawn by drawObjects. updateRoadObjects appends each respawned node and drops the
   * oldest entry once a list holds 9 items, or 20 on level 3.
   */
  private static Vector leftObjects = new Vector();
  private static Vector rightObjects = new Vector();
  /**
   * Player speed. Accelerating adds 5 per frame while speed is below 240 and fuel remains, braking
   * takes 10, and running into a road edge takes 30 or drops speed to 10.
   */
  private static int speed = 0;
  /**
   * Speed accumulator for drawRoadLines. It gains speed / 10 each frame and is cleared once it
   * reaches 20, turning speed into whole steps of distance and fuel.
   */
  private static int scoreAccum = 0;
  private static int accelInput = 0;
  /**
   * Accumulator that turns steering into whole roadScroll steps; see updatePhysics.
   */
  private static int bumpCounter = 0;
  /**
   * skidAmount and slideAccum are the drift accumulators used by computeSkid and the slide
   * updates. Each is turned into whole pixels of roadScroll and cleared past a threshold.
   */
  private static int skidAmount = 0;
  private static int slideAccum = 0;
  /**
   * Step accumulator for roadside object movement. updateRoadObjects adds speed / 10 * 2 to it and
   * clears it above 20.
   */
  private static int objectAnim = 0;
  /**
   * Distance at which the bend was last applied. The slide updates move leftRoadPos and
   * rightRoadPos by the distance gained since this mark.
   */
  private static long lastSlideMark = 0;
  private static long groundOffset = 0;
  /**
   * Petrol station and nurse pickups. Each is one reused Node; the station scrolls down the left
   * roadside and the nurse down the right. The Near flags become true once a pickup is low on
   * screen and let updatePhysics refuel or heal while the car is stopped.
   */
  private static boolean stationActive = false;
  private static boolean nurseActive = false;
  private static final Node stationItem = new Node();
  private static final Node signItem = new Node();
  private static final Node nurseItem = new Node();
  private static int stationAnim = 0;
  private static int nurseAnim = 0;
  private static boolean stationNear = false;
  private static boolean nurseNear = false;
  /**
   * Distance when each pickup last left the screen. A new station waits for more than 250 units
   * from this value, and a new nurse for more than 300.
   */
  private static long lastStationDistance = 0L;
  private static long lastNurseDistance = 0L;
  /**
   * The one opponent on the road, or null between a kill and the next spawn.
   */
  private static GameObject opponent = null;
  /**
   * Accumulator that turns speed into the opponent's sideways steps in moveOpponent.
   */
  private static int opponentBump = 0;
  public static long startTime = System.currentTimeMillis();
  /**
   * Shove in progress after contact. pushDir is -1, 0 or 1, and pushTimer moves by 5 per frame
   * toward ±9.
   */
  private static int pushDir = 0;
  private static int pushTimer = 0;
  /**
   * distance at the last opponent kill; the next spawn waits 50 units from it.
   */
  private static long lastKillDistance;
  private static short explosionFrame;
  /**
   * Offsets of the speed needle's far end, set by computeNeedle.
   */
  private static int needleX = 0;
  private static int needleY = 0;
  /**
   * Player sprite pose: 0 is straight, 1 and 2 are the steering poses, and 3 to 5 and 6 to 8 are
   * the two strike sequences. updatePhysics rewrites carPose from steering every frame, so
   * prevCarPose is what carries a strike sequence from one frame to the next.
   */
  private static int carPose = 0;
  private static int prevCarPose = 0;
  /**
   * Set by requestAction and cleared when a strike sequence resolves.
   */
  private static boolean actionPending = false;
  /**
   * Player health, 100 when full. At 0 or below, drawPlayerCar runs the player explosion.
   */
  public static int health = 100;
  /**
   * Frame counter for the player explosion in drawExplosion.
   */
  private static short explosionTimer = 0;
  /**
   * Fuel units, full at 1500. drawRoadLines burns fuel with distance. At 0, updatePhysics forces
   * braking and switches to state 6.
   */
  private static short fuel = 1500;
  /**
   * Start of the current level clock. Pause and quit intervals are added to it, so elapsed times
   * computed in render exclude them.
   */
  private static long levelStartTime = System.currentTimeMillis();
  private static long pauseStartTime = 0;

  /**
   * Level runs 0 to 3 and stage 0 to 3 within it. Level 3 with stage 3 is the scripted final
   * stage.
   */
  public static int level = 0;
  public static int stage = 0;
  private static int timeLimit = 450000;
  /**
   * Distance needed to clear a stage, read from GameCanvas.difficulty when the class initializes;
   * difficulty 2 gives 1300. Being static final, it stays fixed once the class has initialized.
   */
  private static final int distanceGoal = 1000 + GameCanvas.difficulty * 150;
  /**
   * Scripted final-stage opponents still to come, counting 4 down to 0. Only resetForNewGame
   * restores it. Bends start only while it is 0 or more.
   */
  private static int spawnCountdown = 4;

  private Game() {
  }

  /**
   * Creates the instance on first use and returns the same object afterwards.
   */
  public static Game getInstance() {
    if (instance == null) {
      instance = new Game();
    }
    return instance;
  }

  public static boolean hasSavedGame() {
    return GameUtil.hasRecordStore("GAME");
  }

  public static void deleteSave() {
    GameUtil.deleteRecordStore("GAME");
  }

  /**
   * Resumes play. distance 0 is taken to mean nothing is running in memory (first launch, or state
   * 7 or 11 cleared it), so the saved GameState is loaded and the per-attempt fields are reset.
   * Otherwise this is a return from quitGame, and the time away since pauseStartTime is added to
   * levelStartTime.
   */
  public final void continueGame() {
    GameUtil.log("continueGame()");
    this.state.difficulty = GameCanvas.getInstance().getDifficulty();

    if (distance == 0L) {
      loadGame();
      // resetState refills health, which the save carries.
      int savedHealth = health;
      resetState();
      health = savedHealth;
    } else {
      levelStartTime += System.currentTimeMillis() - pauseStartTime;
      // Returns one second to the countdown, as onShow does after the game was hidden.
      timeLeft++;
    }
    // The first entry in this run goes through state 13, which shows the title card and then loads
    // the level's sprites in state 8.
    if (!started) {
      setState(13);
      started = true;
    }
    GameCanvas.getInstance().setScene(GameCanvas.SCENE_GAME);
    System.out.println("in game " + SoundPlayer.isEnabled());
  }

  /**
   * Begins from level 0, stage 0 with a fresh GameState and writes it as the save at once. It then
   * enters state 14, so the intro screens play before the title card and the asset load.
   */
  public final void startNewGame() {
    GameUtil.log("startNewGame()");
    this.state.reset();
    this.state.difficulty = GameCanvas.getInstance().getDifficulty();
    resetForNewGame();
    resetState();
    saveGame();
    setState(14);
    levelStartTime = System.currentTimeMillis();
    GameCanvas.getInstance().setScene(GameCanvas.SCENE_GAME);
  }

  /**
   * Returns level, stage and the scripted opponent count to their starting values, on top of what
   * resetState clears.
   */
  private void resetForNewGame() {
    this.spawnDelay = -1;
    this.inCollision = false;
    this.hitCooldown = 0;
    this.backgroundOffset = 0;
    level = 0;
    stage = 0;
    spawnCountdown = 4;
    resetState();
  }

  /**
   * Prepares a fresh attempt at the current level and stage. The clocks restart, timeLeft becomes
   * 350 seconds on level 3 or 300 otherwise, road and pickup state return to their starting
   * values, and fuel and health are refilled. It leaves level, stage, spawnCountdown and the score
   * untouched, so a failed attempt in state 6 or 10 retries the same stage with the score kept.
   */
  private void resetState() {
    levelStartTime = System.currentTimeMillis();
    this.lastTickTime = System.currentTimeMillis();
    this.wasPaused = false;
    if (level == 3) {
      this.timeLeft = 350;
    } else {
      this.timeLeft = 300;
    }
    this.bonusDistance = 0L;
    this.playMusic = true;
    this.backgroundOffset = 0;
    this.inCollision = false;
    this.hitCooldown = 0;
    lastRightSpawnDistance = 0L;
    lastLeftSpawnDistance = 0L;
    this.spawnDelay = 0;
    needleX = 0;
    needleY = 0;
    topLaneScale = 300;
    bottomLaneScale = 300;
    centerOffset = 0;
    leftRoadPos = 0;
    rightRoadPos = 0;
    roadScroll = 0;
    horizonY = 50;
    distance = 0L;
    steerOffset = 0;
    steerInput = 0;
    leftSlide = false;
    rightSlide = false;
    lastSlideEnd = 0L;
    slideStart = 0L;
    slideEnd = 0L;
    leftObjects = new Vector();
    rightObjects = new Vector();
    speed = 0;
    scoreAccum = 0;
    accelInput = 0;
    bumpCounter = 0;
    skidAmount = 0;
    slideAccum = 0;
    objectAnim = 0;
    lastSlideMark = 0L;
    groundOffset = 0L;
    stationActive = false;
    nurseActive = false;
    stationAnim = 0;
    nurseAnim = 0;
    stationNear = false;
    nurseNear = false;
    lastStationDistance = 0L;
    lastNurseDistance = 0L;
    // The nurse node starts below the screen. updateNurse moves it to 0 when a nurse is activated.
    nurseItem.y = 208;
    opponent = null;
    opponentBump = 0;
    startTime = System.currentTimeMillis();
    pushDir = 0;
    pushTimer = 0;
    lastKillDistance = 0L;
    opponent = null;
    explosionFrame = 0;
    explosionTimer = 0;
    carPose = 0;
    prevCarPose = 0;
    actionPending = false;
    fuel = 1500;
    health = 100;
  }

  /**
   * Entering state 1 restarts the level clock. States 7 and 11 discard the save, and 11 also
   * zeroes distance so continueGame reloads. State 2 calls state.reset.
   */
  private final void setState(int newState) {
    GameUtil.log("Game.setState(" + newState + ")");
    this.state.stateId = newState;
    this.stateStartTime = System.currentTimeMillis();
    switch (this.state.stateId) {
      case 1:
        levelStartTime = System.currentTimeMillis();
        if ((level == 3) && (stage == 3))
          timeLimit = 4500000;
        else {
          timeLimit = 450000;
        }
        break;
      case 7:
        deleteSave(); break;
      case 11:
        deleteSave();
        distance = 0L;
        break;
      case 2:
        this.state.reset();
        break;
      case 8:
        System.out.println("ZASTAVKA");
        break;
    }
  }

  private final long getStateElapsed() {
    return System.currentTimeMillis() - this.stateStartTime;
  }

  /**
   * Reads the saved GameState from record 1. saveGame always recreates the store before adding its
   * single record, and the first record added to a new RMS store gets id 1. With no store present
   * it starts a new game instead. On an RMS error it logs the error and closes the store.
   */
  private void loadGame() {
    GameUtil.log("load_game()");
    if (!hasSavedGame()) {
      startNewGame();
      return;
    }
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore("GAME", false);
      byte[] data = store.getRecord(1);
      this.state.load(data);
      store.closeRecordStore();
    } catch (RecordStoreException ex) {
      GameUtil.log(ex.toString());
      ex.printStackTrace();
      try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException closeEx) {}
    }
  }

  /**
   * Writes the current GameState as the only record of a newly created "GAME" store. It deletes
   * any previous store first, so no older record remains.
   */
  private void saveGame() {
    GameUtil.log("save_game()");
    deleteSave();
    RecordStore store = null;
    try {
      store = RecordStore.openRecordStore("GAME", true);
      byte[] data = this.state.save();
      store.addRecord(data, 0, data.length);
      store.closeRecordStore();
    } catch (RecordStoreException ex) {
      GameUtil.log(ex.toString());
      ex.printStackTrace();
      try { if (store != null) store.closeRecordStore(); } catch (RecordStoreException closeEx) {}
    }
  }

  /**
   * Leaves to the splash scene with the game kept in memory; in state 11 it does nothing. A paused
   * game is unpaused first so its pause time is settled into levelStartTime. pauseStartTime then
   * marks this exit, and continueGame later adds the time away. The save is rewritten.
   */
  public final void quitGame() {
    if (this.state.stateId == 11) return;
    if (this.state.paused) {
      togglePause();
    }
    pauseStartTime = System.currentTimeMillis();

    if (this.state.stateId == 11)
      deleteSave();
    else {
      saveGame();
    }
    GameCanvas canvas = GameCanvas.getInstance();
    canvas.setScene(GameCanvas.SCENE_SPLASH);
    canvas.selectedItem = 0;
    System.out.println("cmd1 " + SoundPlayer.isEnabled());
  }

  /**
   * Pausing works only in the play states 4 and 9. The paused interval is added to levelStartTime
   * on resume, so the stage-clear bonus in render does not count it.
   */
  public final void togglePause() {
    if ((this.state.stateId == 4) || (this.state.stateId == 9)) {
      this.state.paused = !this.state.paused;
      if (this.state.paused)
        pauseStartTime = System.currentTimeMillis();
      else
        levelStartTime += System.currentTimeMillis() - pauseStartTime;
    }
  }

  public final void onKeyPressed(int keyCode, int gameAction) {
  }

  /**
   * The input methods only record intent in a static flag. They ignore input while paused or after
   * the player is destroyed (state 11), and updatePhysics acts on the flag in the next play frame.
   */
  public final void steerLeft() {
    if (this.state.paused) {
      return;
    }
    if (this.state.stateId == 11)
      return;
    steerInput = -1;
  }

  public final void steerRight() {
    if (this.state.paused) {
      return;
    }
    if (this.state.stateId == 11)
      return;
    steerInput = 1;
  }

  public void accelerate() {
    if (this.state.paused) {
      return;
    }
    if (this.state.stateId == 11)
      return;
    accelInput = 1;
  }

  public final void brake()
  {
    if (this.state.paused) {
      return;
    }
    if (this.state.stateId == 11)
      return;
    accelInput = -1;
  }

  public final void requestAction() throws Exception
  {
    if (this.state.paused) {
      return;
    }
    if (this.state.stateId == 11)
      return;
    actionPending = true;
  }

  /**
   * Releasing a steering key also returns the car sprite to its straight pose.
   */
  public static final void stopSteering()
  {
    carPose = 0;
    steerInput = 0;
  }

  public static final void clearSteering() {
    carPose = 0;
    steerInput = 0;
  }

  public static final void stopAccelerating() {
    accelInput = 0;
  }

  public static final void coastDown() {
    accelInput = 0;
  }

  public static final void release()
  {
  }

  /**
   * Draws one frame and advances the state machine. Before dispatching, it checks the end
   * conditions of the running stage: an expired countdown forces state 10, and reaching
   * distanceGoal forces state 2, neither while already in state 2 or 10. Any exception in the
   * frame is caught and replaced by a diagnostic screen showing the image count, free memory in KB
   * and the opponent type.
   */
  public void render(Graphics graphics, Bounds bounds) throws Exception {
    try {
      if (this.state.paused) {
        GameUtil.drawMessage(GameUtil.strings[8], graphics);
        return;
      }

      if ((this.timeLeft <= 0) && (this.state.stateId != 2) && (this.state.stateId != 10))
      {
        this.state.stateId = 10;
        setState(10);
      }
      else if ((distance >= distanceGoal) && (this.state.stateId != 2) && (this.state.stateId != 10))
      {
        this.state.stateId = 2;

        setState(2);

        // Stage-clear bonus of one point per 10 ms since levelStartTime, so 60 s of level time
        // adds 6000.
        this.state.score += (int)((System.currentTimeMillis() - levelStartTime) / 10L);
      }

      switch (this.state.stateId) {
        // The title card is drawn in this call; asset loading waits until the next call, in state
        // 8.
        case 13:
          drawTitleCard(graphics);
          setState(8);
          return;
        // Loads the level's sprites and sound, then enters state 1, which restarts the level clock
        // for the intro.
        case 8:
          loadLevelAssets();
          setState(1);
          break;
        // States 6 (fuel ran out) and 10 (time ran out) show their message for 2 s and then retry
        // the same stage with a fresh attempt.
        case 6:
          GameUtil.drawMessage(GameUtil.strings[6], graphics);
          if (System.currentTimeMillis() - this.stateStartTime > 2000L) {
            resetState();
            setState(1);
          }
          break;
        case 10:
          GameUtil.drawMessage(GameUtil.strings[7], graphics);
          if (System.currentTimeMillis() - this.stateStartTime > 2000L) {
            resetState();
            setState(1);
          }
          break;
        // State 7 (final opponent destroyed) and state 11 (player destroyed) end the run. The save
        // is deleted, and once the message has been up for 2 s the score goes to
        // GameCanvas.submitScore.
        case 7:
          GameUtil.drawMessage(GameUtil.strings[3], graphics);
          distance = 0L;
          deleteSave();

          if (System.currentTimeMillis() - this.stateStartTime > 2000L)
            GameCanvas.getInstance().submitScore(this.state.score);
          break;
        case 14:
          clearScreen(graphics, bounds);
          renderIntro(graphics, bounds);
          break;
        case 11:
          GameUtil.drawMessage(GameUtil.strings[1], graphics);
          if (System.currentTimeMillis() - this.stateStartTime > 2000L)
            GameCanvas.getInstance().submitScore(this.state.score);
          break;
        // Level intro. The road is drawn behind a message built from the stage number, where stage
        // 0 shows as 1. After 3 s on the level clock, play begins in state 9 for the final stage
        // and in state 4 otherwise.
        case 1:
          updateRoadPerspective();
          drawGround(graphics, bounds);
          drawRoadLines(graphics, bounds);
          if ((this.playMusic) && (isSoundEnabled())) {
            music.play();
            this.playMusic = false;
          }
          drawBackground(graphics, bounds);
          drawHud(graphics, bounds);
          GameUtil.drawMessage(GameUtil.strings[4] + (stage + 1) + GameUtil.strings[5], graphics);

          if (System.currentTimeMillis() - levelStartTime > 3000L) {
            this.playMusic = true;

            if ((level == 3) && (stage == 3))
              setState(9);
            else
              setState(4);
          }
          break;
        // Stage clear. After 2.5 s, stages 0 to 2 advance to the next stage of the same level and
        // go straight to the intro in state 1, reusing the loaded sprites. After stage 3 the level
        // advances, with 3 wrapping to 0, and state 14 replays the intro screens; these lead to
        // state 13 and a new asset load in state 8. Both paths save first.
        case 2:
          GameUtil.drawMessage(GameUtil.strings[2], graphics);

          if (System.currentTimeMillis() - this.stateStartTime > 2500L) {
            if (stage < 3) {
              stage += 1;
              resetState();
              saveGame();
              setState(1);
            }
            else {
              stage = 0;
              if (level != 3) {
                level += 1;
              }
              else {
                level = 0;
              }
              resetState();
              saveGame();
              setState(14);
            }
          }
          break;
        // Simulation and drawing interleave here. drawRoadLines, besides drawing, advances
        // distance and burns fuel, so a second call would advance them twice. clampOpponent runs
        // after the opponent has moved and sets pushDir for the next frame's updateOpponentMotion.
        // The HUD is drawn last so it covers the screen's top and bottom bands.
        case 4:
          if (System.currentTimeMillis() - this.lastTickTime > 1000L) {
            this.timeLeft -= 1;
            this.lastTickTime = System.currentTimeMillis();
          }

          updateRoadPerspective();
          updatePhysics();

          resetScrollCounters();

          updateOpponentMotion();
          updateNeedle();
          clampOpponent();

          drawGround(graphics, bounds);
          drawRoadLines(graphics, bounds);
          drawBackground(graphics, bounds);

          updateRoadObjects();
          updateStation();
          updateNurse();

          drawOpponent(graphics, bounds);
          drawPlayerCar(graphics, bounds);
          drawObjects(graphics, bounds, leftObjects);
          drawObjects(graphics, bounds, rightObjects);
          drawStation(graphics, bounds);
          drawNurse(graphics, bounds);
          drawHud(graphics, bounds);

          break;
        // Final-stage play: the same sequence as state 4, without the countdown tick and without
        // resetScrollCounters.
        case 9:
          updateRoadPerspective();
          updatePhysics();

          updateOpponentMotion();
          updateNeedle();
          clampOpponent();

          drawGround(graphics, bounds);
          drawRoadLines(graphics, bounds);
          drawBackground(graphics, bounds);

          updateRoadObjects();
          updateStation();
          updateNurse();

          drawOpponent(graphics, bounds);
          drawPlayerCar(graphics, bounds);
          drawObjects(graphics, bounds, leftObjects);
          drawObjects(graphics, bounds, rightObjects);
          drawStation(graphics, bounds);
          drawNurse(graphics, bounds);
          drawHud(graphics, bounds);

          break;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();

      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(-1);

      graphics.drawString(GameUtil.strings[9] + Midlet.imageCount, 10, 10, 0);

      graphics.drawString(GameUtil.strings[10], 10, 20, 0);

      graphics.drawString(GameUtil.strings[11] + Runtime.getRuntime().freeMemory() / 1024L, 10, 30, 0);

      if (opponent != null) {
        graphics.drawString(GameUtil.strings[12] + opponent.type, 10, 40, 0);
      }
    }
  }

  /**
   * Plays the intro as a fixed timeline on the state clock. From 1 to 3 s it shows face 0 with
   * phase 0, from 3 to 5 s the level face with phase 1, from 5 to 7 s face 0 with phase 2, and
   * from 7 to 9 s the level face with phase 3. The screen is black before 1 s and from 9 to 11 s,
   * and state 13 follows after 11 s. Exact boundary instants such as 3000 ms draw only the black
   * background.
   */
  private final void renderIntro(Graphics graphics, Bounds bounds)
  {
    try
    {
      int levelIndex = 1;

      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);

      // Level 2 uses face sprite 2 in the level slots; every other level uses face sprite 1.
      if (level == 2) levelIndex = 2;

      if ((getStateElapsed() > 1000L) && (getStateElapsed() < 3000L))
        renderStartScreen(graphics, bounds, 0, 0);
      else if ((getStateElapsed() > 3000L) && (getStateElapsed() < 5000L))
        renderStartScreen(graphics, bounds, levelIndex, 1);
      else if ((getStateElapsed() > 5000L) && (getStateElapsed() < 7000L))
        renderStartScreen(graphics, bounds, 0, 2);
      else if ((getStateElapsed() > 7000L) && (getStateElapsed() < 9000L)) {
        renderStartScreen(graphics, bounds, levelIndex, 3);
      }

      if (getStateElapsed() > 11000L)
        setState(13);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Draws one intro panel: the common heading, then either face 0 with its text at x 133, or face
   * 1 or 2 with text at x 45 or 50. With face 0, phase 0 selects the first text for the level and
   * other phases the second. With faces 1 and 2, phase 1 selects the first text and other phases
   * the second.
   */
  private static final void renderStartScreen(Graphics graphics, Bounds bounds, int imageType, int phase)
  {
    graphics.setFont(fontLarge);
    GameUtil.drawText(GameUtil.strings[99], graphics, 88, 15, 5, -1);
    switch (imageType) {
      case 0:
        SpriteSheets.faces[0].draw(graphics, 175, 98, 10, 0, bounds);

        switch (level) {
          case 0:
            if (phase == 0) {
              GameUtil.drawText(GameUtil.strings[13], graphics, 133, 72, 6, -1);
              GameUtil.drawText(GameUtil.strings[14], graphics, 133, 90, 6, -1);
            }
            else
            {
              GameUtil.drawText(GameUtil.strings[15], graphics, 133, 90, 6, -1);
            }
            break;
          case 1:
            if (phase == 0) {
              GameUtil.drawText(GameUtil.strings[16], graphics, 133, 90, 6, -1);
            }
            else
            {
              GameUtil.drawText(GameUtil.strings[17], graphics, 133, 90, 6, -1);
            }
            break;
          case 2:
            if (phase == 0) {
              GameUtil.drawText(GameUtil.strings[18], graphics, 133, 72, 6, -1);
              GameUtil.drawText(GameUtil.strings[19], graphics, 133, 90, 6, -1);
            }
            else
            {
              GameUtil.drawText(GameUtil.strings[20], graphics, 133, 72, 6, -1);
              GameUtil.drawText(GameUtil.strings[21], graphics, 133, 90, 6, -1);
            }
            break;
          case 3:
            if (phase == 0) {
              GameUtil.drawText(GameUtil.strings[22], graphics, 133, 90, 6, -1);
            }
            else
            {
              GameUtil.drawText(GameUtil.strings[23], graphics, 133, 90, 6, -1);
            }
            break;
        }break;
      // Level 2 never reaches this case because renderIntro passes imageType 2 for it, so this
      // switch has no level 2 branch.
      case 1:
        SpriteSheets.faces[imageType].draw(graphics, 1, 148, 8, 0, bounds);

        switch (level) {
          case 0:
            if (phase == 1) {
              GameUtil.drawText(GameUtil.strings[24], graphics, 45, 122, 4, -1);
              GameUtil.drawText(GameUtil.strings[25], graphics, 45, 140, 4, -1);
            }
            else
            {
              GameUtil.drawText(GameUtil.strings[26], graphics, 45, 140, 4, -1);
            }
            break;
          case 1:
            if (phase == 1) {
              GameUtil.drawText(GameUtil.strings[27], graphics, 45, 104, 4, -1);
              GameUtil.drawText(GameUtil.strings[28], graphics, 45, 122, 4, -1);
              GameUtil.drawText(GameUtil.strings[100], graphics, 45, 140, 4, -1);
            }
            else
            {
              GameUtil.drawText(GameUtil.strings[29], graphics, 45, 104, 4, -1);
              GameUtil.drawText(GameUtil.strings[30], graphics, 45, 122, 4, -1);
              GameUtil.drawText(GameUtil.strings[31], graphics, 45, 140, 4, -1);
            }
            break;
          case 3:
            if (phase == 1) {
              GameUtil.drawText(GameUtil.strings[32], graphics, 45, 122, 4, -1);
              GameUtil.drawText(GameUtil.strings[33], graphics, 45, 140, 4, -1);
            }
            else
            {
              GameUtil.drawText(GameUtil.strings[34], graphics, 45, 140, 4, -1);
            }
            break;
        }

        break;
      case 2:
        SpriteSheets.faces[imageType].draw(graphics, 1, 148, 8, 0, bounds);
        if (phase == 1) {
          GameUtil.drawText(GameUtil.strings[35], graphics, 50, 104, 4, -1);
          GameUtil.drawText(GameUtil.strings[36], graphics, 50, 122, 4, -1);
          GameUtil.drawText(GameUtil.strings[37], graphics, 50, 140, 4, -1);
        }
        else
        {
          GameUtil.drawText(GameUtil.strings[38], graphics, 50, 140, 4, -1);
        }
        break;
    }
  }

  /**
   * Blanks the whole 176 by 208 screen and requests garbage collection. It runs in every frame of
   * state 14, before the intro panel.
   */
  private final void clearScreen(Graphics graphics, Bounds bounds)
  {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    System.gc();
    System.gc();
  }

  /**
   * Tiles the background strip horizontally so it can scroll by backgroundOffset without a gap.
   * With an offset of 40 the second copy goes at -136 and the main one at 40; with -30 the copies
   * land at 146 and -30.
   */
  private void drawBackground(Graphics graphics, Bounds bounds) {
    int xPos = 0;

    if (this.backgroundOffset >= 176) {
      this.backgroundOffset -= 176;
    }
    if (this.backgroundOffset < -176)
      this.backgroundOffset += 176;
    if (this.backgroundOffset > 0) {
      xPos = this.backgroundOffset - 176;
      backgroundImage.draw(graphics, xPos, 13, 0, 0, bounds);
    }
    else {
      xPos = 176 + this.backgroundOffset;
      if (xPos < 176) {
        backgroundImage.draw(graphics, xPos, 13, 0, 0, bounds);
      }
    }

    if (this.backgroundOffset < 176)
      backgroundImage.draw(graphics, this.backgroundOffset, 13, 0, 0, bounds);
  }

  /**
   * Draws the roadside sprites along both road edges for 36 rows, then advances the run. Row i,
   * counted from 36 down to 1, sits at y horizonY - 20 + 3i. Its left edge is leftRoadPos * 10 / i
   * + roadScroll + 73 - i * topLaneScale / 100, so at reset values row 36 gives -35 and row 1
   * gives 70, and the road narrows toward the horizon. The right edge mirrors this from 103.
   */
  private void drawRoadLines(Graphics graphics, Bounds bounds)
    throws Exception
  {
    for (int index = 36; index > 0; index--) {
      try {
        int offset = 0;
        int rightLane = 0;

        int leftCurrentX = leftRoadPos * 10 / index + roadScroll + 73 - index * topLaneScale / 100;
        int leftNextX = leftRoadPos * 10 / (index + 1) + roadScroll + 73 - (index + 1) * topLaneScale / 100;

        int rightCurrentX = rightRoadPos * 10 / index + roadScroll + 103 + index * bottomLaneScale / 100;
        int rightNextX = rightRoadPos * 10 / (index + 1) + roadScroll + 103 + (index + 1) * bottomLaneScale / 100;

        // Fill gaps between consecutive road-side rows with extra sprites
        if (Math.abs(leftCurrentX - leftNextX) > 8) {
          // Walks from the next row's x toward this row's x in 8 px steps, raising y by one pixel
          // per step, so a sharp bend still shows a continuous edge. Each step draws only where
          // isFreeSpot accepts the position.
          while (Math.abs(leftCurrentX - (leftNextX + offset)) > 8) {
            int x = leftNextX + offset;
            int y = horizonY - 20 + (index + 1) * 3 - Math.abs(offset / 8);
            if (isFreeSpot(x, y)) {
              plantSprites[0].draw(graphics, x, y, 2, 0, bounds);
            }
            if (leftCurrentX - leftNextX > 0)
              offset += 8;
            else
              offset -= 8; 
          }

        }
        else {
          int x = leftRoadPos * 10 / index + roadScroll + 73 - index * topLaneScale / 100;
          int y = horizonY - 20 + index * 3;
          if (isFreeSpot(x, y)) {
            plantSprites[0].draw(graphics, x, y, 2, 0, bounds);
          }
        }
        if (Math.abs(rightCurrentX - rightNextX) > 8) {
          while (Math.abs(rightCurrentX - (rightNextX + rightLane)) > 8) {
            int x = rightNextX + rightLane;
            int y = horizonY - 20 + (index + 1) * 3 - Math.abs(rightLane / 8);
            if (isFreeSpot(x, y)) {
              plantSprites[0].draw(graphics, x, y, 0, 0, bounds);
            }
            if (rightCurrentX - rightNextX > 0)
              rightLane += 8;
            else
              rightLane -= 8; 
          }

        }
        else {
          int x = rightRoadPos * 10 / index + roadScroll + 103 + index * bottomLaneScale / 100;
          int y = horizonY - 20 + index * 3;
          if (isFreeSpot(x, y)) {
            plantSprites[0].draw(graphics, x, y, 0, 0, bounds);
          }
        }
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    // Turns speed into distance and fuel. At speed 100 the accumulator goes 10, then 20; the
    // second frame adds 1 to distance, takes 1 fuel and clears it, so both change once every two
    // frames. In the final stage bonusDistance advances instead of distance.
    scoreAccum += speed / 10;
    if ((level == 3) && (stage == 3))
      this.bonusDistance += scoreAccum / 20;
    else {
      distance += scoreAccum / 20;
    }

    fuel = (short)(fuel - scoreAccum / 15);
    if (scoreAccum >= 20) scoreAccum = 0;  
  }

  /**
   * Re-derives the lane scales from where row 22's edges currently sit relative to the screen
   * centre 88, so a bend or sideways scroll also changes how fast the road widens. From reset
   * values, 300 becomes 324 on the first call: 73 - 66 - 88 = -81, times -4. Negative results are
   * clamped to 0.
   */
  private void updateRoadPerspective()
  {
    topLaneScale = (-4 * (leftRoadPos * 10 / 22 + roadScroll + 73 - 22 * topLaneScale / 100 - 88));
    if (topLaneScale < 0) topLaneScale = 0;

    bottomLaneScale = (4 * (rightRoadPos * 10 / 22 + roadScroll + 103 + 22 * bottomLaneScale / 100 - 88));
    if (bottomLaneScale < 0) bottomLaneScale = 0;

    centerOffset = (4 * (rightRoadPos * 10 / 22 + roadScroll + 88 + 22 * centerOffset / 100 - 88));

    // Once more than 50 distance units have passed since the last bend ended and none is running,
    // each frame may start one. A randomInt(4) result of 1 starts a right bend and 2 a left bend,
    // each ending 50 plus randomInt(100) units from here. No bend starts once the last scripted
    // opponent has spawned, since spawnCountdown is then negative.
    if ((distance - lastSlideEnd > 50L) && (!leftSlide) && (!rightSlide) && (spawnCountdown >= 0)) {
      switch (GameUtil.randomInt(4)) {
        case 1:
          slideStart = distance;
          slideEnd = (distance + GameUtil.randomInt(100) + 50L);
          rightSlide = true;
          break;
        case 2:
          slideStart = distance;
          slideEnd = (distance + GameUtil.randomInt(100) + 50L);
          leftSlide = true;
      }

    }

    if (leftSlide) {
      updateLeftSlide(slideStart, slideEnd);
    }

    if (rightSlide)
      updateRightSlide(slideStart, slideEnd);
  }

  /**
   * Builds up drift while a bend is active. Each call adds (speed / 10 - 5) * 2, so speed 100 adds
   * 10 and any speed below 50 lowers it, never below 0. The slide updates apply a tenth of it to
   * roadScroll and clear it above 10, so at speed 100 the road shifts 1 px and then 2 px over each
   * pair of frames.
   */
  private static int computeSkid()
  {
    if ((leftSlide) || (rightSlide))
      skidAmount += (speed / 10 - 5) * 2;

    if (skidAmount < 0) skidAmount = 0;

    return skidAmount;
  }

  /**
   * Picks the player sprite from carPose. Poses 0 to 2 come from SpriteSheets.flash at x 71. Poses
   * 3 to 5 come from flashSprites 0 to 2 at x 105, with anchor bit 2 added. Poses 6 to 8 come from
   * flashSprites 3 to 5 at x 71. All are drawn at y 138, and the explosion overlay and health bars
   * go on top.
   */
  private void drawPlayerCar(Graphics graphics, Bounds bounds) {
    int spriteIndex = 0;
    int flip = 0;
    int offsetX = 0;
    int anchor = 8;

    if (carPose <= 2) {
      if (carPose < 2) {
        flip = 0;
        offsetX = -17;
      }
      else if (carPose == 2) {
        offsetX = -17;
      }
      SpriteSheets.flash[carPose].draw(graphics, 88 + offsetX, 138, anchor, flip, bounds);
    }
    else if ((carPose >= 3) && (carPose <= 5)) {
      spriteIndex = carPose - 3;
      flip = 0;
      offsetX = 17;
      anchor |= 2;
      flashSprites[spriteIndex].draw(graphics, 88 + offsetX, 138, anchor, flip, bounds);
    }
    else
    {
      spriteIndex = carPose - 3;
      offsetX = -17;
      flashSprites[spriteIndex].draw(graphics, 88 + offsetX, 138, anchor, flip, bounds);
    }

    if (health <= 0) {
      drawExplosion(graphics, bounds);
    }
    drawHealthBar(graphics, bounds);
  }

  /**
   * Applies one frame of player input and its consequences. Steering is accepted only while there
   * is room: left needs row 22's left edge below 83, and right needs its right edge above 88. It
   * also handles edge collisions, the strike sequence, refuelling and healing at pickups, and fuel
   * exhaustion.
   */
  private void updatePhysics()
  {
    if (health > 0) {
      if ((accelInput == 1) && (speed < 240) && (fuel > 0)) {
        speed += 5;
      }
      if ((accelInput == -1) && (speed - 5 >= 0)) {
        speed -= 10;
      }
      if ((steerInput == -1) && 
        (leftRoadPos * 10 / 22 + roadScroll + 73 - 22 * topLaneScale / 100 < 83))
      {
        // Steering moves the road, not the car. roadScroll changes by bumpCounter / 5, where
        // bumpCounter gains speed / 10 + 2 and is cleared above 5. At speed 100 it is 12 after the
        // first frame, giving 2 px per frame from then on. At speed 0 it only reaches 6 every
        // third frame, giving 1 px every three frames.
        roadScroll += bumpCounter / 5;
        if (bumpCounter > 5) bumpCounter = 0;
        bumpCounter += speed / 10 + 2;
        if (steerOffset <= 0) {
          steerOffset++;
        }
        carPose = 1;
      } else if ((steerInput == 1) && 
        (rightRoadPos * 10 / 22 + roadScroll + 103 + 22 * bottomLaneScale / 100 > 88))
      {
        roadScroll -= bumpCounter / 5;
        if (bumpCounter > 5) bumpCounter = 0;
        bumpCounter += speed / 10 + 2;
        if (steerOffset > -44) {
          steerOffset--;
        }
        carPose = 2;
      }
      else {
        carPose = 0;
      }

      // Hitting the road edge slows the car down and pushes it back
      if (leftRoadPos * 10 / 22 + roadScroll + 73 - 22 * topLaneScale / 100 >= 88) {
        if (speed - 30 > 0)
          speed -= 30;
        else
          speed = 10;
        roadScroll -= 5;
        carPose = 2;
      }
      if (rightRoadPos * 10 / 22 + roadScroll + 103 + 22 * bottomLaneScale / 100 <= 88) {
        if (speed - 30 > 0)
          speed -= 30;
        else
          speed = 10;
        roadScroll += 5;
        carPose = 1;
      }
      // A pending strike advances one step per play frame while the player is alive, driven by
      // prevCarPose. The steering pose set above is overwritten by updateOpponentAction during a
      // strike.
      if (actionPending)
        updateOpponentAction();
    }
    // With no fuel the car is held on the brake, and setState(6) below moves to the out-of-fuel
    // message from the next frame.
    if (fuel <= 0) {
      accelInput = -1;
    }
    // Stopping (speed under 5) while the station is low on screen refuels 10 per frame.
    // Stopping while the nurse is low restores 1 health per frame.
    if ((speed < 5) && (stationNear) && (fuel < 1500))
      fuel = (short)(fuel + 10);

    if ((speed < 5) && (nurseNear) && (health < 100)) {
      health += 1;
    }
    if (fuel <= 0) {
      setState(6);
    }

    // Steering left during a right bend moves the background 1 px right, and steering right during
    // a left bend moves it 1 px left.
    if ((rightSlide) && (steerInput == -1))
      backgroundOffset += 1;
    if ((leftSlide) && (steerInput == 1))
      backgroundOffset -= 1;
  }

  /**
   * Shown only while an opponent is more than 5 px below the horizon. The player's bar starts at x
   * 10 and is health * 7 / 10 px long, 70 px at full health. The opponent's bar ends at x 166 and
   * grows leftward, so hp 40 gives a 28 px bar starting at x 138.
   */
  private static final void drawHealthBar(Graphics graphics, Bounds bounds)
  {
    if ((opponent != null) && (opponent.y > horizonY + 5)) {
      graphics.setClip(10, 16, 166, 15);
      graphics.setColor(15795740);
      graphics.fillRect(10, 25, health * 7 / 10, 4);
      graphics.setColor(0);
      graphics.drawRect(10, 25, health * 7 / 10, 4);

      graphics.setColor(15795740);
      graphics.fillRect(96 + (70 - opponent.hp * 7 / 10), 25, 70 - (70 - opponent.hp * 7 / 10), 4);

      graphics.setColor(0);
      graphics.drawRect(96 + (70 - opponent.hp * 7 / 10), 25, 70 - (70 - opponent.hp * 7 / 10), 4);
    }
  }

  /**
   * Steps the player's strike one pose per call. From a resting pose it chooses sequence 6 to 8
   * when the opponent is right of centre (x above 88) and 3 to 5 otherwise. The call after pose 5
   * or 8 resolves the hit, so a strike resolves on the fourth call. Without an opponent, any
   * pending strike is dropped and the pose reset.
   */
  private final void updateOpponentAction()
  {
    if (opponent != null) {
      switch (prevCarPose) {
        case 0:
        case 1:
        case 2:
          if (opponent.x > 88) {
            carPose = 6;
          }
          else {
            carPose = 3;
          }
          break;
        case 3:
        case 6:
          carPose = prevCarPose + 1;
          break;
        case 4:
        case 7:
          carPose = prevCarPose + 1;
          break;
        case 5:
        case 8:
          actionPending = false;

          switch (level) {
            case 0:
            case 1:
            case 2:
              // On levels 0 to 2 a hit needs the opponent close (y above 130) and either
              // overlapping x 38 to 88 or starting between 88 and 138. Damage is 3 + (level + 1) *
              // 3, so 6 on level 0 and 12 on level 2. On level 3 any opponent with y above 130
              // loses 5, and the sound plays whether or not the strike connects.
              if (((opponent.x + opponent.width > 38) && (opponent.x < 88) && (opponent.y > 130)) || ((opponent.x < 138) && (opponent.x > 88) && (opponent.y > 130)))
              {
                if (isSoundEnabled()) {
                  music.play();
                }
                opponent.hp -= 3 + (level + 1) * 3;
                // hp at or below 0 sets status 5, which makes drawOpponent run the explosion.
                if (opponent.hp <= 0)
                  opponent.status = 5;
              }
              break;
            case 3:
              if (isSoundEnabled()) {
                music.play();
              }
              if (opponent.y > 130) {
                opponent.hp -= 5;
                if (opponent.hp <= 0) {
                  opponent.status = 5;
                }

              }

              break;
          }

          carPose = 0;
      }

      prevCarPose = carPose;
    } else {
      carPose = prevCarPose;
    }if (opponent == null) {
      carPose = 0;
      prevCarPose = 0;
      actionPending = false;
    }
  }

  /**
   * Plays the player's destruction over 15 frames, showing boom sprites 0, 1 and 2 for five frames
   * each, then moves to state 11.
   */
  private final void drawExplosion(Graphics graphics, Bounds bounds)
  {
    if (explosionTimer < 15) {
      carPose = 0;
      SpriteSheets.bikeBoom[(explosionTimer / 5)].draw(graphics, 68, 93, 0, 0, bounds);
    }
    if (explosionTimer < 15)
      explosionTimer = (short)(explosionTimer + 1);
    else
      setState(11);
  }

  /**
   * Draws the HUD over the bottom 60 px and the top of the screen. The fuel bar ends at x 143 and
   * is fuel * 6 / 100 px wide, 90 px at 1500 fuel. A black box then covers 40 - health * 10 / 25
   * px of the energy sprite: nothing at 100 health and 20 px at 50. The progress marker sits at 58
   * + distance * 100 / distanceGoal, moving 100 px over a stage.
   */
  private final void drawHud(Graphics graphics, Bounds bounds)
  {
    graphics.setClip(0, 148, 176, 60);
    graphics.setColor(0);
    graphics.fillRect(0, 148, 176, 60);

    graphics.setClip(0, 148, 176, 60);
    graphics.setColor(-1);
    // Speed gauge needle from (161, 180). computeNeedle chooses its far end.
    graphics.drawLine(161, 180, 145 + needleX, 198 - needleY);
    graphics.setClip(0, 148, 176, 60);
    graphics.setColor(13750127);
    graphics.fillRect(53 + (90 - fuel * 6 / 100), 158, 90 - (90 - fuel * 6 / 100), 10);
    SpriteSheets.dashboard.draw(graphics, 0, 148, 0, 0, bounds);
    SpriteSheets.energy.draw(graphics, 35, 174, 0, 0, bounds);
    graphics.setColor(0);
    graphics.fillRect(35, 174, 40 - health * 10 / 25, 20);
    SpriteSheets.menuSlim.draw(graphics, 0, 0, 0, 0, screenBounds);
    graphics.setClip(0, 0, 176, 50);
    graphics.setColor(14551379);
    graphics.setFont(fontLarge);
    graphics.drawString("" + this.timeLeft, 24, 0, 0);
    graphics.fillRect(58 + (int)(distance * 100L / distanceGoal), 4, 5, 4);
  }

  private final void updateNeedle()
  {
    computeNeedle();
  }

  /**
   * The needle end walks three sides with speed. 0–80 raises needleY, 80–160 moves needleX right,
   * 160–240 lowers needleY again. Speed 120 gives (40, 80) and 200 gives (160, 40).
   */
  private static final void computeNeedle() {
    if (speed <= 80) {
      needleY = speed;
      needleX = 0;
    } else if (speed <= 160) {
      needleX = speed - 80;
      needleY = 80;
    }
    else {
      needleY = 240 - speed;
      needleX = 160;
    }
  }

  /**
   * Bends the road through a left slide in two halves, split at the midpoint of the start and end
   * distances. In the first half, while moving, leftRoadPos and rightRoadPos grow by the distance
   * gained since lastSlideMark, with the step cut to 1 when more than 15 units have passed, and
   * roadScroll drifts by slideAccum / 121. In the second half the drift reverses at a slower rate
   * and both positions shrink back toward 0. The slide ends when leftRoadPos is 0 and the end
   * distance has been reached.
   */
  private static void updateLeftSlide(long startDistance, long endDistance)
  {
    if (leftSlide)
    {
      if ((distance < (endDistance + startDistance) / 2L) && 
        (speed / 10 > 0)) {
        if (distance - lastSlideMark > 15L) lastSlideMark = (distance - 1L);
        leftRoadPos = (int)(leftRoadPos + (distance - lastSlideMark));
        rightRoadPos = (int)(rightRoadPos + (distance - lastSlideMark));
        lastSlideMark = distance;
        // slideAccum gains speed / 10 * 5 per frame, 50 at speed 100. It reaches 150 on the fourth
        // frame, moves roadScroll by 1 and clears, which gives one pixel every three frames.
        roadScroll -= slideAccum / 121;
        if (slideAccum >= 121) slideAccum = 0;
        slideAccum += speed / 10 * 5;
      }

      if ((distance < endDistance) && (distance >= (endDistance + startDistance) / 2L)) {
        roadScroll += slideAccum / 121;
        if (slideAccum >= 121) slideAccum = 0;
        slideAccum += speed / 10 * 3;
      }

      roadScroll += computeSkid() / 10;
      if (skidAmount > 10) skidAmount = 0;
      if ((distance >= (endDistance + startDistance) / 2L) && (leftRoadPos - (distance - lastSlideMark) >= 0L))
      {
        leftRoadPos = (int)(leftRoadPos - (distance - lastSlideMark));
      }
      if ((distance >= (endDistance + startDistance) / 2L) && (rightRoadPos - (distance - lastSlideMark) >= 0L))
      {
        rightRoadPos = (int)(rightRoadPos - (distance - lastSlideMark));
        lastSlideMark = distance;
      }
      if ((leftRoadPos == 0) && (distance >= endDistance)) {
        leftSlide = false;
        lastSlideEnd = distance;
      }
    }
  }

  /**
   * Mirrors updateLeftSlide: the road positions go negative in the first half and return up to 0
   * in the second, and roadScroll drifts the opposite way. This slide also ends when leftRoadPos
   * is back at 0 past the end distance.
   */
  private static void updateRightSlide(long startDistance, long endDistance)
  {
    if ((rightSlide) && 
      (distance < (endDistance + startDistance) / 2L) && 
      (speed / 10 > 0)) {
      if (distance - lastSlideMark > 15L) lastSlideMark = (distance - 1L);
      leftRoadPos = (int)(leftRoadPos - (distance - lastSlideMark));
      rightRoadPos = (int)(rightRoadPos - (distance - lastSlideMark));
      lastSlideMark = distance;
      roadScroll += slideAccum / 121;
      if (slideAccum >= 121) slideAccum = 0;
      slideAccum += speed / 10 * 5;
    }

    if ((rightSlide) && (distance < endDistance) && (distance >= (endDistance + startDistance) / 2L)) {
      roadScroll -= slideAccum / 121;
      if (slideAccum >= 121) slideAccum = 0;
      slideAccum += speed / 10 * 3;
    }

    if (rightSlide) {
      roadScroll -= computeSkid() / 10;
      if (skidAmount > 10) skidAmount = 0; 
    }
    if ((distance >= (endDistance + startDistance) / 2L) && (leftRoadPos + (distance - lastSlideMark) <= 0L) && (rightSlide))
    {
      leftRoadPos = (int)(leftRoadPos + (distance - lastSlideMark));
    }
    if ((distance >= (endDistance + startDistance) / 2L) && (rightRoadPos + (distance - lastSlideMark) <= 0L) && (rightSlide))
    {
      rightRoadPos = (int)(rightRoadPos + (distance - lastSlideMark));
      lastSlideMark = distance;
    }
    if ((leftRoadPos == 0) && (rightSlide) && (distance >= endDistance)) {
      rightSlide = false;
      lastSlideEnd = distance;
    }
  }

  /**
   * Draws a node list from the last entry to the first, keeping only nodes between horizonY + 10
   * and y 178. The sprite is chosen by depth: obstacle frame 0 above y 75, frame 1 above 110, and
   * frame 2 otherwise. Each is centred on the node's x and drawn 7 px above its y.
   */
  private static void drawObjects(Graphics graphics, Bounds bounds, Vector nodes)
  {
    try {
      for (int index = nodes.size() - 1; index >= 0; index--) {
        Node node = (Node)nodes.elementAt(index);
        if ((node.y >= horizonY + 10) && (node.y <= 178)) {
          Sprite sprite;
          if (node.y < 75)
            sprite = obstacleSprites[0];
          else if (node.y < 110)
            sprite = obstacleSprites[1];
          else {
            sprite = obstacleSprites[2]; }
          int half = sprite.getWidth() / 2;

          if (node.y >= 208)
            nodes.removeElement(node);
          else
            sprite.draw(graphics, node.x - half, node.y - 7, 8, 0, bounds);
        }
      }
    }
    catch (Exception ex) {
      System.out.println(ex.toString());
    }
  }

  /**
   * Moves the roadside node pool down the screen and respawns nodes that have left it.
   */
  private void updateRoadObjects()
  {
    try {
      objectAnim += speed / 10 * 2;
      if (speed == 0) { objectAnim = 0; }
      // The first half of state.nodes feeds the left roadside, the second half the right.
      // Each Node is reused and respawns at the horizon once it passes y 208.
      for (int index = 0; index < this.state.nodes.length; index++) {
        Node node;
        if (index < this.state.nodes.length / 2) {
          node = this.state.nodes[index];

          if ((node == null) || (node.y >= 208)) {
            if (level != 3) {
              // Outside level 3, a spent node respawns when randomInt(200) returns 100, so the
              // chance applies per node per frame. Level 3 instead respawns one node per side
              // every 10 distance units. Left-side spawns pause while a petrol station is active,
              // and right-side spawns while spawnDelay is 0 or more. Nothing respawns while the
              // car is stopped.
              if ((GameUtil.randomInt(200) == 100) && (!stationActive) && (speed > 0)) {
                node.y = (horizonY + 1);
                // Places the new node 30 px outside the left road edge computed for its depth,
                // using (y - horizonY) / 3 + 1 as the row, which is row 1 at the horizon.
                node.x = (leftRoadPos * 10 / ((node.y - horizonY) / 3 + 1) + roadScroll + 73 - ((node.y - horizonY + 5) / 3 + 1) * topLaneScale / 100 - 30);

                if (leftObjects.size() < 9)
                  leftObjects.addElement(node);
                else {
                  leftObjects.removeElementAt(0);
                  leftObjects.addElement(node);
                }
              }
            }
            else if ((!stationActive) && (speed > 0)) {
              if (distance - lastLeftSpawnDistance >= 10L) {
                lastLeftSpawnDistance = distance;
                node.y = (horizonY + 1);
                node.x = (leftRoadPos * 10 / ((node.y - horizonY) / 3 + 1) + roadScroll + 73 - ((node.y - horizonY + 5) / 3 + 1) * topLaneScale / 100 - 30);

                if (leftObjects.size() < 20)
                  leftObjects.addElement(node);
                else {
                  leftObjects.removeElementAt(0);
                  leftObjects.addElement(node);
                }
              }
            }
          }
          else {
            // At speed 100, objectAnim alternates 20 and 40 between resets. That moves a node
            // above y 85 by 1 then 2 px, and a node past it by 2 then 4 px.
            if (node.y < 85)
              node.y += objectAnim / 15;
            else {
              node.y += objectAnim / 10;
            }
            node.x = (leftRoadPos * 10 / ((node.y - horizonY) / 3 + 1) + roadScroll + 73 - ((node.y - horizonY + 5) / 3 + 1) * topLaneScale / 100 - 30);
          }

        }
        else
        {
          node = this.state.nodes[index];

          if ((node == null) || (node.y >= 208)) {
            if (level != 3) {
              if ((GameUtil.randomInt(200) == 100) && (speed > 0) && (this.spawnDelay < 0)) {
                node.y = (horizonY + 1);
                // Right-side nodes sit 30 px outside the right road edge at their depth.
                node.x = (rightRoadPos * 10 / ((node.y - horizonY) / 3 + 1) + roadScroll + 103 + ((node.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + 30);

                if (rightObjects.size() < 9)
                  rightObjects.addElement(node);
                else {
                  rightObjects.removeElementAt(0);
                  rightObjects.addElement(node);
                }
              }
            }
            else if ((this.spawnDelay < 0) && (speed > 0) && 
              (distance - lastRightSpawnDistance >= 10L)) {
              lastRightSpawnDistance = distance;
              node.y = (horizonY + 1);
              node.x = (rightRoadPos * 10 / ((node.y - horizonY) / 3 + 1) + roadScroll + 103 + ((node.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + 30);

              if (rightObjects.size() < 20)
                rightObjects.addElement(node);
              else {
                rightObjects.removeElementAt(0);
                rightObjects.addElement(node);
              }
            }

          }
          else {
            if (node.y < 85)
              node.y += objectAnim / 15;
            else {
              node.y += objectAnim / 10;
            }
            node.x = (rightRoadPos * 10 / ((node.y - horizonY) / 3 + 1) + roadScroll + 103 + ((node.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + 30);
          }
        }

      }

      if (objectAnim > 20) objectAnim = 0; 
    }
    catch (Exception ex) {
      ex.printStackTrace();

      System.out.println("update_background_things() - " + ex.getMessage());
    }
  }

  /**
   * Draws the nurse only between horizonY + 10 and y 198. She uses frame 0 above y 75 and frame 1
   * below, drawn 25 px right of her stored x and raised by her sprite height plus 10.
   */
  private void drawNurse(Graphics graphics, Bounds bounds) {
    try {
      if ((nurseActive) && (nurseItem.y > horizonY) && (nurseItem.y < 208)) {
        Sprite sprite;
        if (nurseItem.y < 75) {
          sprite = SpriteSheets.sister[0];
        }
        else
        {
          sprite = SpriteSheets.sister[1];
        }
        int nurseHeight = sprite.getHeight();
        if ((nurseItem.y < horizonY + 10) || (nurseItem.y > 198)) {
          return;
        }
        sprite.draw(graphics, nurseItem.x + 25, nurseItem.y - nurseHeight - 10, 2, 0, bounds);
      }
    } catch (Exception ex) {
      System.out.println(ex.toString());
    }
  }

  private void updateNurse() {
    // A nurse appears 300 distance units after the previous one left. y = 0 marks her as just
    // activated until she is moved to the horizon.
    if ((distance - lastNurseDistance > 300L) && (!nurseActive)) {
      nurseItem.y = 0;
      nurseActive = true;
    }

    nurseAnim += speed / 10 * 2;
    try {
      if (nurseActive) {
        // Leaving past y 208 ends this nurse and starts the 300-unit wait from the current
        // distance.
        if (nurseItem.y > 208) {
          nurseActive = false;
          lastNurseDistance = distance;
          nurseNear = false;
        }
        if (nurseItem.y == 0) {
          nurseItem.y = horizonY;
        }
        if (nurseItem.y != 0) {
          if (nurseItem.y < 85) {
            if (speed > 0) {
              nurseItem.y += nurseAnim / 15;
            }
          }
          else {
            if (speed > 0) {
              nurseItem.y += nurseAnim / 10;
            }
            // nurseNear stays true from y 85 until the nurse leaves the screen, and lets
            // updatePhysics heal while stopped.
            if (nurseItem.y < 208) {
              nurseNear = true;
            }
          }
          // The nurse follows the right road edge at her depth, 25 px outside it.
          nurseItem.x = (rightRoadPos * 10 / ((nurseItem.y - horizonY) / 3 + 1) + roadScroll + 103 + ((nurseItem.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + 25);
        }
      }
    }
    catch (Exception ex) {
      System.out.println(ex.toString());
    }
    if (nurseAnim > 20) { nurseAnim = 0; }

    // Counts spawnDelay down to -1 after a reset, which releases the right-side spawns in
    // updateRoadObjects.
    if (this.spawnDelay >= 0)
      this.spawnDelay -= 1;
  }

  /**
   * Draws the station and its sign while a station is active, each sized by depth with thresholds
   * at y 75 and 100. The station is shown between horizonY + 10 and 198, and the sign up to 188.
   * Both sit 20 px left of their x, and the sign is shifted left by a further half of its width.
   */
  private void drawStation(Graphics graphics, Bounds bounds)
  {
    if (stationActive) {
      try {
        Sprite stationSprite;
        if (stationItem.y < 75)
          stationSprite = SpriteSheets.gas[0];
        else if (stationItem.y < 100)
          stationSprite = SpriteSheets.gas[1];
        else {
          stationSprite = SpriteSheets.gas[2];
        }

        Sprite signSprite;
        if (signItem.y < 75)
          signSprite = SpriteSheets.sign[0];
        else if (signItem.y < 100)
          signSprite = SpriteSheets.sign[1];
        else {
          signSprite = SpriteSheets.sign[2];
        }
        int stationHeight = stationSprite.getHeight();
        int signHeight = signSprite.getHeight();
        int signHalfWidth = signSprite.getWidth() / 2;
        if ((stationItem.y >= horizonY + 10) && (stationItem.y <= 198)) {
          stationSprite.draw(graphics, stationItem.x - 20, stationItem.y - stationHeight - 10, 2, 0, bounds);
        }

        if ((signItem.y >= horizonY + 10) && (signItem.y <= 188)) {
          signSprite.draw(graphics, signItem.x - signHalfWidth - 20, signItem.y - signHeight - 10, 0, 0, bounds);
        }
      }
      catch (Exception ex) {
        System.out.println(ex.toString());
      }
    }
  }

  private void updateStation() {
    // A petrol station starts 250 distance units after the last one. Its sign enters first, and
    // the station is held at y 0 until the sign reaches y 120.
    if ((distance - lastStationDistance > 250L) && (!stationActive)) {
      stationItem.y = 0;
      stationActive = true;
      signItem.y = (horizonY + 3);
    }

    // stationAnim builds from speed like objectAnim and is cleared above 20. The sign moves with
    // it even before the station itself appears.
    stationAnim += speed / 10 * 2;
    try {
      if (stationActive) {
        // Leaving past y 208 ends this station, clears stationNear and starts the 250-unit wait.
        if (stationItem.y > 208) {
          stationActive = false;
          lastStationDistance = distance;
          stationNear = false;
        }
        if ((signItem.y >= 120) && (stationItem.y == 0)) {
          stationItem.y = (horizonY + 3);
        }
        if (stationItem.y != 0) {
          if (stationItem.y < 85) {
            if (speed > 0) {
              stationItem.y += stationAnim / 15;
            }
          }
          else {
            if (speed > 0) {
              stationItem.y += stationAnim / 10;
            }
            // stationNear stays true while the station is low on screen, which allows
            // refuelling while stopped.
            if (stationItem.y < 208) {
              stationNear = true;
            }
          }
          // The station and its sign follow the left road edge at their depth, 5 px outside it.
          stationItem.x = (leftRoadPos * 10 / ((stationItem.y - horizonY) / 3 + 1) + roadScroll + 73 - ((stationItem.y - horizonY + 5) / 3 + 1) * topLaneScale / 100 - 5);
        }

        if (signItem.y < 85)
          signItem.y += stationAnim / 15;
        else {
          signItem.y += stationAnim / 10;
        }
        signItem.x = (leftRoadPos * 10 / ((signItem.y - horizonY) / 3 + 1) + roadScroll + 73 - ((signItem.y - horizonY + 5) / 3 + 1) * topLaneScale / 100 - 5);
      }
    }
    catch (Exception ex)
    {
      System.out.println(ex.toString());
    }
    if (stationAnim > 20) stationAnim = 0; 
  }

  // Tiles the ground strip below the horizon, scrolled by the current speed
  private static void drawGround(Graphics graphics, Bounds bounds)
  {
    try {
      groundOffset += speed / 10;
      int h = groundImage.getHeight();
      // pos is the scroll phase shifted into the range -h to 0, so the first tile starts at or
      // above y 50. With h 50 and groundOffset 130, the remainder 30 becomes -20, and tiles go at
      // y 30, 80 and onward until pos passes bounds.bottom or 148.
      int pos = (int)(groundOffset % h);

      pos += (pos > 0 ? -h : 0);

      while (pos < 148)
      {
        if (pos + h >= bounds.top) {
          groundImage.draw(graphics, 0, 50 + pos, 0, 0, bounds);
          if ((pos += h) > bounds.bottom)
            break;
        }
      }
    } catch (Exception localException) {
    }
  }

  /**
   * Creates a regular opponent at the horizon. Its type is randomInt(2) on levels 0 to 2 and
   * randomInt(1) on level 3. hp is type * 10 + 10 + 10 * level, so type 1 on level 2 starts with
   * 40; damage is type + 4 and push force equals the type. Frame 10 matches the far sprite
   * updateOpponentMotion uses above y 75.
   */
  private static final void spawnOpponent() {
    opponent = new GameObject()
    ;
    switch (level)
    {
      case 0:
      case 1:
      case 2:
        opponent.type = GameUtil.randomInt(2);
        break;
      case 3:
        opponent.type = GameUtil.randomInt(1);
    }

    opponent.hp = (opponent.type * 10 + 10 + 10 * level);
    opponent.active = true;

    opponent.damage = (opponent.type + 4);
    opponent.pushForce = opponent.type;
    opponent.x = ((rightRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 103 + ((opponent.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + (leftRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 73 - ((opponent.y - horizonY + 5) / 3 + 1) * topLaneScale / 100)) / 2);

    opponent.frame = 10;
    opponent.y = (horizonY + 5);
    opponent.width = carSprites[opponent.type][0].getWidth();
  }

  /**
   * Creates the next of the five final-stage opponents from spawnCountdown. Counts 4 to 1 give
   * type 1 with 70 hp, damage 10 and push 7, placed 25 px left or right of the road centre at y 60
   * or 70. Count 0 gives the type 2 opponent with 100 hp, damage 15 and push 8, at the centre just
   * below the horizon. targetPos is 88 at reset values.
   */
  private static final void spawnScriptedOpponent()
  {
    int targetPos = (rightRoadPos * 10 / 1 + roadScroll + 103 + 2 * bottomLaneScale / 100 + (leftRoadPos * 10 / 1 + roadScroll + 73 - 2 * topLaneScale / 100)) / 2;
    opponent = new GameObject();

    switch (spawnCountdown) {
      case 0:
        opponent.type = 2;
        opponent.hp = 100;
        opponent.active = true;

        opponent.damage = 15;
        opponent.pushForce = 8;
        opponent.x = targetPos;

        opponent.y = (horizonY + 5);

        opponent.frame = 10;
        opponent.width = carSprites[opponent.type][1].getWidth();
        opponent.attackWidth = carSprites[opponent.type][1].getWidth();
        break;
      case 1:
      case 2:
      case 3:
      case 4:
        opponent.type = 1;
        opponent.hp = 70;
        opponent.active = true;

        opponent.damage = 10;
        opponent.pushForce = 7;
        switch (spawnCountdown) {
          case 1:
            opponent.x = (targetPos - 25);
            opponent.y = 60;
            break;
          case 2:
            opponent.x = (targetPos + 25);
            opponent.y = 60;
            break;
          case 3:
            opponent.x = (targetPos - 25);
            opponent.y = 70;
            break;
          case 4:
            opponent.x = (targetPos + 25);
            opponent.y = 70;
        }

        opponent.frame = 10;
        opponent.width = carSprites[opponent.type][1].getWidth();
        opponent.attackWidth = 74;
    }

    spawnCountdown -= 1;
  }

  /**
   * Draws the opponent once it is at least 5 px below the horizon. For frames 3 to 5, types whose
   * carTypes code is not 2 shift right by the opponent's width and add anchor bit 2; for code 2,
   * frames 5 and 8 shift 18 px left. While status is 5 the explosion runs, which can clear
   * opponent during this call.
   */
  private final void drawOpponent(Graphics graphics, Bounds bounds)
  {
    if ((opponent != null) && (opponent.y >= horizonY + 5)) {
      int anchor = 8;
      int flip = 0;
      int offsetX = 0;
      if (opponent.frame <= 2) {
        if ((opponent.frame < 2) || 
          (opponent.frame != 2));
      }
      else if (carTypes[opponent.type] != 2) {
        if ((opponent.frame >= 3) && (opponent.frame <= 5)) {
          flip = 0;
          offsetX = opponent.width;
          anchor |= 2;
        }
      } else if ((opponent.frame == 5) || (opponent.frame == 8)) {
        offsetX = -18;
      }
      carSprites[opponent.type][opponent.frame].draw(graphics, opponent.x + offsetX, opponent.y, anchor, flip, bounds);
      if (opponent.status == 5) {
        playExplosion(graphics, bounds);
        if (opponent == null) {
          return;
        }
      }
    }
  }

  /**
   * Slides the opponent sideways toward the centre x 88. Right of x 107 it moves left; with its
   * right edge left of x 69 it moves right; otherwise it holds. x is the road centre at its depth
   * plus offsetX. opponentBump gains speed / 10 + 2 and is cleared above 10, so at speed 100 it is
   * 12 after the first frame and each step is 1 px per frame.
   */
  private static final void moveOpponent() {
    if ((opponent.x > 88) && (opponent.x > 107))
    {
      opponent.offsetX -= opponentBump / 10;
      opponent.x = ((rightRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 103 + ((opponent.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + (leftRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 73 - ((opponent.y - horizonY + 5) / 3 + 1) * topLaneScale / 100)) / 2 + opponent.offsetX);

      opponent.frame = 1;
      if (opponentBump > 10) opponentBump = 0;
      opponentBump += speed / 10 + 2;
    }
    else if ((opponent.x < 88) && (opponent.x + opponent.width < 69)) {
      opponent.offsetX += opponentBump / 10;
      opponent.x = ((rightRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 103 + ((opponent.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + (leftRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 73 - ((opponent.y - horizonY + 5) / 3 + 1) * topLaneScale / 100)) / 2 + opponent.offsetX);

      opponent.frame = 2;
      if (opponentBump > 10) opponentBump = 0;
      opponentBump += speed / 10 + 2;
    }
    else {
      opponent.x = ((rightRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 103 + ((opponent.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + (leftRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 73 - ((opponent.y - horizonY + 5) / 3 + 1) * topLaneScale / 100)) / 2 + opponent.offsetX);

      opponent.frame = 0;
    }
  }

  /**
   * Runs one step of the opponent's attack. An idle opponent still far to the side (x 120 or more,
   * or right edge at 56 or less) closes in with moveOpponent instead, except types with carTypes
   * code 1, which attack from any distance. The attack uses frames 3 to 5 from the right and 6 to
   * 8 from the left. The step after frame 5 or 8 deals damage, ends the collision and sets a
   * 10-frame cooldown.
   */
  private final void updateOpponentState() {
    if ((opponent.x > 88) && (opponent.x >= 120) && (opponent.frame <= 2) && (carTypes[opponent.type] != 1)) {
      moveOpponent();
    }
    else if ((opponent.x < 88) && (opponent.x + opponent.width <= 56) && (opponent.frame <= 2) && (carTypes[opponent.type] != 1)) {
      moveOpponent();
    }
    else {
      switch (opponent.frame) {
        case 0:
        case 1:
        case 2:
          if (opponent.x > 88) {
            opponent.frame = 3;
          }
          else {
            opponent.frame = 6;
          }
          break;
        case 3:
          opponent.frame = 4;
          break;
        case 4:
          opponent.frame = 5;
          break;
        case 5:
          if (isSoundEnabled()) {
            music.play();
          }
          opponent.frame = 0;
          this.inCollision = false;
          this.hitCooldown = 10;
          health -= opponent.damage;
          break;
        case 6:
          opponent.frame = 7;
          break;
        case 7:
          opponent.frame = 8;
          break;
        case 8:
          if (isSoundEnabled()) {
            music.play();
          }
          health -= opponent.damage;
          this.inCollision = false;
          this.hitCooldown = 10;
          opponent.frame = 0;
          break;
        default:
          opponent.frame = 0;
      }

      opponent.ticks += 1;
    }
    opponent.x = ((rightRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 103 + ((opponent.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + (leftRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 73 - ((opponent.y - horizonY + 5) / 3 + 1) * topLaneScale / 100)) / 2 + opponent.offsetX);
  }

  private final void updateOpponentMotion()
  {
    // A new opponent spawns once none exists and 50 units have passed since the last kill. In the
    // final stage distance stays 0, so lastKillDistance is 0 too. There the gate is bonusDistance >
    // 50, and after that each opponent appears right after the previous one explodes.
    if ((((distance - lastKillDistance >= 50L) || (this.bonusDistance - lastKillDistance > 50L)) && (opponent == null))) {
      if ((level == 3) && (stage == 3))
        spawnScriptedOpponent();
      else {
        spawnOpponent();
      }
    }
    // A close opponent (y 138 or more) attacks when the cooldown allows and otherwise keeps
    // approaching. A farther one only advances or falls back along the road. A dead one is marked
    // for explosion.
    if (opponent != null) {
      if (this.inCollision) {
        updateOpponentState();
      }
      else if ((opponent.y >= 138) && (opponent.hp > 0)) {
        if (this.hitCooldown <= 0) {
          this.inCollision = true;
          updateOpponentState();
        }
        else {
          moveOpponent();
        }
        // A shove set by clampOpponent on the previous frame moves the opponent 5 px and the road
        // 3 px per frame. pushTimer ends it once past ±9, two frames after clampOpponent last
        // reset the timer.
        if (pushDir == 1) {
          opponent.offsetX += 5;
          roadScroll += 3;
          pushTimer += 5;
          if (pushTimer > 9)
          {
            pushDir = 0;
          }
          opponent.x = ((rightRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 103 + ((opponent.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + (leftRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 73 - ((opponent.y - horizonY + 5) / 3 + 1) * topLaneScale / 100)) / 2 + opponent.offsetX);


        }
        else if (pushDir == -1) {
          opponent.offsetX -= 5;
          roadScroll -= 3;
          pushTimer -= 5;
          if (pushTimer < -9) {
            pushDir = 0;
          }
          opponent.x = ((rightRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 103 + ((opponent.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + (leftRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 73 - ((opponent.y - horizonY + 5) / 3 + 1) * topLaneScale / 100)) / 2 + opponent.offsetX);


        }

      }
      else if ((opponent.y < 138) && (opponent.hp > 0)) {
        // Frame by depth: 10 above y 75, 9 above y 100, and 0 nearer.
        if (opponent.y < 75)
          opponent.frame = 10;
        else if (opponent.y < 100) {
          opponent.frame = 9;
        }
        else {
          opponent.frame = 0;
        }

        // Below speed 50 the opponent falls back toward the horizon by one pixel per frame.
        // Otherwise it gains one pixel per frame, unless a shove is running, in which case the
        // player loses 1 speed per frame down to 20.
        if (speed < 50) {
          if (opponent.y > horizonY)
            opponent.y -= 1;
        }
        else if (pushDir == 0)
          opponent.y += 1;
        else if (speed > 20) {
          speed -= 1;
        }

        if (opponent.y > horizonY)
          opponent.x = ((rightRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 103 + ((opponent.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + (leftRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 73 - ((opponent.y - horizonY + 5) / 3 + 1) * topLaneScale / 100)) / 2);
      }
      else {
        opponent.status = 5;
      }
    }

    if (this.hitCooldown > 0)
      this.hitCooldown -= 1;
  }

  private void playExplosion(Graphics graphics, Bounds bounds)
  {
    // The explosion runs 15 frames using sprite explosionFrame/5, so frames 0–2, and sinks 2 px
    // per frame. Afterwards the opponent is cleared, the score gains 10, and lastKillDistance
    // starts the next spawn gap.
    if (explosionFrame < 15) {
      opponent.frame = 0;
      opponent.x = ((rightRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 103 + ((opponent.y - horizonY + 5) / 3 + 1) * bottomLaneScale / 100 + (leftRoadPos * 10 / ((opponent.y - horizonY) / 3 + 1) + roadScroll + 73 - ((opponent.y - horizonY + 5) / 3 + 1) * topLaneScale / 100)) / 2 + opponent.offsetX);

      opponent.y += 2;
      SpriteSheets.bikeBoom[(explosionFrame / 5)].draw(graphics, opponent.x + opponent.width / 2, opponent.y - 25, 5, 0, bounds);

      explosionFrame += 1;
    }
    else {
      this.hitCooldown = 0;
      this.inCollision = false;
      // Destroying the type 2 opponent in the final stage ends the run in state 7.
      if ((level == 3) && (stage == 3)) {
        if (opponent.type == 2) {
          setState(7);
        }
      }
      opponent = null;
      explosionFrame = 0;
      lastKillDistance = distance;
      this.state.score += 10;
    }
    this.inCollision = false;
    this.hitCooldown = 0;
  }

  /**
   * Keeps the opponent between the road edges of row 22, then decides the shove for the next
   * frame. Contact at y 138 or more sets pushDir at once and also moves roadScroll by pushForce +
   * 2, which is 9 px for push force 7. Nearness at y 98 or more, within a slightly narrower x
   * range, only sets pushDir.
   */
  private static final void clampOpponent()
  {
    if (opponent != null) {
      if (opponent.x < leftRoadPos * 10 / 22 + roadScroll + 73 - 22 * topLaneScale / 100)
        opponent.x = (leftRoadPos * 10 / 22 + roadScroll + 73 - 22 * topLaneScale / 100 + 1);
      else if (opponent.x + opponent.width > rightRoadPos * 10 / 22 + roadScroll + 103 + 22 * bottomLaneScale / 100) {
        opponent.x = (rightRoadPos * 10 / 22 + roadScroll + 103 + 22 * bottomLaneScale / 100 - 1 - opponent.width);
      }

      if ((opponent.x > 88) && (opponent.x <= 107) && (opponent.y >= 138)) {
        pushDir = 1;
        pushTimer = 0;
        roadScroll += opponent.pushForce + 2;
      }
      else if ((opponent.x < 88) && (opponent.x + opponent.width >= 69) && (opponent.y >= 138))
      {
        pushDir = -1;
        pushTimer = 0;
        roadScroll -= opponent.pushForce + 2;
      }
      else if ((opponent.x > 88) && (opponent.x <= 104) && (opponent.y >= 98)) {
        pushDir = 1;
        pushTimer = 0;
      }
      else {
        pushDir = 0;
        if ((opponent.x < 88) && (opponent.x + opponent.width >= 72) && (opponent.y >= 98))
        {
          pushDir = -1;
          pushTimer = 0;
        }
        else
          pushDir = 0;
      }
    }
  }

  /**
   * Loads the current level's background, ground, roadside, obstacle, opponent and player-strike
   * sprites and its sound, replacing the previous level's. Each old reference is nulled and
   * collection requested before its replacement is loaded, so the old images can be reclaimed
   * first. Image names are built from level + 1 or chosen per level.
   */
  private static void loadLevelAssets() {
    System.gc();
    System.out.println(" image " + Midlet.imageCount + "loaded)mem: " + " " + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory());

    backgroundImage = null;
    System.gc();
    backgroundImage = new Sprite(GameUtil.loadImage("/fon" + (level + 1) + ".png"), 0, 0, 176, 37);

    groundImage = null;
    System.gc();
    groundImage = new Sprite(GameUtil.loadImage("/GROUND" + (level + 1) + ".png"), 0, 0, 176, 50);

    System.gc();
    switch (level)
    {
      case 0:
        plantSprites = null;
        System.gc();
        plantSprites = loadSprites("kust", FrameTable.kustFrames);
        obstacleSprites = null;
        System.gc();
        obstacleSprites = loadSprites("Bush", FrameTable.bushFrames);
        carSprites = null;
        System.gc();
        carSprites = new Sprite[][] { loadSprites("FBI", FrameTable.fbiFrames), loadSprites("WomanaBita", FrameTable.womanaBitaFrames), loadSprites("BMW", FrameTable.bmwFrames) };

        carTypes = null;
        System.gc();
        // On levels 0 and 1 every opponent type has behaviour code 0.
        carTypes = new byte[] { 0, 0, 0 };
        flashSprites = null;
        System.gc();
        flashSprites = loadSprites("flash1", FrameTable.flash1Frames);
        music = null;
        music = new SoundPlayer("hit.mid");
        break;
      case 1:
        plantSprites = null;
        System.gc();
        plantSprites = loadSprites("stone", FrameTable.stoneFrames);
        obstacleSprites = null;
        System.gc();
        obstacleSprites = loadSprites("cactus", FrameTable.cactusFrames);
        carSprites = null;
        System.gc();
        carSprites = new Sprite[][] { loadSprites("BMW", FrameTable.bmwFrames), loadSprites("DoDo", FrameTable.dodoFrames), loadSprites("Orange", FrameTable.orangeFrames) };

        carTypes = null;
        System.gc();
        carTypes = new byte[] { 0, 0, 0 };
        flashSprites = null;
        System.gc();
        flashSprites = loadSprites("flash2", FrameTable.flash2Frames);
        music = null;
        music = new SoundPlayer("hit.mid");
        break;
      case 2:
        plantSprites = null;
        System.gc();
        plantSprites = loadSprites("stone", FrameTable.stoneFrames);
        obstacleSprites = null;
        System.gc();
        obstacleSprites = loadSprites("Bush", FrameTable.bushFrames);
        carSprites = null;
        System.gc();
        carSprites = new Sprite[][] { loadSprites("Orange", FrameTable.orangeFrames), loadSprites("DoDo", FrameTable.dodoFrames), loadSprites("Trike", FrameTable.trikeFrames) };

        carTypes = null;
        System.gc();
        // On level 2 only opponent type 2 has behaviour code 1, so it attacks from any distance.
        carTypes = new byte[] { 0, 0, 1 };
        flashSprites = null;
        System.gc();
        flashSprites = loadSprites("flash3", FrameTable.flash3Frames);
        music = null;
        music = new SoundPlayer("hit.mid");
        break;
      case 3:
        System.gc();
        plantSprites = null;
        System.gc();
        plantSprites = loadSprites("bak", FrameTable.bakFrames);
        System.gc();
        obstacleSprites = null;
        System.gc();
        obstacleSprites = loadSprites("Stolb", FrameTable.stolbFrames);
        System.gc();
        carSprites = null;
        System.gc();
        carSprites = new Sprite[][] { loadSprites("Trike", FrameTable.trikeFrames), loadSprites("Escort", FrameTable.escortFrames), loadSprites("Limuzin", FrameTable.limuzinFrames) };

        System.gc();
        carTypes = null;
        System.gc();
        // On level 3, types 0 and 2 have code 1 and attack from any distance; type 1 has code 2,
        // so its frames 5 and 8 get drawOpponent's -18 offset.
        carTypes = new byte[] { 1, 2, 1 };
        System.gc();
        flashSprites = null;
        System.gc();
        flashSprites = loadSprites("flash4", FrameTable.flash4Frames);
        System.gc();
        music = null;
        System.gc();
        music = new SoundPlayer("fire.mid");
        break;
    }

    System.gc();
    System.gc();
    System.out.println(" image " + Midlet.imageCount + "loaded)mem: " + " " + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory());

    // Marks assets as loaded so continueGame does not route through state 13 again.
    started = true;
  }

  // Each sprite is described by four shorts: x, y, width, height
  public static Sprite[] loadSprites(String name, short[] info) {
    Image image;
    Sprite[] sprites;
   
    System.gc();
    // A length that is not a multiple of 4 ends the application. Otherwise, for example, 12 shorts
    // yield three sprites, all cutting regions from the one image loaded here.
    if (info.length % 4 != 0) {
      System.exit(0);
    }
    image = GameUtil.loadImage("/" + name + ".png");
    sprites = new Sprite[info.length / 4];
    for (int index = 0; index < info.length / 4; index++) {
      sprites[index] = new Sprite(image, info[(4 * index)], info[(4 * index + 1)], info[(4 * index + 2)], info[(4 * index + 3)]);
    }

    image = null;
    System.gc();
    return sprites;
  }

  private boolean isSoundEnabled() {
    return SoundPlayer.isEnabled();
  }

  /**
   * Treats a roadside sprite as a 5 by 10 box at (x, y) and returns true only when that box
   * overlaps the bounds region.
   */
  private boolean isFreeSpot(int x, int y) {
    if (this.bounds.top >= y + 10) return false;
    if (this.bounds.left >= x + 5) return false;
    if (this.bounds.right <= x) return false;
    return this.bounds.bottom > y;
  }

  /**
   * Black screen with one line of text at (88, 104), drawn in the single frame of state 13.
   */
  private void drawTitleCard(Graphics graphics) {
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0);
    graphics.fillRect(0, 0, 176, 208);
    GameUtil.drawText(GameUtil.strings[101], graphics, 88, 104, 5, -1);
  }

  protected void onHide() {
    this.wasPaused = true;
  }

  /**
   * Returns one second to the countdown after the game was hidden, but not once the countdown has
   * run out.
   */
  protected void onShow() {
    if (this.wasPaused) {
      this.wasPaused = false;

      if (this.timeLeft > 0) {
        this.timeLeft += 1;
      }
    }
  }

  /**
   * At speed 5 or less the movement accumulators are cleared, so roadside objects, the station
   * and the nurse stop creeping.
   */
  private void resetScrollCounters() {
    if (speed <= 5) {
      stationAnim = 0;
      nurseAnim = 0;
      objectAnim = 0;
    }
  }
}
