/**
 * Widget drawn as a rectangle in its own red, green and blue through the canvas. Its key-8 state
 * carries that colour for animation.
 */
public class TransformItem extends Widget {
  public short blue;
  public boolean filled;
  public short green;
  public short red;
 
  public void draw(Canvas canvas) {
    canvas.blit(x, y, width, height, filled, red, green, blue);
  }
 
  public void applyState(int key, boolean read, AudioSink target) {
    if (8 != key) {
      super.applyState(key, read, target);
    } else {
      // Reading takes bits 8 to 23 of each value, adding offset values 4 to 6 first when
      // offsetFlag is set. Writing stores each component shifted left 8, so red 200 becomes 51200
      // and reads back as 200.
      if (read) {
        int[] values = target.values;
        short[] array = new short[3];
        if (target.offsetFlag != 0) {
          array[0] = (short) ((values[0] + values[4]) << 8 >> 16);
          array[1] = (short) ((values[1] + values[5]) << 8 >> 16);
          array[2] = (short) ((values[2] + values[6]) << 8 >> 16);
        } else {
          array[0] = (short) (values[0] << 8 >> 16);
          array[1] = (short) (values[1] << 8 >> 16);
          array[2] = (short) (values[2] << 8 >> 16);
        }
 
        GameUtil.applyColor(array, this);
      } else {
        short red = this.red;
        short green = this.green;
        short blue = this.blue;
        short[] array2 = new short[3];
        array2[0] = red;
        array2[1] = green;
        array2[2] = blue;
        int[] stored = target.values;
        stored[4] = array2[0] << 8;
        stored[5] = array2[1] << 8;
        stored[6] = array2[2] << 8;
      }
    }
  }
}
