/**
 * Creating a Session registers it as registry.session. It starts with one entry slot, one index
 * and one fresh TileFlags state.
 */
public class Session {
    public AudioTrack[] entries;
    public int count;
    public TileFlags[] states = null;

    public int[] indices;

    public boolean dirty;

    public Session() {
        this.entries = new AudioTrack[1];
        this.indices = new int[1];
        GameUtil.registry.session = this;
        TileFlags[] created = new TileFlags[1];
        for (int i = 0; i < 1; i++) {
            created[i] = new TileFlags();
        }
        this.states = created;
    }
}
