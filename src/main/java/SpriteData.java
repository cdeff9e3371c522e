/**
 * Pairs a tileset image with an array of frame values.
 */
public class SpriteData {
  public Tileset image;
  public short[] frames;
}
