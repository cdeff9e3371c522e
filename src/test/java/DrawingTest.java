/*
 * Renders whole frames, or single widgets, into an off-screen 176x208 image and counts the pixels
 * of an exact colour within a rectangle, checking what the menu, a wrapped text screen, a clipping
 * group and a tiling camera actually draw.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class DrawingTest extends GameTest {
    private int[] screen() {
        Image image = Image.createImage(176, 208);
        // Painting happens under the game lock, so the game thread cannot change the scene while a
        // frame is being drawn.
        synchronized (GameUtil.lock) {
            GameUtil.canvas.paint(image.getGraphics());
        }
        int[] rgb = new int[176 * 208];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }

    private int count(int[] rgb, int x, int y, int w, int h, int colour) {
        int n = 0;
        for (int j = y; j < y + h; j++) {
            for (int i = x; i < x + w; i++) {
                // The alpha byte is masked off, so a colour is compared as plain 0xRRGGBB.
                n += (rgb[j * 176 + i] & 0xffffff) == colour ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void menuShowsBackgroundCursorAndTheFocusedEntryInTheOtherFont() throws Exception {
        SecretCodeScreen menu = (SecretCodeScreen) startToMenu();
        int[] rgb = screen();
        assertEquals(0x102040, rgb[200 * 176 + 5] & 0xffffff);
        // The cursor is drawn at the menu camera's position, so the pixel 2 in from its corner has
        // the cursor colour.
        assertEquals(0xffe040, rgb[(menu.camera.y + 2) * 176 + menu.camera.x + 2] & 0xffffff);
        // The focused first entry is drawn in the yellow font, while the row below it is drawn in
        // white with no yellow at all.
        assertTrue(count(rgb, 40, 10, 130, 12, 0xffe040) > 20);
        assertEquals(0, count(rgb, 40, 22, 130, 12, 0xffe040));
        assertTrue(count(rgb, 40, 22, 130, 12, 0xffffff) > 20);
    }

    @Test
    public void wrappedBodyIsDrawnLineByLineInsideItsClippedView() throws Exception {
        startToMenu();
        open(2, 6);
        int[] rgb = screen();
        for (int line = 0; line < 11; line++) {
            // Each of the 11 wrapped lines is 12 pixels high starting at y 24, so the text fills
            // rows 24 to 155.
            assertTrue(count(rgb, 4, 24 + 12 * line, 160, 12, 0xffffff) > 10);
        }
        // The strip from 156 down is left empty, because the view clips any line after the
        // eleventh.
        assertEquals(0, count(rgb, 4, 156, 160, 4, 0xffffff));
    }

    @Test
    public void groupClipsItsChildrenAndACameraTilesItsImage() throws Exception {
        startToMenu();
        Image image = Image.createImage(176, 208);
        ShadowRenderer canvas = new ShadowRenderer(new int[] { 176, 208, 24 });
        canvas.graphics = image.getGraphics();
        // A clip must be set on the renderer before drawing, because the group and the camera draw
        // inside it.
        GameUtil.setClip((short) 0, (short) 0, (short) 176, (short) 208, canvas);
        Group group = new Group();
        group.clipping = true;
        GameUtil.setBounds((short) 10, (short) 10, (short) 20, (short) 20, group);
        TransformItem rect = new TransformItem();
        rect.red = 255;
        rect.filled = true;
        GameUtil.setBounds((short) 0, (short) 0, (short) 100, (short) 100, rect);
        GameUtil.attach(group, rect);
        Camera camera = new Camera();
        IconHeader tile = new IconHeader();
        tile.icon = Image.createImage(16, 8);
        Graphics g = tile.icon.getGraphics();
        g.setColor(0x00ff00);
        g.fillRect(0, 0, 16, 8);
        tile.width = 16;
        tile.height = 8;
        camera.image = tile;
        camera.repeatX = true;
        GameUtil.setBounds((short) 0, (short) 100, (short) 50, (short) 8, camera);
        group.draw(canvas);
        camera.draw(canvas);
        int[] rgb = new int[176 * 208];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        // The 100x100 red rectangle is cut down to its group's 20x20 clip, which leaves 400 red
        // pixels.
        assertEquals(400, count(rgb, 0, 0, 176, 100, 0xff0000));
        // The 16-pixel tile repeats across the camera's 50-pixel width, including a part tile at
        // the end, so 50 × 8 = 400 green pixels.
        assertEquals(400, count(rgb, 0, 100, 176, 8, 0x00ff00));
        GameUtil.setClip((short) 40, (short) 0, (short) 136, (short) 208, canvas);
        GameUtil.setBounds((short) 0, (short) 120, (short) 50, (short) 8, camera);
        camera.draw(canvas);
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        // With the clip starting at x 40, only columns 40 to 49 of the camera are drawn: 10 × 8 =
        // 80 pixels.
        assertEquals(80, count(rgb, 0, 120, 176, 8, 0x00ff00));
    }
}
