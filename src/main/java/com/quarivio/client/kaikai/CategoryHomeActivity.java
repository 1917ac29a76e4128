/*
 * Runs the category home screen: a bottom tab bar, a slide-in search panel, six fixed category
 * tiles, a keyword cloud for the current city, an endlessly looping district gallery, voice search
 * and a banner ad the user can close. onCreate wires the listeners, loads the per-city keyword
 * data, and starts background threads for the version prompt, the welcome screen and the list of
 * closed-ad ids. onResume picks which city name to show and calls onCityChanged, then starts two
 * repeating timers: one polls the explore endpoint for an ad every ten seconds, and one polls for
 * a located city every three seconds. onPause stops the ad timer, and the location timer stops
 * itself. State is shared through the "SETTING_Infos" preferences and through static fields of
 * other activities, such as LoginActivity's located city name and code.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.UploadDialog;
import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.app.KaiApplication;
import com.quarivio.client.kaikai.biz.AccountPartnerLogin;
import com.quarivio.client.kaikai.biz.ExploreBiz;
import com.quarivio.client.kaikai.common.DefaultUpdateCheck;
import com.quarivio.client.kaikai.rec.SoundControlRecongnizeListener;
import com.quarivio.client.kaikai.rec.SoundControlUpdateListener;
import com.quarivio.client.kaikai.util.CategoryArrayUtil;
import com.quarivio.client.kaikai.util.CityCategoryArrayUtil;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.view.RandomBgTextView;
import com.quarivio.client.kaikai.view.RandomBgTextView.OnWordClickListener;
import com.quarivio.client.kaikai.vo.ActivityDetail;
import com.quarivio.client.kaikai.vo.ActivityList;
import com.quarivio.client.kaikai.vo.CityCategory;
import com.quarivio.client.kaikai.vo.CityCategorySub;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Members used here but not declared in this file, such as handler, sendMessage, activityStatus,
 * meID, exit, getPicture, getSelectedCity, getSelectedCityCode, locationManagerProxy,
 * LocateAndFindCity and displyButtomAlert, are inherited through BaseActivityFilter.
 */
public class CategoryHomeActivity extends BaseActivityFilter {

	// /////////////////////////////////////// ui ////////////////////////////////////////////////////////////
	private boolean searchOptionOnDisply = false;
	/**
	 * Rebuilt on each gallery selection so the underline image takes the width of the selected
	 * district item.
	 */
	private RelativeLayout.LayoutParams rlParam;
	private Gallery gallery;
	private SpinnerAdapter adapter;
	/**
	 * District names for the current city. CustomArrayAdapter repeats them to form the looping
	 * gallery.
	 */
	private String[] strArry;
	private ImageView selectedLine;
	private ArrayList<CityCategory> cityCategoryData;
	private ImageView categoryImageView;
	private View explortBottomView;
	private View shareBottomView;
	private View friendsBottomView;
	private View meBottomView;
	private EditText searchEt;
	private View searchOption;
	private View searchAction;
	private View closeSearchOption;
	private View advView;
	private View adAre;
	private View selectPoiSearch;
	private View selectTipSearch;
	private View btnCloseAdv;
	/**
	 * Either "poi" or "tip", set by the two option rows in the search panel and sent to the result
	 * screen as kai.searchtype.
	 */
	private String searchType = "poi";
	/**
	 * Id of the last ad received. It is sent back as activity_lastid on the next request and is
	 * what the close button appends to the closed-ad file.
	 */
	private String activity_lastid = "";
	private ImageView advImgView;
	private ImageView foodImgView;
	private ImageView travelImgView;
	private ImageView shoppingImgView;
	private ImageView entertainmentImgView;
	private ImageView lifestyleImgView;
	private ImageView sportImgView;
	private RandomBgTextView keyPhraseView;
	private RelativeLayout selectCity;
	private View SoundControl;
	private ProgressDialog waitingDialog;
	/**
	 * Response holder for the ad request; a new one is created for every request.
	 */
	private ExploreBiz adSpace;
	/**
	 * The timer and task are static, so every instance starts and stops the same single ad poll,
	 * and both do so under the class lock.
	 */
	private static GetADTask getADTask;
	private static Timer getADTimer;
	/**
	 * Location ticket from locationManagerProxy, sent as the "lbs" parameter. It stays empty until
	 * a GetADTask run obtains one.
	 */
	private String lbsLocationData = "";
	/**
	 * Lets alertChangeCity show its dialog. alertChangeCity clears it when it shows the dialog,
	 * and onResume clears it when the user has not picked a city by hand.
	 */
	private boolean displayAlertLoc = true;
	/**
	 * Set when the user accepts a forced upgrade. onResume then exits the app while the version
	 * action still reports -1.
	 */
	public static boolean forceUpdateNewVersion = false;
	/**
	 * Counter for the location poll. doLocationUiTimer sets it to 1, each poll that still has no
	 * city adds one, and at 50 the task stops and resets it to 0. The 0 lets the next onResume
	 * start polling again.
	 */
	private int requestCount = 0;
	/**
	 * True between onResume and onPause. alertChangeCity shows its dialog only while this is true.
	 */
	private boolean displaying = false;
	/**
	 * Static, so it survives re-creation of this activity. The login-based welcome screens are
	 * started only while it is false.
	 */
	private static boolean isWelcomeShowed = false;
	/**
	 * When true, the next onCityChanged rebuilds the district gallery and clears the flag.
	 */
	public static boolean needInitGallery = true;
	/**
	 * Set by onResume when neither a located city nor a stored last city exists. The first located
	 * city then forces a gallery rebuild.
	 */
	public static boolean ifNerverLocationSuccess = false;
	/**
	 * Banner image. The banner click handler ignores taps until this is loaded.
	 */
	private Bitmap adbitmap = null;
	public static IWXAPI wxapi;
	private static final String wx_AppId = "YOUR_WEIXIN_APPID";
	/**
	 * Written by checkInstallWeixin on a background thread. It reads true until that check
	 * finishes.
	 */
	public static boolean installWeixin = true;
	/**
	 * Gates both starting the ad poll in onResume and showing a fetched banner.
	 */
	private boolean ifNeedGetAD = true;
	/**
	 * True while requestADNetwork is running. onResume and the refresh menu start no new poll
	 * while it is set.
	 */
	private boolean networking = false;
	private Timer updateLocationUiTimer;
	private UpdateLocationUiTask updateLocationUiTask;
	/**
	 * A long press that returns false still delivers a click when the finger lifts. The long-click
	 * handler sets this flag so the click handler drops that trailing click.
	 */
	private boolean ifBeenLongClick = false;

	private static final int ALERT_NEW_VERSION = 1;
	/**
	 * 1000*60*60*24*7 = 604,800,000 ms, which still fits in an int (the maximum is 2,147,483,647).
	 */
	private static final int DAYS_7 = 1000 * 60 * 60 * 24 * 7;

	// /////////////////////////////////////// data ////////////////////////////////////////////////////////////
	private ActivityDetail mActivity;
	/**
	 * Set after the user closes an ad, so the next GetADTask run re-reads the closed-ad file.
	 */
	private boolean needRefrashCloseADRunningCache = false;
	/**
	 * Appended to getFilesDir(). The file holds closed ad ids, each written with a leading colon.
	 */
	public static String CLOSED_AD_FILE_NAME = "/adid.txt";
	/**
	 * Result of splitting the file on ":". For example, ":12:34" gives {"", "12", "34"}; the empty
	 * first entry is skipped by the blank check in requestADNetwork.
	 */
	private String[] closedADRunningCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_category);
		needInitGallery = true;
		ifNerverLocationSuccess = false;
		// Marks this screen "F". onResume relaunches the activity whenever this entry reads "T".
		activityStatus.put("CategoryHomeActivity", "F");

		// The API object is kept in a static field so other screens can use the same registered
		// instance.
		wxapi = WXAPIFactory.createWXAPI(this, wx_AppId, true);
		wxapi.registerApp(wx_AppId);

		// ALERT_NEW_VERSION shows the upgrade dialogs. Any other what value shows msg.obj as a
		// toast, and the background threads use sendMessage(-1, text) to report errors this way.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ALERT_NEW_VERSION: {
					SharedPreferences pre = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
					SharedPreferences.Editor editor = pre.edit();
					long lastNoticeTime = pre.getLong("lastNoticeTime", 0L);
					// Limits the prompt to once per seven days using lastNoticeTime. On first run
					// the stored value is 0, so the prompt shows.
					if (System.currentTimeMillis() - lastNoticeTime > DAYS_7) {

						// Action -1 is the forced upgrade. Confirm opens DownloadActivity; cancel
						// removes the notification and exits the app.
						if (DefaultUpdateCheck.versionAction != null && DefaultUpdateCheck.versionAction.getAction() == -1) {
							new AlertDialog.Builder(CategoryHomeActivity.this).setTitle("强制升级提示")
									.setMessage(DefaultUpdateCheck.versionAction.getMessage() == null ? "" : DefaultUpdateCheck.versionAction.getMessage())
									.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											// Set before the URL check, so once the user accepts,
											// any later onResume exits while the action is still
											// -1.
											forceUpdateNewVersion = true;
											String downUrl = DefaultUpdateCheck.versionAction.getUrl();
											if (downUrl == null || "".equals(downUrl)) {
												Toast.makeText(CategoryHomeActivity.this, "下载失败", Toast.LENGTH_LONG).show();
												return;
											}
											// The download URL is handed over through a static
											// field, not through the intent.
											DownloadActivity.urlStr = downUrl;
											Intent intentToPlace = new Intent(CategoryHomeActivity.this, DownloadActivity.class);
											startActivity(intentToPlace);
										}
									}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
											// The notification id is the layout resource
											// R.layout.about. Every exit path in this class
											// cancels that same id.
											notificationManager.cancel(R.layout.about);

											exit();
										}
									}).show();
							// The timestamp is saved as soon as the dialog is shown, before the
							// user picks a button.
							editor.putLong("lastNoticeTime", System.currentTimeMillis());
							editor.commit();
						} else if ((DefaultUpdateCheck.versionAction != null && DefaultUpdateCheck.versionAction.getAction() == 1)
								|| (DefaultUpdateCheck.versionAction != null && DefaultUpdateCheck.versionAction.getAction() == 2)) {
							new AlertDialog.Builder(CategoryHomeActivity.this).setTitle(R.string.upgrade_alert)
									.setMessage(DefaultUpdateCheck.versionAction.getMessage() == null ? "" : DefaultUpdateCheck.versionAction.getMessage())
									.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
											String downUrl = DefaultUpdateCheck.versionAction.getUrl();
											if (downUrl == null || "".equals(downUrl)) {
												Toast.makeText(CategoryHomeActivity.this, "下载失败", Toast.LENGTH_LONG).show();
												return;
											}
											DownloadActivity.urlStr = downUrl;
											Intent intentToPlace = new Intent(CategoryHomeActivity.this, DownloadActivity.class);
											startActivity(intentToPlace);
										}
									}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton) {
										}
									}).show();

							editor.putLong("lastNoticeTime", System.currentTimeMillis());
							editor.commit();
						}
					}
					break;
				}
				default:
					Toast.makeText(CategoryHomeActivity.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		// ////////////////////////////////////////////////////////////////////////////////////////
		categoryImageView = (ImageView) findViewById(R.id.bottommune_iv_1);
		categoryImageView.setImageResource(R.drawable.buttom_category_s);

		explortBottomView = (View) findViewById(R.id.bottommune_fb_2);
		explortBottomView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryHomeActivity.this.getApplicationContext();
				// Each tab click records the active time and calls KaiService.checkUIOperate
				// before switching screens.
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToExplort = new Intent(CategoryHomeActivity.this, ExploreHomeActivity.class);
				// REORDER_TO_FRONT brings an existing instance forward instead of stacking a new
				// one.
				intentToExplort.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intentToExplort.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intentToExplort);
			}
		});

		shareBottomView = (View) findViewById(R.id.bottommune_iv_3);
		shareBottomView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryHomeActivity.this.getApplicationContext();
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToPlace = new Intent(CategoryHomeActivity.this, PlaceHomeActivity.class);
				// Tells the place screen it was opened from "friendhome" and slides it in from
				// below.
				intentToPlace.putExtra("com.quarivio.client.kaikai.from", "friendhome");
				intentToPlace.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intentToPlace);
				overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
			}
		});

		friendsBottomView = (View) findViewById(R.id.bottommune_fb_4);
		friendsBottomView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryHomeActivity.this.getApplicationContext();
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToTips = new Intent(CategoryHomeActivity.this, FriendHomeActivity.class);
				intentToTips.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intentToTips.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentToTips);
			}
		});
		meBottomView = (View) findViewById(R.id.bottommune_fb_5);
		meBottomView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryHomeActivity.this.getApplicationContext();
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToTips = new Intent(CategoryHomeActivity.this, MeActivity.class);
				intentToTips.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intentToTips.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentToTips);
			}
		});

		searchOption = (View) findViewById(R.id.search_option_rl);
		searchEt = (EditText) findViewById(R.id.place_search_et);
		// The touch handler returns false, so the EditText still takes focus and opens the
		// keyboard. The panel slides in only on the first touch while it is hidden.
		searchEt.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				if (!searchOptionOnDisply) {
					searchOptionOnDisply = true;
					findViewById(R.id.search_display_bg).setVisibility(View.VISIBLE);
					Animation animation = AnimationUtils.loadAnimation(CategoryHomeActivity.this, R.anim.searchbar_in);
					// fillAfter keeps the panel at its end position. The option rows
					// (search_option_rl2) appear only when the slide finishes.
					animation.setFillAfter(true);
					searchOption.startAnimation(animation);
					animation.setAnimationListener(new AnimationListener() {
						@Override
						public void onAnimationStart(Animation anim) {
						}

						@Override
						public void onAnimationRepeat(Animation anim) {
						}

						@Override
						public void onAnimationEnd(Animation anim) {
							findViewById(R.id.search_option_rl2).setVisibility(View.VISIBLE);
						}
					});
				}
				return false;
			}
		});
		searchEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// actionId 0 is the value the editor passes for a plain Enter key
				// (EditorInfo.IME_NULL), so Enter runs the search button's click.
				if (actionId == KeyEvent.KEYCODE_UNKNOWN)
					searchAction.performClick();
				return false;
			}
		});
		// Closes the search panel: clears the text, hides the dim background, plays the slide-out
		// animation, hides the keyboard and hides the option rows. The background view uses it,
		// and onBackPressed uses it through performClick.
		OnClickListener onclik = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchOptionOnDisply) {
					searchOptionOnDisply = false;
					searchEt.setText("");
					findViewById(R.id.search_display_bg).setVisibility(View.GONE);
					Animation animation = AnimationUtils.loadAnimation(CategoryHomeActivity.this, R.anim.searchbar_out);
					animation.setFillAfter(true);
					searchOption.startAnimation(animation);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
					findViewById(R.id.search_option_rl2).setVisibility(View.GONE);
				}
			}
		};
		closeSearchOption = (View) findViewById(R.id.search_display_bg);
		closeSearchOption.setOnClickListener(onclik);
		selectPoiSearch = (View) findViewById(R.id.search_option_poi_rl2);
		selectPoiSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchType = "poi";
				findViewById(R.id.search_option_select_poi).setVisibility(View.VISIBLE);
				findViewById(R.id.search_option_select_tip).setVisibility(View.GONE);
			}
		});
		selectTipSearch = (View) findViewById(R.id.search_option_tip_rl2);
		selectTipSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchType = "tip";
				findViewById(R.id.search_option_select_poi).setVisibility(View.GONE);
				findViewById(R.id.search_option_select_tip).setVisibility(View.VISIBLE);
			}
		});
		searchAction = (View) findViewById(R.id.place_search_icon);
		// Collapses the panel whether or not it was open, then opens CategorySearchResultActivity
		// with the typed keyword. Any searchType other than "poi" is sent as "tip". The field is
		// cleared after launch.
		searchAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchOptionOnDisply) {
					Animation animation = AnimationUtils.loadAnimation(CategoryHomeActivity.this, R.anim.searchbar_out);
					animation.setFillAfter(true);
					searchOption.startAnimation(animation);
				}
				findViewById(R.id.search_option_rl2).setVisibility(View.GONE);
				findViewById(R.id.search_display_bg).setVisibility(View.GONE);
				searchOptionOnDisply = false;
				Intent intentToList = new Intent(CategoryHomeActivity.this, CategorySearchResultActivity.class);
				String key = searchEt.getText().toString();
				if (key == null)
					key = "";
				intentToList.putExtra("kai.keyword", key);
				intentToList.putExtra("kai.fromui", "catehome");
				if ("poi".equals(searchType)) {
					intentToList.putExtra("kai.searchtype", "poi");
				} else {
					intentToList.putExtra("kai.searchtype", "tip");
				}
				startActivity(intentToList);
				searchEt.setText("");
			}
		});
		// ///////////////////////////////////////////////////////////////////////////////
		advView = (View) findViewById(R.id.adv_include);
		advImgView = (ImageView) advView.findViewById(R.id.category_iv);
		advImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored until both the ad details and its image are loaded. mActivity
				// is copied to a local because the ad timer thread can replace it.
				if (mActivity == null || CategoryHomeActivity.this.adbitmap == null)
					return;
				ActivityDetail tempActivity = mActivity;
				Intent intent = new Intent(CategoryHomeActivity.this, PlaceActivityDetailActivity.class);
				intent.putExtra("id", tempActivity.getId());
				intent.putExtra("title", tempActivity.getTitle() != null ? tempActivity.getTitle() : "");
				intent.putExtra("message", tempActivity.getContent() != null ? tempActivity.getContent() : "");
				intent.putExtra("ImageUrl", tempActivity.getImage_url() != null ? tempActivity.getImage_url() : "");
				// Null fields become empty strings, so the detail screen always receives every
				// extra.
				intent.putExtra("state", tempActivity.getClosed() != null ? tempActivity.getClosed() : "");
				CategoryHomeActivity.this.startActivity(intent);
			}
		});
		btnCloseAdv = (View) advView.findViewById(R.id.adv_close_btn);
		btnCloseAdv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The banner is hidden at once. The file append and the cache flag run on a worker
				// thread, so the id written is the activity_lastid at the moment that thread runs.
				advView.setVisibility(View.GONE);
				new Thread() {
					public void run() {
						recordCloseADid(activity_lastid);
						needRefrashCloseADRunningCache = true;
					}
				}.start();
				Log.d("FFFF", "close AD id:" + activity_lastid);
			}
		});

		// /////////////////////////////////////////////////////////////////////////////
		selectedLine = (ImageView) findViewById(R.id.selected_line);
		gallery = (Gallery) findViewById(R.id.gallery);

		foodImgView = (ImageView) findViewById(R.id.home_food_imgv);
		travelImgView = (ImageView) findViewById(R.id.home_travel_imgv);
		shoppingImgView = (ImageView) findViewById(R.id.home_shopping_imgv);
		entertainmentImgView = (ImageView) findViewById(R.id.home_entertainment_imgv);
		lifestyleImgView = (ImageView) findViewById(R.id.home_lifestyle_imgv);
		sportImgView = (ImageView) findViewById(R.id.home_sport_imgv);

		// Each tile opens CategoryListActivity with a fixed label and a numeric code:
		// home_food_imgv sends "1", entertainment "2", shopping "3", sport "4", lifestyle "5" and
		// travel "6". Each also sends the district selected in the gallery.
		foodImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchOptionOnDisply)
					return;
				Intent intentToList = new Intent(CategoryHomeActivity.this, CategoryListActivity.class);
				intentToList.putExtra("kai.category", "餐饮美食");
				intentToList.putExtra("kai.categoryint", "1");
				// nowWhichDistrict stays null until the gallery reports a selection.
				intentToList.putExtra("kai.category.district", nowWhichDistrict);
				startActivity(intentToList);
			}
		});

		travelImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchOptionOnDisply)
					return;
				Intent intentToList = new Intent(CategoryHomeActivity.this, CategoryListActivity.class);
				intentToList.putExtra("kai.category", "旅游出行");
				intentToList.putExtra("kai.categoryint", "6");
				intentToList.putExtra("kai.category.district", nowWhichDistrict);
				startActivity(intentToList);
			}
		});

		shoppingImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchOptionOnDisply)
					return;
				Intent intentToList = new Intent(CategoryHomeActivity.this, CategoryListActivity.class);
				intentToList.putExtra("kai.category", "购物消费");
				intentToList.putExtra("kai.categoryint", "3");
				intentToList.putExtra("kai.category.district", nowWhichDistrict);
				startActivity(intentToList);
			}
		});

		entertainmentImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchOptionOnDisply)
					return;
				Intent intentToList = new Intent(CategoryHomeActivity.this, CategoryListActivity.class);
				intentToList.putExtra("kai.category", "休闲娱乐");
				intentToList.putExtra("kai.categoryint", "2");
				intentToList.putExtra("kai.category.district", nowWhichDistrict);
				startActivity(intentToList);
			}
		});

		lifestyleImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchOptionOnDisply)
					return;
				Intent intentToList = new Intent(CategoryHomeActivity.this, CategoryListActivity.class);
				intentToList.putExtra("kai.category", "生活服务");
				intentToList.putExtra("kai.categoryint", "5");
				intentToList.putExtra("kai.category.district", nowWhichDistrict);
				startActivity(intentToList);
			}
		});

		sportImgView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (searchOptionOnDisply)
					return;
				Intent intentToList = new Intent(CategoryHomeActivity.this, CategoryListActivity.class);
				intentToList.putExtra("kai.category", "运动健身");
				intentToList.putExtra("kai.categoryint", "4");
				intentToList.putExtra("kai.category.district", nowWhichDistrict);
				startActivity(intentToList);
			}
		});

		keyPhraseView = (RandomBgTextView) findViewById(R.id.random_bg_txtview);
		keyPhraseView.setOnWordClickListener(new OnWordClickListener() {
			@Override
			public void onWordClicked(View textview) {
				// The clicked word view must carry a CityCategorySub under tag key
				// R.string.tag_text. Its category name, code and sub-category name go out like a
				// tile click, plus kai.category.tag.
				CityCategorySub cityCatySub = (CityCategorySub) textview.getTag(R.string.tag_text);
				String catyName = cityCatySub.getCategoryName();
				String catyCode = cityCatySub.getCategoryCode();
				String worldTag = cityCatySub.getSubCategoryName();
				Intent intentToCategoryList = new Intent(CategoryHomeActivity.this, CategoryListActivity.class);
				intentToCategoryList.putExtra("kai.category", catyName);
				intentToCategoryList.putExtra("kai.categoryint", catyCode);
				intentToCategoryList.putExtra("kai.category.tag", worldTag);
				intentToCategoryList.putExtra("kai.category.district", nowWhichDistrict);
				startActivity(intentToCategoryList);
			}
		});

		selectCity = (RelativeLayout) findViewById(R.id.select_city_barbg);
		selectCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentToCityList = new Intent(CategoryHomeActivity.this, CityListActivity.class);
				startActivity(intentToCityList);
			}
		});

		SoundControl = (View) findViewById(R.id.place_search_left_iv);
		SoundControl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops the click that follows a long press; see ifBeenLongClick.
				if (ifBeenLongClick) {
					ifBeenLongClick = false;
					return;
				}
				// Dictation into the search field. The listener gets searchEt and searchAction so
				// it can fill in the text and fire the search. It uses engine "sms" at 16 kHz.
				RecognizerDialog iatDialog = new RecognizerDialog(CategoryHomeActivity.this, "appid=YOUR_IFLYTEK_APPID");
				iatDialog.setListener(new SoundControlRecongnizeListener(CategoryHomeActivity.this, "searchcontrol", searchEt, searchAction));
				iatDialog.setEngine("sms", null, null);
				iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
				iatDialog.show();
			}
		});
		SoundControl.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				// Set first, so the click delivered when the finger lifts is dropped.
				ifBeenLongClick = true;

				SharedPreferences preferences = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
				// FSOUNDREC stays true until the first confirm. The first long press shows a
				// notice, and confirming it clears the flag and uploads the command phrase list.
				boolean ifF = preferences.getBoolean("FSOUNDREC", true);
				if (ifF) {
					new AlertDialog.Builder(CategoryHomeActivity.this).setTitle(getString(R.string.notice)).setMessage(getString(R.string.sound_first_alert))
							.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									SharedPreferences preferences = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
									preferences.edit().putBoolean("FSOUNDREC", false).commit();

									// rec
									try {
										// A comma-separated list of command phrases, uploaded as
										// UTF-8 bytes with "dtt=keylist".
										// SoundControlUpdateListener receives the upload outcome.
										final String keys = "撰写,写点评,签到,分享,附近点评,周围点评,看点评,附近好友,周围好友,找人,找好友,搜索好友,绑定,同步设置,"
												+ "绑定微博,私信,新消息,新私信,提到我的,提到我,艾特我的";
										UploadDialog showSoundControlUploadDialog = new UploadDialog(CategoryHomeActivity.this, "appid=YOUR_IFLYTEK_APPID");
										showSoundControlUploadDialog.setListener(new SoundControlUpdateListener(CategoryHomeActivity.this));
										showSoundControlUploadDialog.setContent(keys.getBytes("utf-8"), "dtt=keylist", "kaikai");
										showSoundControlUploadDialog.show();

									} catch (UnsupportedEncodingException e) {
									}

								}
							}).show();
				} else {
					String pare = getSharedPreferences("SETTING_Infos", MODE_PRIVATE).getString("sound_p", "");
					// A missing or empty sound_p, or the literal "sound_p", means there is no
					// grammar id yet, so the phrase list is uploaded again instead of starting
					// recognition.
					if (pare == null || "".equals(pare) || "sound_p".equals(pare)) {
						// 先测试上传，更新pare
						final String keys = "撰写,写点评,签到,分享,附近点评,周围点评,看点评,附近好友,周围好友,找人,找好友,搜索好友,绑定,同步设置,"
								+ "绑定微博,私信,新消息,新私信,提到我的,提到我,艾特我的";
						try {
							UploadDialog showSoundControlUploadDialog = new UploadDialog(CategoryHomeActivity.this, "appid=YOUR_IFLYTEK_APPID");
							showSoundControlUploadDialog.setListener(new SoundControlUpdateListener(CategoryHomeActivity.this));
							showSoundControlUploadDialog.setContent(keys.getBytes("utf-8"), "dtt=keylist", "kaikai");
							showSoundControlUploadDialog.show();
						} catch (UnsupportedEncodingException e) {
						}
					} else {
						// Recognition with the stored grammar id as the third setEngine argument,
						// in "tabcontrol" mode with no text field or button attached.
						RecognizerDialog isrDialog = new RecognizerDialog(CategoryHomeActivity.this, "appid=YOUR_IFLYTEK_APPID");
						isrDialog.setListener(new SoundControlRecongnizeListener(CategoryHomeActivity.this, "tabcontrol", null, null));
						isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);
						isrDialog.setEngine(null, null, pare);
						isrDialog.show();
					}
				}
				// Returning false lets the click also be delivered; the flag set above absorbs it.
				return false;
			}
		});
		// get my m_id
		CategoryHomeActivity.meID = getSharedPreferences("SETTING_Infos", MODE_PRIVATE).getString("MEID", "");

		// These three threads run independently, so their order is not fixed. The version thread
		// may wait up to about 40 s before it posts.
		new Thread() {
			public void run() {
				checkVesionAction();
				installWeixin = checkInstallWeixin();
			}
		}.start();
		new Thread() {
			public void run() {
				showWelcomeActivity();
			}
		}.start();
		new Thread() {
			public void run() {
				closedADRunningCache = getAllClosedADid();
			}
		}.start();

		cityCategoryData = new ArrayList<CityCategory>();
		// Replaces the empty list made on the line above with the per-city category data used by
		// onCityChanged.
		cityCategoryData = CityCategoryArrayUtil.getAllCityCategory(this);
	}

	public void onResume() {
		super.onResume();
		displaying = true;
		ifBeenLongClick = false;
		// A "T" status relaunches this activity and tells FriendHomeActivity to re-read its cache.
		if ("T".equals(activityStatus.get("CategoryHomeActivity"))) {
			FriendHomeActivity.needGetCache = true;
			Intent intentToFriend = new Intent(CategoryHomeActivity.this, CategoryHomeActivity.class);
			startActivity(intentToFriend);
		}
		// Name to show: the located city unless the user picked a city by hand, then the stored
		// last_city_name, then a placeholder text plus the ifNerverLocationSuccess flag. A manual
		// pick (change_city "yes") overrides all of these below.
		if (LoginActivity.locateCityName != null && !"".equals(LoginActivity.locateCityName)) {
			if (!"yes".equals(getSharedPreferences("SETTING_Infos", MODE_PRIVATE).getString("change_city", ""))) {
				((TextView) findViewById(R.id.city_name)).setText(LoginActivity.locateCityName);// locate

				// Names of 10 or more characters drop from text size 20 to 14 so they fit the bar.
				if (LoginActivity.locateCityName.length() >= 10) {
					((TextView) findViewById(R.id.city_name)).setTextSize(14);
				} else {
					((TextView) findViewById(R.id.city_name)).setTextSize(20);
				}
			}
		} else {
			String lastLocation = getSharedPreferences("SETTING_Infos", MODE_PRIVATE).getString("last_city_name", "");
			if (lastLocation != null && !"".equals(lastLocation)) {
				((TextView) findViewById(R.id.city_name)).setText(lastLocation);// locate

				if (lastLocation.length() >= 10) {
					((TextView) findViewById(R.id.city_name)).setTextSize(14);
				} else {
					((TextView) findViewById(R.id.city_name)).setTextSize(20);
				}
			} else {
				ifNerverLocationSuccess = true;
				((TextView) findViewById(R.id.city_name)).setText("定位中...");
			}
		}
		if ("yes".equals(getSharedPreferences("SETTING_Infos", MODE_PRIVATE).getString("change_city", ""))) {
			((TextView) findViewById(R.id.city_name)).setText(getSelectedCity());// locate
			if (getSelectedCity() != null && getSelectedCity().length() >= 10) {
				((TextView) findViewById(R.id.city_name)).setTextSize(14);
			} else {
				((TextView) findViewById(R.id.city_name)).setTextSize(20);
			}
			// If the located city code differs from the city the user picked, the user is offered
			// a switch. If the codes match, the manual flag is just cleared, so later resumes
			// follow the located city.
			if (LoginActivity.locateCityName != null && LoginActivity.locateCityCode != null && !"".equals(LoginActivity.locateCityName)
					&& !"".equals(LoginActivity.locateCityCode) && !LoginActivity.locateCityCode.equals(getSelectedCityCode())) {
				alertChangeCity();
			} else if (LoginActivity.locateCityName != null && LoginActivity.locateCityCode != null && !"".equals(LoginActivity.locateCityName)
					&& !"".equals(LoginActivity.locateCityCode) && LoginActivity.locateCityCode.equals(getSelectedCityCode())) {
				autoChangeCity();
			}
		} else {
			displayAlertLoc = false;
		}

		// Runs on every resume, so the keyword cloud refreshes even when the gallery is not
		// rebuilt.
		onCityChanged(getSelectedCity(), getSelectedCityCode());

		// Exits once the user has accepted a forced upgrade and the action is still -1.
		if (forceUpdateNewVersion && DefaultUpdateCheck.versionAction != null && DefaultUpdateCheck.versionAction.getAction() == -1) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.layout.about);

			exit();
		}
		new Thread() {
			public void run() {
				checkPrivateMessage();
			}
		}.start();

		// The ad poll is started from a worker thread because startADTimer takes the class lock.
		if (ifNeedGetAD && !networking) {
			new Thread() {
				public void run() {
					getAdAction();
				}
			}.start();
		}
		// 50 means the previous location poll gave up. Resetting to 0 lets the block below start a
		// new one, while any other non-zero value (for example 7, mid-poll) leaves the running
		// poll alone.
		if (requestCount == 50) {
			requestCount = 0;
		}
		if (requestCount == 0) {
			stopLocationUiTask();
			doLocationUiTimer();
		}
	}

	public void onPause() {
		super.onPause();
		displaying = false;
		// The ad timer is stopped off the main thread, under the same class lock startADTimer
		// uses.
		new Thread() {
			public void run() {
				stopADTimer();
			}
		}.start();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// The back key goes to onBackPressed and is always reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();

			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open search panel. Otherwise it asks whether to exit, and confirm
		// cancels the notification and exits.
		if (searchOptionOnDisply) {
			closeSearchOption.performClick();
		} else {
			new AlertDialog.Builder(CategoryHomeActivity.this).setTitle(getString(R.string.notice)).setMessage(getString(R.string.sure_exit_kai))
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

							NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
							notificationManager.cancel(R.layout.about);

							exit();

						}
					}).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
		}
	}

	/**
	 * Polls up to 20 times at 2 s intervals (about 40 s) for DefaultUpdateCheck.versionAction. On
	 * timeout it returns without posting. An interrupt breaks the loop and still posts, and the
	 * handler then checks versionAction for null itself.
	 */
	private void checkVesionAction() {
		int i = 0;
		while (DefaultUpdateCheck.versionAction == null) {
			if (++i > 20)
				return;
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				break;
			}
		}
		sendMessage(ALERT_NEW_VERSION, null);
	}

	/**
	 * Runs on a worker thread. Registration results (normal, then third-party) open a welcome
	 * screen on every call. Login results do so only while isWelcomeShowed is false. Each screen
	 * is flagged NO_HISTORY so it leaves the back stack.
	 */
	private void showWelcomeActivity() {
		if (RegisterActivity.verifyCredentials != null) {
			isWelcomeShowed = true;
			WelcomeActivity.welcomeInfoS = RegisterActivity.verifyCredentials;
			Intent toWelcomeIntent = new Intent(CategoryHomeActivity.this, WelcomeActivity.class);
			toWelcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(toWelcomeIntent);
		} else if (ThirthPartRegisterActivity.sAccountPartnerLogin != null) {
			isWelcomeShowed = true;
			ThirthPartWelcomeActivity.welcomeInfoS = ThirthPartRegisterActivity.sAccountPartnerLogin;
			Intent toWelcomeIntent = new Intent(CategoryHomeActivity.this, ThirthPartWelcomeActivity.class);
			toWelcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(toWelcomeIntent);
		} else if (!isWelcomeShowed) {
			if (KaiLoginActivity.verifyCredentials != null) {
				isWelcomeShowed = true;
				WelcomeActivity.welcomeInfoS = KaiLoginActivity.verifyCredentials;
				Intent toWelcomeIntent = new Intent(CategoryHomeActivity.this, WelcomeActivity.class);
				toWelcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(toWelcomeIntent);
			} else if (ThirdPartLoginActivity.accountPartnerLogin != null) {
				isWelcomeShowed = true;
				ThirthPartWelcomeActivity.welcomeInfoS = ThirdPartLoginActivity.accountPartnerLogin;
				Intent toWelcomeIntent = new Intent(CategoryHomeActivity.this, ThirthPartWelcomeActivity.class);
				toWelcomeIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(toWelcomeIntent);
			}
		}
	}

	/**
	 * Each run takes a location ticket and stops LBS, reloads the closed-ad ids if a close was
	 * recorded, and then requests an ad.
	 */
	private class GetADTask extends TimerTask {
		public void run() {
			if (locationManagerProxy != null) {
				lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
				locationManagerProxy.stopLbs();
			}

			if (needRefrashCloseADRunningCache) {
				closedADRunningCache = getAllClosedADid();
				needRefrashCloseADRunningCache = false;
			}

			requestADNetwork();
		}
	}

	private void getAdAction() {
		startADTimer();
	}

	/**
	 * The class lock guards the static timer and task. Stopping first keeps a single poll alive;
	 * it runs at once and then every 10 s.
	 */
	private void startADTimer() {
		synchronized (CategoryHomeActivity.class) {
			stopADTimer();
			getADTask = new GetADTask();
			getADTimer = new Timer();
			if (getADTimer != null && getADTask != null)
				getADTimer.schedule(getADTask, 0, 1000 * 10);
		}
	}

	/**
	 * Both are nulled after cancelling because a cancelled Timer cannot schedule again, so
	 * startADTimer must make fresh ones.
	 */
	private void stopADTimer() {
		synchronized (CategoryHomeActivity.class) {
			if (getADTask != null) {
				getADTask.cancel();
			}
			getADTask = null;
			if (getADTimer != null)
				getADTimer.cancel();
			getADTimer = null;
		}
	}

	/**
	 * Runs on the ad timer thread. adSpace is read right after httpPostUpdate, so that call must
	 * have filled it before returning.
	 */
	private void requestADNetwork() {
		Log.d("LBS", "request ad.................................................................");
		networking = true;
		adSpace = new ExploreBiz();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ver", "2"));
		params.add(new BasicNameValuePair("lbs_ver", "3"));
		// Raw GPS is sent when PlaceHomeActivity has a fix. locage is the fix age in ms; for
		// example, a fix taken 30 s before this call gives "30000".
		if (PlaceHomeActivity.googleLoc != null) {
			params.add(new BasicNameValuePair("lat", PlaceHomeActivity.googleLoc.getLatitude() + ""));
			params.add(new BasicNameValuePair("lon", PlaceHomeActivity.googleLoc.getLongitude() + ""));
			params.add(new BasicNameValuePair("rawgps", "true"));
			params.add(new BasicNameValuePair("accuracy", PlaceHomeActivity.googleLoc.getAccuracy() + ""));
			long tim = System.currentTimeMillis() - PlaceHomeActivity.googleLoc.getTime();
			params.add(new BasicNameValuePair("locage", String.valueOf(tim)));
		}
		params.add(new BasicNameValuePair("lbs", lbsLocationData));
		params.add(new BasicNameValuePair("activity", "true"));
		params.add(new BasicNameValuePair("a_count", "1"));
		// Asks for one activity and reports the last id seen, or an empty string if there is none.
		params.add(new BasicNameValuePair("activity_lastid", activity_lastid == null ? "" : activity_lastid));
		String urlString = "http://api.service.example:" + INFO.HOST_PORT + "/api/explore/publictimeline.xml";
		Network.getNetwork(this).httpPostUpdate(urlString, params, adSpace);
		ProtocolError error = adSpace.getError();
		if (error != null) {
			SharedPreferences settingLogout = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
			String ifThirth = settingLogout.getString("no", "");
			// Only auth_failed triggers a re-login or a logout. Other errors just clear
			// networking.
			if ("error.user.auth_failed".equals(error.getErrorCode())) {
				// A stored "no" of "yes" marks a third-party login. That login is retried with the
				// stored name, password and partner id instead of logging out.
				if (ifThirth != null && "yes".equals(ifThirth)) { // third part login
					String tempUn = settingLogout.getString("thirth_name", "");
					String tempPs = settingLogout.getString("thirth_pass", "");
					String tempId = settingLogout.getString("thirth_id_name", "sina");
					thirdPartLoginAction(tempUn, tempPs, tempId);
					networking = false;
					return; // thirth part login
				}
				// Shows the server error text, clears the stored login fields and opens the login
				// chooser with CLEAR_TOP.
				sendMessage(-1, error.getErrorMessage());
				if (settingLogout != null) {
					settingLogout.edit().putBoolean("LOGINED", false).commit();
					settingLogout.edit().putString("MEID", "").commit();
					settingLogout.edit().putString("MY_IMAGE_URL", "").commit();
					settingLogout.edit().putString("CHECKIN_ID", "").commit();
					settingLogout.edit().putString("CHECKIN_NAME", "").commit();
				}
				Intent toLogin = new Intent(CategoryHomeActivity.this, LoginActivityChoose.class);
				toLogin.putExtra("com.quarivio.client.kaikai.flag", "notbegin");
				toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(toLogin);
			}
			networking = false;
		} else {
			networking = false;
			if (adSpace.getExplore() != null) {
				ActivityList activityListVo = adSpace.getExplore().getActivities();
				if (activityListVo != null) {

					Vector<ActivityDetail> activityList = activityListVo.getActivities();

					if (activityList != null && activityList.size() > 0) {
						mActivity = activityList.get(0);
						if (mActivity != null && mActivity.getImage_url() != null) {
							// The id is recorded before the closed-ad check, so a hidden ad is
							// still reported on the next request.
							activity_lastid = mActivity.getId();

							if (closedADRunningCache != null && mActivity.getId() != null) {
								boolean display = true;
								// Hides the ad if its id matches any non-blank entry read from the
								// closed-ad file.
								for (int d1 = 0; d1 < closedADRunningCache.length; d1++) {
									String tempStr = closedADRunningCache[d1];
									if (tempStr != null && !"".equals(tempStr) && tempStr.equals(mActivity.getId())) {
										display = false;
									}
								}
								if (!display) {
									return;
								}
							}

							// The image is downloaded on the timer thread. Only the view update is
							// posted to the main thread.
							adbitmap = getPicture(mActivity.getImage_url(), 5, null);
							runOnUiThread(new Runnable() {
								public void run() {
									if (adbitmap != null && ifNeedGetAD) {
										advView.setVisibility(View.VISIBLE);
										advImgView.setImageBitmap(adbitmap);
									}
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Runs every 3 s. Once a located city appears it updates the city bar on the UI thread and
	 * stops. Otherwise, if no locate request is in flight, it counts the attempt and calls
	 * LocateAndFindCity, stopping when the count reaches 50 (up to 49 calls from a start value of
	 * 1).
	 */
	private class UpdateLocationUiTask extends TimerTask {
		public void run() {
			if (requestCount == 50) {
				requestCount = 0;
				stopLocationUiTask();
			} else {
				if (LoginActivity.locateCityName != null && !"".equals(LoginActivity.locateCityName)) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (!"yes".equals(getSharedPreferences("SETTING_Infos", MODE_PRIVATE).getString("change_city", ""))) {
								((TextView) findViewById(R.id.city_name)).setText(LoginActivity.locateCityName);// locate
								if (LoginActivity.locateCityName.length() >= 10) {
									((TextView) findViewById(R.id.city_name)).setTextSize(14);
								} else {
									((TextView) findViewById(R.id.city_name)).setTextSize(20);
								}
								// The first located city after a run with no known city forces the
								// district gallery to rebuild.
								if (ifNerverLocationSuccess) {
									needInitGallery = true;
								}
								onCityChanged(getSelectedCity(), getSelectedCityCode());
							} else {
								// The user picked a city by hand. A matching located code just
								// clears the manual flag; a different one offers a switch.
								if (LoginActivity.locateCityCode != null && LoginActivity.locateCityCode.equals(getSelectedCityCode())) {
									autoChangeCity();
								} else {
									alertChangeCity();
								}
							}
						}
					});

					// The task cancels its own timer from inside run, which ends the polling after
					// this pass.
					stopLocationUiTask();
				} else {
					if (!LoginActivity.getLocationingNetword) {
						requestCount++;
						LocateAndFindCity();
					}
				}
			}
		}
	}

	private void stopLocationUiTask() {
		if (updateLocationUiTask != null) {
			updateLocationUiTask.cancel();
		}
		updateLocationUiTask = null;
		if (updateLocationUiTimer != null)
			updateLocationUiTimer.cancel();
		updateLocationUiTimer = null;
	}

	/**
	 * Setting the count to 1 keeps onResume from restarting a poll while this one runs. The first
	 * check is immediate, then every 3 s.
	 */
	private void doLocationUiTimer() {
		requestCount = 1;
		updateLocationUiTask = new UpdateLocationUiTask();
		updateLocationUiTimer = new Timer();
		updateLocationUiTimer.schedule(updateLocationUiTask, 0, 1000 * 3);
	}

	private static final int MENU_REFRESH = Menu.FIRST;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.reflash);
		menuItem.setIcon(R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			// Refresh restarts the ad timer unless a request is in flight.
			if (!networking) {
				new Thread() {
					public void run() {
						getAdAction();
					}
				}.start();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs on the ad timer thread after an auth failure. It posts the stored partner credentials,
	 * the device id field and the screen resolution. On error it clears the stored login and opens
	 * the login chooser. On success it stores the returned token and opens FriendHomeActivity,
	 * finishing this screen.
	 */
	private void thirdPartLoginAction(String un, String ps, String thirdpartId) {
		WindowManager manager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		StringBuilder builder = new StringBuilder();
		// For example, a 480 by 800 display sends res "480x800".
		builder.append(outMetrics.widthPixels).append("x").append(outMetrics.heightPixels);

		AccountPartnerLogin accountPartnerLogin = new AccountPartnerLogin();
		String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/account/partner_login.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		BasicNameValuePair ver = new BasicNameValuePair("ver", "1");// ver
		nameValuePairs.add(ver);
		BasicNameValuePair version = new BasicNameValuePair("version", "v2.4.0(Build20121008)");// version
		nameValuePairs.add(version);
		BasicNameValuePair partner = new BasicNameValuePair("partner", thirdpartId);// thirdpart_type
		nameValuePairs.add(partner);
		BasicNameValuePair sinaid = new BasicNameValuePair("id", un);// account_id
		nameValuePairs.add(sinaid);
		BasicNameValuePair pw = new BasicNameValuePair("password", ps);// password
		nameValuePairs.add(pw);
		BasicNameValuePair imei = new BasicNameValuePair("secret", LoginActivity.vesopnCheckIMEI);
		nameValuePairs.add(imei);

		BasicNameValuePair cid = new BasicNameValuePair("kai_partner", "AND" + INFO.PARTNERID);// kai_partner
		nameValuePairs.add(cid);

		BasicNameValuePair res = new BasicNameValuePair("res", builder.toString());// resolution
		nameValuePairs.add(res);

		Network.getNetwork(CategoryHomeActivity.this).httpPostUpdate(url, nameValuePairs, accountPartnerLogin);

		if (accountPartnerLogin.getError() != null) {
			SharedPreferences settingLogout = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
			if (settingLogout != null) {
				settingLogout.edit().putBoolean("LOGINED", false).commit();
				settingLogout.edit().putString("MEID", "").commit();
				settingLogout.edit().putString("MY_IMAGE_URL", "").commit();
				settingLogout.edit().putString("CHECKIN_ID", "").commit();
				settingLogout.edit().putString("CHECKIN_NAME", "").commit();
			}
			sendMessage(-1, accountPartnerLogin.getError().getErrorMessage());
			Intent toLogin = new Intent(CategoryHomeActivity.this, LoginActivityChoose.class);
			toLogin.putExtra("com.quarivio.client.kaikai.flag", "notbegin");
			toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(toLogin);
		} else {

			// The returned username and token replace the stored NAME and PASSWORD and become the
			// network credentials.
			if (accountPartnerLogin.getResult() && accountPartnerLogin.getLoginToken() != null) {
				String tempUn = accountPartnerLogin.getLoginToken().getUsername();
				String tempPw = accountPartnerLogin.getLoginToken().getToken();
				if (tempUn != null && tempPw != null) {
					getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("NAME", tempUn).putString("PASSWORD", tempPw).commit();
					Network.setUsername(tempUn);
					Network.setPassword(tempPw);
					Network.getNetwork(this).setCredentials(tempUn, tempPw);
				}
			}
			Intent toFriendhome = new Intent(CategoryHomeActivity.this, FriendHomeActivity.class);
			toFriendhome.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(toFriendhome);
			finish();
		}
	}

	/**
	 * Waits up to 10 s, one second at a time, for KaiService to finish loading private messages,
	 * then updates the tab bar alert on the UI thread. On timeout nothing is shown; an interrupt
	 * still shows it.
	 */
	private void checkPrivateMessage() {
		int i = 0;
		while (!KaiService.initPrivateMessageComplite) {
			if (++i > 10)
				return;
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				break;
			}
		}
		runOnUiThread(new Runnable() {
			public void run() {
				displyButtomAlert();
			}
		});
	}

	/**
	 * The flag is cleared before the dialog shows, so repeated calls show at most one dialog.
	 * Confirm stores the located city as sele_city and sele_city_code, sets change_city to "no"
	 * and rebuilds the gallery.
	 */
	private void alertChangeCity() {
		if (displayAlertLoc && displaying) {
			displayAlertLoc = false;
			new AlertDialog.Builder(CategoryHomeActivity.this).setTitle("提示")
					.setMessage("定位到你当前位于" + LoginActivity.locateCityName + "，是否切换？ ")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							((TextView) findViewById(R.id.city_name)).setText(LoginActivity.locateCityName);// locate
							if (LoginActivity.locateCityName.length() >= 10) {
								((TextView) findViewById(R.id.city_name)).setTextSize(14);
							} else {
								((TextView) findViewById(R.id.city_name)).setTextSize(20);
							}
							getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("sele_city", LoginActivity.locateCityName).commit();
							getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("sele_city_code", LoginActivity.locateCityCode).commit();
							getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("change_city", "no").commit();

							needInitGallery = true;
							onCityChanged(LoginActivity.locateCityName, LoginActivity.locateCityCode);

						}
					}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					}).show();
		}
	}

	private void autoChangeCity() {
		// Clearing the manual flag makes later resumes and polls follow the located city.
		getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("change_city", "no").commit();
	}

	/**
	 * Set by the gallery selection listener and sent with every category list request.
	 */
	private String nowWhichDistrict;

	/**
	 * Rebuilds the district gallery only when needInitGallery is set. It always reloads the
	 * keyword cloud for the city matched by name or code.
	 */
	private void onCityChanged(String cityname, String citycode) {
		if (needInitGallery) {
			needInitGallery = false;
			// update districts
			strArry = CategoryArrayUtil.getWheelDistrictArray(this, cityname, citycode);
			adapter = new CustomArrayAdapter(this, R.layout.home_gallery_item, strArry);
			gallery.setAdapter(adapter);
			gallery.setCallbackDuringFling(false);
			gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					String text = (String) adapter.getItem(position);
					nowWhichDistrict = text;
					if (view != null) {
						rlParam = new RelativeLayout.LayoutParams(view.getWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT);
						rlParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
						rlParam.addRule(RelativeLayout.ABOVE, R.id.baseline);

						selectedLine.setLayoutParams(rlParam);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			if ("yes".equals(getSharedPreferences("SETTING_Infos", MODE_PRIVATE).getString("change_city", ""))) {
				// The adapter reports Integer.MAX_VALUE items, so the start index is a multiple of
				// the list length near the middle, which lets the user scroll both ways. For
				// example, with 5 districts: 2147483647/5=429496729, /2=214748364, *5=1073741820,
				// which maps to entry 0. The else branch lands on entry 1.
				gallery.setSelection((adapter.getCount() / strArry.length) / 2 * strArry.length);
			} else {
				gallery.setSelection((adapter.getCount() / strArry.length) / 2 * strArry.length + 1);
			}
		}
		// update keywords
		ArrayList<CityCategorySub> categories = new ArrayList<CityCategorySub>();
		for (int i = 0; i < cityCategoryData.size(); i++) {
			CityCategory cityCaty = cityCategoryData.get(i);
			String cityName = cityCaty.getCityName();
			String cityCode = cityCaty.getCityCode();
			// The first entry that matches by name or code wins. With no match, the empty list is
			// passed and the cloud gets no words.
			if (cityName.equals(cityname) || cityCode.equals(citycode)) {
				categories = cityCaty.getCategoryList();
				break;
			}
		}
		keyPhraseView.addWords(categories);
		keyPhraseView.requestLayout();
		keyPhraseView.invalidate();
	}

	/**
	 * Appends ":" plus the id to the file. For example, closing ids 12 and then 34 leaves
	 * ":12:34".
	 */
	private void recordCloseADid(String idStr) {
		String s = ":" + idStr;
		File fle = new File(getFilesDir() + CLOSED_AD_FILE_NAME);
		byte[] content = s.getBytes();
		try {
			FileOutputStream fos = new FileOutputStream(fle, true);
			fos.write(content, 0, content.length);
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Returns null when the file does not exist. Otherwise it returns the trimmed contents split
	 * on ":", with an empty first entry because of the leading colon.
	 */
	private String[] getAllClosedADid() {
		String[] resultStr = null;
		File fle = new File(getFilesDir() + CLOSED_AD_FILE_NAME);
		if (!fle.exists()) {
			return resultStr;
		}
		FileInputStream fileIN = null;
		try {
			byte[] sb = new byte[(int) fle.length()];
			fileIN = new FileInputStream(fle);
			int off = 0;
			int n;
			// read may return fewer bytes than asked for, so the loop continues until the buffer
			// is full or end of file.
			while (off < sb.length && (n = fileIN.read(sb, off, sb.length - off)) > 0) {
				off += n;
			}
			String result = new String(sb, "UTF-8");
			String result1 = result.trim();
			if (result1 != null) {
				resultStr = result1.split(":");
			}
		} catch (IOException e) {
		} finally {
			if (fileIN != null) {
				try {
					fileIN.close();
				} catch (IOException e) {
				}
			}
		}
		return resultStr;
	}

	/**
	 * Makes a list with more than one entry appear endless by reporting a huge count and wrapping
	 * positions back into the array.
	 */
	private class CustomArrayAdapter extends ArrayAdapter<String> {

		private String[] dataArry;

		public CustomArrayAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
			dataArry = objects;
		}

		@Override
		public int getCount() {
			// With two or more entries the count is Integer.MAX_VALUE. A single entry, or none,
			// reports the real length, so the list does not loop.
			return dataArry.length > 1 ? Integer.MAX_VALUE : dataArry.length;
		}

		@Override
		public String getItem(int position) {
			// Wraps any position into the array. For example, position 1073741821 with 5 entries
			// returns entry 1.
			return dataArry[position % dataArry.length];
		}
	}

	/**
	 * Scans the installed packages for the package name com.tencent.mm and returns true on the
	 * first match. Packages with a null versionName are skipped.
	 */
	private boolean checkInstallWeixin() {
		boolean isInstallWeixin = false;
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		if (packs != null) {
			for (int i = 0; i < packs.size(); i++) {
				PackageInfo p = packs.get(i);
				if (p != null && p.versionName != null) {
					if (p != null) {
						String strName = p.packageName;
						if ("com.tencent.mm".equals(strName)) {
							return true;
						}
					}
				}
			}
		}
		return isInstallWeixin;
	}
}
