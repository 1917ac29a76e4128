/*
 * Shows search results for either places or tips (short reviews) in two stacked list views, with a
 * pair of tabs to switch between them and a search box to run a new query. Each network search
 * runs on its own worker thread and reports back by sending one of the message codes below. The
 * handler built in onCreate handles those codes on the UI thread, where it fills the adapters,
 * toggles the footer bars and hides the progress bar. Page counters and the result vectors are
 * fields shared between the worker threads and the handler. The "next page" footers load the
 * following page only after a page of at least 20 items has been shown.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.HotPoisSearchBiz;
import com.quarivio.client.kaikai.biz.TipSearch;
import com.quarivio.client.kaikai.common.AbstractListViewHelper;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.common.StatusListViewHelper;
import com.quarivio.client.kaikai.common.StatusOnItemClickListener;
import com.quarivio.client.kaikai.rec.SoundControlRecongnizeListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Place;
import com.quarivio.client.kaikai.vo.Poi;
import com.quarivio.client.kaikai.vo.Recommend;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.Visitor;
import com.quarivio.client.kaikai.vo.Visitors;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CategorySearchResultActivity extends BaseActivityFilter
	{

	/**
	 * Message codes sent by the worker threads and handled in the switch inside onCreate's
	 * handler; for this code the handler shows msg.obj as the error text.
	 */
	private static final int NETWORK_GET_ERROR = 1;

	/**
	 * For this code the handler reads msg.obj as the requested page number in string form, so "1"
	 * means the first page was empty.
	 */
	private static final int POI_NO_DATA = 2;

	private static final int POI_FINISH = 3;

	private static final int TIP_GETDATA_FINISH = 5;

	private static final int TIP_REFRESH_NODATA = 6;

	private static final int TIP_NEXTPAGE_NODATA = 7;

	/**
	 * Sent once tip photos have been fetched, so the tip list redraws with the images.
	 */
	private static final int FLUSH_TIPS_IMG = 8;

	private View addNewPOIBar;

	private View SoundControl;

	/**
	 * Place returned by the last fresh (page 1) POI search; it is the origin for the distance
	 * shown on each row and is kept unchanged while later pages load.
	 */
	private Place nowPlace;

	/**
	 * Latest page of places from the server; set to null at the start of each request and left
	 * null when the request fails or finds nothing.
	 */
	private Vector<Recommend> nextpageHotPois;

	private EditText searchEt;

	private View searchButton;

	private ListView placeListView;

	private View nextPageBar;

	private View nextPageBarTip;

	/**
	 * Address passed to the add-place screen; a null value is sent as an empty string.
	 */
	public static String addressStr = "";

	private Drawable fullStar;

	private Drawable halfStar;

	private Drawable emptyStar;

	private View selectPoiSearch;

	private View selectTipSearch;

	/**
	 * Every tip shown so far; later pages are appended to it in setTipData.
	 */
	private Vector<Status> pageTips;

	/**
	 * Latest page of tips from a next-page request; null while a request runs or when it found
	 * nothing.
	 */
	private Vector<Status> nextpageTips;

	private static final int FLUSH_PLACE_CATEGORY_IMG = 4;

	private TipSearch tipSearch;

	private String fromUi;

	private String keyword;

	/**
	 * Current mode: onCreate treats "tip" as tips and anything else as places, while the tab
	 * listeners set it to "poi" or "tip".
	 */
	private String searchType;

	private PlaceListAdapter poiListViewAdapter;

	private StatusListAdapter tipListViewAdapter;

	/**
	 * Keyword highlighted in place names; updated each time a place search starts.
	 */
	private String poiKeyword;

	/**
	 * Location ticket sent with place searches and handed to the add-place screen; it starts empty
	 * and is refreshed only on page 1 searches when a location proxy exists.
	 */
	private String dataByte = "";

	/**
	 * One-based page of the place list; a next-page load bumps it before the request and rolls it
	 * back when nothing comes back.
	 */
	private int hotPlaceListCurrentPage = 1;

	private int tipsListCurrentPage = 1;

	private ProgressBar topProgressBar;

	/**
	 * True while a request is in flight; it starts true so a search tap is ignored until
	 * onCreate's first search reports back. Every result message handled below sets it back to
	 * false.
	 */
	private boolean networking = true;

	/**
	 * Context-menu helper for the tip list; it is built only when tip mode is set up, either in
	 * onCreate or on the first tap of the tip tab.
	 */
	private AbstractListViewHelper tipListViewHelper;

	private ListView tipListView;

	/**
	 * Lets the first tap on either tab run one automatic search for the starting keyword; after
	 * that, switching tabs shows the other list without searching.
	 */
	private boolean autoSearchLoc = true;

	private View back;

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);

		// The launching intent must carry extras; getExtras returns null when it has none, and the
		// next line would then throw.
		final Bundle extras = getIntent().getExtras();
		keyword = extras.getString("kai.keyword");
		searchType = extras.getString("kai.searchtype");
		fromUi = extras.getString("kai.fromui");
		setContentView(R.layout.category_search_result);
		fullStar = getResources().getDrawable(R.drawable.hot_star_full);
		halfStar = getResources().getDrawable(R.drawable.hot_star_half);
		emptyStar = getResources().getDrawable(R.drawable.hot_star_empty);
		searchEt = (EditText) findViewById(R.id.place_search_et);
		searchEt.setText(keyword);
		// The Enter key arrives as IME_NULL and runs the same path as tapping the search button;
		// returning false leaves the default key handling in place.
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{

		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			    {
			    if (actionId == EditorInfo.IME_NULL)
				    {
					searchButton.performClick();
				    }
			    return false;
			    }
			});
		((TextView) findViewById(R.id.function_name)).setText("搜索结果");
		// Every view update that follows a network call happens here on the UI thread, because the
		// searches run on plain worker threads.
		handler = new Handler()
			{

				@Override
				public void handleMessage(android.os.Message msg)
				{
					switch (msg.what)
						{
						case NETWORK_GET_ERROR:
							// Any result or error ends the request, so the flag is cleared first
							// and the search button works again.
							networking = false;
							topProgressBar.setVisibility(View.GONE);
							Toast.makeText(CategorySearchResultActivity.this,
								(String) msg.obj,
								Toast.LENGTH_LONG).show();
							break;
						case POI_NO_DATA:
							networking = false;
							topProgressBar.setVisibility(View.GONE);
							// With no results on page 1 (the page asked for, sent with the message),
							// an empty adapter replaces the old rows and the add-place bar is
							// offered. On a later page only the next-page bar is hidden.
							if ("1".equals(msg.obj))
								{
									Toast.makeText(
										CategorySearchResultActivity.this,
										"在当前城市没有满足条件的内容",
										Toast.LENGTH_LONG).show();
									poiListViewAdapter =
										new PlaceListAdapter(
											CategorySearchResultActivity.this,
											new Vector<Recommend>());
									placeListView
										.setAdapter(poiListViewAdapter);
									nextPageBar.setVisibility(View.GONE);
									addNewPOIBar.setVisibility(View.VISIBLE);;
								}
							else
								{
									Toast.makeText(
										CategorySearchResultActivity.this,
										"没有下一页",
										Toast.LENGTH_LONG).show();
									nextPageBar.setVisibility(View.GONE);
								}
							break;
						// A fresh tip search with no results keeps the current tip rows and only
						// shows a toast.
						case TIP_REFRESH_NODATA:
							networking = false;
							Toast.makeText(CategorySearchResultActivity.this,
								"在当前城市没有满足条件的内容",
								Toast.LENGTH_LONG).show();
							topProgressBar.setVisibility(View.GONE);
							break;
						// A place page arrived: setPoiData either replaces the list (page 1) or
						// appends to it, then the add-place footer is offered under the results.
						case POI_FINISH:
							networking = false;
							setPoiData(nextpageHotPois);
							addNewPOIBar.setVisibility(View.VISIBLE);
							topProgressBar.setVisibility(View.GONE);
							break;
						case FLUSH_PLACE_CATEGORY_IMG:
							if (poiListViewAdapter != null)
								poiListViewAdapter.notifyDataSetChanged();
							break;
						// Used both for a fresh tip search and for a next page; setTipData tells
						// the two apart by tipsListCurrentPage.
						case TIP_GETDATA_FINISH:
							networking = false;
							setTipData();
							topProgressBar.setVisibility(View.GONE);
							break;
						// A next-page tip request found nothing, so the tip footer is hidden and
						// no more pages can be requested until a new search.
						case TIP_NEXTPAGE_NODATA:
							networking = false;
							Toast.makeText(CategorySearchResultActivity.this,
								"没有下一页",
								Toast.LENGTH_LONG).show();
							nextPageBarTip.setVisibility(View.GONE);
							break;
						case FLUSH_TIPS_IMG:
							if (tipListViewAdapter != null)
								tipListViewAdapter.notifyDataSetChanged();
							break;
						}
				}
			};
		back = findViewById(R.id.normal_topbar_back);

		back.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					finish();
				}
			});
		LayoutInflater mInflater =
			LayoutInflater.from(CategorySearchResultActivity.this);
		// The add-place footer opens the add screen, prefilled with the typed text, the located
		// city and coordinates held in static fields of other activities, and the current location
		// ticket.
		addNewPOIBar = mInflater.inflate(R.layout.add_new_poi_bar, null);
		addNewPOIBar.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					String keyw = searchEt.getText().toString();
					Intent intentToPAdd =
						new Intent(CategorySearchResultActivity.this,
							PlaceAddNoMapActivityOne.class);
					intentToPAdd.putExtra(
						"com.quarivio.client.kaikai.address",
						addressStr == null ? "" : addressStr);
					intentToPAdd
						.putExtra(
							"com.quarivio.client.kaikai.city",
							LoginActivity.locateCityName == null ? ""
								: LoginActivity.locateCityName);
					intentToPAdd.putExtra("com.quarivio.client.kaikai.onelat",
						PlaceHomeActivity.lat);
					intentToPAdd.putExtra("com.quarivio.client.kaikai.onelon",
						PlaceHomeActivity.lon);
					intentToPAdd.putExtra("com.quarivio.client.kaikai.lbsdata",
						dataByte);
					intentToPAdd.putExtra("com.quarivio.client.kaikai.keyworld", keyw);
					startActivity(intentToPAdd);
				}
			});
		topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		placeListView = (ListView) findViewById(R.id.category_list);
		tipListView = (ListView) findViewById(R.id.category_list_tip);
		// Both footers are added before any adapter is set, which ListView requires on older
		// platform versions; they start hidden until a full page shows.
		nextPageBar = mInflater.inflate(R.layout.next_page, null);
		nextPageBarTip = mInflater.inflate(R.layout.next_page_t, null);
		placeListView.addFooterView(nextPageBar);
		placeListView.addFooterView(addNewPOIBar);
		tipListView.addFooterView(nextPageBarTip);
		nextPageBar.setVisibility(View.GONE);
		// Next page of places: argument 0 selects the place footer's waiting state (1 is used for
		// tips), and the request runs off the UI thread.
		nextPageBar.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					visibleNextPageWaiting(0);

					new Thread()
						{

							@Override
							public void run()
							{
								getHotPlaceNextPageData();
							}

						}.start();
				}
			});
		nextPageBarTip.setVisibility(View.GONE);
		nextPageBarTip.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					visibleNextPageWaiting(1);

					new Thread()
						{

							@Override
							public void run()
							{
								getTipsNextPageData();
							}

						}.start();
				}
			});
		// Only the list for the starting mode is made visible and wired here; the other one is set
		// up when its tab is tapped.
		if ("tip".equals(searchType))
			{
				tipListView.setVisibility(View.VISIBLE);
				findViewById(R.id.search_result_select_tip).setVisibility(
					View.VISIBLE);;
				tipListViewAdapter = new StatusListAdapter(this);
				tipListViewAdapter.setSearchTipKeyWord(keyword);
				tipListView.setAdapter(tipListViewAdapter);
				tipListView
					.setOnItemClickListener(new StatusOnItemClickListener(
						this));
				tipListViewHelper =
					new StatusListViewHelper(tipListView,
						CategorySearchResultActivity.this);
			}
		else
			{
				poiKeyword = keyword;
				placeListView.setVisibility(View.VISIBLE);
				findViewById(R.id.search_result_select_poi).setVisibility(
					View.VISIBLE);;
				// getItemAtPosition yields null for footer rows, so the null checks skip taps on
				// the footers and only real place rows open the detail screen with the place id
				// and address.
				placeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id)
						{
							Recommend hotpoi =
								(Recommend) placeListView
									.getItemAtPosition(position);
							if (hotpoi != null)
								{
									Poi poi = hotpoi.getPoi();
									if (poi != null)
										{
											String poiID = poi.getId();
											String address = poi.getAddress();
											Intent intentToDetail =
												new Intent(
													CategorySearchResultActivity.this,
													PlaceDetailActivity.class);
											intentToDetail.putExtra(
												"com.quarivio.client.kaikai.PoiId",
												poiID);
											intentToDetail.putExtra(
												"com.quarivio.client.kaikai.poiAddress",
												address == null ? ""
													: address);
											startActivity(intentToDetail);
										}
								}
						}

					});
			}
		// The place tab re-attaches the row click listener on every tap and runs the one-time
		// automatic search with the starting keyword.
		selectPoiSearch = findViewById(R.id.search_option_poi_rl2);
		selectPoiSearch.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					searchType = "poi";
					findViewById(R.id.search_result_select_poi).setVisibility(
						View.VISIBLE);
					findViewById(R.id.search_result_select_tip).setVisibility(
						View.GONE);
					searchEt.setHint("请输入要搜索的地点");
					tipListView.setVisibility(View.GONE);
					placeListView.setVisibility(View.VISIBLE);

					placeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id)
							{
								Recommend hotpoi =
									(Recommend) placeListView
										.getItemAtPosition(position);
								if (hotpoi != null)
									{
										Poi poi = hotpoi.getPoi();
										if (poi != null)
											{
												String poiID = poi.getId();
												String address =
													poi.getAddress();
												Intent intentToDetail =
													new Intent(
														CategorySearchResultActivity.this,
														PlaceDetailActivity.class);
												intentToDetail
													.putExtra(
														"com.quarivio.client.kaikai.PoiId",
														poiID);
												intentToDetail
													.putExtra(
														"com.quarivio.client.kaikai.poiAddress",
														address == null ? ""
															: address);
												startActivity(intentToDetail);
											}
									}
							}

						});
					// Only the first tab switch with a non-empty starting keyword searches;
					// autoSearchLoc is cleared so later switches just toggle visibility.
					if (autoSearchLoc && keyword != null
						&& !"".equals(keyword))
						{
							topProgressBar.setVisibility(View.VISIBLE);

							poiKeyword = keyword;
							autoSearchLoc = false;
							new Thread()
								{

									@Override
									public void run()
									{
										getSearchPlaceData(
											true,
											2000,
											hotPlaceListCurrentPage,
											keyword);
									}

								}.start();

						}
				}
			});
		selectTipSearch = findViewById(R.id.search_option_tip_rl2);
		selectTipSearch.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					searchType = "tip";
					findViewById(R.id.search_result_select_poi).setVisibility(
						View.GONE);
					findViewById(R.id.search_result_select_tip).setVisibility(
						View.VISIBLE);
					searchEt.setHint("请输入要搜索的点评");
					tipListView.setVisibility(View.VISIBLE);
					placeListView.setVisibility(View.GONE);

					// The tip adapter and helper are built only once, since onCreate already built
					// them when it started in tip mode.
					if (tipListViewAdapter == null)
						{
							tipListViewAdapter =
								new StatusListAdapter(
									CategorySearchResultActivity.this);
							tipListViewAdapter.setSearchTipKeyWord(keyword);
							tipListView.setAdapter(tipListViewAdapter);
							tipListView
								.setOnItemClickListener(new StatusOnItemClickListener(
									CategorySearchResultActivity.this));
							tipListViewHelper =
								new StatusListViewHelper(tipListView,
									CategorySearchResultActivity.this);
						}
					if (autoSearchLoc && keyword != null
						&& !"".equals(keyword))
						{
							topProgressBar.setVisibility(View.VISIBLE);

							autoSearchLoc = false;
							new Thread()
								{

									@Override
									public void run()
									{
										searchForTips(
											true,
											getSelectedCityCode(),
											keyword,
											tipsListCurrentPage);
									}

								}.start();

						}
				}
			});
		searchButton = findViewById(R.id.serchbutton_bg);
		searchButton.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					// 隐藏软键盘
					InputMethodManager imm =
						(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
						searchEt.getWindowToken(),
						0);
					// A new search starts only when no request is running; it resets the mode's
					// page counter to 1 and clears the old rows before the thread starts.
					if (!networking)
						{
							topProgressBar.setVisibility(View.VISIBLE);
							// 发起搜索请求
							keyword = searchEt.getText().toString();
							if ("poi"
								.equals(searchType))
								{
									hotPlaceListCurrentPage = 1;
									nextPageBar.setVisibility(View.GONE);
									addNewPOIBar.setVisibility(View.GONE);
									poiKeyword = keyword;

									// After a page 1 result the adapter holds this same Vector, so
									// this clear also empties the shown list, and clearItems then
									// notifies the view.
									if (nextpageHotPois != null)
										nextpageHotPois.clear();
									if (poiListViewAdapter != null)
										{
											poiListViewAdapter.clearItems();
											poiListViewAdapter
												.notifyDataSetChanged();
										}
								}
							else
								{
									tipsListCurrentPage = 1;
									nextPageBarTip.setVisibility(View.GONE);

									// Clearing pageTips empties the tip rows before the new
									// search; the adapter is notified and given the new keyword to
									// highlight.
									if (pageTips != null)
										pageTips.clear();
									if (tipListViewAdapter != null)
										{
											tipListViewAdapter
												.notifyDataSetChanged();
											tipListViewAdapter
												.setSearchTipKeyWord(keyword);
										}
								}
							// The mode is read again on the worker thread, so a tab tap between
							// here and the thread start picks the other search.
							new Thread()
								{

									@Override
									public void run()
									{
										if ("poi"
											.equals(searchType))
											getSearchPlaceData(
												true,
												2000,
												hotPlaceListCurrentPage,
												keyword);
										else
											searchForTips(
												true,
												getSelectedCityCode(),
												keyword,
												tipsListCurrentPage);
									}

								}.start();
						}

				}
			});

		SoundControl = findViewById(R.id.place_search_left_iv);
		SoundControl.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Voice input opens a speech dialog using the 16 kHz rate; the listener gets
					// the search box and button.
					RecognizerDialog iatDialog =
						new RecognizerDialog(
							CategorySearchResultActivity.this, "appid=YOUR_APP_ID");
					iatDialog
						.setListener(new SoundControlRecongnizeListener(
							CategorySearchResultActivity.this, "searchcontrol",
							searchEt, searchButton));
					iatDialog.setEngine("sms", null, null);
					iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
					iatDialog.show();
				}
			});

		// An empty starting keyword shows an idle screen; otherwise the first search for the
		// starting mode runs at once.
		if (keyword != null && "".equals(keyword))
			{
				networking = false;
				topProgressBar.setVisibility(View.GONE);
			}
		else
			{
				new Thread()
					{

						@Override
						public void run()
						{
							if ("poi"
								.equals(searchType))
								getSearchPlaceData(
									true,
									2000,
									hotPlaceListCurrentPage,
									keyword);
							else
								searchForTips(
									true,
									getSelectedCityCode(),
									keyword,
									tipsListCurrentPage);
						}

					}.start();
			}
		}

	/**
	 * Runs on a worker thread. Example: page 1 is shown, the counter becomes 2, and if page 2
	 * fails or is empty nextpageHotPois stays null and the counter goes back to 1, so the next tap
	 * asks for page 2 again.
	 */
	public void getHotPlaceNextPageData()
		{
		hotPlaceListCurrentPage++;

		getSearchPlaceData(false, 2000,
			hotPlaceListCurrentPage, keyword);

		if (nextpageHotPois == null)
			hotPlaceListCurrentPage--;
		}

	/**
	 * Same rollback rule as for places: a null nextpageTips after the request means the page
	 * counter returns to its previous value.
	 */
	public void getTipsNextPageData()
		{
		tipsListCurrentPage++;

		searchForTips(false, getSelectedCityCode(), keyword, tipsListCurrentPage);

		if (nextpageTips == null)
			tipsListCurrentPage--;
		}

	/**
	 * The tip helper builds the context menu before the default menu code runs.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu ctxtMenu, View sourceView,
			ContextMenu.ContextMenuInfo info)
		{
		tipListViewHelper.onCreateContextMenu(ctxtMenu, sourceView, info);
		super.onCreateContextMenu(ctxtMenu, sourceView, info);
		}

	/**
	 * The tip helper gets the first chance at a menu choice; only items it does not handle fall
	 * through to the default code.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
		{
		if (!tipListViewHelper.onContextItemSelected(item))
			return super.onContextItemSelected(item);
		else
			return true;
		}

	/**
	 * Posts a place search for the selected city, query and page, then reports POI_FINISH with the
	 * rows in nextpageHotPois, POI_NO_DATA with the page number, or NETWORK_GET_ERROR with the
	 * message. The range argument is not used in the request.
	 */
	private void getSearchPlaceData(boolean isRefresh, int range, int page,
			String searchKey)
		{
		// A new location ticket is fetched only for page 1 searches; later pages reuse the ticket
		// from the first page.
		if (isRefresh && locationManagerProxy != null)
			dataByte = locationManagerProxy.requestLbsCipherTicket();

		// Cleared before the request so callers can read null as "nothing new arrived", whether
		// from an error or from an empty page.
		nextpageHotPois = null;
		String url =
			"http://api.example:" + INFO.HOST_PORT
				+ "/api/explore/poisearch.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs
			.add(new BasicNameValuePair("city", getSelectedCityCode()));
		nameValuePairs.add(new BasicNameValuePair("query", searchKey));
		nameValuePairs.add(new BasicNameValuePair("lbs_ver", "3"));
		nameValuePairs.add(new BasicNameValuePair("lbs", dataByte));
		nameValuePairs.add(new BasicNameValuePair("page", page + ""));

		HotPoisSearchBiz hotPoisSearchBiz = new HotPoisSearchBiz();

		Network.getNetwork(this).httpPostUpdate(url, nameValuePairs,
			hotPoisSearchBiz);
		if (hotPoisSearchBiz.getError() != null)
			{
				sendMessage(NETWORK_GET_ERROR, hotPoisSearchBiz.getError()
					.getErrorMessage());
			}
		else
			{
				// Only a fresh search updates the reference place, so distances on appended pages
				// are measured from the same point.
				if (isRefresh && hotPoisSearchBiz.getHotpois() != null)
					{
						nowPlace = hotPoisSearchBiz.getHotpois().getPlace();
					}
				if (hotPoisSearchBiz.getHotpois() != null
					&& hotPoisSearchBiz.getHotpois().getHotPoisVector() != null
					&& hotPoisSearchBiz.getHotpois().getHotPoisVector().size() > 0)
					{
						nextpageHotPois =
							hotPoisSearchBiz.getHotpois().getHotPoisVector();
						sendMessage(POI_FINISH, null);
					}
				else
					sendMessage(POI_NO_DATA, String.valueOf(page));
			}
		}

	/**
	 * Runs a tip search as a GET request; fresh results go to pageTips and next-page results go to
	 * nextpageTips, and both report TIP_GETDATA_FINISH, while empty results send a code that
	 * depends on isRefresh.
	 */
	private void searchForTips(boolean isRefresh, String city, String query,
			int page)
		{
		String encodeQuery;
		try
			{
				// UTF-8 encoding keeps spaces and non-ASCII text valid in the query string; if the
				// encoding is refused, the raw query is used instead.
				encodeQuery = URLEncoder.encode(query, "UTF-8");
			}
		catch (UnsupportedEncodingException e1)
			{
				encodeQuery = query;
			}
		nextpageTips = null;
		// A fresh search always counts as page 1, so setTipData replaces the list rather than
		// appending.
		if (isRefresh)
			tipsListCurrentPage = 1;
		// Only the query is encoded; the city code and page go into the URL as they are.
		String url =
			"http://api.example:" + INFO.HOST_PORT
				+ "/api/tips/search.xml" + "?city=" + city + "&query="
				+ encodeQuery + "&page=" + page;
		tipSearch = new TipSearch();

		Network.getNetwork(this).httpGetUpdate(url, this.tipSearch);
		if (this.tipSearch.getError() != null)
			{
				sendMessage(NETWORK_GET_ERROR, tipSearch.getError()
					.getErrorMessage());
			}
		else
			{
				if (isRefresh)
					{
						if (tipSearch.getStatuses() != null &&
							tipSearch.getStatuses().getStatuses() != null &&
							tipSearch.getStatuses().getStatuses().size() > 0)
							{
								pageTips =
									tipSearch.getStatuses().getStatuses();
								sendMessage(TIP_GETDATA_FINISH, null);
							}
						else
							sendMessage(TIP_REFRESH_NODATA, null);
					}
				else
					{
						if (tipSearch.getStatuses() != null &&
							tipSearch.getStatuses().getStatuses() != null &&
							tipSearch.getStatuses().getStatuses().size() > 0)
							{
								nextpageTips =
									tipSearch.getStatuses().getStatuses();
								sendMessage(TIP_GETDATA_FINISH, null);
							}
						else
							{
								sendMessage(TIP_NEXTPAGE_NODATA, null);
							}
					}
			}
		}

	/**
	 * Runs on the UI thread from the POI_FINISH case. Category icons load on a separate thread
	 * that sends FLUSH_PLACE_CATEGORY_IMG when done, while the rows show at once with a default
	 * icon.
	 */
	private void setPoiData(final Vector<Recommend> hotPois)
		{

		if (hotPois != null)
			{
				new Thread()
					{

						@Override
						public void run()
						{
							addPlaceCategoryImage(hotPois, 0, hotPois.size());
							sendMessage(FLUSH_PLACE_CATEGORY_IMG, null);
						}

					}.start();
				// Page 1 gets a new adapter backed by the given vector; later pages are appended
				// to the existing adapter.
				if (hotPlaceListCurrentPage == 1)
					{
						poiListViewAdapter =
							new PlaceListAdapter(this, hotPois);
						placeListView.setAdapter(poiListViewAdapter);
					}
				else
					{
						poiListViewAdapter.addItems(hotPois);
					}
				// A page of 20 or more items is taken to mean another page may exist, so the
				// footer is shown; a shorter page hides it.
				if (hotPois.size() >= 20)
					{
						nextPageBar.setVisibility(View.VISIBLE);
						visibleNextPage(0);
					}
				else
					nextPageBar.setVisibility(View.GONE);

			}
		}

	/**
	 * Page 1 hands pageTips to the adapter; a later page is appended to pageTips. In both cases
	 * photos load on a worker thread and FLUSH_TIPS_IMG redraws the list when they are ready.
	 */
	private void setTipData()
		{
		if (tipsListCurrentPage == 1)
			{
				if (pageTips != null)
					{
						tipListViewAdapter.setData(pageTips);
						new Thread()
							{

								@Override
								public void run()
								{
									addPhoto(pageTips, 0, pageTips.size());
									sendMessage(FLUSH_TIPS_IMG, null);
								}

							}.start();
						if (pageTips.size() >= 20)
							{
								nextPageBarTip.setVisibility(View.VISIBLE);
								visibleNextPage(1);
							}
						else
							nextPageBarTip.setVisibility(View.GONE);
					}
			}
		else
			{
				if (nextpageTips != null)
					{

						new Thread()
							{

								@Override
								public void run()
								{
									addPhoto(nextpageTips, 0, nextpageTips.size());
									sendMessage(FLUSH_TIPS_IMG, null);
								}

							}.start();
						// The new rows join pageTips here; the view shows them once it is notified
						// through FLUSH_TIPS_IMG.
						for (int i = 0; i < nextpageTips.size(); i++)
							{
								if (pageTips != null)
									pageTips.add(nextpageTips.get(i));
							}
						// Same rule as for places: 20 or more new tips keep the footer, fewer hide
						// it.
						if (nextpageTips.size() >= 20)
							{
								nextPageBarTip.setVisibility(View.VISIBLE);
								visibleNextPage(1);
							}
						else
							nextPageBarTip.setVisibility(View.GONE);
					}
			}

		}

	/**
	 * Formats a distance with unit text from resources. Example: 1534.2 m gives "1.53" plus the
	 * kilometre suffix; 1000 m or less is cut to a whole number, so 999.9 gives "999" plus the
	 * metre suffix.
	 */
	private String formatDestance(double meters)
		{
		StringBuffer sb = new StringBuffer();
		if (meters > 1000)
			{
				double kilometer = meters / 1000;
				String strDistance = String.format("%1$.2f", new Double(kilometer));
				sb.append(strDistance);
				sb.append(getString(R.string.place_home_distance_km));
			}
		else
			{
				int result = new Double(meters).intValue();
				sb.append(result);
				sb.append(getString(R.string.place_home_distance_m));
			}
		String distance = sb.toString();
		return distance;
		}

	/**
	 * Loads category icons for rows from first to first+count, plus a margin of 3 on each side
	 * clipped to the vector. Example: first 0 and count 10 on a 10-item vector gives begin -3
	 * clipped to 0 and end 13 clipped to 10, so every row is covered.
	 */
	private void addPlaceCategoryImage(Vector<Recommend> hotPois, int first,
			int count)
		{
		if (hotPois == null)
			return;
		int begin = first - 3;
		if (begin < 0)
			begin = 0;
		int all = hotPois.size();
		int end = first + count + 3;
		if (end > all)
			end = all;
		for (int i = begin; i < end; i++)
			{
				Poi eachPoi = hotPois.get(i).getPoi();
				// Rows that already hold an icon are skipped, so a repeated call fetches only the
				// missing ones.
				if (eachPoi != null && eachPoi.getCategory_image() == null)
					{
						String iconurl = eachPoi.getCategory_image_url();
						hotPois.get(i).getPoi()
							.setCategory_image(getPicture(iconurl, 1, null));
					}
			}

		}

	/**
	 * Adapter for place rows, backed by a Vector that addItems grows and clearItems empties.
	 */
	private class PlaceListAdapter extends BaseAdapter
		{

			private LayoutInflater mInflater;

			private Vector<Recommend> hotPois;

			public PlaceListAdapter(Context context, Vector<Recommend> hotPois)
				{
				this.hotPois = hotPois;
				mInflater = LayoutInflater.from(context);
				}

			/**
			 * Appends to the vector given at construction and redraws the list.
			 */
			public void addItems(Vector<Recommend> hotPois)
				{
				this.hotPois.addAll(hotPois);
				notifyDataSetChanged();
				}

			private void clearItems()
				{
				hotPois.clear();
				notifyDataSetChanged();
				}

			@Override
			public int getCount()
				{
				return hotPois == null ? 0 : hotPois.size();
				}

			@Override
			public Object getItem(int position)
				{
				// Positions past the end return null instead of throwing.
				return position < getCount() ? hotPois.get(position) : null;
				}

			@Override
			public long getItemId(int position)
				{
				return position;
				}

			/**
			 * Recycled rows reuse the ViewHolder in their tag, so the findViewById lookups happen
			 * only when a row is first inflated.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
				{

				ViewHolder viewHolder;

				if (convertView == null)
					{
						convertView =
							mInflater.inflate(R.layout.listitem_hotplace, null);
						viewHolder = new ViewHolder();
						viewHolder.surpriseImgView =
							(ImageView) convertView
								.findViewById(R.id.item_hot_palce_coupon_img);
						viewHolder.placeCategoryImgView =
							(ImageView) convertView
								.findViewById(R.id.item_hot_palce_portrait);
						viewHolder.placeCategoryTextView =
							(TextView) convertView
								.findViewById(R.id.hot_place_im_text);
						viewHolder.placeNameTxtView =
							(TextView) convertView
								.findViewById(R.id.item_hot_place_name);
						viewHolder.placeFavorImgView =
							(ImageView) convertView
								.findViewById(R.id.item_hot_place_img);
						viewHolder.distanceTxtView =
							(TextView) convertView
								.findViewById(R.id.item_hot_place_distance);
						viewHolder.visitorNamesTxtView =
							(TextView) convertView
								.findViewById(R.id.item_hot_place_visitor);
						viewHolder.recmdTipTextView =
							(TextView) convertView
								.findViewById(R.id.item_hot_place_tips);
						viewHolder.visitorNamesView =
							convertView
								.findViewById(R.id.item_hot_place_visitor_view);
						viewHolder.recmdTipView =
							convertView
								.findViewById(R.id.item_hot_place_tips_view);
						viewHolder.star1 =
							(ImageView) convertView
								.findViewById(R.id.hot_place_star_1);
						viewHolder.star2 =
							(ImageView) convertView
								.findViewById(R.id.hot_place_star_2);
						viewHolder.star3 =
							(ImageView) convertView
								.findViewById(R.id.hot_place_star_3);
						viewHolder.star4 =
							(ImageView) convertView
								.findViewById(R.id.hot_place_star_4);
						viewHolder.star5 =
							(ImageView) convertView
								.findViewById(R.id.hot_place_star_5);
						convertView.setTag(viewHolder);
					}
				else
					{
						viewHolder = (ViewHolder) convertView.getTag();
					}
				Recommend hotpoi = (Recommend) getItem(position);
				bindData(viewHolder, hotpoi);
				return convertView;
				}

			/**
			 * Fills one row. The star, icon, name, distance and badge fields are set only when the
			 * place is present, while the visitor and tip lines are always set from the
			 * recommendation.
			 */
			private void bindData(ViewHolder viewHolder, Recommend hotpoi)
				{
				Poi poi = hotpoi.getPoi();
				if (poi != null)
					{
						fillStar(viewHolder, poi);
						// Rows whose icon has not loaded yet show the default picture until
						// FLUSH_PLACE_CATEGORY_IMG redraws them.
						if (poi.getCategory_image() != null &&
							!"".equals(poi.getCategory_image()))
							{
								viewHolder.placeCategoryImgView
									.setImageBitmap(poi.getCategory_image());
							}
						else
							viewHolder.placeCategoryImgView
								.setImageResource(R.drawable.shout_poi_pic);
						String name = poi.getName();
						if (name != null && !"".equals(name))
							{
								// Only the first match of the keyword is coloured. Example:
								// keyword "cafe" in "Blue cafe" colours characters 5 to 9.
								if (!"".equals(poiKeyword) &&
									name.indexOf(poiKeyword) != -1)
									{
										SpannableString atAddress =
											new SpannableString(name);
										atAddress.setSpan(
											new ForegroundColorSpan(
												getResources()
													.getColor(
														R.color.search_text_result)),
											name.indexOf(poiKeyword), name
												.indexOf(poiKeyword) +
												poiKeyword.length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
										viewHolder.placeNameTxtView
											.setText(atAddress);
									}
								else
									viewHolder.placeNameTxtView.setText(name);
							}
						else
							viewHolder.placeNameTxtView.setText("");
						// With no reference place yet, the distance is left blank instead of
						// showing a stale value.
						if (nowPlace != null)
							{
								double dis =
									SomeUtil.getDistance(nowPlace.getLat(),
										nowPlace.getLon(), poi.getLat(),
										poi.getLon());
								viewHolder.distanceTxtView
									.setText(formatDestance(dis));
							}
						else
							{
								viewHolder.distanceTxtView.setText("");
							}
						if (poi.getExtend_icon() != null &&
							poi.getExtend_icon() && !"".equals(poi
							.getExtend_icon()))
							{
								viewHolder.surpriseImgView
									.setVisibility(View.VISIBLE);
							}
						else
							viewHolder.surpriseImgView.setVisibility(View.GONE);
					}
				// The favourite icon and the category text are hidden on every row.
				viewHolder.placeFavorImgView.setVisibility(View.GONE);
				viewHolder.placeCategoryTextView.setVisibility(View.GONE);
				// 来过这
				Visitors visitros = hotpoi.getVisitors();
				// Up to three visitor names are joined with "、". Example: five visitors give
				// "A、B、C .. 来过这儿", and two give "A、B 来过这儿".
				if (visitros != null && visitros.getVisitorsVector() != null && visitros.getVisitorsVector().size() > 0)
					{
						String allName = "";
						for (int i = 0; i < visitros.getVisitorsVector().size() && i < 3; i++)
							{
								allName +=
								((Visitor) visitros.getVisitorsVector().get(i)).getScreen_name();
								if (i < visitros.getVisitorsVector().size() - 1 && i < 2)
									allName += "、";
							}
						if (visitros.getVisitorsVector().size() > 3)
							viewHolder.visitorNamesTxtView.setText(allName +
								" .. 来过这儿");
						else
							viewHolder.visitorNamesTxtView.setText(allName +
								" 来过这儿");
						viewHolder.visitorNamesView.setVisibility(View.VISIBLE);
					}
				else
					viewHolder.visitorNamesView.setVisibility(View.GONE);
				// 推荐文字
				String textStr = hotpoi.getText();
				// The recommendation text takes priority; without it the first tip's text is
				// shown, and with neither the tip line is hidden.
				if (textStr != null && !"".equals(textStr))
					{
						viewHolder.recmdTipTextView.setText(textStr);
						viewHolder.recmdTipView.setVisibility(View.VISIBLE);
					}
				else
					{
						Statuses tips = hotpoi.getTips();
						if (tips != null && tips.getStatuses().size() > 0)
							{
								String tip = ((Status) tips.getStatuses().get(0)).getText();
								viewHolder.recmdTipTextView.setText(tip);
								viewHolder.recmdTipView
									.setVisibility(View.VISIBLE);
							}
						else
							{
								viewHolder.recmdTipView.setVisibility(View.GONE);
							}
					}
				}
		}

	/**
	 * Caches the child views of one place row so a recycled row is rebound without looking up its
	 * views again.
	 */
	private class ViewHolder
		{

		public ImageView surpriseImgView;

		public ImageView placeCategoryImgView;

		public TextView placeCategoryTextView;

		public TextView placeNameTxtView;

		public ImageView placeFavorImgView;

		public TextView distanceTxtView;

		public TextView visitorNamesTxtView;

		public View visitorNamesView;

		public View recmdTipView;

		public TextView recmdTipTextView;

		public ImageView star1;

		public ImageView star2;

		public ImageView star3;

		public ImageView star4;

		public ImageView star5;

		}

	/**
	 * Shows a 0–10 score as five stars of two points each. Example: 7 gives stars 1–3 full, star 4
	 * half and star 5 empty; null, empty or 0 gives all empty.
	 */
	private void fillStar(ViewHolder viewHolder, Poi poi)
		{
		String starStr = poi.getStar();
		int starCount;
		if (starStr == null || "".equals(starStr))
			{
				viewHolder.star1.setImageDrawable(emptyStar);
				viewHolder.star2.setImageDrawable(emptyStar);
				viewHolder.star3.setImageDrawable(emptyStar);
				viewHolder.star4.setImageDrawable(emptyStar);
				viewHolder.star5.setImageDrawable(emptyStar);
			}
		else
			{
				// A non-numeric star string makes parseInt throw NumberFormatException, which
				// nothing here catches.
				starCount = Integer.parseInt(starStr);
				if (starCount != 0)
					{

						// Star n is full at 2n or more, half at exactly 2n−1, and empty below
						// that.
						viewHolder.star1
							.setImageDrawable(starCount >= 2 ? fullStar
								: starCount == 1 ? halfStar : emptyStar);
						viewHolder.star2
							.setImageDrawable(starCount >= 4 ? fullStar
								: starCount == 3 ? halfStar : emptyStar);
						viewHolder.star3
							.setImageDrawable(starCount >= 6 ? fullStar
								: starCount == 5 ? halfStar : emptyStar);
						viewHolder.star4
							.setImageDrawable(starCount >= 8 ? fullStar
								: starCount == 7 ? halfStar : emptyStar);
						viewHolder.star5
							.setImageDrawable(starCount >= 10 ? fullStar
								: starCount == 9 ? halfStar : emptyStar);
					}
				else
					{
						viewHolder.star1.setImageDrawable(emptyStar);
						viewHolder.star2.setImageDrawable(emptyStar);
						viewHolder.star3.setImageDrawable(emptyStar);
						viewHolder.star4.setImageDrawable(emptyStar);
						viewHolder.star5.setImageDrawable(emptyStar);
					}
			}
		}
	}
