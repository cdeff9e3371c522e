/**
 * Tile is a group that loads an owner widget and four one-byte fields after the group's own data.
 * resolve returns the owner only when hasOwner is set and an owner was loaded. Messages -122 to
 * -120 whose argument's low byte is 17 switch the tile's active state. -122 turns it off and the
 * other two turn it on.
 */
public class Tile extends Group {
    public boolean shown;
    public Widget owner;
    public boolean hasOwner;
    public byte action;
    public byte hotkey;
    public boolean enabled;
    public boolean toggle;

    public void load(Frame frame) {
        super.load(frame);
        this.owner = (Widget) GameUtil.parse((short) -57, true, false, frame);
        this.hasOwner = GameUtil.readByte(frame.stream) != 0;
        this.shown = GameUtil.readByte(frame.stream) != 0;
        this.enabled = GameUtil.readByte(frame.stream) != 0;
        this.hotkey = GameUtil.readByte(frame.stream);
        this.action = GameUtil.readByte(frame.stream);
    }

    public Widget resolve() {
        return this.hasOwner && this.owner != null ? this.owner : this;
    }

    public boolean handleEvent(Widget widget, int message, int arg) {
        // Only the low 8 bits of arg are compared, so arg 273 matches 17 as well.
        if (message < -122 || message > -120 || (byte) arg != 17) {
            return super.handleEvent(widget, message, arg);
        }
        GameUtil.setTileActive(message != -122, this);
        return true;
    }
}
