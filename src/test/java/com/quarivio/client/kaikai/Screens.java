package com.quarivio.client.kaikai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.function.BooleanSupplier;

import org.robolectric.android.controller.ActivityController;

/**
 * Screens whose first load fills their list on a thread of their own and tells the list later: the
 * test creates the screen, lets that load land, then shows it, as a device whose first layout comes
 * before the answer does. (A layout between the fill and the notice is the app's race, not the job's.)
 */
final class Screens {
	private Screens() {
	}

	/** Lets the app's threads and the main looper run until done holds (15 s at most). */
	static void await(BooleanSupplier done) throws InterruptedException {
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 300 && !ok; i++) {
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

	static <T extends Activity> T shownAfterFirstLoad(ActivityController<T> screen, int listId) throws Exception {
		ListView list = screen.create().get().findViewById(listId);
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter a = list.getAdapter();
			if (a instanceof HeaderViewListAdapter)
				a = ((HeaderViewListAdapter) a).getWrappedAdapter();
			if (a != null && a.getCount() > 0 && list.getCount() == list.getAdapter().getCount())
				break;
		}
		return screen.start().postCreate(null).resume().visible().get();
	}
}
