package com.welrorex.logger;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileLogTest {

	@Test
	public void aLogThatCannotBeOpenedWritesNothingAndDoesNotFail() throws Exception {
		// external storage that is not a folder, so the log file cannot be made
		ShadowEnvironment.setExternalStorageDirectory(File.createTempFile("storage", null).toPath());
		FileLog log = new FileLog("speak.log");
		log.writeLog("started");
		log.writeLog("%d words", 2);
		log.closeLog();
	}
}
