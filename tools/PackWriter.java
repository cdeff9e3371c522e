/*
 * Builds the whole pack in memory and writes it to the path given in args[0]. main runs one
 * builder per group of screens. Each builder fills Frame objects in the static frames array by
 * slot, and the item writers append one item body at a time to a Frame. Items refer to each other
 * by index within their frame, so builders reserve slots, either as fixed counts or with
 * Frame.reserve, before writing bodies that name them. Every font call rebuilds the shared
 * glyphRects table.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes the game's resource pack in the format that GameUtil reads: two header ints (0 and the
 * length), the frame index (a count and an offset for each frame), then the frames. A frame is a
 * count of items, a class tag for each, then each item's data; items refer to each other by index.
 * Images are blank placeholders of the size the layout needs, except the font's plain glyphs.
 * Run: java tools/PackWriter.java src/main/resources/.0
 */
public class PackWriter {
    /**
     * Each item's tag is stored as one byte in its frame's tag list, and the body layout follows
     * from the tag. Slots that are reserved but never ended keep tag 0 and an empty body.
     */
    static final int BYTES = 1, RAW = 2, IMAGE = 3, TILESET = 5, FONT = 6, CLOCK = 7, ANIM = 8, MIDI = 9,
            GROUP = 11, LIST = 12, CAROUSEL = 13, CAMERA = 14, SPRITE = 15, TILE = 16, TEXT = 17, RECT = 18;

    /** One frame: tags and bodies by item index; slots are reserved first so bodies can refer forward. */
    static class Frame {
        List<Integer> tags = new ArrayList<>();
        List<byte[]> bodies = new ArrayList<>();
        /**
         * buf and out belong to the item in progress between begin and end, and begin replaces
         * them. Writers that take the Frame, such as string, image or text, must therefore run
         * before begin and never between begin and end.
         */
        ByteArrayOutputStream buf;
        DataOutputStream out;

        /**
         * Slots 0 to fixed-1 are reserved up front so callers can write those items by number, in
         * any order.
         */
        Frame(int fixed) {
            for (int i = 0; i < fixed; i++) {
                reserve();
            }
        }

        /**
         * Appends an empty tag-0 slot and returns its index. An index never changes once reserved,
         * so bodies written earlier can refer forward to it.
         */
        int reserve() {
            tags.add(0);
            bodies.add(new byte[0]);
            return tags.size() - 1;
        }

        DataOutputStream begin() {
            buf = new ByteArrayOutputStream();
            out = new DataOutputStream(buf);
            return out;
        }

        /**
         * Stores the current buffer in a reserved slot. Ending the same index twice keeps only the
         * later body.
         */
        int end(int index, int tag) {
            tags.set(index, tag);
            bodies.set(index, buf.toByteArray());
            return index;
        }

        /**
         * Writes a short item count, one tag byte per item, then the bodies back to back with no
         * length between them. writeByte keeps only the low 8 bits of each tag.
         */
        byte[] bytes() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(b);
            o.writeShort(tags.size());
            for (int t : tags) {
                o.writeByte(t);
            }
            for (byte[] body : bodies) {
                o.write(body);
            }
            return b.toByteArray();
        }
    }

    /**
     * Frames by slot number; a slot left null gets offset 0 in the index. Screens built in loops
     * (startUp, notices, textScreens) go to slot type + 20.
     */
    static Frame[] frames = new Frame[57];
    /**
     * Every font's glyphs come from this 10-point sans serif font.
     */
    static Font glyphFont = new Font(Font.SANS_SERIF, Font.PLAIN, 10);

    public static void main(String[] args) throws IOException {
        // All builders run first so every slot is filled before offsets are computed.
        splash();
        startUp();
        fonts();
        sounds();
        gameData();
        menus();
        textScreens();
        levelScreens();
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        int[] offsets = new int[frames.length];
        // The first frame starts after 8 header bytes, 2 for the count and 4 per slot: with 57
        // slots, 8 + 2 + 228 = 238.
        int at = 8 + 2 + 4 * frames.length;
        List<byte[]> data = new ArrayList<>();
        for (int i = 0; i < frames.length; i++) {
            // Null slots are skipped and keep offset 0, so data holds only the filled frames, in
            // slot order, matching their offsets.
            if (frames[i] != null) {
                byte[] b = frames[i].bytes();
                offsets[i] = at;
                at += b.length;
                data.add(b);
            }
        }
        DataOutputStream o = new DataOutputStream(pack);
        o.writeInt(0);
        // After the loop, at is the end of the last frame, so this writes the total pack length.
        o.writeInt(at);
        o.writeShort(frames.length);
        for (int off : offsets) {
            o.writeInt(off);
        }
        for (byte[] b : data) {
            o.write(b);
        }
        // args[0] is the output path; with no argument this line throws after the pack has been
        // built.
        try (FileOutputStream f = new FileOutputStream(args[0])) {
            f.write(pack.toByteArray());
        }
    }

    // ---- item writers

    static void widget(DataOutputStream o, int x, int y, int w, int h, boolean visible) throws IOException {
        // Every placed item begins with these 9 bytes: four shorts and a visible flag.
        o.writeShort(x);
        o.writeShort(y);
        o.writeShort(w);
        o.writeShort(h);
        o.writeByte(visible ? 1 : 0);
    }

    static void group(DataOutputStream o, int x, int y, int w, int h, int kind, int... children) throws IOException {
        // After the widget header come two zero shorts, a 1 byte, the kind, and the child indices
        // as shorts, which must be indices in the same frame.
        widget(o, x, y, w, h, true);
        o.writeShort(0);
        o.writeShort(0);
        o.writeByte(1);
        o.writeByte(kind);
        o.writeShort(children.length);
        for (int c : children) {
            o.writeShort(c);
        }
    }

    static int group(Frame f, int index, int x, int y, int w, int h, int... children) throws IOException {
        // Plain groups always use kind 0.
        group(f.begin(), x, y, w, h, 0, children);
        return f.end(index, GROUP);
    }

    /** A tile: kind, owner (-1 for none), enabled, hotkey and action code. */
    static int tile(Frame f, int index, int x, int y, int w, int h, int kind, int owner, int hotkey, int code,
            boolean focused, int... children) throws IOException {
        DataOutputStream o = f.begin();
        group(o, x, y, w, h, kind, children);
        // The byte after the owner is 1 exactly when an owner index is given, so owner must be a
        // valid item index or -1.
        o.writeShort(owner);
        o.writeByte(owner >= 0 ? 1 : 0);
        o.writeByte(focused ? 1 : 0);
        o.writeByte(1);
        o.writeByte(hotkey);
        o.writeByte(code);
        return f.end(index, TILE);
    }

    static void list(DataOutputStream o, int x, int y, int w, int h, int down, int up, int target, boolean wrap,
            int[] children, int[] items) throws IOException {
        // Extends the group body with the down, up and target indices, a wrap flag, a zero byte
        // and the items. The item count is an int, unlike the short child count.
        group(o, x, y, w, h, 0, children);
        o.writeShort(down);
        o.writeShort(up);
        o.writeShort(target);
        o.writeByte(wrap ? 1 : 0);
        o.writeByte(0);
        o.writeInt(items.length);
        for (int i : items) {
            o.writeShort(i);
        }
    }

    static int carousel(Frame f, int index, int x, int y, int w, int h, boolean wrap, int[] children, int[] items)
            throws IOException {
        // A target of -1 names no view group.
        return carousel(f, index, x, y, w, h, -1, wrap, children, items);
    }

    /** A carousel whose target group is the view that keeps its current item in sight. */
    static int carousel(Frame f, int index, int x, int y, int w, int h, int target, boolean wrap, int[] children,
            int[] items) throws IOException {
        DataOutputStream o = f.begin();
        // Carousels write -1 for both the down and up indices.
        list(o, x, y, w, h, -1, -1, target, wrap, children, items);
        o.writeInt(0);
        o.writeByte(1);
        o.writeByte(0);
        return f.end(index, CAROUSEL);
    }

    /** Mode: 0 left, 1 centre, 2 right; wrap makes it break lines to its width. */
    static int text(Frame f, int index, int x, int y, int w, int h, int mode, boolean wrap, int font, String s)
            throws IOException {
        // The string item is reserved and written before begin, because string uses the shared
        // buffer. A null s stores -1 as the string index.
        int str = s == null ? -1 : string(f, f.reserve(), s);
        DataOutputStream o = f.begin();
        // Font -2 makes the text hidden, and both -1 and -2 are stored as font -1. For example,
        // the level intro texts pass -2 and start hidden, while the rating marks pass -1 and stay
        // visible.
        widget(o, x, y, w, h, font != -2);
        o.writeByte(mode);
        o.writeShort(font < 0 ? -1 : font);
        o.writeByte(wrap ? 1 : 0);
        o.writeShort(str);
        return f.end(index, TEXT);
    }

    static int rect(Frame f, int index, int x, int y, int w, int h, Color c) throws IOException {
        DataOutputStream o = f.begin();
        widget(o, x, y, w, h, true);
        // Each colour component is stored as a short from 0 to 255.
        o.writeShort(c.getRed());
        o.writeShort(c.getGreen());
        o.writeShort(c.getBlue());
        o.writeByte(1);
        return f.end(index, RECT);
    }

    static int string(Frame f, int index, String s) throws IOException {
        DataOutputStream o = f.begin();
        o.writeInt(s.length());
        // writeBytes keeps only the low byte of each char, so only characters up to U+00FF
        // survive. The int length counts chars, which here equals the bytes written.
        o.writeBytes(s);
        return f.end(index, BYTES);
    }

    static int raw(Frame f, int index, byte[] b) throws IOException {
        DataOutputStream o = f.begin();
        o.writeInt(b.length);
        o.write(b);
        return f.end(index, RAW);
    }

    static int image(Frame f, int index, BufferedImage img) throws IOException {
        // The PNG is encoded first so its size can come before it. That size counts only the PNG
        // bytes, not the zero fields around them.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        DataOutputStream o = f.begin();
        o.writeInt(png.size());
        o.writeShort(0);
        o.writeShort(0);
        o.writeByte(0);
        o.write(png.toByteArray());
        o.writeInt(0);
        return f.end(index, IMAGE);
    }

    static BufferedImage blank(int w, int h, Color c) {
        // Opaque RGB image filled with one colour.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    static int camera(Frame f, int index, int x, int y, int w, int h, int image) throws IOException {
        DataOutputStream o = f.begin();
        widget(o, x, y, w, h, true);
        // Index of an image item in the same frame.
        o.writeShort(image);
        o.writeInt(0);
        return f.end(index, CAMERA);
    }

    /** A tileset of equal tiles side by side in one image. */
    static int tileset(Frame f, int index, int image, int count, int w, int h) throws IOException {
        DataOutputStream o = f.begin();
        o.writeShort(image);
        // Number of shorts that follow: four per tile, for x, y, width and height. For example,
        // count 2, w 16, h 12 gives (0,0,16,12) and (16,0,16,12), so the image must be at least
        // count × w wide.
        o.writeShort(count * 4);
        for (int i = 0; i < count; i++) {
            o.writeShort(i * w);
            o.writeShort(0);
            o.writeShort(w);
            o.writeShort(h);
        }
        return f.end(index, TILESET);
    }

    static int sprite(Frame f, int index, int x, int y, int w, int h, boolean visible, int tileset, int tile)
            throws IOException {
        DataOutputStream o = f.begin();
        widget(o, x, y, w, h, visible);
        o.writeShort(-1);
        o.writeInt(0);
        o.writeShort(tileset);
        // The tile number is an int, while the tileset index before it is a short.
        o.writeInt(tile);
        return f.end(index, SPRITE);
    }

    static int midi(Frame f, int index) throws IOException {
        // A format 0 file with one track that only ends: a valid, silent placeholder.
        byte[] b = { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 4, 0, (byte) 0xff, 0x2f, 0 };
        DataOutputStream o = f.begin();
        // Stored like raw data: an int length, then the file bytes.
        o.writeInt(b.length);
        o.write(b);
        return f.end(index, MIDI);
    }

    /** A blink: keyframes at 0 and half the period with visibility 1 and 0. */
    static int blink(Frame f, int index, int period) throws IOException {
        DataOutputStream o = f.begin();
        o.writeShort(-1);
        o.writeByte(5);
        o.writeByte(0);
        // period and its half are cast to short, so periods above 32767 wrap. With 800, the second
        // keyframe falls at 400.
        short[] p = { 2, 1, 0, 0, 0, (short) period, 0, (short) (period / 2), 1, 0 };
        o.writeShort(p.length);
        for (short s : p) {
            o.writeShort(s);
        }
        return f.end(index, ANIM);
    }

    static int clock(Frame f, int index, int... listeners) throws IOException {
        DataOutputStream o = f.begin();
        o.writeInt(65536);
        // Listener indices follow their count; the level intro passes its two blink animations.
        o.writeShort(listeners.length);
        for (int l : listeners) {
            o.writeShort(l);
        }
        return f.end(index, CLOCK);
    }

    /**
     * Lets call sites pass inline arrays, since list and carousel take children and items as two
     * separate arrays.
     */
    static int[] ints(int... a) {
        return a;
    }

    // ---- fonts: plain glyphs of a system font, characters 32 to 126, 12 pixels a line

    static short[] glyphRects = new short[95 * 4];

    static int font(Frame f, int index, Color c) throws IOException {
        // The 1×1 image only serves to get FontMetrics for glyphFont.
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics m = probe.createGraphics().getFontMetrics(glyphFont);
        int x = 0;
        for (int i = 0; i < 95; i++) {
            // Widths are at least 1 so each glyph keeps a distinct rect, and x adds up to the
            // strip width. The y entry (i*4+1) is never set and stays 0. For example, 'A' is glyph
            // 65 - 32 = 33, with its rect at glyphRects[132..135].
            int w = Math.max(1, m.charWidth((char) (32 + i)));
            glyphRects[i * 4] = (short) x;
            glyphRects[i * 4 + 2] = (short) w;
            glyphRects[i * 4 + 3] = 12;
            x += w;
        }
        // An ARGB image starts transparent, so only drawn glyph pixels carry the colour. With
        // antialiasing off, those pixels are the plain colour.
        BufferedImage img = new BufferedImage(x, 12, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(glyphFont);
        g.setColor(c);
        for (int i = 0; i < 95; i++) {
            // Each character is drawn at its rect's x, with the baseline at the ascent, inside the
            // 12-pixel strip.
            g.drawString(String.valueOf((char) (32 + i)), glyphRects[i * 4], m.getAscent());
        }
        g.dispose();
        // The image, the tileset and, when index < 0, the font itself take new slots in that order
        // after the frame's existing ones.
        int image = image(f, f.reserve(), img);
        // The tileset is written by hand to carry the per-glyph widths, since tileset() only makes
        // equal tiles. Calling reserve after begin is fine because reserve leaves the buffer
        // alone.
        DataOutputStream o = f.begin();
        o.writeShort(image);
        o.writeShort(glyphRects.length);
        for (short r : glyphRects) {
            o.writeShort(r);
        }
        int tileset = f.end(f.reserve(), TILESET);
        o = f.begin();
        o.writeShort(tileset);
        // The 95 entries map character code minus 32 to a tile number, so 32 maps to 0 and 126 to
        // 94.
        o.writeShort(95);
        for (int i = 0; i < 95; i++) {
            o.writeShort(i);
        }
        // Returns the font's index, which text items store as their font.
        return f.end(index < 0 ? f.reserve() : index, FONT);
    }

    static final Color BACKGROUND = new Color(16, 32, 64), WHITE = Color.WHITE, YELLOW = new Color(255, 224, 64);

    // ---- frames

    /** Items 0 (root), 1 and 2 (soft-key tiles) are the screen's; fixed more are the caller's. */
    static Frame screen(int slot, int fixed) {
        // fixed must be at least 3 to cover items 0 to 2, and every caller here passes 3 or more.
        // Calling screen again with the same slot replaces the earlier frame.
        Frame f = new Frame(fixed);
        frames[slot] = f;
        return f;
    }

    static int background(Frame f) throws IOException {
        // 176×208 is the screen size used by every full-screen item here.
        return rect(f, f.reserve(), 0, 0, 176, 208, BACKGROUND);
    }

    /** The second soft key's tile, back to the main menu. */
    static int back(Frame f, int font) throws IOException {
        // The label is right-aligned. The tile always goes to slot 1 at 132,194 in the bottom
        // right, with no hotkey and action code 5.
        int label = text(f, f.reserve(), 0, 0, 40, 12, 2, false, font, "Back");
        return tile(f, 1, 132, 194, 40, 12, 0, -1, 0, 5, false, label);
    }

    /** A carousel entry; the first of a carousel starts as the focused one. */
    static int entry(Frame f, int index, int y, int kind, int code, int hotkey, boolean first, int font,
            String label) throws IOException {
        // The label starts at x 40 in a 176×12 tile, and callers stack entries by passing y = 12 ×
        // position.
        int t = text(f, f.reserve(), 40, 0, 130, 12, 0, false, font, label);
        return tile(f, index, 0, y, 176, 12, kind, -1, hotkey, code, first, t);
    }

    static int cursor(Frame f) throws IOException {
        // The cursor always takes fixed slot 4, so every screen using it reserves 5 fixed slots
        // and puts nothing else at 4.
        return camera(f, 4, 0, 0, 12, 8, image(f, f.reserve(), blank(12, 8, YELLOW)));
    }

    static void splash() throws IOException {
        // Slot 43, with 9 fixed: slides 3 to 6, camera 7 and black rect 8.
        Frame f = screen(43, 9);
        int[] shades = { 40, 80, 120, 160 };
        for (int i = 0; i < 4; i++) {
            // Slide i has colour (s, s, 255 - s) for shade s, so slide 0 is (40, 40, 215).
            image(f, 3 + i, blank(176, 208, new Color(shades[i], shades[i], 255 - shades[i])));
        }
        // The camera starts on slide 3.
        camera(f, 7, 0, 0, 176, 208, 3);
        rect(f, 8, 0, 0, 176, 208, Color.BLACK);
        // The root lists the black rect before the camera.
        group(f, 0, 0, 0, 176, 208, 8, 7);
    }

    static void startUp() throws IOException {
        // Types 2 and 3 go to slots 22 and 23, each a full-screen rect at index 3 in green 120 and
        // 180.
        for (int type = 2; type <= 3; type++) {
            Frame f = screen(type + 20, 3);
            group(f, 0, 0, 0, 176, 208, rect(f, f.reserve(), 0, 0, 176, 208, new Color(0, 60 * type, 0)));
        }
    }

    static void fonts() throws IOException {
        // Slot 53 holds fonts 0 and 1. Each call appends its image and tileset, at 2–3 and 4–5.
        Frame f = new Frame(2);
        frames[53] = f;
        font(f, 0, WHITE);
        font(f, 1, YELLOW);
    }

    static void sounds() throws IOException {
        // Slot 55 holds MIDI items at 7 to 9, with 0 to 6 left as empty tag-0 slots. Slot 56 holds
        // one at 0.
        Frame f = new Frame(10);
        frames[55] = f;
        for (int i = 7; i <= 9; i++) {
            midi(f, i);
        }
        f = new Frame(1);
        frames[56] = f;
        midi(f, 0);
    }

    static void gameData() throws IOException {
        Frame f = new Frame(2);
        frames[15] = f;
        // Three rows of 12 bytes, where only byte 9 of each row is non-zero: -120, -118 and -116.
        byte[] rows = new byte[36];
        for (int r = 0; r < 3; r++) {
            rows[r * 12 + 9] = (byte) (-120 + 2 * r);
        }
        raw(f, 0, rows);
        byte[] layout = new byte[24];
        for (int i = 0; i < 24; i++) {
            // 1 at positions 2, 7, 12, 17 and 22, and 0 elsewhere.
            layout[i] = (byte) (i % 5 == 2 ? 1 : 0);
        }
        raw(f, 1, layout);
    }

    static void menus() throws IOException {
        // main menu: an entry a screen
        int[] codes = { 4, 12, 6, 7, 9, 10, 11, 14, 15, 8, 19, 20, 21, 13, 18 };
        Frame f = screen(25, 5);
        int font = font(f, -1, WHITE);
        int[] tiles = new int[codes.length];
        for (int i = 0; i < codes.length; i++) {
            // digits 1 to 9 (key bytes 2 to 10) are the first nine entries' hotkeys
            tiles[i] = entry(f, f.reserve(), i * 12, 3, codes[i], i < 9 ? i + 2 : 0, i == 0, font, "Screen " + codes[i]);
        }
        // 15 entries at 12 pixels fill 180 of the holder's 190 rows.
        int holder = group(f, f.reserve(), 0, 0, 176, 190, tiles);
        // Carousel 3 has the holder as its child and the same tiles as its items. No back tile is
        // written, so slot 1 stays empty.
        carousel(f, 3, 0, 10, 176, 190, false, ints(holder), tiles);
        group(f, 0, 0, 0, 176, 208, background(f), 3, cursor(f));

        // language screen: entries 0 to 4 set languages 3, 5, 4, 8 and 7 (codes 30 + language)
        String[] names = { "en", "fr", "de", "es", "it" };
        int[] langs = { 3, 5, 4, 8, 7 };
        // Same layout as the main menu, with five entries at y 60.
        f = screen(24, 5);
        font = font(f, -1, WHITE);
        tiles = new int[5];
        for (int i = 0; i < 5; i++) {
            tiles[i] = entry(f, f.reserve(), i * 12, 3, 30 + langs[i], 0, i == 0, font, names[i]);
        }
        holder = group(f, f.reserve(), 0, 0, 176, 60, tiles);
        carousel(f, 3, 0, 60, 176, 60, false, ints(holder), tiles);
        group(f, 0, 0, 0, 176, 208, background(f), 3, cursor(f));

        // options: two panels, each a label and a carousel of two values stacked in a view one value high
        f = screen(32, 5);
        font = font(f, -1, WHITE);
        int[] panels = new int[2];
        for (int p = 0; p < 2; p++) {
            int[] values = new int[2];
            String[] v = { "On", "Off" };
            for (int i = 0; i < 2; i++) {
                int t = text(f, f.reserve(), 0, 0, 56, 12, 1, false, font, v[i]);
                values[i] = tile(f, f.reserve(), 0, 12 * i, 56, 12, 0, -1, 0, 0, i == 0, t);
            }
            // The view is one value high (56×12 at x 10). The two values stacked at y 0 and 12
            // show one at a time, with the carousel's target keeping the current one in sight.
            int view = group(f, f.reserve(), 10, 0, 56, 12, values);
            // The arrows flank the view: left at x 0, right at x 66 = 10 + 56.
            int left = tile(f, f.reserve(), 0, 0, 10, 12, 0, -1, 0, 0, false, text(f, f.reserve(), 0, 0, 10, 12, 0, false, font, "<"));
            int right = tile(f, f.reserve(), 66, 0, 10, 12, 0, -1, 0, 0, false, text(f, f.reserve(), 0, 0, 10, 12, 0, false, font, ">"));
            // The inner carousel's slot is reserved first so the panel tile can name it as owner,
            // which sets that tile's owner byte to 1.
            int inner = f.reserve();
            // Wraps between On and Off; its width of 76 spans both arrows and the view.
            carousel(f, inner, 96, 0, 76, 12, view, true, ints(left, right, view), values);
            int label = text(f, f.reserve(), 40, 0, 56, 12, 0, false, font, "Option " + (p + 1));
            // Panel tiles are kind 5, 24 pixels apart, and the first starts focused.
            panels[p] = tile(f, f.reserve(), 0, 24 * p, 176, 24, 5, inner, 0, 0, p == 0, label, inner);
        }
        holder = group(f, f.reserve(), 0, 0, 176, 48, panels);
        carousel(f, 3, 0, 60, 176, 48, false, ints(holder), panels);
        group(f, 0, 0, 0, 176, 208, background(f), 3, cursor(f), back(f, font));

        // in-game menu: two toggle tiles with a two-state button each
        f = screen(28, 5);
        font = font(f, -1, WHITE);
        // A 32×12 strip with a grey left half and a green right half, cut below into tile 0 (grey)
        // and tile 1 (green). Each button sprite starts on tile 0.
        BufferedImage buttons = blank(32, 12, Color.GRAY);
        for (int x = 16; x < 32; x++) {
            for (int y = 0; y < 12; y++) {
                buttons.setRGB(x, y, Color.GREEN.getRGB());
            }
        }
        // Arguments are evaluated left to right, so the tileset's slot is reserved before the
        // image's and refers forward to it.
        int set = tileset(f, f.reserve(), image(f, f.reserve(), buttons), 2, 16, 12);
        tiles = new int[2];
        for (int i = 0; i < 2; i++) {
            int button = sprite(f, f.reserve(), 16, 0, 16, 12, true, set, 0);
            int label = text(f, f.reserve(), 40, 0, 130, 12, 0, false, font, "Toggle " + (i + 1));
            // Kinds 6 and 7 tell the toggles apart. Tiles are 16 apart and 14 high, inside a
            // holder 30 high.
            tiles[i] = tile(f, f.reserve(), 0, 16 * i, 176, 14, 6 + i, -1, 0, 0, i == 0, button, label);
        }
        holder = group(f, f.reserve(), 0, 0, 176, 30, tiles);
        carousel(f, 3, 0, 70, 176, 30, false, ints(holder), tiles);
        // There is no cursor here, so fixed slot 4 stays empty.
        group(f, 0, 0, 0, 176, 208, background(f), 3, back(f, font));

        // notices 13 and 18: a wrapped text
        for (int type = 13; type <= 18; type += 5) {
            // Types 13 and 18 go to slots 33 and 38, each with an empty, zero-sized carousel at 3.
            f = screen(type + 20, 7);
            font = font(f, -1, WHITE);
            carousel(f, 3, 0, 0, 0, 0, false, ints(), ints());
            // The text has no string index; the notice string is the separate fixed item 6.
            text(f, 5, 8, 60, 160, 100, 1, true, font, null);
            string(f, 6, "Notice " + type);
            group(f, 0, 0, 0, 176, 208, background(f), 3, 5, back(f, font));
        }

        // about: item 4 shows the version
        f = screen(34, 5);
        font = font(f, -1, WHITE);
        carousel(f, 3, 0, 0, 0, 0, false, ints(), ints());
        // Written with no string, so the pack itself carries no version text.
        text(f, 4, 0, 96, 176, 12, 1, false, font, null);
        group(f, 0, 0, 0, 176, 208, background(f), 3, 4, back(f, font));

        // secret code screen
        f = screen(35, 5);
        font = font(f, -1, WHITE);
        // A single entry with code 0 and no hotkey.
        int t = entry(f, f.reserve(), 0, 3, 0, 0, true, font, "Code");
        holder = group(f, f.reserve(), 0, 0, 176, 12, t);
        carousel(f, 3, 0, 90, 176, 12, false, ints(holder), ints(t));
        group(f, 0, 0, 0, 176, 208, background(f), 3, cursor(f), back(f, font));
    }

    /** Text screens 6, 7, 9, 10 and 11: heading, extra text and body by the items their type uses. */
    static void textScreens() throws IOException {
        // Arrays indexed by screen position: strings[n] lists the heading, optional extra and body
        // string indices, and lengths[n] is the number of items in the body.
        int[] types = { 6, 7, 9, 10, 11 };
        int[][] strings = { { 11, 12 }, { 13, 14 }, { 15, 16, 17 }, { 8, 9, 10 }, { 8, 9, 10 } };
        int[] lengths = { 60, 6, 40, 20, 8 };
        for (int n = 0; n < types.length; n++) {
            // 18 fixed slots cover every string index used, up to 17.
            Frame f = screen(types[n] + 20, 18);
            int font = font(f, -1, WHITE);
            int[] s = strings[n];
            string(f, s[0], "Heading " + types[n]);
            StringBuilder body = new StringBuilder();
            for (int i = 1; i <= lengths[n]; i++) {
                // For example, length 3 gives "Item 1 Item 2 Item 3", with no trailing space.
                body.append("Item ").append(i).append(i < lengths[n] ? " " : "");
            }
            // The body goes to the last listed index: 12 for type 6, 17 for type 9.
            string(f, s[s.length - 1], body.toString());
            if (s.length == 3) {
                string(f, s[1], "Extra text");
            }
            // Heading text 5 is centred at y 6.
            text(f, 5, 0, 6, 176, 12, 1, false, font, null);
            // The extra and body texts wrap at width 160, and their y and height are left at 0
            // here.
            text(f, 6, 0, 0, 160, 0, 0, true, font, null);
            text(f, 7, 0, 0, 160, 0, 0, true, font, null);
            // The view, 160×132, holds the extra text and the body.
            int view = group(f, f.reserve(), 0, 0, 160, 132, 6, 7);
            // The arrows sit right of the view: up at y 0, down at 120 = 132 - 12.
            int up = tile(f, f.reserve(), 162, 0, 10, 12, 0, -1, 0, 0, false, text(f, f.reserve(), 0, 0, 10, 12, 0, false, font, "^"));
            int down = tile(f, f.reserve(), 162, 120, 10, 12, 0, -1, 0, 0, false, text(f, f.reserve(), 0, 0, 10, 12, 0, false, font, "v"));
            DataOutputStream o = f.begin();
            // List 4 sits at (4, 24), 172×132, targets the view and has texts 6 and 7 as items. It
            // is written through begin because list only takes a stream.
            list(o, 4, 24, 172, 132, down, up, view, false, ints(view, up, down), ints(6, 7));
            f.end(4, LIST);
            // the carousel's one entry hands the keys to the list
            int keys = tile(f, f.reserve(), 0, 0, 0, 0, 0, 4, 0, 0, false);
            // A white rule 1 pixel high and 160 wide, in a group at y 160.
            int line = group(f, f.reserve(), 0, 160, 176, 2, rect(f, f.reserve(), 8, 0, 160, 1, WHITE));
            carousel(f, 3, 0, 0, 176, 208, false, ints(line), ints(keys));
            // After the background, the root holds heading 5, list 4 and carousel 3, in that
            // order.
            group(f, 0, 0, 0, 176, 208, background(f), 5, 4, 3, back(f, font));
        }
    }

    static void levelScreens() throws IOException {
        // level names, brackets and signs for the result screen
        Frame names = new Frame(20);
        // Slot 51 holds only strings: "Level 0" to "Level 7" at 3 to 10 (name i - 3) and the four
        // signs at 16 to 19.
        frames[51] = names;
        for (int i = 3; i <= 10; i++) {
            string(names, i, "Level " + (i - 3));
        }
        string(names, 16, "(");
        string(names, 17, ")");
        string(names, 18, "+");
        string(names, 19, "-");

        // level intro: sprites 3 to 9, level texts 10 to 16, font 17, clock 18, animations 19, 20
        Frame f = screen(39, 21);
        // Seven 16-pixel blocks, block b coloured (255, 40b, 0), so block 6 is (255, 240, 0).
        BufferedImage strip = new BufferedImage(7 * 16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < strip.getWidth(); x++) {
            for (int y = 0; y < 16; y++) {
                strip.setRGB(x, y, new Color(255, 40 * (x / 16), 0).getRGB());
            }
        }
        // Reserved after the 21 fixed slots: tileset 21, then image 22.
        int set = tileset(f, f.reserve(), image(f, f.reserve(), strip), 7, 16, 16);
        // The font takes fixed slot 17, and its image and tileset are appended at 23 and 24.
        font(f, 17, WHITE);
        int[] children = new int[16];
        children[0] = background(f);
        for (int j = 0; j < 7; j++) {
            // Sprite j shows tile j at x 18 + 20j (18 to 138) and starts hidden. Text j reads
            // "Level j+1", and font -2 hides it.
            children[1 + j] = sprite(f, 3 + j, 18 + 20 * j, 60, 16, 16, false, set, j);
            children[8 + j] = text(f, 10 + j, 0, 100, 176, 12, 1, false, -2, "Level " + (j + 1));
        }
        // The clock and both blinks are not children of the root.
        clock(f, 18, 19, 20);
        blink(f, 19, 800);
        blink(f, 20, 400);
        // children holds 16 entries: the background, 7 sprites, 7 texts and the back tile.
        children[15] = back(f, 17);
        group(f, 0, 0, 0, 176, 208, children);

        // result: rating 4, depth 5, level name 6
        f = screen(40, 7);
        int font = font(f, -1, WHITE);
        carousel(f, 3, 0, 0, 0, 0, false, ints(), ints());
        text(f, 4, 0, 120, 176, 12, 1, false, font, null);
        text(f, 5, 0, 100, 176, 12, 1, false, font, null);
        text(f, 6, 0, 60, 176, 12, 1, false, font, null);
        group(f, 0, 0, 0, 176, 208, background(f), 3, 4, 5, 6, back(f, font));

        // rating table: marks 4 to 6, slots 7 to 9, value 10, rank 11, suffix 12
        f = screen(41, 13);
        font = font(f, -1, WHITE);
        int high = font(f, -1, YELLOW);
        int[] rows = new int[3];
        for (int j = 0; j < 3; j++) {
            // The marks use font -1, so they are visible but carry no font index.
            text(f, 4 + j, 20, 0, 12, 12, 0, false, -1, ">");
            text(f, 7 + j, 40, 0, 120, 12, 0, false, font, null);
            // Rows are 16 apart and 14 high, each grouping mark j and slot j, so three rows fill
            // the list's 48 = 3 × 16.
            rows[j] = group(f, f.reserve(), 0, 16 * j, 176, 14, 4 + j, 7 + j);
        }
        // The value uses the yellow font.
        text(f, 10, 0, 0, 176, 12, 1, false, high, null);
        text(f, 11, 0, 130, 176, 12, 1, false, font, null);
        string(f, 12, "/3");
        DataOutputStream o = f.begin();
        // No down, up or target index and no items: the rows are only the list's children.
        list(o, 0, 60, 176, 48, -1, -1, -1, false, rows, ints());
        f.end(3, LIST);
        group(f, 0, 0, 0, 176, 208, background(f), 3, 11, back(f, font));
    }
}
