/*
 * Checks RawDataToFlacConvert against a 16 kHz mono 16-bit WAV from the test resources. FLAC
 * output, whether held in memory or written to a file, must decode back to exactly the input PCM
 * bytes. The WAV writer must produce a file that javax.sound reads back with the same format and
 * samples. pcm strips the header, and decode runs the jflac decoder while also checking its stream
 * info.
 */
package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.jflac.FLACDecoder;
import org.jflac.PCMProcessor;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;
import org.junit.Test;

public class RawDataToFlacConvertTest {

	/** The recorded words of a test WAV, 16 kHz mono 16-bit. */
	private static byte[] pcm() throws Exception {
		byte[] wav = Files.readAllBytes(new File("src/test/resources/audio/en_good_morning.wav").toPath());
		// Drops the standard 44-byte WAV header, leaving only the little-endian sample bytes.
		return Arrays.copyOfRange(wav, 44, wav.length);
	}

	private static byte[] decode(InputStream flac) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FLACDecoder decoder = new FLACDecoder(flac);
		decoder.addPCMProcessor(new PCMProcessor() {
			public void processStreamInfo(StreamInfo info) {
			}

			public void processPCM(ByteData data) {
				out.write(data.getData(), 0, data.getLen());
			}
		});
		decoder.decode();
		StreamInfo info = decoder.getStreamInfo();
		assertEquals(16000, info.getSampleRate());
		assertEquals(16, info.getBitsPerSample());
		assertEquals(1, info.getChannels());
		// Each 16-bit mono sample takes two bytes, so half the decoded byte count must equal
		// STREAMINFO's total sample count.
		assertEquals(out.size() / 2, info.getTotalSamples());
		return out.toByteArray();
	}

	@Test
	public void flacInMemoryAndInFileDecodesToTheSameSamples() throws Exception {
		byte[] pcm = pcm();
		RawDataToFlacConvert memory = new RawDataToFlacConvert(16000);
		// The call returns the number of samples encoded, which is half the PCM byte length.
		assertEquals(pcm.length / 2, memory.rawChunkedPCMToFlacConvert(pcm, true));
		byte[] flac = memory.getEncodedBytes();
		// A FLAC stream opens with the four-byte marker "fLaC"; ISO-8859-1 maps each byte to
		// exactly one char.
		assertEquals("fLaC", new String(flac, 0, 4, "ISO-8859-1"));
		assertArrayEquals(pcm, decode(new ByteArrayInputStream(flac)));

		File file = File.createTempFile("words", ".flac");
		// Given a File, the converter writes the stream there, and the file is then decoded the
		// same way as the in-memory bytes.
		new RawDataToFlacConvert(16000, file).rawChunkedPCMToFlacConvert(pcm, true);
		try (InputStream in = new FileInputStream(file)) {
			assertArrayEquals(pcm, decode(in));
		}
	}

	@Test
	public void wavFormHoldsTheSamples() throws Exception {
		byte[] pcm = pcm();
		RawDataToFlacConvert convert = new RawDataToFlacConvert(16000);
		convert.wavFile = File.createTempFile("words", ".wav");
		convert.writeWavFile(pcm);
		byte[] wav = Files.readAllBytes(convert.wavFile.toPath());
		// The RIFF size field at bytes 4 to 7 holds the file length minus 8, for the "RIFF" id and
		// the field itself; only the low three bytes are combined, which is enough for a file this
		// size.
		assertEquals(wav.length - 8, (wav[4] & 0xff) | (wav[5] & 0xff) << 8 | (wav[6] & 0xff) << 16);
		try (AudioInputStream in = AudioSystem.getAudioInputStream(convert.wavFile)) {
			assertEquals(16000f, in.getFormat().getSampleRate(), 0);
			assertEquals(1, in.getFormat().getChannels());
			assertEquals(16, in.getFormat().getSampleSizeInBits());
			assertArrayEquals(pcm, in.readAllBytes());
		}
	}
}
