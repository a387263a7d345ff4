/*
 * Follows the app start with no user signed in. Splash, run through three seconds of fake time,
 * routes to Welcome on the first run, and Welcome's start button goes to Login. A second Splash
 * run then goes straight to Login, because the first run has ended.
 */
package com.gardafen.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.gardafen.android.AppTestBase;
import com.gardafen.android.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** S1, S2: the start through Splash and Welcome. */
public class StartTest extends AppTestBase {

	/**
	 * Builds a new Splash, lets its three-second delay elapse on the main looper, and returns the
	 * intent it started. The finishing assertion makes sure the intent is read only after Splash
	 * has acted.
	 */
	private static Intent splashNext() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void firstRunShowsWelcomeThenLaterRunsGoToLogin() {
		Intent next = splashNext();
		assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

		// Welcome is built with the intent Splash sent, so it sees the same extras.
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
		welcome.findViewById(R.id.btn_start).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

		// The first run has ended: a later start while signed out goes straight to Login.
		assertEquals(LoginActivity.class.getName(), splashNext().getComponent().getClassName());
	}
}
