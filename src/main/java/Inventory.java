/*
 * Inventory acts as a clock node. Each tick advances position by the delta scaled by speed, then
 * passes the new position and scaled delta to every non-null listener. Null listener slots are
 * compacted after the listeners run whenever clearPending is set, even while halted.
 */
import java.util.Vector;

public class Inventory extends Node {
    public int phase;
    public boolean halted;
    public Vector listeners;
    /**
     * speed is 16.16 fixed point, so 65536 means 1.0 and the delta passes through unscaled.
     */
    public int speed = 65536;
    public boolean clearPending;
    public int position;

    public Inventory() {
        this.listeners = new Vector(0, 32);
        this.phase = 0;
    }

    public void onTick(int time, int delta) {
        if (!(this.halted || this.speed == 0)) {
            if (this.speed != 65536) {
                // scales the delta by the 16.16 fixed point speed, keeping the fraction in phase
                int scaled = (int) ((long) (delta << 16) * this.speed >> 16) + this.phase;
                delta = scaled >> 16;
                this.phase = scaled - (delta << 16);
            }
            this.position += delta;
            int position = this.position;
            int elapsed = delta;
            for (int index = 0; index < this.listeners.size(); index++) {
                Node listener = (Node) this.listeners.elementAt(index);
                if (listener != null) {
                    listener.onTick(position, elapsed);
                }
            }
        }
        if (this.clearPending) {
            Vector listeners = this.listeners;
            while (true) {
                int indexOf = listeners.indexOf(null);
                if (indexOf == -1) {
                    return;
                }
                // Each null slot is filled with the last element, then the last slot is removed,
                // so listener order is not kept.
                listeners.setElementAt((Node) listeners.elementAt(listeners.size() - 1), indexOf);
                listeners.removeElementAt(listeners.size() - 1);
            }
        }
    }
}
