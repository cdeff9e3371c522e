/**
 * ItemSelector holds 11 audio track slots and takes its focus from the session's first state. On
 * each tick after the sprite has loaded, it resets itself and pushes itself onto the game clock.
 */
public class ItemSelector extends Node {
    public TileFlags focus;
    public AudioTrack[] items = new AudioTrack[11];
    public int count;
    public int capacity = 11;
    public Frame target;
    public Frame sprite;

    public ItemSelector() {
        this.count = 11;
        this.focus = GameUtil.getSession().states[0];
    }

    public void onTick(int position, int delta) {
        if (this.sprite != null && this.sprite.loaded) {
            GameUtil.resetSelector(this);
            GameUtil.pushLayer(this, GameUtil.registry.game.clock);
        }
    }
}
