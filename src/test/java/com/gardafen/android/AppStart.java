package com.gardafen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gardafen.android.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The README's start command: the stand-in server and the app's launcher activity under
 * Robolectric, run on until the next screen shows; prints that screen's class and visible text.
 * Not a test of its own (surefire's default includes leave it out).
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("StubServer listening on " + server.getBaseUrl());
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(splash).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(cls, next).setup().get();
		waitFor(() -> true);
		System.out.println("Screen: " + cls.getName());
		System.out.println(screenText(screen));
	}
}
