package com.selleria.SpeakAndTranslatePro.main;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Feeds the emulated microphone with the 16-bit PCM of a WAV file (a test resource or a file
 * path), between a second of silence before it and silence for ever after, at the pace of a
 * real 16 kHz microphone.
 */
public class WavMicrophone {

	public static void feed(String wav) throws IOException {
		InputStream in = wav.startsWith("/") ? new FileInputStream(wav) : WavMicrophone.class.getResourceAsStream("/" + wav);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			bytes.write(buffer, 0, n);
		in.close();
		ByteBuffer file = ByteBuffer.wrap(bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		// walk the RIFF chunks to "data"
		int pos = 12;
		while (file.getInt(pos) != 0x61746164)
			pos += 8 + file.getInt(pos + 4);
		int length = Math.min(file.getInt(pos + 4), file.capacity() - pos - 8);
		final byte[] pcm = new byte[32000 + length];
		System.arraycopy(file.array(), pos + 8, pcm, 32000, length);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int read = 0;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(sizeInBytes / 32);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				for (int k = 0; k < sizeInBytes; k++, read++)
					audioData[offsetInBytes + k] = read < pcm.length ? pcm[read] : 0;
				return sizeInBytes;
			}
		});
	}
}
