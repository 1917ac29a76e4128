/*
 * Shows a list of places near the device and runs keyword place searches over the same ListView,
 * switching between the two through tabState. Nearby data comes from getDateAction, and search
 * data comes from getSearchDataAction. Both run on worker threads, store results in shared Vector
 * fields and then post Runnables (PioPlace, SearchPlaceResult11, PlacesNextPage,
 * PlacesSearchNextPage) to the handler, which swap adapters and refresh the list on the UI thread.
 * Category icons are loaded off the UI thread and recycled for rows far from the visible window
 * when scrolling stops. A GPS listener runs between onResume and onPause and feeds googleLoc,
 * which both requests send when it is set.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.PoiPublicTimeline;
import com.quarivio.client.kaikai.biz.PoiSearch;
import com.quarivio.client.kaikai.biz.UserShow;
import com.quarivio.client.kaikai.rec.SoundControlRecongnizeListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Place;
import com.quarivio.client.kaikai.vo.PoiConcise;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlaceHomeActivity extends BaseActivity {

	private static final int MESSAGE_ENDOFPAGE = 9;

	private static final int PLACE_NEXTPAGE_ERROR = 16;

	private static final int MESSAGE_PLACE_REFRESH = 3;

	/**
	 * Static, so it is shared by every instance; onCreate compares it with the current time to
	 * decide whether the saved cache file may be shown instead of a fresh request.
	 */
	private static long lastListRefreshTime;

	/**
	 * Holds 60000 ms; a cached list older than this since the last refresh is not reused.
	 */
	private static final int TIME_INTERVAL_30_SEC = 60000;

	private static final int MESSAGE_NOTICE_TOAST = 8;

	private static final int MESSAGE_END_OF_SEARCHPAGE = 20;

	private static final int MENU_EXIT = 1;

	private static final int MENU_REFRESH = 2;

	private static final int MENU_ADD_ADDRESS = 3;

	private static final int MENU_SEARCH_ADDRESS = 4;

	private static final int SEARCH_STATE = 1;

	private static final int NEARBY_STATE = 0;

	private static final int MESSAGE_PLACE_SEARCH_MORE_REFRESH = 1;

	public static final String EXTRA_STR_FROM = "com.quarivio.client.kaikai.from";
	
	public static final String EXTRA_STR_KEYWORLD = "com.quarivio.client.kaikai.keyworld";

	/**
	 * Written by each successful nearby refresh (and by a search opened with "needsearch"); the
	 * nearby adapter measures each row's distance from this point, and the add-place screen
	 * receives it.
	 */
	public static double lat;
	public static double lon;

	private static String PLACE_CACHE_FILE_NAME = "pcache";

	private PoiPublicTimeline placePublicTimeline;

	private Menu rootMenu = null;

	private boolean isShowRootMenu = false;
	private ListView placeListView;
	/**
	 * True means no nearby next-page request is in flight; the next-page bar clears it before
	 * starting a thread, and PlacesNextPage or the PLACE_NEXTPAGE_ERROR message sets it back.
	 */
	private boolean placeNextPageLock = true;
	private boolean placeSearchNextPageLock = true;

	private LayoutInflater nextPagelayoutInflater;
	private ImageView imageViewPlace;
	private ImageView buttomMe;
	private View nextPageBar;

	private View returnTopSearch;

	/**
	 * Backing list of NearbyPlaceAdapter; index 0 is a blank entry drawn as a header, and when
	 * frequent places exist they come next, followed by one more slot drawn as the second header.
	 */
	private Vector<PoiConcise> poi_concises;

	private NearbyPlaceAdapter nearbyPlaceAdapter;
	private Vector<PoiConcise> poi_concises_nextPage;

	private Vector<PoiConcise> poi_search;
	private Vector<PoiConcise> poi_search_nextPage;

	private Vector<PoiConcise> recents;

	private Animation outAnim;
	private Animation inAnim;

	private static final int NEARBY_POI_FRESHPHOTO = 19;

	private PlacesSearchNextPage searchNextPage;

	private int pageSearch = 1;
	private String responeMessage = "";
	private String lbsLocationData = "";

	private int poiTabPage = 1;

	private View SoundControl;

	private boolean allowPlaceRefresh = true;
	
	private SearchPlaceResultAdapter searchPlaceAdapter;
	private String myAddress = "";
	private String city = "";

	private String meID = "";
	
	/**
	 * Gate for the search button and the top-bar back action: cleared when a request starts and
	 * set again once a list has been shown or a refresh fails, so a second request cannot start
	 * while one is running.
	 */
	private boolean loadfinish = false;
	
	private int placeFirstListItem = 0;
	
	/**
	 * Set only after saveCache succeeds on a background thread, and cleared in onCreate when the
	 * last refresh is more than 60000 ms old.
	 */
	private static boolean needGetCache = false;
	
	private PoiPublicTimeline cachePublic;
	
	private double searchLat;
	
	private double searchLon;
	
	private String query = "";

	/**
	 * Holds NEARBY_STATE (0) while the nearby list is shown and SEARCH_STATE (1) while search
	 * results are shown; scroll, back and menu handling all branch on it.
	 */
	private int tabState = 0;

	private View topbarView;

	private View topbarLeftbtn;

	private View topbarRightbtn;

	/**
	 * Stays false until the first list has been attached, so the floating top bar is not hidden at
	 * position 0 before any data exists.
	 */
	private boolean lock = false;

	private View withoutPoiView;

	private UserShow alertLastCheckin;

	private ProgressBar progressbar;

	private EditText searchEditText;

	private View searchButton;
	
	private LocationManager googleManager;
	private LocationListener locationListener;
	
	/**
	 * Static last GPS fix; it is cleared in removeRegisterGoogleLocation, so requests made after
	 * onPause or after a successful refresh go without raw GPS values until a new fix arrives.
	 */
	public static Location googleLoc;
	
	private String formUI = "";

	private View rootview;

	private View tutorialView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		isShowRootMenu = false;
		rootMenu = null;
		this.setContentView(R.layout.home_places);
		// locationManagerProxy comes from BaseActivity and may be null, so every use of it in this
		// class is guarded.
		if (locationManagerProxy != null) {
			locationManagerProxy.startLbs();
		}
		// Remembered so onStart can tell that a different user has logged in since this screen was
		// created.
		meID = getSharedPreferences("SETTING_Infos", 0).getString(
				"MEID", "");

		formUI = getIntent().getStringExtra("com.quarivio.client.kaikai.from");

		topbarView = findViewById(R.id.place_head_include);
		topbarLeftbtn = topbarView.findViewById(R.id.share_topbar_left_btn);
		topbarLeftbtn.setVisibility(View.GONE);
		topbarRightbtn = topbarView.findViewById(R.id.share_topbar_right_btn);
		
		progressbar = (ProgressBar) topbarView.findViewById(R.id.share_topbar_progress);
		
		withoutPoiView = findViewById(R.id.share_without_poi_view);
		
		searchButton = this.findViewById(R.id.serchbutton_icon);

		searchEditText = (EditText) this.findViewById(R.id.place_search_et);
		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// KEYCODE_UNKNOWN is 0, the action id passed when Enter is pressed with no IME
				// action, so Enter triggers the search button; returning false leaves the default
				// handling in place.
				if (actionId == KeyEvent.KEYCODE_UNKNOWN) {
					searchButton.performClick();
				}
				return false;
			}
		});
		placeListView = (ListView) this.findViewById(R.id.place_main_ListView1);

		nextPagelayoutInflater = LayoutInflater.from(this);

		returnTopSearch = nextPagelayoutInflater.inflate(
				R.layout.return_top_search, null);

		// Focuses the search box and forces the soft keyboard open, but only on the nearby list.
		returnTopSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tabState == 0) {
					searchEditText.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) PlaceHomeActivity.this
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				}
			}
		});

		// Footers must be added before the first setAdapter call on this ListView for older
		// platform versions, which is why both footers are attached here before any data arrives.
		placeListView.addFooterView(returnTopSearch);

		nextPageBar = nextPagelayoutInflater.inflate(R.layout.next_page, null);

		nextPageBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Runs only on the nearby list and only when no next-page fetch is pending; the
				// fetch itself blocks on the network, so it runs on a new thread.
				if (placeNextPageLock && tabState == 0) {
					placeNextPageLock = false;
					visibleNextPageWaiting(0);
					new Thread() {
						@Override
						public void run() {
							getPlacesNextPage();
						}
					}.start();
				}
			}
		});

		this.placeListView.setOnScrollListener(new OnScrollListener() {
			int first = 0;
			int back = 0;

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem,
					int visibleItemCount, int allItemCount) {
				first = firstVisibleItem;
				back = visibleItemCount;
				// Kept so a later next-page load can fetch icons around the row the user is
				// looking at.
				placeFirstListItem = firstVisibleItem;
				// listview不在第一个位置时显示topbar，回到第一个位置时隐藏
				if (firstVisibleItem != 0) {
					PlaceHomeActivity.this
							.findViewById(R.id.place_topbar_include)
							.setVisibility(View.VISIBLE);
					if (tabState == 0) {
						if (recents != null && recents.size() > 0) {
							// Positions 0 through recents.size() belong to the frequent-places
							// block; for example, with two frequent places, rows 0 to 2 show the
							// frequent label and row 3 onward shows the nearby label.
							if (firstVisibleItem < recents.size() +1) {
								((TextView) PlaceHomeActivity.this.findViewById(R.id.headbar_tv)).setText("我常去的");
							} else {
								((TextView) PlaceHomeActivity.this.findViewById(R.id.headbar_tv)).setText("附近地点");
							}
						} else {
							((TextView) PlaceHomeActivity.this.findViewById(R.id.headbar_tv)).setText("附近地点");
						}
					} else {
						((TextView) PlaceHomeActivity.this.findViewById(R.id.headbar_tv)).setText("已找到地点");
					}
				} else if (lock) {
					// Hides the floating bar back at the top, where the list's own header row
					// already shows the same label.
					PlaceHomeActivity.this.findViewById(
							R.id.place_topbar_include).setVisibility(View.GONE);
				}

			}

			@Override
			public void onScrollStateChanged(AbsListView arg0, int state) {
				// 滚动停止时，加载可见范围内的图片并回收范围外的图片
				if (state == SCROLL_STATE_IDLE) {
					// Only when scrolling stops: icons for the visible window plus a margin are
					// loaded on a worker thread, which then asks the handler to redraw the list.
					if (poi_concises != null) {
						new Thread() {
							@Override
							public void run() {
								if (tabState == 0) {
									placeHomeAddPhoto(poi_concises, first, back);
									sendMessage(NEARBY_POI_FRESHPHOTO, null);
								} else {
									placeHomeAddPhoto(poi_search, first, back);
									sendMessage(MESSAGE_PLACE_SEARCH_MORE_REFRESH,
											null);
								}
							}
						}.start();

						// Recycling runs here on the UI thread while loading runs on the worker;
						// the index ranges of the two calls do not overlap.
						if (tabState == 0) {
							placeHomeRemovePhoto(poi_concises, first, back);
						} else {
							placeHomeRemovePhoto(poi_search, first, back);
						}
					} else if (poi_search != null) {
						// Reached when only a search list exists, as in a screen opened with
						// "needsearch".
						new Thread() {
							@Override
							public void run() {
								placeHomeAddPhoto(poi_search, first, back);
								sendMessage(MESSAGE_PLACE_SEARCH_MORE_REFRESH,
										null);
							}
						}.start();

						placeHomeRemovePhoto(poi_search, first, back);
					}
				}

			}
		});

		// Every worker thread reports through this handler via sendMessage, so all view and
		// adapter updates happen on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_PLACE_SEARCH_MORE_REFRESH:
					if (searchPlaceAdapter != null) {
						searchPlaceAdapter.notifyDataSetChanged();
					}
					break;
				case NEARBY_POI_FRESHPHOTO:
					if (nearbyPlaceAdapter != null) {
						nearbyPlaceAdapter.notifyDataSetChanged();
					}
					break;
				// Sent by a failed nearby refresh; it re-enables refresh and searching and shows
				// the server's error text.
				case MESSAGE_PLACE_REFRESH:
					progressbar.setVisibility(View.GONE);
					allowPlaceRefresh = true;
					loadfinish = true;
					Toast.makeText(PlaceHomeActivity.this,
							(String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				// A failed next-page load restores the bar and releases the lock so the user can
				// try again.
				case PLACE_NEXTPAGE_ERROR:
					visibleNextPage(0);
					placeNextPageLock = true;
					Toast.makeText(PlaceHomeActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					break;
				// No more nearby pages: the bar is hidden rather than unlocked, so no further page
				// requests can be made from it.
				case MESSAGE_ENDOFPAGE:
					nextPageBar.setVisibility(View.GONE);
					Toast.makeText(PlaceHomeActivity.this,
							getString(R.string.endofpage),
							Toast.LENGTH_SHORT).show();

					break;
				// Shows the responeMessage field, not msg.obj.
				case MESSAGE_NOTICE_TOAST:
					Toast.makeText(PlaceHomeActivity.this, responeMessage,
							Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_END_OF_SEARCHPAGE:
					Toast.makeText(PlaceHomeActivity.this,
							getString(R.string.endofpage),
							Toast.LENGTH_SHORT).show();

					break;
				// Search errors arrive here as what == -1; this branch only hides the progress bar
				// and does not display the message text.
				default:
					progressbar.setVisibility(View.GONE);
					break;
				}

			}
		};

		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果可以点击
				if (loadfinish) {
					// Cleared before the worker starts so repeated taps are ignored until
					// SearchPlaceResult11 or the error path sets it again.
					loadfinish = false;
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
					imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
					query = searchEditText.getText().toString();
					progressbar.setVisibility(View.VISIBLE);
					returnTopSearch.setVisibility(View.GONE);
					
					new Thread(){

						@Override
						public void run() {
							// Page 1 with isRefresh true replaces the whole search list; the
							// progress bar is hidden afterwards on the UI thread regardless of the
							// result.
							getSearchDataAction(true,1);
							
							PlaceHomeActivity.this.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									progressbar.setVisibility(View.GONE);
								}
							});
						}
					}.start();

				}
			}
		});

		SoundControl = findViewById(R.id.place_search_left_iv);

		SoundControl.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 语音识别
				// 创建RecognizerDialog对象
				RecognizerDialog iatDialog = new RecognizerDialog(PlaceHomeActivity.this, "appid=YOUR_IFLYTEK_APPID");
				// The listener receives the edit box and search button, so recognized speech can
				// be placed in the box and the search triggered.
				iatDialog.setListener(new SoundControlRecongnizeListener(PlaceHomeActivity.this, "searchcontrol", searchEditText, searchButton));
				iatDialog.setEngine("sms", null, null);
				// 设置音频采样频率
				iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
				// 显示dialog，接收语音输入
				iatDialog.show();

			}
		});

		topbarRightbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// On the nearby list this button closes the screen; on the search list it goes
				// back to the nearby list, but only once loading has finished.
				if (tabState == 0) {
					if (locationManagerProxy != null) {
						locationManagerProxy.stopLbs();
					}
					PlaceHomeActivity.this.finish();
					setFinishActivityAnim();
				} else {
					if (loadfinish) {
						if (formUI != null && "needsearch".equals(formUI)) {
							PlaceHomeActivity.this.finish();
							setFinishActivityAnim();
						} else if (tabState == 1) {
							// 如果是返回的话，就回到最原始的地点界面，同时判断页面是否已经下载并解析完毕
							returnTopSearch.setVisibility(View.VISIBLE);
							// SearchPlaceResult11 removes the next-page footer for search results,
							// so it has to be added again before the nearby adapter returns.
							placeListView.addFooterView(nextPageBar);
							PlaceHomeActivity.this.findViewById(R.id.include_search).setVisibility(View.VISIBLE);
							handler.post(new PioPlace());
							new Thread() {
								@Override
								public void run() {
									placeHomeAddPhoto(poi_concises, 0, 10);
									sendMessage(NEARBY_POI_FRESHPHOTO, null);
								}
							}.start();
						}
					}
				}
			}
		});
		
		// Tapping the empty-place view opens check-in with blank place fields only when the screen
		// was opened from "friendhome".
		if (formUI != null && "friendhome".equals(formUI)) {
			withoutPoiView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckinActivity.refresh = true;
					CheckinActivity.newpoiID = "";
					CheckinActivity.newpoiName = "";
					Intent intentToCheckin = new Intent(PlaceHomeActivity.this,CheckinActivity.class);
					intentToCheckin.putExtra("com.quarivio.client.kaikai.poiID", "");
					intentToCheckin.putExtra("com.quarivio.client.kaikai.poiName", "");
					intentToCheckin.putExtra("com.quarivio.client.kaikai.fromw", "placeEmpty");
					intentToCheckin.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					PlaceHomeActivity.this.startActivity(intentToCheckin);
					setStartActivityAnim();
				}
			});
		}

		new Thread() {
			public void run() {
				checkKaiService();
			}
		}.start();

		// In "needsearch" mode the keyword from the intent is run as a search at once; loadfinish
		// is forced true so the performClick passes the search button's gate.
		if (formUI != null && "needsearch".equals(formUI)) {
			String keyWorld = getIntent().getStringExtra(EXTRA_STR_KEYWORLD);
			searchEditText.setText(keyWorld);
			loadfinish = true;
			searchButton.performClick();
		} else {
			// The next-page footer exists only in nearby mode; needsearch mode never adds it.
			placeListView.addFooterView(nextPageBar);
			// Example: if the last refresh was 90000 ms ago, the gap exceeds 60000, so the cache
			// is skipped and a network request is made.
			if (new Date().getTime() - lastListRefreshTime > TIME_INTERVAL_30_SEC) {
				needGetCache = false;
			}
			if (needGetCache) {
				progressbar.setVisibility(View.GONE);
				new Thread() {
					public void run() {
						cachePublic = new PoiPublicTimeline();
						// If the cache file can be read, its parsed timeline is shown without a
						// request; otherwise a fresh page 1 is requested.
						boolean result = getCache(cachePublic, PLACE_CACHE_FILE_NAME);
						if (result) {
							processDisplayData(cachePublic);
						} else {
							new Thread() {
								public void run() {
									getDateAction(true, 1);
								}
							}.start();
						}
					}
				}.start();
			} else {
				new Thread() {
					public void run() {
						getDateAction(true, 1);
					}
				}.start();
			}
		}

		// The location service is obtained here, at the end of onCreate, so it is ready before
		// onResume registers the GPS listener.
		lastListRefreshTime = System.currentTimeMillis();
		// 取得google定位的管理
		googleManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

	}
	
	 /**
	  * Closes the screen if the user is not logged in; if the stored user id differs from the one
	  * read in onCreate, a new instance of this screen is started.
	  */
	 @Override
	public void onStart() {
		 super.onStart();
		 // 判断登录，保证用户被正常验证后才可以访问该界面
		if (!this.getSharedPreferences("SETTING_Infos", 0).getBoolean(
				"LOGINED", false)) {
			finish();
		} else if (!meID.equals(getSharedPreferences("SETTING_Infos", 0)
				.getString("MEID", ""))) {
			Intent intentToPlace = new Intent(this, PlaceHomeActivity.class);
			intentToPlace.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			this.startActivity(intentToPlace);
		}
	}

	/**
	 * The root layout is made focusable, and a successful check-in elsewhere closes this screen
	 * and resets the flag.
	 */
	@Override
	public void onResume() {
		super.onResume();
		findViewById(R.id.place_home_ll).setFocusable(true);  
		findViewById(R.id.place_home_ll).setFocusableInTouchMode(true);
		registerGoogleLocation();
		
		if(CheckinActivity.isCheckinSuccess) {
			this.finish();
			CheckinActivity.isCheckinSuccess = false;
		}
	}
	

	/**
	 * 注册google位置监听
	 */
	private void registerGoogleLocation() {
		// A new listener is created on each resume. A fix replaces googleLoc only if it is both
		// newer and more accurate: with a stored 30 m fix, a later 50 m fix is ignored, while a
		// later 10 m fix is kept.
		locationListener = new LocationListener() {
			
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
			
			@Override
			public void onProviderEnabled(String provider) {
			}
			
			@Override
			public void onProviderDisabled(String provider) {
			}
			
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					if (googleLoc != null) {
						if (location.getTime() > googleLoc.getTime() && location.getAccuracy() < googleLoc.getAccuracy()) {
							googleLoc = location;
						}
					} else {
						googleLoc = location;
					}
				}
			}
		};
		
		// Asks the GPS provider for updates every 500 ms with no minimum distance.
		googleManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 0.0F, locationListener);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		removeRegisterGoogleLocation();
	}
	
	/**
	 * 取关google位置监听
	 */
	private void removeRegisterGoogleLocation() {
		// Guarded because onPause can run before any listener was registered.
		if (locationListener != null && googleManager != null) {
			googleManager.removeUpdates(locationListener);
		}
		googleLoc = null;
	}

	/**
	 * The back key is consumed here and routed to onBackPressed, so the search-to-nearby switch
	 * applies to hardware back as well.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * Unlike the top-bar button, this path switches from search back to nearby without checking
	 * loadfinish.
	 */
	@Override
	public void onBackPressed() {
		if (formUI != null && "needsearch".equals(formUI)) {
			PlaceHomeActivity.this.finish();
			setFinishActivityAnim();
		} else if (tabState == 1) {
			// 如果是返回的话，就回到最原始的地点界面，同时判断页面是否已经下载并解析完毕
			returnTopSearch.setVisibility(View.VISIBLE);
			placeListView.addFooterView(nextPageBar);
			PlaceHomeActivity.this.findViewById(R.id.include_search).setVisibility(View.VISIBLE);
			handler.post(new PioPlace());
			new Thread() {
				@Override
				public void run() {
					placeHomeAddPhoto(poi_concises, 0, 10);
					sendMessage(NEARBY_POI_FRESHPHOTO, null);
				}
			}.start();
		} else {
			if (locationManagerProxy != null) {
				locationManagerProxy.stopLbs();
			}
			finish();
			setFinishActivityAnim();
		}
	}
	/**
	 * Adds refresh, add-place and search items; the first Menu passed in is kept in rootMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(
				R.drawable.refresh_menu);
		menu.add(0, MENU_ADD_ADDRESS, 0, R.string.add)
				.setIcon(R.drawable.addplace);
		menu.add(0, MENU_SEARCH_ADDRESS, 0, R.string.search).setIcon(R.drawable.search_icon);

		if (rootMenu == null) {
			rootMenu = menu;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EXIT:
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			nm.cancel(R.layout.about);
			PlaceHomeActivity.this.exit();
			break;
		case MENU_REFRESH:
			// 如果现在界面是地点列表界面的话
			if (tabState == 0) {
				// Refreshing the nearby list requests page 1 again on a worker; in search mode the
				// current query is rerun through the search button, which is subject to
				// loadfinish.
				progressbar.setVisibility(View.VISIBLE);
				new Thread() {

					@Override
					public void run() {
						getDateAction(true, 1);
					}
				}.start();
			} else	if (tabState == 1) {
				searchButton.performClick();
			}
			break;
		case MENU_ADD_ADDRESS:
			// Opens the add-place screen with the last known address, city, coordinates, LBS data
			// and the text currently in the search box.
			String keyw = searchEditText.getText().toString();
			Intent intentToPAdd = new Intent(this, PlaceAddNoMapActivityOne.class);
			intentToPAdd.putExtra("com.quarivio.client.kaikai.address", myAddress == null ? "" :  myAddress);
			intentToPAdd.putExtra("com.quarivio.client.kaikai.city", city == null ? "" : city);
			intentToPAdd.putExtra("com.quarivio.client.kaikai.onelat", lat);
			intentToPAdd.putExtra("com.quarivio.client.kaikai.onelon", lon);
			intentToPAdd.putExtra("com.quarivio.client.kaikai.lbsdata", lbsLocationData);
			intentToPAdd.putExtra("com.quarivio.client.kaikai.keyworld", keyw);
			this.startActivity(intentToPAdd);
			break;
		case MENU_SEARCH_ADDRESS:
			transSearchPoi();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runnable that requests nearby page 1.
	 */
	class CheckKaiServiceTask implements Runnable {
		@Override
		public void run() {
			getDateAction(true, 1);
		}
	}

	/**
	 * Runnable that calls checkKaiService.
	 */
	class RefreshPlaceListTask implements Runnable {
		@Override
		public void run() {
			checkKaiService();
		}
	}

	/**
	 * 更新地点列表
	 */
	private boolean getDateAction(boolean isRefresh, int pageIndex) {

		// Runs on a worker thread. With isRefresh it blocks new searches, fetches a fresh LBS
		// ticket and later rebuilds the whole list; otherwise it fetches one more page. Returns
		// false on a server error or on an empty next page.
		lastListRefreshTime = System.currentTimeMillis();
		if (isRefresh) {
			loadfinish = false;
			if (locationManagerProxy != null) {
				lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
			}
		}

		placePublicTimeline = new PoiPublicTimeline();

		String url = "http://places.example:" + INFO.HOST_PORT
				+ "/api/poi/public_timeline.xml";

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);

		// Raw GPS values are sent only while a fix exists; locage is the fix's age in
		// milliseconds, for example a fix taken 4000 ms ago gives 4000.
		if (googleLoc != null) {
			nameValuePairs.add(new BasicNameValuePair("lat", googleLoc
					.getLatitude() + ""));
			nameValuePairs.add(new BasicNameValuePair("lon", googleLoc
					.getLongitude() + ""));
			nameValuePairs.add(new BasicNameValuePair("rawgps", "true"));
			nameValuePairs.add(new BasicNameValuePair("accuracy", googleLoc
					.getAccuracy()
					+ ""));
			long tim = System.currentTimeMillis() - googleLoc.getTime();
			nameValuePairs.add(new BasicNameValuePair("locage", String
					.valueOf(tim)));
		}

		nameValuePairs.add(new BasicNameValuePair("poi", "true"));
		nameValuePairs.add(new BasicNameValuePair("lbs", lbsLocationData));
		nameValuePairs.add(new BasicNameValuePair("page", pageIndex + ""));
		nameValuePairs.add(new BasicNameValuePair("lbs_ver", "3"));
		nameValuePairs.add(new BasicNameValuePair("often_checkined", "true"));

		byte[] cache = Network.getNetwork(this).httpPostUpdate(url,
				nameValuePairs, placePublicTimeline);

		// Error messages differ by mode so the handler can reset the matching state: refresh state
		// for page 1, the next-page lock for later pages.
		if (placePublicTimeline.getError() != null) {

			if (isRefresh) {
				sendMessage(MESSAGE_PLACE_REFRESH, placePublicTimeline.getError().getErrorMessage());
			} else {
				sendMessage(PLACE_NEXTPAGE_ERROR, placePublicTimeline
						.getError().getErrorMessage());
			}
			return false;
		} else {

			// Page 1 updates the shared position, address and city, then rebuilds poi_concises
			// from scratch.
			if (isRefresh) {
				if (placePublicTimeline.getPlace() != null) {
					final Place pl = placePublicTimeline.getPlace();
					lat = pl.getLat();
					lon = pl.getLon();
					myAddress = pl.getAddress();
					city = pl.getCity();
					// 找城市
					if ("".equals(LoginActivity.locateCityCode)) {
						// The city lookup runs only while LoginActivity has no city code yet.
						new Thread(){

							@Override
							public void run() {
								findCity(pl);
							}
						}.start();
					}
				}
				// Keeps at most the first two frequent places, and drops any whose id is null or
				// empty.
				recents = null;
				if (placePublicTimeline.getOftenCheckinedPois() != null) {
					final Vector<PoiConcise> vPoiCon = placePublicTimeline
							.getOftenCheckinedPois().getPoiConcises();

					if (vPoiCon != null && vPoiCon.size() > 0) {
						Vector<PoiConcise> twoRecents = new Vector<PoiConcise>();
						if (vPoiCon.size() >= 2) {
							if (vPoiCon.get(0).getId() != null && !"".equals(vPoiCon.get(0).getId()))
								twoRecents.add(vPoiCon.get(0));
							if (vPoiCon.get(1).getId() != null && !"".equals(vPoiCon.get(1).getId()))
									twoRecents.add(vPoiCon.get(1));
						} else {
							if (vPoiCon.get(0).getId() != null && !"".equals(vPoiCon.get(0).getId())) {
								twoRecents.add(vPoiCon.get(0));
							}
						}
						recents = twoRecents;
					}
				}
				
				if (placePublicTimeline.getPois() != null) {
					poi_concises = placePublicTimeline.getPois()
							.getPoiConcises();
					// Each top place is inserted at index 0 in turn, so their order is reversed:
					// tops [t0, t1] become [t1, t0, ...rest].
					if (placePublicTimeline.getPois().getTopPoiConcise() != null) {
						for (int i = 0; i < placePublicTimeline.getPois().getTopPoiConcise().size(); i++) {
							poi_concises.add(0, placePublicTimeline.getPois().getTopPoiConcise().get(i));
						}
					}
					// With recents [r0, r1] the list becomes [r0, r1, r0, tops...]; the extra r0
					// at index recents.size()+1 is the slot the adapter draws as the nearby
					// header, not a place row.
					if (recents != null && recents.size() > 0) {
						poi_concises.add(0, recents.get(0));
						for (int r=0; r<recents.size(); r++) {
							poi_concises.add(0, recents.get(recents.size() - 1 - r));
						}
					}
					// This blank entry is position 0, which the adapter always draws as the first
					// header.
					poi_concises.add(0, new PoiConcise());
				}
				
				if (poi_concises != null) {
					handler.post(new PioPlace());
					new Thread(){
						@Override
						public void run() {
							placeHomeAddPhoto(poi_concises, 0, 10);
							sendMessage(NEARBY_POI_FRESHPHOTO, null);
						}
					}.start();
				}
				
				// The raw response bytes are saved on another thread; needGetCache is set only if
				// the save succeeds, so a later onCreate within 60000 ms can reuse them.
				if (cache != null) {
					new Thread() {
						public void run() {
							boolean res = saveCache(cache, PLACE_CACHE_FILE_NAME);
							if (res)
								needGetCache = true;
						}
					}.start();
				}
				// Once page 1 has loaded, the LBS proxy and GPS listener are stopped, which also
				// clears googleLoc.
				if (locationManagerProxy != null) {
					locationManagerProxy.stopLbs();
				}
				removeRegisterGoogleLocation();
			} else {
				// Next-page results are held here until PlacesNextPage appends them on the UI
				// thread.
				poi_concises_nextPage = null;
				if (placePublicTimeline.getPois() != null) {
					poi_concises_nextPage = placePublicTimeline
							.getPois().getPoiConcises();
				}
				
				// An empty page returns false with no error set, which getPlacesNextPage reports
				// as the end of the list.
				if (poi_concises_nextPage == null
						|| poi_concises_nextPage.size() < 1) {
					return false;
				} 
				
				new Thread() {
					@Override
					public void run() {
						// Loads icons over the current list from the remembered first visible row
						// with a count of 30.
						placeHomeAddPhoto(poi_concises, placeFirstListItem, 10 * 3);
						sendMessage(NEARBY_POI_FRESHPHOTO, null);
					}
				}.start();
			}
		}
		return true;
	}

	/**
	 * The page counter is advanced before the request and rolled back on failure, so a failed page
	 * can be asked for again.
	 */
	private void getPlacesNextPage() {
		poiTabPage++;
		if (!getDateAction(false, poiTabPage)) {
			poiTabPage--;
			// A server error was already reported by getDateAction; only an empty page with no
			// error produces the end-of-page message.
			if (placePublicTimeline.getError() == null) {
				sendMessage(MESSAGE_ENDOFPAGE, null);
			}
		} else {
			handler.post(new PlacesNextPage());
		}
	}

	/**
	 * 添加组件显示内容。
	 * 
	 */
	private class PlacesNextPage implements Runnable {

		@Override
		public void run() {
			// Runs on the UI thread, so the shared list grows only where the adapter reads it.
			if (poi_concises_nextPage != null) {
				for (int i = 0; i < poi_concises_nextPage.size(); i++) {
					poi_concises.add(poi_concises_nextPage.get(i));
				}
			}
			nearbyPlaceAdapter.notifyDataSetChanged();
			visibleNextPage(0);
			placeNextPageLock = true;
		}
	}

	/**
	 * 附近地点显示组件
	 */

	private class PioPlace implements Runnable {
		@Override
		public void run() {
			 // Switches to the nearby list with a new adapter each time. If the server gave no
			 // address, the device geocoder is tried with the GPS fix. Paging resets to page 1 and
			 // the gates open again.
			 tabState = NEARBY_STATE;
			if (poi_concises == null) {
				poi_concises = new Vector<PoiConcise>();
			}
			nearbyPlaceAdapter = new NearbyPlaceAdapter(
					PlaceHomeActivity.this);
			placeListView.setAdapter(nearbyPlaceAdapter);
			
			if (myAddress != null && !"".equals(myAddress)) {
				((TextView)findViewById(R.id.address_value)).setText(myAddress);
			} else {
				// getAddressbyGeoPoint returns an empty string when nothing is found, which leads
				// to the no-address text.
				if (googleLoc != null) {
					String googleAddress = getAddressbyGeoPoint(
								googleLoc.getLatitude(), googleLoc.getLongitude());
					if (googleAddress != null && !"".equals(googleAddress)) {
						((TextView)findViewById(R.id.address_value)).setText(googleAddress);
						myAddress = googleAddress;
					} else {
						((TextView)findViewById(R.id.address_value)).setText(getString(R.string.place_home_noaddress_alert));
					}
				} else {
					((TextView)findViewById(R.id.address_value)).setText(getString(R.string.place_home_noaddress_alert));
				}
			}
			
			progressbar.setVisibility(View.GONE);
			poiTabPage = 1;
			allowPlaceRefresh = true;
			loadfinish = true;
			lock = true;

			// The count includes the header slots; with fewer than 20 entries the bar stays
			// invisible but keeps its space.
			if(poi_concises.size() >= 20) {
				nextPageBar.setVisibility(View.VISIBLE);
				visibleNextPage(0);
			} else {
				nextPageBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	private class SearchPlaceResult11 implements Runnable {
		@Override
		public void run() {
			// Switches the list to search results. The adapter is created once and reused, and it
			// reads poi_search directly.
			tabState = SEARCH_STATE;
			if (searchPlaceAdapter == null) {
				searchPlaceAdapter = new SearchPlaceResultAdapter();
			}
			String from = PlaceHomeActivity.this.getIntent().getStringExtra(EXTRA_STR_FROM);
			// In needsearch mode the next-page footer was never added, so only the adapter is set;
			// otherwise the nearby footer is removed first.
			if (from != null && "needsearch".equals(from)) {
				placeListView.setAdapter(searchPlaceAdapter);
				pageSearch = 1;
				progressbar.setVisibility(View.GONE);
				lock = true;
				if (myAddress != null && !"".equals(myAddress)) {
					((TextView)PlaceHomeActivity.this.findViewById(R.id.address_value)).setText(myAddress);
				}
			} else {
				placeListView.removeFooterView(nextPageBar);
				placeListView.setAdapter(searchPlaceAdapter);
				 pageSearch = 1;
				 lock = true;
			}
			loadfinish = true;
		}
	}

	/**
	 * 附近地点列表信息显示adapter
	 */

	public class NearbyPlaceAdapter extends BaseAdapter {
		/**
		 * Each row is inflated from scratch and convertView is ignored, so each getView call
		 * inflates a new row view.
		 */
		private LayoutInflater nearbyPlaceInflater;

		public NearbyPlaceAdapter(Context context) {
			this.nearbyPlaceInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return poi_concises.size();
		}

		@Override
		public PoiConcise getItem(int position) {
			return poi_concises.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView2, ViewGroup parent) {
			convertView2 = nearbyPlaceInflater.inflate(
					R.layout.listitem_place, null);
			// Header positions: with recents, rows 0 and recents.size()+1 are headers; without
			// recents, only row 0 is, and its blank entry is never drawn as a place.
			if (recents != null && recents.size() > 0) { 
				if (position == 0) {
					convertView2 = nearbyPlaceInflater.inflate(R.layout.place_home_bar, null);
					((TextView)convertView2.findViewById(R.id.headbar_tv)).setText("我常去的");
					return convertView2;
				} else if (position == recents.size() + 1) {
					convertView2 = nearbyPlaceInflater.inflate(R.layout.place_home_bar, null);
					((TextView)convertView2.findViewById(R.id.headbar_tv)).setText("附近地点");
					return convertView2;
				}
			} else {
				if (position == 0) {
					convertView2 = nearbyPlaceInflater.inflate(R.layout.place_home_bar, null);
					((TextView)convertView2.findViewById(R.id.headbar_tv)).setText("附近地点");
					return convertView2;
				}
				
			}
				
			TextView placeNameTextView = (TextView) convertView2
					.findViewById(R.id.listplace_tv_placename);
			
			// Places marked as top show an extra marker view.
			if (getItem(position).isTop()) {
				convertView2.findViewById(R.id.top_place).setVisibility(View.VISIBLE);
			}
			placeNameTextView.setText(getItem(position).getName());
			setOnClick(placeNameTextView, getItem(position));

			TextView locationTextView = (TextView) convertView2
					.findViewById(R.id.listplace_tv_location);
			locationTextView.setText(getItem(position).getAddress());
			double dis = SomeUtil.getDistance(lat, lon, getItem(position)
					.getLat(), getItem(position).getLon());

			// A distance of -1 from SomeUtil.getDistance leaves the distance text empty.
			if (dis != -1) {
				String distance = processDestance(dis);
				TextView rangeTextView = (TextView) convertView2
						.findViewById(R.id.listplace_tv_distance);
				rangeTextView.setText(distance);
			}
			ImageView placeImageView = (ImageView) convertView2
					.findViewById(R.id.listplace_iv_pic);
			placeImageView.setImageBitmap(getItem(position)
					.getCategory_image());
			
			ImageView couponIm = (ImageView) convertView2.findViewById(R.id.coupon_image);
			PoiConcise poiconcise = getItem(position);
			if(poiconcise!=null) {
				String extendIcon = poiconcise.getPoiConciseExtend_icon();
				// The coupon icon shows only when the extend icon value is exactly "true"; a null
				// or empty value hides it.
				if(extendIcon!=null && !"".equals(extendIcon)) {
					couponIm.setVisibility("true".equals(extendIcon) ? View.VISIBLE : View.GONE);
				}
				else {
					couponIm.setVisibility(View.GONE);
				}
			}
		   ImageView couponFlagIm	= (ImageView) convertView2.findViewById(R.id.coupon_flag_image);
		   couponFlagIm.setImageBitmap(getItem(position).getCoupon_list_image());
		   // Both the name text and the whole row open check-in for the place; a long press offers
		   // more actions only when the place has an id.
		   setOnlongClick(convertView2, getItem(position));
		   setOnClick(convertView2, getItem(position));

			return convertView2;
		}
	}

	/**
	 * Wires the search list's next-page row; placeSearchNextPageLock keeps a second tap from
	 * starting another request before the first finishes.
	 */
	private void setOnClickNextPage(View onClick) {

		onClick.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (placeSearchNextPageLock) {
					placeSearchNextPageLock = false;
					progressbar.setVisibility(View.VISIBLE);
					new Thread() {
						@Override
						public void run() {
							getPlacesSearchNextPage();
						}
					}.start();
				}
			}
		});
	}

	/**
	 * Opens the add-place screen from the search list with the same extras as the add-place menu
	 * item.
	 */
	private void setOnclickNewAddress(View onClick) {
		
		onClick.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String keyw = searchEditText.getText().toString();
				Intent intentToPAdd = new Intent(PlaceHomeActivity.this, PlaceAddNoMapActivityOne.class);
				intentToPAdd.putExtra("com.quarivio.client.kaikai.address", myAddress == null ? "" :  myAddress);
				intentToPAdd.putExtra("com.quarivio.client.kaikai.city", city == null ? "" : city);
				intentToPAdd.putExtra("com.quarivio.client.kaikai.onelat", lat);
				intentToPAdd.putExtra("com.quarivio.client.kaikai.onelon", lon);
				intentToPAdd.putExtra("com.quarivio.client.kaikai.lbsdata", lbsLocationData);
				intentToPAdd.putExtra("com.quarivio.client.kaikai.keyworld", keyw);
				PlaceHomeActivity.this.startActivity(intentToPAdd);
			}
		});
	}
	/**
	 * Wires a view to open the search-options screen.
	 */
	private void setOnclickSearch(View onClick) {
		onClick.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				transSearchPoi();
			}
		});
	}

	/**
	 * 跳转搜索界面
	 */
	private void transSearchPoi() {
		// 中心点定义
		String loca = getString(R.string.place_home_noaddress_alert);
		// The alert text is passed as the search center when no address is known.
		if (myAddress != null && !"".equals(myAddress)) {
			loca = myAddress;
		}
		// 搜索关键字定义
		String kw = searchEditText.getText().toString();
		// 跳转intent定义
		Intent intentToSearchResult = new Intent(PlaceHomeActivity.this, PlaceSearchOption.class);
		// REORDER_TO_FRONT brings an existing search-options screen forward instead of stacking a
		// new one.
		intentToSearchResult.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intentToSearchResult.putExtra("com.quarivio.client.kaikai.loca", loca);
		intentToSearchResult.putExtra("com.quarivio.client.kaikai.keyworld", kw);
		PlaceHomeActivity.this.startActivity(intentToSearchResult);
	}

	/**
	 * 跳转到签到界面
	 * 
	 * @param poiCon
	 */
	private void transPlaceDetailActivity(PoiConcise poiCon) {

		final String poiId = poiCon.getId();
		final String poiName = poiCon.getName();
		final String poiAddress = poiCon.getAddress();

		// Places without an id, such as header slots, are ignored.
		if (poiId != null) {
			// 签到页来选地点: 交回CheckinActivity (onResume读取)
			if ("checkin".equals(formUI)) {
				// When check-in opened this screen to pick a place, the choice is passed back
				// through CheckinActivity's static fields and this screen closes instead of
				// starting a new check-in.
				CheckinActivity.refresh = true;
				CheckinActivity.newpoiID = poiId;
				CheckinActivity.newpoiName = poiName;
				finish();
				return;
			}

			// Otherwise check-in starts with the place id and name and "placehome" as its source.
			Intent intentToChenkin = new Intent(this,CheckinActivity.class);
			intentToChenkin.putExtra("com.quarivio.client.kaikai.poiID", poiId);
			intentToChenkin.putExtra("com.quarivio.client.kaikai.fromw", "placehome");
			intentToChenkin.putExtra("com.quarivio.client.kaikai.poiName", poiName);
			this.startActivity(intentToChenkin);
			setStartActivityAnim();
		}
	}
	
	/**
	 * Opens the shout screen in tip mode for the place; the status and tip ids are left empty, and
	 * a null place id is sent as "".
	 */
	private void transPushTipActivity(PoiConcise poiCon) {// ShoutAcivity
		String poiName = poiCon.getName();
		String poi_id = poiCon.getId();

		Intent intentToShout = new Intent(this,
				ShoutAcivity.class);
		intentToShout.putExtra("com.quarivio.client.kaikai.poiName",
				poiName);
		intentToShout.putExtra("com.quarivio.client.kaikai.statusID", "");
		intentToShout.putExtra("com.quarivio.client.kaikai.poiID", poi_id == null ? "" : poi_id);
		intentToShout.putExtra("com.quarivio.client.kaikai.tipID", "");
		intentToShout.putExtra("com.quarivio.client.kaikai.type", "tip");
		this.startActivity(intentToShout);
		setStartActivityAnim();
	}
	
	private void transToCheckin(PoiConcise poiCon) {
		String poiName = poiCon.getName();
		String poi_id = poiCon.getId();
		// Starts check-in only for places with an id, and replaces a null name with "".
		if (poi_id != null) {
			Intent intentToCheckin = new Intent(this,CheckinActivity.class);
			intentToCheckin.putExtra("com.quarivio.client.kaikai.poiID", poi_id);
			intentToCheckin.putExtra("com.quarivio.client.kaikai.poiName",  poiName == null ? "" :poiName);
			intentToCheckin.putExtra("com.quarivio.client.kaikai.fromw",  "placehome");
			this.startActivity(intentToCheckin);
			setStartActivityAnim();
		}
	}
	
	private void setOnlongClick(View onLongClick,final PoiConcise poiConcise) {
		final PoiConcise tempPoiConcise = poiConcise;
		// The long-press menu is attached only to rows with a non-null id.
		if (onLongClick != null && tempPoiConcise != null && tempPoiConcise.getId() != null) {
			onLongClick.setOnLongClickListener(new OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
				CharSequence[] items = {"发点评","查看信息"};
				new AlertDialog.Builder(PlaceHomeActivity.this)
				.setTitle("快捷菜单")
				.setItems(items, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int item) {
						// Item 0 writes a tip; item 1 opens the place detail screen with the
						// current LBS data.
						switch (item) {
						case 0:
							transPushTipActivity(tempPoiConcise);
							break;
						case 1:
							String poiId = tempPoiConcise.getId();
							String poiName = tempPoiConcise.getName();
							String poiAddress = tempPoiConcise.getAddress();

							if (poiId != null) {
								Intent intentToDetail = new Intent(PlaceHomeActivity.this, PlaceDetailActivity.class);
								intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
								intentToDetail.putExtra("com.quarivio.client.kaikai.from","other");
								intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
								intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddress);
								intentToDetail.putExtra("com.quarivio.client.kaikai.lbs",lbsLocationData);
								PlaceHomeActivity.this.startActivity(intentToDetail);
							}
							break;
						}
				    }
				}).show();
					return true;
				}
			});
		}
	}

	/**
	 * 给视图设置点击监听器，跳转至签到界面
	 */
	private void setOnClick(View onClick,final PoiConcise poiConcise) {
		// A null place leaves the view without a click listener.
		if (poiConcise != null) {
			final PoiConcise tempPoiConcise = poiConcise;
			onClick.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
						transPlaceDetailActivity(tempPoiConcise);
				}
			});
		}
	}

	/**
	 * 适应展示的格式
	 */
	private String processDestance(double dou) {
		StringBuffer sb = new StringBuffer();
		String distance = "";
		// Above 1000 the value is shown in kilometers with two decimals, so 1534.7 becomes "1.53"
		// plus the km suffix; exactly 1000 stays in meters.
		if (dou > 1000) {
			double kilometer = dou / 1000;
			String strDistance = String.format("%1$.2f", new Double(kilometer));
			sb.append(strDistance);
			sb.append(getString(R.string.place_home_distance_km));

		} else {
			// Meters are truncated, not rounded: 999.9 shows as 999.
			int result = new Double(dou).intValue();
			sb.append(result);
			sb.append(getString(R.string.place_home_distance_m));

		}
		distance = sb.toString();
		return distance;
	}

	/**
	 * 给地点列表增add头像
	 * 
	 * @param statusneedAdd
	 */
	private void placeHomeAddPhoto(Vector<PoiConcise> statusneedAdd, int first, int count) {
		// Icons are loaded for a window three rows wider on each side. Example: first 10, count 7,
		// size 50 gives indices 7 to 19; first 1 gives a begin of 0.
		if (statusneedAdd != null) {
			int begin = first - 3;
			if (begin < 0) {
				begin = 0;
			}
			int all = statusneedAdd.size();
			int end = first + count + 3;
			if (end > all) {
				end = all;
			}

			// The size is checked again in the loop because the UI thread can change the list
			// while this worker runs.
			for (int i = begin; i < end && i<statusneedAdd.size(); i++) {
				PoiConcise eachPoi = statusneedAdd.get(i);
				// Entries with a null id are skipped; only missing icons are fetched, and the
				// coupon flag image is set for places with coupons.
				if(eachPoi.getId() != null) {
					if (eachPoi.getCategory_image() == null) {
						String iconurl = eachPoi.getCategory_image_url();
						statusneedAdd.get(i).setCategory_image(
								getPicture(iconurl, 1, null));
					}
					if(eachPoi.haveCoupon()) {
						statusneedAdd.get(i).setCoupon_list_image(getLocalImage(R.drawable.couponig));
					}
				}
			}
		}
	}

	/**
	 * 回收视图外的图片
	 * 
	 * @param statusneedRemove
	 */
	private void placeHomeRemovePhoto(Vector<PoiConcise> statusneedRemove, int first, int count) {
		// Runs on the UI thread when scrolling stops. Recycling frees the bitmap memory, and
		// setting the field to null lets placeHomeAddPhoto load the icon again when the row comes
		// back into view.
		if (statusneedRemove != null) {
			int all = statusneedRemove.size();
			// The recycled bands are [0, first - 3) and [first + count + 3, size). They use the
			// same margins as placeHomeAddPhoto, so the load thread started on scroll-stop
			// and this call work on disjoint indices.
			int removeup = first - 3;
			int end = first + count + 3;
			// The upper band is skipped when first is 3 or less, or when it would run past the
			// list's end.
			if (removeup > 0 && removeup <= statusneedRemove.size()) {
				for (int i = 0; i < removeup; i++) {
					PoiConcise eachStatus = statusneedRemove.get(i);
					if(eachStatus.getId() != null) {
						if (eachStatus.getCategory_image() != null) {
							eachStatus.getCategory_image().recycle();
							eachStatus.setCategory_image(null);
						}
					}
				}
			}
			if (all > end) {
				for (int j = end; j < all; j++) {
					PoiConcise eachPOI = statusneedRemove.get(j);
					if(eachPOI.getId() != null) {
						if (eachPOI.getCategory_image() != null) {
							eachPOI.getCategory_image().recycle();
							eachPOI.setCategory_image(null);
						}
					}
				}
			}
		}
	}

	private void getLocationAddress() {
	}

	private String getAddressbyGeoPoint(double lat, double lon) {

		StringBuilder sb = new StringBuilder();
		Address addr;

		Geocoder gc = new Geocoder(this, Locale.getDefault());
		List<Address> lstAddr = null;

		try {
			// A geocoder I/O failure is swallowed and leaves the list null, so the method returns
			// "".
			lstAddr = gc.getFromLocation(lat, lon, 5);
		} catch (IOException e) {
		}
		if (lstAddr != null && lstAddr.size() > 0) {

			addr = lstAddr.get(0);
			if (addr.getAddressLine(1) != null) {
				sb.append(addr.getAddressLine(1)).append(" ");
			}
			if (addr.getAddressLine(2) != null) {
				sb.append(addr.getAddressLine(2)).append(" ");
			}
		}

		return sb.toString();
	}

	/**
	 * 执行搜索地点请求
	 * 
	 * @param isRefresh是否刷新
	 */
	private boolean getSearchDataAction(final boolean isRefresh, int ipage) {
		// Runs on a worker thread and uses the query field set by the search button. Page 1
		// replaces the results; later pages are staged in poi_search_nextPage. Returns true only
		// when there is data to show.
		boolean result = false;
		try {
			PoiSearch poiSearch = new PoiSearch();
			// A fresh LBS ticket is fetched only for a new search; next pages reuse the previous
			// one.
			if (isRefresh) {
				if (locationManagerProxy != null) {
					lbsLocationData = locationManagerProxy
							.requestLbsCipherTicket();
				}
			} 

			String url = "http://places.example:" + INFO.HOST_PORT
			+ "/api/poi/search.xml";
			// Raw GPS fields are added only for a fix with non-zero accuracy; both branches
			// otherwise send the same fields with a 5000 range.
			if(googleLoc!=null && googleLoc.getAccuracy()!=0){
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("ver", "2"));
				nameValuePairs.add(new BasicNameValuePair("lbs_ver", "3"));
				// The query is URL-encoded here before it is handed to the request.
				nameValuePairs.add(new BasicNameValuePair("query", URLEncoder
						.encode(query, "UTF-8")));

				nameValuePairs.add(new BasicNameValuePair("lbs", lbsLocationData));
				nameValuePairs.add(new BasicNameValuePair("range", "5000"));
				nameValuePairs.add(new BasicNameValuePair("category", ""));
				nameValuePairs.add(new BasicNameValuePair("certified", "false"));
				nameValuePairs.add(new BasicNameValuePair("page", ipage + ""));
				nameValuePairs.add(new BasicNameValuePair("accuracy", googleLoc.getAccuracy() + ""));
				nameValuePairs.add(new BasicNameValuePair("lat", googleLoc.getLatitude() + ""));
				nameValuePairs.add(new BasicNameValuePair("lon", googleLoc.getLongitude() + ""));
				nameValuePairs.add(new BasicNameValuePair("rawgps", "true"));
				
				Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, poiSearch);
			} else {
				ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
				nameValuePairs.add(new BasicNameValuePair("ver", "2"));
				nameValuePairs.add(new BasicNameValuePair("lbs_ver", "3"));
				nameValuePairs.add(new BasicNameValuePair("query", URLEncoder.encode(query, "UTF-8")));
				
				nameValuePairs.add(new BasicNameValuePair("lbs", lbsLocationData));
				nameValuePairs.add(new BasicNameValuePair("range", "5000"));
				nameValuePairs.add(new BasicNameValuePair("category", ""));
				nameValuePairs.add(new BasicNameValuePair("certified", "false"));
				nameValuePairs.add(new BasicNameValuePair("page", ipage + ""));
					
				Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, poiSearch);
			}

			// On error only a new search reopens loadfinish; a failed next page is handled by
			// getPlacesSearchNextPage.
			if (poiSearch.getError() != null) {
				sendMessage(-1, poiSearch.getError().getErrorMessage());
				if (isRefresh) {
					loadfinish = true;
				}
			} else {
				String from = this.getIntent().getStringExtra(EXTRA_STR_FROM);
				// A search opened with "needsearch" has no nearby refresh behind it, so the search
				// center becomes the shared position and address.
				if ("needsearch".equals(from) && poiSearch.getPlace() != null) {
					final Place pl = poiSearch.getPlace();
					lat = pl.getLat();
					lon = pl.getLon();
					myAddress = pl.getAddress();
				}
				// searchLat and searchLon are the reference point the search adapter uses for
				// distances.
				if (isRefresh) {
					if (poiSearch.getPlace() != null) {
						final Place pl = poiSearch.getPlace();
						searchLat = pl.getLat();
						searchLon = pl.getLon();
					}
					final Vector<PoiConcise> searchResult = poiSearch.getPois() != null
							? poiSearch.getPois().getPoiConcises() : null;
					// Posted before SearchPlaceResult11 on the same handler, so the list is
					// already replaced when the adapter is attached; a null result leaves the old
					// list cleared.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (poi_search!=null) {
								poi_search.clear();
							}
							if (searchResult != null) {
								poi_search = searchResult;
							}
							if (searchPlaceAdapter != null) {
								searchPlaceAdapter.notifyDataSetChanged();
							}
						}
					});
					// Icons for the first 13 results (indices 0 to 12) load on a worker thread;
					// this path sends no redraw message of its own.
					handler.post(new SearchPlaceResult11());
					new Thread() {
						@Override
						public void run() {
							placeHomeAddPhoto(searchResult, 0, 10);
						}
					}.start();
				} else {
					// An empty next page sends what == -1, which only hides the progress bar, then
					// returns false so the caller shows the end-of-results toast.
					poi_search_nextPage = null;
					if (poiSearch.getPois() != null) {
						poi_search_nextPage = poiSearch.getPois().getPoiConcises();
					}
					if (poi_search_nextPage != null && poi_search_nextPage.size() > 0) {
						new Thread(){
							@Override
							public void run() {
								placeHomeAddPhoto(poi_search_nextPage, 0, 10);
							}
						}.start();
					} else {
						sendMessage(-1, getString(R.string.endofpage));
						return result;
					}
					
				}

				result = true;

			}
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/**
	 * Same advance-and-roll-back paging as the nearby list; on failure the lock is released and
	 * the end-of-results toast is shown.
	 */
	private void getPlacesSearchNextPage() {
		pageSearch++;
		if (!getSearchDataAction(false, pageSearch)) {
			pageSearch--;
			placeSearchNextPageLock = true;
			sendMessage(MESSAGE_END_OF_SEARCHPAGE, null);
		} else {
			// One PlacesSearchNextPage instance is created and reused for every page.
			if (searchNextPage == null) {
				searchNextPage = new PlacesSearchNextPage();
			}
			handler.post(searchNextPage);
		}
	}

	/**
	 * 添加组件显示内容。
	 * 
	 */
	private class PlacesSearchNextPage implements Runnable {

		@Override
		public void run() {
			// Appends on the UI thread, then releases the lock and hides the progress bar.
			if (poi_search_nextPage != null && poi_search_nextPage.size() > 0) {
				for (int i = 0; i < poi_search_nextPage.size(); i++) {
					poi_search.add(poi_search_nextPage.get(i));
				}
			}
			searchPlaceAdapter.notifyDataSetChanged();
			progressbar.setVisibility(View.GONE);
			placeSearchNextPageLock = true;
		}

	}

	/**
	 * Builds the nearby list from a cached timeline in the same order as a page 1 refresh: blank
	 * header slot, frequent places with one extra header slot, reversed top places, then the rest.
	 * It runs on the cache thread and posts PioPlace to show the result.
	 */
	private void processDisplayData(PoiPublicTimeline cacheData) {
		PoiPublicTimeline placePublicTimeline = cacheData;
		if (placePublicTimeline.getPlace() != null) {
			final Place pl = placePublicTimeline.getPlace();
			lat = pl.getLat();
			lon = pl.getLon();
			myAddress = pl.getAddress();
			city = pl.getCity();
		}
		recents = null;
		if (placePublicTimeline.getOftenCheckinedPois() != null) {
			final Vector<PoiConcise> vPoiCon = placePublicTimeline
					.getOftenCheckinedPois().getPoiConcises();

			if (vPoiCon != null && vPoiCon.size() > 0) {
				Vector<PoiConcise> twoRecents = new Vector<PoiConcise>();
				if (vPoiCon.size() >= 2) {
					if (vPoiCon.get(0).getId() != null && !"".equals(vPoiCon.get(0).getId()))
						twoRecents.add(vPoiCon.get(0));
					if (vPoiCon.get(1).getId() != null && !"".equals(vPoiCon.get(1).getId()))
							twoRecents.add(vPoiCon.get(1));
					
				} else {
					if (vPoiCon.get(0).getId() != null && !"".equals(vPoiCon.get(0).getId())) {
						twoRecents.add(vPoiCon.get(0));
					}
				}
				recents = twoRecents;
			}
		}
		
		if (placePublicTimeline.getPois() != null) {
			poi_concises = placePublicTimeline.getPois()
					.getPoiConcises();
			
			if (placePublicTimeline.getPois().getTopPoiConcise() != null) {
				for (int i = 0; i < placePublicTimeline.getPois().getTopPoiConcise().size(); i++) {
					poi_concises.add(0, placePublicTimeline.getPois().getTopPoiConcise().get(i));
				}
			}
			
			if (recents != null && recents.size() > 0) {
				poi_concises.add(0, recents.get(0));
				for (int r=0; r<recents.size(); r++) {
					poi_concises.add(0, recents.get(recents.size() - 1 - r));
				}
			}
			poi_concises.add(0, new PoiConcise());
		}
		
		// Unlike a network refresh, showing cached data leaves location updates and the LBS proxy
		// running.
		if (poi_concises != null) {
			handler.post(new PioPlace());
			new Thread(){
				@Override
				public void run() {
					placeHomeAddPhoto(poi_concises, 0, 10);
					sendMessage(NEARBY_POI_FRESHPHOTO, null);
				}
			}.start();
		}
		
	}

	/**
	 * 地点搜索结果界面信息显示adapter
	 */
	private class SearchPlaceResultAdapter extends BaseAdapter {
		/**
		 * Draws the search list with extra rows: a header, the results, an optional next-page row,
		 * a not-found header and a create-place row.
		 */
		private LayoutInflater nearbyPlaceInflater;
		private int poi_searchSize = 0;
		private int nextpage = 0;
		
		public SearchPlaceResultAdapter() {
			if (nearbyPlaceInflater == null) {
				nearbyPlaceInflater = LayoutInflater
						.from(PlaceHomeActivity.this);
			}
		}

		@Override
		public int getCount() {
			// Also stores poi_searchSize and nextpage, which getView reads. Example: 20 results
			// give 22 and a count of 24 (0 header, 1-20 results, 21 next page, 22 not-found, 23
			// create); 5 results give 6 and 8; none give a count of 2.
			poi_searchSize = 0;
			int i = 0;
			nextpage = 0;
			
			if (poi_search != null && poi_search.size() > 0) {
				if (poi_search.size() >= 20) {	
					nextpage = 1;
					poi_searchSize = poi_search.size() + 1 + 1;
				} else {
					nextpage = 0;
					poi_searchSize = poi_search.size() + 1;
				}
				i = poi_searchSize + 1 + 1;
				
			} else {
				poi_searchSize = 0;
				nextpage = 0;
				i =  1 + 1;
			}
			return i;
		}

		@Override
		public PoiConcise getItem(int position) {
			// Positions past the list return a blank entry instead of throwing.
			if (position >= poi_search.size()) {
				return new PoiConcise();
			} else {
				return poi_search.get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView2, ViewGroup parent) {
			
				// Header and action rows are matched before result rows; result rows map position
				// to poi_search index position - 1.
				if (position == 0 && poi_searchSize > 0) {
					convertView2 = nearbyPlaceInflater.inflate(R.layout.place_home_bar, null);
					((TextView)convertView2.findViewById(R.id.headbar_tv)).setText("已找到地点");
					return convertView2;
				} else if (nextpage == 1 && position == poi_searchSize - 1) {
					// The next-page row exists only when the list holds 20 or more results.
					convertView2 = nearbyPlaceInflater.inflate(R.layout.list_nextbar, null);
					((TextView)convertView2.findViewById(R.id.headbar_tv)).setText("下一页");
					setOnClickNextPage(convertView2);
					return convertView2;
				} else if ((poi_searchSize > 0 && position == poi_searchSize) || poi_searchSize <= 0 && position == 0) {
					convertView2 = nearbyPlaceInflater.inflate(R.layout.place_home_bar, null);
					((TextView)convertView2.findViewById(R.id.headbar_tv)).setText("没有找到地点? ");
					return convertView2;
				} else if ((poi_searchSize > 0 && position == poi_searchSize + 1) || poi_searchSize <= 0 && position == 1) {
					convertView2 = nearbyPlaceInflater.inflate(R.layout.return_top_search, null);
					((TextView)convertView2.findViewById(R.id.showText)).setText("创建新地点");
					setOnclickNewAddress(convertView2);
					return convertView2;
				}
				
					convertView2 = nearbyPlaceInflater.inflate(
							R.layout.listitem_place, null);

					// The bounds check guards against positions outside the list, in which case
					// the inflated row is returned empty.
					if (poi_search != null && poi_search.size() > 0 && position-1>=0 && position-1 < poi_search.size()) {
					TextView placeNameTextView = (TextView) convertView2
							.findViewById(R.id.listplace_tv_placename);
					placeNameTextView.setText(getItem(position - 1).getName());
					setOnClick(placeNameTextView, getItem(position - 1));

					TextView locationTextView = (TextView) convertView2
							.findViewById(R.id.listplace_tv_location);
					locationTextView.setText(getItem(position - 1).getAddress());
					// Distances here are measured from the search center, not from the nearby
					// position.
					double dis = SomeUtil.getDistance(searchLat, searchLon,
							getItem(position - 1).getLat(),
							getItem(position - 1).getLon());
					if (dis != -1) {
						String distance = processDestance(dis);
						TextView rangeTextView = (TextView) convertView2
								.findViewById(R.id.listplace_tv_distance);
						rangeTextView.setText(distance);
					}
					ImageView placeImageView = (ImageView) convertView2
							.findViewById(R.id.listplace_iv_pic);
					placeImageView.setImageBitmap(getItem(position - 1)
							.getCategory_image());
					ImageView couponIm = (ImageView) convertView2.findViewById(R.id.coupon_image);
					PoiConcise poiconcise = getItem(position - 1);
					if(poiconcise!=null) {
						String extendIcon = poiconcise.getPoiConciseExtend_icon();
						if(extendIcon!=null && !"".equals(extendIcon)) {
							couponIm.setVisibility("true".equals(extendIcon) ? View.VISIBLE : View.GONE);
						}
						else {
							couponIm.setVisibility(View.GONE);
						}
					}
				   ImageView couponFlagIm	= (ImageView) convertView2.findViewById(R.id.coupon_flag_image);
				   couponFlagIm.setImageBitmap(getItem(position - 1).getCoupon_list_image());
				   setOnlongClick(convertView2, getItem(position - 1));
				   setOnClick(convertView2, getItem(position - 1));
			}

			return convertView2;
		}
	}
	
	 /**
	  * Prefers the name that getCityNameByCode finds for the up code and falls back to the place's
	  * own city; both cases need a non-empty up code.
	  */
	 private void findCity(Place pl) {
		if (pl != null) {
			String cityUpName = getCityNameByCode(pl.getUpCode(), allProvinces);
			if (pl.getUpCode() != null && !"".equals(pl.getUpCode())
					&& cityUpName != null && !"".equals(cityUpName)) {
				LoginActivity.locateCityName = cutCity(cityUpName);
				LoginActivity.locateCityCode = pl.getUpCode();
			} else if (pl.getUpCode() != null && !"".equals(pl.getUpCode())
					&& pl.getCity() != null && !"".equals(pl.getCity())) {
				LoginActivity.locateCityName = cutCity(pl.getCity());
				LoginActivity.locateCityCode = pl.getUpCode();
			}
		}
		// Cleared whether or not a city was found, including when pl is null.
		LoginActivity.getLocationingNetword = false;
	 }

	 private void setFinishActivityAnim() {
		// overridePendingTransition has to come right after finish or startActivity, which is why
		// each caller invokes these helpers immediately after those calls.
		this.overridePendingTransition(R.anim.in_from_up, R.anim.out_to_down);
		 }

	 private void setStartActivityAnim() {
		 this.overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
	 }

	 private void startOutAnim() {
	 }

	 private void startInAnim() {
	 }
}
