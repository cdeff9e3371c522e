/**
 * Base for nodes driven through onTick. Each instance gets its own 12-int buffer.
 */
public abstract class AudioSink extends Node {
    public int[] values = GameUtil.allocInts(12);
    public byte offsetFlag;
    public Node node;
    public int primed;
    public byte index;
    public byte stage;

    public abstract void onTick(int position, int delta);
}
