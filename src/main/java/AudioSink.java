/**
 * Base for nodes driven through onTouch. Each instance gets its own 12-int buffer.
 */
public abstract class AudioSink extends Node {
    public int[] buffer = GameUtil.newIntArray(12);
    public byte flags;
    public Node next;
    public int delay;
    public byte priority;
    public byte state;

    public abstract void onTouch(int position, int delta);
}
