/**
 * Wraps a resource as a byte buffer with a read offset. Format 0 loads the whole resource, and
 * valid is true only when the checksum of bytes 4 onward equals the int read at the start. Formats
 * 1 and 2 allocate an empty buffer of endOffset bytes (1024 by default) with offset and end at 4,
 * past the first four bytes.
 */
public class ResourceReader {
  public byte format;
  public int length;
  public boolean valid;
  public int end;
  public Bytes source;
  public byte[] data;
  public int offset;
  public int cursor;
  public byte[] buffer;
 
  public ResourceReader(Bytes source, byte format) {
    this(source, format, 1024);
  }
 
  public ResourceReader(Bytes source, byte format, int endOffset) {
    this(source, format, endOffset, true);
  }
 
  public ResourceReader(Bytes source, byte format, int endOffset, boolean b) {
    buffer = new byte[4];
    this.format = format;
    cursor = -1;
    this.source = new Bytes(source);
    switch (this.format) {
      case 0: {
        int n = -1;
        data = GameUtil.readResource(this.source, null,
            0, false);
        if (null != data) {
          n = length = data.length;
          end = (cursor = this.length);
          offset = 4;
        }
        // A missing resource leaves n at -1, so valid is false.
        if (-1 == n)
          valid = false;
        else {
          // The first four bytes hold a checksum of the rest
          long sum = GameUtil.checksum(data, 4,
              end - 4);
          // readHeaderInt runs with offset 0, the start of the data, and offset returns to 4 after
          // it; the long sum is cut to its low 32 bits for the comparison.
          offset = 0;
          int intFix = (int) sum;
          int stored = GameUtil.readHeaderInt(this);
          offset = 4;
          valid = (intFix == stored);
        }
        break;
      }
      case 1:
      case 2: {
        length = endOffset;
        data = new byte[length];
        cursor = 0;
        offset = 4;
        end = offset;
        valid = true;
        break;
      }
    }
  }
}
