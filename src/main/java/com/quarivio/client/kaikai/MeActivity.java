/*
 * Shows the signed-in user's own profile screen. A worker thread runs getDateAction, which fetches
 * the user record, up to four photos, the mention count and up to three tips into dynamicUserShow
 * and posts LOADING_SUCCESS. The handler then fills in the header, counts and tip rows on the main
 * thread. Portraits and photo squares are downloaded on further threads, which re-post
 * MESSAGE_FLUSHHEAD_ICON or MESSAGE_FLUSHPHOTO_WALL to show them. A one-second Timer waits for
 * refreshMessageCount to set countingMessage and then shows the friend-request and private-message
 * rows once, while the first successful load in the process also starts a one-off trim of the
 * SD-card image cache.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.app.KaiApplication;
import com.quarivio.client.kaikai.biz.UserShow;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;
import com.quarivio.client.kaikai.vo.User;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MeActivity extends BaseActivityFilter {

	/**
	 * A portrait URL equal to this one, ignoring case, is replaced by the bundled default_avatar
	 * drawable instead of being downloaded (see the portrait thread in the LOADING_SUCCESS case).
	 */
	private static final String DEFAULT_PORTRAIT_URL = "http://app.example/images/noavatar.gif";
	/**
	 * Menu.FIRST is 1, so these ids come out as 1, 5, 3 and 4, and MENU_FIND is 7. All five
	 * differ, which is what lets onOptionsItemSelected switch on them.
	 */
	private static final int MENU_REFRESH = Menu.FIRST;
	private static final int MENU_MY_COLLECTION = Menu.FIRST+4;
	private static final int MENU_EXIT = Menu.FIRST + 2;
	private static final int MENU_MYBLOCK_USER = Menu.FIRST + 3;
	private static final int MENU_FIND = 7;
	public static final int TABTYPE_DYNAMIC = 0;
	public static final int TABTYPE_FRIEND = 1;
	public static final int TABTYPE_MESSAGE = 2;
	/**
	 * Static handle to the "SETTING_Infos" preferences, assigned in onCreate. checkSdcarCache
	 * reads and writes its "cacheno" flag from a background thread.
	 */
	static SharedPreferences kaikaidatebase;
	/**
	 * The handler dispatches on these what codes: 1, 5, 6, 7, 8 and 12 each have a case. Code 9
	 * has no case of its own, so it lands in the default branch, which toasts msg.obj as a String.
	 */
	private static final int LOADING_SUCCESS =1;
	public static final int DYNAMIC_NETWORD_ERROR=8;
	public static final int FREIND_NEXTPAGE_ERROR=9;
	private ImageView meImageView;
	private View categoryView;
	private View explortBottomView;
	private View shareBottomView;
	private View friendsBottomView;
	private LayoutInflater componentInflater;
	private static final int MESSAGE_FLUSHPHOTO_WALL = 5;
	private static final int MESSAGE_FLUSHHEAD_ICON = 6;
	private static final int MESSAGE_ENDOFPAGE = 7;
	public static final int DISPLAY_PIVATE_MESSAGE = 12;
	private LinearLayout picWallLayout=null;
	private View lodingProgress;
	/**
	 * True while getDateAction is loading. The top-bar refresh button ignores taps while it is
	 * set. The success, error and no-user paths each clear it again.
	 */
	private boolean networking=false;
	/**
	 * Static, so the cache trim starts at most once per process, even when onStart relaunches this
	 * screen as a new instance.
	 */
	private static boolean beenCheckSdcarCache=false ;
	private View refreshView;
	private TextView friendName;
	private TextView rpTextView;
	private View messionMeItem;
	private View myFriendsItem;
	private View myStatusItem;
	private View myLikesItem;
	private View myBadgeItem;
	private View myMayorItem;
	private View goSettingButton;
	private View goPOIDetail;
	private TextView crownTextView;
	private View moreDianping;
	private LinearLayout tipsLayoutView;
	private StatusListAdapter tipsAdapter;
	private UserShow dynamicUserShow;
	/**
	 * Set by the LOADING_SUCCESS case from the server's mention count: 0 when the count is null,
	 * empty or "0", otherwise the parsed number.
	 */
	public static int mentionMeCount=0;
	/**
	 * Read from preferences in onCreate. onStart compares it with the currently stored MEID and
	 * relaunches the screen when they differ, so the page never shows a previous account.
	 */
	private String meID="";
	 
	/**
	 * Filled by the portrait download thread with the URL the loaded user reported.
	 */
	public static String ME_PORTRAIT_URL=null;
	private ImageView portraitImageView;
	private TextView badgeTextView;
	private View picWallItem;
	private View friendRequestItem;
	private View privateMessageItem;
	/**
	 * True when the server reported a non-zero mention count. Tapping the mention row then marks
	 * activityStatus "T", so that onStart rebuilds this screen when the user returns.
	 */
	private boolean haveMentionMe=false;
	/**
	 * These two totals are written by refreshMessageCount. displayMessageAndRequest hides a row
	 * when its total is zero.
	 */
	private int allFriendRequstCount=0;
	private int allPrivateMessageCount=0;
	/**
	 * Set to true by refreshMessageCount. GetMessageTask polls it and shows the message rows only
	 * once it is true.
	 */
	private boolean countingMessage = false;
	private GetMessageTask getMessageTask;
	private Timer getMessageTimer;
	
	/**
	 * Wires every view and click handler, installs the handler that carries all worker-thread
	 * results to the UI, starts the KaiService check and the first load on two separate threads
	 * (so their order is not fixed), and schedules the message-count poll.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_me);
		
		// Both reads use the same preferences file. meID falls back to "" when no MEID has been
		// stored.
		SharedPreferences mysettings=getSharedPreferences("SETTING_Infos",0);
		meID = mysettings.getString("MEID", "");
		lodingProgress=findViewById(R.id.me_topbar_progress);
		componentInflater = LayoutInflater.from(this);
		kaikaidatebase = getSharedPreferences("SETTING_Infos", 0);
		tipsLayoutView=(LinearLayout) MeActivity.this.findViewById(R.id.nearby_tips);
		
		
		
		picWallItem=findViewById(R.id.me_include_picwall);
		picWallItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The photo wall opens only once a load has produced photos with a count other
				// than "0". The friends, statuses, likes and tips rows below use the same kind of
				// guard on their own counts.
				if(dynamicUserShow!=null&&dynamicUserShow.getPhotos()!=null&&!"0".equals(dynamicUserShow.getPhotosCount())){
					Intent intentToPic = new Intent(MeActivity.this,
							PictureWallActivity.class);
					intentToPic.putExtra("com.quarivio.client.kaikai.userId", meID);
					intentToPic.putExtra("com.quarivio.client.kaikai.from", "meDetail");
					startActivity(intentToPic);		
				}
			}
		});
		// Hidden until the MESSAGE_FLUSHPHOTO_WALL case finds a non-empty, non-zero photo count.
		picWallItem.setVisibility(View.GONE);
		friendRequestItem = findViewById(R.id.friend_add_part);
		friendRequestItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(MeActivity.this,
						MyFriendRequstListActivity.class);
				startActivity(i);
			}
		});
		privateMessageItem = findViewById(R.id.private_message_part);
		privateMessageItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(MeActivity.this,
						MyPrivateMessageListActivity.class);
				startActivity(i);
			}
		});
		messionMeItem = findViewById(R.id.friend_metionme_part);
		messionMeItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent toMentionMe= new Intent(MeActivity.this, StatusMentionActivity.class);
				startActivity(toMentionMe);
				// Marking "T" makes onStart finish this screen and start a fresh one when the user
				// comes back, so the mention count is loaded again.
				if(haveMentionMe){
					activityStatus.put("MeActivity", "T");
				}
				
			}
		});
		myFriendsItem = findViewById(R.id.friends_part);
		myFriendsItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dynamicUserShow!=null&&dynamicUserShow.getUser()!=null&&
						dynamicUserShow.getUser().getFriends_count()!=null&&!"0".equals(dynamicUserShow.getUser().getFriends_count())){
				Intent intentToFriend = new Intent(MeActivity.this,
						MyFriendListActivity.class);
				intentToFriend.putExtra("com.quarivio.client.kaikai.userID", meID);
				startActivity(intentToFriend);
				}
			}
		});

		myStatusItem = findViewById(R.id.my_status_part);
		myStatusItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dynamicUserShow!=null&&dynamicUserShow.getUser()!=null&&
						dynamicUserShow.getUser().getStatuses_count()!=null&&!"0".equals(dynamicUserShow.getUser().getStatuses_count())){

				Intent toStatus = new Intent(MeActivity.this,
						StatusListActivity.class);
				toStatus.putExtra("com.quarivio.client.kaikai.userID", meID);
				startActivity(toStatus);
				}
			}
		});

		myLikesItem = findViewById(R.id.my_likepoi_part);
		myLikesItem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dynamicUserShow!=null&&dynamicUserShow.getUser()!=null&&
						dynamicUserShow.getUser().getPoi_favourites_count()!=null&&!"0".equals(dynamicUserShow.getUser().getPoi_favourites_count())){
				Intent toCollection = new Intent(MeActivity.this,
						MeCollectionPoiActivity.class);
				startActivity(toCollection);
				}
			}
		});
		myBadgeItem=findViewById(R.id.my_badge_part);
		myBadgeItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(meID!=null){
					Intent intentTomBadges = new Intent(MeActivity.this,BadgeAlbumActivity.class);
					intentTomBadges.putExtra("com.quarivio.client.kaikai.userId", meID);
					intentTomBadges.putExtra("com.quarivio.client.kaikai.userName", "我");
					startActivity(intentTomBadges);									
					}
			}
		});
		
		myMayorItem=findViewById(R.id.my_mayor_part);
		myMayorItem.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(meID!=null){
					Intent intentTomMayor = new Intent(MeActivity.this,MayorActivity.class);
					intentTomMayor.putExtra("com.quarivio.client.kaikai.userId", meID);
					startActivity(intentTomMayor);		
				}
			}
		});
		
		goSettingButton=findViewById(R.id.home_me_topbar_setting);
		goSettingButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent toProfiel = new Intent(MeActivity.this, MySetting.class);
				startActivity(toProfiel);
			}
		});
		//关联页面的view
		moreDianping=(View)LayoutInflater.from(this).inflate(R.layout.me_more_dianping, null);
		((TextView)moreDianping.findViewById(R.id.nextpage_tv)).setText("更多点评");
		// This row acts as a static "more" link, so its progress indicator stays hidden.
		moreDianping.findViewById(R.id.nextpage_progress).setVisibility(View.INVISIBLE);
		
		
		moreDianping.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dynamicUserShow!=null&&dynamicUserShow.getUser()!=null&&
						dynamicUserShow.getUser().getTips_count()!=null&&!"0".equals(dynamicUserShow.getUser().getTips_count())){

				Intent toStatus = new Intent(MeActivity.this,
						StatusListActivity.class);
				toStatus.putExtra("com.quarivio.client.kaikai.userID", meID);
				toStatus.putExtra("com.quarivio.client.kaikai.statusFilter", "tips");
				startActivity(toStatus);
				}
			}
		});
		
		
		// Created on the main thread inside onCreate, so handleMessage runs there too. Every view
		// change requested by a worker thread goes through here.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOADING_SUCCESS:
					lodingProgress.setVisibility(View.GONE);
					networking=false;
					// With first 0 and count 4, getPicwallPhoto downloads the squares at indices 0
					// to 6, clamped to the list size. The download happens off the main thread,
					// and the wall is redrawn only afterwards.
					if(dynamicUserShow!=null&&dynamicUserShow.getPhotos()!=null&&dynamicUserShow.getPhotos().getStatuses()!=null){
					new Thread(){

						@Override
						public void run() {
							getPicwallPhoto(dynamicUserShow.getPhotos().getStatuses(), 0, 4);
							MeActivity.this.sendMessage(MESSAGE_FLUSHPHOTO_WALL);
						}
					}.start();}
				
					// displayHead assigns portraitImageView. It has to run before the portrait
					// thread further down starts, because that thread's MESSAGE_FLUSHHEAD_ICON
					// case writes into that view.
					displayHead();
					addingDianpingView();
					String mentionCount="";
					if(dynamicUserShow!=null){
						mentionCount=dynamicUserShow.getMentionmes();
					}
					// A null, empty or "0" count all mean "no mentions" and hide the amount label.
					// In both branches the bottom alert is refreshed only once KaiService reports
					// its private messages as initialised.
					if(mentionCount==null||"".equals(mentionCount)||"0".equals(mentionCount)){
						mentionMeCount=0;
						if(KaiService.initPrivateMessageComplite){
							displyButtomAlert();
						}
						findViewById(R.id.mession_me_amount).setVisibility(View.GONE);
						haveMentionMe=false;
					}else{
						// For example, a count of "4" sets mentionMeCount to 4 and shows 4 inside
						// the mention label text.
						mentionMeCount=Integer.parseInt(mentionCount);
						((TextView)findViewById(R.id.mession_me_amount)).setText("有"+mentionCount+"条提到你");
						haveMentionMe=true;
						if(KaiService.initPrivateMessageComplite)
						{
						displyButtomAlert();
						}
						
					}
					// Each of the three count rows below is hidden when its count is null, empty
					// or "0". Otherwise the row is shown with the count as its text.
					if(dynamicUserShow!=null&&dynamicUserShow.getUser()!=null){
					String friendCount=dynamicUserShow.getUser().getFriends_count();
				if(friendCount==null||"".equals(friendCount)||"0".equals(friendCount)){
					myFriendsItem.setVisibility(View.GONE);
				}else{
					myFriendsItem.setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.my_friends_count)).setText(friendCount);
				}}
					if(dynamicUserShow!=null&&dynamicUserShow.getUser()!=null){
						String dynamiccount=dynamicUserShow.getUser().getStatuses_count();
					if(dynamiccount==null||"".equals(dynamiccount)||"0".equals(dynamiccount)){
						myStatusItem.setVisibility(View.GONE);
					}else{
						myStatusItem.setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.my_status_count)).setText(dynamiccount);
					}}
					if(dynamicUserShow!=null&&dynamicUserShow.getUser()!=null){
						String poiFavorCount=dynamicUserShow.getUser().getPoi_favourites_count();
					if(poiFavorCount==null||"".equals(poiFavorCount)||"0".equals(poiFavorCount)){
						myLikesItem.setVisibility(View.GONE);
					}else{
						myLikesItem.setVisibility(View.VISIBLE);
						((TextView)findViewById(R.id.my_likes_count)).setText(poiFavorCount);
					}}
					// Unlike the rows above, badges and crowns are always visible and show "0"
					// when the count is missing.
					badgeTextView=(TextView)findViewById(R.id.my_badge_count);
					String badgesCount=dynamicUserShow.getUser().getBadgesCount();
					if(badgesCount==null||"".equals(badgesCount)||"0".equals(badgesCount)){
						badgeTextView.setText("0");
					}else{
						badgeTextView.setText(badgesCount);					
					}
					crownTextView=(TextView)findViewById(R.id.my_mayor_count);
					String crownCount=dynamicUserShow.getUser().getCrowns_count();
					if(crownCount==null||"".equals(crownCount)||"0".equals(crownCount)){
						crownTextView.setText("0");
					}else{
						crownTextView.setText(crownCount);					
					}
					// The portrait is fetched only when the loaded user has no bitmap yet. The
					// bitmap is stored on that user object and then shown through
					// MESSAGE_FLUSHHEAD_ICON.
					if(dynamicUserShow!=null&&dynamicUserShow.getUser()!=null&&dynamicUserShow.getUser().getProfile_image()==null){
						new Thread(){

							@Override
							public void run() {
								String portraitUrl=dynamicUserShow.getUser().getProfile_image_url();
								ME_PORTRAIT_URL=portraitUrl;
								if(DEFAULT_PORTRAIT_URL.equalsIgnoreCase(portraitUrl)){
									BitmapDrawable portdrawable = (BitmapDrawable) getResources()
									.getDrawable(R.drawable.default_avatar);
							Bitmap myPortrait=portdrawable.getBitmap();
							dynamicUserShow.getUser().setProfile_image(myPortrait);
								}else{
							Bitmap myPortrait=getPicture(portraitUrl, 0, null);	
							dynamicUserShow.getUser().setProfile_image(myPortrait);
								}
							MeActivity.this.sendMessage(MESSAGE_FLUSHHEAD_ICON);
							}
							
						}.start();
					}
					break;
				case MESSAGE_FLUSHHEAD_ICON:
					// Skips the update when the download produced no bitmap, which leaves whatever
					// portrait is already shown.
					if(dynamicUserShow.getUser().getProfile_image()!=null)
					portraitImageView.setImageBitmap(dynamicUserShow.getUser().getProfile_image());
					break;
				case MESSAGE_FLUSHPHOTO_WALL:
					// Clears the panel and always inflates exactly four slots. With two photos
					// loaded, slots 0 and 1 get their squares and slots 2 and 3 keep the layout's
					// own image.
					picWallLayout=(LinearLayout)findViewById(R.id.visitor_panel);
					int x=picWallLayout.getChildCount();
					if(x>0){
					picWallLayout.removeViews(0, x);}
					for(int i=0 ;i<4;i++){
						View v=componentInflater.inflate(R.layout.pic_wall_pic,null);
						if(dynamicUserShow!=null&&dynamicUserShow.getPhotos()!=null&&dynamicUserShow.getPhotos().getStatuses()!=null&&i<dynamicUserShow.getPhotos().getStatuses().size()){
							Status sts=dynamicUserShow.getPhotos().getStatuses().get(i);
							if(sts!=null&&sts.getPhoto_square()!=null)
						((ImageView)v.findViewById(R.id.placevisitor_iv)).setImageBitmap(sts.getPhoto_square());
						}
						picWallLayout.addView(v);
					}
					TextView count=(TextView)findViewById(R.id.pic_wall_count);
					// Shows the wall with its count once the count is non-empty and non-zero. This
					// case never hides the wall again.
					if(dynamicUserShow!=null&&dynamicUserShow.getPhotosCount()!=null&& !"0".equals(dynamicUserShow.getPhotosCount())&&!"".equals(dynamicUserShow.getPhotosCount())){
						picWallItem.setVisibility(View.VISIBLE);
						count.setText(dynamicUserShow.getPhotosCount());
					}
					break;
				case MESSAGE_ENDOFPAGE:
					Toast.makeText(MeActivity.this, getString(R.string.kaikai_endofpage), Toast.LENGTH_SHORT).show();
						
					break;
				case DISPLAY_PIVATE_MESSAGE:
					displayMessageAndRequest();						
					break;
				// Clears the loading state, so refresh works again, and toasts the error text that
				// getDateAction attached as msg.obj.
				case DYNAMIC_NETWORD_ERROR:
					networking=false;
					lodingProgress.setVisibility(View.GONE);
					Toast.makeText(MeActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(MeActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
			}
			
		};
	
		// "F" marks this instance as current. onStart relaunches the screen when this entry
		// becomes "T".
		activityStatus.put("MeActivity", "F");
		
		meImageView = (ImageView) findViewById(R.id.bottommune_iv_5);
		meImageView.setImageResource(R.drawable.buttom_me_s);

		// 分类页面的处理
		categoryView = findViewById(R.id.bottommune_fb_1);
		categoryView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			
				getApplicationContext();
				// Each bottom-bar tap records the current time as the last activity and calls
				// KaiService.checkUIOperate before switching screens.
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToTips = new Intent(MeActivity.this,
				CategoryHomeActivity.class);
				intentToTips.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// REORDER_TO_FRONT brings an existing instance of the target screen forward
				// instead of stacking a new one.
				intentToTips.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentToTips);
			}

		});
		explortBottomView = findViewById(R.id.bottommune_fb_2);
		explortBottomView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getApplicationContext();
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToExplort = new Intent(MeActivity.this,
				ExploreHomeActivity.class);
				intentToExplort.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intentToExplort.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intentToExplort);
			}

		});
		shareBottomView = findViewById(R.id.bottommune_iv_3);
		shareBottomView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getApplicationContext();
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToPlace = new Intent(MeActivity.this,
						PlaceHomeActivity.class);
				intentToPlace.putExtra("com.quarivio.client.kaikai.from",
						"friendhome");
				intentToPlace.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				// This tab has no reorder flag and uses its own slide-up transition after
				// startActivity.
				startActivity(intentToPlace);
				overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
			}

		});
		friendsBottomView = findViewById(R.id.bottommune_fb_4);
		friendsBottomView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getApplicationContext();
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToTips = new Intent(MeActivity.this,
				FriendHomeActivity.class);
				intentToTips.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intentToTips.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentToTips);
			}

		});
		refreshView=findViewById(R.id.home_me_topbar_refresh);
		refreshView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Besides reloading, a refresh cancels the notification with id R.layout.about and
				// resets KaiService's pending-request list and new-message counter.
				if(!networking){
					lodingProgress.setVisibility(View.VISIBLE);
				new Thread(){

					@Override
					public void run() {
						getDateAction(1);
					}
				
				}.start();
				
				NotificationManager notiManage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notiManage.cancel(R.layout.about);
				KaiService.newRequest.removeAllElements();
				KaiService.newMessage = 0;
			}
			}
		});
		new Thread(){

			@Override
			public void run() {
				checkKaiService();
			}
			
		}.start();
		new Thread(){

			@Override
			public void run() {
				getDateAction(1);
			}
			
		}.start();
		// Creates the shared message database helper only if KaiService has none yet.
		if(KaiService.messageBase==null){
			KaiService.messageBase = new KaiService.DatabaseHelper(this);
		}
		// The poll starts immediately and repeats every 1000 ms until GetMessageTask or the exit
		// dialog cancels it.
		if(!countingMessage){
			getMessageTask = new GetMessageTask();
			getMessageTimer = new Timer();
			getMessageTimer.schedule(getMessageTask, 0, 1000);
		}
			
	}

	/**
	 * Handles three cases in order: finish if not logged in, relaunch if the stored MEID has
	 * changed, and relaunch if activityStatus is "T". finish() does not return early, so the
	 * notification clearing and the network check below still run in the same call.
	 */
	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences appInfo = getSharedPreferences("SETTING_Infos", 0);
		boolean logined = appInfo.getBoolean("LOGINED", false);
		if (!logined) {
			finish();
		}
		// For example, after switching accounts the stored MEID no longer matches meID. A fresh
		// MeActivity then loads the new user's page.
		if(!meID.equals(this.getSharedPreferences("SETTING_Infos",0).getString("MEID", ""))){
			Intent intentToMe=new Intent(this,MeActivity.class);
			intentToMe.putExtra("go_to_message", false);
			startActivity(intentToMe);
			finish();
		}
		if("T".equals(activityStatus.get("MeActivity"))){
		Intent intentTo=new Intent(this,MeActivity.class);
		intentTo.putExtra("go_to_message", false);
		startActivity(intentTo);
		finish();}
		// onStart runs on the main thread, so runOnUiThread executes this block at once rather
		// than queuing it.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				NotificationManager notiManage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notiManage.cancel(R.layout.about);
				KaiService.newRequest.removeAllElements();
				KaiService.newMessage = 0;
				
			}
		});
		checkNetWork();
	}
	/**
	 * Runs on the loading thread. It counts KaiService.myPrivateMessage entries by category: 3
	 * counts as a friend request, anything else as a private message. For example, categories [3,
	 * 1, 3] give 2 requests and 1 message. The UI refresh is then posted to the main thread.
	 */
	private void refreshMessageCount() {
		int friendRequestCount=0;
		int privateMessageCount=0;
			if(KaiService.myPrivateMessage!=null){
			
			for(int i=0;i<KaiService.myPrivateMessage.size();i++){
				if(KaiService.myPrivateMessage.get(i).getCategory()==3){
					friendRequestCount++;
				}else{
					privateMessageCount++;
				}
			}
			}
			allFriendRequstCount=friendRequestCount;
			allPrivateMessageCount=privateMessageCount;
			// Setting this lets the pending GetMessageTask post DISPLAY_PIVATE_MESSAGE on its next
			// tick.
			countingMessage=true;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					displyButtomAlert();
					displayMessageAndRequest();
					
				}
			});
			}

	/**
	 * Blocking network load, called only from worker threads. It returns false only when the
	 * response carries an error. The query fixes photo_count at 4 and tips_count at 3, which
	 * matches the four photo-wall slots and the three tip rows.
	 */
	private boolean getDateAction(int page) {
		boolean success=true;
		networking=true;
		refreshMessageCount();
		String url="http://api.app.example:"+INFO.HOST_PORT+"/api/users/show.xml?id="+meID+"&user_concise=false&photo=true&photo_count=4&page="+page+"&mention_me=true&tips=true&tips_count=3";
		// The field is replaced only after the request finishes. UI code running in between sees
		// the previous result, not an empty UserShow.
		UserShow loadedShow=new UserShow();
		Network.getNetwork(MeActivity.this).httpGetUpdate(url, loadedShow);
		dynamicUserShow=loadedShow;
		if(dynamicUserShow.getError()!=null){
			// The error text travels to the DYNAMIC_NETWORD_ERROR case, which clears networking
			// and toasts it.
			sendMessage(DYNAMIC_NETWORD_ERROR,dynamicUserShow.getError().getErrorMessage());
			success=false;
		}else{
			User meUser=dynamicUserShow.getUser();
			// When the response has no user, no LOADING_SUCCESS is sent. Only the loading state is
			// cleared, and the page keeps its previous contents.
			if(meUser!=null)
				sendMessage(LOADING_SUCCESS);
			else
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						networking=false;
						lodingProgress.setVisibility(View.GONE);
					}
				});
				
			// Runs even without a user. After the tip authors' portraits are downloaded, the tip
			// rows are rebuilt a second time so they can show them.
			new Thread(){

				@Override
				public void run() {
					
					addDianpingIcon();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							addingDianpingView();
						}
					});
				}
				
			}.start();
			// The static flag is set before the thread starts, so a later load in the same process
			// never starts a second trim.
			if(!beenCheckSdcarCache){
				beenCheckSdcarCache=true;
			new Thread(){

				@Override
				public void run() {
					checkSdcarCache();
					
				}
				
			}.start();}
		}
		return success;
	}
	
	/**
	 * Sends the back key to onBackPressed so that leaving asks for confirmation. Every other key
	 * goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyEventHandled;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			keyEventHandled=true;
		} else {
			keyEventHandled=super.onKeyDown(keyCode, event);
		}
		return keyEventHandled;
	}
	
	/**
	 * Confirming cancels the notification and stops the message poll before calling exit(). The
	 * neutral button does nothing beyond closing the dialog.
	 */
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(MeActivity.this).setTitle(
				MeActivity.this.getString(R.string.notice)).setMessage(
				MeActivity.this.getString(R.string.sure_exit_kai)).setPositiveButton(
				MeActivity.this.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						NotificationManager notiManage = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
							notiManage.cancel(R.layout.about);
							stopGetMessageTask();
							exit();
					}
				}).setNeutralButton(MeActivity.this.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

	/**
	 * Runs on every successful load and reattaches the header click handlers each time.
	 * friend_top_text6 is hidden first and shown again in both rating branches, so it stays hidden
	 * only when no user was loaded.
	 */
	private void displayHead(){
		TextView addfriendCatetextview = (TextView) findViewById(R.id.friendtop_addfriend_btext);
		addfriendCatetextview.setText(getString(R.string.addfriend));
		View addfriendView=findViewById(R.id.friendtop_addfriend);
		addfriendView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent toAddFriend = new Intent(MeActivity.this, FindFriend.class);
				toAddFriend.putExtra("com.quarivio.client.kaikai.fromUI", "me");
				startActivity(toAddFriend);
				
			}
		});
		addfriendView.setVisibility(View.VISIBLE);
		
		goPOIDetail=findViewById(R.id.friend_top_address);
		goPOIDetail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The last-place link opens the place detail screen only when the user has a last
				// place. It passes that place's id and name.
				if(dynamicUserShow!=null&&dynamicUserShow.getUser()!=null&&dynamicUserShow.getUser().getLast_place()!=null){
					Intent intent=IntentUtil.newToPlaceDetailActivityIntent(MeActivity.this, dynamicUserShow.getUser().getLast_place().getId(),dynamicUserShow.getUser().getLast_place().getName(),"");
					startActivity(intent);
				}
				
			}
		});
		portraitImageView=(ImageView)findViewById(R.id.friend_top_pic);
		portraitImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MeActivity.this,
				MyPortraitActivity.class);
				startActivity(i);
			}
		});
		findViewById(R.id.friend_top_text6).setVisibility(View.INVISIBLE);
		if(dynamicUserShow!=null&&dynamicUserShow.getUser()!=null){
			friendName=(TextView)findViewById(R.id.friend_top_textname);
			friendName.setText(dynamicUserShow.getUser().getScreen_name());
			if(dynamicUserShow.getUser().getProfile_image()!=null)
			portraitImageView.setImageBitmap(dynamicUserShow.getUser().getProfile_image());
			rpTextView=(TextView)findViewById(R.id.friend_top_text7);
			String rpString=dynamicUserShow.getUser().getRp();
			// A missing rating is shown as "0" instead of leaving the label blank.
			if(rpString!=null){
				rpTextView.setText(rpString);
				findViewById(R.id.friend_top_text6).setVisibility(View.VISIBLE);
			}else{
				rpTextView.setText("0");
				findViewById(R.id.friend_top_text6).setVisibility(View.VISIBLE);
			}
			if(dynamicUserShow.getUser().getLast_place()!=null){
				String lastCheckinName=dynamicUserShow.getUser().getLast_place().getName();
				if(lastCheckinName!=null){
					((TextView)findViewById(R.id.friend_top_address)).setText("@ "+lastCheckinName);
				}
			}
			
		}
	}
	/**
	 * Each row is shown only when its total is above zero. The unread label is rewritten only when
	 * KaiService's unread count is above zero, so otherwise it keeps its earlier text.
	 */
	private void displayMessageAndRequest(){
		if(allFriendRequstCount>0){
			((TextView)findViewById(R.id.friend_request_count)).setText(""+allFriendRequstCount);
			if(KaiService.unReadFriendRequestCount>0){
				((TextView)findViewById(R.id.friend_request_amount)).setText("你有"+KaiService.unReadFriendRequestCount+"条未读好友请求");
			}
			friendRequestItem.setVisibility(View.VISIBLE);
		}else{
			friendRequestItem.setVisibility(View.GONE);
		}
	if(allPrivateMessageCount>0){
			((TextView)findViewById(R.id.privte_message_count)).setText(""+allPrivateMessageCount);
			if(KaiService.unReadMessageCount>0){
				((TextView)findViewById(R.id.privte_message_amount)).setText("你有"+KaiService.unReadMessageCount+"条未读私信");
			}
			privateMessageItem.setVisibility(View.VISIBLE);
		}else{
			privateMessageItem.setVisibility(View.GONE);
		}
	}
	/**
	 * Posts only a what code with no obj. The default case reads msg.obj as its toast text.
	 */
	private void sendMessage(int messageID){
		Message message=new Message();
		message.what=messageID;
		handler.sendMessage(message);
	}
	/**
	 * All five items share group 0 and order 0, so they appear in the order added: refresh,
	 * blocked users, collection, find friend, logout.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(
				R.drawable.refresh_menu);
		menu.add(0, MENU_MYBLOCK_USER, 0, R.string.meactivity_blockuser).setIcon(
				R.drawable.block);
		menu.add(0, MENU_MY_COLLECTION, 0, R.string.meactivity_collection);
		menu.add(0, MENU_FIND, 0, R.string.findfriend);
		menu.add(0, MENU_EXIT, 0, R.string.meactivity_logout);
		return super.onPrepareOptionsMenu(menu);
	}
	/**
	 * Each handled branch falls through to the superclass call, and its result is returned.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
	
		case MENU_REFRESH:

			// Same effect as the top-bar refresh button: shows the spinner, reloads page 1, and
			// clears the notification and KaiService counters.
			lodingProgress.setVisibility(View.VISIBLE);
			//重新加载数据
			new Thread(){
				@Override
				public void run() {
					getDateAction(1);
				}
			}.start();
			NotificationManager notiManage = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notiManage.cancel(R.layout.about);
			KaiService.newRequest.removeAllElements();
			KaiService.newMessage = 0;
			break;
		case MENU_EXIT:
			NotificationManager notiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notiManager.cancel(R.layout.about);
			exit();
			break;
		case MENU_MYBLOCK_USER:
			Intent toTempList = new Intent(MeActivity.this,
					MeBlockActivity.class);
			startActivity(toTempList);
			break;
		case MENU_MY_COLLECTION:
			Intent toCollection = new Intent(MeActivity.this,
					MeCollectionActivity.class);
			startActivity(toCollection);
			break;
		case MENU_FIND:
			Intent toAddFriend = new Intent(MeActivity.this, FindFriend.class);
			toAddFriend.putExtra("com.quarivio.client.kaikai.fromUI", "me");
			startActivity(toAddFriend);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
/**
 * Widens the requested range by three on each side and clamps it to the list. For example, first
 * 0, count 4 and size 10 give begin 0 and end 7. Only entries with no square bitmap and a non-null
 * URL are fetched, and each fetch blocks the calling thread.
 */
private void getPicwallPhoto(Vector<? extends StatusConcise> statusneedAdd, int first, int count) {
	// load the square photos around the requested range
	int begin=first-3;
	if(begin<0){
		begin=0;
	}
	int all=statusneedAdd.size();
	int end=first+count+3;
	if(end>all){
		end=all;
	}
	for(int i=begin;i<end;i++){
		StatusConcise stt=statusneedAdd.get(i);
		if(stt.getPhoto_square()==null){
			String imageUrl=stt.getPhoto_square_url();
			if(imageUrl!=null){
				stt.setPhoto_square(getPicture(imageUrl, 0, null));
			}
		}
	}
}
/**
 * Opens a tip's detail screen when its row is tapped. Missing author or place fields become empty
 * strings, and a status without an id opens nothing.
 */
private class TipsClickListener implements OnClickListener{
	private Status status;
	public TipsClickListener(Status status){
		this.status=status;
	}
	
	public void onClick(View v) {

		if (status != null) {
			int category = status.getCategory();
			String screenName = "";
			String porUrl = "";
			String userIdStr = "";
			if (status.getUser_concise() != null) {
				screenName = status.getUser_concise().getScreen_name();
				porUrl = status.getUser_concise().getProfile_image_url();
				userIdStr = status.getUser_concise().getId();
			}
			String addressName = "";
			if (status.getPoi_concise() != null) {
				addressName = status.getPoi_concise().getName();
			}
			String statusid = status.getId();
			String content = status.getText();
			String timeCreate = status.getCreate_at();
			String displayTimeStr = SomeUtil.getTimeOffset(timeCreate); 
			String photo = status.getPhoto_url();
			String isReplyStr="";
			// The reply flag is passed on as the string "true" or "false". The replied-to photo
			// URL is included only for replies that carry an in-reply status.
			if(status.isReply()){
				isReplyStr="true";
			}else{
				isReplyStr="false";
			}
			String replyPhotoUrl=null;
			String thirdPartId="";
			if(status.getStatusFrom()!=null){
				thirdPartId=status.getStatusFrom().getId();
			}
			if(status.isReply()){
				if(status.getIn_reply()!=null){
					replyPhotoUrl=status.getIn_reply().getPhoto_url();
				}
			}
			String statusType="";
			// Category 3 is passed on with statusType "comment". Categories 0, 2 and 3 go to the
			// status detail screen, 1 goes to the tip detail screen, and any other category does
			// nothing.
			if(status.getCategory()==3){
				statusType="comment";
			}
			
			if (category == 0 || category == 2 || category==3) {

				if (statusid != null) {
					Intent intent=IntentUtil.newToStatusDetailWithCommentActivityIntent(MeActivity.this, statusid, screenName,
							addressName, content, porUrl, displayTimeStr, photo, isReplyStr, userIdStr, replyPhotoUrl, thirdPartId,statusType);
					startActivity(intent);					
				}
			}else if(category == 1){
				if (statusid != null) {
					Intent intent=IntentUtil.newToTipDetailWithCommentActivityIntent(MeActivity.this, statusid, screenName,
							addressName, content, porUrl, displayTimeStr, photo, isReplyStr, userIdStr, replyPhotoUrl, thirdPartId);
					startActivity(intent);					
				}
			}
		}
	}
	
}

/**
 * Runs once on a background thread, and only when external storage is mounted and the cache
 * directory is readable. It alternates between two trims, tracked by the "cacheno" preference,
 * which defaults to "no".
 */
private void checkSdcarCache() {
	final String SDCARD_STATUS=Environment.getExternalStorageState();	
	if(SDCARD_STATUS!=null&&SDCARD_STATUS.equals(Environment.MEDIA_MOUNTED)){
		String path=Environment.getExternalStorageDirectory()+"/kaikai/cache/";
		File cacheFile=new File(path);
		if(cacheFile.exists()&&cacheFile.isDirectory()&&cacheFile.canRead()){
			String needCache = kaikaidatebase.getString("cacheno", "no");
			File[] deleteFile=cacheFile.listFiles();
			if(deleteFile!=null){
				int length=deleteFile.length;
				// First mode: when there are more than 1000 files and the flag is not "yes", it
				// deletes entries in listFiles order until 950 remain. For example, 1200 files
				// lose 250. The flag is then set to "yes".
				if(length>1000&&needCache!=null&&!"yes".equals(needCache)){
					for(int x=0;x<length-950;x++){
						// Pauses for 30 s and requests garbage collection before every 50th
						// deletion, starting with the first one. 250 deletions therefore include 5
						// pauses, about 150 s in total, which is why this runs off the main
						// thread.
						if(x%50==0){	
							  try { 
								  Thread.sleep(30000);  
								  } catch (InterruptedException e) {}
				               System.gc();
						}
						deleteFile[x].delete();
						
					}
					kaikaidatebase.edit().putString("cacheno", "yes").commit();
				}
				else if("yes".equals(needCache)){
					// Sorts the modification times in ascending order, so index 0 is the oldest.
					long[] timeSort=new long[deleteFile.length];
					for(int x=0;x<deleteFile.length;x++){
						timeSort[x]=deleteFile[x].lastModified();
					}
					for(int x=0;x<timeSort.length;x++){
						for(int k=0;k<timeSort.length-x-1;k++){
							if(timeSort[k]>timeSort[k+1]){
								long templong=timeSort[k];
								timeSort[k]=timeSort[k+1];
								timeSort[k+1]=templong;
							}
						}
					}
					
					for(int x=0;x<length-500;x++){
						if(x%50==0){	
							  try { 
								  Thread.sleep(30000);  
								  } catch (InterruptedException e) {}
				              System.gc();
						}
						long nowTime=timeSort[x];
						// Each sorted timestamp deletes the first file found with exactly that
						// modification time.
						for(int y=0;y<deleteFile.length;y++){
							if(deleteFile[y].lastModified()==nowTime){
								deleteFile[y].delete();
								break;
							}
						}
					}
					kaikaidatebase.edit().putString("cacheno", "no").commit();
				}	
			}
		}
	}
}
/**
 * Runs on the Timer's thread every second. Once countingMessage is true, it posts
 * DISPLAY_PIVATE_MESSAGE to the handler and cancels itself, so the message rows are filled from
 * the poll only once.
 */
private class GetMessageTask extends TimerTask {

	@Override
	public void run() {
		if(countingMessage){
			sendMessage(DISPLAY_PIVATE_MESSAGE);
			stopGetMessageTask();
		}
		
	}
	
}
/**
 * Safe to call twice, from the task itself and from the exit dialog. Both fields are cleared, so a
 * second call finds nothing to cancel.
 */
private void stopGetMessageTask(){
	if(getMessageTask!=null){
	getMessageTask.cancel();}
	getMessageTask=null;
	if(getMessageTimer!=null){
	getMessageTimer.cancel();
	}
	getMessageTimer=null;
}
/**
 * Rebuilds the tip list on the main thread from the first three tips at most. Each row is preceded
 * by a divider and has its preview image and reply section hidden. The "more" row is appended only
 * when three rows were shown: two tips give two rows and no "more" link.
 */
private void addingDianpingView() {
	if(dynamicUserShow.getNiceTips()!=null&&dynamicUserShow.getNiceTips().getStatuses()!=null){
	
		tipsAdapter=	new StatusListAdapter(this);
		tipsAdapter.setData(dynamicUserShow.getNiceTips().getStatuses());
				int chilecount=tipsLayoutView.getChildCount();
				if(chilecount>0){
					tipsLayoutView.removeViews(0, chilecount);
				}
				int limit=3;
				if(dynamicUserShow.getNiceTips().getStatuses().size()<3){
					limit=dynamicUserShow.getNiceTips().getStatuses().size();
				}
				for(int i=0;i<limit;i++){
					View line=getLayoutInflater().inflate(R.layout.divider_no_shadow, null);
					tipsLayoutView.addView(line);
					View msgView = tipsAdapter.getView(i, null, null);
					msgView.findViewById(R.id.preview_image).setVisibility(View.GONE);
					View discuss=msgView.findViewById(R.id.reply_detail_ll);
					if(discuss!=null){
						discuss.setVisibility(View.GONE);
					}
					// Each row gets its own listener that holds the tip at the same index, so a
					// tap opens that tip.
					msgView.setOnClickListener(new TipsClickListener((Status)tipsAdapter.getItem(i)));
					tipsLayoutView.addView(msgView);
				}
				if(limit==3){
				tipsLayoutView.addView(getLayoutInflater().inflate(R.layout.divider_no_shadow, null));	
				tipsLayoutView.addView(moreDianping);
				}
	}
}
/**
 * Runs on a worker thread before getDateAction rebuilds the tip rows. For each of the first three
 * tips that has an id, it downloads the author's portrait if none is set yet and stores the bitmap
 * on that author object.
 */
private void addDianpingIcon() {
	if(dynamicUserShow.getNiceTips()!=null&&dynamicUserShow.getNiceTips().getStatuses()!=null){
		int limit=3;
		if(dynamicUserShow.getNiceTips().getStatuses().size()<3){
			limit=dynamicUserShow.getNiceTips().getStatuses().size();
		}
		for(int i=0;i<limit;i++){
			StatusConcise targetStatus=dynamicUserShow.getNiceTips().getStatuses().get(i);
			String statusid = targetStatus.getId();
			if (statusid != null) {
				UserConcise user=targetStatus.getUser_concise();
				if(user.getProfile_image()==null){
					String imageUrl = user
					.getProfile_image_url();
					if (imageUrl != null) {
						Bitmap portraitBit=getPicture(imageUrl, 0, null);
						user
							.setProfile_image(portraitBit);
						}
					}
				}
			
		}
	}
}
}
