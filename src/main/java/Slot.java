/**
 * Slot holds a rectangle with depth and offset. All its int fields start at zero.
 */
public class Slot {
    public int depth;
    public int height;
    public int x;
    public int width;
    public int offset = 0;
    public int y;

    public Slot() {
        this.x = 0;
        this.height = 0;
        this.y = 0;
    }
}
