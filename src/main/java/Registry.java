/*
 * Global holder for pending frames, session, game canvas, state and midlet.
 */
import java.util.Vector;

public class Registry {

    public Vector pendingFrames = new Vector(0, 32);

    public Session session;

    public MainCanvas game;

    public int state;

    public Dakar midlet;
}
