/**
 * This audio track always describes its MIME type as MIDI.
 */
public class MidiTrack extends AudioTrack {
   public String describe() {
      return "audio/midi";
   }
}
