package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

/**
 * Stands in for the app's outside HTTPS services in one HTTPS server on the loopback address, port
 * 443 (the app's URLs name none): speech recognition (Recognizer), text-to-speech (TextToSpeech),
 * translation (Translator). JVM settings point their hosts here (-Djdk.net.hosts.file) and give the
 * server its certificate (-Djavax.net.ssl.keyStore, keyStorePassword).
 */
public class StandInServers {

	/** Starts the server once per JVM; later calls do nothing. */
	public static void start() throws Exception {
		if (System.getProperties().putIfAbsent("standin.started", "true") != null)
			return;
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		server.createContext("/speech-api/v2/recognize", ex -> Recognizer.recognize(ex, true));
		server.createContext("/speech-api/v1/recognize", ex -> Recognizer.recognize(ex, false));
		server.createContext("/NMDPTTSCmdServlet/tts", TextToSpeech::speak);
		server.createContext("/language/translate/v2", ex -> Translator.answer(ex, false));
		server.createContext("/language/translate/v2/detect", ex -> Translator.answer(ex, true));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	/** The query's parameters, decoded; a name may repeat. */
	static Map<String, List<String>> query(HttpExchange ex) throws IOException {
		Map<String, List<String>> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			q.computeIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), k -> new ArrayList<>())
					.add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return q;
	}

	/** A parameter's first value, or null when it is missing or empty. */
	static String param(Map<String, List<String>> q, String name) {
		List<String> v = q.get(name);
		return v == null || v.get(0).isEmpty() ? null : v.get(0);
	}

	static void answer(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	static void answer(HttpExchange ex, int status, String json) throws IOException {
		answer(ex, status, "application/json; charset=UTF-8", json.getBytes("UTF-8"));
	}
}
