/*
 * Holds a media Player and optional raw byte data for one audio track.
 */
import javax.microedition.media.Player;

public class AudioTrack
{
        public Player player;

    public String describe() {
        return "Undefined";
    }

        public byte[] data = null;
}
