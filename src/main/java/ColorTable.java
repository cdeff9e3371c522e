public class ColorTable {
  public int[] colors;
  public ByteInput palette;
  public short size;
  public Bytes source;
 
  /**
   * The palette size comes from the header, followed by that many colours read as ints. A size of
   * 0 gives an empty array.
   */
  public ColorTable(Bytes data) {
    colors = null;
    source = new Bytes(data);
    palette = new ByteInput(source);
    ByteInput pal = palette;
    Frame frameData = new Frame();
    frameData.input = pal;
    // The two leading values are read and discarded
    GameUtil.readInt(frameData.input);
    GameUtil.readInt(frameData.input);
    size = GameUtil.readShort(frameData);
    colors = new int[size];
    for (int i = 0; i < size; i++) {
      int value = GameUtil.readInt(frameData.input);
      colors[i] =  (value);
    }
  }
}
