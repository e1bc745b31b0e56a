package langdetect;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.cybozu.labs.langdetect.LangDetectException;

/**
 * Loads the served detector (com.cybozu.labs.langdetect) with the profiles of two languages only,
 * read from its jar's profiles/ resources.
 */
public class DetectorFactory {

	/**
	 * Clears the detector, then loads the profile of each language: the whole code when the jar has
	 * it (zh-cn, zh-tw), else the part before the first '-' (fr-FR uses fr), where the jar names
	 * Hebrew he and Norwegian no (iw-IL, nb-NO). A language with no profile is left out. The
	 * detector needs two distinct profiles; with fewer it stays empty.
	 */
	public static void initDetectorForLanguages(String lang1, String lang2) {
		com.cybozu.labs.langdetect.DetectorFactory.clear();
		Set<String> names = new LinkedHashSet<String>();
		for (String lang : new String[]{lang1, lang2}) {
			String name = lang.toLowerCase(Locale.US);
			if (profile(name) == null)
				name = name.split("-")[0].replace("iw", "he").replace("nb", "no");
			if (profile(name) != null)
				names.add(name);
		}
		try {
			List<String> profiles = new ArrayList<String>();
			for (String name : names)
				profiles.add(readAll(profile(name).openStream()));
			com.cybozu.labs.langdetect.DetectorFactory.loadProfile(profiles);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (LangDetectException e) {
			e.printStackTrace();
		}
	}

	private static URL profile(String name) {
		return com.cybozu.labs.langdetect.DetectorFactory.class.getResource("/profiles/" + name);
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
