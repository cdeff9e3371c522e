/**
 * Base of every drawable element: a box in its parent's coordinates, a visibility flag, and a next
 * link that Group uses to chain siblings. Subclasses supply draw and may override the event,
 * command and activation hooks, whose defaults do nothing or return false. applyState lets an
 * AudioSink such as Interpolator read position, size, bounds or visibility as 16.16 fixed point
 * and later write animated values back.
 */
public abstract class Widget extends Node {

    public boolean visible;

    public Group parent;

    public Widget next;

    public short x;

    public short y;

    public short width;

    public short height;

    public Widget() {
        this.visible = true;
    }

    /**
     * Returns the widget itself; a Carousel returns its active item's resolve instead.
     */
    public Widget resolve() {
        return this;
    }

    public abstract void draw(Canvas canvas);

    public boolean handleEvent(Widget source, int id, int arg) {
        return false;
    }

    public boolean handleCommand(Widget source, int id, int arg) {
        return false;
    }

    /**
     * Deactivating the widget that is the game's rootWidget hands focus back to the MainCanvas.
     */
    public void setActive(boolean active) {
        if (!active) {
            MainCanvas main = GameUtil.registry.game;
            if (main.rootWidget == this) {
                GameUtil.setFocus((Widget) main, GameUtil.registry.game);
            }
        }
    }

    public void update() {
    }

    public void refresh() {
    }

    /**
     * With read true, sink values become widget changes; with read false, the widget's current
     * state goes into the sink. Ops outside 1 to 5 go to Node.applyState.
     */
    public void applyState(int op, boolean read, AudioSink sink) {
        if (read) {
            short first = 0;
            short second = 0;
            if (op == 1 || op == 2 || op == 3) {
                int[] values = sink.values;
                // Values are 16.16 fixed point, and >> 16 keeps the integer part; with offsetFlag
                // set, the baseline from values 4 onward is added first, e.g. 5.5 plus 10 gives
                // 15.
                if (sink.offsetFlag != 0) {
                    first = (short) ((values[0] + values[4]) >> 16);
                } else {
                    first = (short) (values[0] >> 16);
                }
                if (sink.offsetFlag != 0) {
                    second = (short) ((values[1] + values[5]) >> 16);
                } else {
                    second = (short) (values[1] >> 16);
                }
            }
            switch (op) {
                case 1:
                    GameUtil.setPosition(first, second, this);
                    return;
                case 2:
                    GameUtil.setSize(first, second, this);
                    return;
                case 3: {
                    // E.g. height 20 and second 40 give x 10; width 30 and first 50 give y 10.
                    short x = (short) ((second - this.height) / 2);
                    short y = (short) ((first - this.width) / 2);
                    GameUtil.setBounds(x, y, first, second, this);
                    return;
                }
                case 4: {
                    int[] values = sink.values;
                    short[] rect;
                    if (sink.offsetFlag != 0) {
                        rect = GameUtil.makeRect((short) ((values[0] + values[4]) >> 16), (short) ((values[1] + values[5]) >> 16), (short) ((values[2] + values[6]) >> 16), (short) ((values[3] + values[7]) >> 16));
                    } else {
                        rect = GameUtil.makeRect((short) (values[0] >> 16), (short) (values[1] >> 16), (short) (values[2] >> 16), (short) (values[3] >> 16));
                    }
                    GameUtil.setBounds(rect[0], rect[1], rect[2], rect[3], this);
                    return;
                }
                case 5: {
                    int[] values = sink.values;
                    int value;
                    if (sink.offsetFlag != 0) {
                        value = (values[0] + values[4]) >> 16;
                    } else {
                        value = values[0] >> 16;
                    }
                    // Only the low bit of the integer part decides visibility.
                    GameUtil.setVisible((value & 1) != 0, this);
                    return;
                }
                default:
                    break;
            }
        } else {
            switch (op) {
                case 1:
                    GameUtil.setValues(this.x, this.y, sink);
                    return;
                case 2:
                case 3:
                    GameUtil.setValues(this.width, this.height, sink);
                    return;
                // Stores the bounds as the baseline in values 4 to 7, which offsetFlag adds back
                // on read.
                case 4: {
                    int[] values = sink.values;
                    values[4] = this.x << 16;
                    values[5] = this.y << 16;
                    values[6] = this.width << 16;
                    values[7] = this.height << 16;
                    return;
                }
                case 5: {
                    boolean isVisible = this.visible;
                    int[] values = sink.values;
                    values[4] = (isVisible ? 1 : 0) << 16;
                    return;
                }
                default:
                    break;
            }
        }
        super.applyState(op, read, sink);
    }
}
