/*
 * Runs the app's background service under Robolectric against a stub server whose Store the tests
 * change directly. Each test then waits with Screens.await until KaiService's static fields, the
 * shadow notification manager or the queue of started activities show the effect. Store changes
 * are made inside synchronized blocks on the store. Helpers read app state through Robolectric
 * shadows and the "SETTING_Infos" preferences that the log-in keeps. A test that builds the
 * service keeps it in the service field so that the @After method destroys it, even after a failed
 * assertion.
 */
package com.quarivio.client.kaikai;

import static com.quarivio.client.kaikai.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Notification;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;

import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import stub.server.Store;

/** Notifications and messages in the background, voice commands, sharing to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class JobsBackgroundTest {
	/**
	 * Set only by tests that build KaiService; it stays null otherwise, so stopService skips
	 * destroy.
	 */
	private ServiceController<KaiService> service;

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
	}

	/** Logged in, the service hears of a message and a friend request; a log-in elsewhere ends the session. */
	@Test
	public void messagesArriveInTheBackgroundAndALogInElsewhereEndsTheSession() throws Exception {
		Store store = TestServer.store();
		Store.Account me = store.create("bg@example.cn", "后台", "pw1234"), friend = store.create("bg2@example.cn", "来信", "pw1234");
		// Logs in through the real login screen, so the app itself fills the preferences that
		// later steps read, among them "PPNS".
		Activity login = Robolectric.buildActivity(KaiLoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_edittext_id)).setText(me.email);
		((EditText) login.findViewById(R.id.login_edittext_password)).setText("pw1234");
		login.findViewById(R.id.login_btn).performClick();
		// A one-element array lets the lambda keep the intent it finds, since a lambda can only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		// The log-in starts KaiService; polling until an intent appears waits for that start, and
		// the same intent then builds the real service.
		await(() -> (started[0] = shadowOf(app()).getNextStartedService()) != null);
		// The flag is static, so it is cleared first; otherwise a value left by an earlier test
		// would end the wait before this service has loaded.
		KaiService.initPrivateMessageComplite = false;
		service = Robolectric.buildService(KaiService.class, started[0]).create().startCommand(0, 1);
		await(() -> KaiService.initPrivateMessageComplite);

		synchronized (store) {
			store.message(friend, me, "晚上一起吃饭？");
		}
		// Both parts are needed: the text reaches KaiService.myPrivateMessage and a notification
		// is posted.
		await(() -> texts().contains("晚上一起吃饭？") && !notifications().isEmpty());
		synchronized (store) {
			store.request(friend, me, "加个好友");
		}
		await(() -> texts().contains("加个好友"));

		// The "PPNS" preference holds "host:port". The second session stays open until the
		// started-screen check passes, and then try-with-resources closes it.
		try (Socket other = logInElsewhere(prefs().getString("PPNS", ""), me.email, "pw1234")) {
			// The ended session shows as LoginActivityChoose being started; startedActivities
			// drains the queue, so each poll sees only newer starts.
			await(() -> startedActivities().contains(LoginActivityChoose.class.getName()));
		}
		// The default of true makes a missing key fail the assertion instead of passing it.
		assertFalse(prefs().getBoolean("LOGINED", true));
		// The default of null means the stored password must have been replaced by an empty
		// string, not removed.
		assertEquals("", prefs().getString("PASSWORD", null));
		assertTrue(notifications().isEmpty());

		// Wi-Fi off: WifiStatusReceiver puts the app back on mobile-data sizes
		Network.nowNetworkType = 1;
		app().getSystemService(WifiManager.class).setWifiEnabled(false);
		app().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		// Delivers the queued broadcast on the main looper before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, Network.nowNetworkType);
	}

	/** Without a push address (after signing up) the service still polls and notifies. */
	@Test
	public void withoutPushAddressTheServicePolls() throws Exception {
		Store store = TestServer.store();
		Store.Account me = store.create("poll@example.cn", "轮询", "pw1234"), friend = store.create("poll2@example.cn", "来信2", "pw1234");
		// savedLogin writes the preferences directly, so no push address is stored.
		savedLogin(me);
		KaiService.initPrivateMessageComplite = false;
		service = Robolectric.buildService(KaiService.class, new Intent(app(), KaiService.class)).create().startCommand(0, 1);
		await(() -> KaiService.initPrivateMessageComplite);
		synchronized (store) {
			store.message(friend, me, "在吗");
		}
		// The app holds no push address, so the notification and the text below can only come from
		// the service's own fetching.
		await(() -> !notifications().isEmpty());
		assertTrue(texts().contains("在吗"));
	}

	/** A shake on the home screen, the keyword list goes up, "附近好友" said opens friends around. */
	@Test
	public void aShakeAndAKeywordOpenTheScreen() throws Exception {
		savedLogin(TestServer.store().create("voice@example.cn", "语音", "pw1234"));
		// Registering an accelerometer with the shadow SensorManager gives the home screen a
		// sensor it can listen to and receive events from.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(app().getSystemService(SensorManager.class)).addSensor(accelerometer);
		Activity home = StartAppTest.start();
		// The values have a magnitude of about 26.7 (√(25²+3²+9²)), far above the roughly 9.8 that
		// gravity alone gives.
		shadowOf(home.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 25, 3, 9 }).build());
		// The first dialog is the keyword list; its positive button opens the recognizer dialog,
		// whose view is an EditText that takes the spoken text.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog recognizer = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(recognizer).getView()).setText("附近好友");
		recognizer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(startedActivities().contains(ExploreAroundFriendActivity.class.getName()));
	}

	/** Sharing a place or a status hands WeChat its page. */
	@Test
	public void shareAPlaceOrAStatusToWeChat() throws Exception {
		Store.Account me = TestServer.store().create("share@example.cn", "分享", "pw1234");
		savedLogin(me);
		List<SendMessageToWX.Req> sent = new ArrayList<SendMessageToWX.Req>();
		// The static wxapi is replaced by a recorder, so every request is kept in sent; both
		// methods return false.
		CategoryHomeActivity.wxapi = new IWXAPI() {
			public boolean registerApp(String appId) {
				return false;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				sent.add(req);
				return false;
			}
		};
		Store.Place p = TestServer.store().place("1001");
		Activity place = Robolectric.buildActivity(PlaceDetailActivity.class,
				IntentUtil.newToPlaceDetailActivityIntent(app(), p.id, p.name, p.address)).setup().get();
		// The click is repeated on every poll until a request is recorded, so a click made before
		// the place page finishes loading is not the only attempt.
		await(() -> {
			place.findViewById(R.id.place_detail_tab_todo).performClick();
			return !sent.isEmpty();
		});
		// The page address carries the place id 1001 and platform=AND.
		assertEquals("http://www.placeservice.example/poi/1001?platform=AND", sent.get(0).message.mediaObject.webpageUrl);
		assertEquals(p.name, sent.get(0).message.title);

		Store.Status status;
		synchronized (TestServer.store()) {
			status = TestServer.store().post(me, Store.NORMAL, "好天气", p, null, null);
		}
		Activity detail = Robolectric.buildActivity(StatusDetailWithCommentActivity.class, IntentUtil.newToStatusDetailWithCommentActivityIntent(
				app(), status.id, me.nickname, p.name, status.text, null, null, null, null, me.id, null, null, null)).setup().get();
		await(() -> {
			detail.findViewById(R.id.bottommune_fb_4).performClick();
			// The status share must be appended after the place request, making a second entry.
			return sent.size() > 1;
		});
		assertEquals("http://web.status.example/comments/" + status.id + "?platform=AND", sent.get(1).message.mediaObject.webpageUrl);
	}

	/** Another phone logs in on the push server, framed as KaiService.PPNSThread.loginAction frames it. */
	private static Socket logInElsewhere(String ppns, String name, String password) throws Exception {
		// The log-in is an XML body with user, pass and id, encoded as UTF-8.
		byte[] body = ("<in s='kai'><user>" + name + "</user><pass>" + password + "</pass><id>1</id></in>").getBytes(StandardCharsets.UTF_8);
		// A five-byte header: the byte 7, two zero bytes, then the body length in two bytes, high
		// byte first. For example, a 300-byte body gives 1 and 44. Only the low 16 bits of the
		// length are kept.
		byte[] head = { 7, 0, 0, (byte) (body.length >> 8), (byte) body.length };
		Cipher rc4 = Cipher.getInstance("ARCFOUR");
		// The RC4 key is the same five header bytes that are sent in clear before the body.
		rc4.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(head, "ARCFOUR"));
		// Splits the address at its first colon into a host and a port; an address with no colon
		// makes substring throw.
		Socket s = new Socket(ppns.substring(0, ppns.indexOf(':')), Integer.parseInt(ppns.substring(ppns.indexOf(':') + 1)));
		s.getOutputStream().write(head);
		// The socket is returned still open, so the caller decides how long the second session
		// lasts.
		s.getOutputStream().write(rc4.doFinal(body));
		return s;
	}

	/** Logged in before (as LoginActivity finds it). */
	private static void savedLogin(Store.Account a) {
		TestServer.start();
		// commit writes synchronously, so the values are in place before anything that reads them
		// starts.
		prefs().edit().putBoolean("LOGINED", true).putString("NAME", a.email).putString("PASSWORD", a.password)
				.putString("MEID", a.id).commit();
		Network.setUsername(a.email);
		Network.setPassword(a.password);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefs() {
		// Mode 0 is Context.MODE_PRIVATE.
		return app().getSharedPreferences("SETTING_Infos", 0);
	}

	/** The texts in the service's message store. */
	private static List<String> texts() {
		List<String> l = new ArrayList<String>();
		if (KaiService.myPrivateMessage != null)
			for (Notification n : new ArrayList<Notification>(KaiService.myPrivateMessage))
				l.add(n.getText());
		return l;
	}

	private static List<android.app.Notification> notifications() {
		return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	/** The class names of the screens started so far. */
	private static List<String> startedActivities() {
		List<String> l = new ArrayList<String>();
		// getNextStartedActivity removes each intent it returns, so one call drains the queue and
		// a later call sees only newer starts.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null;)
			l.add(i.getComponent().getClassName());
		return l;
	}

}
