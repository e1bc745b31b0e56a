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
 * real microphone at the WAV's rate.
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
		final int byteRate = file.getInt(28); // of the "fmt " chunk that leads the file
		final byte[] pcm = new byte[byteRate + length];
		System.arraycopy(file.array(), pos + 8, pcm, byteRate, length);
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			private int read = 0;

			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				try {
					Thread.sleep(sizeInBytes * 1000L / byteRate);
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
