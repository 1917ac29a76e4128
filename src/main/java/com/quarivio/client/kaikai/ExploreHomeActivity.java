/*
 * Drives the nearby "explore" screen: it fetches nearby friends and nearby statuses for a chosen
 * radius and shows them in a list with a friends-portrait header and a paging footer, plus a
 * distance seek bar and a bottom tab bar. A full load runs startLoadingData, then getData on a
 * worker thread, which posts to the server through Network with an ExploreBiz parser. Message
 * codes then reach the handler from initHandler, which binds results on the UI thread. Image
 * downloads also run on worker threads; they store bitmaps into the model objects and post flush
 * messages so the adapter redraws. The fields rangeTag, tips, isLoading and lbsLocationData are
 * shared between the UI thread and these workers.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.app.KaiApplication;
import com.quarivio.client.kaikai.biz.ExploreBiz;
import com.quarivio.client.kaikai.biz.StatusesNearbyBiz;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Explore;
import com.quarivio.client.kaikai.vo.FriendUser;
import com.quarivio.client.kaikai.vo.Friends;
import com.quarivio.client.kaikai.vo.Poi;
import com.quarivio.client.kaikai.vo.Recommend;
import com.quarivio.client.kaikai.vo.Recommends;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.UserConcise;
import com.quarivio.client.kaikai.vo.Visitor;
import com.quarivio.client.kaikai.vo.Visitors;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ExploreHomeActivity extends BaseActivity implements OnClickListener {


	/**
	 * Location ticket sent as the "lbs" field; filled by getData and reused by getNextpageTipData,
	 * so paging requests send the ticket from the last full load. Being static, it keeps its value
	 * across instances of this screen.
	 */
	public static String lbsLocationData = "";
	
	/**
	 * Message codes passed through sendLocalMessage; worker threads send them so that every view
	 * change happens inside the handler on the UI thread.
	 */
	private final static int MESSAGE_GET_DATA_ERROR = 1;
	private final static int MESSAGE_BIND_DATA = 2;
	public final static int MESSAGE_FLUSH_PHOTO = 3;

	private static final int MESSAGE_FLUSH_TIP_PORTRAIT = 4;

	private static final int MESSAGE_FLUSH_FRIENDS_PORTRAIT = 5;

	private static final int MESSAGE_FLUSH_RECOMEND_PLACE_IMG = 6;

	private static final int MESSAGE_CLOSE_DISTANCE = 7;

	private static final int MESSAGE_NEXT_ERROR = 8;
	
	/**
	 * Search radius in meters, sent as the "range" field. The seek bar only ever sets it to 500,
	 * 1000, 2000 or 5000, and the starting value of 2000 matches the thumb position 67.
	 */
	private int rangeTag = 2000;

	private Explore explore;
	private SeekBar distanceBar;
	private ListView dataView;
	private View aroundFriendView;
	private View pictureWallView;
	private String requestErrorMessage = "";
	private Button shareImageView;
	private ImageView couponImgView;
	private View recmdPlaceView;
	private ImageView picwallImg1;
	private ImageView picwallImg2;
	private ImageView picwallImg3;
	private ImageView picwallImg4;
	private String recmdPoiID;
	private TextView placeNameTxtView;
	private TextView distanceTxtView;
	/**
	 * Statuses shown in the list; the adapter receives this same Vector through setData, so pages
	 * appended by FriendNextPage appear after notifyDataSetChanged.
	 */
	private Vector<Status> tips;
	private ViewGroup tipsLayoutView;
	private Vector<Recommend> recommendPlaces;
	/**
	 * Keeps the refresh button, the refresh menu and the footer click from starting a second
	 * request while one is still running.
	 */
	private boolean isLoading = false;
	private static final int MESSAGE_NEXTPAGE_WITH_FOOTER = 16;

	private static final int MESSAGE_NO_DATA = 18;

	private static final int MESSAGE_NEXTPAGE_WITHOUT_FOOTER = 17;

	private static final int MESSAGE_NO_NEXTPAGE = 9;

	private static final int MENU_EXIT = Menu.FIRST;
	/**
	 * Most recent page returned by getNextpageTipData, waiting for FriendNextPage to copy it into
	 * tips on the UI thread.
	 */
	private Vector<Status> tips_newPage;
	private View refreshView;
	private static final int MENU_REFRESH = MENU_EXIT+1;
	private static final int MESSAGE_BIND_USERS = 19;
	private TextView visitorNamesTxtView;
	private View visitorNamesView;
	private TextView recmdTipTextView;
	private View recmdTipView;
	private ImageView placeCategoryImgView;
	private View openDistanceFilter;
	private View topbarProgressbar;
	private static final float PADDING_FACTOR = 0.05f;
	private ImageView friendImg1;

	private ImageView friendImg2;

	private ImageView friendImg3;

	private ImageView friendImg4;

	private ImageView friendImg5;

	private ImageView friendImg6;

	private Vector<FriendUser> friendUsers;
	private View nouserKengdie;
	private View distanceBarBg;
	/**
	 * Tracks whether the distance bar is shown; the filter click toggles it and
	 * MESSAGE_CLOSE_DISTANCE resets it.
	 */
	private boolean distanceBarOpen = false;

	//bottom commune
	private View categoryBottomView;
	private View exploreBottomView;
	private View statusBottomView;
	private View meBottomView;
	private ImageView categoryImageView;
	private ImageView exploreImageView;
	private ImageView statusImageView;
	private ImageView meImageView;
	private TextView categoryTextView;
	private TextView exploreTextView;
	private TextView statusTextView;
	private TextView meTextView;
	private LayoutInflater inflater;
	private StatusListAdapter dianpingListAdaper;
	private View nodataKenddie;
	/**
	 * Last page loaded into the list; a full load resets it to 1, getNextPage raises it before
	 * requesting and lowers it again when the request fails.
	 */
	private int dianpingPageCount = 1;
	private View nextPageFriend;
	
	/**
	 * First visible list position, updated by every scroll callback.
	 */
	private int firendFirstListItem = 0;

	/**
	 * The handler has to exist before startLoadingData runs, because its worker thread posts to
	 * the handler; the views have to exist before the handler binds data into them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.explore_home);
		// Sets the key to "F" so that onResume does not immediately relaunch the screen.
		activityStatus.put("ExplortActivity", "F");
		initHandler();
		initUIComponent();

		
		startLoadingData(rangeTag);
	}
	
	/**
	 * Finishes the screen when the private SETTING_Infos preferences do not hold LOGINED as true;
	 * a missing key counts as false.
	 */
	@Override
	public void onStart(){
		super.onStart();
		SharedPreferences sp = this.getSharedPreferences("SETTING_Infos",
                Context.MODE_PRIVATE);
		boolean loginned = sp.getBoolean("LOGINED", false);
		if(!loginned)finish();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// When another part of the app has set this key to "T", the screen starts a fresh instance
		// of itself and finishes this one, so the new instance loads again from onCreate.
		if("T".equals(activityStatus.get("ExplortActivity"))){
			Intent intentToTips = new Intent(this, ExploreHomeActivity.class);
			startActivity(intentToTips);
			finish();
		}
		if(KaiService.initPrivateMessageComplite){
			displyButtomAlert();
		}
	}

	/**
	 * Binds all views and listeners. The headers and the footer are added before setAdapter,
	 * because ListView requires that order on older platform versions.
	 */
	private void initUIComponent() {
		distanceBarBg = findViewById(R.id.distance_Bar_bg);
		distanceBarBg.setVisibility(View.GONE);
		distanceDisplyIv = (ImageView) findViewById(R.id.open_distance_iv);
		openDistanceFilter = findViewById(R.id.open_distance_filter);
		// Switches the distance bar background and the arrow icon between open and closed.
		openDistanceFilter.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if(distanceBarOpen){
					distanceBarBg.setVisibility(View.GONE);
					distanceDisplyIv.setBackgroundResource(R.drawable.distance_close);
					distanceBarOpen = false;
				}else{
					distanceBarBg.setVisibility(View.VISIBLE);
					distanceDisplyIv.setBackgroundResource(R.drawable.distance_open);
					distanceBarOpen = true;
				}
			}
			
		});
		nodataKenddie = findViewById(R.id.nodata_kengdie);
		refreshView = findViewById(R.id.normal_topbar_back);
		ImageView refreshIv = (ImageView)findViewById(R.id.normal_topbar_back_iv);
		refreshIv.setBackgroundResource(R.drawable.refresh);
		// Ignored while a load is running; otherwise it resets the six portraits to the default
		// icon and reloads with the current radius.
		refreshView.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				if(!isLoading){
					clearImgViewData();
					startLoadingData(rangeTag);
				}
			}
		});

		TextView function_name = (TextView) findViewById(R.id.function_name);
		function_name.setText("附近");
		topbarProgressbar = (ProgressBar) findViewById(R.id.topbar_progress);
		topbarProgressbar.setVisibility(View.GONE);

	
		distanceBar = (SeekBar) findViewById(R.id.seekBar);
		DisplayMetrics display = getResources().getDisplayMetrics();
		// The thumb offset is negative and grows with screen width: on a 480 px wide screen it is
		// -(int)(480 × 0.05) = -24.
		distanceBar.setThumbOffset(-(int) (display.widthPixels * PADDING_FACTOR));

		//bottom commune
		categoryBottomView = findViewById(R.id.bottommune_fb_1);
		exploreBottomView = findViewById(R.id.bottommune_fb_2);
		statusBottomView = findViewById(R.id.bottommune_fb_4);
		meBottomView = findViewById(R.id.bottommune_fb_5);
		categoryImageView = (ImageView) categoryBottomView.findViewById(R.id.bottommune_iv_1);
		exploreImageView = (ImageView) exploreBottomView.findViewById(R.id.bottommune_iv_2);
		shareImageView = (Button) findViewById(R.id.bottommune_iv_3);
		statusImageView = (ImageView) statusBottomView.findViewById(R.id.bottommune_iv_4);
		meImageView = (ImageView) meBottomView.findViewById(R.id.bottommune_iv_5);
		categoryTextView = (TextView) categoryBottomView.findViewById(R.id.bottommune_tv_1);
		exploreTextView = (TextView) exploreBottomView.findViewById(R.id.bottommune_tv_2);
		statusTextView  = (TextView) statusBottomView.findViewById(R.id.bottommune_tv_4);
		meTextView = (TextView) meBottomView.findViewById(R.id.bottommune_tv_5);

		inflater = getLayoutInflater();
		
		dianpingListAdaper = new StatusListAdapter(this);
		// Footer inflated without a parent and kept hidden until a full page of 20 statuses has
		// been bound.
		nextPageFriend = (View) inflater.inflate(R.layout.next_page, null);
		nextPageFriend.setVisibility(View.GONE);
		dataView = (ListView) findViewById(R.id.nearby_tips);
		//add header
		aroundFriendView = inflater.inflate(R.layout.explore_home_friend_portrait, null);
		aroundFriendContain = aroundFriendView.findViewById(R.id.friend_portraits_contain);
		aroundFriendContain.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intentToFriend = new Intent(ExploreHomeActivity.this, ExploreAroundFriendActivity.class);
				intentToFriend.putExtra("com.quarivio.client.kaikai.range", rangeTag+"");
				startActivity(intentToFriend);
			}
			
		});
		// Two header views are added, so getHeaderViewsCount() is 2 and list position 2 is the
		// first status; the footer test in bindDataToView relies on this.
		dataView.addHeaderView(aroundFriendView);
		View tipsTitle = inflater.inflate(R.layout.inflater_title_bar, null);
		TextView tipsTitleTextView = (TextView) tipsTitle.findViewById(R.id.title_text);
		tipsTitleTextView.setText("附近点评");
		dataView.addHeaderView(tipsTitle);
		
		dataView.addFooterView(nextPageFriend);
	
		
		dataView.setAdapter(dianpingListAdaper);
		dataView.setVisibility(View.GONE);
		// Remembers the visible window while the list scrolls and acts only when scrolling stops.
		// Two threads then start: one fetches images around the window and posts
		// MESSAGE_FLUSH_PHOTO, the other calls removePhoto for the same window.
		dataView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstItem = 0;
			int visbleCount = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
					firstItem = firstVisibleItem;
					visbleCount = visibleItemCount;
					firendFirstListItem = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (tips != null) {
						new Thread() {
							@Override
							public void run() {
								addFriendHomePhoto(tips, firstItem,visbleCount);
								sendLocalMessage(MESSAGE_FLUSH_PHOTO);
							}
						}.start();

						new Thread() {
							@Override
							public void run() {
								removePhoto(tips, firstItem, visbleCount);
							}
						}.start();
					}
				}
			}
		});
		
		friendImg1 = (ImageView) aroundFriendView.findViewById(R.id.friend_iv_1);
		friendImg2 = (ImageView) aroundFriendView.findViewById(R.id.friend_iv_2);
		friendImg3 = (ImageView) aroundFriendView.findViewById(R.id.friend_iv_3);
		friendImg4 = (ImageView) aroundFriendView.findViewById(R.id.friend_iv_4);
		friendImg5 = (ImageView) aroundFriendView.findViewById(R.id.friend_iv_5);
		friendImg6 = (ImageView) aroundFriendView.findViewById(R.id.friend_iv_6);
		nouserKengdie = aroundFriendView.findViewById(R.id.nouser_kengdie);
		//highlight menu
		highlightExploreTab();

		//click listener
		setClickListener();		
	}

	
	/**
	 * Opens the detail screen for one status. Categories 0, 2 and 3 go to the status detail (3
	 * also passes the type "comment"), category 1 goes to the tip detail, and any other category
	 * or a null id does nothing. Author and place fields default to empty strings when the nested
	 * objects are missing.
	 */
	private class TipsClickListener implements OnClickListener{
		
		private Status status;
		
		public TipsClickListener(Status status){
			this.status = status;
		}
		
		@Override
		public void onClick(View v) {
			if (status != null) {
				int tips_category = status.getCategory();
				Intent intent = null;
				String screenName = "";
				String porUrl = "";
				String userIdStr = "";
				if(status.getUser_concise()!= null){
					screenName = status.getUser_concise().getScreen_name();
					porUrl = status.getUser_concise().getProfile_image_url();
					userIdStr = status.getUser_concise().getId();
				}
				String addressName = "";
				if(status.getPoi_concise() != null){
					addressName = status.getPoi_concise().getName();
				}

				String statusid = status.getId();
				String content = status.getText();
				String timeCreate = status.getCreate_at();
				// Turns the creation time into the relative time text shown on the detail screen.
				String displayTimeStr = SomeUtil.getTimeOffset(timeCreate);
				String photo = status.getPhoto_url();
				String isReplyStr = "";
				isReplyStr = status.isReply() ? "true":"false";
				String replyPhotoUrl = null;
				String thirdPartId = "";
				if(status.getStatusFrom()!= null){
					thirdPartId = status.getStatusFrom().getId();
				}
				// A reply photo URL is passed only when the status is a reply and its replied-to
				// status is present; otherwise it stays null.
				if(status.isReply() && status.getIn_reply() != null){
					replyPhotoUrl = status.getIn_reply().getPhoto_url();
				}
				String statusType ="";
				if(status.getCategory() == 3){
					statusType ="comment";
				}
				if (tips_category == 0||tips_category == 2 || tips_category == 3) {

					if (statusid != null) {
						intent= IntentUtil.newToStatusDetailWithCommentActivityIntent(ExploreHomeActivity.this,statusid,screenName,addressName,content,porUrl,displayTimeStr,photo,isReplyStr,userIdStr,replyPhotoUrl,thirdPartId,statusType);
						startActivity(intent);
					}
				}else if (tips_category == 1) {
					if (statusid != null) {
						intent = IntentUtil.newToTipDetailWithCommentActivityIntent(ExploreHomeActivity.this,statusid,screenName,addressName,content,porUrl,displayTimeStr,photo,isReplyStr,userIdStr, replyPhotoUrl,thirdPartId);
						startActivity(intent);
					}
				}
			}
		}
	}
	
	/**
	 * The activity itself handles clicks for all four tab views and the center share button.
	 */
	private void setClickListener(){
		distanceBar.setOnSeekBarChangeListener(onSeekBarChangeLsn);
		
		//bottom commune
		categoryBottomView.setOnClickListener(this);
		exploreBottomView.setOnClickListener(this);
		shareImageView.setOnClickListener(this);
		statusBottomView.setOnClickListener(this);
		meBottomView.setOnClickListener(this);
	}
	
	
    private void highlightExploreTab(){
    	exploreImageView.setImageResource(R.drawable.buttom_export_s);
    }

	/**
	 * Chooses the action by comparing the clicked view with the stored view references.
	 */
	@Override
	public void onClick(View view) {
		if(view == pictureWallView){
			Intent intentToPic = new Intent(ExploreHomeActivity.this, PictureWallActivity.class);
			intentToPic.putExtra("com.quarivio.client.kaikai.userId", meID);
			intentToPic.putExtra("com.quarivio.client.kaikai.from", "explore");
			intentToPic.putExtra("com.quarivio.client.kaikai.range", rangeTag+"");
			startActivity(intentToPic);
		}else if(view == recmdPlaceView){
			Intent intentToDetail = new Intent(ExploreHomeActivity.this, PlaceDetailActivity.class);
			intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", recmdPoiID);
			startActivity(intentToDetail);
		}else if(view == aroundFriendView){
			Intent intentToFriend = new Intent(ExploreHomeActivity.this, ExploreAroundFriendActivity.class);
			intentToFriend.putExtra("com.quarivio.client.kaikai.range", rangeTag+"");
			startActivity(intentToFriend);
		}else if (view == categoryBottomView) {
			// Every tab switch records the current time as activity time in KaiApplication and
			// calls KaiService.checkUIOperate before starting the target screen. REORDER_TO_FRONT
			// brings an existing instance forward instead of creating a new one.
			getApplicationContext();
			KaiApplication.setActiveTime(System.currentTimeMillis());
			KaiService.checkUIOperate();
			
			Intent intentToCategory = new Intent(this,CategoryHomeActivity.class);
			intentToCategory.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentToCategory.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

			startActivity(intentToCategory);
		}else if (view == exploreBottomView) {

		}
		else if (view == shareImageView) {
			getApplicationContext();
			KaiApplication.setActiveTime(System.currentTimeMillis());
			KaiService.checkUIOperate();
			
			// Opens the place screen with "friendhome" as its source, using a slide animation
			// instead of the default transition.
			Intent intentToPlace = new Intent(ExploreHomeActivity.this, PlaceHomeActivity.class);
			intentToPlace.putExtra("com.quarivio.client.kaikai.from", "friendhome");
			intentToPlace.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intentToPlace.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intentToPlace);
			overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
		}
		else if (view == statusBottomView) {

			getApplicationContext();
			KaiApplication.setActiveTime(System.currentTimeMillis());
			KaiService.checkUIOperate();

			Intent intentToStatus = new Intent(ExploreHomeActivity.this, FriendHomeActivity.class);
			intentToStatus.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentToStatus.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intentToStatus);
		}
		else if (view == meBottomView) {
			getApplicationContext();
			KaiApplication.setActiveTime(System.currentTimeMillis());
			KaiService.checkUIOperate();
			
			Intent intentToMe = new Intent(this,MeActivity.class);
			intentToMe.putExtra("go_to_message", false);
			intentToMe.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intentToMe.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intentToMe);
		}
	}

	/**
	 * Sets isLoading, resets paging to page 1, shows the top progress bar and starts location
	 * updates, then runs getData on a worker thread.
	 */
	private void startLoadingData(final int range) {
		isLoading = true;
		dianpingPageCount = 1;
		topbarProgressbar.setVisibility(View.VISIBLE);
		if(locationManagerProxy != null){
			locationManagerProxy.startLbs();
		}
		new Thread() {
			@Override
			public void run() {
				getData(range);
				// Cleared on the worker thread whether getData succeeded or not.
				// MESSAGE_CLOSE_DISTANCE then collapses the distance bar after every full load.
				isLoading = false;
				sendLocalMessage(MESSAGE_CLOSE_DISTANCE);
			}
		}.start();
	}

	/**
	 * When a drag ends, the thumb snaps to one of four stops and the radius is chosen from it:
	 * 1–16 → 0 (500 m), 17–50 → 33 (1000 m), 51–83 → 67 (2000 m), 84–100 → 100 (5000 m).
	 */
	private OnSeekBarChangeListener onSeekBarChangeLsn = new OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			int lastRangeTag = rangeTag;
			int currentProgress = seekBar.getProgress();

			// A release at exactly 0 matches no branch, so the thumb and rangeTag stay as they
			// are.
			if(currentProgress > 0 && currentProgress <=16){
				distanceBar.setProgress(0);
				rangeTag = 500;
			}else if(currentProgress > 16 && currentProgress <=50){
				distanceBar.setProgress(33);
				rangeTag = 1000;
			}else if(currentProgress > 50 && currentProgress <=83){
				distanceBar.setProgress(67);
				rangeTag = 2000;
			}else if(currentProgress > 83 && currentProgress <=100){
				distanceBar.setProgress(100);
				rangeTag = 5000;
			}
			// Reloads only when the radius bucket changes. For example, with rangeTag 2000 a
			// release at 60 snaps to 67 and keeps 2000, so no request is sent.
			if(lastRangeTag != rangeTag){
				clearImgViewData();
				startLoadingData(rangeTag);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
		}

	};
	private View distanceDisplyIv;
	private View aroundFriendContain;

	/**
	 * Runs on a worker thread and touches no views; it reports its outcome only through message
	 * codes and the explore, tips and requestErrorMessage fields.
	 */
	private void getData(int range) {
		// A new ticket is requested only during a full load while a location proxy exists;
		// otherwise the stored lbsLocationData is sent unchanged.
		if(isLoading && locationManagerProxy != null){
			lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
		}
		
		String url = "http://api.host.example:"+INFO.HOST_PORT+"/api/explore/publictimeline.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Asks for the status section (20 items) and the friends section (6 items, one per
		// portrait view) and turns off photos and recommendations. The s_count of 20 matches the
		// size >= 20 checks that decide whether to show the footer.
		nameValuePairs.add(new BasicNameValuePair("lbs_ver", "3"));
		nameValuePairs.add(new BasicNameValuePair("lbs", lbsLocationData));
		nameValuePairs.add(new BasicNameValuePair("range", range+""));
		nameValuePairs.add(new BasicNameValuePair("photo", "false"));
		
		
		nameValuePairs.add(new BasicNameValuePair("p_count", "4"));
		
		
		nameValuePairs.add(new BasicNameValuePair("recommend", "false"));
		nameValuePairs.add(new BasicNameValuePair("r_count", "1"));
		nameValuePairs.add(new BasicNameValuePair("status", "true"));
		nameValuePairs.add(new BasicNameValuePair("s_count", "20"));
		nameValuePairs.add(new BasicNameValuePair("friends", "true"));
		nameValuePairs.add(new BasicNameValuePair("f_count", "6"));
		
		ExploreBiz exploreBiz = new ExploreBiz();
		// Blocks until the response has been parsed into exploreBiz; its error or its result is
		// read right after.
		Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, exploreBiz);

		if(exploreBiz.getError() != null){
			requestErrorMessage = exploreBiz.getError().getErrorMessage();
			sendLocalMessage(MESSAGE_GET_DATA_ERROR);
		}else{
			// Location updates stop only after a successful response; after an error they keep
			// running.
			if(locationManagerProxy != null){
				locationManagerProxy.stopLbs();
			}
			explore = exploreBiz.getExplore();
			// Sent before BIND_DATA or NO_DATA, so the handler binds the friends header first,
			// even when the range has no statuses.
			sendLocalMessage(MESSAGE_BIND_USERS);
			// The list is bound only when at least one status came back; otherwise a fixed message
			// is stored and NO_DATA shows the empty placeholder.
			if(explore != null && explore.getTips() != null && explore.getTips().getStatuses() != null && explore.getTips().getStatuses().size() > 0){
				tips = explore.getTips().getStatuses();
				sendLocalMessage(MESSAGE_BIND_DATA);
			}else{
				requestErrorMessage = "当前范围没有数据";
				sendLocalMessage(MESSAGE_NO_DATA);
			}
		}
	}

	/**
	 * Runs on the UI thread from MESSAGE_BIND_DATA. It gives the adapter the new tips, installs
	 * the row click handler and starts image loading for the top of the list.
	 */
	private void bindDataToView(Explore explore) {
		dianpingListAdaper.setData(tips);
		
		dataView.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> eachAdaper, View arg1, int position, long arg3) {
				
				// the footer row loads the next page
				if(tips != null && position == tips.size()+dataView.getHeaderViewsCount() && position != 0  && !(eachAdaper.getItemAtPosition(position) instanceof Status)){
					// A click while loading is ignored. Otherwise the footer switches to its
					// waiting state and getNextPage runs off the UI thread.
					if(!isLoading){
						isLoading = true;
						visibleNextPageWaiting(nextPageFriend);
						new Thread(){
							@Override
							public void run() {
								getNextPage();
							}
						}.start();
					}
					return;
				}
				
				
				// Header rows return no Status from getItemAtPosition, so clicks on them reach
				// neither branch.
				if (eachAdaper.getItemAtPosition(position) instanceof Status) {
					Status status = (Status) eachAdaper.getItemAtPosition(position);
					int category = status.getCategory();
					
					String screenName = "";
					String porUrl = "";
					String userIdStr = "";
					if(status.getUser_concise()!= null){
						screenName = status.getUser_concise().getScreen_name();
						porUrl = status.getUser_concise().getProfile_image_url();
						userIdStr = status.getUser_concise().getId();
					}
					String addressName ="";
					if(status.getPoi_concise() != null){
						addressName = status.getPoi_concise().getName();
					}
					String statusid = status.getId();
					String content = status.getText();
					String timeCreate = status.getCreate_at();
					String displayTimeStr = SomeUtil.getTimeOffset(timeCreate);
					String photo = status.getPhoto_url();
					String isReplyStr  = "";
					isReplyStr = status.isReply() ? "true":"false";
					String replyPhotoUrl = null;
					String thirdPartId = "";
					if(status.getStatusFrom()!= null){
						thirdPartId = status.getStatusFrom().getId();
					}
					if(status.isReply() && status.getIn_reply() != null){
						replyPhotoUrl = status.getIn_reply().getPhoto_url();
					}
					String statusType ="";
					if(status.getCategory() == 3){
						statusType ="comment";
					}
					if ( category== 0||category == 2 || category == 3) {
							if (statusid != null) {
								Intent intent = IntentUtil.newToStatusDetailWithCommentActivityIntent(ExploreHomeActivity.this,statusid,screenName,addressName,content,porUrl,displayTimeStr,photo,isReplyStr,userIdStr,replyPhotoUrl,thirdPartId,statusType);
								startActivity(intent);
							}  
					} else if (category == 1) {
							 if (statusid != null) {
								Intent intent = IntentUtil.newToTipDetailWithCommentActivityIntent(ExploreHomeActivity.this,statusid,screenName,addressName,content,porUrl,displayTimeStr,photo,isReplyStr,userIdStr, replyPhotoUrl,thirdPartId);
								startActivity(intent);
							}
					}
				}
			}
			
		});
		
		// Loads images for the first screen. With first 0 and count 10 the window is indices 0–12,
		// or fewer when the list is shorter.
		new Thread() {
			@Override
			public void run() {
				addFriendHomePhoto(tips, 0,10);
				sendLocalMessage(MESSAGE_FLUSH_PHOTO);
			}
		}.start();
		// Attaching the adapter again and selecting row 0 starts the new result at the top of the
		// list.
		dataView.setAdapter(dianpingListAdaper);
		dataView.setSelection(0);
		isLoading = false;
		// The footer is shown only for a full page of 20, the s_count asked for; a shorter first
		// page means there is nothing more to fetch.
		if(tips.size() >= 20){
			visibleNextPage(nextPageFriend);
		}
		topbarProgressbar.setVisibility(View.GONE);
		dataView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fills up to four picture wall views: photo i goes to view i + 1, and entries that are
	 * missing or have no square bitmap are skipped.
	 */
	private void refreshPictureWall(Explore explore) {
		//刷新微压墙
		for (int i = 0; i < 4; i++) {
			if(explore.getPhotos() != null && explore.getPhotos().getStatuses() != null && i <explore.getPhotos().getStatuses().size()){
				Status sts = explore.getPhotos().getStatuses().get(i);
				if(sts == null || sts.getPhoto_square() == null){
					continue;
				}
				if (i == 0) {
					picwallImg1.setImageBitmap(sts.getPhoto_square());
				} else if (i == 1) {
					picwallImg2.setImageBitmap(sts.getPhoto_square());
				} else if (i == 2) {
					picwallImg3.setImageBitmap(sts.getPhoto_square());
				} else if (i == 3) {
					picwallImg4.setImageBitmap(sts.getPhoto_square());
				}
			}
		}
	}

	/**
	 * Uses only the first recommendation. It starts a worker to load its category icon (shown
	 * later by MESSAGE_FLUSH_RECOMEND_PLACE_IMG), then fills in the name, the distance, the first
	 * visitor and the first tip. The whole block is hidden when there are no recommendations.
	 */
	private void bindDataToRecdPlaceView(Explore explore) {

		Recommends recommends = explore.getRecommends();
		if (recommends != null) {
			recommendPlaces = recommends.getRecommends();
			if (recommendPlaces != null && recommendPlaces.size() > 0) {
				Recommend recommend = recommendPlaces.get(0);
				Poi poi = recommend.getPoi();
				if (poi != null) {
					recmdPoiID = poi.getId();
					
					new Thread() {
						@Override
						public void run() {
							addPlaceCategoryImage(recommendPlaces,0,1);
							sendMessage(MESSAGE_FLUSH_RECOMEND_PLACE_IMG, null);
						}
					}.start();
					
					String name = poi.getName();
					if (name != null && !"".equals(name)) {
						placeNameTxtView.setText(name);
					} else {
						placeNameTxtView.setText("");
					}
					// Measures from PlaceHomeActivity.googleLoc when it is set, and from the
					// static lat/lon otherwise.
					if (PlaceHomeActivity.googleLoc != null) {
						double dis = SomeUtil.getDistance(PlaceHomeActivity.googleLoc.getLatitude(), PlaceHomeActivity.googleLoc.getLongitude(), poi.getLat(), poi.getLon());
						// A distance that is not positive, such as identical coordinates giving 0,
						// leaves the text empty instead of showing "0".
						distanceTxtView.setText(dis>0?formatDestance(dis):null);
					} else {
						double dis = SomeUtil.getDistance(PlaceHomeActivity.lat,PlaceHomeActivity.lon, poi.getLat(), poi.getLon());
						distanceTxtView.setText(dis>0?formatDestance(dis):null);
					}

					if (poi.getExtend_icon() != null && poi.getExtend_icon() && !"".equals(poi.getExtend_icon())) {
						couponImgView.setVisibility(View.VISIBLE);
						couponImgView.setOnClickListener(new OnClickListener(){

							@Override
							public void onClick(View v) {
							}
							
						});
					} else {
						couponImgView.setVisibility(View.GONE);
					}
				}
				
				Visitors visitros = recommend.getVisitors();
				if(visitros != null && visitros.getVisitorsVector() != null && visitros.getVisitorsVector().size() > 0){
					Visitor visitor = visitros.getVisitorsVector().get(0);
					// The visitor line is shown only when the first visitor has a screen name.
					if(visitor.getScreen_name() == null){
						visitorNamesView.setVisibility(View.GONE);
					}else{
						visitorNamesTxtView.setText(visitor.getScreen_name() + " 来过这儿");
						visitorNamesView.setVisibility(View.VISIBLE);
					}
				}else{
					visitorNamesView.setVisibility(View.GONE);
				}
				
				Statuses tips = recommend.getTips();
				if(tips != null && tips.getStatuses().size()>0){
					String tip = tips.getStatuses().get(0).getText();
					recmdTipTextView.setText(tip);
					recmdTipView.setVisibility(View.VISIBLE);
				}else{
					recmdTipView.setVisibility(View.GONE);
				}
				
				
				
			}else{
				recmdPlaceView.setVisibility(View.GONE);
			}
		}else{
			recmdPlaceView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Runs on the UI thread after the icon fetch. It shows the downloaded category bitmap when
	 * present and falls back to the shout_poi_pic drawable when it is not.
	 */
	private void refreshPlaceCategoryIcon(Vector<Recommend> recommendsVector){
		if(recommendsVector != null && recommendsVector.size() > 0){
			Recommend recommend = recommendsVector.get(0);
			Poi poi = recommend.getPoi();
			if(poi != null){
				if(poi.getCategory_image() != null && !"".equals(poi.getCategory_image())){
					placeCategoryImgView.setImageBitmap(poi.getCategory_image());
				}else{
					placeCategoryImgView.setImageResource(R.drawable.shout_poi_pic);
				}
			}
		}
	}
	
	/**
	 * Works even when explore is null. With at least one friend it shows the portrait strip and
	 * fetches every portrait on a worker, which then posts MESSAGE_FLUSH_FRIENDS_PORTRAIT. With no
	 * friends section or an empty list it hides the strip and shows the no-user placeholder.
	 */
	private void bindDataToAroundFriendView(Explore explore) {
		Friends friends = explore == null ? null : explore.getFriends();
		if(friends != null){
			aroundFriendContain.setVisibility(View.VISIBLE);
			friendUsers = friends.getFriends();
			if(friendUsers != null && friendUsers.size() > 0) {
				new Thread(){
					@Override
					public void run() {
						for(FriendUser user : friendUsers){
							UserConcise userconcise = user.getUserConcise();
							if(userconcise != null) {
								// The bitmap is stored on the user object, so
								// refreshFriendsPortrait can read it later on the UI thread.
								userconcise.setProfile_image(getPicture(userconcise.getProfile_image_url(), 4, null));
							}
						}
						sendLocalMessage(MESSAGE_FLUSH_FRIENDS_PORTRAIT);
					}
				}.start();
			}else{
				aroundFriendContain.setVisibility(View.GONE);
				nouserKengdie.setVisibility(View.VISIBLE);
			}
		}else{
			aroundFriendContain.setVisibility(View.GONE);
			nouserKengdie.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps friend i to portrait view i + 1 for i from 0 to 5; friends past the sixth have no view
	 * and are skipped. A missing bitmap shows the default head icon.
	 */
	private void refreshFriendsPortrait(Vector<FriendUser> friendUsers) {
		if(friendUsers != null && friendUsers.size() > 0){
			for(int i = 0; i < (friendUsers.size()); i++){
				UserConcise userconcise = friendUsers.get(i).getUserConcise();
				if(userconcise != null){
					if(i == 0){
						if(userconcise.getProfile_image() == null){
							friendImg1.setImageResource(R.drawable.head_icon);
						}else{
							friendImg1.setImageBitmap(userconcise.getProfile_image());
						}
					}else if(i == 1){
						if(userconcise.getProfile_image() == null){
							friendImg2.setImageResource(R.drawable.head_icon);
						}else{
							friendImg2.setImageBitmap(userconcise.getProfile_image());
						}
					}else if(i == 2){
						if(userconcise.getProfile_image() == null){
							friendImg3.setImageResource(R.drawable.head_icon);
						}else{
							friendImg3.setImageBitmap(userconcise.getProfile_image());
						}
					}else if(i == 3){
						if(userconcise.getProfile_image() == null){
							friendImg4.setImageResource(R.drawable.head_icon);
						}else{
							friendImg4.setImageBitmap(userconcise.getProfile_image());
						}
					}else if(i == 4){
						if(userconcise.getProfile_image() == null){
							friendImg5.setImageResource(R.drawable.head_icon);
						}else{
							friendImg5.setImageBitmap(userconcise.getProfile_image());
						}
					}else if(i == 5){
						if(userconcise.getProfile_image() == null){
							friendImg6.setImageResource(R.drawable.head_icon);
						}else{
							friendImg6.setImageBitmap(userconcise.getProfile_image());
						}
					}
				}
			}
		}
	}

	/**
	 * The handler is created during onCreate on the main thread, so handleMessage runs there and
	 * may change views for results coming from worker threads.
	 */
	private void initHandler(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_GET_DATA_ERROR:
					Toast.makeText(ExploreHomeActivity.this, requestErrorMessage, Toast.LENGTH_SHORT).show();
					topbarProgressbar.setVisibility(View.GONE);
					break;
				case MESSAGE_BIND_USERS:
					dataView.setVisibility(View.VISIBLE);
					// Binds the header before the status list, even when the list turns out to be
					// empty.
					bindDataToAroundFriendView(explore);
					topbarProgressbar.setVisibility(View.GONE);
					break;
				case MESSAGE_NO_DATA:
					nodataKenddie.setVisibility(View.VISIBLE);
					topbarProgressbar.setVisibility(View.GONE);
					break;
				case MESSAGE_BIND_DATA:
					nodataKenddie.setVisibility(View.GONE);
					bindDataToView(explore);
					scrollToTop();
					topbarProgressbar.setVisibility(View.GONE);
					break;
				case MESSAGE_FLUSH_PHOTO:
					// Image threads only write bitmaps into Status objects, so the list redraws to
					// show them.
					dianpingListAdaper.notifyDataSetChanged();
					break;
				case MESSAGE_FLUSH_FRIENDS_PORTRAIT:
					refreshFriendsPortrait(friendUsers);
					break;
				case MESSAGE_FLUSH_RECOMEND_PLACE_IMG:
					refreshPlaceCategoryIcon(recommendPlaces);
					break;
				case MESSAGE_CLOSE_DISTANCE:
					if(distanceBarOpen){
						distanceBarBg.setVisibility(View.GONE);
						distanceDisplyIv.setBackgroundResource(R.drawable.distance_close);
						distanceBarOpen = false;
					}
					break;
				case MESSAGE_NEXT_ERROR:
					Toast.makeText(ExploreHomeActivity.this, requestErrorMessage, Toast.LENGTH_SHORT).show();
					break;
				// Sent when a next page holds fewer than 20 statuses, and shows the "last page"
				// notice.
				case MESSAGE_NEXTPAGE_WITHOUT_FOOTER:
					Toast.makeText(ExploreHomeActivity.this, getString(R.string.its_last_page), Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
	
	/**
	 * Wraps a bare code in a new Message; Handler.sendMessage can be called from any thread and
	 * queues it for the UI thread.
	 */
	private void sendLocalMessage(int what) {
		Message message = new Message();
		message.what = what;
		handler.sendMessage(message);
	}
	
	@Override  
    public boolean onCreateOptionsMenu(Menu menu) { 
		// Only the refresh item is added to the menu.
		menu.add(Menu.NONE, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu); 
	}
	
	@Override  
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Cancels the notification whose id is R.layout.about before exit().
		case MENU_EXIT:
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(R.layout.about);
			exit();
			break;
		case MENU_REFRESH:
			// Same guard as the refresh button; while a load is running the user gets a "loading"
			// toast instead.
			if(!isLoading){
				clearImgViewData();
				startLoadingData(rangeTag);
			}else{
				Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Back asks for confirmation; confirming cancels the same notification and calls exit(), and
	 * the neutral button only closes the dialog.
	 */
	@Override  
    public void onBackPressed() { 
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(getString(R.string.notice))
		.setMessage(getString(R.string.sure_exit_kai))
		.setPositiveButton(getString(R.string.confirm), 
		new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int whichButton) {
					NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					nm.cancel(R.layout.about);
					exit();					
				} 
		}) 
		.setNeutralButton(getString(R.string.cancel), 
		new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int whichButton) { 
			} 
		} )
		.show(); 
	} 
	
	/**
	 * Downloads category icons in a window from three before first to three past first + count,
	 * clamped to the list. With first 0, count 1 and a single recommendation only index 0 is
	 * visited. Icons that are already loaded are not fetched again.
	 */
	private void addPlaceCategoryImage(Vector<Recommend> hotPois, int first, int count){
		if (hotPois != null) {
			int minIndex = first-3 < 0? 0:first-3;
			int maxIndex = hotPois.size();
			int last= first + count + 3>maxIndex?maxIndex:first + count + 3;
			for (int i = minIndex; i < last; i++) {
				Poi eachPoi = hotPois.get(i).getPoi();
				if (eachPoi != null && eachPoi.getCategory_image() == null) {
					String iconurl = eachPoi.getCategory_image_url();
					hotPois.get(i).getPoi().setCategory_image(getPicture(iconurl, 1, null));
				}
			}
		}
	}
	
	/**
	 * Resets all six portraits to the default icon so that friends from the previous radius do not
	 * stay visible while reloading.
	 */
	private void clearImgViewData(){
		friendImg1.setImageResource(R.drawable.head_icon);
		friendImg2.setImageResource(R.drawable.head_icon);
		friendImg3.setImageResource(R.drawable.head_icon);
		friendImg4.setImageResource(R.drawable.head_icon);
		friendImg5.setImageResource(R.drawable.head_icon);
		friendImg6.setImageResource(R.drawable.head_icon);
	}

	/**
	 * Above 1000 it shows kilometers with two decimals, otherwise whole meters cut down: 1534.6
	 * gives "1.53" plus the km unit, 850.9 gives "850" plus the m unit, and exactly 1000 gives
	 * "1000" meters.
	 */
	private String formatDestance(double dou){
		StringBuffer sb = new StringBuffer();
		if(dou > 1000){
			dou = dou/1000;
			String strDistance = String.format("%1$.2f", new Double(dou));
			sb.append(strDistance);
			sb.append(getString(R.string.place_home_distance_km));
		}else{
			int result = new Double(dou).intValue();
			sb.append(result);
			sb.append(getString(R.string.place_home_distance_m));
		}
		String distance = sb.toString();
		return distance;
	}
	
	private void scrollToTop(){
		dataView.scrollTo(0, 0);
	}

	/**
	 * Posted to the handler, so it runs on the UI thread. It appends the new page into tips, the
	 * Vector the adapter also holds, then redraws, clears isLoading and puts the footer back to
	 * its idle text.
	 */
	private class FriendNextPage implements Runnable {

		public void run() {
			for (int j = 0; j < tips_newPage.size(); j++) {
				if (tips != null) {
					tips.add(tips_newPage.get(j));
				}
			}
			dianpingListAdaper.notifyDataSetChanged();
			isLoading = false;
			visibleNextPage(nextPageFriend);
		}
	}
	
	/**
	 * Runs on a worker thread after a footer click. The page number goes up before the request and
	 * is restored on failure, so the next click asks for the same page again: with page 1 shown, a
	 * click requests 2, and a failure returns the counter to 1.
	 */
	private void getNextPage() {
		dianpingPageCount++;
		if (!getNextpageTipData(dianpingPageCount)) {
			--dianpingPageCount;
			isLoading = false;
		} else {
			handler.post(new FriendNextPage());
		}
	}
	
	/**
	 * Blocking request for one more page of nearby statuses, using the stored location ticket and
	 * the current radius. It returns true only when a status list arrived. In that case it starts
	 * image loading for that page, indices 0–7 because first is 0 and count is 5, and reports
	 * whether the page was full.
	 */
	private boolean getNextpageTipData(int page) {
		boolean result = false;
		isLoading = true;
		String url = "http://api.host.example:" + INFO.HOST_PORT
		+ "/api/explore/statuses_nearby.xml";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("lbs_ver", "3"));
		params.add(new BasicNameValuePair("lbs", lbsLocationData));
		params.add(new BasicNameValuePair("range", rangeTag+""));
		params.add(new BasicNameValuePair("page", page+""));
		
		StatusesNearbyBiz statusesNearby = new StatusesNearbyBiz();
		Network.getNetwork(this).httpPostUpdate(url, params, statusesNearby);

		// Cleared once the response is in, before FriendNextPage has appended anything.
		isLoading = false;
		if (statusesNearby.getError() != null) {
			requestErrorMessage = statusesNearby.getError().getErrorMessage();
			sendLocalMessage(MESSAGE_NEXT_ERROR);
		} else {
			Statuses nextpagetips= statusesNearby.getStatusesNearby();
			if (nextpagetips != null && nextpagetips.getStatuses() != null) {
				tips_newPage = nextpagetips.getStatuses();
				if (tips_newPage == null) {
					sendLocalMessage(MESSAGE_NO_NEXTPAGE);
				} else {
					new Thread() {
						@Override
						public void run() {
							addFriendHomePhoto(tips_newPage,0,5);
						}
					}.start();

					// A page of 20 statuses means more may follow; a shorter page leads to the
					// last-page notice.
					if(tips_newPage.size() >= 20){
						sendLocalMessage(MESSAGE_NEXTPAGE_WITH_FOOTER);		
					}else{
						sendLocalMessage(MESSAGE_NEXTPAGE_WITHOUT_FOOTER);
					}
					result = true;
				}
			}else {
				sendLocalMessage(MESSAGE_NO_NEXTPAGE);
			}
		}
		return result;
	}
	
	/**
	 * Puts the footer in its waiting state: progress spinner visible and waiting text shown.
	 */
	private void visibleNextPageWaiting(View view) {
		View nextP = view.findViewById(R.id.nextpage_progress);
		nextP.setVisibility(View.VISIBLE);
		((TextView)view.findViewById(R.id.nextpage_tv)).setText(getString(R.string.nextpage_waiting));
	
	}

	/**
	 * Puts the footer in its idle state with the "next page" text. The null checks allow a view
	 * that lacks these child ids.
	 */
	public void visibleNextPage(View view) {
		View nextbar = view.findViewById(R.id.nextpage_ly);
		if(nextbar != null){
			nextbar.setVisibility(View.VISIBLE);
		}
		
		View nextP = view.findViewById(R.id.nextpage_progress);
		if(nextP != null){
			nextP.setVisibility(View.INVISIBLE);
			((TextView)view.findViewById(R.id.nextpage_tv)).setText(getString(R.string.nextpage));
		}
	}
	
	/**
	 * Downloads images for statuses from three before first up to first + count + 3, clamped to
	 * the list. Statuses without an id are skipped, and a missing avatar is fetched first. On WiFi
	 * it fetches the full photo (the origin URL on HDPI screens, the normal URL otherwise) and any
	 * reply photo; on other networks it fetches thumbnails for the status and its reply. Main
	 * images are fetched only when not already loaded.
	 */
	private void addFriendHomePhoto(Vector<Status> statusneedAdd, int first,int count) {
		if (statusneedAdd != null) {
			int minIndex = first-3 < 0? 0:first-3;
			int maxIndex = statusneedAdd.size();
			// Example: first 15, count 6 and 20 statuses give minIndex 12 and last min(24, 20) =
			// 20, so indices 12–19 are visited.
			int last= first + count + 3>maxIndex?maxIndex:first + count + 3;

			for (int i = minIndex; i < last; i++) {
				Status status = statusneedAdd.get(i);
				if(status.getId() == null){
					continue;
				}
				
				if(status.getUser_concise() != null && status.getUser_concise().getProfile_image() == null){
					String iconurl = status.getUser_concise().getProfile_image_url();
					status.getUser_concise().setProfile_image(getPicture(iconurl, 0, null));
				}
				
				if (Network.nowNetworkType == ConnectivityManager.TYPE_WIFI) {
					if (Network.isHDPI) {
						String potoUrl = status.getPhoto_origin_url();
						if (potoUrl != null && potoUrl.length() > 0
								&& statusneedAdd.get(i).getPhoto() == null) {
							statusneedAdd.get(i).setPhoto(getPicture(potoUrl, 4, null));
						}
					} else {
						String potoUrl = status.getPhoto_url();
						if (potoUrl != null && potoUrl.length() > 0
								&& statusneedAdd.get(i).getPhoto() == null) {
							statusneedAdd.get(i).setPhoto(getPicture(potoUrl, 4, null));
						}
					}
					//刷入回复
					if(status.isReply()){
						StatusConcise replyStatus = status.getIn_reply();
						// The continue statements skip only the rest of this status; the loop goes
						// on with the next index.
						if(replyStatus == null) continue;
						String replyPotoUrl = replyStatus.getPhoto_url();
						if(replyPotoUrl == null || replyPotoUrl.length() <= 0) continue;
						status.getIn_reply().setPhoto(getPicture(replyPotoUrl, 4, null));
					}
				}else{
					String thumbUrl = status.getPhoto_thumb_url();
					if (thumbUrl != null && thumbUrl.length() > 0
							&& statusneedAdd.get(i).getPhoto_thumb() == null) {
						statusneedAdd.get(i).setPhoto_thumb(getPicture(thumbUrl, 7, null));
					}
					
					//刷入回复
					if(status.isReply()){
						StatusConcise replyStatus = status.getIn_reply();
						if(replyStatus == null) continue;
						String replyThumbUrl = replyStatus.getPhoto_thumb_url();
						if(replyThumbUrl == null || replyThumbUrl.length() <= 0) continue;
						replyStatus.setPhoto_thumb(getPicture(replyThumbUrl, 7, null));
					}
				}

			}
		}
	}
}
