public abstract class Canvas {
    public short[] palette;
    /**
     * Draw code reads clipX, blitWidth, blitHeight and stride as clip left, top, width and height.
     */
    public short stride;
    public short clipX;
    public int[] position;
    public short originX;
    public short originY;
    public short blitWidth;
    public short blitHeight;
    public boolean flipped;

    public abstract void blit(short x, short y, short width, short height,
            boolean clipped, int color, int offset, int mode);

    /**
     * dimensions needs at least three entries. palette becomes the rectangle from (0,0) with the
     * first two as width and height.
     */
    public Canvas(int[] dimensions) {
        this.position = new int[] { dimensions[0], dimensions[1], dimensions[2] };
        this.palette = GameUtil.makeRect((short) 0, (short) 0, (short) dimensions[0],
                (short) dimensions[1]);
    }
}
