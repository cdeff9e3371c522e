public abstract class Canvas {
    public short[] bounds;
    public short clipHeight;
    public short clipLeft;
    public int[] position;
    public short originX;
    public short originY;
    public short clipTop;
    public short clipWidth;
    public boolean flipped;

    public abstract void blit(short x, short y, short width, short height,
            boolean filled, int red, int green, int blue);

    /**
     * dimensions needs at least three entries. bounds becomes the rectangle from (0,0) with the
     * first two as width and height.
     */
    public Canvas(int[] dimensions) {
        this.position = new int[] { dimensions[0], dimensions[1], dimensions[2] };
        this.bounds = GameUtil.makeRect((short) 0, (short) 0, (short) dimensions[0],
                (short) dimensions[1]);
    }
}
