/*
 * Implements the encoder's output stream over an in-memory seekable buffer. Each seek or write
 * goes to the buffer first, then updates position as the cursor and size as the furthest byte
 * written.
 */
package torveTro;

import java.io.IOException;

import net.sourceforge.javaflacencoder.FLACOutputStream;

public class FLACByteOutputStream implements FLACOutputStream{

    public long size = 0;
    public long position = 0;

    public boolean valid;
    
    private SeekableByteArrayOutputStream mbOut;

    public FLACByteOutputStream(int initialSize) throws IOException {
    	mbOut=new SeekableByteArrayOutputStream(initialSize);
        valid = true;
    }

    public long seek(long offset) throws IOException {
    	mbOut.seek(offset);
        position = offset;
        return offset;
    }
		
	public int write(byte[] buffer, int offset, int length) throws IOException{	
		mbOut.write(buffer, offset, length);
        // Size only grows: after seeking back to 4 with size 10, writing 3 bytes keeps size 10 and
        // moves position to 7.
        if (position + length > size) 
            size = position + length;
        position += length;
        return length;
    }

	public long size() {
		return size;
	}

	public void write(byte b) throws IOException {
		mbOut.write(b);
        if (position + 1 > size) 
            size = position + 1;
        position += 1;		
	}

	public boolean canSeek() {
		return true;
	}

	public long getPos() {
		return position;
	}

	/**
	 * Only the buffer is closed; position and size keep their values.
	 */
	public void close() throws IOException {
		mbOut.close();
	}

	public byte[] getLastWrittenBytes() throws IOException {
		return mbOut.getLastWrittenBytes();
	}

}
