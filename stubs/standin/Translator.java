package standin;

import static java.util.Collections.singletonMap;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.simple.JSONValue;

/**
 * Stands in for the Google Translate API v2 (www.googleapis.com/language/translate/v2 and .../detect).
 * Translation (no translator is to be had here): each q word by word, each word's characters
 * reversed, tagged with the target ("[fr] olleh"). Detection: the served langdetect with every
 * profile in its jar, loaded in a class loader of its own, so its static DetectorFactory is not the
 * one the app loads two profiles into. No key, q or target: HTTP 400.
 */
class Translator {
	private static Class<?> factory;

	static void answer(HttpExchange ex, boolean detect) throws IOException {
		Map<String, List<String>> q = StandInServers.query(ex);
		String target = StandInServers.param(q, "target"), missing = StandInServers.param(q, "key") == null ? "key"
				: q.get("q") == null ? "q" : target == null && !detect ? "target" : null;
		if (missing != null) {
			StandInServers.answer(ex, 400, "{\"error\":{\"code\":400,\"message\":\"Required parameter: " + missing + "\"}}");
			return;
		}
		List<Object> out = new ArrayList<>();
		for (String text : q.get("q"))
			out.add(detect ? Collections.singletonList(detect(text)) : singletonMap("translatedText", translate(text, target)));
		StandInServers.answer(ex, 200, JSONValue.toJSONString(singletonMap("data", singletonMap(detect ? "detections" : "translations", out))));
	}

	private static String translate(String text, String target) {
		StringBuilder words = new StringBuilder("[" + target + "]");
		for (String word : text.split(" "))
			words.append(' ').append(new StringBuilder(word).reverse());
		return words.toString();
	}

	private static Map<String, Object> detect(String text) throws IOException {
		Map<String, Object> d = new LinkedHashMap<>();
		d.put("language", "und"); // kept when the text has no features
		d.put("confidence", 0.0);
		try {
			Object detector = detector().getMethod("create").invoke(null);
			detector.getClass().getMethod("append", String.class).invoke(detector, text);
			Object best = ((List<?>) detector.getClass().getMethod("getProbabilities").invoke(detector)).get(0);
			String lang = (String) best.getClass().getField("lang").get(best);
			// in Google's codes: zh-CN, zh-TW, iw for Hebrew
			d.put("language", lang.equals("he") ? "iw" : lang.replace("-cn", "-CN").replace("-tw", "-TW"));
			d.put("confidence", best.getClass().getField("prob").get(best));
		} catch (InvocationTargetException | IndexOutOfBoundsException e) {
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
		d.put("isReliable", (Double) d.get("confidence") > 0.9);
		return d;
	}

	/** langdetect's DetectorFactory in a class loader of its own, all profiles loaded. */
	private static synchronized Class<?> detector() throws IOException {
		if (factory == null) try {
			URL jar = jarOf("com/cybozu/labs/langdetect/DetectorFactory.class");
			Class<?> f = new URLClassLoader(new URL[]{jar, jarOf("net/arnx/jsonic/JSON.class")},
					ClassLoader.getPlatformClassLoader())
					.loadClass("com.cybozu.labs.langdetect.DetectorFactory");
			List<String> profiles = new ArrayList<>();
			try (JarFile file = new JarFile(jar.getPath())) {
				for (JarEntry e : Collections.list(file.entries()))
					if (e.getName().startsWith("profiles/") && !e.isDirectory())
						profiles.add(new String(file.getInputStream(e).readAllBytes(), "UTF-8"));
			}
			f.getMethod("loadProfile", List.class).invoke(null, profiles);
			f.getMethod("setSeed", long.class).invoke(null, 0L);
			factory = f;
		} catch (ReflectiveOperationException e) {
			throw new IOException(e);
		}
		return factory;
	}

	private static URL jarOf(String resource) throws IOException {
		String path = Translator.class.getClassLoader().getResource(resource).getPath();
		return new URL(path.substring(0, path.indexOf("!/")));
	}
}
