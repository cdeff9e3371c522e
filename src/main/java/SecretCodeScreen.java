/**
 * Drives menu and info screens chosen by type. attachItems fetches fonts, rootWidget and, for
 * looped types, the camera. unlock fills or presets each type's widgets, and reset commits choices
 * such as music and vibration before the base reset. Type 15 hides six-digit code entry: holding
 * key 1 opens it, key releases supply digits, and a finished code toggles a flag, applies a 765
 * command or sends a failure message.
 */
public class SecretCodeScreen extends GameScreen {
  public boolean inCode;
  public int codeValue;
  /**
   * Set by a key 1 press outside code entry and cleared on its release.
   */
  public boolean keyArmed;
  public int digitCount;
  /**
   * Sum of drag values while key 1 is held; reset on release outside entry.
   */
  public int holdTicks;
 
  public SecretCodeScreen(Board board, int type, int index) {
    super(board, type, index);
  }
 
  public void onKeyPressed(byte key) {
    if (15 == type) {
      if (!inCode) {
        if (1 == key)
          keyArmed = true;
      }
    }
  }
 
  // Holding key 1 for three seconds opens code entry
  public void onDrag(int x, int drag) {
    if (15 == type) {
      if (keyArmed) {
        if (!inCode) {
          // Drag values add up as time: at 3000, entry opens with message 8 and the count restarts
          // at 0.
          holdTicks += drag;
          if (holdTicks >= 3000) {
            GameUtil.send(8, true, this.board.settings);
            inCode = true;
            holdTicks = 0;
          }
        }
      }
    }
  }
 
  /**
   * Handles key releases on the type 15 screen: code-entry digits first, then the key-1 release
   * handling, which runs even when the entry block is left early.
   */
  public void onKeyReleased(byte key) {
    if (15 == type) {
      entry : {
        if (inCode) {
          // Key 12 cancels entry and throws away the digits typed so far.
          if (12 == key) {
            inCode = false;
            digitCount = 0;
            codeValue = 0;
            break entry;
          }
 
          // The release of the key 1 hold that opened entry arrives with keyArmed still set and no
          // digits, so it is not taken as a digit.
          if (keyArmed && 0 == digitCount) {
            break entry;
          }
 
          // Digits fill the six-digit code from the most significant place
          int m = 1;
          // The place value is 10 to the power 5 - digitCount, so the first digit is worth 100000
          // and the sixth 1; the digit is key minus 1, so key 4 typed first adds 300000.
          for (int i = 1; i < 6 - digitCount; i++)
            m *= 10;
          codeValue += m * (key - 1);
          ++digitCount;
          // The sixth digit closes entry and the value is matched; digits and value reset whatever
          // the outcome.
          if (6 == digitCount) {
            inCode = false;
            boolean expired = true;
            GameState c = board.state;
            if (385546 == codeValue)
              c.cheatEnabled = !c.cheatEnabled;
            else {
              if (938265 == codeValue)
                c.demoMode = !c.demoMode;
              else if (765 == codeValue / 1000) {
                int j = codeValue % 1000;
                if (0 == j)
                  GameUtil.apply(false, 1, c);
                else
                  GameUtil.apply(true, j, c);
              } else {
                // An unmatched code sends message 7 in place of message 8.
                expired = false;
                GameUtil.send(7, true, board.settings);
              }
            }
 
            if (expired)
              GameUtil.send(8, true, board.settings);
 
            digitCount = 0;
            codeValue = 0;
          }
        }
      }
 
      // A key 1 release disarms the hold and clears the hold count unless entry is open.
      if (1 == key) {
        if (!inCode)
          holdTicks = 0;
        keyArmed = false;
      }
    }
  }
 
  /**
   * Prepares widgets for the current type, then activates rootWidget with flag b, which cases 12,
   * 14 and 21 turn off; b2 stays false. Any partly typed code is dropped first.
   */
  public void unlock() {
    digitCount = 0;
    codeValue = 0;
    boolean b = true;
    boolean b2 = false;
    // Types 6, 7, 9, 10 and 11 use heading item 13 and body 14 by default. Type 9 uses 15 and 17
    // plus extra 16, types 10 and 11 use 8 and 10 plus extra 9, and type 6 uses 11 and 12 with no
    // extra text.
    if (11 == type || 10 == type || 9 == type || 6 == type || 7 == type) {
      int headingIndex;
      headingIndex = 13;
      int bodyIndex = 14;
      Bytes extraSource = null;
      Counter headingText = (Counter) GameUtil.getItem(5, reader);
      Counter extraText = (Counter) GameUtil.getItem(6, reader);
      Counter bodyText = (Counter) GameUtil.getItem(7, reader);
      ListContainer list = (ListContainer) GameUtil.getItem(4, reader);
      Carousel carousel = (Carousel) GameUtil.getItem(3, reader);
      if (9 == type) {
        headingIndex = 15;
        bodyIndex = 17;
        extraSource = (Bytes) GameUtil.getItem(16, reader);
      } else {
        if (6 != type) {
          if (11 == type || 10 == type) {
            headingIndex = 8;
            bodyIndex = 10;
            extraSource = (Bytes) GameUtil.getItem(9, reader);
          }
        } else {
          headingIndex = 11;
          bodyIndex = 12;
        }
      }
 
      Bytes headingSource = (Bytes) GameUtil.getItem(headingIndex, reader);
      Bytes bodySource = (Bytes) GameUtil.getItem(bodyIndex, reader);
      GameUtil.setText(new Bytes(headingSource), headingText);
      GameUtil.setText(bodySource, bodyText);
      // Body height is frameCount times 12, so 5 gives 60.
      GameUtil.setSize(bodyText.width, (short) (bodyText.frameCount * 12), bodyText);
      int lineCount = bodyText.frameCount;
      if (extraSource != null) {
        GameUtil.setText(new Bytes(extraSource), extraText);
        GameUtil.setSize(extraText.width, (short) (extraText.frameCount * 12), extraText);
        // Converts the absolute gap between the extra text's bottom and the body's top into the
        // body's own coordinates, leaving the body 12 below the extra text.
        GameUtil.setPosition(bodyText.x, (short) ((short) (GameUtil.absoluteY(extraText)
            + extraText.height - GameUtil.absoluteY(bodyText)) + bodyText.y + 12), bodyText);
        lineCount += 1 + extraText.frameCount;
      } else
        GameUtil.setText(new Bytes(), extraText);
      // With fewer than 8 lines in all, the carousel's first group is placed 10 below the body's
      // bottom by the same conversion.
      if (lineCount < 8) {
        Group group = (Group) GameUtil
            .getChild(0, carousel);
        GameUtil.setPosition(group.x, (short) ((short) (GameUtil.absoluteY(bodyText)
            + bodyText.height - GameUtil.absoluteY(group)) + group.y + 10), group);
      }
 
      GameUtil.layout(list, GameUtil.registry.game);
      GameUtil.refresh(list);
    }
 
    switch (type) {
      case 4:
        // Maps the language code to its carousel entry: 3 and any unlisted code give 0, 5 gives 1,
        // 4 gives 2, 8 gives 3 and 7 gives 4.
        byte lang = board.language;
        int m = 0;
        switch (lang) {
          case 4:
            m = 2;
            break;
          case 5:
            m = 1;
            break;
          case 7:
            m = 4;
            break;
          case 8:
            m = 3;
            break;
        }
 
        GameUtil.setActiveItem(m, true, (Carousel) rootWidget);
        break;
      case 5:
        // Runs once per board. A throwaway GameState has its score, lives and level reset and gets
        // tables built only when tableF is still null; it then runs in demo mode at level 1.
        if (!board.warmedUp) {
          board.warmedUp = true;
          GameUtil.loadFrame(51, true, this.board);
          GameState c = new GameState();
          c.score = 0;
          c.lives = 0;
          c.level = -1;
          ByteTables f = c.tables;
          boolean hasTables = false;
          if (null != f.tableF)
            hasTables = true;
          if (!hasTables)
            GameUtil.initTables(c.tables);
 
          GameUtil.loadFrame(15, false, (Board) GameUtil.registry.game);
          GameUtil.setupState(c);
          GameUtil.startState(c);
          c.demoMode = true;
          GameUtil.setLevel(1, c.session);
          // Advance a fresh state by 1000 steps of 50
          int[] array = new int[] { 0, 2, 4, 1, 3, 4 };
          // Every 50th step fires the next array event, cycling every six: steps 0, 50 and 300
          // fire 0, 2 and 0, twenty events in all.
          for (int r = 0; r < 1000; r++) {
            GameUtil.update(50, c);
            if (r % 50 == 0)
              GameUtil.fireEvent(array[r / 50 % 6], true, c.session);
          }
          if (null != c.decoder) {
            GameUtil.release(c.decoder);
            c.decoder = null;
          }
        }
        break;
      case 8:
        GameUtil.openMenu(this);
        break;
      case 12: {
        // Child 1 of root items 0 and 1 are the music and vibration carousels; entry 0 is selected
        // when the option is on.
        Carousel first = (Carousel) GameUtil.getChild(1, GameUtil.getItem(0, (Carousel) rootWidget));
        int firstIndex;
        if (board.musicOn)
          firstIndex = 0;
        else
          firstIndex = 1;
        GameUtil.setActiveItem(firstIndex, false, first);
        GameUtil.activate(first, true, false, this);
        Carousel second = (Carousel) GameUtil.getChild(1, GameUtil.getItem(1, (Carousel) rootWidget));
        int secondIndex;
        if (board.vibrate)
          secondIndex = 0;
        else
          secondIndex = 1;
        GameUtil.setActiveItem(secondIndex, false, second);
        GameUtil.activate(second, true, false, this);
        b = false;
        break;
      }
      case 13:
      case 18:
        GameUtil.showNotice(this);
        break;
      case 14:
        Counter helpText = (Counter) GameUtil.getItem(4, reader);
        Bytes helpBytes = new Bytes();
        Bytes dot = new Bytes(GameUtil.toBytes("."));
        Bytes line = new Bytes((byte) 1);
        GameUtil.append(dot.data, line);
        GameUtil.append(new Bytes((byte) 0).data, line);
        GameUtil.append(dot.data, line);
        GameUtil.append(new Bytes((short) 38).data, line);
        GameUtil.append(line.data, helpBytes);
        GameUtil.setText(helpBytes, helpText);
        b = false;
        break;
      case 19:
        // Non-positive levels count as 0. Level q shows sprites 3 through 3 + q and text item 10 +
        // q, so level 2 shows sprites 3, 4 and 5 and text 12. Only the last sprite is animated.
        int q = board.state.level;
        if (!(board.state.level > 0))
          q = 0;
        ScrollSprite s = null;
        for (int j = 0; j <= q; ++j)
          GameUtil.setVisible(true, s = (ScrollSprite) GameUtil
              .getItem(3 + j, reader));
        Counter levelText = (Counter) GameUtil.getItem(10 + q, reader);
        GameUtil.bindCounter((SpriteData) GameUtil.getItem(17, reader), levelText);
        GameUtil.animate(levelText, 5, (Interpolator) GameUtil.getItem(19, reader));
        GameUtil.animate(s, 5, (Interpolator) GameUtil.getItem(20, reader));
        Inventory inventory = (Inventory) GameUtil
            .getItem(18, reader);
        GameUtil.pushLayer(inventory, GameUtil.registry.game.clock);
        inventory.halted = false;
        break;

      case 20:
        GameState c2 = board.state;
        Frame ilHeader = GameUtil.loadFrame(51, true, this.board); 
        Counter cTitle = (Counter) GameUtil.getItem(6, reader);
        // The title is frame 51's item 4 + level, and the rating text starts as the rating number.
        GameUtil.setText(new Bytes((Bytes) GameUtil.getItem(4 + c2.level, ilHeader)), cTitle);
        Counter cDepth = (Counter) GameUtil.getItem(5, reader);
        GameUtil.setText(GameUtil.formatNumber(c2.depth, this.board), cDepth);
        Bytes ratingText = new Bytes(GameUtil.computeRating(c2.session.tileIndex, c2.rangeStart, c2.rangeEnd,
            c2.depth, c2));
        if (c2.level > 1) {
          // Past level 1 the text gains the distance to targetRating, using sign item 18 when the
          // rating is at most the target and 19 when over. Target 5 with rating 3 appends item 18
          // and 2.
          int diff = c2.targetRating
              - GameUtil.computeRating(c2.session.tileIndex, c2.rangeStart, c2.rangeEnd,
                  c2.depth, c2);
          int signIndex;
          if (diff >= 0)
            signIndex = 18;
          else {
            diff = -diff;
            signIndex = 19;
          }
 
          Bytes openText = (Bytes) GameUtil.getItem(16, ilHeader);
          Bytes closeText = (Bytes) GameUtil.getItem(17, ilHeader);
          Bytes signText = (Bytes) GameUtil.getItem(signIndex, ilHeader);
          GameUtil.append(GameUtil.toBytes(" ").data, ratingText);
          GameUtil.append(openText.data, ratingText);
          GameUtil.append(signText.data, ratingText);
          GameUtil.append(GameUtil.toBytes(" ").data, ratingText);
          GameUtil.append(new Bytes(diff).data, ratingText);
          GameUtil.append(closeText.data, ratingText);
        }
        GameUtil.setText(ratingText, (Counter) GameUtil.getItem(4,
            reader));
        break;
      default:
        break;
      case 21: {
        GameUtil.send(9, false, this.board.settings);
        GameState c3 = board.state;
        ListContainer screenList = (ListContainer) GameUtil.getItem(3, reader);
        int rating = GameUtil.computeRating(c3.session.tileIndex, c3.rangeStart, c3.rangeEnd,
            c3.depth, c3);
        GameUtil.getItem(11, reader);
        Counter valueText = (Counter) GameUtil.getItem(10, reader);
        Bytes depthText = GameUtil.formatNumber(c3.depth, this.board);
        for (int slot = 0, j = 0; j < 3; ++j) {
          Counter slotText = (Counter) GameUtil.getItem(7 + j,
              reader);
          // A rating of 1 to 3 picks the slot (items 7 to 9) and mark (4 to 6) that show the
          // player's depth. The other two slots get computed steps numbered 1 and 2 by slot.
          if (j == (rating - 1)) {
            GameUtil.bindCounter(valueText.source, slotText);
            GameUtil.setText(new Bytes(depthText), slotText);
            Counter markText = (Counter) GameUtil.getItem(4 + j,
                reader);
            GameUtil.bindCounter(valueText.source, markText);
          } else {
            Board owner = this.board;
            byte[] statTiles = c3.tables.tableB;
            int row = c3.session.tileIndex;
 
            int slotNumber = slot + 1;
 
            int start = c3.rangeStart / 1000;
            // The shift comes after the subtraction, so span is the range in thousands scaled by
            // 1024 for fixed-point division.
            int span = c3.rangeEnd / 1000 - start << 10;
            int rowOffset = row * 12;
            int divisor = statTiles[rowOffset + 9];
            // A switch on the constant 9 always takes case 9, turning the signed table byte into 0
            // to 255.
            switch (9) {
              case 9:
                divisor += 128;
                break;
              case 10:
              case 11:
                divisor *= 10;
                break;
            }
            // Example: range 10000 to 20000 and a divisor of 4 give span 10240 and step 5120. Slot
            // 1 shows 10000 and slot 2 shows (10 + 5) * 1000 = 15000.
            GameUtil.setText(GameUtil.formatNumber((start + (span / (divisor - 2)
                * (slotNumber - 1) >> 10)) * 1000, owner), slotText);
            slot++;
          }
        }
        Bytes suffix = (Bytes) GameUtil.getItem(12, reader);
        Bytes rankText = new Bytes(rating);
        GameUtil.append(suffix.data, rankText);
        GameUtil.setText(rankText, (Counter) GameUtil.getItem(11, reader));
        GameUtil.setText(depthText, (Counter) GameUtil.getItem(10,
            reader));
        GameUtil.refresh(screenList);
        b = false;
        break;
      }
    }
 
    if (type != 8)
      GameUtil.activate(rootWidget, b, b2, this);
 
    // Looped types 5, 12 and 15 park the camera 24 left of the first carousel label and 2 above
    // its parent, both in screen coordinates.
    if (5 == type
        || 12 == type
        || 15 == type) {
      Group innerGroup = (Group) GameUtil
          .getChild(0, (Group) GameUtil
              .getChild(0, (Carousel) GameUtil.getItem(3,
                  reader)));
      Camera cam = this.camera;
      Counter label = (Counter) GameUtil.getChild(0, innerGroup);
      short[] point = GameUtil.toScreen(GameUtil.absoluteX(label),
          GameUtil.absoluteY(label));
      short cameraX = (short) (point[0] - 24);
      Group parent = label.parent;
      point = GameUtil.toScreen(GameUtil.absoluteX(parent),
          GameUtil.absoluteY(parent));
      GameUtil.setPosition(cameraX, (short) (point[1] - 2), cam);
    }
 
    GameUtil.layout((Widget) rootWidget, GameUtil.registry.game);
    super.unlock();
  }
 
  /**
   * Commits or tears down each type's state before the base reset. Type 5 loads the menu sprite
   * once and resumes focus, type 8 sets volume 7, and type 12 saves the options as record 1.
   */
  public void reset() {
    switch (type) {
      case 5:
        ItemSelector settings = board.settings;
        if (null == settings.sprite) {
          settings.sprite = GameUtil
              .loadFrame(55, true, (Board) GameUtil.registry.game);
          GameUtil.pushLayer(settings, GameUtil.registry.game.clock);
        }
        GameUtil.resume(board.settings.focus);
        break;
      case 8:
        board.volume = 7;
        break;
      case 12:
        // Entry 0 of each option's carousel means true, as unlock presets them.
        board.musicOn = ((Carousel) GameUtil.getChild(1, GameUtil.getItem(0, (Carousel) rootWidget))).current == 0;
        board.vibrate = ((Carousel) GameUtil.getChild(1, GameUtil.getItem(1, (Carousel) rootWidget))).current == 0;
        GameUtil.saveRecord(1, board);
        break;
      case 19:
        Inventory inventory = (Inventory) GameUtil
            .getItem(18, reader);
        // The inventory is jumped to position 99999 and ticked once before the layer pushed in
        // unlock is popped.
        inventory.position = 99999;
        inventory.onTick(0, 0);
        GameUtil.popLayer(inventory, GameUtil.registry.game.clock);
        break;
      default:
        break;
    }
    super.reset();
  }
 
  /**
   * Loads fonts from frame 53 and rootWidget from item 3; types 4, 5, 12 and 15 loop and take item
   * 4 as their camera.
   */
  public void attachItems() {
    Frame header = GameUtil.loadFrame(53, true, this.board);
    this.font = (SpriteData) GameUtil.getItem(0, header);
    this.focusFont = (SpriteData) GameUtil.getItem(1, header);
    rootWidget = (Widget) GameUtil.getItem(3, reader);
    if (5 == type || 15 == type || 12 == type) {
      isLooped = true;
      this.camera = (Camera) GameUtil.getItem(4, reader);
    } else {
      if (4 == type) {
        isLooped = true;
        this.camera = (Camera) GameUtil.getItem(4, reader);
      }
    }
    super.attachItems();
  }
}
