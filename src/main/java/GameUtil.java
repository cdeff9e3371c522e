/*
 * Runs the game's shared machinery from one class of static helpers around global state: the
 * registry, board, canvas, held key and random seed. Key presses come in through handleKeyPressed
 * and handleKeyReleased and go to deliverKey. updateGame drives the clock, key repeat and the
 * widget tree once per frame. Frames are read from numbered resource files by a two-pass reader,
 * and their items are then turned into widgets, text layouts, images and sound tracks. Settings
 * and progress go to checksummed record stores. An instance is one run's lane-taking timer, and
 * the static rule methods read and change a GameState through it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

/**
 * Shared state and helpers of the game: the registry, screen and board, the event queue, frames
 * read from the resource pack, widget layout and drawing, text, sound, the saved records and the
 * rules that GameState and Countdown run on. An instance is the timer and score of one run.
 */
public class GameUtil {
    public static Registry registry;
    public static Object owner;
    public static Dakar midlet;
    public static Canvas screen;
    public static Board board;
    public static GameCanvas canvas;
    /**
     * Set on every accepted frame of updateGame, next to the game's own needsRepaint flag.
     */
    public static boolean repaintNeeded;
    public static Object lock = new Object();
    public static boolean breakEvents;
    public static Object[][] options = new Object[1][0];
    public static Object selectedOption;
    /**
     * Two keyframes of four values each, filled by loadKeyframe.
     */
    public static int[] keyframes = new int[8];
    /**
     * Time of the previous updateGame call. It is stored even when that call's delta is thrown
     * away, so the next frame measures from there.
     */
    public static long lastTime;
    /**
     * Key code, as keyCode numbers it, of the key now held, with 0 for none. A press sets it. Only
     * the release of that same key clears it, and notifyState and resetGame also clear it.
     */
    public static byte heldKey;
    /**
     * State of randomInt's linear congruential generator. It starts from the low 32 bits of the
     * clock, so runs differ.
     */
    public static int seed = (int) System.currentTimeMillis();

    public GameState state;
    public int variant;
    /**
     * hitCount and missCount only grow here; reset leaves them, and only comboCount starts again.
     */
    public int hitCount;
    public int missCount;
    public int comboCount;
    public boolean running;
    /**
     * Milliseconds run so far. tickWithAlert counts the interval boundaries that this value
     * crosses.
     */
    public int clockMs;
    public int tileIndex;

    /**
     * Starts with tileIndex 0; setLevel later picks the row of the level.
     */
    public GameUtil(GameState state) {
        this(state, 0);
    }

    public GameUtil(GameState state, int current) {
        this.state = state;
        this.tileIndex = current;
    }

    // ---- events and the game loop

    public static void postEvent(int value, int type, Dakar midlet) {
        // The lock is the queue array itself, so posts from other threads cannot interleave with
        // one another.
        synchronized (midlet.eventQueue) {
            // The queue holds eight events; a post to a full queue is dropped.
            if (midlet.eventCount < 8) {
                // Type goes in the high 32 bits and value in the low 32. The mask stops a negative
                // value from sign-extending over the type: type 3 with value -1 packs to
                // 0x00000003FFFFFFFF.
                midlet.eventQueue[midlet.eventCount++] = ((long) type << 32) | (value & 0xffffffffL);
            }
        }
    }

    /**
     * Hands a command from a widget to the screen that holds the target.
     */
    public static void postEvent(Group source, int id, int arg, Group target) {
        Widget w = target;
        // The walk starts at target itself, so a screen sent as the target handles its own
        // command. With no screen above target, the command is dropped.
        while (w != null && !(w instanceof GameScreen)) {
            w = w.parent;
        }
        if (w != null) {
            w.handleCommand(source, id, arg);
        }
    }

    public static void updateGame(long time, GameCanvas c) {
        long delta = time - lastTime;
        lastTime = time;
        // The early return skips the clock tick, the key repeat and the tree update for this
        // frame.
        if (delta <= 0 || delta > 1000) {
            // a clock that went back (a new start) or jumped is taken up from here
            return;
        }
        MainCanvas game = registry.game;
        game.clock.onTick((int) time, (int) delta);
        if (heldKey != 0) {
            // A held key repeats its action after 400 ms, every 150 ms.
            int before = game.holdTime;
            game.holdTime += (int) delta;
            // The first action fires when holdTime crosses 400, and after that each time holdTime
            // enters a new 150 ms bucket. From 380 with 40 ms frames it fires at 420, then at 460
            // (bucket 2 to 3), then past 600. A frame that crosses several buckets fires only
            // once.
            if (game.holdTime >= 400 && (before < 400 || before / 150 != game.holdTime / 150)) {
                deliverKey(-120, heldKey);
            }
        }
        updateTree(game);
        game.needsRepaint = true;
        repaintNeeded = true;
    }

    public static void updateTree(Widget w) {
        // An invisible widget is not updated, and neither are its children. A parent updates
        // before its children, and siblings update in list order.
        if (w.visible) {
            w.update();
            if (w instanceof Group) {
                for (Widget c = ((Group) w).children; c != null; c = c.next) {
                    updateTree(c);
                }
            }
        }
    }

    /**
     * Digits become 1 to 10, star 11, pound 12, the directions 13 to 16, fire or the first soft
     * key 17 and the second soft key 18.
     */
    public static byte keyCode(int action) {
        if (action >= javax.microedition.lcdui.Canvas.KEY_NUM0 && action <= javax.microedition.lcdui.Canvas.KEY_NUM9) {
            // KEY_NUM0 maps to 1, so 0 stays free to mean "no key". KEY_NUM5 gives 6.
            return (byte) (action - javax.microedition.lcdui.Canvas.KEY_NUM0 + 1);
        }
        switch (action) {
            case javax.microedition.lcdui.Canvas.KEY_STAR: return 11;
            case javax.microedition.lcdui.Canvas.KEY_POUND: return 12;
            case javax.microedition.lcdui.Canvas.UP: return 13;
            case javax.microedition.lcdui.Canvas.DOWN: return 14;
            case javax.microedition.lcdui.Canvas.LEFT: return 15;
            case javax.microedition.lcdui.Canvas.RIGHT: return 16;
            case -9996: return 17;
            case -9997: return 18;
            default: return 0;
        }
    }

    public static void handleKeyPressed(int action, GameCanvas c) {
        byte key = keyCode(action);
        // Keys that map to 0 are ignored, as is every key while the board is paused. In that case
        // heldKey and the repeat timer keep their old values.
        if (key == 0 || board.paused) {
            return;
        }
        // Only the newest pressed key repeats; holdTime starts again from 0 for it.
        heldKey = key;
        registry.game.holdTime = 0;
        // The press goes out before its first action, so handlers see -121 and then -120.
        deliverKey(-121, key);
        deliverKey(-120, key);
    }

    public static void handleKeyReleased(int action, GameCanvas c) {
        byte key = keyCode(action);
        // Releasing a key other than the one held sends nothing, so after two overlapping presses
        // only the second key's release is delivered.
        if (key == 0 || key != heldKey) {
            return;
        }
        heldKey = 0;
        deliverKey(-122, key);
    }

    /**
     * -121 is a press, -120 its action (again on repeat) and -122 the release. The top screen's
     * own command sees presses and releases; then the message goes up from the focused widget.
     */
    public static void deliverKey(int message, byte key) {
        MainCanvas game = registry.game;
        // Only a GameScreen on top takes keys, and only once its root is set.
        if (!(game.topLayer instanceof GameScreen)) {
            return;
        }
        GameScreen s = (GameScreen) game.topLayer;
        if (s.root == null) {
            return;
        }
        if (message != -120) {
            s.handleCommand(s, message, key);
        }
        // The second soft key skips the focus chain and goes only to the secondary handler. It
        // arrives there with code 17, the same code the primary receives.
        if (key == 18) {
            if (s.secondary != null) {
                s.secondary.handleEvent(s.secondary, message, 17);
            }
            return;
        }
        // When the focus is the game itself there is no chain to walk. Otherwise resolve picks the
        // widget to start from.
        Widget w = game.rootWidget == game ? null : game.rootWidget.resolve();
        while (w != null && w != game) {
            // The first widget returning true stops the walk. The walk climbs parents up to, but
            // not including, the game.
            if (w.handleEvent(w, message, key)) {
                return;
            }
            w = w.parent;
        }
        // Fire or the first soft key falls back to the screen's primary handler only when no
        // widget in the chain took it.
        if (key == 17 && s.primary != null) {
            s.primary.handleEvent(s.primary, message, 17);
        }
    }

    public static boolean keyAction(byte key, boolean release, GameScreen s) {
        if (release) {
            s.onKeyReleased(key);
        } else {
            s.onKeyPressed(key);
        }
        // Always reports the key as handled, whichever handler ran.
        return true;
    }

    // ---- screens and layers

    public static void pushLayer(Node node, Inventory clock) {
        // A node is added at most once, and a second push does nothing.
        if (!clock.listeners.contains(node)) {
            clock.listeners.addElement(node);
        }
    }

    public static void popLayer(Node node, Inventory clock) {
        int i = clock.listeners.indexOf(node);
        if (i >= 0) {
            // The entry is nulled in place rather than removed, so the vector keeps its size and
            // the other listeners keep their indices. clearPending tells the clock that such empty
            // slots exist.
            clock.listeners.setElementAt(null, i);
            clock.clearPending = true;
        }
    }

    /**
     * Takes child out of its parent's list and, with a parent, appends it there. A child that
     * leaves a parent is deactivated.
     */
    public static void attach(Group parent, Widget child) {
        if (child == null) {
            return;
        }
        Group old = child.parent;
        if (old != null) {
            // The sibling list is singly linked, so a child that is not first is found by scanning
            // for its predecessor. If it is not found, the old list is left as it was.
            if (old.children == child) {
                old.children = child.next;
            } else {
                Widget w = old.children;
                while (w != null && w.next != child) {
                    w = w.next;
                }
                if (w != null) {
                    w.next = child.next;
                }
            }
        }
        // Children are appended at the tail, so the list keeps attachment order. That order is the
        // order of drawChildren and updateTree. Attaching a child again to its own parent moves it
        // to the end.
        child.next = null;
        child.parent = parent;
        if (parent != null) {
            if (parent.children == null) {
                parent.children = child;
            } else {
                Widget w = parent.children;
                while (w.next != null) {
                    w = w.next;
                }
                w.next = child;
            }
        } else if (old != null) {
            child.setActive(false);
        }
    }

    public static void showScreen(Board b, GameScreen s) {
        attach(b, s);
        b.topLayer = s;
        // -118 lets the screen open its frame once it is in place and on top.
        s.handleCommand(s, -118, 0);
    }

    /**
     * Opens the screen of type n in place of the top layer: the old top links to the new screen,
     * which unwinds it (-116, -117, -119), then the new screen opens its frame (-118).
     */
    public static void switchScreen(int n, Board b) {
        GameScreen s;
        // Type 1 uses slot 43 and every other type uses n + 20, so type 5 gets slot 25.
        int slot = n == 1 ? 43 : n + 20;
        // Types 1 to 3 are locale screens, 19 is the level screen, and any other number makes a
        // secret-code screen.
        if (n <= 3) {
            s = new LocaleScreen(b, n, slot);
        } else if (n == 19) {
            s = new LevelScreen(b, n, slot);
        } else {
            s = new SecretCodeScreen(b, n, slot);
        }
        Layer old = b.topLayer;
        attach(b, s);
        old.next = s;
        sendMessage(s, -116, 0, s);
        s.handleCommand(s, -118, 0);
    }

    public static void sendMessage(Widget sender, int message, int arg, Layer target) {
        // Just forwards to the target's handleEvent. In switchScreen the sender and the target are
        // the same new screen.
        target.handleEvent(sender, message, arg);
    }

    public static void notifyState(int state) {
        registry.game.needsRepaint = true;
        // The state number is not read here. Clearing heldKey stops a key held across the change
        // from repeating into the new state.
        heldKey = 0;
    }

    public static void setBoardActive(boolean loading, Board b) {
        b.paused = loading;
    }

    public static void onLayerLoaded(GameScreen s) {
        if (s instanceof LevelScreen) {
            ((LevelScreen) s).content = (Interpolator) getItem(19, s.reader);
        }
    }

    public static void setTransition(byte state, LocaleScreen s, int next) {
        MainCanvas game = registry.game;
        game.fadeState = state;
        game.nextState = (byte) next;
    }

    public static void showMainMenu(Board b) {
        // Only a GameScreen on top of a type above 5 is replaced by the type 5 screen; on type 5
        // or below nothing changes.
        if (b.topLayer instanceof GameScreen && ((GameScreen) b.topLayer).type > 5) {
            switchScreen(5, b);
        }
    }

    public static boolean performAction(int code, GameScreen s) {
        Board b = s.board;
        // Codes 30 to 39 pick a language (code 32 gives language 2), save it and rebuild the menu.
        // 40 and 41 toggle music and vibration and save only the settings record. 1 to 29 open
        // that screen. Zero, negatives and 42 or more are not handled and give false.
        if (code >= 30 && code < 40) {
            b.language = (byte) (code - 30);
            b.languageSetting = b.language;
            saveRecord(1, b);
            switchScreen(5, b);
        } else if (code == 40) {
            b.musicOn = !b.musicOn;
            saveRecord(1, b);
        } else if (code == 41) {
            b.vibrate = !b.vibrate;
            saveRecord(1, b);
        } else if (code > 0 && code < 30) {
            switchScreen(code, b);
        } else {
            return false;
        }
        return true;
    }

    public static void openMenu(SecretCodeScreen s) {
        // phase -1 is set before activation, so the root is focused with the menu phase already in
        // place.
        s.phase = -1;
        activate(s.rootWidget, true, false, s);
    }

    public static void showNotice(SecretCodeScreen s) {
        // Items 5 and 6 of the screen's frame are the notice counter and its text. A new Bytes is
        // made from the stored text before it goes to the counter.
        Counter text = (Counter) getItem(5, s.reader);
        setText(new Bytes((Bytes) getItem(6, s.reader)), text);
    }

    // ---- pause and resume

    public static void initCanvas(MainCanvas game) {
        game.running = false;
        // Stops the first channel of the session, which getSession creates if it is still missing.
        stopSound(getSession().states[0]);
    }

    /**
     * Takes the game out of its paused state; keys held before the pause are forgotten.
     */
    public static void resetGame(MainCanvas game) {
        game.running = true;
        game.needsRepaint = true;
        heldKey = 0;
    }

    public static void setSuspended(boolean suspended, MainCanvas game) {
        // Stage 2 marks the game suspended and stage 1 running; the stage is set before pause or
        // resume runs.
        game.stage = (byte) (suspended ? 2 : 1);
        if (suspended) {
            game.pause();
        } else {
            game.resume();
        }
    }

    public static Session getSession() {
        // A Session is made only when the registry has none. The value returned is whatever
        // registry.session holds afterwards, not the object built here.
        if (registry.session == null) {
            new Session();
        }
        return registry.session;
    }

    public static void saveSession(Session session) {
        session.dirty = false;
        // After the dirty flag is cleared, channel 0 is started again if its track loops.
        resume(session.states[0]);
    }

    // ---- the resource pack: files, frames and items

    public static void openFile(int part, ResourceFile f) {
        // Position goes back to 0 because the new stream starts at the front of the part. An error
        // on closing the old stream is ignored.
        f.fileCount = part;
        f.position = 0;
        try {
            if (f.stream != null) {
                f.stream.close();
            }
        } catch (Exception e) {
        }
        // The name is the zero-terminated fileName text followed by the part number in decimal: a
        // name "pack" with part 2 opens "pack2". getResourceAsStream gives null when there is no
        // such resource.
        f.stream = GameUtil.class.getResourceAsStream(new String(f.fileName.data, 0, dataLength(f.fileName.data)) + part);
    }

    public static void seekTo(int offset, ResourceFile f) {
        // A stream only moves forward, so a backward seek reopens the same part and skips from 0.
        if (offset < f.position) {
            openFile(f.fileCount, f);
        }
        try {
            while (f.position < offset) {
                long n = f.stream.skip(offset - f.position);
                if (n <= 0) {
                    // skip may stop short; a read tells the end of the file
                    if (f.stream.read() < 0) {
                        // At the end of the file the seek stops short and position stays below
                        // offset.
                        return;
                    }
                    n = 1;
                }
                f.position += (int) n;
            }
        } catch (Exception e) {
        }
    }

    public static byte readByte(ResourceFile f) {
        // position counts the attempt even when the read fails, so it stays in step with seekTo's
        // arithmetic. At the end of the stream, read gives -1 and the cast returns (byte) -1.
        f.position++;
        try {
            return (byte) f.stream.read();
        } catch (Exception e) {
            return 0;
        }
    }

    public static int readInt(ResourceFile f) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            // Big-endian: the bytes 00 00 01 02 give 258.
            v = (v << 8) | (readByte(f) & 0xff);
        }
        return v;
    }

    public static short readShort(Frame frame) {
        // Java evaluates the left operand first, so the first byte read is the high one: ff fe
        // gives -2 once cast to short.
        return (short) (((readByte(frame.stream) & 0xff) << 8) | (readByte(frame.stream) & 0xff));
    }

    public static int readChunk(Frame frame, int length, byte[] dst, int offset, IconHeader h) {
        for (int i = 0; i < length; i++) {
            // The bytes are read one at a time through readByte, so the file position advances by
            // length. The header argument is not read here.
            dst[offset + i] = readByte(frame.stream);
        }
        return offset + length;
    }

    /**
     * Writes the characters of s as bytes at offset and returns the offset after them.
     */
    public static int writeString(String s, byte[] dst, int offset) {
        for (int i = 0; i < s.length(); i++) {
            // Each char keeps only its low 8 bits, and no terminator is written. toBytes sizes its
            // array one longer so that a 0 follows.
            dst[offset++] = (byte) s.charAt(i);
        }
        return offset;
    }

    public static Frame loadFrame(int n, boolean queued, Board b) {
        Frame f = b.frames[n];
        // Frames are cached per slot on the board, so a second call returns the same frame
        // whatever queued says.
        if (f == null) {
            f = new Frame();
            f.table = b.colorTable;
            f.tableIndex = n;
            b.frames[n] = f;
            if (queued) {
                // A queued frame stays unread until readNow, or until getItem forces it.
                registry.pendingFrames.addElement(f);
            } else {
                readNow(f);
            }
        }
        return f;
    }

    public static void readNow(Frame f) {
        // Taking the frame off the pending list first means it is not read a second time later.
        registry.pendingFrames.removeElement(f);
        ColorTable table = f.table;
        // Each frame starts at its own offset in the table's file. seekTo reopens the file when
        // that offset lies behind the current position.
        seekTo(table.offsets[f.tableIndex], table.file);
        readFrame(table.file, f);
        f.loaded = true;
    }

    public static void release(int n, Board b) {
        Frame f = b.frames[n];
        if (f != null) {
            // The slot is emptied and the frame leaves the pending list. A frame already handed
            // out keeps its items.
            registry.pendingFrames.removeElement(f);
            b.frames[n] = null;
        }
    }

    /**
     * A frame is a count of items, a class tag for each, then each item's data in turn. Items
     * refer to each other by index, so all are made before any is read.
     */
    public static void readFrame(ResourceFile file, Frame frame) {
        frame.stream = file;
        // The count is a signed 16-bit value, so a frame holds up to 32767 items.
        int count = readShort(frame);
        frame.count = (short) count;
        frame.items = new Object[count];
        byte[] tags = new byte[count];
        for (int i = 0; i < count; i++) {
            tags[i] = readByte(file);
            // newItem gives null for tags it does not know, such as 2. readItem turns tag 2 into
            // an inline byte array in the second pass.
            frame.items[i] = newItem(tags[i]);
        }
        for (int i = 0; i < count; i++) {
            // In this pass, references resolve to objects already made in the first pass. A
            // counter at index 0 can name a text at index 3 before that text's bytes are read.
            frame.items[i] = readItem(tags[i], frame.items[i], frame);
        }
        // a text may come after its counter, so counters are laid out when all is read
        for (int i = 0; i < count; i++) {
            if (frame.items[i] instanceof Counter) {
                relayout((Counter) frame.items[i]);
            }
        }
        // The stream is only attached while the frame is read; later reads of this frame's fields
        // would fail.
        frame.stream = null;
    }

    public static Object newItem(byte tag) {
        // Each tag maps to the empty object of its class, and its fields are filled later by
        // readItem.
        switch (tag) {
            case 1: return new Bytes();
            case 3: return new IconHeader();
            case 4: return new SpriteLoader();
            case 5: return new Tileset();
            case 6: return new SpriteData();
            case 7: return new Inventory();
            case 8: return new Interpolator();
            case 9: return new MidiTrack();
            case 11: return new Group();
            case 12: return new ListContainer();
            case 13: return new Carousel();
            case 14: return new Camera();
            case 15: return new ScrollSprite();
            case 16: return new Tile();
            case 17: return new Counter();
            case 18: return new TransformItem();
            default: return null;
        }
    }

    public static Object readItem(byte tag, Object item, Frame f) {
        // The checks run in this order, and the first one that matches reads the item. An item of
        // two of these classes is read by the earlier branch.
        if (item instanceof Group) {
            ((Group) item).load(f);
        } else if (item instanceof Camera) {
            ((Camera) item).load(f);
        } else if (item instanceof IconHeader) {
            ((IconHeader) item).load(f);
        } else if (item instanceof Counter) {
            Counter c = (Counter) item;
            // The order of the reads must follow the pack's layout: the widget box, then the
            // alignment mode, the font reference, the wrap flag and the text reference.
            readWidget(f, c);
            c.mode = readByte(f.stream);
            c.source = (SpriteData) parse((short) 6, true, false, f);
            c.playing = readByte(f.stream) != 0;
            Bytes text = (Bytes) parse((short) 1, true, false, f);
            // A missing text becomes an empty Bytes so that relayout always has data to measure.
            c.stream = text == null ? new Bytes() : text;
        } else if (item instanceof TransformItem) {
            TransformItem t = (TransformItem) item;
            readWidget(f, t);
            t.red = readShort(f);
            t.green = readShort(f);
            t.blue = readShort(f);
            t.filled = readByte(f.stream) != 0;
        } else if (item instanceof Tileset) {
            Tileset t = (Tileset) item;
            t.layer = (Header) parse((short) -21, true, false, f);
            // The tileset's data is a length-prefixed list of shorts, four for each tile.
            t.data = readShorts(f);
        } else if (item instanceof SpriteData) {
            SpriteData s = (SpriteData) item;
            s.image = (Tileset) parse((short) 5, true, false, f);
            s.frames = readShorts(f);
        } else if (item instanceof Inventory) {
            Inventory inv = (Inventory) item;
            inv.speed = readInt(f.stream);
            // The speed is a 4-byte int, then comes a 2-byte count of listener references, each an
            // index into this frame.
            int n = readShort(f);
            for (int i = 0; i < n; i++) {
                inv.listeners.addElement(parse((short) 8, true, false, f));
            }
        } else if (item instanceof Interpolator) {
            Interpolator a = (Interpolator) item;
            // The node is a reference and index and offsetFlag are single bytes. The
            // length-prefixed params come last, laid out as findKeyframe describes.
            a.node = (Node) parse((short) -57, true, false, f);
            a.index = readByte(f.stream);
            a.offsetFlag = readByte(f.stream);
            a.params = readShorts(f);
        } else if (item instanceof AudioTrack) {
            ((AudioTrack) item).data = (byte[]) parse((short) 2, false, false, f);
        } else if (item instanceof Bytes) {
            byte[] text = (byte[]) parse((short) 2, false, false, f);
            // The inline array is copied into a new one with a zero byte added at the end.
            setBytes(text, 0, text.length, (Bytes) item);
        } else if (tag == 2) {
            return parse((short) 2, false, false, f);
        }
        // Items of other classes come back unchanged, with nothing read for them.
        return item;
    }

    public static short[] readShorts(Frame f) {
        // A 2-byte length prefix comes first, then that many big-endian shorts.
        short[] a = new short[readShort(f)];
        for (int i = 0; i < a.length; i++) {
            a[i] = readShort(f);
        }
        return a;
    }

    /**
     * A reference (the usual case) is the index of an item in the same frame, -1 for none.
     * Otherwise type 2 is an inline byte array, its length first.
     */
    public static Object parse(short type, boolean reference, boolean optional, Frame f) {
        if (reference) {
            short i = readShort(f);
            // Any negative index, not only -1, gives null.
            return i < 0 ? null : f.items[i];
        }
        // The inline length is a 4-byte int. type and optional do not change how the data is read.
        byte[] data = new byte[readInt(f.stream)];
        readChunk(f, data.length, data, 0, null);
        return data;
    }

    public static Object getItem(int n, Frame f) {
        // An item from a queued frame reads the whole frame on first access.
        if (!f.loaded) {
            readNow(f);
        }
        return f.items[n];
    }

    public static Group getItem(int n, ListContainer list) {
        return (Group) list.items[n];
    }

    public static Widget getChild(int n, Group g) {
        Widget w = g.children;
        // Walks n links down the sibling list. Index 0 is the first child, and an index past the
        // end gives null.
        for (int i = 0; i < n && w != null; i++) {
            w = w.next;
        }
        return w;
    }

    public static void readWidget(Frame f, Widget w) {
        // Nine bytes in all: four big-endian shorts for the box, then a visibility byte that is
        // true when nonzero.
        w.x = readShort(f);
        w.y = readShort(f);
        w.width = readShort(f);
        w.height = readShort(f);
        w.visible = readByte(f.stream) != 0;
    }

    public static void finishLoad(Frame f) {
        registry.game.needsRepaint = true;
    }

    /**
     * Makes the image from the rebuilt PNG bytes. A non-empty palette replaces the data of the
     * PLTE chunk, which follows the signature and IHDR, and its CRC is made again.
     */
    public static void copyData(byte[] png, byte[] palette, IconHeader h) {
        if (palette != null && palette.length > 0) {
            // The PNG signature (8 bytes) and the IHDR chunk (25 bytes) fill offsets 0 to 32.
            // PLTE's length sits at 33 to 36, its type at 37 to 40, and its data starts at 41.
            System.arraycopy(palette, 0, png, 41, palette.length);
            int crc = -1;
            // The CRC-32 of a PNG chunk covers its type and data, which is why the loop starts at
            // 37. Each bit step shifts right and XORs the reflected polynomial 0xedb88320 when the
            // low bit is 1. The mask -(crc & 1) is all ones or zero.
            for (int i = 37; i < 41 + palette.length; i++) {
                crc ^= png[i] & 0xff;
                for (int k = 0; k < 8; k++) {
                    crc = (crc >>> 1) ^ (0xedb88320 & -(crc & 1));
                }
            }
            for (int i = 0; i < 4; i++) {
                // The final CRC is inverted and written big-endian, straight after the palette. A
                // 48-byte palette puts it at offsets 89 to 92.
                png[41 + palette.length + i] = (byte) (~crc >> (24 - 8 * i));
            }
        }
        h.icon = Image.createImage(png, 0, png.length);
        // The width and height come from the decoded image, not from the pack.
        h.width = (short) h.icon.getWidth();
        h.height = (short) h.icon.getHeight();
    }

    // ---- text as zero-terminated bytes

    public static int dataLength(byte[] data) {
        int n = 0;
        // The text ends at the first zero byte or at the end of the array, so an array without a
        // terminator still measures correctly.
        while (n < data.length && data[n] != 0) {
            n++;
        }
        return n;
    }

    public static void setBytes(byte[] src, int offset, int length, Bytes b) {
        // The extra byte stays 0 and terminates the copy. A zero inside the copied range cuts the
        // text short for dataLength.
        byte[] data = new byte[length + 1];
        System.arraycopy(src, offset, data, 0, length);
        b.data = data;
    }

    public static int encodeInt(byte[] buffer, int n) {
        int i = buffer.length;
        // The work is done in long so that Integer.MIN_VALUE can be negated: 2147483648 does not
        // fit in an int.
        long v = n < 0 ? -(long) n : n;
        do {
            // Digits are written backwards from the end of the buffer. -305 in an 11-byte buffer
            // puts 5, 0, 3 at 10, 9, 8 and '-' at 7, and 7 is returned. The text runs from the
            // returned index to the buffer's end, with no terminator.
            buffer[--i] = (byte) ('0' + v % 10);
            v /= 10;
        } while (v > 0);
        if (n < 0) {
            buffer[--i] = '-';
        }
        return i;
    }

    public static Bytes toBytes(String s) {
        byte[] data = new byte[s.length() + 1];
        writeString(s, data, 0);
        return new Bytes(data);
    }

    /**
     * Appends the text in src to b.
     */
    public static void append(byte[] src, Bytes b) {
        int n = dataLength(b.data);
        int m = dataLength(src);
        // Only the text parts are joined, each cut at its first zero. The new array has one more
        // byte, which stays 0.
        byte[] data = new byte[n + m + 1];
        System.arraycopy(b.data, 0, data, 0, n);
        System.arraycopy(src, 0, data, n, m);
        b.data = data;
    }

    public static Bytes concat(byte[] src, Bytes b) {
        Bytes r = new Bytes(b);
        // The appending happens on r, so b's data array is not replaced.
        append(src, r);
        return r;
    }

    public static void copyBytes(Bytes src, Bytes dst) {
        // dst gets its own terminated array, holding only the text part of src.
        setBytes(src.data, 0, dataLength(src.data), dst);
    }

    public static Bytes formatNumber(int n, Board b) {
        return new Bytes(n);
    }

    // ---- widget geometry and state

    public static short[] makeRect(short x, short y, short w, short h) {
        return new short[] { x, y, w, h };
    }

    public static void setBounds(short x, short y, short w, short h, Widget widget) {
        widget.x = x;
        widget.y = y;
        // Going through setSize makes the widget refresh for the new size. setPosition alone does
        // not refresh.
        setSize(w, h, widget);
    }

    public static void setPosition(short x, short y, Widget w) {
        w.x = x;
        w.y = y;
    }

    public static void setSize(short width, short height, Widget w) {
        w.width = width;
        w.height = height;
        w.refresh();
    }

    public static void setVisible(boolean visible, Widget w) {
        w.visible = visible;
    }

    public static void setValues(short a, short b, AudioSink sink) {
        // Values 4 and 5 are stored shifted 16 bits to the left, so 3 becomes 196608.
        sink.values[4] = a << 16;
        sink.values[5] = b << 16;
    }

    public static void applyColor(short[] rgb, TransformItem t) {
        // Only the first three entries of rgb are read.
        t.red = rgb[0];
        t.green = rgb[1];
        t.blue = rgb[2];
    }

    public static void setScroll(int n, ScrollSprite s) {
        s.scrollX = n;
    }

    public static void setFocus(Widget w, MainCanvas game) {
        game.rootWidget = w;
    }

    /**
     * Activates w and gives it the key focus; a carousel with highlight also shows its current
     * entry as focused.
     */
    public static void activate(Widget w, boolean highlight, boolean b2, GameScreen s) {
        w.setActive(true);
        setFocus(w, registry.game);
        // The current entry is highlighted only when it is 0 or more, so a carousel with no
        // current entry is just focused.
        if (highlight && w instanceof Carousel && ((Carousel) w).current >= 0) {
            setActiveItem(((Carousel) w).current, true, (Carousel) w);
        }
    }

    /**
     * Makes entry index the current one; a carousel with a target scrolls it into the view.
     */
    public static void setActiveItem(int index, boolean notify, Carousel c) {
        c.current = index;
        if (c.target != null) {
            // With down false, scrollTo brings the top of the entry to the top of the view. index
            // must be a valid entry, because items is indexed before any check.
            scrollTo(c.items[index], false, c.target);
        }
        for (int i = 0; i < c.count; i++) {
            // Among the first count entries, only Tiles are touched. Exactly the tile at index is
            // shown, and with notify every tile posts -128, shown or not.
            if (c.items[i] instanceof Tile) {
                Tile t = (Tile) c.items[i];
                t.shown = i == index;
                if (notify) {
                    postEvent(t, -128, 0, t);
                }
            }
        }
    }

    /**
     * A tile that goes down reports -127; going up it reports -125, which runs its action.
     */
    public static void setTileActive(boolean pressed, Tile t) {
        // A tile that is already in the asked state posts nothing, so repeated calls do not repeat
        // the event.
        if (t == null || t.toggle == pressed) {
            return;
        }
        t.toggle = pressed;
        // The press carries 1 and the release 0.
        postEvent(t, pressed ? -127 : -125, pressed ? 1 : 0, t);
    }

    public static void setArrowVisible(boolean visible, Tile t) {
        if (t != null) {
            t.visible = visible;
        }
    }

    public static void updateSprite(ScrollSprite s, boolean enabled, boolean pressed, GameScreen screen) {
        s.visible = enabled;
        // A pressed sprite takes scroll 1 and any other takes 0.
        setScroll(pressed ? 1 : 0, s);
    }

    public static void bindCounter(SpriteData font, Counter c) {
        c.source = font;
        // The counter is laid out again because the line breaks depend on the glyph widths of the
        // new font.
        relayout(c);
    }

    public static short absoluteX(Widget w) {
        int x = 0;
        for (; w != null; w = w.parent) {
            // Each level adds its own x and subtracts its own scroll, including w itself when w is
            // a group. A widget at 10 inside a group at 20 scrolled by 5 ends at 25. The sum is
            // cut to a short.
            x += w.x - (w instanceof Group ? ((Group) w).scrollX : 0);
        }
        return (short) x;
    }

    public static short absoluteY(Widget w) {
        int y = 0;
        for (; w != null; w = w.parent) {
            y += w.y - (w instanceof Group ? ((Group) w).scrollY : 0);
        }
        return (short) y;
    }

    public static short[] toScreen(short x, short y) {
        return new short[] { x, y };
    }

    public static short[] screenPosition(Widget w) {
        return toScreen(absoluteX(w), absoluteY(w));
    }

    /**
     * How far a group's content is scrolled across and down.
     */
    public static short[] extent(Widget w) {
        return w instanceof Group ? new short[] { ((Group) w).scrollX, ((Group) w).scrollY } : new short[2];
    }

    public static short[] addPoints(short[] a, short[] b) {
        return new short[] { (short) (a[0] + b[0]), (short) (a[1] + b[1]) };
    }

    /**
     * Keeps w inside the game's area, cutting its size where it reaches past the edge.
     */
    public static void layout(Widget w, MainCanvas game) {
        // Only shrinks the widget. At an absolute x of 150 with width 40 in a game 176 wide, the
        // width becomes 26. When neither size changes, setSize and its refresh are skipped.
        short width = (short) Math.min(w.width, game.width - absoluteX(w));
        short height = (short) Math.min(w.height, game.height - absoluteY(w));
        if (width != w.width || height != w.height) {
            setSize(width, height, w);
        }
    }

    public static void refresh(ListContainer list) {
        list.clampSelection();
    }

    public static void resetList(ListContainer list) {
        if (list.target != null) {
            // The view goes back to the top before the selection is clamped, so clamping works on
            // the new scroll.
            list.target.scrollY = 0;
        }
        list.clampSelection();
    }

    /**
     * Puts into out[1] how far w stands outside the target's view, above (negative) or below
     * (positive); with bottom the lower edge of w is measured.
     */
    public static void scrollOffset(short[] out, Widget w, boolean bottom, Group target) {
        // With the view scrolled to 20 and 100 high, a widget at y 10 gives -10 and one at y 130
        // gives 10. Anything in the window gives 0. out[0] is always 0.
        int y = w.y - target.scrollY + (bottom ? w.height : 0);
        out[0] = 0;
        out[1] = (short) (y < 0 ? y : y > target.height ? y - target.height : 0);
    }

    public static void scrollBy(short dx, short dy, Group target) {
        target.scrollX += dx;
        target.scrollY += dy;
    }

    public static void scrollTo(Widget w, boolean down, Group target) {
        // With down, the lower edge of w lines up with the bottom of the view; otherwise its top
        // lines up with the top.
        target.scrollY = (short) (down ? w.y + w.height - target.height : w.y);
    }

    // ---- drawing

    public static void setClip(short x, short y, short w, short h, Canvas c) {
        // The clip is kept in screen coordinates by adding the canvas origin. The widget code
        // passes coordinates relative to that origin.
        c.clipLeft = (short) (x + c.originX);
        c.clipTop = (short) (y + c.originY);
        c.clipWidth = w;
        c.clipHeight = h;
    }

    /**
     * The phone's graphics with the canvas clip applied.
     */
    public static Graphics graphics(Canvas c) {
        // The canvas must be a ShadowRenderer, or the cast fails. Every call resets the clip,
        // which undoes any narrowing left by drawImage.
        Graphics g = ((ShadowRenderer) c).graphics;
        g.setClip(c.clipLeft, c.clipTop, c.clipWidth, c.clipHeight);
        return g;
    }

    public static void fillRect(short x, short y, short w, short h, ShadowRenderer r) {
        graphics(r).fillRect(x, y, w, h);
    }

    public static void drawChildren(Canvas c, Group g) {
        for (Widget w = g.children; w != null; w = w.next) {
            if (w.visible) {
                w.draw(c);
            }
        }
    }

    /**
     * Draws the part of the image from (srcX, srcY) of size w x h at x, y.
     */
    public static void drawImage(Header image, short x, short y, short srcX, short srcY, short w, short h, Canvas c) {
        Graphics g = graphics(c);
        int sx = x + c.originX;
        int sy = y + c.originY;
        // clipRect narrows the canvas clip to the target rectangle. The whole image is drawn
        // offset so that the source rectangle lands at (sx, sy) and the rest is clipped away.
        g.clipRect(sx, sy, w, h);
        g.drawImage(((IconHeader) image).icon, sx - srcX, sy - srcY, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws tile n of the tileset; its data holds x, y, width and height of each tile.
     */
    public static void drawScrolled(int n, Canvas c, short x, short y, Tileset t) {
        short[] d = t.data;
        // Tile n takes shorts 4n to 4n+3, so tile 2 reads d[8] to d[11]. A tile out of range is
        // skipped without drawing.
        if (n >= 0 && n * 4 + 3 < d.length) {
            drawImage(t.layer, x, y, d[n * 4], d[n * 4 + 1], d[n * 4 + 2], d[n * 4 + 3], c);
        }
    }

    // ---- text: a font is a tileset of glyphs and a map from character (from 32) to glyph

    public static int lineHeight(SpriteData font) {
        // The line height is the height of tile 0 in the font's tileset.
        return font.image.data[3];
    }

    public static int glyph(SpriteData font, int ch) {
        // The byte is first taken as unsigned. 'A' (65) gives 33 and reads frames[33], while a
        // byte below 32, such as a newline, gives -1 and is neither drawn nor measured.
        ch = (ch & 0xff) - 32;
        return ch >= 0 && ch < font.frames.length ? font.frames[ch] : -1;
    }

    public static int textWidth(SpriteData font, byte[] text, int offset, int length) {
        int w = 0;
        for (int i = offset; i < offset + length; i++) {
            int n = glyph(font, text[i]);
            if (n >= 0) {
                // A glyph's advance is its tile width, the third short; no spacing is added
                // between glyphs.
                w += font.image.data[n * 4 + 2];
            }
        }
        return w;
    }

    public static void drawText(Canvas c, Bytes text, short x, short y, int offset, int length, SpriteData font) {
        for (int i = offset; i < offset + length; i++) {
            int n = glyph(font, text.data[i]);
            if (n >= 0) {
                drawScrolled(n, c, x, y, font.image);
                // x only moves for glyphs that exist, so characters without a glyph take no room.
                x += font.image.data[n * 4 + 2];
            }
        }
    }

    /**
     * Mode bits 0-1 align across (left, centre, right), bits 2-3 down (top, middle, bottom).
     */
    public static short alignX(byte mode, short area, short size) {
        return align(mode & 3, area, size);
    }

    public static short alignY(byte mode, short area, short size) {
        return align((mode >> 2) & 3, area, size);
    }

    public static short align(int how, short area, short size) {
        // Mode 6 (binary 0110) aligns right across and middle down: in an area of 100 with size
        // 30, x becomes 70 and y 35.
        return (short) (how == 1 ? (area - size) / 2 : how == 2 ? area - size : 0);
    }

    public static void setText(Bytes text, Counter c) {
        c.stream = text;
        // The line index goes back to 0 because the new text may have fewer lines.
        c.frameIndex = 0;
        relayout(c);
    }

    public static void tickCounter(Counter c) {
        c.refresh();
    }

    /**
     * Breaks the text into lines: offsets holds the start of each line and the end, frames the
     * width of each line and frameCount the number of lines. Only a playing counter wraps, at
     * spaces, to its width.
     */
    public static void relayout(Counter c) {
        byte[] t = c.stream.data;
        int length = dataLength(t);
        // Each line takes at least one character, apart from the lone line of empty text. That
        // bounds the line count by length + 1, and offsets needs one more slot for the end.
        short[] offsets = new short[length + 2];
        short[] widths = new short[length + 1];
        int lines = 0;
        int start = 0;
        // Without a font the text is one line over its whole length, and the widths stay 0.
        if (c.source == null) {
            offsets[1] = (short) length;
            lines = 1;
        } else {
            // The loop runs at least once, so empty text still gives one line, from 0 to 0.
            while (start < length || lines == 0) {
                int end = length;
                // A counter that does not play keeps end at length, so all of its text is one
                // line, and any newlines in it have no glyph.
                if (c.playing) {
                    int i = start;
                    int lastSpace = -1;
                    int width = 0;
                    while (i < length && t[i] != '\n') {
                        width += textWidth(c.source, t, i, 1);
                        // The first character of a line is always kept, even when it is wider than
                        // the counter, so every line moves the scan forward.
                        if (width > c.width && i > start) {
                            break;
                        }
                        if (t[i] == ' ') {
                            lastSpace = i;
                        }
                        i++;
                    }
                    // When the width runs out mid-line, the break falls back to the last space
                    // after the line's start, if there is one. With no such space the word is cut
                    // where it overflowed. Glyphs 6 wide with a width of 20 split "ab cd" into
                    // "ab" and "cd", with offsets 0, 3 and 5.
                    end = i < length && t[i] != '\n' && lastSpace > start ? lastSpace : i;
                }
                offsets[lines] = (short) start;
                widths[lines] = (short) textWidth(c.source, t, start, end - start);
                lines++;
                // One space or newline at the break is skipped, so the next line does not begin
                // with it.
                start = end < length && (t[end] == ' ' || t[end] == '\n') ? end + 1 : end;
            }
            offsets[lines] = (short) length;
        }
        c.offsets = offsets;
        c.frames = widths;
        c.frameCount = (short) lines;
        c.frameTime = c.width;
    }

    // ---- animation

    /**
     * params: keyframe count, values per keyframe, unused, fraction bits, 1 to interpolate,
     * loop length, the keyframe times, then the values of each keyframe.
     */
    public static int findKeyframe(int t, short[] params) {
        int k = 0;
        // Returns the last keyframe whose time is at or before t, and 0 when t comes before the
        // second one. With times 0, 100 and 250, t = 180 gives 1.
        while (k + 1 < params[0] && params[6 + k + 1] <= t) {
            k++;
        }
        return k;
    }

    /**
     * Past the last keyframe a looping animation goes on to the first, any other holds the last.
     */
    public static void loadKeyframe(int k, int[] result, int offset, short[] params) {
        if (k >= params[0]) {
            k = params[5] != 0 ? 0 : params[0] - 1;
        }
        // The values follow the count keyframe times. With 3 keyframes of 2 values each, keyframe
        // 1 starts at 6 + 3 + 2 = 11.
        int base = 6 + params[0] + k * params[1];
        for (int i = 0; i < params[1]; i++) {
            result[offset + i] = params[base + i];
        }
    }

    public static void animate(Widget w, int key, Interpolator a) {
        a.node = w;
        a.index = (byte) key;
        // stage and primed go back to 0, so the next tick starts the animation from its first
        // keyframe on the new node.
        a.stage = 0;
        a.primed = 0;
    }

    public static void startInterpolator(int t, boolean restart, Interpolator a) {
        if (restart) {
            a.stage = 0;
            a.primed = 0;
        }
        // The interpolator is ticked once at time t with a delta of 0.
        a.onTick(t, 0);
    }

    public static int[] allocInts(int n) {
        return new int[n];
    }

    public static int makePoint(short x, short y) {
        // x takes the high 16 bits. y is masked so that a negative y cannot cover them: (3, -1)
        // gives 0x0003FFFF.
        return (x << 16) | (y & 0xffff);
    }

    public static short[] toShortArray(int point) {
        // Reverses makePoint: 0x0003FFFF gives {3, -1}.
        return new short[] { (short) (point >> 16), (short) point };
    }

    // ---- sound

    /**
     * Plays entry n on the one channel that the selector's focus describes, when sound is on.
     */
    public static void send(int n, boolean loop, ItemSelector sel) {
        AudioTrack t = sel.items[n];
        // Nothing plays with music off or with an empty entry, and then the channel is not stopped
        // either.
        if (!board.musicOn || t == null || t.data == null) {
            return;
        }
        TileFlags f = sel.focus;
        // The channel plays one track at a time, so whatever it plays is stopped first.
        stopSound(f);
        try {
            // A player is made once for each track and reused on later sends.
            if (t.player == null) {
                t.player = Manager.createPlayer(new java.io.ByteArrayInputStream(t.data), t.describe());
            }
            // In the Mobile Media API a loop count of -1 repeats without end.
            t.player.setLoopCount(loop ? -1 : 1);
            t.player.start();
            // The channel records the track, its entry number, whether it loops and that it is
            // playing. resume reads these back.
            f.owner = t;
            f.tileId = (short) n;
            f.solid = loop;
            f.visible = true;
        } catch (Exception e) {
            // After a failure the player is dropped so the next send builds a new one, and the
            // channel is left without a track.
            t.player = null;
            f.owner = null;
        }
    }

    public static void stopSound(TileFlags f) {
        if (f.owner != null && f.owner.player != null) {
            try {
                f.owner.player.stop();
            } catch (Exception e) {
            }
        }
        // The channel is marked as not playing even when it had no track or stop failed.
        f.visible = false;
    }

    /**
     * Starts the focused entry again when it loops and sound is on.
     */
    public static void resume(TileFlags f) {
        // Only a looping track is started again. Entry 255 is never resumed, and the replay goes
        // through the board's settings selector.
        if (f.owner != null && f.solid && f.tileId != 255 && board.musicOn) {
            send(f.tileId, true, board.settings);
        }
    }

    public static void resetSelector(ItemSelector sel) {
        Frame f = sel.sprite;
        // At most 10 entries are copied, and fewer when the frame holds fewer items. Each item
        // must be an AudioTrack or null.
        for (int i = 0; i < f.count && i < 10; i++) {
            sel.items[i] = (AudioTrack) f.items[i];
        }
    }

    // ---- saved records: a checksum of the rest, then the values

    public static Bytes recordName(int n) {
        // The store name is a fixed prefix followed by n, so store 0 holds progress and store 1
        // the settings.
        return toBytes("dakar" + n);
    }

    public static String text(Bytes b) {
        return new String(b.data, 0, dataLength(b.data));
    }

    public static boolean recordExists(Bytes name) {
        String[] names = RecordStore.listRecordStores();
        for (int i = 0; names != null && i < names.length; i++) {
            if (names[i].equals(text(name))) {
                return true;
            }
        }
        return false;
    }

    public static byte[] readResource(Bytes name, Object unused, int record, boolean create) {
        try {
            RecordStore rs = RecordStore.openRecordStore(text(name), create);
            // Record ids in a record store start at 1, so record 0 is id 1. Any failure, including
            // a missing store when create is false, gives null.
            byte[] data = rs.getRecord(record + 1);
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            return null;
        }
    }

    public static long checksum(byte[] data, int offset, int length) {
        long sum = 7;
        for (int i = offset; i < offset + length; i++) {
            // A polynomial hash that starts at 7 and multiplies by 31 for each unsigned byte.
            // saveRecord keeps only the low 32 bits.
            sum = sum * 31 + (data[i] & 0xff);
        }
        return sum;
    }

    public static int readHeaderInt(ResourceReader r) {
        int v = 0;
        for (int i = 0; i < 4; i++) {
            // Reads four bytes big-endian at the current offset without moving it; nextValue adds
            // the 4.
            v = (v << 8) | (r.data[r.offset + i] & 0xff);
        }
        return v;
    }

    public static byte nextByte(ResourceReader r) {
        return r.data[r.offset++];
    }

    public static int nextValue(ResourceReader r) {
        int v = readHeaderInt(r);
        r.offset += 4;
        return v;
    }

    public static void readProgress(ResourceReader r, boolean all, GameState s) {
        // Reads two 4-byte values in turn, depth first, from wherever the reader stands.
        s.depth = nextValue(r);
        s.bonus = nextValue(r);
    }

    public static void closeReader(ResourceReader r) {
        r.data = null;
    }

    public static void saveRecord(int n, Board b) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.DataOutputStream out = new java.io.DataOutputStream(bytes);
        try {
            // Four placeholder bytes hold the place of the checksum, which is written over them
            // once the values are known.
            out.writeInt(0);
            if (n == 0) {
                // The progress record is 28 bytes: the checksum, level and lives as one byte each,
                // targetRating as a short, then five ints.
                GameState s = b.state;
                out.writeByte(s.level);
                out.writeByte(s.lives);
                out.writeShort(s.targetRating);
                out.writeInt(s.score);
                out.writeInt(s.delay);
                out.writeInt(s.speed);
                out.writeInt(s.depth);
                out.writeInt(s.bonus);
            } else {
                // The settings record is 8 bytes: the checksum, then four single bytes. The flags
                // are written as 1 or 0.
                out.writeByte(b.languageSetting);
                out.writeByte(b.muted ? 1 : 0);
                out.writeByte(b.musicOn ? 1 : 0);
                out.writeByte(b.vibrate ? 1 : 0);
            }
            byte[] data = bytes.toByteArray();
            // The checksum covers every byte after the first four and is stored big-endian in
            // front of them.
            int sum = (int) checksum(data, 4, data.length - 4);
            for (int i = 0; i < 4; i++) {
                data[i] = (byte) (sum >> (24 - 8 * i));
            }
            RecordStore rs = RecordStore.openRecordStore(text(recordName(n)), true);
            // Each store keeps a single record, added the first time and replaced after that. Any
            // failure leaves the old record as it was.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Language codes by number; 1 is "detect" and 2 "menu".
     */
    public static final String LANGUAGES = "......endefrptites";

    public static byte languageCode(String code, Board b) {
        // Codes start at index 6 and take two characters each, so the code's number is its index
        // halved: "en" at 6 gives 3 and "de" at 8 gives 4. A code that is not two characters long,
        // or is not found, gives 2.
        for (int i = 6; i < LANGUAGES.length(); i += 2) {
            if (LANGUAGES.startsWith(code, i) && code.length() == 2) {
                return (byte) (i / 2);
            }
        }
        return 2;
    }

    // ---- game rules

    public static int randomInt(short min, short max) {
        seed = seed * 1103515245 + 12345;
        // seed >>> 16 lies in 0 to 65535, so the result runs from min to max inclusive.
        // randomInt(1, 6) covers six values.
        return min + ((seed >>> 16) % (max - min + 1));
    }

    /**
     * Only the three lanes 0 to 2 can be taken.
     */
    public static boolean isBlocked(int value) {
        return value < 0 || value > 2;
    }

    public int interval() {
        // Steps are 100 ms apart.
        return 100;
    }

    public void reset() {
        // Only the clock and the combo are cleared; the hit and miss totals keep counting across
        // resets.
        this.clockMs = 0;
        this.comboCount = 0;
        this.running = true;
    }

    /**
     * Tries to take lane value % 3 in row index of the tile map. An obstacle there is a miss and
     * gives -1; otherwise the lane is taken and returned.
     */
    public int tryAdvance(int index, int value, int flags) {
        // value 7 picks lane 1. index & 7 wraps the row into the eight rows of the map, so row 9
        // reads row 1.
        int lane = value % 3;
        // A nonzero first entry marks an obstacle. A miss breaks the combo and leaves the selected
        // lane unchanged.
        if (this.state.tileMap[index & 7][lane][0] != 0) {
            this.missCount++;
            this.comboCount = 0;
            return -1;
        }
        this.hitCount++;
        this.comboCount++;
        this.state.selected = lane;
        return lane;
    }

    /**
     * Advances the clock and returns how many intervals it crossed.
     */
    public int tickWithAlert(int delta, StepData step) {
        if (!this.running) {
            return 0;
        }
        int before = this.clockMs / this.interval();
        this.clockMs += delta;
        // The count goes into step as well as being returned: from 180 ms, a delta of 50 reaches
        // 230 and crosses one boundary. A stopped timer returns 0 and leaves step as it was.
        step.count = this.clockMs / this.interval() - before;
        return step.count;
    }

    public static void resetTimer(Countdown c) {
        c.clockMs = 0;
        // Only the clock and the running flag change; the combo is kept.
        c.running = true;
    }

    public static void fireEvent(int code, boolean hit, GameUtil g) {
        GameState s = g.state;
        if (hit && g.tryAdvance(s.counter, code, 0) >= 0) {
            // comboCount has already grown when it is read, so the first hit in a row scores 10,
            // the second 20 and the third 30. A miss scores nothing.
            s.score += 10 * g.comboCount;
        }
    }

    /**
     * Code 765nnn sets the run's speed to nnn; 765000 sets it back to 1.
     */
    public static void apply(boolean set, int speed, GameState s) {
        // When set is false the speed goes back to 1 whatever was passed.
        s.speed = set ? speed : 1;
    }

    public static void initTables(ByteTables t) {
        // Frame 15 is read at once. Its item 0 is the level-row table and item 1 the lane layout.
        Frame f = loadFrame(15, false, (Board) registry.game);
        t.tableB = (byte[]) getItem(0, f);
        t.tableF = (byte[]) getItem(1, f);
    }

    /**
     * Fills the tile map from tableF, one byte a row and lane.
     */
    public static void setupState(GameState s) {
        byte[] layout = s.tables.tableF;
        for (int r = 0; r < 8; r++) {
            for (int lane = 0; lane < 3; lane++) {
                // The layout is read in a cycle: with 12 bytes, row 5 lane 1 reads byte 16 % 12 =
                // 4. Without a layout every lane is clear. The second entry of each cell holds its
                // row number.
                s.tileMap[r][lane][0] = layout == null ? 0 : layout[(r * 3 + lane) % layout.length];
                s.tileMap[r][lane][1] = r;
            }
        }
    }

    public static void startState(GameState s) {
        s.session.reset();
        s.countdown.reset();
        s.finished = false;
        // The row counter goes back to 0 along with both timers, so lanes are read from row 0
        // again.
        s.counter = 0;
    }

    public static void setLevel(int level, GameUtil g) {
        GameState s = g.state;
        s.level = level;
        byte[] rows = s.tables.tableB;
        // tableB holds rows of 12 bytes, and the level picks one by wrapping: 36 bytes hold 3
        // rows, so level 4 takes row 1.
        g.tileIndex = rows == null ? 0 : level % (rows.length / 12);
        // The range is set again without a reset, so depth and time carry on.
        loadLevel(null, false, s);
    }

    /**
     * Sets the distance range of the level; reset also starts the distance and time again.
     */
    public static void loadLevel(Object source, boolean reset, GameState s) {
        // The tables are loaded on first use, when no layout table has been read yet.
        if (s.tables.tableF == null) {
            initTables(s.tables);
        }
        int level = s.level < 0 ? 0 : s.level;
        // Levels below 0 count as 0. With thresholds[0] = 1000, level 2 starts at 3000. With
        // thresholds[1] = 500 and thresholds[4] = 4 the range ends at 5000.
        s.rangeStart = s.thresholds[0] * (level + 1);
        s.rangeEnd = s.rangeStart + s.thresholds[1] * s.thresholds[4];
        if (reset) {
            s.depth = 0;
            s.elapsed = 0;
            s.finished = false;
            s.selected = -1;
        }
    }

    /**
     * One step of delta ms: each interval of the run moves one row on, at speed per row and more
     * with a combo; the level ends at the end of its range.
     */
    public static void update(int delta, GameState s) {
        if (s.finished) {
            return;
        }
        s.elapsed += delta;
        // rows is taken from the session's own return value before the countdown's call writes to
        // the shared step.
        int rows = s.session.tickWithAlert(delta, s.step);
        s.countdown.tickWithAlert(delta, s.step);
        s.counter += rows;
        // Every four combo points add one more multiple of the speed. One row at speed 3 with a
        // combo of 9 adds 1 * 3 * (1 + 2) = 9.
        s.depth += rows * s.speed * (1 + s.session.comboCount / 4);
        if (s.depth >= s.rangeEnd) {
            // Once finished, later calls do nothing until startState or a resetting loadLevel
            // clears the flag.
            s.finished = true;
        }
    }

    /**
     * 1 to 3: one more for each of the row's two reference values that the depth reaches, the
     * values that the rating table shows beside it.
     */
    public static int computeRating(int row, int rangeStart, int rangeEnd, int depth, GameState s) {
        byte[] rows = s.tables.tableB;
        int start = rangeStart / 1000;
        // The byte is read signed, and + 128 takes it into 0 to 255. The shift binds looser than
        // the minus, so the span in thousands is scaled by 1024 first. From 3000 to 8000 with a
        // stored -124, the divisor is 2 and the step is 5120 / 2 = 2560.
        int step = (rangeEnd / 1000 - start << 10) / (rows[row * 12 + 9] + 128 - 2);
        int rating = 1;
        for (int slot = 0; slot < 2; slot++) {
            // Slot 0 sits at the range start cut to whole thousands, and slot 1 one step further.
            // In the example the slots are 3000 and 5000, so a depth of 6000 rates 3 and 4000
            // rates 2.
            if (depth >= (start + (step * slot >> 10)) * 1000) {
                rating++;
            }
        }
        return rating;
    }

    public static void release(DecoderState d) {
        // Every reference the decoder holds is dropped, so its arrays can be collected once
        // nothing else points at them.
        d.pageTable = null;
        d.blocks = null;
        d.weights = null;
        d.gain = null;
        d.key = null;
    }
}
