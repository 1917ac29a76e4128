/*
 * Drives the "me" screens end to end under Robolectric against the stub server's Store. login
 * creates a new account, writes the saved-login preferences and starts the app. Each test then
 * seeds the Store under its lock, opens activities with intents taken from the shadow queues of
 * started activities, and waits with Screens.await until views or Store fields change. Static
 * helpers open screens, read view text, fill and confirm dialogs, pick rows and draw test
 * pictures. A test that builds KaiService keeps it in the service field, so that the @After method
 * destroys it.
 */
package com.quarivio.client.kaikai;

import static com.quarivio.client.kaikai.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quarivio.client.kaikai.util.IntentUtil;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** My page, my profile, my photo, badges, collections, settings and bound accounts, feedback. */
@RunWith(RobolectricTestRunner.class)
public class JobsMeTest {
	/**
	 * Null unless a test builds the service; stopService destroys the service only when it is set.
	 */
	private ServiceController<KaiService> service;

	@After
	public void stopService() {
		if (service != null)
			service.destroy();
	}

	/** A new account, logged in as the app keeps it, and the app started (to its home screen). */
	static Store.Account login(String nick) throws Exception {
		Store.Account a = TestServer.store().create("me" + TestServer.store().code(6) + "@example.cn", nick, "pw1234");
		// Writes the same keys that savedLogin in the background tests writes, with the password
		// used to create the account.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit().putBoolean("LOGINED", true)
				.putString("NAME", a.email).putString("PASSWORD", "pw1234").putString("MEID", a.id).commit();
		// Started only after the preferences are committed, so the app starts up already logged
		// in.
		StartAppTest.start();
		return a;
	}


	/**
	 * Robolectric's setup runs create, start, postCreate and resume before the activity is
	 * returned.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Collects the text of every visible TextView in a tree, depth first, each followed by "|"; a
	 * view that is not VISIBLE drops its whole subtree. For example, a row showing "签到" and "2"
	 * gives "签到|2|".
	 */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return "";
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += texts(((ViewGroup) v).getChildAt(i));
		return s;
	}

	@Test
	public void myPageShowsCountsPhotosTipsAndMentions() throws Exception {
		Store s = TestServer.store();
		Store.Account me = login("我的页"), friend;
		Store.Place p = s.place("1001");
		synchronized (s) {
			friend = s.create("mf@example.cn", "好友甲", "pw1234");
			// The request and then the agreement make the two accounts friends, which is the
			// friends count of 1 below.
			s.request(me, friend, null);
			s.agree(friend, me);
			// The image bytes are stored under this name before the check-in refers to them.
			s.images.put("me37.jpg", new byte[] { 1, 2, 3 });
			// The check-in and the tip that follows are the two statuses counted below; the
			// check-in photo is the single picture-wall entry.
			s.checkin(me, p, "到此一游", "me37.jpg");
			s.post(me, Store.TIP, "这里的小笼包很好吃", p, null, null);
			s.favourite(me, p, true);
			// The mention of my nickname gives "有1条提到你".
			s.post(friend, Store.NORMAL, "@" + me.nickname + " 快来", null, null, null);
			s.message(friend, me, "晚上见");
			// An unread friend request from a third account gives the request count of 1.
			s.request(s.create("mf2@example.cn", "路人丙", "pw1234"), me, null);
		}
		KaiService.initPrivateMessageComplite = false;
		// Takes the intent of the service that the app started at log-in.
		service = Robolectric.buildService(KaiService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1); // started by the app at log-in
		await(() -> KaiService.initPrivateMessageComplite);
		synchronized (s) { // after the start-up load: 10 messages, and a request read on the server before the phone fetched it
			for (int i = 0; i < 10; i++)
				s.message(friend, me, "晚上见" + i);
			s.markRead(me, s.request(s.create("mf3@example.cn", "孙悦", "pw1234"), me, null).id);
		}
		// 11 is the message seeded before the start plus the ten sent here; the request marked
		// read on the server is not counted.
		await(() -> KaiService.unReadMessageCount == 11);

		Activity page = open(MeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeActivity.class));
		await(() -> page.findViewById(R.id.me_topbar_progress).getVisibility() == View.GONE);
		assertEquals(me.nickname, text(page, R.id.friend_top_textname));
		assertEquals("@ " + p.name, text(page, R.id.friend_top_address));
		assertEquals("1", text(page, R.id.my_friends_count));
		assertEquals("2", text(page, R.id.my_status_count));
		assertEquals("1", text(page, R.id.my_likes_count));
		assertEquals("1", text(page, R.id.my_badge_count));
		assertEquals(String.valueOf(s.count(me, "crowns_count")), text(page, R.id.my_mayor_count)); // others may hold the place
		assertEquals("有1条提到你", text(page, R.id.mession_me_amount));
		await(() -> texts(page.findViewById(R.id.nearby_tips)).contains("这里的小笼包很好吃"));
		await(() -> page.findViewById(R.id.me_include_picwall).getVisibility() == View.VISIBLE);
		assertEquals("1", text(page, R.id.pic_wall_count));
		await(() -> page.findViewById(R.id.private_message_part).getVisibility() == View.VISIBLE);
		assertEquals("11", text(page, R.id.privte_message_count));
		assertEquals("1", text(page, R.id.friend_request_count));
		assertEquals("你有11条未读私信", text(page, R.id.privte_message_amount));
		assertEquals("你有1条未读好友请求", text(page, R.id.friend_request_amount));

		// the app started again, still logged in: a new service (as in a new process) with the 12 unread notes stored
		service.destroy();
		KaiService.initPrivateMessageComplite = false;
		// Clears the static counters as a new process would, so the value shown below has to come
		// from the new service.
		KaiService.unReadMessageCount = KaiService.unReadFriendRequestCount = MeActivity.mentionMeCount = 0;
		Activity home = StartAppTest.start();
		service = Robolectric.buildService(KaiService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
				.create().startCommand(0, 1);
		await(() -> home.findViewById(R.id.bottommune_iv_alert).getVisibility() == View.VISIBLE);
		// 12 is the 11 unread messages plus the one unread friend request; the request read on the
		// server is not counted.
		assertEquals("12", text(home, R.id.bottommune_tv_mes_count));
	}

	@Test
	public void changeMyCityInTheProfile() throws Exception {
		Store.Account me = login("改城市");
		Activity setting = open(MySetting.class, new Intent(RuntimeEnvironment.getApplication(), MySetting.class));
		setting.findViewById(R.id.mysetting_ly_baseinfo).performClick();
		// The profile screen is opened with the intent the settings screen just started.
		MyProfile profile = open(MyProfile.class, shadowOf(setting).getNextStartedActivity());
		await(() -> text(profile, R.id.myprofile_username_volume).equals(me.nickname));
		profile.findViewById(R.id.layout_address).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) d.findViewById(R.id.province)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) d.findViewById(R.id.city)).setSelection(1);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> "徐汇区".equals(text(profile, R.id.city)));
		assertEquals("徐汇区", me.city);
		assertEquals("上海", me.province);
	}

	/** A JPEG, red on top and blue below. */
	static File picture(int w, int h) throws Exception {
		// An RGB image with no alpha, as the JPEG writer needs.
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, y < h / 2 ? 0xff0000 : 0x0000ff);
		File f = File.createTempFile("pic", ".jpg");
		ImageIO.write(img, "jpg", f);
		return f;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickCropTurnUploadAndRemoveMyPhoto() throws Exception {
		// Marks external storage as mounted before the portrait screen starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store.Account me = login("换头像");
		ActivityController<MyPortraitActivity> c = Robolectric.buildActivity(MyPortraitActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyPortraitActivity.class)).setup();
		MyPortraitActivity portrait = c.get();
		portrait.findViewById(R.id.mypic_iv_r2).performClick();
		// Answers the picker request with a file Uri of a 40×60 picture, as a gallery would.
		shadowOf(portrait).receiveResult(shadowOf(portrait).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture(40, 60))));
		CropPortraitActivity crop = open(CropPortraitActivity.class, shadowOf(portrait).getNextStartedActivity());
		crop.findViewById(R.id.crop_save).performClick();
		// Saving the crop finishes the crop screen.
		assertTrue(crop.isFinishing());
		// Pauses and resumes the portrait screen, as happens when it comes back from the crop
		// screen.
		c.pause().resume();
		portrait.findViewById(R.id.mypic_rotate).performClick();
		portrait.findViewById(R.id.mypic_upload).performClick();
		await(() -> me.image != null && TestServer.store().images.containsKey(me.image));
		// turned a quarter clockwise, as shown: the red half is now on the right
		BufferedImage up = ImageIO.read(new ByteArrayInputStream(TestServer.store().images.get(me.image)));
		// JPEG blurs colours, so each pixel is read a few pixels in from an edge and checked
		// against a threshold: near the right edge the red channel must be above 0xc0, and near
		// the left edge (below) the blue channel.
		assertTrue((up.getRGB(up.getWidth() - 3, up.getHeight() / 2) & 0xff0000) > 0xc00000);
		assertTrue((up.getRGB(2, up.getHeight() / 2) & 0xff) > 0xc0);
		// the new photo is read back as the current one
		await(() -> RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).getString("MY_IMAGE_URL", "").endsWith(me.image));

		// The options menu is built by the activity itself, and the delete item is found by its
		// title.
		RoboMenu menu = new RoboMenu(portrait);
		portrait.onCreateOptionsMenu(menu);
		portrait.onOptionsItemSelected(menu.findMenuItem("删除头像"));
		await(() -> me.image == null);
	}

	@Test
	public void badgesFromMyCheckinsAndRedeemingOne() throws Exception {
		Store s = TestServer.store();
		Store.Account me = login("勋章迷");
		synchronized (s) {
			for (String id : new String[] { "1001", "1002", "1003" })
				s.checkin(me, s.place(id), null, null);
		}
		Intent i = new Intent(RuntimeEnvironment.getApplication(), BadgeAlbumActivity.class);
		// The album reads the user id and the name shown from these two extras.
		Activity album = open(BadgeAlbumActivity.class, i.putExtra("com.quarivio.client.kaikai.userId", me.id)
				.putExtra("com.quarivio.client.kaikai.userName", "我"));
		ListView families = album.findViewById(R.id.list_badges);
		// Waits for two badge families.
		await(() -> families.getAdapter() != null && families.getAdapter().getCount() == 2);
		// populateItems makes the ListView create its row views, which texts can then read.
		shadowOf(families).populateItems();
		// Three check-ins: two badges in the check-in family and one in the travel family.
		assertEquals("签到|2|旅行|1|", texts(families));
		shadowOf(families).performItemClick(0);
		Activity family = open(BadgesActivity.class, shadowOf(album).getNextStartedActivity());
		GridView grid = family.findViewById(R.id.badge_gv);
		await(() -> grid.getAdapter() != null);
		// Idles the looper so the grid lays out its item views before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("新人报到|常来常往|", texts(grid));
		// Clicks position 1, the second badge, "常来常往".
		grid.performItemClick(null, 1, 1);
		Activity badge = open(BadgesDetailActivity.class, shadowOf(family).getNextStartedActivity());
		await(() -> "常来常往".equals(text(badge, R.id.bade_name_str)));
		assertEquals(View.VISIBLE, badge.findViewById(R.id.bedge_detail_bt).getVisibility());
		badge.findViewById(R.id.bedge_detail_bt).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Waits for the Store's record of badge "2" earned by me to be marked as exchanged.
		await(() -> s.earned(me, "2").exchanged);
		await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("兑换成功"));
	}

	@Test
	public void myCollectedStatusesAndPlacesAndAFriendsPlaces() throws Exception {
		Store s = TestServer.store();
		Store.Account me = login("收藏家"), friend;
		Store.Status hike;
		synchronized (s) {
			friend = s.create("collect-friend@example.cn", "好友乙", "pw1234");
			hike = s.post(friend, Store.NORMAL, "周末去爬山", null, null, null);
			s.favourite(me, s.place("1002"), true);
			s.favourite(friend, s.place("1003"), true);
		}
		// collected from its page's menu, which then offers to cancel that
		Intent see = IntentUtil.newToStatusDetailWithCommentActivityIntent(RuntimeEnvironment.getApplication(), hike.id,
				friend.nickname, "", hike.text, null, "", null, "false", friend.id, null, "", "");
		StatusDetailWithCommentActivity detail = open(StatusDetailWithCommentActivity.class, see);
		// The menu depends on the loaded detail, so it is built only once loading has ended.
		await(() -> detail.statusDetail != null && !detail.isProcessing);
		RoboMenu menu = new RoboMenu(detail);
		detail.onCreateOptionsMenu(menu);
		// Before collecting, the page offers only the collect item.
		assertEquals(null, menu.findItem(StatusDetailWithCommentActivity.MENU_CANCEL_COLLOECTION));
		detail.onOptionsItemSelected(menu.findItem(StatusDetailWithCommentActivity.MENU_COLLECT));
		await(() -> hike.favBy.contains(me));
		StatusDetailWithCommentActivity again = open(StatusDetailWithCommentActivity.class, see);
		await(() -> again.statusDetail != null && !again.isProcessing);
		again.onCreateOptionsMenu(menu = new RoboMenu(again));
		assertEquals(null, menu.findItem(StatusDetailWithCommentActivity.MENU_COLLECT));
		// The cancel item of this page is kept, to be used once the collection list is open.
		MenuItem cancel = menu.findItem(StatusDetailWithCommentActivity.MENU_CANCEL_COLLOECTION);

		Activity page = open(MeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeActivity.class));
		page.onCreateOptionsMenu(menu = new RoboMenu(page));
		page.onOptionsItemSelected(menu.findMenuItem("我的收藏"));
		Activity mine = open(MeCollectionActivity.class, shadowOf(page).getNextStartedActivity());
		await(() -> texts(mine.findViewById(R.id.tempuserlist_listview1)).contains("周末去爬山"));
		// Cancelling from the status page while the collection screen is open.
		again.onOptionsItemSelected(cancel);
		await(() -> !hike.favBy.contains(me));
		// The second tab lists the collected places.
		mine.findViewById(R.id.twobutton_iv_2).performClick();
		await(() -> texts(mine.findViewById(R.id.tempuserlist_listview2)).contains(s.place("1002").name));

		Intent i = new Intent(RuntimeEnvironment.getApplication(), MeCollectionPoiActivity.class);
		// The friend's collected places show only the place that friend collected, not mine.
		Activity his = open(MeCollectionPoiActivity.class, i.putExtra("com.quarivio.client.kaikai.userID", friend.id));
		await(() -> texts(his.findViewById(R.id.tempuserlist_listview2)).contains(s.place("1003").name));
		assertTrue(!texts(his.findViewById(R.id.tempuserlist_listview2)).contains(s.place("1002").name));

		// none collected shows the notice; collected again, a refresh shows the list
		Activity none = open(MeCollectionActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeCollectionActivity.class));
		await(() -> none.findViewById(R.id.nodata_alert1).getVisibility() == View.VISIBLE);
		synchronized (s) {
			s.favourite(me, hike, true);
		}
		none.onCreateOptionsMenu(menu = new RoboMenu(none));
		none.onOptionsItemSelected(menu.findMenuItem("刷新"));
		await(() -> texts(none.findViewById(R.id.tempuserlist_listview1)).contains("周末去爬山"));
	}

	@Test
	public void sendFeedback() throws Exception {
		Store.Account me = login("反馈者");
		Activity setting = open(MySetting.class, new Intent(RuntimeEnvironment.getApplication(), MySetting.class));
		setting.findViewById(R.id.feedback_tokaikai).performClick();
		Activity feedback = open(FeedBackActivity.class, shadowOf(setting).getNextStartedActivity());
		((EditText) feedback.findViewById(R.id.feedback_edittext_id)).setText("希望能加个夜间模式");
		feedback.findViewById(R.id.topbar_b_2).performClick();
		await(feedback::isFinishing);
		// Takes the newest feedback entry; joined with spaces it must read as my id, "text" and
		// the message.
		String[] f = TestServer.store().feedback.get(TestServer.store().feedback.size() - 1);
		assertEquals(me.id + " text 希望能加个夜间模式", String.join(" ", f));
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The old password goes in the first field and the new one in both of the next two fields.
	 */
	static void changePassword(Activity setting, String old, String now) {
		setting.findViewById(R.id.mysetting_ly_changepassword).performClick();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		type(d.findViewById(R.id.register_edittext_id), old);
		type(d.findViewById(R.id.register_edittext_password), now);
		type(d.findViewById(R.id.register_edittext_password2), now);
		confirm();
	}

	/** Types into the field's own text, as a keyboard does (the dialog keeps that Editable). */
	static void type(View field, String text) {
		Editable e = ((EditText) field).getText();
		e.replace(0, e.length(), text);
	}

	@Test
	public void settingsPrivacyPasswordPhoneAndCache() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Store.Account me = login("设置者");
		Activity setting = open(MySetting.class, new Intent(RuntimeEnvironment.getApplication(), MySetting.class));
		// The progress indicator becomes INVISIBLE once the settings have loaded.
		await(() -> setting.findViewById(R.id.topbar_progress).getVisibility() == View.INVISIBLE);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.mysetting_mes_lockif).getVisibility());
		// Tapping the message lock and confirming turns it off, both on the screen and as frMes in
		// the Store.
		setting.findViewById(R.id.mysetting_ly_meslock).performClick();
		confirm();
		await(() -> setting.findViewById(R.id.mysetting_mes_lockif).getVisibility() == View.INVISIBLE);
		assertTrue(!me.frMes);

		// With a wrong old password the app shows a toast and the Store password stays unchanged.
		changePassword(setting, "wrong99", "newpw99");
		await(() -> "原密码不正确".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals("pw1234", me.password);
		changePassword(setting, "pw1234", "newpw99");
		await(() -> "newpw99".equals(me.password));
		// The new password also replaces the saved one in the preferences.
		await(() -> "newpw99".equals(RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).getString("PASSWORD", "")));

		// bind a phone: the app texts the code it got to the gateway
		setting.findViewById(R.id.mysetting_ly_bindphone).performClick();
		confirm();
		Intent[] sms = new Intent[1];
		// Checks sms[0] first, because getNextStartedActivity removes the intent and a second call
		// would return null.
		await(() -> sms[0] != null || (sms[0] = shadowOf(setting).getNextStartedActivity()) != null);
		assertEquals("smsto:" + Store.MODEM, sms[0].getDataString());
		synchronized (TestServer.store()) {
			// Plays the gateway receiving the text: the app's message body arrives from the given
			// number.
			TestServer.store().sms("13800001234", sms[0].getStringExtra("sms_body"));
		}
		assertEquals("13800001234", me.cell);
		Activity again = open(MySetting.class, new Intent(RuntimeEnvironment.getApplication(), MySetting.class));
		await(() -> again.findViewById(R.id.topbar_progress).getVisibility() == View.INVISIBLE);
		again.findViewById(R.id.mysetting_ly_bindphone).performClick();
		// Reopening the binding shows the number that was bound.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("13800001234"));

		// Creates a file under kaikai/cache on external storage; the clean-up must delete it.
		File cached = new File(Environment.getExternalStorageDirectory(), "kaikai/cache/p1");
		cached.getParentFile().mkdirs();
		cached.createNewFile();
		setting.findViewById(R.id.mysetting_ly_clean).performClick();
		confirm();
		await(() -> !cached.exists());
	}

	/** The row of a partner site in the bind list. */
	static View row(Activity list, String name) {
		// A row is matched by the start of its collected texts; null when no row matches.
		ViewGroup rows = list.findViewById(R.id.thirdparty_canbind_ly_content);
		for (int i = 0; i < rows.getChildCount(); i++)
			if (texts(rows.getChildAt(i)).startsWith(name))
				return rows.getChildAt(i);
		return null;
	}

	@Test
	public void bindMicroblogAccountsToSync() throws Exception {
		Store.Account me = login("同步者");
		// Only created, not started.
		Robolectric.buildService(KaiService.class).create(); // started by the app at log-in
		Activity setting = open(MySetting.class, new Intent(RuntimeEnvironment.getApplication(), MySetting.class));
		setting.findViewById(R.id.mysetting_ly_bindsns).performClick();
		ActivityController<BindThirdPartyMicroBlog> c = Robolectric.buildActivity(BindThirdPartyMicroBlog.class,
				shadowOf(setting).getNextStartedActivity()).setup();
		BindThirdPartyMicroBlog list = c.get();
		await(() -> row(list, "搜狐微博") != null);
		// a site without a sign-in page: account and password
		row(list, "搜狐微博").performClick();
		Activity bind = open(BindThirthPartActivity.class, shadowOf(list).getNextStartedActivity());
		((EditText) bind.findViewById(R.id.login_edittext_id)).setText("kai_sohu");
		((EditText) bind.findViewById(R.id.login_edittext_password)).setText("secret");
		bind.findViewById(R.id.topbar_b_2).performClick();
		await(bind::isFinishing);
		// The Store now maps that site's key to the account name that was typed.
		assertEquals("kai_sohu", me.sns.get("sohu.com"));
		// Pauses and resumes the list, as on coming back from the bind screen, before waiting for
		// the row to read "已绑定".
		c.pause().resume();
		await(() -> texts(row(list, "搜狐微博")).contains("已绑定"));
		assertEquals("sohu.com", KaiService.getAllSynchronize().get(0).getKey());

		// a site with a sign-in page: the page binds, then lands on the success address
		row(list, "新浪微博").performClick();
		ShadowActivity.IntentForResult oauth = shadowOf(list).getNextStartedActivityForResult();
		BindThirtyPartyWithOAuthActivity page = open(BindThirtyPartyWithOAuthActivity.class, oauth.intent);
		WebView web = page.findViewById(R.id.auth_page);
		String url = shadowOf(web).getLastLoadedUrl();
		// The test submits the sign-in form itself by adding id and password to the loaded URL;
		// redirects are not followed, so the 302 and its Location header can be checked and passed
		// on.
		HttpURLConnection form = (HttpURLConnection) new URL(url + "&id=kai_sina&password=secret").openConnection();
		form.setInstanceFollowRedirects(false);
		assertEquals(302, form.getResponseCode());
		// Tells the page's WebViewClient that the redirect target has finished loading.
		shadowOf(web).getWebViewClient().onPageFinished(web, form.getHeaderField("Location"));
		// Runs main-looper work queued for up to two seconds ahead.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(page.isFinishing());
		// Hands the page's result code back to the list, as the framework would.
		shadowOf(list).receiveResult(oauth.intent, shadowOf(page).getResultCode(), null);
		await(() -> texts(row(list, "新浪微博")).contains("已绑定"));
		assertEquals("kai_sina", me.sns.get("sina.com"));

		// unbinding
		row(list, "搜狐微博").performClick();
		confirm();
		await(() -> !me.sns.containsKey("sohu.com"));
		await(() -> !texts(row(list, "搜狐微博")).contains("已绑定"));
		// With the first site unbound, the sign-in-page site comes first in the list of
		// synchronized accounts.
		assertEquals("sina.com", KaiService.getAllSynchronize().get(0).getKey());
	}
}
