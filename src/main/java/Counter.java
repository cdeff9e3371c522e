/**
 * Counter draws the text held in stream with the glyph source. When playing with more than one
 * frame, it draws lines one at a time. Line i spans offsets[i] to offsets[i+1], and frames[i] is
 * passed to alignX for that line. Otherwise it draws the whole text once, aligned with frames[0].
 * update ticks the counter through tickCounter while visible and playing. refresh triggers a
 * relayout when frameTime has drifted from the width.
 */
public class Counter extends Widget {
    public byte mode;

    public Bytes stream;
    public SpriteData source;
    public short frameCount;
    public short[] offsets;
    public short frameTime;
    public short frameIndex;
    public boolean playing;
    public short[] frames;

    public Counter() {
        this.stream = new Bytes();
        this.mode = (byte) 0;
        // frameCount starts at 1, so draw takes the single-line path until the count grows.
        this.frameCount = (short) 1;
    }

    public void draw(Canvas g) {
        Bytes text = this.stream;
        SpriteData source = this.source;
        // Nothing is drawn when the text's first byte is zero or no source is set.
        if (text.data[0] != 0 && source != null) {
            if (this.playing && this.frameCount > 1) {
                short[] offsets = this.offsets;
                short count = this.frameCount;
                short x = this.x;
                short y = this.y;
                short areaWidth = this.width;
                short areaHeight = this.height;
                short first = this.frameIndex;
                byte mode = this.mode;
                short[] frames = this.frames;
                if (source != null) {
                    int lineHeight = GameUtil.lineHeight(source);
                    short screenX = (short) (x + g.originX);
                    // Vertical alignment uses the height of the lines from frameIndex to the end.
                    // With lineHeight 10, count 5 and first 2, the block is 30 px tall.
                    short shiftY = (short) (g.originY + GameUtil.alignY(mode, areaHeight, (short) (lineHeight * (count - first))));
                    short top = (short) (y + shiftY);
                    boolean insideX = screenX >= g.clipLeft
                            && (short) (screenX + areaWidth - 1) <= (short) (g.clipLeft + g.clipWidth - 1);
                    short clipTop = g.clipTop;
                    short clipBottom = (short) (g.clipTop + g.clipHeight - 1);
                    short bottom = (short) (top + areaHeight - 1);
                    // Lines above the clip are skipped. If hidden is 25 and lineHeight is 10, line
                    // becomes first+2, the first line that is at least partly visible.
                    int hidden = clipTop - top;
                    int line = first;
                    int visibleTop = top;
                    if (hidden > 0) {
                        visibleTop = top + hidden;
                        line = first + hidden / lineHeight;
                    }
                    // If every line lies above the clip, the method falls through to the final
                    // return without drawing.
                    if (line <= count - 1) {
                        short visibleBottom = bottom;
                        if (bottom > clipBottom)
                            visibleBottom = clipBottom;
                        short drawY = (short) (top - g.originY + (line - first) * lineHeight);
                        int lowest = visibleTop - shiftY;
                        int highest = visibleBottom - shiftY;
                        int index = line;
                        int lineTop = y + (line - first) * lineHeight;
                        int lineBottom;
                        // draws one line per frame until the clip area is left
                        do {
                            lineBottom = lineTop + lineHeight;
                            // flipped is true only for a line lying wholly inside the clip, both
                            // horizontally and vertically.
                            g.flipped = insideX && lineTop >= lowest && lineBottom - 1 <= highest;
                            // offsets needs count+1 entries, because each line's length is the
                            // distance to the next start offset.
                            int length = offsets[index + 1] - offsets[index];
                            GameUtil.drawText(g, text,
                                    (short) (x + GameUtil.alignX(mode, areaWidth, frames[index])),
                                    drawY, offsets[index], length, source);
                            drawY += lineHeight;
                            index++;
                            lineTop = lineBottom;
                        } while (index < count && lineBottom <= highest);
                        g.flipped = false;
                        return;
                    }
                }
            } else {
                short x = this.x;
                short y = this.y;
                short areaWidth = this.width;
                short areaHeight = this.height;
                byte mode = this.mode;
                int length = GameUtil.dataLength(this.stream.data);
                short start = this.frames[0];
                if (text.data[0] != 0) {
                    short screenX = (short) (x + g.originX);
                    short screenY = (short) (y + g.originY);
                    short clipLeft = g.clipLeft;
                    short clipTop = g.clipTop;
                    short clipWidth = g.clipWidth;
                    short clipHeight = g.clipHeight;
                    // When the text box lies wholly in the clip, flipped is set. A box that only
                    // partly overlaps is drawn with flipped false. A box with no overlap returns
                    // without drawing.
                    boolean inside = screenX >= clipLeft && screenY >= clipTop
                            && (short) (screenX + areaWidth - 1) <= (short) (clipLeft + clipWidth - 1)
                            && (short) (screenY + areaHeight - 1) <= (short) (clipTop + clipHeight - 1);
                    if (inside) {
                        g.flipped = true;
                    } else {
                        boolean overlaps = screenX + areaWidth >= clipLeft && screenY + areaHeight >= clipTop
                                && clipLeft + clipWidth >= screenX && clipTop + clipHeight >= screenY;
                        if (!overlaps)
                            return;
                    }
                    int lineHeight = GameUtil.lineHeight(source);
                    GameUtil.drawText(g, text,
                            (short) (x + GameUtil.alignX(mode, areaWidth, (short) start)),
                            (short) (y + GameUtil.alignY(mode, areaHeight, (short) lineHeight)),
                            0, length, source);
                    g.flipped = false;
                }
            }
            return;
        }
    }

    public void update() {
        if (this.visible && this.playing)
            GameUtil.tickCounter(this);
        super.update();
    }

    public void refresh() {
        // Relayout runs only while playing, and only when frameTime no longer equals the width.
        if (this.playing && this.frameTime != this.width) {
            // relayout is called here and not from update.
            GameUtil.relayout(this);
        }
    }
}
