/**
 * Holds decoding tables, counters and key bytes, with no behaviour of its own. The constructor and
 * the blocks initializer restate the Java defaults, so a new instance has every array field null
 * and quota at zero, and each table must be allocated before use.
 */
public class DecoderState {

    public byte[][] pageTable;

    public int value;

    public int frame;

    public int[] order;

    public int hashSize;

    public int level;

    public int depth;

    public int jumpCount;

    public int[] counts;

    public int[] masks;

    public int[] nodeIds;

    public int[] nextIndex;

    public int[] edges;

    public int[] indices;

    public byte[] weights;

    public int unit;

    public int rank;

    public int size;

    public int quota;

    public int anchor;

    public byte[][] blocks = (byte[][]) null;

    public byte[] gain;

    public byte[] key;

    public DecoderState() {
        this.indices = null;
        this.counts = null;
        this.edges = null;
        this.pageTable = (byte[][]) null;
        this.nextIndex = null;
        this.masks = null;
        this.nodeIds = null;
        this.order = null;
        this.quota = 0;
    }
}
