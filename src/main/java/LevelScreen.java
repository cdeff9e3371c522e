/**
 * On unlock, content is started as an Interpolator at 0 before the inherited unlock runs. content
 * must be an Interpolator.
 */
public class LevelScreen extends SecretCodeScreen {
    public AudioSink content;

    public LevelScreen(Board board, int type, int slot) {
        super(board, type, slot);
    }

    public void unlock() {
        GameUtil.startInterpolator(0, true, (Interpolator) this.content);
        super.unlock();
    }
}
