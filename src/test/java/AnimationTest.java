/*
 * Checks two parts of the animation system: a clock that turns raw ticks into listener positions
 * with a 16.16 fixed-point speed, and keyframe interpolators that write blended values into a
 * camera's position, a rectangle's colour and a sprite's scroll offset. The interpolator cases
 * build their parameters through one helper and then call onTick with absolute times, asserting
 * the value written at each time.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AnimationTest {
    @Test
    @SuppressWarnings("unchecked")
    public void clockScalesTimeBy1616SpeedAndCarriesTheFraction() {
        Inventory clock = new Inventory();
        Inventory listener = new Inventory();
        clock.listeners.addElement(listener);
        // 32768 is half of 1 << 16, so each tick of 3 gives 1.5 steps: the first call moves to 1
        // and keeps the half, and the second call adds 1.5 + 0.5 = 2, which gives 3.
        clock.speed = 32768;
        clock.onTick(0, 3);
        assertEquals(1, listener.position);
        clock.onTick(0, 3);
        assertEquals(3, listener.position);
        clock.halted = true;
        // While halted, a tick must not move the listener at all, so the position stays at 3.
        clock.onTick(0, 3);
        assertEquals(3, listener.position);
    }

    /**
     * Lays out the parameter array as count, values per key, a zero slot, bits, blend and loop,
     * followed by all key times and then the values of each key in turn, and binds the result to
     * the node under the given key.
     */
    private Interpolator animation(Node node, int key, int bits, int blend, int loop, int count,
            int... timesAndValues) {
        Interpolator a = new Interpolator();
        short[] p = new short[6 + timesAndValues.length];
        p[0] = (short) count;
        // Whatever is left after the count times is split evenly over the keys, e.g. 6 numbers
        // with 2 keys give (6 - 2) / 2 = 2 values per key.
        p[1] = (short) ((timesAndValues.length - count) / count);
        p[3] = (short) bits;
        p[4] = (short) blend;
        p[5] = (short) loop;
        for (int i = 0; i < timesAndValues.length; i++) {
            p[6 + i] = (short) timesAndValues[i];
        }
        a.params = p;
        GameUtil.animate((Widget) node, key, a);
        return a;
    }

    @Test
    public void keyframesAreInterpolatedAndAppliedToPositionColourAndScroll() {
        Camera camera = new Camera();
        // Two keys, at times 0 and 100, move from (0, 0) to (40, 80), so time 50 lands halfway at
        // (20, 40). At time 150, past the last key, the x value holds at 40.
        Interpolator move = animation(camera, 1, 0, 1, 0, 2, 0, 100, 0, 0, 40, 80);
        move.onTick(50, 0);
        assertEquals(20, camera.x);
        assertEquals(40, camera.y);
        move.onTick(150, 0);
        assertEquals(40, camera.x);

        TransformItem rect = new TransformItem();
        // Three values per key fade from black to (200, 100, 50), so time 5 of 10 gives (100, 50,
        // 25).
        Interpolator colour = animation(rect, 8, 8, 1, 0, 2, 0, 10, 0, 0, 0, 200, 100, 50);
        colour.onTick(5, 0);
        assertEquals(100, rect.red);
        assertEquals(50, rect.green);
        assertEquals(25, rect.blue);

        ScrollSprite sprite = new ScrollSprite();
        // With blend 0 and loop 20 the scroll jumps between the key values 1 and 3, with no values
        // in between, as the readings at times 25 and 35 show.
        Interpolator scroll = animation(sprite, 7, 0, 0, 20, 2, 0, 10, 1, 3);
        scroll.onTick(25, 0);
        assertEquals(1, sprite.scrollX);
        scroll.onTick(35, 0);
        assertEquals(3, sprite.scrollX);
    }
}
