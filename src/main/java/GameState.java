/**
 * Holds one game's state: score, lives, level, timing, rating ranges, tile map and byte tables.
 * The constructor creates session, step and countdown from this object. It then sets seven
 * threshold values and starting defaults such as three lives, and calls loadLevel with a null
 * source.
 */
public class GameState {
  public GameUtil session;
  public int lives;
  public int bonus;
  public int delay;
  public boolean finished;
  public int[][][] tileMap;
  public ByteTables tables;
  public Countdown countdown;
  public int speed;
  public boolean demoMode;
  public short[] thresholds;
  public DecoderState decoder;
  public boolean cheatEnabled;
  public int score;
  public int rangeStart;
  public int elapsed;
  public int selected;
  public int level;
  public int rangeEnd;
  public int counter;
  public int targetRating;
  public StepData step;
  public int depth;
 
  public GameState() {
    thresholds = new short[7];
    tileMap = new int[8][3][2];
    tables = new ByteTables();
    session = new GameUtil(this);
    counter = 0;
    level = -1;
    lives = 3;
    targetRating = -1;
    delay = 1500;
    score = 0;
    selected = -1;
    speed = 1;
    step = new StepData();
    countdown = new Countdown(this);
    thresholds[0] = 1000;
    thresholds[1] = 1516;
    thresholds[2] = 1044;
    thresholds[3] = 1036;
    thresholds[4] = 4;
    thresholds[5] = 4;
    thresholds[6] = 528;
    // Runs last, once every field above has its starting value.
    GameUtil.loadLevel(null, true, this);
  }
}
