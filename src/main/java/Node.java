public class Node {

    public void applyState(int n, boolean load, AudioSink sink) {
    }

    public void onTouch(int x, int y) {
    }
}
