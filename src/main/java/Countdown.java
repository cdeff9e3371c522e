/**
 * Specialises the base timer. reset draws variant from initialTime and zeroes the hit, miss and
 * combo counts, and tryAdvance answers -1 for blocked values. Each tick fires event 1 when the
 * clock crosses a whole second, unless variant is 1. isFinished stays false.
 */
public class Countdown extends GameUtil {
  public void reset() {
    super.reset();
    variant = this.initialTime();
    GameUtil.resetTimer(this);
    this.hitCount = 0;
    this.missCount = 0;
    this.comboCount = 0;
  }
 
  public int initialTime() {
    final int value = GameUtil.randomInt((short) 2, (short) 3);
    return value;
  }
 
  public Countdown(GameState c) {
    this(c, 0);
  }
 
  public int tryAdvance(int index, int value, int flags) {
    if (GameUtil.isBlocked(value))
      return -1;
    return super.tryAdvance(index, value, flags);
  }
 
  public Countdown(GameState c, int current) {
    super(c, current);
    this.variant = 0;
  }
 
  public boolean isFinished() {
    return false;
  }
 
  public int tickWithAlert(int delta, StepData step) {
    int result = super.tickWithAlert(delta, step);
    // Signal each time the clock crosses a whole second
    if (1 != this.variant && this.running) {
      // Example: clockMs 2100 with delta 200 compares 2 with 1, so event 1 fires.
      if (this.clockMs / 1000 > (this.clockMs - delta) / 1000)
        GameUtil.fireEvent(1, true, this);
    }
    return result;
  }
 
  public int interval() {
    return 500;
  }
}
