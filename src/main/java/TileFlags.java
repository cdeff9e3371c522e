/**
 * Per-tile flags with an owning track; tileId starts at 255.
 */
public class TileFlags {
  public short tileId = 255;
  public boolean solid;
  public AudioTrack owner;
  public boolean visible;
  public boolean dirty;
}
