/*
 * Drives the account screens end to end under Robolectric against a local test server. Each test
 * builds a screen, clicks its views, follows the intents it starts, and checks dialogs, toasts,
 * saved preferences and the server-side Store. The helpers share one list of built screens, so
 * next() can find an intent started by any of them or by the application. setUp empties that list
 * and resets static state before each test. Checks that depend on work finishing later hand a
 * condition to await instead of asserting at once.
 */
package com.quarivio.client.kaikai;

import static com.quarivio.client.kaikai.Screens.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivio.client.kaikai.common.DefaultUpdateCheck;
import com.quarivio.client.kaikai.util.INFO;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** From LoginActivityChoose on: log in, register, reset a password, partner accounts, welcome, log out, update. */
@RunWith(RobolectricTestRunner.class)
public class JobsAccountTest {

	@Before
	public void setUp() throws Exception {
		// The server is started first so that screens built in the test can reach it.
		TestServer.start();
		// Emptying the list keeps next() from picking up intents left by an earlier test's
		// screens.
		screens.clear();
		// statics live on between tests (one class loader), as they would not across app starts
		KaiLoginActivity.verifyCredentials = null;
		RegisterActivity.verifyCredentials = null;
		ThirdPartLoginActivity.accountPartnerLogin = null;
		ThirthPartRegisterActivity.sAccountPartnerLogin = null;
		// The static flag is reset through reflection with setAccessible, so each test starts with
		// it false.
		java.lang.reflect.Field shown = CategoryHomeActivity.class.getDeclaredField("isWelcomeShowed");
		shown.setAccessible(true);
		shown.set(null, false);
	}


	static SharedPreferences prefs() {
		// Tests read LOGINED, MEID, PASSWORD and PPNS from this file after logging in, and clear
		// it to stand for a logged-out state.
		return RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0);
	}

	/** Screens built by the test: starts are recorded on the screen (UI thread) or the application (other threads). */
	static final java.util.List<Activity> screens = new java.util.ArrayList<Activity>();

	static <T extends Activity> T build(Class<T> screen, Intent i) {
		// setup() drives the screen through create, start and resume before it is recorded for
		// next().
		T a = Robolectric.buildActivity(screen, i).setup().get();
		screens.add(a);
		return a;
	}

	/** The next screen the app starts. */
	static Intent next() throws InterruptedException {
		Intent[] i = new Intent[1];
		await(() -> {
			// The application is checked first, then each screen in build order.
			// getNextStartedActivity removes what it returns, so each intent is seen only once.
			i[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			for (int k = 0; i[0] == null && k < screens.size(); k++)
				i[0] = shadowOf(screens.get(k)).getNextStartedActivity();
			return i[0] != null;
		});
		// The one-element array lets the lambda hand its result out, since a lambda cannot assign
		// a local variable.
		return i[0];
	}

	/** Follows the next started screen, checking its class. */
	static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
		Intent i = next();
		// A start of any other screen fails here, with both class names in the message.
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return build(screen, i);
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The latest dialog that is no progress dialog, once shown. */
	static AlertDialog dialog() throws InterruptedException {
		// A ProgressDialog is an AlertDialog subclass, so it is excluded in order to wait past a
		// loading spinner for the real message.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static String notice() throws InterruptedException {
		return shadowOf(dialog()).getMessage().toString();
	}

	static void click(AlertDialog d, int button) {
		d.getButton(button).performClick();
		// Idling the main looper runs whatever the button posted before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static KaiLoginActivity kaiLogin() throws InterruptedException {
		Activity choose = build(LoginActivityChoose.class, null);
		choose.findViewById(R.id.beforelogin_button_login).performClick();
		return open(KaiLoginActivity.class);
	}

	static void logIn(Activity login, String name, String password) {
		type(login, R.id.login_edittext_id, name);
		type(login, R.id.login_edittext_password, password);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void logInWithKaiAccount() throws Exception {
		// The first attempt uses a wrong password: the error dialog and the still unset LOGINED
		// flag show nothing was saved.
		Store.Account me = TestServer.store().create("login@example.cn", "登录者", "pw1234");
		KaiLoginActivity login = kaiLogin();
		logIn(login, "login@example.cn", "wrong1");
		assertEquals("用户名或密码错误", notice());
		assertFalse(prefs().getBoolean("LOGINED", false));

		logIn(login, "login@example.cn", "pw1234");
		assertEquals(CategoryHomeActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(prefs().getBoolean("LOGINED", false));
		assertEquals(me.id, prefs().getString("MEID", null));
		assertEquals("pw1234", prefs().getString("PASSWORD", null));
		// PPNS must match text, a colon and digits, such as "a:1".
		assertTrue(prefs().getString("PPNS", "").matches(".+:\\d+"));
	}

	@Test
	public void registerByEmail() throws Exception {
		Activity choose = build(LoginActivityChoose.class, null);
		choose.findViewById(R.id.beforelogin_button_register).performClick();
		BeforeRegisterActivity before = open(BeforeRegisterActivity.class);
		before.findViewById(R.id.email_register_bu).performClick();
		RegisterActivity register = open(RegisterActivity.class);
		int accounts = TestServer.store().accounts.size();
		// Sending the empty form must show the empty-email message and leave the server's account
		// count unchanged.
		register.findViewById(R.id.register_action).performClick();
		assertEquals(register.getString(R.string.emailcantempty), notice());
		assertEquals(accounts, TestServer.store().accounts.size());

		type(register, R.id.register_edittext_id, "new@example.cn");
		type(register, R.id.register_edittext_screenName, "新人");
		type(register, R.id.register_edittext_password, "newpw1");
		register.findViewById(R.id.register_action).performClick();
		assertEquals(CategoryHomeActivity.class.getName(), next().getComponent().getClassName());
		Store.Account a = TestServer.store().find("new@example.cn");
		assertEquals("新人", a.nickname);
		assertEquals(a.id, prefs().getString("MEID", null));
		// After a successful register the form finishes itself.
		assertTrue(register.isFinishing());
	}

	@Test
	public void registerBySms() throws Exception {
		// Keeping the controller lets the test pause and resume the screen later; the number
		// dialog is awaited only after that resume.
		ActivityController<BeforeRegisterActivity> c = Robolectric.buildActivity(BeforeRegisterActivity.class).setup();
		screens.add(c.get());
		c.get().findViewById(R.id.cellphone_register_bu).performClick();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent sms = next();
		assertEquals("android.intent.action.SENDTO", sms.getAction());
		assertEquals("smsto:" + Store.MODEM, sms.getDataString());
		Store store = TestServer.store();
		// The incoming text from the handset number is recorded while holding the store's monitor.
		synchronized (store) {
			store.sms("13800001234", sms.getStringExtra("sms_body"));
		}
		c.pause().resume();
		// The dialog must name the sending number before it is confirmed.
		await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("13800001234"));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(FriendHomeActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(store.find("13800001234").id, prefs().getString("MEID", null));
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		Store.Account a = TestServer.store().create("forgot@example.cn", "忘记", "oldpw1");
		KaiLoginActivity login = kaiLogin();
		login.findViewById(R.id.topbar_b_2).performClick();
		FindPasswordActivity find = open(FindPasswordActivity.class);
		find.findViewById(R.id.topbar_b_2).performClick();
		// Idling makes the empty-field toast visible at once; the later lookups depend on the
		// server, so they use await.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(find.getString(R.string.emailcantempty), ShadowToast.getTextOfLatestToast());
		type(find, R.id.login_edittext_id, "nobody@example.cn");
		find.findViewById(R.id.topbar_b_2).performClick();
		await(() -> "该邮箱没有注册".equals(ShadowToast.getTextOfLatestToast()));

		// The outbox size before sending is the index of the new mail, so get(mails) reads exactly
		// the one this reset produced. Its second element must contain the new password.
		int mails = TestServer.store().outbox.size();
		type(find, R.id.login_edittext_id, "forgot@example.cn");
		find.findViewById(R.id.topbar_b_2).performClick();
		await(() -> find.getString(R.string.operaOK).equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals("oldpw1", a.password);
		assertTrue(TestServer.store().outbox.get(mails)[1].contains(a.password));
	}

	/** From the ways in, a partner's sign-in page (AccountApi.oauthLogin) for the account id; the screen it ends on. */
	static OAuthLoginActivity partnerSignIn(String id, String password) throws Exception {
		build(LoginActivityChoose.class, null).findViewById(R.id.beforelogin_button_thirth).performClick();
		ThirthPartStaticLoginListActivity list = open(ThirthPartStaticLoginListActivity.class);
		// The click is held back until the partner entry carries a tag.
		await(() -> list.findViewById(R.id.thirdparty_login_sina).getTag() != null);
		list.findViewById(R.id.thirdparty_login_sina).performClick();
		OAuthLoginActivity oauth = open(OAuthLoginActivity.class);
		WebView web = (WebView) oauth.findViewById(R.id.webView);
		// the WebView loads nothing here: the page's form is sent as it would send it, its redirect handed back
		java.net.HttpURLConnection form = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + INFO.HOST_PORT
				+ "/api/oauthlogin.xml?" + android.net.Uri.parse(shadowOf(web).getLastLoadedUrl()).getEncodedQuery()
				+ "&id=" + id + "&password=" + password).openConnection();
		// Redirects are not followed, so the Location header can be handed to the WebView client's
		// page-start callback.
		form.setInstanceFollowRedirects(false);
		// Calling onPageStarted directly stands for the WebView reaching the redirect address.
		shadowOf(web).getWebViewClient().onPageStarted(web, form.getHeaderField("Location"), null);
		return oauth;
	}

	// partner accounts from the ways in: an unlinked one is bound to a kai account, another gets a new one, then each logs straight in
	@Test
	public void logInWithPartnerAccount() throws Exception {
		Store.Account kai = TestServer.store().create("bind@example.cn", "绑定者", "bd1234");
		partnerSignIn("weibo@example.cn", "wb1234");
		ThirdPartLoginBindKaiActivity bind = open(ThirdPartLoginBindKaiActivity.class);
		// The notice starts with the partner id's local part, and the partner|id link key is still
		// absent before binding.
		assertTrue(text(bind, R.id.login_bindkai_alert).startsWith("weibo"));
		assertFalse(TestServer.store().partnerLinks.containsKey("sina|weibo@example.cn"));
		logIn(bind, "bind@example.cn", "wrong1");
		assertEquals("开开帐号或密码错误", notice());
		logIn(bind, "bind@example.cn", "bd1234");
		assertEquals(CategoryHomeActivity.class.getName(), next().getComponent().getClassName());
		assertEquals(kai.id, TestServer.store().partnerLinks.get("sina|weibo@example.cn"));
		assertEquals(kai.id, prefs().getString("MEID", null));

		prefs().edit().clear().commit(); // logged out
		partnerSignIn("rr@example.cn", "rr1234");
		// The second pass takes the register path instead of binding, and the screen name is
		// prefilled from the partner id.
		open(ThirdPartLoginBindKaiActivity.class).findViewById(R.id.registe_btn).performClick();
		ThirthPartRegisterActivity register = open(ThirthPartRegisterActivity.class);
		assertEquals("rr", text(register, R.id.register_edittext_screenName));
		type(register, R.id.register_edittext_password, "kk1234");
		type(register, R.id.register_edittext_password2, "kk1234");
		register.findViewById(R.id.topbar_b_2).performClick();
		RegisterStepTwoActivity two = open(RegisterStepTwoActivity.class);
		Store.Account a = TestServer.store().find("rr@example.cn");
		// The new account is already linked after the first register step, before step two is
		// confirmed.
		assertEquals(a.id, TestServer.store().partnerLinks.get("sina|rr@example.cn"));
		two.findViewById(R.id.register_button_register).performClick();
		assertEquals(CategoryHomeActivity.class.getName(), next().getComponent().getClassName());
		// Step two stores a birthday even though the test enters none.
		assertEquals("1985-01-01", a.birthday);

		prefs().edit().clear().commit();
		// The third sign-in reuses the first partner id, now linked, so it goes straight home with
		// no bind step.
		partnerSignIn("weibo@example.cn", "wb1234");
		Intent home = next();
		assertEquals(CategoryHomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(kai.id, prefs().getString("MEID", null));
		build(CategoryHomeActivity.class, home);
		// Building the home screen from that intent must open the partner welcome screen, which
		// must still be showing.
		assertFalse(open(ThirthPartWelcomeActivity.class).isFinishing());
	}

	// the sohu form (ThirdPartLoginActivity) logs in a partner account linked to a kai account
	@Test
	public void partnerFormLogsInLinkedAccount() throws Exception {
		Store.Account kai = TestServer.store().create("souhu@example.cn", "搜狐友", "sh1234");
		// The link is put into the store directly, so no bind step follows the form.
		TestServer.store().partnerLinks.put("sohu|souhu@example.cn", kai.id);
		Activity list = build(ThirthPartStaticLoginListActivity.class, null);
		await(() -> list.findViewById(R.id.thirdparty_login_sohu).getTag() != null);
		list.findViewById(R.id.thirdparty_login_sohu).performClick();
		ThirdPartLoginActivity form = open(ThirdPartLoginActivity.class);
		type(form, R.id.login_edittext_id, "souhu@example.cn");
		type(form, R.id.login_edittext_password, "sh1234");
		form.findViewById(R.id.topbar_b_2).performClick();
		assertEquals(CategoryHomeActivity.class.getName(), next().getComponent().getClassName());
		assertTrue(prefs().getString("PASSWORD", "").length() > 8); // the token handed out
	}

	// the partner list as the server gives it (ThirthPartLoginListActivity, opened on its own intent)
	@Test
	public void partnerListFromServer() throws Exception {
		ThirthPartLoginListActivity list = build(ThirthPartLoginListActivity.class, null);
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.thirdparty_login_content);
		// More than eight rows means the server's list has arrived. Row 0 must lead to the OAuth
		// screen with its login URL, while row 4's intent is checked only for its pid extra.
		await(() -> rows.getChildCount() > 8);
		assertEquals("新浪微博", ((TextView) rows.getChildAt(0).findViewById(R.id.listitem_invitefriend_email_name)).getText().toString());
		rows.getChildAt(0).performClick();
		Intent oauth = next();
		assertEquals(OAuthLoginActivity.class.getName(), oauth.getComponent().getClassName());
		assertTrue(oauth.getStringExtra(OAuthLoginActivity.EXTRA_LOGIN_URL).contains("/api/oauthlogin.xml?sns=sina.com&kai_partner=sina"));
		rows.getChildAt(4).performClick();
		assertEquals("sohu", next().getStringExtra("com.quarivio.client.kaikai.pid"));
	}

	@Test
	public void welcomeSummaryAfterLogIn() throws Exception {
		Store store = TestServer.store();
		Store.Account me = store.create("welcome@example.cn", "欢迎", "pw1234"), friend = store.create("friend@example.cn", "朋友", "pw1234");
		// A pending request and a posted tip are created before logging in; the request count is
		// checked by a 1 in the summary text.
		synchronized (store) {
			store.request(friend, me, "加个好友");
			store.post(friend, Store.TIP, "这里的咖啡不错", store.place("1001"), null, null);
		}
		logIn(kaiLogin(), "welcome@example.cn", "pw1234");
		build(CategoryHomeActivity.class, next());
		WelcomeActivity welcome = open(WelcomeActivity.class);
		assertFalse(welcome.isFinishing());
		assertTrue(text(welcome, R.id.request_friend).contains("1"));
		assertTrue(((LinearLayout) welcome.findViewById(R.id.coupons)).getChildCount() > 0);
		assertTrue(((LinearLayout) welcome.findViewById(R.id.recommends)).getChildCount() > 0);
		welcome.findViewById(R.id.request_friend).performClick();
		assertEquals(MeActivity.class.getName(), next().getComponent().getClassName());
	}

	@Test
	public void logOutAndExit() throws Exception {
		TestServer.store().create("bye@example.cn", "再见", "pw1234");
		logIn(kaiLogin(), "bye@example.cn", "pw1234");
		// The home intent is consumed here so that the next() after logging out returns the
		// chooser.
		next();
		// the service the log-in started
		Intent[] service = new Intent[1];
		// The service the login started is created by hand, because Robolectric records service
		// starts without running them.
		await(() -> (service[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null);
		Robolectric.buildService(KaiService.class, service[0]).create();
		MySetting setting = build(MySetting.class, null);
		setting.findViewById(R.id.mysetting_ly_logout).performClick();
		LoginActivityChoose choose = open(LoginActivityChoose.class);
		assertFalse(prefs().getBoolean("LOGINED", false));
		// Logging out leaves MEID as an empty string rather than removing it.
		assertEquals("", prefs().getString("MEID", null));
		assertTrue(setting.isFinishing());

		// Each poll consumes one recorded stop, so stops of other services are passed over until
		// KaiService's appears.
		await(() -> {
			Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
			return stop != null && KaiService.class.getName().equals(stop.getComponent().getClassName());
		});

		// Back on the chooser asks for confirmation; confirming starts LoginActivity with flag set
		// to 1.
		choose.onBackPressed();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		Intent exit = next();
		assertEquals(LoginActivity.class.getName(), exit.getComponent().getClassName());
		assertEquals(1, exit.getIntExtra("flag", 0));
	}

	@Test
	public void downloadAnUpdate() throws Exception {
		Store store = TestServer.store();
		store.create("update@example.cn", "升级", "pw1234");
		// The server offers these bytes as the package and reports a newer version than the one
		// put back in finally.
		store.apk = "a new kai package".getBytes("UTF-8");
		store.version = "v2.5.0(Build20130101)";
		// an SD card with room
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		// a photo taken before: kaikai/ without kaikai/cache/
		com.quarivio.client.kaikai.util.BitmapUtil.saveBytesDataToCache(new byte[] { 1 }, "ORIGINAL_IMAGE");
		try {
			logIn(kaiLogin(), "update@example.cn", "pw1234");
			build(CategoryHomeActivity.class, next());
			// The update dialog is recognised by the new version number in its message.
			await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("v2.5.0"));
			click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
			DownloadActivity download = open(DownloadActivity.class);
			await(() -> download.findViewById(R.id.dl_button_install).getVisibility() == View.VISIBLE);
			// The downloaded file must hold exactly the bytes the server offered, under the cache
			// folder that did not exist beforehand.
			assertArrayEquals(store.apk, Files.readAllBytes(new File(android.os.Environment.getExternalStorageDirectory(), "kaikai/cache/ktemp.kpg").toPath()));
			download.findViewById(R.id.dl_button_install).performClick();
			Intent install = next();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			// Install opens the file with the package-archive MIME type.
			assertEquals("application/vnd.android.package-archive", install.getType());
		} finally {
			// The server's version and the update and download statics are restored even on
			// failure, so later tests start from the usual state.
			store.version = "v2.4.0(Build20121008)";
			DefaultUpdateCheck.versionAction = null;
			DownloadActivity.beginDownload = DownloadActivity.endDownload = false;
		}
	}
}
