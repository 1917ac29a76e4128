/*
 * Drives the app's coupon, deal, post, event and key-phrase screens under Robolectric against the
 * stub server Store, and checks both what the screens show and what the store records. Before each
 * test, logIn makes a fresh account, writes the saved-login preferences and the Network
 * credentials, and pins PlaceHomeActivity.googleLoc so nearby queries have a position. Tests find
 * list rows by their rendered text with row and click, which render each adapter view and flatten
 * its TextViews through texts. They follow screen changes with next, which builds whatever
 * activity was started last. Offers added through added25 go into the store shared from
 * TestServer, so each test that adds them removes them again in a finally block.
 */
package com.quarivio.client.kaikai;

import static com.quarivio.client.kaikai.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.kaikai.biz.PoiShow;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.server.Store;

/** Coupons, deals and posts around, events, posts by key phrase. */
@RunWith(RobolectricTestRunner.class)
public class JobsOffersTest {
	/**
	 * Shared stub server state; anything added to it outlives the test unless removed.
	 */
	private Store store;
	private Store.Account me;

	@Before
	public void logIn() {
		store = TestServer.store();
		// Both e-mail and nickname carry store.newId(), so every logIn creates an account that
		// cannot collide with accounts already in the shared store.
		String email = "offers" + store.newId() + "@example.cn";
		me = store.create(email, "优惠" + store.newId(), "pw1234");
		// Clearing first drops any values left by earlier tests; LOGINED, NAME and PASSWORD then
		// make screens start logged in as the new account.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0).edit().clear()
				.putBoolean("LOGINED", true).putString("NAME", email).putString("PASSWORD", "pw1234").commit();
		// The credentials are also set on Network directly, because requests made in tests go
		// through it.
		Network.setUsername(email);
		Network.setPassword("pw1234");
		// A static field, so the position holds for every screen built in the test; it is stamped
		// with the current time.
		PlaceHomeActivity.googleLoc = new Location("gps"); // at 人民广场, Shanghai
		PlaceHomeActivity.googleLoc.setLatitude(31.2304);
		PlaceHomeActivity.googleLoc.setLongitude(121.4737);
		PlaceHomeActivity.googleLoc.setTime(System.currentTimeMillis());
	}

	/** Coupons nearby → a coupon's detail → redeem it; the server counts it, and the coupon then shows as used. */
	@Test
	public void redeemACouponFromTheNearbyList() throws Exception {
		store.checkin(me, store.place("1001"), "来吃生煎", null);
		Activity list = Robolectric.buildActivity(CouponActivity.class, new Intent()).setup().get();
		ListView lv = list.findViewById(R.id.coupon_listview);
		// The wait is for a different row than the one clicked; it only shows that the list has
		// been filled.
		await(() -> row(lv, "新天地星巴克") >= 0);
		click(lv, "小杨生煎(黄河路店)");
		// next builds the detail screen from the exact Intent the list started.
		Activity detail = next(list);
		await(() -> text(detail, R.id.coupon_top_title).equals("小杨生煎(黄河路店)"));
		detail.findViewById(R.id.coupon_use_button).performClick();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("兑换成功"));
		// After the redemption, the store's couponOwn for offer 501 must read "2".
		assertEquals("2", store.couponOwn(me, store.offer("501")));

		// A second instance built from the same intent shows what the coupon looks like when
		// reloaded, not what the first instance remembers.
		Activity again = Robolectric.buildActivity(CouponNewDetailActivity.class, detail.getIntent()).setup().get();
		await(() -> text(again, R.id.have_coupon_text).equals("你已经使用过此优惠"));
		assertEquals(View.GONE, again.findViewById(R.id.coupon_use_button).getVisibility());
	}

	/**
	 * A place's surprises (from its page) list its coupon and event, page on past 20 from the footer, and open a
	 * post as a post; a coupon opened from a check-in shows.
	 */
	@Test
	public void couponsAtAPlaceAndFromACheckin() throws Exception {
		// Twenty-five posts at place 1001, texted 生煎帖0 to 生煎帖24; each gets a title so that the
		// post screen's source line can be checked later.
		List<Store.Offer> posts = added25("weibo", "1001", "生煎帖");
		posts.forEach(o -> o.title = "新浪微博");
		try {
			Activity extend = Robolectric.buildActivity(CouponPOIExtendActivity.class,
					new Intent().putExtra("com.quarivio.client.kaikai.poiId", "1001")).setup().get();
			ListView lv = extend.findViewById(R.id.coupon_listview);
			// 生煎帖19 is the twentieth post, the last one on the first page.
			await(() -> row(lv, "黄河路老字号美食周") >= 0 && row(lv, "生煎帖19") >= 0);
			click(lv, "凭签到记录");
			// Only the started intent is checked: it must carry coupon 501, and the detail screen
			// is not built.
			assertEquals("501", shadowOf(extend).getNextStartedActivity().getStringExtra(CouponNewDetailActivity.EXTRA_COUPON_ID));

			// 生煎帖20 is absent before paging, which shows the first page stops at 20 posts.
			assertEquals(-1, row(lv, "生煎帖20"));
			// Scrolling to the last row and idling the main looper lets the list react to reaching
			// its footer before the footer row is clicked.
			lv.setSelection(lv.getCount() - 1); // down to the footer
			shadowOf(Looper.getMainLooper()).idle();
			click(lv, "下一页");
			// 生煎帖24 is the last of the 25 posts, so it appears only after the second page loads.
			await(() -> row(lv, "生煎帖24") >= 0);
			// The rendered row view is clicked itself, so the row's own listener opens the post
			// rather than the list's item listener.
			lv.getAdapter().getView(row(lv, "生煎帖24"), null, lv).performClick();
			Activity post = next(extend);
			await(() -> text(post, R.id.statusdetail_tv_name).equals("来自于  新浪微博"));

			// IntentUtil builds the intent for coupon 502 with the source "checkin", the same way
			// the app does.
			Activity detail = Robolectric.buildActivity(CouponNewDetailActivity.class,
					IntentUtil.newToCouponDetailActivity(extend, "502", "checkin")).setup().get();
			await(() -> text(detail, R.id.coupon_top_content).startsWith("第一次在这里签到"));
			assertEquals(View.VISIBLE, detail.findViewById(R.id.coupon_donthavecoupon_alert).getVisibility());
		} finally {
			// Removing the added offers leaves the shared store as other tests expect it.
			store.offers.removeAll(posts);
		}
	}

	/** A place's coupon list asks for the next page from its footer. */
	@Test
	public void placeCouponsPageOnFromTheFooter() throws Exception {
		List<Store.Offer> added = added25("coupon", "1008", "健身优惠");
		added.forEach(o -> o.kind = "fun");
		try {
			PoiShow show = new PoiShow();
			// PlaceCouponActivity is given its first page through the static
			// PlaceDetailActivity.couponVec, so the test fills that field from a direct show.xml
			// request for place 1008 before building the screen.
			Network.getNetwork(RuntimeEnvironment.getApplication()).httpGetUpdate("http://api.example:" + INFO.HOST_PORT
					+ "/api/poi/show.xml?id=1008&poi=true&coupon=true", show);
			PlaceDetailActivity.couponVec = show.getCoupons();
			Activity coupons = Robolectric.buildActivity(PlaceCouponActivity.class, new Intent().putExtra("poiId", "1008"))
					.setup().get();
			ListView lv = coupons.findViewById(R.id.coupon_listview);
			await(() -> lv.getAdapter() != null);
			// The adapter also counts one footer row, so 20 coupons give a count of 21.
			assertEquals(20, lv.getAdapter().getCount() - 1);
			// Rows 0 to 19 are coupons and position 20 is the footer; clicking it loads the next
			// page, which brings the count to 25 coupons plus the footer.
			lv.getAdapter().getView(20, null, lv).performClick();
			await(() -> lv.getAdapter().getCount() - 1 == 25);
		} finally {
			store.offers.removeAll(added);
		}
	}

	/** Deals and posts around → the deals → one deal's detail; a place's deals and posts around it. */
	@Test
	public void dealsAndPostsAround() throws Exception {
		Activity kinds = Robolectric.buildActivity(TipAroundCategoryActivity.class, new Intent()).setup().get();
		ListView lv = kinds.findViewById(R.id.around_items);
		// The category rows show counts: 2 deals and 1 post around the pinned location.
		await(() -> row(lv, "附近有2个团购") >= 0 && row(lv, "附近有1个微博") >= 0);
		// click matches the first row whose flattened text contains this substring.
		click(lv, "团购");
		Activity deals = next(kinds);
		ListView dl = deals.findViewById(R.id.around_item_list);
		await(() -> row(dl, "大光明电影院2D电影票") >= 0);
		click(dl, "老正兴双人本帮套餐");
		Activity deal = next(deals);
		await(() -> text(deal, R.id.content_message).startsWith("老正兴双人本帮套餐"));
		assertEquals("老正兴菜馆", text(deal, R.id.statusdetail_tv_name));

		// PlaceTuangouActivity and PlaceWeiboActivity read the place from the poiID key, not from
		// the poiId key that CouponPOIExtendActivity reads.
		Activity tuangou = Robolectric.buildActivity(PlaceTuangouActivity.class,
				new Intent().putExtra("com.quarivio.client.kaikai.poiID", "1001")).setup().get();
		ListView tl = tuangou.findViewById(R.id.coupon_listview);
		await(() -> row(tl, "老正兴双人本帮套餐") >= 0 && row(tl, "大光明电影院2D电影票") >= 0);
		Activity weibo = Robolectric.buildActivity(PlaceWeiboActivity.class,
				new Intent().putExtra("com.quarivio.client.kaikai.poiID", "1005")).setup().get();
		ListView wl = weibo.findViewById(R.id.coupon_listview);
		await(() -> row(wl, "在东方明珠") >= 0);
		wl.getAdapter().getView(row(wl, "在东方明珠"), null, wl).performClick();
		Activity post = next(weibo);
		await(() -> text(post, R.id.content_message).startsWith("在东方明珠"));
		assertEquals("来自于  新浪微博", text(post, R.id.statusdetail_tv_name));
	}

	/** All events → one → its places → share it; home's banner opens the event nearest, then (home again) the next one. */
	@Test
	public void eventsTheirPlacesAndSharingOne() throws Exception {
		Activity all = Robolectric.buildActivity(PlaceActivityList_All.class, new Intent()).setup().get();
		ListView lv = all.findViewById(R.id.coupon_listview);
		await(() -> row(lv, "中关村图书大厦作家签售会") >= 0);
		click(lv, "黄河路老字号美食周");
		Activity event = next(all);
		// The event's title image has loaded once its drawable is set, and only then is the places
		// button used.
		await(() -> ((ImageView) event.findViewById(R.id.titleImage)).getDrawable() != null);
		event.findViewById(R.id.activity_place).performClick();
		await(() -> shadowOf(event).peekNextStartedActivity() != null);
		Activity places = next(event);
		ListView pl = places.findViewById(R.id.coupon_listview);
		await(() -> row(pl, "小杨生煎(黄河路店)") >= 0 && row(pl, "老正兴菜馆") >= 0);

		// Menu item 3 of the event screen starts the share screen, prefilled with the text of
		// offer 604.
		shadowOf(event).clickMenuItem(3);
		Activity shout = next(event);
		assertEquals(store.offer("604").text, ((TextView) shout.findViewById(R.id.shout_et)).getText().toString());

		// Lists the events within range 1000 of place 1005; the event at 1001 must not be among
		// them.
		Activity nearPlace = Robolectric.buildActivity(PlaceActivityList.class,
				new Intent().putExtra("com.quarivio.client.kaikai.poiID", "1005").putExtra("com.quarivio.client.kaikai.range", "1000"))
				.setup().get();
		ListView nl = nearPlace.findViewById(R.id.coupon_listview);
		await(() -> row(nl, "正大广场周末亲子市集") >= 0);
		assertEquals(-1, row(nl, "黄河路老字号美食周"));

		// The controller is kept so the home screen can be paused and resumed later.
		ActivityController<CategoryHomeActivity> home = Robolectric.buildActivity(CategoryHomeActivity.class, new Intent()).setup();
		ImageView banner = home.get().findViewById(R.id.category_iv);
		await(() -> home.get().findViewById(R.id.adv_include).getVisibility() == View.VISIBLE);
		// Keeping the first drawable lets the test see when resuming swaps the banner.
		Drawable first = banner.getDrawable();
		banner.performClick();
		assertEquals("黄河路老字号美食周", text(next(home.get()), R.id.active_title));
		// Pausing and resuming moves the banner on to the next event; the wait on a changed
		// drawable makes sure the second click hits the new banner.
		home.pause().resume();
		await(() -> banner.getDrawable() != first);
		banner.performClick();
		assertEquals("正大广场周末亲子市集", text(next(home.get()), R.id.active_title));
	}

	/** Statuses by key phrase at a place, over the no-posts notice; none shows it; a single match opens its detail at once. */
	@Test
	public void postsByKeyPhrase() throws Exception {
		// Two posts at 1001 contain the phrase (a tip and a normal post), and one more at 1002
		// contains it too.
		store.post(me, Store.TIP, "这家的蟹粉生煎底很脆", store.place("1001"), null, null);
		store.post(me, Store.NORMAL, "排队买蟹粉生煎", store.place("1001"), null, null);
		store.post(me, Store.TIP, "蟹粉生煎一般", store.place("1002"), null, null);
		Intent i = new Intent().putExtra("com.quarivio.client.kaikai.keyphrase", "蟹粉生煎")
				.putExtra("com.quarivio.client.kaikai.from", "place").putExtra("com.quarivio.client.kaikai.poiid", "1001");
		Activity key = Robolectric.buildActivity(PlaceKeyphrasesActivity.class, i).setup().get();
		ListView lv = key.findViewById(R.id.coupon_listview);
		await(() -> row(lv, "排队买蟹粉生煎") >= 0 && row(lv, "这家的蟹粉生煎底很脆") >= 0);
		// Only the two posts at 1001 are counted.
		assertEquals("2", text(key, R.id.key_phrase_count));
		// With matches, the no-posts notice stays in the layout but is hidden under the list,
		// which is drawn over it.
		await(() -> covered(key.findViewById(R.id.noalert1), lv));
		Activity none = Robolectric.buildActivity(PlaceKeyphrasesActivity.class,
				new Intent(i).putExtra("com.quarivio.client.kaikai.keyphrase", "小笼包")).setup().get();
		await(() -> "0".equals(text(none, R.id.key_phrase_count)));
		assertTrue(none.findViewById(R.id.noalert1).isShown());
		assertFalse(covered(none.findViewById(R.id.noalert1), none.findViewById(R.id.coupon_listview)));

		// At 1002 exactly one post matches, so the screen finishes itself and starts the status
		// detail instead.
		Activity one = Robolectric.buildActivity(PlaceKeyphrasesActivity.class,
				new Intent(i).putExtra("com.quarivio.client.kaikai.poiid", "1002")).setup().get();
		await(() -> one.isFinishing());
		assertEquals(StatusDetailWithCommentActivity.class.getName(),
				shadowOf(one).getNextStartedActivity().getComponent().getClassName());
	}

	/** 25 offers of a type at a place, text the prefix and a number, added to the server's. */
	private List<Store.Offer> added25(String type, String place, String text) {
		List<Store.Offer> added = new ArrayList<Store.Offer>();
		// Texts end in the loop index 0 to 24, so a first page of 20 ends at text plus 19.
		for (int i = 0; i < 25; i++) {
			Store.Offer o = new Store.Offer();
			o.type = type;
			o.id = "9" + store.newId();
			o.place = store.place(place);
			o.places.add(o.place);
			o.text = text + i;
			added.add(o);
		}
		// All 25 are added in one call, and the caller must remove them.
		store.offers.addAll(added);
		return added;
	}

	static String text(Activity a, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// id is not in the layout.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** v lies under over: drawn before it in the same frame and within its opaque background. */
	static boolean covered(View v, View over) {
		// Left, top, right and bottom are relative to the parent, so comparing them only makes
		// sense because both views must share this frame.
		ViewGroup frame = (ViewGroup) over.getParent();
		// A higher child index draws later, that is, on top. Example: v at (0,0,100,50) and over
		// at (0,0,480,800) with an opaque colour background, later in the same frame, gives true.
		return v.getParent() == frame && frame.indexOfChild(v) < frame.indexOfChild(over)
				&& over.getBackground() != null && over.getBackground().getOpacity() == PixelFormat.OPAQUE
				&& over.getLeft() <= v.getLeft() && over.getTop() <= v.getTop()
				&& over.getRight() >= v.getRight() && over.getBottom() >= v.getBottom();
	}

	/** The first row of the list that shows text, or -1. */
	static int row(ListView lv, String text) {
		// Each row is rendered fresh with getView(i, null, lv) and matched as a substring of its
		// flattened text; a null adapter gives -1.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
			if (texts(lv.getAdapter().getView(i, null, lv)).contains(text))
				return i;
		return -1;
	}

	/** A tap on the first row that shows text. */
	static void click(ListView lv, String text) {
		int i = row(lv, text);
		assertTrue(text + " not in the list", i >= 0);
		// performItemClick with the row's view, position and item id calls the list's
		// OnItemClickListener the way a tap does.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, lv.getAdapter().getItemId(i));
	}

	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		// Each TextView's text is followed by a newline, so a search string matches across two
		// views only if it includes that newline.
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The screen the activity started last, built as the app starts it. */
	static Activity next(Activity from) {
		// getNextStartedActivity consumes the intent, so each started screen is taken once; if
		// nothing was started, the intent is null and the next line throws.
		Intent i = shadowOf(from).getNextStartedActivity();
		try {
			// asSubclass throws ClassCastException if the started class is not an Activity.
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

}
