/*
 * Shows a timed screen chosen by type. onDrag adds its drag argument to elapsed and, on the first
 * call, fetches the camera or the two loader groups from the reader. Once a key is pending or
 * elapsed reaches the limit, type 3 switches to screen 2 and type 2 resolves a language and
 * switches to screen 5 or 4. Otherwise slideCamera steps through header images until stage 4 or a
 * skip sends it to screen 3.
 */
import javax.microedition.midlet.MIDlet;

public class LocaleScreen extends GameScreen {
  public Group[] loaders;
  public byte phase;
  public boolean loaded;
  /**
   * Set by a key press and consumed by the next drag, which then takes the timeout branch at once.
   */
  public boolean pending;
  public Camera slideCamera;
  public int elapsed;
  /**
   * Counts slides shown; the image is item 3 + stage, and stage 4 ends the sequence.
   */
  public int stage;
 
  public LocaleScreen(Board board, int type, int index) {
    super(board, type, index);
    loaders = new Group[2];
    phase = 0;
 
    for (int i = 0; i < loaders.length; i++)
      loaders[i] = null;
    // Type 2 loads frame 56 into the settings target once, keeps its item 0 as entry 10 and sends
    // message 10.
    if (2 == type) {
      ItemSelector settings = this.board.settings;
      if (null == settings.target) {
        settings.target = GameUtil.loadFrame(56, false, (Board) GameUtil.registry.game);
        settings.items[10] = (AudioTrack) GameUtil.getItem(0,
            settings.target);
      }
      GameUtil.send(10, false, this.board.settings);
    }
  }
 
  /**
   * Any key press skips ahead. It jumps to stage 4 on the next drag.
   */
  public void onKeyPressed(byte key) {
    pending = true;
    stage = 4;
  }
 
  public void onDrag(int x, int drag) {
    elapsed += drag;
    if (!loaded) {
      loaded = true;
      if (1 == type) {
        slideCamera = (Camera) GameUtil.getItem(7, reader);
      } else {
        for (int i = 0; i < loaders.length; i++)
          (loaders[i]) = (Group) GameUtil
              .getItem(0 + i, reader);
      }
    }
    int limit = 3000;
 
    if (1 == type)
      limit = 750;
 
    if (pending || elapsed >= limit) {
      // skipped keeps the key press after pending is cleared, so a slide sequence ends at once.
      boolean skipped = pending;
      pending = false;
      if (3 == type)
        GameUtil.switchScreen(2, this.board);
      else {
        if (2 == type) {
          Board b = this.board;
          // Setting 0 is unresolved: a missing MIDlet-Language counts as detect, giving 1, menu
          // gives 2, and any other text goes through languageCode.
          if (0 == b.languageSetting) {
            String appProperty = ((MIDlet) GameUtil.midlet)
                .getAppProperty("MIDlet-Language");
            if (null == appProperty)
              appProperty = "detect";
            String s = new String(appProperty);
            byte l;
            if (s.equals("detect"))
              l = 1;
            else if (s.equals("menu"))
              l = 2;
            else
              l = GameUtil.languageCode(s, b);
            b.languageSetting = l;
          }
          byte l;
          // Setting 1 means the language comes from the device locale
          if ((l = b.languageSetting) == 1) {
            // The device locale is looked up only while detectedLanguage is 0; its first two
            // letters go to languageCode, and a missing locale gives 1.
            if (0 == b.detectedLanguage) {
              String property = System
                  .getProperty("microedition.locale");
              if (null == property)
                property = "fail";
              else
                property = property.substring(0, 2);
              String locale = new String(property);
              byte detected;
              if (locale.equals("fail"))
                detected = 1;
              else
                detected = GameUtil.languageCode(locale, b);
              b.detectedLanguage = detected;
            }
            l = b.detectedLanguage;
          }
          final byte chosen = l;
          boolean supported = false;
          // Only 3, 4, 5, 7 and 8 become the language and lead to screen 5; anything else, such as
          // 2 from menu or 1 from a missing locale, opens screen 4.
          switch (chosen) {
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
              b.language = chosen;
              supported = true;
              break;
          }
          if (!supported)
            GameUtil.switchScreen(4, this.board);
          else
            GameUtil.switchScreen(5, this.board);
        } else if (stage == 4 || skipped) {
          GameUtil.switchScreen(3, this.board);
        } else {
          // Each stage shows header item 3 + stage and restarts the timer. The camera takes the
          // image size only when it tiles in neither direction.
          Header header = (Header) GameUtil.getItem(3 + stage, reader);
          Camera camera = this.slideCamera;
          camera.image = header;
          if (!camera.repeatX) {
            if (!camera.repeatY) {
              GameUtil.setSize(camera.image.width, camera.image.height, camera);
            }
          }
          elapsed = 0;
          stage++;
        }
      }
    }
  }
}
