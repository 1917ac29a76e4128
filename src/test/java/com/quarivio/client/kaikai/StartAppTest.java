/*
 * Drives the app from its launcher. start() opens the splash with the launch intent, polls until
 * the splash starts another activity, builds that activity and prints the visible texts of its
 * window. The two tests differ only in the saved login state, so what they check is the splash's
 * choice of next screen.
 */
package com.quarivio.client.kaikai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import stub.server.Store;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the manifest's launcher started as Android starts it, against
 * the API stand-in; prints the screen reached and its texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void loggedOutReachesTheWaysIn() throws Exception {
		assertEquals(LoginActivityChoose.class.getName(), start().getClass().getName());
	}

	@Test
	public void savedLoginReachesHome() throws Exception {
		Store.Account a = TestServer.store().create("start@example.cn", "开始", "pw1234");
		// commit() writes synchronously, so the login flags are already stored when the splash
		// reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit()
				.putBoolean("LOGINED", true).putString("NAME", a.email).putString("PASSWORD", "pw1234").commit();
		Activity home = start();
		assertEquals(CategoryHomeActivity.class.getName(), home.getClass().getName());
		// A non-zero width is taken as proof that each bottom tab and category tile was laid out.
		for (int id : new int[] { R.id.bottommune_fb_2, R.id.bottommune_fb_4, R.id.bottommune_fb_5, R.id.home_food_imgv,
				R.id.home_travel_imgv, R.id.home_shopping_imgv, R.id.home_entertainment_imgv, R.id.home_lifestyle_imgv, R.id.home_sport_imgv })
			assertTrue("a tab or category can be seen and tapped", home.findViewById(id).getWidth() > 0);
	}

	/** Starts the launcher, follows the screen it opens and returns that screen, printed. */
	static Activity start() throws Exception {
		TestServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		Intent next = null;
		// Polls at most 100 times with 100 ms sleeps, about 10 s, idling the main looper each
		// round so that work the splash posted can run; getNextStartedActivity also removes the
		// intent it returns.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			next = shadowOf(splash).getNextStartedActivity();
		}
		// Builds the started screen from the class named in its intent, then idles once more so
		// that work posted during setup runs before its texts are read.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		StringBuilder texts = new StringBuilder();
		collect(screen.getWindow().getDecorView(), texts);
		System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
		return screen;
	}

	private static void collect(View v, StringBuilder out) {
		// A hidden view ends the walk for its whole subtree, so texts under a GONE or INVISIBLE
		// parent never print.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Buttons count too, since they are TextViews; each text goes on its own indented line, in
		// depth-first order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.append("\n  ").append(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}
}
