/**
 * Base for loaded images: size in pixels and an optional raw payload.
 */
public abstract class Header {

    public short width;

    public short height;

    public byte[] payload;

    public Header() {
        this.payload = null;
    }
}
