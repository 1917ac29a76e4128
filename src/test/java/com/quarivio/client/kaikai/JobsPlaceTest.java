/*
 * Drives the app's place screens under Robolectric against a stub server store that every test
 * shares, then checks both what the screens show and what the store recorded. Each test logs in a
 * fresh account through login, usually makes its own place through place, opens screens with
 * intents whose extras carry K-prefixed keys, and acts on views directly. Results that arrive
 * later are checked through await, and each screen a click starts is taken from next as an intent
 * and usually opened in turn. Some tests keep an ActivityController so they can run a screen back
 * through pause, stop or resume after another screen returns.
 */
package com.quarivio.client.kaikai;

import static com.quarivio.client.kaikai.Screens.await;
import static com.quarivio.client.kaikai.Screens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.app.AlertDialog;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.quarivio.client.kaikai.util.Network;

import com.quarivio.client.kaikai.vo.PoiConcise;

import stub.server.Store;
import stub.server.Store.Account;
import stub.server.Store.Place;

/** A place and its actions, check in, add and correct a place, a place's people, tips and wishes. */
@RunWith(RobolectricTestRunner.class)
public class JobsPlaceTest {
	/**
	 * Prefix of every intent extra key used here, so a key such as poiID goes out as this package
	 * name followed by poiID.
	 */
	static final String K = "com.quarivio.client.kaikai.";
	Store store;

	@Before
	public void setUp() {
		// Asked for again before every test, but the store holds data from earlier tests too, so
		// tests make their own accounts and places instead of counting on an empty store.
		store = TestServer.store();
	}

	/** A new account, logged in as the app keeps it. */
	Account login(String nick) {
		// The email is built from the current account count, so with three accounts stored the new
		// one gets 3 in its name; each call gets a fresh email as long as the account list only
		// grows.
		Account a = store.create("p" + store.accounts.size() + "@example.cn", nick, "pw1234");
		// Writes the same login state the app reads from its SETTING_Infos preferences. commit
		// writes synchronously, so a screen opened right after already sees LOGINED and MEID.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit().putBoolean("LOGINED", true)
				.putString("NAME", a.email).putString("PASSWORD", "pw1234").putString("MEID", a.id).putString("SCREEN_NAME", nick).commit();
		// The network layer gets the same email and password as well, so requests made by the
		// screens are sent as this account.
		Network.setUsername(a.email);
		Network.setPassword("pw1234");
		return a;
	}

	/** A place of this test's own (the server is shared by all tests), at 人民广场. */
	Place place(String name) {
		// The id comes from the store, so it never clashes with a place from places.txt or from
		// another test.
		Place p = new Place(store.newId());
		p.name = name;
		p.lat = 31.2338;
		p.lon = 121.4719;
		p.address = "黄浦区" + name;
		// The phone is derived from the id, so the tel: URI checked in placeAndItsActions differs
		// for each place.
		p.phone = "021-6" + p.id;
		p.categoryId = "2";
		p.categoryName = "休闲娱乐";
		p.city = "上海市";
		p.cityCode = "3100";
		// Only a place put into the store's map can be found by the screens, which look it up by
		// id.
		store.places.put(p.id, p);
		return p;
	}



	/**
	 * setup() runs the activity through create, start and resume and makes it visible, so its
	 * views can be clicked at once; no controller is kept for later lifecycle steps.
	 */
	static <T extends Activity> T open(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static Intent intent(Class<?> c) {
		return new Intent(RuntimeEnvironment.getApplication(), c);
	}

	/**
	 * Throws ClassCastException if the id is not a TextView and NullPointerException if the screen
	 * lacks it.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Check in at a place with text; the place counts it, the user becomes mayor, the success screen shows it and offers the place's coupon. */
	@Test
	public void checkInWithText() throws Exception {
		Account me = login("签到者");
		Place p = store.place("1001"); // places.txt's, with a coupon
		CheckinActivity c = open(CheckinActivity.class, intent(CheckinActivity.class).putExtra(K + "poiID", p.id)
				.putExtra(K + "poiName", p.name).putExtra(K + "fromw", "placedetail"));
		((EditText) c.findViewById(R.id.shout_et)).setText("电影不错 @无人");
		// The top bar's right button sends the check-in; the store assertions below only hold once
		// it has gone through.
		c.findViewById(R.id.share_topbar_right_btn).performClick();
		// The intent next returns is the success screen's, and it is reused below to open that
		// screen with the same extras.
		Intent done = next(c);
		assertEquals(CheckinSuccessActivity.class.getName(), done.getComponent().getClassName());
		// The count goes through the store, not the screen; a single check-in is enough here for
		// this user to become mayor.
		assertEquals(1, store.checkins(me, p));
		assertEquals("电影不错 @无人", store.lastCheckin(me).text);
		assertEquals(me, p.mayor);
		CheckinSuccessActivity s = open(CheckinSuccessActivity.class, done);
		assertEquals(p.name, text(s, R.id.address_name));
		// The mayor text and the offer rows arrive after setup, so they are checked through await
		// and not read directly.
		await(() -> text(s, R.id.tv_desc).contains("地主"));
		LinearLayout specials = s.findViewById(R.id.specials);
		// Exactly one row is expected, for the single coupon place 1001 carries (offer 501).
		await(() -> specials.getChildCount() == 1);
		assertEquals(store.offer("501").title, ((TextView) specials.getChildAt(0).findViewById(R.id.tv_msg)).getText().toString());
		// Clicking the offer row starts the coupon screen, whose body must match the offer's text
		// and whose use button must be visible.
		specials.getChildAt(0).performClick();
		CouponNewDetailActivity coupon = open(CouponNewDetailActivity.class, next(s));
		await(() -> text(coupon, R.id.coupon_top_content).equals(store.offer("501").text));
		assertEquals(View.VISIBLE, coupon.findViewById(R.id.coupon_use_button).getVisibility());
		// Clicking the place's name leads back to the place, keyed by PoiId and not poiID.
		s.findViewById(R.id.address_name).performClick();
		assertEquals(p.id, next(s).getStringExtra(K + "PoiId"));
	}

	/** A place's page: like it, call it, report it (going on to correct it), want to go there. */
	@Test
	public void placeAndItsActions() throws Exception {
		Account me = login("想去者");
		Place p = place("老街菜馆");
		// The controller is kept so the page can be paused and resumed after the wish is added,
		// making it refresh.
		ActivityController<PlaceDetailActivity> dc = Robolectric.buildActivity(PlaceDetailActivity.class,
				intent(PlaceDetailActivity.class).putExtra(K + "PoiId", p.id).putExtra(K + "poiName", p.name)).setup();
		PlaceDetailActivity d = dc.get();
		await(() -> p.name.equals(text(d, R.id.topbar_name)));

		// Liking flips the tab's label to its opposite and raises the like count from 0 to 1,
		// since the place is new.
		d.findViewById(R.id.place_detail_tab_favor).performClick();
		await(() -> "不喜欢".equals(text(d, R.id.place_detail_tab_favor_txt)));
		assertTrue(me.favourites.contains(p));
		assertEquals("1", text(d, R.id.place_detail_like_count));

		d.findViewById(R.id.place_detail_tab_call).performClick();
		assertEquals("tel:" + p.phone, next(d).getDataString());

		// Opens the report dialog; choosing the other reason and confirming starts the free-text
		// report screen.
		d.findViewById(R.id.place_detail_tab_goterror).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioButton) dialog.findViewById(R.id.report_rb_other)).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ReportOtherActivity report = open(ReportOtherActivity.class, next(d));
		((EditText) report.findViewById(R.id.conent_et)).setText("已经搬走了");
		report.findViewById(R.id.share_topbar_right_btn).performClick();
		// After the report is sent, the report screen goes on to the edit form, as the test's own
		// comment describes.
		assertEquals(PlaceUpdateNoMapActivity.class.getName(), next(report).getComponent().getClassName());
		// Reports are string arrays; fields 1 to 4 hold place id, reason, text and reporter, and
		// field 0 is not checked.
		String[] r = store.reports.get(store.reports.size() - 1);
		assertEquals(p.id + " other 已经搬走了 " + me.id, r[1] + " " + r[2] + " " + r[3] + " " + r[4]);

		// A long click, not a plain click, opens the wish form.
		d.findViewById(R.id.place_detail_tab_todo).performLongClick();
		TodoActivity todo = open(TodoActivity.class, next(d));
		((EditText) todo.findViewById(R.id.conent_et)).setText("周末去");
		todo.findViewById(R.id.share_topbar_right_btn).performClick();
		await(todo::isFinishing);
		assertEquals(me, store.todors(p).get(0));
		// Pausing and resuming the kept page is what makes it show the wish section; without it
		// the page keeps the state it loaded at setup.
		dc.pause().resume();
		await(() -> d.findViewById(R.id.place_details_wish_here_view).getVisibility() == View.VISIBLE);
		assertTrue(text(d, R.id.palce_detail_wish_text).endsWith("想去这儿"));
	}

	/** Add a place: an empty name is refused, a new one goes on through its steps, is created and checked in. */
	@Test
	public void addAPlaceAndCheckIn() throws Exception {
		Account me = login("开店者");
		// Extras give the first step a city, a position and an empty keyword, so only the name is
		// left to fill in.
		PlaceAddNoMapActivityOne one = open(PlaceAddNoMapActivityOne.class, intent(PlaceAddNoMapActivityOne.class)
				.putExtra(K + "address", "黄浦区").putExtra(K + "city", "上海市").putExtra(K + "onelat", 31.2301)
				.putExtra(K + "onelon", 121.4702).putExtra(K + "lbsdata", "31.2301,121.4702").putExtra(K + "keyworld", ""));
		// The first click has no name yet, so the screen only shows a toast and starts nothing.
		one.findViewById(R.id.topbar_b_2).performClick();
		await(() -> "地点名称不能为空".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) one.findViewById(R.id.placeaddone_et_name)).setText("阿娘面馆");
		// With a name set, the same button moves on to step two, and step two moves on to the
		// final form without any input.
		one.findViewById(R.id.topbar_b_2).performClick();
		PlaceAddNoMapActivityTwo two = open(PlaceAddNoMapActivityTwo.class, next(one));
		PlaceAddNoMapActivity three = open(PlaceAddNoMapActivity.class, next(two));
		((EditText) three.findViewById(R.id.placeadd_et_telephone)).setText("021-12345678");
		three.findViewById(R.id.topbar_b_2).performClick();
		Intent detail = next(three);
		// The new place's id is read from the intent the last step starts, so the test never has
		// to guess the id the store gave it.
		Place p = store.place(detail.getStringExtra(K + "PoiId"));
		// The category is never chosen in this flow, yet the check expects the 餐饮美食 category.
		assertEquals("阿娘面馆 黄浦区 021-12345678 上海市 餐饮美食", p.name + " " + p.address + " " + p.phone + " " + p.city + " " + p.categoryName);
		assertEquals(me, p.creator);
		// The check-in that follows creation comes later, so its count is checked through await.
		await(() -> store.checkins(me, p) == 1);
	}

	/** Correct a place: its data is wrong, so its page leads to the edit form; name and category change. */
	@Test
	public void correctAPlace() throws Exception {
		login("纠错者");
		Place p = place("恒隆广场");
		// Starts in a different category so that the move to 休闲娱乐 shown below can be seen.
		p.categoryId = "3";
		p.categoryName = "购物消费";
		PlaceDetailActivity d = open(PlaceDetailActivity.class, intent(PlaceDetailActivity.class).putExtra(K + "PoiId", p.id));
		await(() -> p.name.equals(text(d, R.id.topbar_name)));
		d.findViewById(R.id.place_detail_tab_goterror).performClick();
		AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
		((RadioButton) report.findViewById(R.id.report_rb_unconformity)).setChecked(true);
		report.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PlaceUpdateNoMapActivity edit = open(PlaceUpdateNoMapActivity.class, next(d));
		assertEquals(p.address, text(edit, R.id.placeadd_et_address));
		((EditText) edit.findViewById(R.id.placeadd_et_name)).setText("恒隆广场(徐家汇)");
		edit.findViewById(R.id.cateory_rbg).performClick();
		AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView left = pick.findViewById(R.id.lvGroup), right = pick.findViewById(R.id.riGroup);
		// The left list picks the group at position 1; the right list then lists that group's
		// kinds.
		shadowOf(left).performItemClick(1);
		// The kind is read from the right adapter before it is clicked, so the assertion needs no
		// fixed kind name.
		String kind = (String) right.getAdapter().getItem(0);
		shadowOf(right).performItemClick(0);
		edit.findViewById(R.id.submit_btn).performClick();
		await(edit::isFinishing);
		// Checked once the form is finishing, which is when the store has been changed.
		assertEquals("恒隆广场(徐家汇) 休闲娱乐 " + kind, p.name + " " + p.categoryName + " " + p.classify);
	}

	/** The rows of a list: what its adapter's view shows in the given text view. */
	static String rows(Activity a, int list, int text) {
		// getAdapter() is called again on every pass of the loop, so a list whose adapter is
		// swapped while it runs is read from the new one.
		ListView l = a.findViewById(list);
		StringBuilder b = new StringBuilder();
		// Adapter rows with a negative view type, such as the IGNORE_ITEM_VIEW_TYPE value of -1
		// that header and footer rows report, are skipped. Each kept row adds its text and a
		// semicolon, so two rows give "a;b;" and an empty list gives "".
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItemViewType(i) >= 0)
				b.append(((TextView) l.getAdapter().getView(i, null, l).findViewById(text)).getText()).append(';');
		return b.toString();
	}

	/** A place's people: friends who came (and me), everyone who came, a friend's mayorships. */
	@Test
	public void placesPeople() throws Exception {
		Account me = login("来访者");
		// Only friend is made a friend of me in both directions; other is a stranger who checks in
		// once.
		Account friend = store.create("f18@example.cn", "老友", "pw1234"), other = store.create("o18@example.cn", "路人", "pw1234");
		me.friends.add(friend);
		friend.friends.add(me);
		Place p = place("古建博物馆");
		// Two check-ins by friend are what make the friends screen show a count of 2 for that row.
		store.checkin(friend, p, "一", null);
		store.checkin(friend, p, "二", null);
		store.checkin(other, p, "三", null);
		store.checkin(me, p, "四", null);

		PlaceFriendsActivity friends = open(PlaceFriendsActivity.class, intent(PlaceFriendsActivity.class).putExtra(K + "poiID", p.id));
		await(() -> rows(friends, R.id.coupon_listview, R.id.listfriend_tv_address).contains("签到:2次"));
		// Although me checked in last, the friends list puts me first, then the friend.
		assertEquals("来访者;老友;", rows(friends, R.id.coupon_listview, R.id.listfriend_tv_name));

		PlaceVisitorActivity visitors = open(PlaceVisitorActivity.class, intent(PlaceVisitorActivity.class).putExtra(K + "poiID", p.id));
		await(() -> rows(visitors, R.id.coupon_listview, R.id.listfriend_tv_name).equals("来访者;路人;老友;"));

		// a refresh of the friends who came keeps me at the top
		Account newer = store.create("n18@example.cn", "新友", "pw1234");
		me.friends.add(newer);
		newer.friends.add(me);
		store.checkin(newer, p, "五", null);
		// Clicks the menu item with id 2, which refreshes the list, so the new friend's check-in
		// is loaded.
		shadowOf(friends).clickMenuItem(2);
		await(() -> rows(friends, R.id.coupon_listview, R.id.listfriend_tv_name).contains("新友"));
		assertTrue(rows(friends, R.id.coupon_listview, R.id.listfriend_tv_name).startsWith("来访者;"));

		// a place nobody came to, refreshed after a first visit, shows the visitor without the empty hint
		Place quiet = place("无人茶馆");
		PlaceVisitorActivity none = open(PlaceVisitorActivity.class, intent(PlaceVisitorActivity.class).putExtra(K + "poiID", quiet.id));
		// The new place has no check-ins yet, so the empty view must be visible before the
		// refresh.
		await(() -> none.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		store.checkin(other, quiet, "六", null);
		shadowOf(none).clickMenuItem(2);
		await(() -> rows(none, R.id.coupon_listview, R.id.listfriend_tv_name).equals("路人;"));
		// After a refresh that finds a visitor, the empty view has to be GONE and not only covered
		// by rows.
		assertEquals(View.GONE, none.findViewById(R.id.empty).getVisibility());

		// Mayorships are listed by user id; friend holds the one for p because of the check-ins
		// above.
		MayorActivity mayors = open(MayorActivity.class, intent(MayorActivity.class).putExtra(K + "userId", friend.id));
		await(() -> rows(mayors, R.id.tempuserlist_listview, R.id.mayor_tv_location).equals(p.name + ";"));

		// a place's owner (places.txt): the owners list, and the owner row of the place's info
		Place shop = store.place("1004");
		// The shop's page is opened and awaited first, so its owner data is loaded before the
		// owners list and the info screen are checked.
		PlaceDetailActivity d = open(PlaceDetailActivity.class, intent(PlaceDetailActivity.class).putExtra(K + "PoiId", shop.id));
		await(() -> shop.name.equals(text(d, R.id.topbar_name)));
		// Opened with no extras, the owners list still shows one row for the shop's owner.
		ShopOwnerActivity owners = open(ShopOwnerActivity.class, intent(ShopOwnerActivity.class));
		assertEquals("新天地店长;", rows(owners, R.id.tempuserlist_listview, R.id.listfriend_tv_name));
		// Clicking the page title opens the place's info screen, whose owner row leads to the
		// owner by UserId.
		d.findViewById(R.id.topbar_name).performClick();
		PlaceDetailNoMapActivity info = open(PlaceDetailNoMapActivity.class, next(d));
		await(() -> "新天地店长".equals(text(info, R.id.nomap_owner_text)));
		info.findViewById(R.id.nomap_owner_alert).performClick();
		assertEquals(shop.owner.id, next(info).getStringExtra(K + "UserId"));
	}

	/** A place's tips, its statuses, who want to go there, and a user's wants-to-go. */
	@Test
	public void placesTipsStatusesAndWishes() throws Exception {
		Account me = login("读者");
		Account friend = store.create("f19@example.cn", "吃货", "pw1234");
		Place p = place("烤鸭店");
		// me's tip is posted after friend's and is expected first, so tips are listed newest
		// first.
		store.post(friend, Store.TIP, "烤鸭要趁热", p, null, null);
		store.post(me, Store.TIP, "排队很久", p, null, null);
		store.checkin(friend, p, "到此一游", null);
		// Only the check-in becomes a status and only the wish makes a wisher, so each screen
		// below expects a single row.
		store.todo(friend, p, "下次再来");

		PlaceTipsActivity tips = open(PlaceTipsActivity.class, intent(PlaceTipsActivity.class).putExtra(K + "poiID", p.id));
		await(() -> rows(tips, R.id.coupon_listview, R.id.frienddlist_tv_description).equals("排队很久;烤鸭要趁热;"));
		PlaceStatusesActivity statuses = open(PlaceStatusesActivity.class, intent(PlaceStatusesActivity.class).putExtra(K + "poiID", p.id));
		await(() -> rows(statuses, R.id.coupon_listview, R.id.frienddlist_tv_description).equals("到此一游;"));
		PlaceTodoActivity todors = open(PlaceTodoActivity.class, intent(PlaceTodoActivity.class).putExtra(K + "poiID", p.id));
		await(() -> rows(todors, R.id.coupon_listview, R.id.listfriend_tv_name).equals("吃货;"));
		// The user's wish list is keyed by userID and lists places by name.
		TodoListActivity wishes = open(TodoListActivity.class, intent(TodoListActivity.class).putExtra(K + "userID", friend.id));
		await(() -> rows(wishes, R.id.todo_listview, R.id.listplace_tv_placename).equals(p.name + ";"));
	}

	/** Check in with @friends and a photo taken with the app's camera, cropped and filtered. */
	@Test
	public void checkInWithFriendsAndPhoto() throws Exception {
		Account me = login("拍照者");
		Account friend = store.create("f15@example.cn", "阿明", "pw1234");
		me.friends.add(friend);
		friend.friends.add(me);
		// Sets camera_true to camera_false before the check-in screen opens, which changes the
		// camera it later starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit().putString("camera_true", "camera_false").commit();
		// Photos need mounted storage; the gallery step below unmounts it on purpose and mounts it
		// again after.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Place p = place("街角咖啡");
		ActivityController<CheckinActivity> cc = Robolectric.buildActivity(CheckinActivity.class, intent(CheckinActivity.class)
				.putExtra(K + "poiID", p.id).putExtra(K + "poiName", p.name).putExtra(K + "fromw", "placehome")).setup();
		CheckinActivity c = cc.get();
		((EditText) c.findViewById(R.id.shout_et)).setText("咖啡 ");
		((EditText) c.findViewById(R.id.shout_et)).setSelection(3);

		// The picker's first list fills in later, so the wait expects more than one row.
		c.findViewById(R.id.at_friend_bg).performClick();
		CheckinAtFriendActivity at = open(CheckinAtFriendActivity.class, next(c));
		ListView friends = at.findViewById(R.id.listview1);
		await(() -> friends.getAdapter().getCount() > 1);
		// a search that finds the friend, then one that finds nobody, then back to the whole list
		EditText search = at.findViewById(R.id.search_et);
		search.setText("阿");
		// Idling the main looper after each setText lets the filtered search list update before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
		search.setText("无此人");
		shadowOf(Looper.getMainLooper()).idle();
		// A search that finds nobody leaves the second list empty; clearing the text then brings
		// the full first list back.
		assertEquals(0, ((ListView) at.findViewById(R.id.listview2)).getCount());
		search.setText("");
		// Rows are matched by screen name, and the view the adapter returns for that row is
		// clicked to select it.
		for (int i = 0; i < friends.getAdapter().getCount(); i++)
			if (friend.nickname.equals(((com.quarivio.client.kaikai.vo.UserSimaple) friends.getAdapter().getItem(i)).getScreen_name()))
				friends.getAdapter().getView(i, null, friends).performClick();
		at.findViewById(R.id.btnSubmmit).performClick();
		// Running the screen through stop and restart is what puts the chosen friend into the text
		// as it returns from the picker.
		cc.pause().stop().restart().start().resume();
		assertEquals("咖啡 @阿明 ", text(c, R.id.shout_et));

		// A blank 640 by 480 bitmap saved as JPEG at quality 90; the same bytes serve both the
		// gallery file and the camera result.
		Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// a gallery picture that can't be cached (no storage) is refused with a toast
		java.io.File picked = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
		// The picture sits in the app's cache dir, so it is readable even while external storage
		// is unmounted.
		java.nio.file.Files.write(picked.toPath(), jpeg.toByteArray());
		c.findViewById(R.id.shout_poto_imageview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shout_b6).performClick();
		// Unmounted just before the result is delivered, so the app cannot cache the picked
		// picture and shows its failure toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		shadowOf(c).receiveResult(next(c), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picked)));
		await(() -> "处理失败".equals(ShadowToast.getTextOfLatestToast()));
		// Mounted again so the camera step below can store its photo.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		c.findViewById(R.id.shout_poto_imageview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.shout_b5).performClick();
		// The camera intent is kept, since receiveResult needs the intent the result answers.
		Intent camera = next(c);
		// The screen is stopped as it would be while the camera runs; the result comes with result
		// code 100 and the JPEG under photo_byte.
		cc.pause().stop();
		shadowOf(c).receiveResult(camera, 100, new Intent().putExtra(K + "photo_byte", jpeg.toByteArray()));
		CropActivity crop = open(CropActivity.class, next(c));
		await(() -> crop.findViewById(R.id.crop_save).isEnabled());
		crop.findViewById(R.id.crop_save).performClick();
		// The crop screen goes on to the filter screen, whose top button finishes it; after that
		// the check-in screen is brought back.
		FilterActivity filter = open(FilterActivity.class, next(crop));
		filter.findViewById(R.id.topbar_b_2).performClick();
		await(filter::isFinishing);
		cc.restart().start().resume();
		// The text must survive the whole photo round trip unchanged.
		assertEquals("咖啡 @阿明 ", text(c, R.id.shout_et));

		c.findViewById(R.id.share_topbar_right_btn).performClick();
		// The post is not checked through the screen it starts; the store's latest check-in
		// carries its text and photo.
		next(c);
		Store.Status st = store.lastCheckin(me);
		assertEquals("咖啡 @阿明 ", st.text);
		assertTrue(store.images.get(st.photo).length > 0);
		// The last note in the store goes to the tagged friend.
		assertEquals(friend, store.notes.get(store.notes.size() - 1).recipient);
	}

	/** A post without a place gets one chosen from the places nearby, and becomes a check-in there. */
	@Test
	public void checkInAtAChosenPlace() throws Exception {
		Account me = login("选地点者");
		// Without these permissions and a last GPS fix, the place list would not have a position
		// near the test's places.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.2340);
		// This fix sits beside the coordinates place() uses, so earlier tests' places appear in
		// the nearby list.
		fix.setLongitude(121.4720);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// Empty place extras give a post with no place, so the screen offers to choose one.
		ActivityController<CheckinActivity> cc = Robolectric.buildActivity(CheckinActivity.class, intent(CheckinActivity.class)
				.putExtra(K + "poiID", "").putExtra(K + "poiName", "").putExtra(K + "fromw", "placeEmpty")).setup();
		CheckinActivity c = cc.get();
		((EditText) c.findViewById(R.id.shout_et)).setText("路过");
		c.findViewById(R.id.go_poi_frame).performClick();
		PlaceHomeActivity home = open(PlaceHomeActivity.class, next(c));
		ListView near = home.findViewById(R.id.place_main_ListView1);
		// An array of one holds the found row, since a lambda may not assign a local variable.
		View[] row = new View[1];
		await(() -> {
			// The adapter may still be null or empty when the check first runs, so both are tested
			// before any row is read.
			for (int i = 0; near.getAdapter() != null && i < near.getAdapter().getCount() && row[0] == null; i++)
				if (near.getAdapter().getItem(i) instanceof PoiConcise && ((PoiConcise) near.getAdapter().getItem(i)).getId() != null
						&& ((PoiConcise) near.getAdapter().getItem(i)).getId().length() > 4) // a test's own place, not places.txt's
					row[0] = near.getAdapter().getView(i, null, near);
			return row[0] != null;
		});
		String name = ((TextView) row[0].findViewById(R.id.listplace_tv_placename)).getText().toString();
		row[0].performClick();
		// Picking a row finishes the place list; pausing and resuming the check-in screen then
		// shows the chosen name.
		assertTrue(home.isFinishing());
		cc.pause().resume();
		assertEquals(name, text(c, R.id.checkin_poi_name));
		c.findViewById(R.id.share_topbar_right_btn).performClick();
		assertEquals(CheckinSuccessActivity.class.getName(), next(c).getComponent().getClassName());
		assertEquals("路过", store.lastCheckin(me).text);
		// The check-in is stored at the chosen place, matched here by name, not by id.
		assertEquals(name, store.lastCheckin(me).place.name);
	}
}
