public class LevelScreen extends SecretCodeScreen {
    public AudioSink content;

    public LevelScreen(Board board, int titleId, int subtitleId) {
        super(board, titleId, subtitleId);
    }

    /**
     * Restarts the content interpolator at 0 before unlocking. The cast fails if content is not an
     * Interpolator.
     */
    public void unlock() {
        GameUtil.startInterpolator(0, true, (Interpolator) this.content);
        super.unlock();
    }
}
