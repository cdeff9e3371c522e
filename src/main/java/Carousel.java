/**
 * Moves one active item through a list of Tile items, can skip disabled ones, and can pick an item
 * by hotkey. current starts at -1, meaning no item, until load or a move sets one through
 * GameUtil.setActiveItem; resolve then hands off to that item.
 */
public class Carousel extends ListContainer {

    public boolean stopAtStart;

    public int current;

    public boolean skipDisabled;

    public Carousel() {
        this.current = -1;
        this.skipDisabled = true;

        this.wrap = false;
    }

    public void clampSelection() {
    }

    /**
     * After the list data, the stream holds the saved index and then the two flag bytes; a
     * negative saved index leaves current at -1.
     */
    public void load(Frame reader) {
        super.load(reader);

        int restored = GameUtil.readInt(reader.stream);
        this.skipDisabled = GameUtil.readByte(reader.stream) != 0;
        this.stopAtStart = GameUtil.readByte(reader.stream) != 0;
        if (restored >= 0) {
            GameUtil.setActiveItem(restored, false, this);
        }
    }

    /**
     * Steps from current by delta and wraps only when stopAtStart is set. E.g. count 5, current 3,
     * delta 1, item 4 disabled: 4 is skipped, 5 wraps to 0, and without stopAtStart the move falls
     * back to 3. Always returns true.
     */
    public boolean select(int delta) {
        int initial = this.current;
        int value = initial;
        int count = this.count;
        boolean stopAtStart = this.stopAtStart;
        boolean skipDisabled = this.skipDisabled;

        do {
            value += delta;
            int newValue = value;
            if (value < 0) {
                value = count - 1;
            }
            if (value >= count) {
                value = 0;
            }
            if (stopAtStart) {
                if (value == initial) {
                    break;
                }
            } else if (value != newValue) {
                // Without wrapping, stay on the item the move started from
                value = initial;
                break;
            }
        } while (skipDisabled && !((Tile) this.items[value]).enabled);

        GameUtil.setActiveItem(value, true, this);
        return true;
    }

    /**
     * Activates the first Tile whose hotkey equals b, and counts disabled tiles only when
     * skipDisabled is off; event id -122 marks the tile inactive, any other id marks it active.
     */
    public boolean handleKey(int n, byte b) {

        for (int i = 0; i < this.count; i++) {
            Tile tile = (Tile) this.items[i];
            if ((tile.enabled || !this.skipDisabled) && b == tile.hotkey) {
                GameUtil.setActiveItem(i, true, this);

                GameUtil.setTileActive(n != -122, tile);
                return true;
            }
        }
        return false;
    }

    public Widget resolve() {
        if (this.current == -1) {
            return this;
        }
        return GameUtil.getItem(this.current, (ListContainer) this).resolve();
    }
}
