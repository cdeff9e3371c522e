/**
 * Takes its size from a parsed Header, hands that header's payload and a parsed byte array to
 * copyData, then keeps no payload of its own.
 */
public class SpriteLoader extends IconHeader {

    public void load(Frame reader) {
        Header that = (Header) GameUtil.parse((short) -21, true, false, reader);
        this.width = that.width;
        this.height = that.height;
        byte[] bytes = (byte[]) GameUtil.parse((short) 2, false, false, reader);
        GameUtil.copyData(that.payload, bytes, this);
        this.payload = null;
    }

}
