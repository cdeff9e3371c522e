/**
 * This asset holds a short array and one Header layer.
 */
public class Tileset extends Asset {
    public short[] data;
    public Header layer;
}
