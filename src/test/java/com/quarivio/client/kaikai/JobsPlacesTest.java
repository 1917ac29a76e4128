/*
 * Robolectric tests that run the place screens against a stub server: the category home and city
 * choice, a category's filtered places, places nearby, place search with hot words and a range,
 * keyword search of places and tips with paging, and the category array lookup. Each test logs an
 * account in through the app's preferences and the Network credentials, builds activities, follows
 * the intent each screen starts through Screens.next, and polls with Screens.await until the
 * screen's loads show the expected rows. The helpers below flatten the visible TextView texts into
 * '|'-joined strings, so rows are matched by what they display. Tests that add places to the store
 * remove them again in finally blocks.
 */
package com.quarivio.client.kaikai;

import static com.quarivio.client.kaikai.Screens.await;
import static com.quarivio.client.kaikai.Screens.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivio.client.kaikai.util.CategoryArrayUtil;
import com.quarivio.client.kaikai.util.Network;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.Store;

/** Home by category and city, a category's places, places nearby, search places and tips. */
@RunWith(RobolectricTestRunner.class)
public class JobsPlacesTest {

	@Before
	public void setUp() {
		// Starts the stub server. The permissions and a last-known GPS fix come next, so a screen
		// that locates itself on start finds a position.
		TestServer.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// 人民广场, Shanghai
		fix(31.2340, 121.4720);
		// Each test starts with no located city. Tests that need one call locatedInShanghai after
		// logIn.
		LoginActivity.locateCityName = "";
		LoginActivity.locateCityCode = "";
	}

	/**
	 * Sets the last-known GPS fix that LocationManager reports: the given coordinates, 20 m
	 * accuracy and the current time.
	 */
	static void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/**
	 * Mode 0 is MODE_PRIVATE. This is the preferences file the login keys below are written to.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SETTING_Infos", 0);
	}

	/** A logged-in account, as the app keeps it. */
	static Store.Account logIn(String email) {
		Store.Account a = TestServer.store().create(email, email.substring(0, email.indexOf('@')), "pw1234");
		// clear() first, so keys left by an earlier test's login don't carry over.
		prefs().edit().clear().putBoolean("LOGINED", true).putString("NAME", email).putString("PASSWORD", "pw1234")
				.putString("MEID", a.id).commit();
		Network.setUsername(email);
		Network.setPassword("pw1234");
		return a;
	}



	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of a view's visible TextViews, joined by '|'. */
	static String texts(View v) {
		StringBuilder b = new StringBuilder();
		collect(v, b);
		return b.toString();
	}

	/**
	 * Depth-first walk that stops at any view that isn't VISIBLE, so a hidden subtree adds
	 * nothing. Empty texts are skipped, and each text gets a trailing '|': two labels "A" and "B"
	 * give "A|B|".
	 */
	private static void collect(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			b.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), b);
	}

	/** The rows of a list as its adapter draws them. */
	static String rows(ListView l) {
		StringBuilder b = new StringBuilder();
		// A list with no adapter yet gives "". Each row is drawn fresh (no convertView) and ends
		// in a newline, so startsWith matches the first row.
		for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++)
			b.append(texts(l.getAdapter().getView(i, null, l))).append('\n');
		return b.toString();
	}

	/** Clicks the first row of a list whose texts hold text. */
	static void clickRow(ListView l, String text) {
		// Only the first matching row is clicked, with both position and id set to its index. If
		// no row matches, the AssertionError carries every row's text to help diagnose the
		// failure.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (texts(l.getAdapter().getView(i, null, l)).contains(text)) {
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				return;
			}
		throw new AssertionError(text + " not in " + rows(l));
	}

	@Test
	public void homeByCategoryAndChoosingACity() throws Exception {
		logIn("home@example.cn");
		// setup() runs create, start and resume. The activity then loads in the background, which
		// is why the checks below go through await.
		ActivityController<CategoryHomeActivity> c = Robolectric.buildActivity(CategoryHomeActivity.class).setup();
		CategoryHomeActivity home = c.get();
		View words = home.findViewById(R.id.random_bg_txtview);
		// located in Shanghai: its districts and kinds of places
		await(() -> "上海".equals(text(home, R.id.city_name)) && texts(words).contains("生煎小笼"));
		assertTrue(texts(home.findViewById(R.id.gallery)).contains("人民广场"));

		// a hot city
		home.findViewById(R.id.select_city_barbg).performClick();
		// The city list is built from the intent that next(home) returns after the click.
		Activity cities = Robolectric.buildActivity(CityListActivity.class, next(home)).setup().get();
		clickRow(cities.findViewById(R.id.city_listview), "北京");
		assertTrue(cities.isFinishing());
		// The chosen city is only picked up when home passes through pause and resume.
		c.pause().resume();
		await(() -> "北京".equals(text(home, R.id.city_name)) && texts(words).contains("北京烤鸭") && !texts(words).contains("生煎小笼"));

		// the full list
		home.findViewById(R.id.select_city_barbg).performClick();
		cities = Robolectric.buildActivity(CityListActivity.class, next(home)).setup().get();
		ListView hot = cities.findViewById(R.id.city_listview);
		// The last item of the hot list opens the full list. No view is passed, and the id is 0.
		hot.performItemClick(null, hot.getCount() - 1, 0);
		Activity more = Robolectric.buildActivity(CityListMoreActivity.class, next(cities)).setup().get();
		clickRow(more.findViewById(R.id.city_listview), "杭州");
		// Choosing from the full list starts the home screen again, rather than only finishing.
		assertEquals(CategoryHomeActivity.class.getName(), next(more).getComponent().getClassName());
		c.pause().resume();
		await(() -> "杭州".equals(text(home, R.id.city_name)) && texts(words).contains("杭帮菜"));

		// a category of the city
		home.findViewById(R.id.home_food_imgv).performClick();
		Intent list = next(home);
		assertEquals(CategoryListActivity.class.getName(), list.getComponent().getClassName());
		// The food category goes out as the string "1", not an int extra.
		assertEquals("1", list.getStringExtra("kai.categoryint"));
	}

	/** Located in Shanghai, as the home screen leaves it. */
	static void locatedInShanghai() {
		// These are the static fields the home screen sets once it has located the phone. "3100"
		// is the code that cityNameOrIdSelectsTheList pairs with Shanghai's arrays.
		LoginActivity.locateCityName = "上海";
		LoginActivity.locateCityCode = "3100";
	}

	@Test
	public void filterACategorysPlaces() throws Exception {
		logIn("filter@example.cn");
		locatedInShanghai();
		// The fix is moved near 新天地, so the distance filter below takes in 新天地星巴克.
		fix(31.2250, 121.4740); // 新天地
		Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class)
				.putExtra("kai.category", "餐饮美食").putExtra("kai.categoryint", "1").putExtra("kai.category.district", "人民广场");
		Activity a = Robolectric.buildActivity(CategoryListActivity.class, fromHome).setup().get();
		ListView places = a.findViewById(R.id.category_list);
		// the business area chosen on the home screen
		await(() -> rows(places).contains("小杨生煎"));
		// At first only the business area 人民广场 is shown, so the 新天地 place is absent.
		assertTrue(rows(places).contains("老正兴菜馆") && !rows(places).contains("新天地星巴克"));

		// within 2 km
		a.findViewById(R.id.distance_rbg).performClick();
		ListView groups = a.findViewById(R.id.distance_lvGroup);
		// The first distance group must be chosen before its items list 附近2公里.
		groups.performItemClick(null, 0, 0);
		clickRow(a.findViewById(R.id.distance_riGroup), "附近2公里");
		await(() -> rows(places).contains("新天地星巴克"));

		// nearest first
		a.findViewById(R.id.sort_rbg).performClick();
		clickRow(a.findViewById(R.id.sort_group), "附近地点");
		// Sorting by distance puts the place nearest the 新天地 fix in the first row.
		await(() -> rows(places).startsWith("新天地星巴克"));

		// a kind of food
		a.findViewById(R.id.cateory_rbg).performClick();
		clickRow(a.findViewById(R.id.riGroup), "本帮菜");
		await(() -> rows(places).startsWith("老正兴菜馆"));
		// The kind filter keeps only 本帮菜 and drops the other two places.
		assertTrue(!rows(places).contains("小杨生煎") && !rows(places).contains("新天地星巴克"));
	}

	@Test
	public void placesNearbyAndActingOnOne() throws Exception {
		Store.Account me = logIn("nearby@example.cn");
		// A check-in at place 1005 makes it the "我常去的" row, 正大广场.
		TestServer.store().checkin(me, TestServer.store().place("1005"), "", null);
		Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), PlaceHomeActivity.class)
				.putExtra("com.quarivio.client.kaikai.from", "friendhome");
		Activity a = Robolectric.buildActivity(PlaceHomeActivity.class, fromHome).setup().get();
		ListView list = a.findViewById(R.id.place_main_ListView1);
		await(() -> rows(list).contains("附近地点"));
		String rows = rows(list);
		// my usual place first, then the nearest places, nearest first
		assertTrue(rows.indexOf("我常去的") < rows.indexOf("正大广场") && rows.indexOf("正大广场") < rows.indexOf("附近地点"));
		assertTrue(rows.indexOf("附近地点") < rows.indexOf("小杨生煎") && rows.indexOf("小杨生煎") < rows.indexOf("老正兴菜馆"));

		// long-press a place: see it
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).startsWith("老正兴菜馆"))
				row.performLongClick();
		}
		// Item 1 of the long-press dialog opens the place's detail. 老正兴菜馆 is place 1002.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent detail = next(a);
		assertEquals(PlaceDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("1002", detail.getStringExtra("com.quarivio.client.kaikai.PoiId"));
	}

	@Test
	public void searchPlacesWithRangeAndHotWords() throws Exception {
		Store.Account me = logIn("finder@example.cn");
		TestServer.store().checkin(me, TestServer.store().place("1005"), "", null); // 陆家嘴
		Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), PlaceHomeActivity.class)
				.putExtra("com.quarivio.client.kaikai.from", "friendhome");
		Activity home = Robolectric.buildActivity(PlaceHomeActivity.class, fromHome).setup().get();
		await(() -> rows(home.findViewById(R.id.place_main_ListView1)).contains("附近地点"));
		RoboMenu menu = new RoboMenu(home);
		// The options menu is built on a RoboMenu, and the item titled 搜索 is selected by hand.
		home.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if ("搜索".contentEquals(menu.getItem(i).getTitle()))
				home.onOptionsItemSelected(menu.getItem(i));
		Activity option = Robolectric.buildActivity(PlaceSearchOption.class, next(home)).setup().get();
		assertEquals("上海市黄浦区", text(option, R.id.place_search_location));
		// hot words: kinds of places within 5 km of where I was last
		ListView words = option.findViewById(R.id.place_search_oplist);
		await(() -> rows(words).contains("景点"));
		assertTrue(!rows(words).contains("健身中心"));
		clickRow(words, "商场");
		// Clicking a hot word puts it into the search field.
		await(() -> "商场".equals(text(option, R.id.place_search_et)));
		option.findViewById(R.id.place_search_bt).performClick();
		Intent search = next(option);
		// The range travels as the string "5000".
		assertEquals("5000", search.getStringExtra("com.quarivio.client.kaikai.range"));

		Activity result = Robolectric.buildActivity(PlaceSearchResult.class, search).setup().get();
		ListView found = result.findViewById(R.id.place_search_ListView);
		// within 5 km of me
		await(() -> rows(found).startsWith("正大广场|浦东新区陆家嘴西路168号|2.71公里"));
		// 港汇恒隆广场 is left out by the 5 km range.
		assertTrue(!rows(found).contains("港汇恒隆广场"));
		found.performItemClick(null, 0, 0);
		// The first result is 正大广场, which is place 1005.
		assertEquals("1005", next(result).getStringExtra("com.quarivio.client.kaikai.PoiId"));
	}

	@Test
	public void searchPlacesAndTipsFromHome() throws Exception {
		logIn("seeker@example.cn");
		locatedInShanghai();
		// Two tips on place 1001 and one on 1101. The third holds no 生煎 in its text.
		Store.Account other = TestServer.store().create("tipper@example.cn", "点评人", "pw1234");
		TestServer.store().post(other, Store.TIP, "这家的生煎底很脆", TestServer.store().place("1001"), null, null);
		TestServer.store().post(other, Store.TIP, "烤鸭皮脆", TestServer.store().place("1101"), null, null);
		TestServer.store().post(other, Store.TIP, "汤汁很多", TestServer.store().place("1001"), null, null); // found by its place's name
		Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), CategorySearchResultActivity.class)
				.putExtra("kai.keyword", "生煎").putExtra("kai.fromui", "catehome").putExtra("kai.searchtype", "poi");
		// Adds ids "190" to "1919", named 生煎铺0 to 生煎铺19 and placed in city 3100. With 小杨生煎 that
		// makes 21 matches. They have no coordinates, so only the keyword search lists them.
		for (int i = 0; i < 20; i++) { // more than a page of 生煎 places in Shanghai (far away: no other list has them)
			Store.Place p = new Store.Place("19" + i);
			p.name = "生煎铺" + i;
			p.cityCode = "3100";
			TestServer.store().places.put(p.id, p);
		}
		try {
			Activity a = Robolectric.buildActivity(CategorySearchResultActivity.class, fromHome).setup().get();
			ListView places = a.findViewById(R.id.category_list);
			await(() -> rows(places).contains("小杨生煎"));
			// The first page stops before 生煎铺19, and the search stays in Shanghai, so 老正兴菜馆 is not
			// listed.
			assertTrue(!rows(places).contains("老正兴菜馆") && !rows(places).contains("生煎铺19"));
			// the row under the results goes on to add the place searched for
			for (int i = 0; i < places.getAdapter().getCount(); i++)
				if (texts(places.getAdapter().getView(i, null, places)).contains("没有找到地点?|创建新地点"))
					places.getAdapter().getView(i, null, places).performClick();
			Intent add = next(a);
			assertEquals(PlaceAddNoMapActivityOne.class.getName(), add.getComponent().getClassName());
			assertEquals("生煎", add.getStringExtra("com.quarivio.client.kaikai.keyworld"));
			// The second-to-last row is the 下一页 row, which loads the next page.
			places.getAdapter().getView(places.getAdapter().getCount() - 2, null, places).performClick(); // 下一页
			await(() -> rows(places).contains("生煎铺19"));

			// the tips' own first page, though the places are on their second
			a.findViewById(R.id.search_option_tip_rl2).performClick();
			ListView tips = a.findViewById(R.id.category_list_tip);
			await(() -> rows(tips).contains("这家的生煎底很脆") && rows(tips).contains("汤汁很多"));
			((TextView) a.findViewById(R.id.place_search_et)).setText("脆");
			a.findViewById(R.id.serchbutton_bg).performClick();
			// Searching for 脆 keeps one tip whose text holds it and drops 烤鸭皮脆, even though that
			// text holds 脆 as well.
			await(() -> rows(tips).contains("这家的生煎底很脆") && !rows(tips).contains("烤鸭皮脆"));
		} finally {
			// Removes every place id that starts with "19", so the added places don't remain in
			// the store.
			TestServer.store().places.keySet().removeIf(id -> id.startsWith("19"));
		}
	}

	/** A full first page of places whose next page comes back empty keeps the places found. */
	@Test
	public void anEmptyNextPageOfPlacesKeepsTheFirst() throws Exception {
		logIn("pager@example.cn");
		locatedInShanghai();
		// 19 added places plus 小杨生煎 make 20 matches, which fills one page exactly.
		for (int i = 0; i < 19; i++) { // with 小杨生煎, one full page of 生煎 places
			Store.Place p = new Store.Place("19" + i);
			p.name = "生煎铺" + i;
			p.cityCode = "3100";
			TestServer.store().places.put(p.id, p);
		}
		try {
			Activity a = Robolectric.buildActivity(CategorySearchResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
					CategorySearchResultActivity.class).putExtra("kai.keyword", "生煎").putExtra("kai.fromui", "catehome")
					.putExtra("kai.searchtype", "poi")).setup().get();
			ListView places = a.findViewById(R.id.category_list);
			await(() -> rows(places).contains("小杨生煎"));
			places.getAdapter().getView(places.getAdapter().getCount() - 2, null, places).performClick(); // 下一页
			// The empty second page only raises a toast.
			await(() -> "没有下一页".equals(ShadowToast.getTextOfLatestToast()));
			// The first page's rows stay in place after the empty page.
			assertTrue(rows(places).contains("小杨生煎") && rows(places).contains("生煎铺18"));
		} finally {
			TestServer.store().places.keySet().removeIf(id -> id.startsWith("19"));
		}
	}

	/** A city name or id selects its list; the first city tested wins when they disagree; others get the general list. */
	@Test
	public void cityNameOrIdSelectsTheList() {
		Context c = RuntimeEnvironment.getApplication();
		String[] shanghai = c.getResources().getStringArray(R.array.category_meishi_shanghai);
		// A null name with code 3100 gives Shanghai's array.
		assertArrayEquals(shanghai, CategoryArrayUtil.getCategoryArray(c, null, "3100", "餐饮美食"));
		// When the name (北京) and the code (3100) disagree, the code's city wins.
		assertArrayEquals(shanghai, CategoryArrayUtil.getCategoryArray(c, "北京", "3100", "餐饮美食"));
		assertArrayEquals(c.getResources().getStringArray(R.array.category_meishi_beijing),
				CategoryArrayUtil.getCategoryArray(c, "北京", null, "餐饮美食"));
		// A city with no array of its own (拉萨, 5401) gets the general list.
		assertArrayEquals(c.getResources().getStringArray(R.array.category_meishi_general),
				CategoryArrayUtil.getCategoryArray(c, "拉萨", "5401", "餐饮美食"));
		// A null category gives an empty array, not null.
		assertEquals(0, CategoryArrayUtil.getCategoryArray(c, "上海", "3100", null).length);
		// the located city's wheel has 附近 second; a chosen city's has not
		prefs().edit().putString("change_city", "no").commit();
		assertEquals("附近", CategoryArrayUtil.getWheelDistrictArray(c, "上海", "3100")[1]);
		prefs().edit().putString("change_city", "yes").commit();
		assertArrayEquals(c.getResources().getStringArray(R.array.wheel_besiness_air_shanghai),
				CategoryArrayUtil.getWheelDistrictArray(c, "上海", "3100"));
	}
}
