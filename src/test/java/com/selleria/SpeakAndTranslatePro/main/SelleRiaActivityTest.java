package com.selleria.SpeakAndTranslatePro.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.selleria.SpeakAndTranslatePro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelleRiaActivityTest {

	@Test
	public void launcherStartsMainScreenBehindLicenceCheck() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selleria.SpeakAndTranslatePro");
		SelleRiaActivity activity = Robolectric.buildActivity(SelleRiaActivity.class, launch).setup().get();
		Intent licence = shadowOf(activity).getNextStartedActivity();
		assertEquals(CheckingLicenseGoogleActivity.class.getName(), licence.getComponent().getClassName());
		assertEquals("ko-KR", SelleRiaActivity.Lang1);
		assertTrue(((TextView) activity.findViewById(R.id.speakBtn)).getText().length() > 0);
	}
}
