/**
 * Draws an image once, or tiled across the area when either repeat flag is set.
 */
public class Camera extends Widget {
    /**
     * When both repeat flags are false, draw makes a single drawImage call with the widget's width
     * and height. When either flag is set, the image is tiled across the area.
     */
    public boolean repeatX;
    public boolean repeatY;
    public Header image;

    public void draw(Canvas g) {
        Header image = this.image;
        if (image == null) {
            return;
        }
        if (!this.repeatX && !this.repeatY) {
            GameUtil.drawImage(image, this.x,
                    this.y, (short) 0, (short) 0, this.width,
                    this.height, g);
            return;
        }
        // The tiled path first intersects the widget rectangle, in screen coordinates, with the
        // canvas clip rectangle. It then draws only the tile columns that reach the visible part.
        short tileWidth = this.image.width;
        short tileHeight = this.image.height;
        short x = this.x;
        short y = this.y;
        short areaWidth = this.width;
        short areaHeight = this.height;
        short screenX = (short) (x + g.originX);
        short screenY = (short) (y + g.originY);
        short clipLeft = screenX;
        short clipTop = screenY;
        int clipRight = g.clipLeft + g.clipWidth;
        int right = screenX + areaWidth;
        int clipBottom = g.clipTop + g.clipHeight;
        int bottom = screenY + areaHeight;
        if (g.clipLeft > screenX)
            clipLeft = g.clipLeft;
        if (g.clipTop > screenY)
            clipTop = g.clipTop;
        if (clipRight < right)
            right = clipRight;
        if (clipBottom < bottom)
            bottom = clipBottom;
        short visibleWidth = (short) (right - clipLeft);
        short visibleHeight = (short) (bottom - clipTop);
        // An empty intersection draws nothing, and flipped is left untouched.
        if (visibleWidth > 0 && visibleHeight > 0) {
            // fullHeight is true only when no rows of the widget are cut off at the top or bottom
            // by the clip.
            boolean fullHeight = screenY == clipTop
                    && (short) (screenY + areaHeight - 1) == (short) (clipTop + visibleHeight - 1);
            short lastX = (short) (clipLeft + visibleWidth - 1);
            int skipped = clipLeft - screenX;
            int firstColumn = 0;
            // Whole columns hidden left of the clip are skipped. With tileWidth 16 and skipped 40,
            // firstColumn is 2. Drawing then starts 32 px right of screenX, and 8 px of that tile
            // are still hidden.
            if (skipped > 0)
                firstColumn = skipped / tileWidth;
            int columns = 0;
            int columnX = screenX + firstColumn * tileWidth;
            int drawY = y;
            int startX = columnX - g.originX;
            // This counts the columns needed to reach lastX. If the visible width is 30 starting
            // at that clip edge, lastX is screenX+69, so columns become 3.
            while (columnX <= lastX) {
                columnX += tileWidth;
                columns++;
            }
            short visibleLeft = (short) (clipLeft - g.originX);
            short visibleRight = (short) (lastX - g.originX);
            for (int row = 0; row < areaHeight; row += tileHeight) {
                int drawX = startX;
                // The last row is cut to the area left. With areaHeight 50 and tileHeight 16, row
                // 48 gets rowHeight 2. Columns are cut the same way using drawn.
                short rowHeight = (short) (areaHeight - row);
                if (tileHeight < rowHeight)
                    rowHeight = tileHeight;
                int drawn = firstColumn * tileWidth;
                for (int column = 0; column < columns; column++) {
                    short columnWidth = (short) (areaWidth - drawn);
                    if (tileWidth < columnWidth)
                        columnWidth = tileWidth;
                    // The flipped flag is set per tile. It is true only when fullHeight holds and
                    // the tile lies wholly inside the visible horizontal range, compared in widget
                    // coordinates. It is cleared after the loop.
                    g.flipped = fullHeight && drawX >= visibleLeft && drawX + tileWidth < visibleRight;
                    GameUtil.drawImage(image, (short) drawX,
                            (short) drawY,
                            (short) 0, (short) 0,
                            columnWidth, rowHeight,
                            g);
                    drawX += tileWidth;
                    drawn += columnWidth;
                }
                drawY += tileHeight;
            }
            g.flipped = false;
        }
    }

    public void load(Frame frame) {
        GameUtil.readWidget(frame, this);
        this.image = (Header) GameUtil.parse((short) -21,
                        true, false, frame);
        this.repeatX = GameUtil.readByte(frame.stream) != 0;
        this.repeatY = GameUtil.readByte(frame.stream) != 0;
        // The third and fourth flag bytes are read and discarded. This still moves the stream past
        // them before finishLoad.
        if (GameUtil.readByte(frame.stream) != 0) {
        }
        if (GameUtil.readByte(frame.stream) != 0) {
        }
        GameUtil.finishLoad(frame);
    }
}
