package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jflac.FLACDecoder;
import org.jflac.PCMProcessor;
import org.jflac.metadata.StreamInfo;
import org.jflac.util.ByteData;

/**
 * Stands in for the speech recognition service (www.google.com/speech-api/v1 and v2/recognize). It
 * decodes the posted FLAC (16-bit mono) and makes the transcript from the audio: one made-up word
 * per voiced segment (20 ms frames above a tenth of the loudest), a syllable per 180 ms, its
 * consonant from its zero-crossing rate, its vowel from its loudness. The language spoken is its own
 * setting, the system property standin.spokenLanguage (default "en", read per request): a lang that
 * is neither it nor it plus "-region" gets an empty result. No lang: HTTP 400; v2 with no key: 403;
 * a body that is not FLAC: 400.
 */
class Recognizer {
	private static final String CONSONANTS = "hmnlwrbdgvzkptfs", VOWELS = "uoaei";

	static void recognize(HttpExchange ex, boolean v2) throws IOException {
		Map<String, List<String>> q = StandInServers.query(ex);
		String lang = StandInServers.param(q, "lang"), spoken = System.getProperty("standin.spokenLanguage", "en");
		if (lang == null || v2 && StandInServers.param(q, "key") == null) {
			StandInServers.answer(ex, lang == null ? 400 : 403, "{\"error\":\"no " + (lang == null ? "lang" : "key") + "\"}");
			return;
		}
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		FLACDecoder decoder = new FLACDecoder(ex.getRequestBody());
		decoder.addPCMProcessor(new PCMProcessor() {
			public void processStreamInfo(StreamInfo info) {
			}

			public void processPCM(ByteData data) {
				pcm.write(data.getData(), 0, data.getLen());
			}
		});
		try {
			decoder.decode();
		} catch (IOException e) {
			StandInServers.answer(ex, 400, "{\"error\":\"the body is not FLAC\"}");
			return;
		}
		double[] confidence = new double[1];
		String words = lang.equalsIgnoreCase(spoken) || lang.toLowerCase().startsWith(spoken.toLowerCase() + "-")
				? transcribe(pcm.toByteArray(), decoder.getStreamInfo().getSampleRate(), confidence) : "";
		String best = words.isEmpty() ? "" : "{\"" + (v2 ? "transcript" : "utterance") + "\":\"" + words + "\",\"confidence\":" + confidence[0] + "}";
		StandInServers.answer(ex, 200, v2 ? "{\"result\":[]}\n" + (best.isEmpty() ? "" : "{\"result\":[{\"alternative\":[" + best + "],\"final\":true}],\"result_index\":0}\n")
				: "{\"status\":" + (best.isEmpty() ? 5 : 0) + ",\"id\":\"\",\"hypotheses\":[" + best + "]}");
	}

	/** One word per voiced segment; confidence[0] = the voiced share of the audio. */
	static String transcribe(byte[] pcm, int rate, double[] confidence) {
		int frame = rate / 50, frames = pcm.length / 2 / frame, voiced = 0;
		double[] rms = new double[frames];
		double max = 0;
		for (int f = 0; f < frames; f++) {
			for (int i = f * frame; i < (f + 1) * frame; i++)
				rms[f] += sample(pcm, i) * sample(pcm, i);
			max = Math.max(max, rms[f] = Math.sqrt(rms[f] / frame));
		}
		List<int[]> segments = new ArrayList<>(); // [first frame, end frame), gaps under 100 ms bridged
		for (int f = 0; f < frames; f++) {
			if (rms[f] < max / 10 || rms[f] < 100)
				continue;
			int[] last = segments.isEmpty() ? null : segments.get(segments.size() - 1);
			if (last != null && f - last[1] < 5)
				last[1] = f + 1;
			else
				segments.add(new int[]{f, f + 1});
		}
		segments.removeIf(s -> s[1] - s[0] < 3);
		StringBuilder words = new StringBuilder();
		for (int[] s : segments) {
			voiced += s[1] - s[0];
			int syllables = Math.max(1, Math.round((s[1] - s[0]) / 9f));
			words.append(words.length() > 0 ? " " : "");
			for (int k = 0; k < syllables; k++) {
				int from = s[0] + (s[1] - s[0]) * k / syllables, to = s[0] + (s[1] - s[0]) * (k + 1) / syllables, crossings = 0;
				double loud = 0;
				for (int i = from * frame + 1; i < to * frame; i++)
					crossings += (sample(pcm, i - 1) < 0) != (sample(pcm, i) < 0) ? 1 : 0;
				for (int f = from; f < to; f++)
					loud += rms[f] / max / (to - from);
				words.append(CONSONANTS.charAt(Math.min(CONSONANTS.length() - 1, crossings * 40 / ((to - from) * frame))))
						.append(VOWELS.charAt(Math.min(VOWELS.length() - 1, (int) (loud * VOWELS.length()))));
			}
		}
		confidence[0] = frames == 0 ? 0 : Math.round(100.0 * voiced / frames) / 100.0;
		return words.toString();
	}

	private static int sample(byte[] pcm, int i) {
		return (short) ((pcm[2 * i] & 0xff) | pcm[2 * i + 1] << 8);
	}
}
