package com.quarivio.client.kaikai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits in job tests for what the app's threads and handlers do: a state (await), the next screen (next). */
final class Screens {
	private Screens() {
	}

	/** Lets the app's threads and the main looper run until done holds (30 s at most). */
	static void await(BooleanSupplier done) throws InterruptedException {
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 600 && !ok; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			ok = done.getAsBoolean();
		}
		assertTrue("timed out", ok);
	}

	/** The next screen that a started (waits for it). */
	static Intent next(Activity a) throws InterruptedException {
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}
}
