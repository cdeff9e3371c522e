/**
 * No-op applyState and onTick hooks that subclasses such as Widget override.
 */
public class Node {

    public void applyState(int n, boolean load, AudioSink sink) {
    }

    public void onTick(int time, int delta) {
    }
}
