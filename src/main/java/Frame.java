/**
 * Loaded resource block with its input stream, items and child frames.
 */
public class Frame {
  public int id;
  public ByteInput input;
  public Object[] items;
  public short count;
  public int timer;
  public int offset;
  public ColorTable colors;
  public Object[] extras;
  public int flags;
  public boolean loaded;
  public Frame[] children;
  public int depth;
  public int size;
  public boolean shared;
}
