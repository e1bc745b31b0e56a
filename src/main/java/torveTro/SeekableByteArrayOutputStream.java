package torveTro;

import java.io.OutputStream;
import java.util.Arrays;

/**
 * A growing byte buffer that can seek back: writes after seek(offset) overwrite from there, and
 * getLastWrittenBytes() gives every byte up to the furthest one written.
 */
public class SeekableByteArrayOutputStream extends OutputStream {

	private byte[] buf;
	private int pos = 0;
	private int count = 0;

	public SeekableByteArrayOutputStream(int initialSize) {
		buf = new byte[initialSize];
	}

	public void seek(long offset) {
		pos = (int) offset;
	}

	public void write(int b) {
		grow(pos + 1);
		buf[pos++] = (byte) b;
		count = Math.max(count, pos);
	}

	public void write(byte[] b, int off, int len) {
		grow(pos + len);
		System.arraycopy(b, off, buf, pos, len);
		pos += len;
		count = Math.max(count, pos);
	}

	public byte[] getLastWrittenBytes() {
		return Arrays.copyOf(buf, count);
	}

	private void grow(int size) {
		if (size > buf.length)
			buf = Arrays.copyOf(buf, Math.max(size, buf.length * 2));
	}
}
