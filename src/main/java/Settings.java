/**
 * Fixed table of twelve Slot objects, all created up front so none is null, plus a cursor,
 * counters, offsets, flags and a default timeoutMs of 1500.
 */
public class Settings {

    public int cursor;

    public int lastIndex;

    public int usedCount;

    public int capacity;

    public int flags;

    public int timeoutMs;

    public int offsetX;

    public int offsetY;

    public Slot[] slots;

    public Settings() {
        this.slots = new Slot[12];
        this.capacity = 12;
        this.cursor = 0;
        this.offsetX = 0;
        this.offsetY = 0;
        this.flags = 0;
        this.usedCount = 0;
        this.timeoutMs = 1500;
        for (int i = 0; i < 12; ++i) {
            this.slots[i] = new Slot();
        }
    }
}
