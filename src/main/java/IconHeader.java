/*
 * Reads an icon record from a Frame and rebuilds it into one buffer. A total length, palette
 * count, alpha length and keep flag come first and size the buffer that the chunk reads then fill.
 * The buffer and a parsed byte array go to GameUtil.copyData, and the buffer stays as payload only
 * when the flag byte is nonzero.
 */
import javax.microedition.lcdui.Image;

public class IconHeader extends Header {

    public Image icon;

    public void load(Frame reader) {
        int total = GameUtil.readInt(reader.stream);
        int dataLength = total;
        short paletteCount = GameUtil.readShort(reader);
        short alphaLength = GameUtil.readShort(reader);
        int keepData;
        if (GameUtil.readByte(reader.stream) != 0) {
            keepData = 1;
        } else {
            keepData = 0;
        }
        // Rebuilds the stored image into one contiguous buffer
        int headerLength = 33;
        // E.g. 4 palette entries give 12 plus 12 bytes and a base length of 57; an alpha length of
        // 10 then adds 22 and takes 14 off the data length.
        int paletteLength = paletteCount * 3;
        if (paletteCount > 0) {
            paletteLength += 12;
            headerLength = 33 + paletteLength;
        }
        if (alphaLength > 0) {
            headerLength += alphaLength + 12;
            dataLength = total - (alphaLength + 4);
        }
        byte[] copy = new byte[headerLength + (4 + dataLength - 21 + 10 + 4)];
        int offset = GameUtil.readChunk(reader, 17, copy, GameUtil.writeString("", copy, 0), this) + paletteLength;
        if (alphaLength > 0) {
            // Writes alphaLength as a four-byte big-endian value whose two high bytes are zero.
            copy[offset++] = 0;
            copy[offset++] = 0;
            copy[offset++] = (byte) (alphaLength >>> 8);
            copy[offset++] = (byte) (alphaLength & 0xff);
            offset = GameUtil.readChunk(reader, alphaLength + 4, copy, GameUtil.writeString("", copy, offset), this);
        }
        GameUtil.writeString("", copy,
                GameUtil.readChunk(reader, dataLength - 21, copy,
                        GameUtil.writeString("", copy, GameUtil.readChunk(reader, 4, copy, offset, this)), this));
        GameUtil.copyData(copy, (byte[]) GameUtil.parse((short) 2, false, false, reader), this);
        if (keepData == 0) {
            copy = null;
        }
        this.payload = copy;
    }

}
