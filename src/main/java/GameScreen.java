/**
 * Runs one game layer that loads its content asynchronously and reacts to widget commands. Command
 * -118 marks the board active, starts loading the frame for slot through attach, and pushes the
 * screen onto the game clock. Each tick then polls reader.loaded. Once it is true, the tick takes
 * the root group and two tiles from the frame, attaches the root and clears the board's active
 * flag. From then on, a non-null root marks a loaded screen and ticks go to onDrag. Command -123
 * with arg 0 aimed at the screen itself pops it off the clock and detaches it.
 */
public class GameScreen extends Layer {

    public boolean isLooped;

    public boolean needsRemove;

    public boolean needsRelease;

    public Frame reader;

    public Group root;

    public Widget rootWidget;

    public Tile primary;

    public Tile secondary;

    public int slot;

    public int type;

    public Board board;

    public SpriteData focusFont;

    public SpriteData font;

    public Camera camera;

    public int phase;

    /**
     * Takes its bounds from the board's rectangle; a type 0 screen releases resource 46 on the
     * board at once.
     */
    public GameScreen(Board board, int kind, int slot) {
        this.board = board;
        this.type = kind;
        this.slot = slot;
        short[] clip = GameUtil.makeRect(board.x, board.y, board.width, board.height);
        GameUtil.setBounds(clip[0], clip[1], clip[2], clip[3], this);

        if (this.type == 0) {
            GameUtil.release(46, this.board);
        }
    }

    public void attach() {

        this.reader = GameUtil.loadFrame(this.slot, true, this.board);
    }

    /**
     * Undoes attachItems and attach: unhooks root, releases the slot, then releases extra board
     * resources chosen by the two flags, and clears each flag it acts on so the release happens
     * once per setting.
     */
    public void detach() {

        GameUtil.attach((Group) null, (Widget) this.root);

        GameUtil.release(this.slot, this.board);
        // needsRemove takes precedence: when both flags are set, only 46, 42 and 49 are released
        // and needsRelease stays set.
        if (this.needsRemove) {
            this.needsRemove = false;

            GameUtil.release(46, this.board);
            GameUtil.release(42, this.board);
            GameUtil.release(49, this.board);
        } else if (this.needsRelease) {
            this.needsRelease = false;

            GameUtil.release(50, this.board);
        }
        this.root = null;

        this.reader = null;

        this.secondary = null;

        this.primary = null;
    }

    public void onKeyReleased(byte key) {
    }

    public void onKeyPressed(byte key) {
    }

    /**
     * Refreshes a Tile's look first, for ids -125 to -128 and for -123 with a nonzero arg. The
     * returned flag is then chosen by the second switch, from the id alone.
     */
    public boolean handleCommand(Widget w, int cmd, int arg) {
        if (cmd == -123 || cmd == -127 || cmd == -126 || cmd == -128 || cmd == -125) {
            if (cmd != -123 || arg != 0) {
                if (w instanceof Tile) {
                    Tile tile = (Tile) w;
                    boolean alternate = tile.shown;
                    boolean enabled = tile.enabled;
                    boolean toggle = tile.toggle;
                    byte action = tile.kind;
                    switch (action) {
                        case 2:
                            GameUtil.updateSprite((ScrollSprite) GameUtil.getChild(0, tile), enabled, toggle, this);
                            break;
                        case 6:
                        case 7:
                            GameUtil.updateSprite((ScrollSprite) GameUtil.getChild(0, tile), enabled, toggle, this);
                            if (enabled) {
                                if (toggle) {
                                    // phase records which toggle kind is on, 0 for kind 6 and 1
                                    // for kind 7, or -1 when an enabled tile is off; a disabled
                                    // tile leaves it unchanged, and command -127 reads it.
                                    this.phase = (action == 6) ? 0 : 1;
                                } else {
                                    this.phase = -1;
                                }
                            }
                            break;
                        case 4:
                            if (alternate) {
                                GameUtil.resetList((ListContainer) GameUtil.getChild(0, tile));
                            }
                            break;
                        case 5:
                            if (enabled) {
                                // A kind 5 tile holds a Carousel as child 1, and each of its first
                                // two items holds a Counter whose font follows the shown flag, as
                                // the tile's own Counter does below.
                                Carousel carousel = (Carousel) GameUtil.getChild(1, tile);

                                GameUtil.setVisible(alternate, (Tile) GameUtil.getChild(0, (Group) carousel));

                                GameUtil.setVisible(alternate, (Tile) GameUtil.getChild(1, (Group) carousel));
                                Counter first = (Counter) GameUtil.getChild(0, GameUtil.getItem(0, carousel));
                                GameUtil.bindCounter(alternate ? this.focusFont : this.font, first);
                                Counter second = (Counter) GameUtil.getChild(0, GameUtil.getItem(1, carousel));
                                GameUtil.bindCounter(alternate ? this.focusFont : this.font, second);
                            }
                            // falls through to the shared tile update
                        case 3:
                            GameUtil.setVisible(enabled, (Widget) tile);
                            if (!enabled) {
                                break;
                            }
                            Counter counter = (Counter) GameUtil.getChild(0, tile);
                            GameUtil.bindCounter(alternate ? this.focusFont : this.font, counter);

                            // Places the camera 24 left of the child's right edge and 2 above the
                            // tile's bottom, each edge being screen position plus extent; e.g. a
                            // child at x 100 with width 50 gives x 126.
                            if (this.isLooped && alternate) {
                                Camera target = this.camera;
                                Widget currentChild = GameUtil.getChild(0, tile);
                                short deltaX = (short) (GameUtil.addPoints(GameUtil.screenPosition(currentChild),
                                        GameUtil.extent(currentChild))[0] - 24);
                                short deltaY = (short) (GameUtil.addPoints(GameUtil.screenPosition(tile),
                                        GameUtil.extent(tile))[1] - 2);
                                GameUtil.setPosition(deltaX, deltaY, target);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        boolean nav = false;
        switch (cmd) {
            case -127:
                // Only type 8 screens react, running action 40 or 41 by phase; with phase -1
                // nothing runs and the result stays false.
                if (arg == 1) {
                    if (this.type == 8) {
                        if (this.phase == 0) {
                            nav = GameUtil.performAction(40, this);
                        } else if (this.phase == 1) {
                            nav = GameUtil.performAction(41, this);
                        }
                    }
                }
                break;
            case -122:
                nav = GameUtil.keyAction((byte) arg, true, this);
                break;
            case -123:
                // Only -123 with arg 0 aimed at this screen closes it; every -123 still returns
                // true.
                if (w == this && arg == 0) {
                    this.reset();
                }
                nav = true;
                break;
            case -118:
                GameUtil.setBoardActive(true, this.board);
                this.attach();
                GameUtil.pushLayer(this, GameUtil.registry.game.clock);
                nav = true;
                break;
            case -126:
                nav = false;
                break;
            case -125:
                // The source must be a Tile here; toggle kinds 6 and 7 act through phase under
                // -127 instead, and a nonzero arg runs nothing.
                Tile tile = (Tile) w;
                if (arg == 0 && tile.kind != 6 && tile.kind != 7) {
                    nav = GameUtil.performAction(tile.action, this);
                }
                break;
            case -121:
                nav = GameUtil.keyAction((byte) arg, false, this);
                break;
            case -120:
                nav = true;
                break;
            default:
                break;
        }
        return nav;
    }

    /**
     * Expects the frame's first three items to be the root Group, then the secondary Tile, then
     * the primary Tile.
     */
    public void attachItems() {

        this.root = (Group) GameUtil.getItem(0, this.reader);
        this.secondary = (Tile) GameUtil.getItem(1, this.reader);
        this.primary = (Tile) GameUtil.getItem(2, this.reader);

        GameUtil.attach(this, this.root);
    }

    /**
     * Pops the layer before detaching, since a later call to onTick would read the reader that
     * detach clears.
     */
    public void reset() {

        GameUtil.popLayer(this, GameUtil.registry.game.clock);
        this.detach();
    }

    public void unlock() {

        GameUtil.setBoardActive(false, this.board);
    }

    /**
     * The load branch runs on the first tick that finds reader.loaded, and from then on ticks go
     * to onDrag; attach must already have set reader.
     */
    public void onTick(int time, int delta) {
        if (this.root != null) {
            this.onDrag(time, delta);
        } else if (this.reader.loaded) {
            GameUtil.onLayerLoaded(this);
            this.attachItems();
            this.unlock();
        }
    }

    public void onDrag(int x, int y) {
    }
}
