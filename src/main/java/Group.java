/**
 * Holds children as a linked list through next, scrolls them by scrollX and scrollY, and can clip
 * them to its own box. load reads fields and children from a Frame, setActive spreads the flag
 * down the tree, and draw shifts the canvas origin around the children and restores it afterwards.
 */
public class Group extends Widget {

    public Widget children;

    public Widget focus;

    public byte kind;

    public boolean clipping;

    public short scrollY;

    public short scrollX;

    public void setActive(boolean active) {
        super.setActive(active);
        Widget w = this.children;
        while (w != null) {
            w.setActive(active);
            w = w.next;
        }

        // Posts -123 after the children are updated, with 1 for active and 0 for inactive.
        GameUtil.postEvent(this, -123, (active ? 1 : 0), this);
    }

    public void load(Frame reader) {
        // The read order must match the stream: widget data, scroll x and y, clip flag, kind,
        // child count, then each child.
        GameUtil.readWidget(reader, this);
        this.scrollX = GameUtil.readShort(reader);
        this.scrollY = GameUtil.readShort(reader);
        this.clipping = GameUtil.readByte(reader.stream) != 0;
        this.kind = GameUtil.readByte(reader.stream);
        short n = GameUtil.readShort(reader);
        for (int i = 0; i < n; ++i) {
            GameUtil.attach(this, (Widget) GameUtil.parse((short) -57, true, false, reader));
        }
    }

    public void draw(Canvas canvas) {
        // Children draw relative to the scrolled content, so a group at x 30 scrolled by 10 moves
        // the origin by 20.
        short offsetX = (short) (this.x - this.scrollX);
        short offsetY = (short) (this.y - this.scrollY);

        canvas.originX += offsetX;
        canvas.originY += offsetY;
        if (this.clipping) {
            // Intersect the current clip with this group's visible area
            short clipX = (short) (canvas.clipLeft - canvas.originX);
            short clipY = (short) (canvas.clipTop - canvas.originY);
            short clipW = canvas.clipWidth;
            short clipH = canvas.clipHeight;

            short rectX = this.scrollX;
            short rectY = this.scrollY;
            int clipRight = clipX + clipW;
            int right = rectX + this.width;
            int clipBottom = clipY + clipH;
            int bottom = rectY + this.height;

            // The clip and the visible area are both local, the area spanning scrollX to scrollX
            // plus width; e.g. a clip of -20 to 220 and an area of 10 to 110 give a 100-wide clip
            // at 10.
            if (clipX > rectX) {
                rectX = clipX;
            }
            if (clipY > rectY) {
                rectY = clipY;
            }
            if (clipRight < right) {
                right = clipRight;
            }
            if (clipBottom < bottom) {
                bottom = clipBottom;
            }
            short rectW = (short) (right - rectX);
            short rectH = (short) (bottom - rectY);

            // An empty intersection skips the children, and the earlier clip is restored in the
            // same local coordinates.
            if (rectW > 0 && rectH > 0) {
                GameUtil.setClip(rectX, rectY, rectW, rectH, canvas);
                GameUtil.drawChildren(canvas, this);
                GameUtil.setClip(clipX, clipY, clipW, clipH, canvas);
            }
        } else {
            GameUtil.drawChildren(canvas, this);
        }
        canvas.originX -= offsetX;
        canvas.originY -= offsetY;
    }
}
