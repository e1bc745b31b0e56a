/*
 * Drives the app's whole start-up under Robolectric. The main activity asks for the licence
 * activity for a result, so the test builds that activity from the captured intent and lets the
 * main looper run until it has a result. It then hands that result code and intent back to main.
 * Only after that does it load the microphone and click speak, then wait on main's mStartPressed
 * flag. Both print calls walk the visible view tree, and the screenshot is drawn from the same
 * window.
 */
package com.selleria.SpeakAndTranslatePro.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selleria.SpeakAndTranslatePro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServers;

/**
 * The README's start command (not part of the test suite): starts the stand-in servers, opens the
 * app from its launcher entry, answers the licence request with the licence check's own answer,
 * takes the WAV file given by -Dwav as the microphone, presses speak and prints what the screen
 * shows; it saves a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void run() throws Exception {
		StandInServers.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() takes the activity through create, start and resume, and the licence request is
		// made during that, so it is already queued when the next line reads it.
		SelleRiaActivity main = Robolectric.buildActivity(SelleRiaActivity.class, launch).setup().get();
		Intent licence = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity check = Robolectric.buildActivity(CheckingLicenseGoogleActivity.class, licence).setup().get();
		// Runs the tasks waiting on the main looper, so the check activity has settled its result
		// before the next line reads it.
		shadowOf(Looper.getMainLooper()).idle();
		// Feeds main's result callback with exactly what the check activity recorded, as the
		// system would on finish.
		shadowOf(main).receiveResult(licence, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
		print("started", main);

		// Without -Dwav this test resource is used; a value starting with "/" is opened as a file
		// path instead.
		WavMicrophone.feed(System.getProperty("wav", "audio/en_good_morning.wav"));
		main.findViewById(R.id.speakBtn).performClick();
		// Polls at most 100 times and stops early once mStartPressed turns false, so it waits at
		// most about 100 × 50 ms = 5 s of real time.
		for (int k = 0; k < 100 && main.mStartPressed; k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			// The real sleep gives background threads time to run, since the microphone source
			// sleeps at recording pace.
			Thread.sleep(50);
		}
		print("speak pressed", main);

		View root = main.getWindow().getDecorView();
		// The decor view already has a size from setup's layout; native graphics mode makes draw()
		// produce real pixels.
		Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		// The target folder must already exist, or this throws FileNotFoundException.
		FileOutputStream out = new FileOutputStream("target/screenshot.png");
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: target/screenshot.png");
	}

	private static void print(String title, Activity main) {
		System.out.println("== main screen, " + title + " ==");
		print(main.findViewById(android.R.id.content));
	}

	/**
	 * Depth-first walk that prints every TextView with non-empty text; buttons are TextViews, so
	 * their labels print too.
	 */
	private static void print(View view) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) view).getChildCount(); k++)
				print(((ViewGroup) view).getChildAt(k));
	}
}
