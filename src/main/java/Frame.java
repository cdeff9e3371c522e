/**
 * Read context for resources: readers consume stream, while parsing fills items, children, table
 * and the counters.
 */
public class Frame {
  public int tableIndex;
  public ResourceFile stream;
  public Object[] items;
  public short count;
  public int timer;
  public int offset;
  public ColorTable table;
  public Object[] extras;
  public int flags;
  public boolean loaded;
  public Frame[] children;
  public int depth;
  public int size;
  public boolean shared;
}
