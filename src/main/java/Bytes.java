/**
 * Wraps a byte array that GameUtil.setBytes fills from a given array, from another Bytes, or from
 * a number encoded by GameUtil.encodeInt. Each numeric constructor encodes into a 16-byte scratch
 * buffer. It then keeps only the span from the returned start index to the buffer's end, so an
 * encoding that starts at index 13 yields a 3-byte array.
 */
public class Bytes
{
        public byte[] data;
        
        public Bytes()
        {
            GameUtil.setBytes(new byte[]{0}, 0, 0, this);
        }
        
        public Bytes(final Bytes o) {
            GameUtil.setBytes(o.data, 0, GameUtil.dataLength(o.data), this);
        }
        
        public Bytes(final byte b) {
            byte[] buffer = new byte[16];
            int start = GameUtil.encodeInt(buffer, b);
            GameUtil.setBytes(buffer, start, 16 - start, this);
        }
        
        public Bytes(final short s) {
            byte[] buffer = new byte[16];
            int start = GameUtil.encodeInt(buffer, s);
            GameUtil.setBytes(buffer, start, 16 - start, this);
        }
        
    public Bytes(byte bytes[]) {
        GameUtil.setBytes(bytes, 0, GameUtil.dataLength(bytes), this);
    }
        
        /**
         * Two instances are equal when their dataLength counts match and those leading bytes
         * agree; a null or non-Bytes argument gives false.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof Bytes)) {
                return false;
            }
            Bytes bytes = (Bytes) obj;
            int n = GameUtil.dataLength(this.data);
            if (GameUtil.dataLength(bytes.data) == n) {
                for (int i = 0; i < n; ++i) {
                    if (this.data[i] != bytes.data[i]) {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
        
        public Bytes(final int n) {
            byte[] buffer = new byte[16];
            int start = GameUtil.encodeInt(buffer, n);
            GameUtil.setBytes(buffer, start, 16 - start, this);
        }
        
}
