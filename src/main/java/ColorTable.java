public class ColorTable {
  public int[] colors;
  public ResourceFile file;
  public short size;
  public Bytes source;
 
  /**
   * The palette size comes from the header, followed by that many colours read as ints. A size of
   * 0 gives an empty array.
   */
  public ColorTable(Bytes data) {
    colors = null;
    source = new Bytes(data);
    file = new ResourceFile(source);
    ResourceFile pal = file;
    Frame frameData = new Frame();
    frameData.stream = pal;
    // The two leading values are read and discarded
    GameUtil.readInt(frameData.stream);
    GameUtil.readInt(frameData.stream);
    size = GameUtil.readShort(frameData);
    colors = new int[size];
    for (int i = 0; i < size; i++) {
      int value = GameUtil.readInt(frameData.stream);
      colors[i] =  (value);
    }
  }
}
