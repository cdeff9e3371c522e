/**
 * Camera that draws a tileset target shifted by scrollX, drawing nothing while no target is set.
 * load reads the target and then a scroll int from the frame stream. applyState key 7 exchanges
 * the scroll as 16.16 fixed point.
 */
public class ScrollSprite extends Camera {
  public int scrollX;
  public int[] offsets;
  public Asset target;
 
  public ScrollSprite() {
    this.offsets = GameUtil.allocInts(1);
  }
 
  public void draw(Canvas canvas) {
    if (target == null) {
      return;
    }
    GameUtil.drawScrolled(this.scrollX, canvas, x, y, (Tileset) target);
  }
 
  public void load(Frame frame) {
    image = null;
    super.load(frame);
    target = (Asset) GameUtil
        .parse((short) -56, true, false, frame);
    this.scrollX = GameUtil.readInt(frame.stream);
    GameUtil.setScroll(this.scrollX, this);
  }
 
  public void applyState(int key, boolean read, AudioSink target) {
    if (key == 7) {
      if (read) {
        final int[] offsets = this.offsets;
        for (int i = 0; i < 1; ++i) {
          final int[] array = offsets;
          final int index = i;
          array[index] = target.values[i];
          if (target.offsetFlag != 0) {
            array[index] += target.values[4 + i];
          }
        }
        // Only the integer part is applied: 196608 (3 << 16) gives scroll 3, with offset value 4
        // added first when offsetFlag is set.
        GameUtil.setScroll(offsets[0] >> 16, this);
      } else {
        // Writing stores scrollX in values[4] in the same fixed-point form.
        final int scrollx = this.scrollX << 16;
        final int[] packed = GameUtil.allocInts(1);
        packed[0] = scrollx;
        for (int j = 0; j < 1; ++j) {
          target.values[4 + j] = packed[j];
        }
      }
    } else {
      super.applyState(key, read, target);
    }
  }
}
