public class ColorTable {
  public int[] offsets;
  public ResourceFile file;
  public short size;
  public Bytes source;
 
  /**
   * The frame count comes from the header, followed by the pack offset of each frame as an int. A
   * count of 0 gives an empty array.
   */
  public ColorTable(Bytes data) {
    offsets = null;
    source = new Bytes(data);
    file = new ResourceFile(source);
    ResourceFile pal = file;
    Frame frameData = new Frame();
    frameData.stream = pal;
    // The two leading values are read and discarded
    GameUtil.readInt(frameData.stream);
    GameUtil.readInt(frameData.stream);
    size = GameUtil.readShort(frameData);
    offsets = new int[size];
    for (int i = 0; i < size; i++) {
      int value = GameUtil.readInt(frameData.stream);
      offsets[i] =  (value);
    }
  }
}
