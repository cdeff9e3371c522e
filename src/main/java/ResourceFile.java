/*
 * ResourceFile opens a resource by name and reads its 8-byte header. The stored name is a two-byte
 * prefix, then the given name, then a two-byte separator. If the open leaves stream null, the
 * buffer fields keep their zero defaults.
 */
import java.io.InputStream;

public class ResourceFile {
	public InputStream stream;
	public Bytes fileName;
	public int fileStart;
	public int fileCount;
	public int fileLength;
	public byte[] header;
	public int bufferSize;
	public int bufferLimit;
	public int position;

	public ResourceFile(Bytes name) {
		this.header = new byte[4];
		this.fileName = new Bytes();
		Bytes dst = this.fileName;
		Bytes separator = new Bytes(new byte[] { 47, 0 });
		Bytes joined = GameUtil.concat(name.data, separator);
		Bytes prefix = new Bytes(new byte[] { 46, 0 });
		GameUtil.copyBytes(GameUtil.concat(prefix.data, joined), dst);
		GameUtil.openFile(0, this);
		if (this.stream != null) {
			this.bufferSize = 4096;
			this.bufferLimit = this.bufferSize;
			int first = GameUtil.readInt(this);
			int second = GameUtil.readInt(this);
			this.position += 8;
			// The second header value replaces the first when the first is zero or larger. A
			// header of 0 and 500 gives a limit, size and fileStart of 500.
			if (first == 0 || second < first) {
				first = second;
			}
			this.bufferLimit = first;
			this.bufferSize = second;
			this.fileStart = first;
			GameUtil.seekTo(0, this);
		}
	}
}
