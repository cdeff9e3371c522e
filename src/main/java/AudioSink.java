/**
 * Base for nodes driven through onTouch. Each instance gets its own 12-int buffer.
 */
public abstract class AudioSink extends Node {
    public int[] values = GameUtil.allocInts(12);
    public byte offsetFlag;
    public Node node;
    public int primed;
    public byte index;
    public byte stage;

    public abstract void onTouch(int position, int delta);
}
