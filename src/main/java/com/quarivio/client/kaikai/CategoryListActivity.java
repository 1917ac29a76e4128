/*
 * Shows a paged list of places, or in category "9" a mixed list of coupons, activities and Poiext
 * entries, filtered by three drop-down panels for area, category and sort order. Every fetch runs
 * on a background thread. It builds POST parameters from the shared filter fields, lets Network
 * fill a result object, and reports back through sendMessage with codes that the Handler built in
 * onCreate turns into adapter updates, toasts and progress-bar changes. The networking flag is set
 * when a fetch starts and cleared by that handler, and user actions check it before starting
 * another request. Both modes share hotPlaceListCurrentPage: refreshes reset it to 1 and next-page
 * loads advance it.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.CouponPoiExtend;
import com.quarivio.client.kaikai.biz.HotPoisBiz;
import com.quarivio.client.kaikai.common.GroupLeftAdapter;
import com.quarivio.client.kaikai.common.GroupRightAdapter;
import com.quarivio.client.kaikai.common.GroupSortAdapter;
import com.quarivio.client.kaikai.util.CategoryArrayUtil;
import com.quarivio.client.kaikai.util.CitysArrayUtil;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.ListMergeUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.ActivityDetail;
import com.quarivio.client.kaikai.vo.City;
import com.quarivio.client.kaikai.vo.Coupon;
import com.quarivio.client.kaikai.vo.External;
import com.quarivio.client.kaikai.vo.Place;
import com.quarivio.client.kaikai.vo.Poi;
import com.quarivio.client.kaikai.vo.Poiext;
import com.quarivio.client.kaikai.vo.Recommend;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.Visitor;
import com.quarivio.client.kaikai.vo.Visitors;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CategoryListActivity extends BaseActivityFilter {
	/**
	 * Message codes sent by the fetch and image threads and handled in onCreate.
	 * NETWORK_GET_ERROR, NO_DATA, REFRESH_FINISH and COUPON_NO_NEXTPAGE also clear the networking
	 * flag, while the two image codes only redraw the list.
	 */
	private static final int COUPON_FLUSHPHOTO = 5;

	private static final int COUPON_NO_NEXTPAGE = 6;

	private static final int FLUSH_PLACE_CATEGORY_IMG = 4;

	/**
	 * Item id of the single options-menu entry, which reloads page 1 with the current filters.
	 */
	private static final int MENU_REFRESH = Menu.FIRST;

	private static final int NO_DATA = 2;

	private static final int NETWORK_GET_ERROR = 1;

	private static final int REFRESH_FINISH = 3;

	/** initial time data */
	private String nowWhichCategory;
	/**
	 * Category id kept as a string, "0" to "9", set by setNowWhichCategoryInt or
	 * findLeftSideSelectedCategroyInt. "9" switches every fetch, refresh and click path to
	 * coupon/activity mode. It must always parse as an int, since each mode check calls
	 * Integer.parseInt on it again.
	 */
	private String nowWhichCategoryId;
	/**
	 * Label of the current area choice. A distance label such as "附近2公里" becomes a metre value
	 * through justIfSelectRang, and any other label is sent as the district name.
	 */
	private String nowWhichDistrict;
	/**
	 * Label of the chosen sort item, compared against new picks in sortClick and used to highlight
	 * the sort panel; selectWhichSort holds the code sent to the server.
	 */
	private String nowWhichSort;
	/**
	 * Category label from the caller. When present it decides ifSelectMainCategory, and it
	 * replaces the shown label and the tag that is sent.
	 */
	private String fromHomeTag;
	/**
	 * Page number for whichever list is showing. Refreshes reset it to 1, and the next-page
	 * methods increment it and step it back when the request fails, or for places also when the
	 * page is empty.
	 */
	private int hotPlaceListCurrentPage = 1;
	/**
	 * True when the stored "change_city" preference is "yes". Requests then send a city code
	 * instead of location data, and the area panel offers only the district group.
	 */
	private boolean beenSelectOtherCity = false;
	/**
	 * Set in onCreate when another city was chosen and its code is not in
	 * CitysArrayUtil.getHotCitys(). The area control is then hidden and getHotPlaceDataPost sends
	 * an empty district.
	 */
	private boolean ifHotCity = false;
	/**
	 * True for the labels listed in justIfMainCategory; place requests with a main category, or
	 * with id 0, send no tag parameter.
	 */
	private boolean ifSelectMainCategory = true;
	/**
	 * True when the area label names a distance. Requests made without another city then send
	 * "lbs" and "range" rather than "city" and "district".
	 */
	private boolean ifSelectRange = true;
	/**
	 * Server order code from justSelectSort: "default", "hot" or "distance".
	 */
	private String selectWhichSort = "default";
	/**
	 * Search radius in metres, sent as "range" and set by justIfSelectRang. A label that is not a
	 * distance leaves the previous value in place.
	 */
	private String rangDistance = "2000";
	private HotPoisBiz hotpoisBiz;
	private ListView placeListView;
	/**
	 * Place returned with page 1 of a refresh. Its coordinates are the origin for each row's
	 * distance, and rows show no distance while it is null.
	 */
	private Place nowPlace;
	private Drawable fullStar;
	private Drawable halfStar;
	private Drawable emptyStar;
	private PlaceListAdapter placeListViewAdapter;
	private CouponsAndActivityAdapter mAllActivitiesAdapter;
	/**
	 * Result of the latest coupon/activity request. The image threads started by getActivitysData
	 * read this field after the method returns, so a newer request changes the list they walk.
	 */
	private CouponPoiExtend extendSpace;

	/** others */
	private View sortBlackBg;
	private TextView sortTextView;
	private TextView distanceTextView;
	private TextView categroyTextView;
	private ProgressBar topProgressBar;
	private View nextPageBar;
	/**
	 * Set at the start of each fetch and cleared by the handler. The next-page footer, the menu
	 * refresh and the panel picks refuse to start another request while it is true.
	 */
	private boolean networking = false;
	/**
	 * Location data from locationManagerProxy.requestLbsCipherTicket(), sent as "lbs" together
	 * with "lbs_ver" = "3". It stays "" when the proxy is null.
	 */
	private String lbsLocationData = "";
	/**
	 * Backing list of CouponsAndActivityAdapter, holding Coupon, ActivityDetail and Poiext items
	 * in any mix. The adapter reads it directly, so clearing it and calling notifyDataSetChanged
	 * empties the screen.
	 */
	private Vector<Object> allExtends = new Vector<Object>();
	/**
	 * Items of the last place page. getHotPlaceDataPost sets it to null before each request and
	 * assigns it only when the server returned at least one item, which is how
	 * getHotPlaceNextPageData detects an empty page.
	 */
	private Vector<Recommend> nextpageHotPois;

	/**
	 * Whether the last category pick contained "更多" or "其它". Later refresh, area, sort and
	 * next-page requests pass it on, so the joined sub-category tag keeps being sent.
	 */
	private boolean ifBeenSelectMore = false;
	/**
	 * Set when "惊喜" is chosen and cleared when "全部频道" is chosen in place mode.
	 */
	private boolean lastSutateIsCoupon = false;
	/**
	 * Open state of the three drop-down panels. Opening one closes the other two, place rows
	 * ignore taps while any is open, and the back key closes the open one before leaving.
	 */
	private boolean distance_open = false;
	private boolean categroy_open = false;
	private boolean sort_open = false;
	private View back;
	private View tosearchBg;
	private View distance_layout;
	private View categroy_layout;
	private View sort_layout;
	private View categroyViw;
	private View distanceViw;
	private View sortViw;
	private Animation spinderInAnimation;
	private Animation spinderOutAnimation;
	/**
	 * Right-hand area items currently shown: either the R.array.distance_normal labels or the
	 * district names for the selected city.
	 */
	private String[] distanceRightItem;
	/**
	 * Left-hand area group of the committed choice: 0 for the distance group, 1 for districts.
	 * With another city chosen the left list has only "商圈", so 0 then means districts.
	 */
	private int distanceCurrentLeftInt = 0;
	/**
	 * Left-hand category position of the committed choice, used to restore the right-hand
	 * highlight when the user browses back to that group.
	 */
	private int currentLeftInt = 0;
	/**
	 * Right-hand category items. Besides filling the panel, this array supplies the joined tag in
	 * getHotPlaceDataPost.
	 */
	private String[] categroyRightItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The caller must supply "kai.category" and "kai.categoryint"; the district and tag extras
		// may be absent.
		Bundle extras = getIntent().getExtras();
		nowWhichCategory = extras.getString("kai.category");
		nowWhichCategoryId = extras.getString("kai.categoryint");
		nowWhichDistrict = getIntent().getStringExtra("kai.category.district");
		fromHomeTag = getIntent().getStringExtra("kai.category.tag");
		setContentView(R.layout.category_list);
		TextView title_txt = (TextView) findViewById(R.id.title_name);
		title_txt.setText("分类列表");
		if (fromHomeTag != null) {
			// Only a caller-supplied tag can mark the category as not main; without one,
			// ifSelectMainCategory stays true.
			ifSelectMainCategory = justIfMainCategory(fromHomeTag);
		}
		this.distance_layout = findViewById(R.id.spinder_three);
		this.categroy_layout = findViewById(R.id.spinder_one);
		this.sort_layout = findViewById(R.id.spinder_two);
		spinderInAnimation = AnimationUtils.loadAnimation(this, R.anim.aaa);
		spinderOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bbb);
		fullStar = getResources().getDrawable(R.drawable.hot_star_full);
		halfStar = getResources().getDrawable(R.drawable.hot_star_half);
		emptyStar = getResources().getDrawable(R.drawable.hot_star_empty);

		SharedPreferences location_share = getSharedPreferences("SETTING_Infos", 0);
		// Read once here for the panels and the area label; the fetch methods read the same
		// preference again on every request.
		beenSelectOtherCity = "yes".equals(location_share.getString("change_city", ""));

		// Runs on the main thread and is where the list views are updated after a fetch; the
		// background steps report here through sendMessage.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case NETWORK_GET_ERROR:
						networking = false;
						topProgressBar.setVisibility(View.GONE);
						Toast.makeText(CategoryListActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					case NO_DATA:
						networking = false;
						// Page 1 loads show the title-bar spinner and later pages show the footer,
						// so the one this request used is hidden.
						if (hotPlaceListCurrentPage <= 1) {
							topProgressBar.setVisibility(View.GONE);
						} else {
							nextPageBar.setVisibility(View.GONE);
						}
						Toast.makeText(CategoryListActivity.this, "在当前城市没有满足条件的内容", Toast.LENGTH_LONG).show();
						break;
					case REFRESH_FINISH:
						networking = false;
						// Coupon mode hands over the whole allExtends list, because items were
						// already added to it. Place mode passes only the new page, which the
						// adapter appends.
						if (Integer.parseInt(nowWhichCategoryId) == 9) {// coupon
							setActivityData(allExtends);
						} else {// place
							setPlaceData(nextpageHotPois);

						}

						topProgressBar.setVisibility(View.GONE);
						break;

					// Sent by the image threads after bitmaps are attached to items; the redraw
					// lets getView pick them up.
					case FLUSH_PLACE_CATEGORY_IMG:
						if (placeListViewAdapter != null) {
							placeListViewAdapter.notifyDataSetChanged();
						}
						break;
					case COUPON_FLUSHPHOTO:
						if (mAllActivitiesAdapter != null) {
							mAllActivitiesAdapter.notifyDataSetChanged();
						}
						break;
					case COUPON_NO_NEXTPAGE:
						// Only the footer is hidden; the rows already shown stay.
						networking = false;
						nextPageBar.setVisibility(View.GONE);
						Toast.makeText(CategoryListActivity.this, "已到达最后一页", Toast.LENGTH_SHORT).show();
						break;

				}
			}
		};
		// handler end

		// title bar init

		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				CategoryListActivity.this.finish();

			}
		});
		Button title_btn2 = (Button) findViewById(R.id.topbar_b_2);
		title_btn2.setBackgroundResource(R.drawable.search_icon);
		tosearchBg = findViewById(R.id.topbar_b_2_bg);
		// Opens the search screen with an empty keyword, the "poi" search type and "catelist" as
		// the caller.
		tosearchBg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent toFindp = new Intent(CategoryListActivity.this, CategorySearchResultActivity.class);
				toFindp.putExtra("kai.fromui", "catelist");
				toFindp.putExtra("kai.keyword", "");
				toFindp.putExtra("kai.searchtype", "poi");
				startActivity(toFindp);

			}
		});
		// others init
		distanceTextView = (TextView) findViewById(R.id.distance_tx);
		// A caller passing "附近" gets the 2 km label and the distance group (index 0). Otherwise
		// the district group (index 1) is preselected, except with another city, where index 0 is
		// the only group.
		if ("附近".equals(nowWhichDistrict)) {
			nowWhichDistrict = "附近2公里";
			distanceCurrentLeftInt = 0;
		} else {
			if (beenSelectOtherCity) {
				distanceCurrentLeftInt = 0;
			} else {
				distanceCurrentLeftInt = 1;
			}
		}
		if (nowWhichDistrict != null) {
			distanceTextView.setText(nowWhichDistrict);
			ifSelectRange = justIfSelectRang(nowWhichDistrict); // 首页传来的范围或商圈用于首次加载
		} else {
			// With no district from the caller, only the label shows a default. nowWhichDistrict
			// stays null, so the first distanceClick just records the pick.
			if (beenSelectOtherCity) {
				distanceTextView.setText("全部商圈");
			} else {
				distanceTextView.setText("附近2公里");
			}
		}

		distanceViw = findViewById(R.id.distance_rbg);
		// The area control is hidden, and ifHotCity set, only when another city was chosen and its
		// code is missing from the hot-city list.
		if (beenSelectOtherCity && !isHotCity(getSelectedCityCode())) {
			ifHotCity = true;
			distanceViw.setVisibility(View.INVISIBLE);
		}
		distanceViw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Toggles the area panel. Opening it first closes the category and sort panels,
				// then rebuilds the area lists from the current choice.
				if (distance_open) {
					distanceTextView.setTextColor(getResources().getColor(R.color.black));
					distance_layout.startAnimation(spinderOutAnimation);
					distance_layout.setVisibility(View.GONE);
					distance_open = false;
				} else {

					categroy_layout.setVisibility(View.GONE);
					categroyTextView.setTextColor(getResources().getColor(R.color.black));
					categroy_open = false;
					sort_layout.setVisibility(View.GONE);
					sortTextView.setTextColor(getResources().getColor(R.color.black));
					sort_open = false;
					showDistanceSpinder();
					distanceTextView.setTextColor(getResources().getColor(R.color.category_list_right_select));
					distance_layout.setVisibility(View.VISIBLE);
					distance_layout.startAnimation(spinderInAnimation);
					distance_open = true;
				}

			}
		});

		categroyTextView = (TextView) findViewById(R.id.cateory_tx);
		if (fromHomeTag != null) {
			categroyTextView.setText(fromHomeTag);
			// update nowWhichCategory
			if (!(nowWhichCategory.equals(fromHomeTag))) {
				// An empty tag is still shown as the label, but never replaces nowWhichCategory.
				if (!"".equals(fromHomeTag)) {
					nowWhichCategory = fromHomeTag;
				}
			}
		} else {
			categroyTextView.setText(nowWhichCategory);
		}
		sortBlackBg = findViewById(R.id.sort_group_black_bg);
		// Tapping the dimmed background behind the sort list closes only the sort panel.
		sortBlackBg.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				sortTextView.setTextColor(getResources().getColor(R.color.black));
				sort_layout.startAnimation(spinderOutAnimation);
				sort_layout.setVisibility(View.GONE);
				sort_open = false;

			}
		});
		categroyViw = findViewById(R.id.cateory_rbg);
		categroyViw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Same toggle pattern as the area panel: opening closes the other two panels and
				// rebuilds both category lists.
				if (categroy_open) {
					categroyTextView.setTextColor(getResources().getColor(R.color.black));
					categroy_layout.startAnimation(spinderOutAnimation);
					categroy_layout.setVisibility(View.GONE);
					categroy_open = false;
				} else {

					distanceTextView.setTextColor(getResources().getColor(R.color.black));
					distance_layout.setVisibility(View.GONE);
					distance_open = false;
					sortTextView.setTextColor(getResources().getColor(R.color.black));
					sort_layout.setVisibility(View.GONE);
					sort_open = false;

					showCategroySpinder();
					categroyTextView.setTextColor(getResources().getColor(R.color.category_list_right_select));
					categroy_layout.setVisibility(View.VISIBLE);
					categroy_layout.startAnimation(spinderInAnimation);
					categroy_open = true;
				}
			}

		});

		sortTextView = (TextView) findViewById(R.id.sort_tx);
		// Sort starts at "推荐地点", which justSelectSort maps to "default", matching the initial
		// selectWhichSort.
		sortTextView.setText("推荐地点");
		nowWhichSort = "推荐地点";
		sortViw = findViewById(R.id.sort_rbg);
		sortViw.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (sort_open) {
					sortTextView.setTextColor(getResources().getColor(R.color.black));
					sort_layout.startAnimation(spinderOutAnimation);
					sort_layout.setVisibility(View.GONE);
					sort_open = false;
				} else {

					distanceTextView.setTextColor(getResources().getColor(R.color.black));
					distance_layout.setVisibility(View.GONE);
					distance_open = false;
					categroyTextView.setTextColor(getResources().getColor(R.color.black));
					categroy_layout.setVisibility(View.GONE);
					categroy_open = false;
					showSortSpinder();
					sortTextView.setTextColor(getResources().getColor(R.color.category_list_right_select));
					sort_layout.setVisibility(View.VISIBLE);
					sort_layout.startAnimation(spinderInAnimation);
					sort_open = true;
				}
			}
		});
		
		topProgressBar = (ProgressBar) CategoryListActivity.this.findViewById(R.id.topbar_progress);
		placeListView = (ListView) findViewById(R.id.category_list);
		nextPageBar = LayoutInflater.from(CategoryListActivity.this).inflate(R.layout.next_page, null);
		// The footer is added before any adapter is set. Its visibility is later switched by
		// setPlaceData, setActivityData and the handler.
		placeListView.addFooterView(nextPageBar);
		nextPageBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Taps are ignored while a request runs. Otherwise visibleNextPageWaiting(0)
				// updates the footer and the next page is fetched off the main thread.
				if (!networking) {
					visibleNextPageWaiting(0);
					new Thread() {
						public void run() {

							if (Integer.parseInt(nowWhichCategoryId) == 9) {// coupon
								getActivityNextPageData();
							} else {// place
								getHotPlaceNextPageData();
							}
						}
					}.start();

				}
			}
		});

		// Get Lbs
		new Thread() {
			// The location data is requested before the first fetch, because the parameter sets
			// used without another city send it as "lbs".
			public void run() {
				if (locationManagerProxy != null) {
					lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
				}
				// initialize data

				if (Integer.parseInt(nowWhichCategoryId) == 9) {// coupon
					getActivitysData(true, false, nowWhichDistrict);
				} else {// place
					getHotPlaceDataPost(true, false, rangDistance, nowWhichDistrict, Integer
							.parseInt(nowWhichCategoryId), hotPlaceListCurrentPage);
				}

			}
		}.start();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_REFRESH:
				// Resets to page 1, hides the footer and empties the current list at once, then
				// refetches with fresh location data and the last "more" state.
				if (!networking) {
					hotPlaceListCurrentPage = 1;
					topProgressBar.setVisibility(View.VISIBLE);
					nextPageBar.setVisibility(View.GONE);
					if (Integer.parseInt(nowWhichCategoryId) == 9) {// coupon
						if (allExtends != null) {
							allExtends.clear();
						}
						if (mAllActivitiesAdapter != null) {
							mAllActivitiesAdapter.notifyDataSetChanged();
						}
					} else {
						if (nextpageHotPois != null) {
							nextpageHotPois.clear();
						}
						if (placeListViewAdapter != null) {
							placeListViewAdapter.notifyDataSetChanged();
						}
					}

					new Thread() {
						public void run() {

							if (locationManagerProxy != null) {
								lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
							}

							if (Integer.parseInt(nowWhichCategoryId) == 9) {// coupon
								getActivitysData(true, ifBeenSelectMore, nowWhichDistrict);

							} else {// place
								getHotPlaceDataPost(true, ifBeenSelectMore, rangDistance, nowWhichDistrict, Integer
										.parseInt(nowWhichCategoryId), hotPlaceListCurrentPage);
							}

						}
					}.start();

				}

				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * getNextPage Data
	 */
	public void getHotPlaceNextPageData() {
		// Advances the page before the request and steps back when nextpageHotPois stayed null (an
		// error or an empty page), so the next tap asks for the same page. For example, on page 2
		// a tap requests page 3; if that is empty, NO_DATA is shown and the counter returns to 2.
		hotPlaceListCurrentPage++;

		getHotPlaceDataPost(false, ifBeenSelectMore, rangDistance, nowWhichDistrict, Integer
				.parseInt(nowWhichCategoryId), hotPlaceListCurrentPage);
		if (nextpageHotPois == null) {
			hotPlaceListCurrentPage--;
		}

	}

	/**
	 * The counter steps back only when getActivitysData returns false, which happens only on a
	 * reported error. An empty page keeps the advanced number and ends with COUPON_NO_NEXTPAGE.
	 */
	public void getActivityNextPageData() {
		hotPlaceListCurrentPage++;

		boolean boo = getActivitysData(false, ifBeenSelectMore, nowWhichDistrict);
		if (!boo) {
			hotPlaceListCurrentPage--;
		}

	}

	/** getData Methods */
	private void getHotPlaceDataPost(boolean isRefresh, boolean ifSelectSeeMoreCategory, String range,
			String district, int categoryOther, int page) {
		// Cleared first so that a failed or empty response leaves it null for
		// getHotPlaceNextPageData to detect.
		nextpageHotPois = null;
		String url;

		networking = true;
		String category;
		// Id 0 is sent as an empty category; any other id is sent as its decimal text, e.g. 3
		// becomes "3".
		if (categoryOther == 0) {
			category = "";
		} else {
			category = "" + categoryOther;
		}

		// A refresh always asks for page 1, whatever page was passed in.
		if (isRefresh) {
			hotPlaceListCurrentPage = 1;
			page = 1;
		}
		String othertag;
		// With the area control hidden (ifHotCity), or with the "全部商圈" label, the district is sent
		// empty.
		if (ifHotCity || "全部商圈".equals(district)) {
			district = "";
		}

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		url = "http://api.example:" + INFO.HOST_PORT + "/api/explore/hotpoi.xml";
		SharedPreferences location_share = getSharedPreferences("SETTING_Infos", 0);
		// The parameters follow three choices. With another city chosen, city and district are
		// always sent. Without it, ifSelectRange picks location plus range over city plus
		// district. A sub-category (not main, id not 0) adds a tag: the joined right-hand list
		// after a "more" pick, otherwise the current label. Every set includes category, orderby
		// and page.
		if ("yes".equals(location_share.getString("change_city", ""))) {
			if (ifSelectMainCategory || categoryOther == 0) {

				params.add(new BasicNameValuePair("city", getSelectedCityCode()));
				params.add(new BasicNameValuePair("district", district));
				params.add(new BasicNameValuePair("category", category));
				params.add(new BasicNameValuePair("orderby", selectWhichSort));
				params.add(new BasicNameValuePair("page", "" + page));

			} else { // not all category

				if (ifSelectSeeMoreCategory) {
					// The tag joins the right-hand items from index 1 to the second-to-last, each
					// prefixed with "-" and separated by ","; the first and last items are left
					// out. For example, {"A","B","C","D"} gives "-B,-C", {"A","B","C"} gives "-B",
					// and two items or fewer give "".
					StringBuffer sb = new StringBuffer();

					if (categroyRightItem != null) {
						if (categroyRightItem.length > 0) {
							for (int i = 0; i < categroyRightItem.length - 1; i++) {
								if (i > 0) {
									sb.append("-");
									sb.append(categroyRightItem[i]);
									if (i != categroyRightItem.length - 2) {
										sb.append(",");
									}
								}
							}
						}
					}
					othertag = sb.toString();

					params.add(new BasicNameValuePair("city", getSelectedCityCode()));
					params.add(new BasicNameValuePair("district", district));
					params.add(new BasicNameValuePair("category", category));
					params.add(new BasicNameValuePair("tag", othertag));
					params.add(new BasicNameValuePair("orderby", selectWhichSort));
					params.add(new BasicNameValuePair("page", "" + page));
				} else {

					params.add(new BasicNameValuePair("city", getSelectedCityCode()));
					params.add(new BasicNameValuePair("district", district));
					params.add(new BasicNameValuePair("category", category));
					params.add(new BasicNameValuePair("tag", nowWhichCategory));
					params.add(new BasicNameValuePair("orderby", selectWhichSort));
					params.add(new BasicNameValuePair("page", "" + page));

				}
			}

		} else {
			if (!ifSelectMainCategory && categoryOther != 0) {
				if (ifSelectRange) {
					if (ifSelectSeeMoreCategory) {
						// Joined the same way as the tag in the chosen-city branch.
						StringBuffer sb = new StringBuffer();

						if (categroyRightItem != null) {
							if (categroyRightItem.length > 0) {
								for (int i = 0; i < categroyRightItem.length - 1; i++) {
									if (i > 0) {
										sb.append("-");
										sb.append(categroyRightItem[i]);
										if (i != categroyRightItem.length - 2) {
											sb.append(",");
										}
									}
								}
							}
						}
						othertag = sb.toString();
						params.add(new BasicNameValuePair("lbs_ver", "3"));
						params.add(new BasicNameValuePair("lbs", lbsLocationData));
						params.add(new BasicNameValuePair("range", range));
						params.add(new BasicNameValuePair("category", category));
						params.add(new BasicNameValuePair("tag", othertag));
						params.add(new BasicNameValuePair("orderby", selectWhichSort));
						params.add(new BasicNameValuePair("page", "" + page));
					} else {
						params.add(new BasicNameValuePair("lbs_ver", "3"));
						params.add(new BasicNameValuePair("lbs", lbsLocationData));
						params.add(new BasicNameValuePair("range", range));
						params.add(new BasicNameValuePair("category", category));
						params.add(new BasicNameValuePair("tag", nowWhichCategory));
						params.add(new BasicNameValuePair("orderby", selectWhichSort));
						params.add(new BasicNameValuePair("page", "" + page));
					}
				} else {
					if (ifSelectSeeMoreCategory) {
						// Joined the same way as the tag in the chosen-city branch.
						StringBuffer sb = new StringBuffer();

						if (categroyRightItem != null) {
							if (categroyRightItem.length > 0) {
								for (int i = 0; i < categroyRightItem.length - 1; i++) {
									if (i > 0) {
										sb.append("-");
										sb.append(categroyRightItem[i]);
										if (i != categroyRightItem.length - 2) {
											sb.append(",");
										}
									}
								}
							}
						}
						othertag = sb.toString();
						params.add(new BasicNameValuePair("city", getSelectedCityCode()));
						params.add(new BasicNameValuePair("district", district));
						params.add(new BasicNameValuePair("category", category));
						params.add(new BasicNameValuePair("tag", othertag));
						params.add(new BasicNameValuePair("orderby", selectWhichSort));
						params.add(new BasicNameValuePair("page", "" + page));
					} else {

						params.add(new BasicNameValuePair("city", getSelectedCityCode()));
						params.add(new BasicNameValuePair("district", district));
						params.add(new BasicNameValuePair("category", category));
						params.add(new BasicNameValuePair("tag", nowWhichCategory));
						params.add(new BasicNameValuePair("orderby", selectWhichSort));
						params.add(new BasicNameValuePair("page", "" + page));
					}

				}
			} else {
				// Main categories and id 0 send no tag.
				if (ifSelectRange) {
					params.add(new BasicNameValuePair("lbs_ver", "3"));
					params.add(new BasicNameValuePair("lbs", lbsLocationData));
					params.add(new BasicNameValuePair("range", range));
					params.add(new BasicNameValuePair("category", category));
					params.add(new BasicNameValuePair("orderby", selectWhichSort));
					params.add(new BasicNameValuePair("page", "" + page));
				} else {
					params.add(new BasicNameValuePair("city", getSelectedCityCode()));
					params.add(new BasicNameValuePair("district", district));
					params.add(new BasicNameValuePair("category", category));
					params.add(new BasicNameValuePair("orderby", selectWhichSort));
					params.add(new BasicNameValuePair("page", "" + page));
				}
			}

		}

		// A new result object for each request; the checks below read only what this call left in
		// it.
		hotpoisBiz = new HotPoisBiz();
		Network.getNetwork(this).httpPostUpdate(url, params, hotpoisBiz);
		if (hotpoisBiz.getError() != null) {
			sendMessage(NETWORK_GET_ERROR, hotpoisBiz.getError().getErrorMessage());
		} else {
			// The distance origin is updated only on refresh, so later pages measure from the same
			// place as page 1.
			if (isRefresh && hotpoisBiz.getHotpois() != null) {

				nowPlace = hotpoisBiz.getHotpois().getPlace();
			}
			// Only a non-empty list counts as data. A missing wrapper, a null vector or zero items
			// all send NO_DATA.
			if (hotpoisBiz.getHotpois() != null && hotpoisBiz.getHotpois().getHotPoisVector() != null
					&& hotpoisBiz.getHotpois().getHotPoisVector().size() > 0) {

				nextpageHotPois = hotpoisBiz.getHotpois().getHotPoisVector();
				sendMessage(REFRESH_FINISH, null);
			} else {

				sendMessage(NO_DATA, null);
			}
		}
	}


	/**
	 * Returns true when the request finished without an error, even if it brought no items, and
	 * false only when the result object reported an error.
	 */
	private boolean getActivitysData(boolean isRefresh, boolean ifSelectSeeMoreCategory, String district) {
		this.networking = true;
		// A refresh restarts at page 1 and fetches fresh location data before the parameters are
		// built.
		if (isRefresh) {
			hotPlaceListCurrentPage = 1;
			if (locationManagerProxy != null) {
				lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
			}

		}

		extendSpace = new CouponPoiExtend();
		String URL_TIPS_SPACE = "http://api.example:" + INFO.HOST_PORT + "/api/explore/surprise.xml";

		boolean result = false;
		SharedPreferences location_share = getSharedPreferences("SETTING_Infos", 0);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ver", "2"));

		// The category label sets the three kind flags: "惊喜" turns on coupon, "活动" activity, and
		// "团购" groupon. Any other label sends none of the three.
		if (nowWhichCategory != null && "惊喜".equals(nowWhichCategory)) {
			params.add(new BasicNameValuePair("coupon", "true"));
			params.add(new BasicNameValuePair("activity", "false"));
			params.add(new BasicNameValuePair("groupon", "false"));
		} else if (nowWhichCategory != null && "活动".equals(nowWhichCategory)) {
			params.add(new BasicNameValuePair("activity", "true"));
			params.add(new BasicNameValuePair("coupon", "false"));
			params.add(new BasicNameValuePair("groupon", "false"));
		} else if (nowWhichCategory != null && "团购".equals(nowWhichCategory)) {
			params.add(new BasicNameValuePair("groupon", "true"));
			params.add(new BasicNameValuePair("coupon", "false"));
			params.add(new BasicNameValuePair("activity", "false"));
		}

		params.add(new BasicNameValuePair("page", "" + hotPlaceListCurrentPage));
		// With another city chosen, only the city code is sent. Otherwise location data is always
		// sent, plus either the range in metres or the city code.
		if ("yes".equals(location_share.getString("change_city", ""))) {
			params.add(new BasicNameValuePair("city", getSelectedCityCode()));

		} else {
			params.add(new BasicNameValuePair("lbs_ver", "3"));
			params.add(new BasicNameValuePair("lbs", lbsLocationData));
			if (ifSelectRange) {
				params.add(new BasicNameValuePair("range", rangDistance));
			} else {
				params.add(new BasicNameValuePair("city", getSelectedCityCode()));

			}
		}
		Network.getNetwork(this).httpPostUpdate(URL_TIPS_SPACE, params, extendSpace);

		if (extendSpace.getError() != null) {
			sendMessage(NETWORK_GET_ERROR, extendSpace.getError().getErrorMessage());

		} else {
			// A refresh appends straight into allExtends, which the refresh callers empty first.
			// Items go in as coupons, then activities, then Poiext entries.
			if (isRefresh) {
				if (extendSpace.getCoupons() != null && extendSpace.getCoupons().getCoupons() != null) {

					for (int i = 0; i < extendSpace.getCoupons().getCoupons().size(); i++) {
						allExtends.add(extendSpace.getCoupons().getCoupons().get(i));
					}
				}
				if (extendSpace.getActivityList() != null && extendSpace.getActivityList().getActivities() != null) {
					for (int i = 0; i < extendSpace.getActivityList().getActivities().size(); i++) {
						allExtends.add(extendSpace.getActivityList().getActivities().get(i));
					}
				}
				if (extendSpace.getPoiexts() != null && extendSpace.getPoiexts().getPoiexts() != null) {

					for (int i = 0; i < extendSpace.getPoiexts().getPoiexts().size(); i++) {
						Poiext nowPoiext = (Poiext) extendSpace.getPoiexts().getPoiexts().get(i);
						allExtends.add(nowPoiext);
					}
				}

				if (allExtends.size() > 0) {
					// Dropping the adapter makes setActivityData build a new one and attach its
					// click listener. This also replaces a place adapter still set on the list.
					mAllActivitiesAdapter = null;

					sendMessage(REFRESH_FINISH, null);

				} else {
					sendMessage(NO_DATA, null);
				}
				// Bitmaps are loaded one at a time off the main thread, with a redraw after each,
				// so rows fill in as images arrive. The loop rechecks the lists each step because
				// extendSpace may be replaced by a later request.
				new Thread() {
					public void run() {
						if (extendSpace.getPoiexts() != null && extendSpace.getPoiexts().getPoiexts() != null) {
							for (int i = 0; extendSpace.getPoiexts() != null
									&& extendSpace.getPoiexts().getPoiexts() != null
									&& i < extendSpace.getPoiexts().getPoiexts().size(); i++) {
								getPoiTypePic((Poiext) extendSpace.getPoiexts().getPoiexts().get(i));
								sendMessage(COUPON_FLUSHPHOTO, null);
							}
						}
					}
				}.start();

			} else {

				// A later page is collected separately and merged on the main thread. An empty
				// page ends paging with COUPON_NO_NEXTPAGE.
				Vector<Object> nextPageExtends = new Vector<Object>();

				if (extendSpace.getCoupons() != null && extendSpace.getCoupons().getCoupons() != null) {
					for (int i = 0; i < extendSpace.getCoupons().getCoupons().size(); i++) {
						nextPageExtends.add(extendSpace.getCoupons().getCoupons().get(i));
					}
				}
				if (extendSpace.getActivityList() != null && extendSpace.getActivityList().getActivities() != null) {
					for (int i = 0; i < extendSpace.getActivityList().getActivities().size(); i++) {
						nextPageExtends.add(extendSpace.getActivityList().getActivities().get(i));
					}
				}
				if (extendSpace.getPoiexts() != null && extendSpace.getPoiexts().getPoiexts() != null) {

					for (int i = 0; i < extendSpace.getPoiexts().getPoiexts().size(); i++) {
						Poiext nowPoiext = (Poiext) extendSpace.getPoiexts().getPoiexts().get(i);
						nextPageExtends.add(nowPoiext);
					}
				}
				if (nextPageExtends != null && nextPageExtends.size() > 0) {
					// Merged on the UI thread, ahead of REFRESH_FINISH, which notifies the adapter.
					final Vector<Object> pageExtends = nextPageExtends;
					handler.post(new Runnable() {
						public void run() {
							ListMergeUtil.mergeCategoryCoupon(pageExtends, allExtends);
						}
					});
					sendMessage(REFRESH_FINISH, null);

				} else {
					sendMessage(COUPON_NO_NEXTPAGE, null);
				}
				new Thread() {
					public void run() {
						if (extendSpace.getPoiexts() != null && extendSpace.getPoiexts().getPoiexts() != null) {

							for (int i = 0; i < extendSpace.getPoiexts().getPoiexts().size(); i++) {
								getPoiTypePic((Poiext) extendSpace.getPoiexts().getPoiexts().get(i));
								sendMessage(COUPON_FLUSHPHOTO, null);
							}
						}
					}
				}.start();

			}

			result = true;
		}
		return result;
	}

	/**
	 * Attaches the bitmap from getPicture for the entry's external image URL; entries without an
	 * External are skipped.
	 */
	private void getPoiTypePic(Poiext nowExt) {
		if(nowExt!=null&&nowExt.getExternal()!=null){
			nowExt.getExternal().setImageBitMap(getPicture(nowExt.getExternal().getImage(), 5, null));
		}
	}

	/**
	 * Runs on the main thread from REFRESH_FINISH. Category icons for this page are fetched in a
	 * background thread, and FLUSH_PLACE_CATEGORY_IMG then redraws the rows.
	 */
	private void setPlaceData(final Vector<Recommend> hotPois) {
		if (hotPois != null) {
			new Thread() {
				public void run() {
					addPlaceCategoryImage(hotPois, 0, hotPois.size());
					sendMessage(FLUSH_PLACE_CATEGORY_IMG, null);
				}
			}.start();
			// Page 1 replaces the adapter and the row click listener; later pages are appended to
			// the existing adapter.
			if (hotPlaceListCurrentPage == 1) {

				placeListViewAdapter = new PlaceListAdapter(this, hotPois);
				placeListView.setAdapter(placeListViewAdapter);
				placeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						// Row taps are ignored while any drop-down panel is open.
						if (!categroy_open && !sort_open && !distance_open) {
							Recommend hotpoi = (Recommend) placeListView.getItemAtPosition(position);
							Poi poi;
							if (hotpoi != null) {

								poi = hotpoi.getPoi();
								if (poi != null) {
									String poiID = poi.getId();
									String address = poi.getAddress();
									Intent intentToDetail = new Intent(CategoryListActivity.this,
											PlaceDetailActivity.class);
									intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiID);
									// A null address is passed as "".
									address = address == null ? "" : address;
									intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", address);
									startActivity(intentToDetail);
								}
							}
						}
					}
				});
			} else {
				placeListViewAdapter.addItems(hotPois);
			}
			// A page of 20 or more items counts as full, and only then is the next-page footer
			// shown, so a shorter page ends paging.
			if (hotPois.size() >= 20) {
				nextPageBar.setVisibility(View.VISIBLE);
				visibleNextPage(0);
			} else {
				nextPageBar.setVisibility(View.GONE);
			}
		}
	}

	private void setActivityData(Vector<Object> actvs) {
		if (actvs != null) {

			// The adapter reads allExtends itself, so after the first build only a redraw is
			// needed. getActivitysData sets it to null on refresh to force a new one.
			if (mAllActivitiesAdapter == null) {
				mAllActivitiesAdapter = new CouponsAndActivityAdapter(this);
				placeListView.setAdapter(mAllActivitiesAdapter);
				placeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> eachAdaper, View arg1, int position, long arg3) {

						Object extendObject = eachAdaper.getItemAtPosition(position);
						// Each item kind opens its own screen. Coupons are opened by id;
						// activities pass id, title, content, image URL and closed state, with
						// nulls sent as "". Poiext entries go through IntentUtil with the External
						// type and are skipped when External is null.
						if (extendObject instanceof Coupon) {
							Intent intentToDetail = new Intent(CategoryListActivity.this,
									CouponNewDetailActivity.class);
							intentToDetail.putExtra("com.quarivio.client.kaikai.couponId", ((Coupon) eachAdaper
									.getItemAtPosition(position)).getId());
							intentToDetail.putExtra("com.quarivio.client.kaikai.from", "");
							startActivity(intentToDetail);

						} else if (extendObject instanceof ActivityDetail) {
							ActivityDetail tempActivity = (ActivityDetail) extendObject;
							Intent intent = new Intent(CategoryListActivity.this, PlaceActivityDetailActivity.class);
							intent.putExtra("id", tempActivity.getId());
							intent.putExtra("title", tempActivity.getTitle() != null ? tempActivity.getTitle() : "");
							intent.putExtra("message", tempActivity.getContent() != null ? tempActivity.getContent()
									: "");
							intent.putExtra("ImageUrl", tempActivity.getImage_url() != null ? tempActivity
									.getImage_url() : "");
							intent.putExtra("state", tempActivity.getClosed() != null ? tempActivity.getClosed() : "");
							startActivity(intent);
						} else if (extendObject instanceof Poiext) {
							Poiext poiext = (Poiext) extendObject;

							External external = poiext.getExternal();
							if (external != null) {
								String poiextId = poiext.getId();
								String type = external.getType();
								Intent intent = IntentUtil.newToPlaceWeiboDetailActive(CategoryListActivity.this,
										poiextId, type);

								startActivity(intent);
								
							}
						}

					}

				});
			} else {
				mAllActivitiesAdapter.notifyDataSetChanged();
			}
			// The size checked is the whole accumulated list passed in, not just the newest page.
			if (actvs.size() >= 20) {
				nextPageBar.setVisibility(View.VISIBLE);
				visibleNextPage(0);
			} else {
				nextPageBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Formats metres. Above 1000 it shows kilometres to two decimals with the km string; otherwise
	 * it shows whole metres, truncated. For example, 1534.0 gives "1.53" plus km, 1000.0 gives
	 * "1000" plus m, and 999.7 gives "999".
	 */
	private String formatDestance(double dou) {
		StringBuffer sb = new StringBuffer();
		if (dou > 1000) {
			double kilometer = dou / 1000;
			String strDistance = String.format("%1$.2f", new Double(kilometer));
			sb.append(strDistance);
			sb.append(getString(R.string.place_home_distance_km));
		} else {
			int result = new Double(dou).intValue();
			sb.append(result);
			sb.append(getString(R.string.place_home_distance_m));
		}
		String distance = sb.toString();
		return distance;
	}

	/**
	 * Loads category icons for items first to first+count, widened by 3 on each side and clamped
	 * to the list. For example, first 0, count 20 and size 20 give begin -3 → 0 and end 23 → 20.
	 * Items that already have an icon are skipped.
	 */
	private void addPlaceCategoryImage(Vector<Recommend> hotPois, int first, int count) {
		if (hotPois == null) {
			return;
		} else {
			int begin = first - 3;
			if (begin < 0) {
				begin = 0;
			}
			int all = hotPois.size();
			int end = first + count + 3;
			if (end > all) {
				end = all;
			}
			String iconurl;
			Poi eachPoi;
			for (int i = begin; i < end; i++) {
				// The size is rechecked each step because the main thread may clear this vector
				// while the loop runs.
				if (i < hotPois.size()) {
					eachPoi = hotPois.get(i).getPoi();
					if (eachPoi != null) {
						if (eachPoi.getCategory_image() == null) {
							iconurl = eachPoi.getCategory_image_url();
							hotPois.get(i).getPoi().setCategory_image(getPicture(iconurl, 1, null));
						}
					}
				}
			}
		}
	}

	/** Private Methods */
	private boolean justIfMainCategory(String category) {
		// Returns true only for the nine listed labels; "全部频道" and any other label, including
		// sub-category names, give false.
		boolean mainCategory = false;
		if (!"全部频道".equals(category)) {
			if ("餐饮美食".equals(category)) {
				mainCategory = true;
			} else if ("休闲娱乐".equals(category)) {
				mainCategory = true;
			} else if ("购物消费".equals(category)) {
				mainCategory = true;
			} else if ("运动健身".equals(category)) {
				mainCategory = true;
			} else if ("生活服务".equals(category)) {
				mainCategory = true;
			} else if ("旅游出行".equals(category)) {
				mainCategory = true;
			} else if ("商住".equals(category)) {
				mainCategory = true;
			} else if ("其它".equals(category)) {
				mainCategory = true;
			} else if ("惊喜".equals(category)) {
				mainCategory = true;
			}
		}
		return mainCategory;
	}

	/**
	 * Maps a top-level label to its id, "0" to "9". An unknown label, such as a sub-category name,
	 * leaves nowWhichCategoryId unchanged, so it keeps the id already set from the left-hand
	 * group.
	 */
	private void setNowWhichCategoryInt(String category) {

		if ("全部频道".equals(category)) {
			nowWhichCategoryId = "0";
		} else if ("餐饮美食".equals(category)) {
			nowWhichCategoryId = "1";
		} else if ("休闲娱乐".equals(category)) {
			nowWhichCategoryId = "2";
		} else if ("购物消费".equals(category)) {
			nowWhichCategoryId = "3";
		} else if ("运动健身".equals(category)) {
			nowWhichCategoryId = "4";
		} else if ("生活服务".equals(category)) {
			nowWhichCategoryId = "5";
		} else if ("旅游出行".equals(category)) {
			nowWhichCategoryId = "6";
		} else if ("商住".equals(category)) {
			nowWhichCategoryId = "7";
		} else if ("其它".equals(category)) {
			nowWhichCategoryId = "8";
		} else if ("惊喜".equals(category)) {
			nowWhichCategoryId = "9";
			lastSutateIsCoupon = true;
		}

	}

	/**
	 * Sets rangDistance for the four distance labels and returns true. "全城" and any district name
	 * return false and keep the last radius. For example, "附近5公里" gives "5000" and true.
	 */
	private boolean justIfSelectRang(String sel) {
		boolean selectRange = true;
		if ("附近500米".equals(sel)) {
			rangDistance = "500";

		} else if ("附近1公里".equals(sel)) {
			rangDistance = "1000";

		} else if ("附近2公里".equals(sel)) {
			rangDistance = "2000";

		} else if ("附近5公里".equals(sel)) {
			rangDistance = "5000";

		} else if ("全城".equals(sel)) {
			selectRange = false;

		} else {
			selectRange = false;
		}
		return selectRange;
	}

	/**
	 * "推荐地点" maps to "default", "热门地点" to "hot" and "附近地点" to "distance"; any other label falls
	 * back to "default".
	 */
	private String justSelectSort(String sor) {
		return "推荐地点".equals(sor) ? "default" : "热门地点".equals(sor) ? "hot" : "附近地点".equals(sor) ? "distance" : "default";
	}

	/** check city are Hot City? @param cityCodeStr @return */
	private boolean isHotCity(String cityCodeStr) {
		// Linear search of the hot-city list by code, returning at the first match.
		boolean result = false;
		ArrayList<City> als = CitysArrayUtil.getHotCitys();
		for (int i = 0; i < als.size(); i++) {
			if (cityCodeStr.equals(als.get(i).getCode())) {
				result = true;
				return result;
			}
		}
		return result;
	}

	/**
	 * Adapter for place rows over a Recommend vector. Binding also reads the activity's nowPlace
	 * and its star drawables.
	 */
	private class PlaceListAdapter extends BaseAdapter {
		private Vector<Recommend> hotPois;
		private LayoutInflater mInflater;

		public PlaceListAdapter(Context context, Vector<Recommend> hotPois) {
			// Keeps the vector it is given, not a copy, and addItems appends later pages to that
			// same vector.
			this.hotPois = hotPois;
			mInflater = LayoutInflater.from(context);
		}

		public void addItems(Vector<Recommend> hotPois) {
			this.hotPois.addAll(hotPois);
			this.notifyDataSetChanged();
		}

		public int getCount() {
			return hotPois == null ? 0 : hotPois.size();
		}

		public Object getItem(int position) {
			// Positions past the end yield null rather than throwing.
			return position < getCount() ? hotPois.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated once and then reused; the ViewHolder stored as the tag saves
			// repeated findViewById calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.listitem_hotplace, null);
				viewHolder = new ViewHolder();

				viewHolder.surpriseImgView = (ImageView) convertView.findViewById(R.id.item_hot_palce_coupon_img);
				viewHolder.placeCategoryImgView = (ImageView) convertView.findViewById(R.id.item_hot_palce_portrait);
				viewHolder.placeCategoryTextView = (TextView) convertView.findViewById(R.id.hot_place_im_text);
				viewHolder.placeNameTxtView = (TextView) convertView.findViewById(R.id.item_hot_place_name);
				viewHolder.placeFavorImgView = (ImageView) convertView.findViewById(R.id.item_hot_place_img);
				viewHolder.distanceTxtView = (TextView) convertView.findViewById(R.id.item_hot_place_distance);
				viewHolder.visitorNamesTxtView = (TextView) convertView.findViewById(R.id.item_hot_place_visitor);
				viewHolder.recmdTipTextView = (TextView) convertView.findViewById(R.id.item_hot_place_tips);
				viewHolder.visitorNamesView = convertView.findViewById(R.id.item_hot_place_visitor_view);
				viewHolder.recmdTipView = convertView.findViewById(R.id.item_hot_place_tips_view);
				viewHolder.star1 = (ImageView) convertView.findViewById(R.id.hot_place_star_1);
				viewHolder.star2 = (ImageView) convertView.findViewById(R.id.hot_place_star_2);
				viewHolder.star3 = (ImageView) convertView.findViewById(R.id.hot_place_star_3);
				viewHolder.star4 = (ImageView) convertView.findViewById(R.id.hot_place_star_4);
				viewHolder.star5 = (ImageView) convertView.findViewById(R.id.hot_place_star_5);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Recommend hotpoi = (Recommend) getItem(position);
			bindData(viewHolder, hotpoi);

			return convertView;
		}

		private void bindData(ViewHolder viewHolder, Recommend hotpoi) {

			Poi poi = hotpoi.getPoi();
			if (poi != null) {
				fillStar(viewHolder, poi);
				// A stock drawable is shown until addPlaceCategoryImage has attached the bitmap.
				if (poi.getCategory_image() != null && !"".equals(poi.getCategory_image())) {
					viewHolder.placeCategoryImgView.setImageBitmap(poi.getCategory_image());
				} else {
					viewHolder.placeCategoryImgView.setImageResource(R.drawable.shout_poi_pic);
				}

				String name = poi.getName();
				if (name != null && !"".equals(name)) {
					viewHolder.placeNameTxtView.setText(name);
				} else {
					viewHolder.placeNameTxtView.setText("");
				}

				// The distance is measured from the place returned with page 1 of the last
				// refresh.
				if (nowPlace != null) {
					double dis = SomeUtil.getDistance(nowPlace.getLat(), nowPlace.getLon(), poi.getLat(), poi.getLon());
					viewHolder.distanceTxtView.setText(formatDestance(dis));
				} else {
					viewHolder.distanceTxtView.setText("");
				}
				// The surprise badge shows only when the extend-icon flag is non-null and true.
				if (poi.getExtend_icon() != null && poi.getExtend_icon() && !"".equals(poi.getExtend_icon())) {
					viewHolder.surpriseImgView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.surpriseImgView.setVisibility(View.GONE);
				}
			}

			// These two views are always hidden in this list.
			viewHolder.placeFavorImgView.setVisibility(View.GONE);
			viewHolder.placeCategoryTextView.setVisibility(View.GONE);
			Visitors visitros = hotpoi.getVisitors();
			// Shows up to three visitor names joined by "、", ending in " .. 来过这儿" when there are
			// more than three and in " 来过这儿" otherwise. For example, A, B, C, D gives "A、B、C ..
			// 来过这儿", and A, B gives "A、B 来过这儿".
			if (visitros != null && visitros.getVisitorsVector() != null && visitros.getVisitorsVector().size() > 0) {
				String allName = "";
				for (int i = 0; i < visitros.getVisitorsVector().size(); i++) {

					if (i < 3) {
						allName += ((Visitor) visitros.getVisitorsVector().get(i)).getScreen_name();
						if (i < visitros.getVisitorsVector().size() - 1 && i < 2) {
							allName += "、";
						}
					} else {
						break;
					}
				}
				if (visitros.getVisitorsVector().size() > 3) {
					viewHolder.visitorNamesTxtView.setText(allName + " .. 来过这儿");
				} else {
					viewHolder.visitorNamesTxtView.setText(allName + " 来过这儿");
				}
				viewHolder.visitorNamesView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.visitorNamesView.setVisibility(View.GONE);
			}

			// The recommendation text wins. Otherwise the first tip's text is used, and with
			// neither the tip area is hidden.
			String textStr = hotpoi.getText();
			if (textStr != null && !"".equals(textStr)) {
				viewHolder.recmdTipTextView.setText(textStr);
				viewHolder.recmdTipView.setVisibility(View.VISIBLE);
			} else {
				Statuses tips = hotpoi.getTips();
				if (tips != null && tips.getStatuses().size() > 0) {
					String tip = ((Status) tips.getStatuses().get(0)).getText();
					viewHolder.recmdTipTextView.setText(tip);
					viewHolder.recmdTipView.setVisibility(View.VISIBLE);
				} else {
					viewHolder.recmdTipView.setVisibility(View.GONE);
				}
			}

		}

	}

	/**
	 * Cached child views of one listitem_hotplace row.
	 */
	private class ViewHolder {
		public ImageView placeCategoryImgView;
		public TextView placeCategoryTextView;
		public TextView placeNameTxtView;
		public ImageView placeFavorImgView;
		public TextView distanceTxtView;
		public TextView visitorNamesTxtView;
		public View visitorNamesView;
		public TextView recmdTipTextView;
		public View recmdTipView;
		public ImageView surpriseImgView;
		public ImageView star1;
		public ImageView star2;
		public ImageView star3;
		public ImageView star4;
		public ImageView star5;

	}

	/**
	 * The star value counts half stars from 0 to 10. Star n is full when the value is at least 2n,
	 * half when it equals 2n-1, and empty otherwise. For example, "7" gives full, full, full,
	 * half, empty. A null, empty or "0" value shows five empty stars.
	 */
	private void fillStar(CategoryListActivity.ViewHolder viewHolder, Poi poi) {
		String starStr = poi.getStar();
		if (starStr != null && !("".equals(starStr))) {
			int starCount = Integer.parseInt(starStr);
			if (starCount != 0) {
				viewHolder.star1.setImageDrawable(starCount >= 2 ? fullStar : starCount == 1 ? halfStar : emptyStar);
				viewHolder.star2.setImageDrawable(starCount >= 4 ? fullStar : starCount == 3 ? halfStar : emptyStar);
				viewHolder.star3.setImageDrawable(starCount >= 6 ? fullStar : starCount == 5 ? halfStar : emptyStar);
				viewHolder.star4.setImageDrawable(starCount >= 8 ? fullStar : starCount == 7 ? halfStar : emptyStar);
				viewHolder.star5.setImageDrawable(starCount >= 10 ? fullStar : starCount == 9 ? halfStar : emptyStar);

			} else {
				viewHolder.star1.setImageDrawable(emptyStar);
				viewHolder.star2.setImageDrawable(emptyStar);
				viewHolder.star3.setImageDrawable(emptyStar);
				viewHolder.star4.setImageDrawable(emptyStar);
				viewHolder.star5.setImageDrawable(emptyStar);

			}
		} else {
			viewHolder.star1.setImageDrawable(emptyStar);
			viewHolder.star2.setImageDrawable(emptyStar);
			viewHolder.star3.setImageDrawable(emptyStar);
			viewHolder.star4.setImageDrawable(emptyStar);
			viewHolder.star5.setImageDrawable(emptyStar);
		}

	}

	/**
	 * Adapter over the activity's allExtends vector; items are read straight from it, so changes
	 * there show after notifyDataSetChanged.
	 */
	private class CouponsAndActivityAdapter extends BaseAdapter {
		private LayoutInflater nearbyCouponsInflater;

		public CouponsAndActivityAdapter(Context context) {
			nearbyCouponsInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return allExtends.size();
		}

		public Object getItem(int position) {
			return allExtends.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are inflated afresh on every call. Coupon and activity items use
		 * listitem_preferential and Poiext items use inflater_poiext; any other item returns
		 * convertView unchanged.
		 */
		public View getView(int position, View convertView2, ViewGroup parent) {
			View view = convertView2;
			Object extendObject = (Object) getItem(position);
			if (extendObject instanceof Coupon) {
				final Coupon tempCoupon = (Coupon) extendObject;
				view = nearbyCouponsInflater.inflate(R.layout.listitem_preferential, null);
				TextView contentTextView = (TextView) view.findViewById(R.id.preferential_tv_content);
				contentTextView.setText(tempCoupon.getMessage());
				TextView addressTextView = (TextView) view.findViewById(R.id.preferential_tv_placename);
				addressTextView.setText(tempCoupon.getPoi_name());

				final String poiId = tempCoupon.getPoi_id();
				final String poiName = tempCoupon.getPoi_name();
				// Tapping the place name opens that place's details directly, separately from the
				// row click set up in setActivityData.
				addressTextView.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						Intent intentToDetail = new Intent(CategoryListActivity.this, PlaceDetailActivity.class);
						intentToDetail.putExtra("from", "place");
						intentToDetail.putExtra("com.quarivio.client.kaikai.from", "other");
						intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
						intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
						intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", "");
						startActivity(intentToDetail);
					}
				});
			} else if (extendObject instanceof ActivityDetail) {
				ActivityDetail tempCoupon = (ActivityDetail) extendObject;
				view = nearbyCouponsInflater.inflate(R.layout.listitem_preferential, null);
				TextView contentTextView = (TextView) view.findViewById(R.id.preferential_tv_content);
				contentTextView.setText(tempCoupon.getContent());
				TextView addressTextView = (TextView) view.findViewById(R.id.preferential_tv_placename);
				addressTextView.setText(tempCoupon.getTitle());

				ImageView couponIcon = (ImageView) view.findViewById(R.id.counp_image);
				// Activity rows reuse the coupon layout with a different icon.
				couponIcon.setBackgroundResource(R.drawable.cou_activity);

			} else if (extendObject instanceof Poiext) {
				final Poiext tempPoiext = (Poiext) extendObject;
				view = nearbyCouponsInflater.inflate(R.layout.inflater_poiext, null);
				if (tempPoiext != null) {
					// initial poiName
					((TextView) view.findViewById(R.id.poi_name)).setText(tempPoiext.getPoi_name());
					// intial poiext message
					((TextView) view.findViewById(R.id.poiext_message)).setText(tempPoiext.getMessage());
					// initial poiext picture
					if (tempPoiext.getExternal() != null && tempPoiext.getExternal().getImageBitMap() != null) {
						((ImageView) view.findViewById(R.id.poiext_have_image)).setImageBitmap(tempPoiext
								.getExternal().getImageBitMap());
					} else {
						// initial when no picture and nothitng
						((ImageView) view.findViewById(R.id.poiext_have_image)).setImageDrawable(getResources()
								.getDrawable(R.drawable.preview_placeholder));
					}

					// initial who made this poiext
					if (tempPoiext.getExternal() != null) {
						((TextView) view.findViewById(R.id.poiext_source)).setText(tempPoiext.getExternal().getName());
					}

					// initial created_at time
					if (tempPoiext.getCreate_at() != null && tempPoiext.getCreate_at().length() > 0) {
						((TextView) view.findViewById(R.id.poiext_time)).setText(" | "
								+ SomeUtil.getTimeOffset(tempPoiext.getCreate_at()));
					}

					// Poiext rows set their own click listener; when External is null, the type
					// "tuangou" is sent.
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(CategoryListActivity.this, PlaceWeiboDetailActive.class);
							intent.putExtra("type", tempPoiext.getExternal() != null ? tempPoiext.getExternal().getType() : "tuangou");
							intent.putExtra("id", tempPoiext.getId());
							startActivity(intent);

						}

					});
				}
			}

			return view;
		}
	}

	/** spinder */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through onBackPressed so that an open panel closes first; other keys go to the
		// superclass.
		boolean consumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			consumed = true;
		} else {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}

	@Override
	public void onBackPressed() {
		// Closes at most one panel per press, checking category, then sort, then area; only when
		// all are closed does the screen finish.
		if (categroy_open) {
			categroyTextView.setTextColor(getResources().getColor(R.color.black));
			categroy_layout.startAnimation(spinderOutAnimation);
			categroy_layout.setVisibility(View.GONE);
			categroy_open = false;
		} else if (sort_open) {
			sortTextView.setTextColor(getResources().getColor(R.color.black));
			sort_layout.startAnimation(spinderOutAnimation);
			sort_layout.setVisibility(View.GONE);
			sort_open = false;

		} else if (distance_open) {
			distanceTextView.setTextColor(getResources().getColor(R.color.black));
			distance_layout.startAnimation(spinderOutAnimation);
			distance_layout.setVisibility(View.GONE);
			distance_open = false;

		} else {
			finish();
		}
	}

	/**
	 * Rebuilds both area lists each time the panel opens. The left groups are "附近" and "商圈", or
	 * only "商圈" for another city, highlighted at distanceCurrentLeftInt; the right items for that
	 * group are highlighted at the current district.
	 */
	private void showDistanceSpinder() {
		ListView lv_group = (ListView) findViewById(R.id.distance_lvGroup);
		ListView rv_group = (ListView) findViewById(R.id.distance_riGroup);
		String city = getSelectedCity();
		String cityCode = getSelectedCityCode();
		String[] lefts;
		if (beenSelectOtherCity) {
			lefts = new String[] { "商圈" };
		} else {
			lefts = new String[] { "附近", "商圈" };
		}
		final GroupLeftAdapter groupAdapter = new GroupLeftAdapter(CategoryListActivity.this, lefts);
		groupAdapter.setCurrentSelect(distanceCurrentLeftInt);

		if (beenSelectOtherCity) {
			distanceRightItem = CategoryArrayUtil.getDistrictArray(CategoryListActivity.this, city, cityCode);
		} else {
			if (distanceCurrentLeftInt == 0) {
				distanceRightItem = getResources().getStringArray(R.array.distance_normal);
			} else if (distanceCurrentLeftInt == 1) {
				distanceRightItem = CategoryArrayUtil.getDistrictArray(CategoryListActivity.this, city, cityCode);
			}
		}
		final GroupRightAdapter rightAdapter = new GroupRightAdapter(CategoryListActivity.this, distanceRightItem);
		// A district label not found in the right list highlights index 0.
		rightAdapter.setCurrentSelect(findDistanceRightSideSelected(nowWhichDistrict));
		lv_group.setAdapter(groupAdapter);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				groupAdapter.setCurrentSelect(position);
				groupAdapter.notifyDataSetChanged();
				// Switching groups only swaps the right list; nothing is committed until a right
				// item is tapped.
				setDistanceRightVelue(position, rightAdapter);
			}
		});

		rv_group.setAdapter(rightAdapter);
		rv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				distance_layout.startAnimation(spinderOutAnimation);
				distance_layout.setVisibility(View.GONE);
				distance_open = false;
				// The panel closes either way; while a request runs, the pick is dropped with a
				// toast.
				if (networking) {
					Toast.makeText(CategoryListActivity.this, "网络请求正在进行，请稍后", Toast.LENGTH_LONG).show();
				} else {

					if (distanceRightItem != null) {
						if (distanceRightItem.length > 0) {
							distanceTextView.setText(distanceRightItem[position]);
							// The left group is committed only here, together with the right item.
							distanceCurrentLeftInt = groupAdapter.getCurrentSelect();
						}
					}
					distanceTextView.setTextColor(getResources().getColor(R.color.black));
					distanceClick(distanceRightItem[position]);
				}

			}
		});

	}

	/**
	 * The left list comes from CategoryArrayUtil with "全部频道", and the stored id picks the
	 * highlighted group. Ids map to positions 0→0, 1→1, 2→2, 3→3, 4→6, 5→4, 6→5, the reverse of
	 * findLeftSideSelectedCategroyInt. Ids 7 to 9 match none of these, so currentLeftInt keeps its
	 * previous value and the right list is built from nowWhichCategory.
	 */
	private void showCategroySpinder() {

		ListView lv_group = (ListView) findViewById(R.id.lvGroup);
		ListView rv_group = (ListView) findViewById(R.id.riGroup);
		String city = getSelectedCity();
		String cityCode = getSelectedCityCode();
		String category = nowWhichCategory;

		String[] lefts = CategoryArrayUtil.getCategoryArray(CategoryListActivity.this, city, cityCode, "全部频道");
		final GroupLeftAdapter groupAdapter = new GroupLeftAdapter(CategoryListActivity.this, lefts);
		int cateInt = Integer.parseInt(nowWhichCategoryId);
		if (cateInt == 0) {
			groupAdapter.setCurrentSelect(0);
			currentLeftInt = 0;
			category = "全部频道";
		} else if (cateInt == 1) {
			groupAdapter.setCurrentSelect(1);
			currentLeftInt = 1;
			category = "餐饮美食";
		} else if (cateInt == 2) {
			groupAdapter.setCurrentSelect(2);
			currentLeftInt = 2;
			category = "休闲娱乐";
		} else if (cateInt == 3) {
			groupAdapter.setCurrentSelect(3);
			currentLeftInt = 3;
			category = "购物消费";
		} else if (cateInt == 4) {
			groupAdapter.setCurrentSelect(6);
			currentLeftInt = 6;
			category = "运动健身";
		} else if (cateInt == 5) {
			groupAdapter.setCurrentSelect(4);
			currentLeftInt = 4;
			category = "生活服务";
		} else if (cateInt == 6) {
			groupAdapter.setCurrentSelect(5);
			currentLeftInt = 5;
			category = "旅游出行";
		}
		// "全部频道" gets a one-item right list holding itself.
		if ("全部频道".equals(category)) {
			categroyRightItem = new String[] { "全部频道" };
		} else {
			categroyRightItem = CategoryArrayUtil.getCategoryArray(CategoryListActivity.this, city, cityCode, category);
		}
		final GroupRightAdapter rightAdapter = new GroupRightAdapter(CategoryListActivity.this, categroyRightItem);
		rightAdapter.setCurrentSelect(findRightSideSelected(nowWhichCategory));
		lv_group.setAdapter(groupAdapter);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				groupAdapter.setCurrentSelect(position);
				groupAdapter.notifyDataSetChanged();

				setRightVelue(position, rightAdapter);
			}
		});

		rv_group.setAdapter(rightAdapter);
		rv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				categroy_layout.startAnimation(spinderOutAnimation);
				categroy_layout.setVisibility(View.GONE);
				categroy_open = false;
				if (networking) {
					Toast.makeText(CategoryListActivity.this, "网络请求正在进行，请稍后", Toast.LENGTH_LONG).show();
				} else {

					if (categroyRightItem != null) {
						if (categroyRightItem.length > 0) {
							categroyTextView.setText(categroyRightItem[position]);
							// The id comes from the left group, not the right label, so a
							// sub-category pick keeps its group's id.
							CategoryListActivity.this.nowWhichCategoryId = findLeftSideSelectedCategroyInt(groupAdapter
									.getCurrentSelect());
							currentLeftInt = groupAdapter.getCurrentSelect();
						}
					}
					categroyTextView.setTextColor(getResources().getColor(R.color.black));
					categoryClick(categroyRightItem[position]);
				}
			}
		});
	}

	/**
	 * A single list from R.array.sort_normal, highlighted by the current sort label.
	 */
	private void showSortSpinder() {
		ListView lv_group = (ListView) findViewById(R.id.sort_group);

		final String[] sortItems = getResources().getStringArray(R.array.sort_normal);
		final GroupSortAdapter groupAdapter = new GroupSortAdapter(CategoryListActivity.this, sortItems);
		groupAdapter.setCurrentSelect(nowWhichSort);
		lv_group.setAdapter(groupAdapter);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				sort_layout.startAnimation(spinderOutAnimation);
				sort_layout.setVisibility(View.GONE);
				sort_open = false;
				if (networking) {
					Toast.makeText(CategoryListActivity.this, "网络请求正在进行，请稍后", Toast.LENGTH_LONG).show();
				} else {

					sortTextView.setText(sortItems[position]);
					sortTextView.setTextColor(getResources().getColor(R.color.black));
					sortClick(sortItems[position]);
				}

			}
		});
	}

	/**
	 * Refills the right list for left group count. The highlight is cleared (-1) unless count is
	 * the committed group, in which case the current district is highlighted.
	 */
	private void setDistanceRightVelue(int count, GroupRightAdapter riA) {
		String city = getSelectedCity();
		String cityCode = getSelectedCityCode();
		if (beenSelectOtherCity) {
			distanceRightItem = CategoryArrayUtil.getDistrictArray(CategoryListActivity.this, city, cityCode);
		} else {

			if (count == 0) {
				distanceRightItem = getResources().getStringArray(R.array.distance_normal);
			} else if (count == 1) {
				distanceRightItem = CategoryArrayUtil.getDistrictArray(CategoryListActivity.this, city, cityCode);
			}
		}
		riA.setList(distanceRightItem);
		if (count != distanceCurrentLeftInt) {
			riA.setCurrentSelect(-1);
		} else {
			riA.setCurrentSelect(findDistanceRightSideSelected(nowWhichDistrict));
		}
		riA.notifyDataSetChanged();
	}

	/**
	 * Maps the left position to its group label in the same order as
	 * findLeftSideSelectedCategroyInt: 4 "生活服务", 5 "旅游出行", 6 "运动健身". Position 0, or any position
	 * above 6, means "全部频道".
	 */
	private void setRightVelue(int count, GroupRightAdapter riA) {
		String category = "全部频道";
		if (count == 1) {
			category = "餐饮美食";
		} else if (count == 2) {
			category = "休闲娱乐";
		} else if (count == 3) {
			category = "购物消费";
		} else if (count == 4) {
			category = "生活服务";
		} else if (count == 5) {
			category = "旅游出行";
		} else if (count == 6) {
			category = "运动健身";
		}
		String city = getSelectedCity();
		String cityCode = getSelectedCityCode();
		if ("全部频道".equals(category)) {
			categroyRightItem = new String[] { "全部频道" };
		} else {
			categroyRightItem = CategoryArrayUtil.getCategoryArray(CategoryListActivity.this, city, cityCode, category);
		}
		riA.setList(categroyRightItem);
		if (count != currentLeftInt) {
			riA.setCurrentSelect(-1);
		} else {
			riA.setCurrentSelect(findRightSideSelected(nowWhichCategory));
		}
		riA.notifyDataSetChanged();

	}

	/**
	 * Exact match by label, returning 0 when nothing matches so the first item is highlighted. It
	 * relies on categroyRightItem having been set, which showCategroySpinder and setRightVelue do
	 * before calling it.
	 */
	private int findRightSideSelected(String select) {
		for (int i = 0; i < categroyRightItem.length; i++) {
			if (categroyRightItem[i].equals(select)) {

				return i;
			}
		}
		return 0;
	}

	private int findDistanceRightSideSelected(String select) {
		if (distanceRightItem != null) {
			for (int i = 0; i < distanceRightItem.length; i++) {
				if (distanceRightItem[i].equals(select)) {

					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Left position to category id, e.g. position 4 gives "5" and position 6 gives "4";
	 * out-of-range positions give "0".
	 */
	private String findLeftSideSelectedCategroyInt(int select) {
		return select == 0 ? "0" : select == 1 ? "1" : select == 2 ? "2" : select == 3 ? "3" : select == 4 ? "5"
				: select == 5 ? "6" : select == 6 ? "4" : "0";
	}

	/**
	 * Reloads only when the picked label differs. It then updates the label, id and main flag,
	 * clears both lists, and starts page 1 in the mode the new id selects.
	 */
	private void categoryClick(String selectStr) {
		getSelectedCity();
		getSelectedCityCode();
		if (networking) {
			Toast.makeText(CategoryListActivity.this, "网络请求正在进行，请稍后", Toast.LENGTH_LONG).show();
		} else {
			String str = selectStr;
			if (!(nowWhichCategory.equals(str))) {
				nowWhichCategory = str;
				setNowWhichCategoryInt(str);

				topProgressBar.setVisibility(View.VISIBLE);
				nextPageBar.setVisibility(View.GONE);
				if (nextpageHotPois != null) {
					nextpageHotPois.clear();
				}
				if (placeListViewAdapter != null) {
					placeListViewAdapter.notifyDataSetChanged();
				}
				if (allExtends != null) {
					allExtends.clear();
				}
				if (mAllActivitiesAdapter != null) {
					mAllActivitiesAdapter.notifyDataSetChanged();
				}
				ifSelectMainCategory = justIfMainCategory(str);
				boolean ifSelectSeeMore = false;
				ifBeenSelectMore = false;
				// A label containing "更多" or "其它" turns on the joined-tag mode for this and later
				// requests; any other pick turns it off.
				if ((categroyRightItem != null && str.contains("更多")) || (categroyRightItem != null && str.contains("其它"))) {// "more" or "other" item chosen
					ifSelectSeeMore = true;
					ifBeenSelectMore = true;
				}

				if (Integer.parseInt(nowWhichCategoryId) == 9) {// coupon
					if (beenSelectOtherCity) {

					}
					final boolean ifSelectSeeMoreCategory = ifSelectSeeMore;
					new Thread() {
						public void run() {
							getActivitysData(true, ifSelectSeeMoreCategory, nowWhichDistrict);

						}
					}.start();
				} else {// place

					if ("全部频道".equals(str)) {
						if (lastSutateIsCoupon) {
							lastSutateIsCoupon = false;

						}

					}
					if (ifHotCity) {

					}
					final boolean ifSelectSeeMoreCategory = ifSelectSeeMore;
					new Thread() {
						public void run() {
							getHotPlaceDataPost(true, ifSelectSeeMoreCategory, rangDistance, nowWhichDistrict, Integer
									.parseInt(nowWhichCategoryId), hotPlaceListCurrentPage);
						}
					}.start();
				}
			}
		}
	}

	/**
	 * "附近" itself is refused with a toast. With no district stored yet, the pick is only recorded;
	 * otherwise a different pick updates the range mode and reloads page 1 in the current mode.
	 * For example, "附近1公里" sets rangDistance to "1000" and ifSelectRange to true.
	 */
	private void distanceClick(String selectStr) {
		if (networking) {
			Toast.makeText(CategoryListActivity.this, "网络请求正在进行，请稍后", Toast.LENGTH_LONG).show();
		} else {
			String dis = selectStr;
			if (dis != null && "附近".equals(dis)) {
				Toast.makeText(CategoryListActivity.this, dis + "不作为选项，请重新选择", Toast.LENGTH_LONG).show();
			} else {

				if (nowWhichDistrict == null) {
					nowWhichDistrict = dis;
				} else if (!(nowWhichDistrict.equals(dis))) {
					nowWhichDistrict = dis;
					ifSelectRange = justIfSelectRang(dis);

					topProgressBar.setVisibility(View.VISIBLE);
					nextPageBar.setVisibility(View.GONE);
					// The place list is cleared in both modes, allExtends only in coupon mode.
					if (nextpageHotPois != null) {
						nextpageHotPois.clear();
					}
					if (placeListViewAdapter != null) {
						placeListViewAdapter.notifyDataSetChanged();
					}

					if (Integer.parseInt(nowWhichCategoryId) == 9) {// coupon

						if (allExtends != null) {
							allExtends.clear();
						}
						if (mAllActivitiesAdapter != null) {
							mAllActivitiesAdapter.notifyDataSetChanged();
						}

						new Thread() {
							public void run() {
								getActivitysData(true, ifBeenSelectMore, nowWhichDistrict);
							}
						}.start();
					} else {// place

						new Thread() {
							public void run() {
								getHotPlaceDataPost(true, ifBeenSelectMore, rangDistance, nowWhichDistrict, Integer
										.parseInt(nowWhichCategoryId), hotPlaceListCurrentPage);
							}
						}.start();
					}
				}
			}
		}
	}

	/**
	 * With no stored sort the pick is only recorded. A changed label is mapped through
	 * justSelectSort and page 1 is reloaded; the busy check is done by the sort panel before this
	 * is called.
	 */
	private void sortClick(String sele) {
		String sot = sele;
		if (nowWhichSort == null) {
			nowWhichSort = sot;
		} else if (!(nowWhichSort.equals(sot))) {
			nowWhichSort = sot;
			topProgressBar.setVisibility(View.VISIBLE);
			nextPageBar.setVisibility(View.GONE);
			if (nextpageHotPois != null) {
				nextpageHotPois.clear();
			}
			if (placeListViewAdapter != null) {
				placeListViewAdapter.notifyDataSetChanged();
			}

			selectWhichSort = justSelectSort(sot);

			if (Integer.parseInt(nowWhichCategoryId) == 9) {// coupon
				if (allExtends != null) {
					allExtends.clear();
				}
				if (mAllActivitiesAdapter != null) {
					mAllActivitiesAdapter.notifyDataSetChanged();

				}

				new Thread() {
					public void run() {
						getActivitysData(true, ifBeenSelectMore, nowWhichDistrict);
					}
				}.start();
			} else {// place
				new Thread() {
					public void run() {
						getHotPlaceDataPost(true, ifBeenSelectMore, rangDistance, nowWhichDistrict, Integer
								.parseInt(nowWhichCategoryId), hotPlaceListCurrentPage);
					}
				}.start();
			}
		}
	}
	/** spinder end */

}
