import java.util.Vector;

public class Registry {

    public Vector queue = new Vector(0, 32);

    public Controller controller;

    public MainCanvas canvas;

    public int state;

    public Dakar midlet;
}
