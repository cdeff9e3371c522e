/**
 * Scrolls up to 16 items inside a target group, with optional left and right arrow tiles that show
 * whether more items lie out of view. handleEvent turns movement keys into a direction. For id
 * -120, select scrolls toward the next item beyond the view and clampSelection updates the arrows.
 * Carousel overrides select and handleKey to move a selection instead.
 */
public class ListContainer extends Group {

    public boolean wrap;

    public int count;

    public Widget[] items;

    public Tile rightItem;

    public Tile leftItem;

    public Group target;

    public boolean loop;

    public ListContainer() {
        this.items = new Widget[16];
        this.wrap = true;
    }

    /**
     * The item count read here must not exceed the 16 slots allocated in the constructor.
     */
    public void load(Frame reader) {
        super.load(reader);
        this.rightItem = (Tile) GameUtil.parse((short) 16, true, false, reader);
        this.leftItem = (Tile) GameUtil.parse((short) 16, true, false, reader);
        this.target = (Group) GameUtil.parse((short) 11, true, false, reader);
        this.wrap = GameUtil.readByte(reader.stream) != 0;
        this.loop = GameUtil.readByte(reader.stream) != 0;
        this.count = GameUtil.readInt(reader.stream);
        for (int i = 0; i < this.count; ++i) {
            Widget item = (Widget) GameUtil.parse((short) -57, true, false, reader);
            this.items[i] = item;
        }
        GameUtil.resetList(this);
    }

    /**
     * Needs at least one item; a negative offset for the first item shows the left arrow, and a
     * positive one for the last shows the right arrow.
     */
    public void clampSelection() {
        if (this.rightItem != null) {
            short[] array = new short[2];
            GameUtil.scrollOffset(array, this.items[0], false, this.target);
            GameUtil.setArrowVisible(array[1] < 0, this.leftItem);
            GameUtil.scrollOffset(array, this.items[this.count - 1], true, this.target);
            GameUtil.setArrowVisible(array[1] > 0, this.rightItem);
        }
    }

    /**
     * Direction 1 takes the first item offset past the view's forward edge, and any other
     * direction takes the last item past the back edge. A Counter scrolls by one line of its font
     * per step; other items are scrolled to. Returns false when no item lies beyond the view.
     */
    public boolean select(int n) {
        int n2 = -1;
        short[] array = new short[2];
        Widget[] items = this.items;
        if (n == 1) {
            for (int i = 0; i < this.count; ++i) {
                GameUtil.scrollOffset(array, items[i], true, this.target);
                if (array[1] > 0) {
                    n2 = i;
                    break;
                }
            }
        } else {
            for (int j = this.count - 1; j >= 0; --j) {
                GameUtil.scrollOffset(array, items[j], false, this.target);
                if (array[1] < 0) {
                    n2 = j;
                    break;
                }
            }
        }
        if (n2 >= 0) {
            if (items[n2] instanceof Counter) {
                GameUtil.scrollBy((short) 0, (short) (n * GameUtil.lineHeight(((Counter) items[n2]).source)), this.target);
            } else {
                Widget w = items[n2];
                boolean highlight = (n == 1);
                GameUtil.scrollTo(w, highlight, this.target);
            }
            this.clampSelection();
            return true;
        }
        return false;
    }

    public boolean handleKey(int n, byte b) {
        return false;
    }

    public boolean handleEvent(Widget w, int n, int n2) {
        // Only ids -122 to -120 are key events here; any other id goes straight to the parent.
        if (n < -122 || n > -120) {
            return super.handleEvent(w, n, n2);
        }
        int n3 = 0;
        byte b = (byte) n2;
        // Which key pair moves the selection depends on the wrap flag
        if (this.wrap) {
            if (b == 15) {
                n3 = -1;
            } else if (b == 16) {
                n3 = 1;
            }
        } else if (b == 13) {
            n3 = -1;
        } else if (b == 14) {
            n3 = 1;
        }
        if (n3 != 0) {
            // An empty list still consumes movement keys.
            if (this.count <= 0) {
                return true;
            }
            if (this.rightItem != null) {
                Tile tile = (n3 == 1) ? this.rightItem : this.leftItem;
                // The arrow lights for every id but -122, and only -120 scrolls; a failed scroll
                // falls through to handleKey and then the parent.
                boolean highlight = (n != -122);
                GameUtil.setTileActive(highlight, tile);
            }
            if (n == -120 && this.select(n3)) {
                return true;
            }
        }
        if (this.handleKey(n, b)) {
            return true;
        }
        return super.handleEvent(w, n, n2);
    }
}
