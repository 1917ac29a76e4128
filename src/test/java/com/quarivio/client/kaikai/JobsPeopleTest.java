/*
 * Drives the app's people screens under Robolectric against the stub Store: friend finding by
 * phone book or partner account, nickname search, a person's page, friend lists, requests, private
 * messages, blocks, explore around and karma ranking. After UI actions, tests check the store's
 * requests, outbox, friends, blocks and notes. logIn creates the user and stores its credentials
 * in preferences and in Network, and account makes further users with run-unique nicknames. open
 * and next build screens, answer presses a button of the latest dialog and drains the main looper,
 * and rows and texts flatten list rows into pipe-separated text for substring checks. Incoming
 * requests and messages reach the app only through deliverNotifications, so tests call it after
 * changing the store.
 */
package com.quarivio.client.kaikai;

import static com.quarivio.client.kaikai.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.kaikai.biz.NotificationsGet;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Notification;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.Store;
import stub.server.Store.Account;

/** Find friends, a person, friend lists, requests, private messages, blocked users, explore around, karma ranking. */
@RunWith(RobolectricTestRunner.class)
public class JobsPeopleTest {

	Store s;
	Account me;

	@Before
	public void logIn() {
		s = TestServer.store();
		me = account("me");
		// The preferences are not cleared; the keys written here replace any earlier values, and
		// MEID and SCREEN_NAME give screens the account's id and nickname.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit().putBoolean("LOGINED", true).putString("NAME", me.email)
				.putString("PASSWORD", "pw1234").putString("MEID", me.id).putString("SCREEN_NAME", me.nickname).commit();
		Network.setUsername(me.email);
		Network.setPassword("pw1234");
	}

	/** A new account with a nickname unique in the run. */
	Account account(String nick) {
		// The unique nickname also serves as the local part of the e-mail address.
		String n = nick + s.newId();
		return s.create(n + "@example.cn", n, "pw1234");
	}


	static <T extends Activity> T open(Class<T> c, Intent i) {
		// setClass turns the given intent, which is itself changed, into an explicit one for c.
		return Robolectric.buildActivity(c, i.setClass(RuntimeEnvironment.getApplication(), c)).setup().get();
	}

	/** The screen the activity started last, opened with that intent. */
	static Activity next(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(classOf(i), i).setup().get();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> classOf(Intent i) {
		try {
			// The cast is unchecked: a class that is not an Activity is only rejected later, when
			// it is built.
			return (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Clicks a button of the dialog shown last. */
	static void answer(int button) {
		// Throws NullPointerException if no dialog has been shown. Idling afterwards runs the work
		// that the button's handler posted before the test goes on.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String texts(View v) {
		// Each TextView contributes its text plus "|", depth first, so a row with "Bob" and "hi"
		// flattens to "Bob|hi|".
		String t = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				t += texts(((ViewGroup) v).getChildAt(i));
		return t;
	}

	/** The rows of a list, as its adapter makes them. */
	static String rows(Activity a, int list) {
		ListView l = a.findViewById(list);
		ListAdapter ad = l.getAdapter();
		String t = "";
		// A list with no adapter yet gives "", so waits on rows keep polling until one is set.
		for (int i = 0; ad != null && i < ad.getCount(); i++)
			t += texts(ad.getView(i, null, l));
		return t;
	}

	/** Fetches the notifications and stores them as KaiService does when it polls. */
	static void deliverNotifications() {
		// The service is created, and its onCreate run, before any message is inserted.
		Robolectric.buildService(KaiService.class).create();
		NotificationsGet g = new NotificationsGet();
		// The request uses the current Network credentials, so it returns the notifications of me.
		Network.getNetwork(RuntimeEnvironment.getApplication()).httpGetUpdate("http://api.example:" + INFO.HOST_PORT + "/api/notifications.xml", g);
		for (Notification n : g.getNotifications().getNotifications())
			KaiService.insertMessage(n);
	}

	/**
	 * Grants both location permissions and sets the shadow LocationManager's last known GPS fix,
	 * stamped now, so screens that read the last known location get lat and lon.
	 */
	static void fix(double lat, double lon) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** The phone book: contacts {id, name, mobile, e-mail} as the contacts provider gives them. */
	public static class PhoneBook extends ContentProvider {
		/**
		 * Rows are {id, name, phone or null, e-mail or null}; the field is static so a test can
		 * set it before the provider is registered.
		 */
		static String[][] contacts = {};

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The cursor takes the caller's columns, and every row has three values, so a query
			// asking for another number of columns makes MatrixCursor.addRow throw
			// IllegalArgumentException.
			MatrixCursor c = new MatrixCursor(columns);
			for (String[] p : contacts)
				if (uri.getPath().startsWith("/contacts"))
					c.addRow(new Object[] { p[0], p[1], p[2] == null ? "0" : "1" });
				else if (p[0].equals(args[0]) && p[where.contains("phone") ? 2 : 3] != null)
					c.addRow(new Object[] { p[0], p[where.contains("phone") ? 2 : 3], "" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** The phone book finds an account by its bound phone; add them all, invite the other e-mail. */
	@Test
	public void phoneBookFindsFriendsAddsAndInvites() throws Exception {
		Account bob = account("bob");
		// Bob's account number has no dashes while his phone book entry has them, so he is found
		// only if the numbers are matched with the dashes dropped.
		bob.cell = "1390000" + bob.id;
		me.cell = "1380000" + me.id;
		PhoneBook.contacts = new String[][] { { "1", "Bob", "139-0000-" + bob.id, null }, { "2", "Carol", null, "carol@mail.example" } };
		// Registered under ContactsContract.AUTHORITY, so the app's contact queries reach
		// PhoneBook.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Activity find = open(FindFriend.class, new Intent().putExtra("com.quarivio.client.kaikai.fromUI", "me"));
		((ViewGroup) find.findViewById(R.id.find_friends)).getChildAt(0).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		Activity result = next(find);
		View list = result.findViewById(R.id.fiendf_result_content);
		await(() -> texts(list).contains(bob.nickname) && texts(list).contains("carol@mail.example"));
		result.findViewById(R.id.add_all).performClick();
		// A request is keyed as sender id, ">", receiver id.
		await(() -> s.requests.containsKey(me.id + ">" + bob.id));
		// Carol has no phone, so she appears as an invite; m[0] of an outbox entry is the
		// recipient.
		list.findViewById(R.id.listitem_invitefriend_email_into).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		await(() -> s.outbox.stream().anyMatch(m -> m[0].equals("carol@mail.example")));
		// a second search shows its own results, not these again
		((ViewGroup) find.findViewById(R.id.find_friends)).getChildAt(0).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		Activity again = next(find);
		// The wait ends once the count label exists, that is, once the second result screen has
		// rendered.
		await(() -> again.findViewById(R.id.listitem_invitefriend_number) != null);
		assertEquals("1", ((TextView) again.findViewById(R.id.listitem_invitefriend_number)).getText().toString());
	}

	/** My account at a partner site finds the people bound there too, and binds it. */
	@Test
	public void partnerAccountFindsFriendsBoundThere() throws Exception {
		Account carol = account("weibo");
		carol.sns.put("sina.com", "carol_weibo");
		Activity find = open(FindFriend.class, new Intent().putExtra("com.quarivio.client.kaikai.fromUI", "me"));
		ViewGroup sns = find.findViewById(R.id.find_friendsby_sns);
		// Index 1 is clicked, so at least two entries must be present.
		await(() -> sns.getChildCount() > 1);
		sns.getChildAt(1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.findfriend_dialog_id)).setText("me_weibo");
		((EditText) d.findViewById(R.id.findfriend_dialog_psw)).setText("secret");
		d.findViewById(R.id.open_bind).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		await(() -> shadowOf(find).peekNextStartedActivity() != null);
		Activity result = next(find);
		await(() -> texts(result.findViewById(R.id.fiendf_result_content)).contains(carol.nickname));
		// Binding stores my partner id on my account under the same key that Carol's binding uses.
		assertEquals("me_weibo", me.sns.get("sina.com"));
	}

	/** A nickname search finds the account; a friend request goes with a note. */
	@Test
	public void nicknameSearchSendsRequestWithNote() throws Exception {
		Account bob = account("searched");
		Activity search = open(SearchByName.class, new Intent());
		((EditText) search.findViewById(R.id.name_search_et)).setText(bob.nickname);
		search.findViewById(R.id.name_search_bt).performClick();
		View found = search.findViewById(R.id.findfriend_lv_content);
		// Only the first six characters are matched, so a display that shortens the name still
		// passes; "searched" plus an id is always longer than six.
		await(() -> texts(found).contains(bob.nickname.substring(0, 6)));
		found.findViewById(R.id.add_friend).performClick();
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.profile_dialog_id)).setText("我是me");
		answer(DialogInterface.BUTTON_POSITIVE);
		await(() -> s.requests.containsKey(me.id + ">" + bob.id));
		assertEquals("我是me", s.requests.get(me.id + ">" + bob.id).text);
	}

	/** A friend's page: details, report, message, remove; then ask them again and block them. */
	@Test
	public void personPageRemovesAddsReportsAndBlocks() throws Exception {
		Account bob = account("person");
		bob.description = "爱吃生煎";
		// A request followed by agreeing to it makes Bob and me friends.
		s.request(me, bob, null);
		s.agree(bob, me);
		Intent person = new Intent().putExtra("com.quarivio.client.kaikai.UserId", bob.id).putExtra("com.quarivio.client.kaikai.name", bob.nickname);
		Activity page = open(FriendDetailActivity.class, person);
		await(() -> page.findViewById(R.id.topbar_progress).getVisibility() == View.GONE);
		ViewGroup wall = page.findViewById(R.id.visitor_panel);
		// The photo wall holds four cells.
		await(() -> wall.getChildCount() == 4);
		View firstCell = wall.getChildAt(0);
		shadowOf(page).clickMenuItem(1); // refresh: the photo wall is drawn again, not added to
		// The wait ends when the count changes or the first cell is replaced; the assert then
		// requires exactly 4, so refreshing has to replace the cells, since adding to them would
		// give 8.
		await(() -> wall.getChildCount() != 4 || wall.getChildAt(0) != firstCell);
		assertEquals(4, wall.getChildCount());
		page.findViewById(R.id.friend_top_pic).performClick();
		// The screen the profile picture opens must show Bob's description somewhere in its
		// window.
		assertTrue(texts(next(page).getWindow().getDecorView()).contains("爱吃生煎"));
		page.findViewById(R.id.bottommune_fb_4).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The report reaches the outbox with Bob's nickname followed by ": other".
		await(() -> s.outbox.stream().anyMatch(m -> m[1].contains(bob.nickname + ": other")));
		page.findViewById(R.id.bottommune_fb_1).performClick();
		// The message button starts a screen with Bob's id as userId; only the intent is checked.
		assertEquals(bob.id, shadowOf(page).getNextStartedActivity().getStringExtra("userId"));
		page.findViewById(R.id.bottommune_fb_5).performClick();
		// The first button of the "more" dialog removes a friend; removal also finishes the page.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.friend_more_b1).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		await(() -> !me.friends.contains(bob) && page.isFinishing());
		// Reopened for a non-friend, the same first button sends a request instead.
		Activity again = open(FriendDetailActivity.class, person);
		await(() -> again.findViewById(R.id.topbar_progress).getVisibility() == View.GONE);
		again.findViewById(R.id.bottommune_fb_5).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.friend_more_b1).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		await(() -> s.requests.containsKey(me.id + ">" + bob.id));
		// Button 3 blocks Bob after confirmation and closes the page.
		again.findViewById(R.id.bottommune_fb_3).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		await(() -> me.blocks.contains(bob) && again.isFinishing());
	}

	/** Someone's friends and the friends we share; my own friends. */
	@Test
	public void friendListsShowAllAndCommonFriends() throws Exception {
		Account bob = account("lista"), carol = account("listb"), dave = account("listc");
		// Each pair is requested and then agreed in reverse, giving the friendships me–Bob,
		// me–Carol, Bob–Carol and Bob–Dave.
		for (Account[] p : new Account[][] { { me, bob }, { me, carol }, { bob, carol }, { bob, dave } }) {
			s.request(p[0], p[1], null);
			s.agree(p[1], p[0]);
		}
		Activity theirs = Robolectric.buildActivity(FriendListActivity.class,
				new Intent().putExtra("com.quarivio.client.kaikai.userID", bob.id)).setup().get();
		// The first list shows the friends we share: Carol, who is friends with both Bob and me,
		// but not Dave.
		await(() -> rows(theirs, R.id.tempuserlist_listview0).contains(carol.nickname));
		assertTrue(!rows(theirs, R.id.tempuserlist_listview0).contains(dave.nickname));
		// The second tab lists all of Bob's friends, so Dave appears there.
		theirs.findViewById(R.id.tb_fb_2).performClick();
		await(() -> rows(theirs, R.id.tempuserlist_listview1).contains(dave.nickname));
		Activity mine = Robolectric.buildActivity(MyFriendListActivity.class,
				new Intent().putExtra("com.quarivio.client.kaikai.userID", me.id)).setup().get();
		await(() -> rows(mine, R.id.coupon_listview).contains(bob.nickname) && rows(mine, R.id.coupon_listview).contains(carol.nickname));
	}

	/** A friend request reaches me; I agree and we are friends. */
	@Test
	public void friendRequestAgreed() throws Exception {
		Account bob = account("asker");
		s.request(bob, me, "加个好友");
		// The request exists only in the store until it is delivered to the app.
		deliverNotifications();
		Activity requests = open(MyFriendRequstListActivity.class, new Intent());
		ListView list = requests.findViewById(R.id.my_pmessage_listview);
		// Row 0 is the only request.
		View row = list.getAdapter().getView(0, null, list);
		assertTrue(texts(row).contains("加个好友"));
		row.findViewById(R.id.request_action_agree).performClick();
		await(() -> me.friends.contains(bob) && bob.friends.contains(me));
		// Once agreed, the request leaves the list.
		await(() -> list.getAdapter().getCount() == 0);
	}

	/** I write to someone; their answer is in my message list; the conversation is read and replied to. */
	@Test
	public void privateMessagesSentReadAndReplied() throws Exception {
		Account bob = account("writer");
		deliverNotifications();
		Activity send = open(SendMessage.class, new Intent().putExtra("userId", bob.id).putExtra("userScreenName", bob.nickname)
				.putExtra("userProfileImageUrl", ""));
		((EditText) send.findViewById(R.id.send_message_et_content)).setText("你好 bob");
		send.findViewById(R.id.send_message_bt).performClick();
		await(() -> send.isFinishing());
		// s.message returns the Note, so its read flag can be watched.
		Store.Note answer = s.message(bob, me, "你好 me");
		deliverNotifications();
		Activity inbox = open(MyPrivateMessageListActivity.class, new Intent());
		await(() -> rows(inbox, R.id.my_pmessage_listview).contains("你好 me"));
		ListView list = inbox.findViewById(R.id.my_pmessage_listview);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity talk = next(inbox);
		await(() -> rows(talk, R.id.listview).contains("你好 bob") && rows(talk, R.id.listview).contains("你好 me"));
		// Opening the conversation marks Bob's message as read in the store.
		await(() -> answer.read);
		((EditText) talk.findViewById(R.id.message_edt)).setText("收到");
		talk.findViewById(R.id.send_btn).performClick();
		await(() -> s.notes(bob).stream().anyMatch(n -> n.sender == me && "收到".equals(n.text)));
		talk.findViewById(R.id.topbar_b_2).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Deleting the conversation empties the screen and removes Bob's note from the store.
		await(() -> rows(talk, R.id.listview).isEmpty() && !s.notes.contains(answer));
	}

	/** The people I block. */
	@Test
	public void blockedUsersListed() throws Exception {
		Account bob = account("blocked");
		s.block(me, bob, true);
		Activity blocked = open(MeBlockActivity.class, new Intent());
		await(() -> rows(blocked, R.id.tempuserlist_listview).contains(bob.nickname));
	}

	/** Friends nearby and where they went, tips nearby. */
	@Test
	public void exploreAroundShowsFriendsTheirPlacesAndTips() throws Exception {
		Account bob = account("near"), carol = account("tipper");
		s.request(me, bob, null);
		s.agree(bob, me);
		s.checkin(bob, s.place("1105"), "买书", null);
		s.post(carol, Store.TIP, "三楼很安静" + carol.id, s.place("1105"), null, null);
		// The location fix the explore screens read; the tip posted at place 1105 must show up in
		// the nearby list.
		fix(39.9830, 116.3080);
		Activity home = open(ExploreHomeActivity.class, new Intent());
		await(() -> rows(home, R.id.nearby_tips).contains("三楼很安静" + carol.id));
		ListView explore = home.findViewById(R.id.nearby_tips);
		// Row 0 of the explore list carries the friends' portraits.
		View friendFaces = explore.getAdapter().getView(0, null, explore).findViewById(R.id.friend_portraits_contain);
		assertEquals(View.VISIBLE, friendFaces.getVisibility());
		friendFaces.performClick();
		Activity around = next(home);
		await(() -> rows(around, R.id.listview).contains(bob.nickname) && rows(around, R.id.listview).contains("中关村图书大厦"));
		ListView friends = around.findViewById(R.id.listview);
		// The first friend row's place area opens the list of places that friend went to.
		friends.getAdapter().getView(0, null, friends).findViewById(R.id.place_info4_layout).performClick();
		Activity places = next(around);
		await(() -> rows(places, R.id.listview).contains("中关村图书大厦"));
		Activity tips = open(ExploreAroundTipActivity.class, new Intent().putExtra("com.quarivio.client.kaikai.range", "5000"));
		await(() -> rows(tips, R.id.tip_listview).contains("三楼很安静" + carol.id));

		// a refresh starts the tips' pages again: the next page after it is the second
		for (int i = 1; i <= 40; i++)
			s.post(carol, Store.TIP, "第" + i + "条" + carol.id, s.place("1105"), null, null);
		// Only content rows are counted, leaving out the headers and footers.
		BooleanSupplier twenty = () -> explore.getAdapter().getCount() - explore.getHeaderViewsCount() - explore.getFooterViewsCount() == 20;
		for (int round = 0; round < 2; round++) {
			// normal_topbar_back is the refresh on this screen.
			home.findViewById(R.id.normal_topbar_back).performClick();
			await(twenty);
			// Position 20 past the headers is the row after 20 tips, the one that loads more; the
			// click passes no view.
			explore.performItemClick(null, 20 + explore.getHeaderViewsCount(), 0);
			// Loading ends once the count is no longer 20, that is, once another page has been
			// appended.
			await(() -> !twenty.getAsBoolean());
		}
		assertTrue(rows(home, R.id.nearby_tips).contains("第20条" + carol.id));
	}

	/** My friends ranked by karma. */
	@Test
	public void karmaRankingOrdersFriends() throws Exception {
		Account bob = account("ranked");
		s.request(me, bob, null);
		s.agree(bob, me);
		s.post(bob, Store.NORMAL, "第一条", null, null, null);
		s.post(bob, Store.NORMAL, "第二条", null, null, null);
		// Karma ranking of my friends, with url extra 1.
		Activity ranking = open(KarmaRankingActivity.class, new Intent().putExtra("com.quarivio.client.kaikai.url", 1));
		await(() -> rows(ranking, R.id.karma_ranking).contains(me.nickname));
		String r = rows(ranking, R.id.karma_ranking);
		assertTrue(r, r.indexOf(bob.nickname) < r.indexOf(me.nickname));
	}
}
