/*
 * Shows the signed-in user's friend status timeline in one of two parallel lists: a full list, and
 * a list fetched with merge=true. A filter button switches between them, and the choice is kept in
 * preferences across pauses. onCreate posts any cached timeline to the UI through the handler,
 * then a worker thread posts to the server and hands the parsed result to a Runnable that binds
 * the adapter on the UI thread. Footer clicks fetch later pages on worker threads and append them
 * on the UI thread. Flags such as isLoading, allowFriendRefresh and friendNextPageLock, one set
 * per list, keep requests from overlapping.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.app.KaiApplication;
import com.quarivio.client.kaikai.biz.AccountPartnerLogin;
import com.quarivio.client.kaikai.biz.LoginPartners;
import com.quarivio.client.kaikai.biz.TipsSpace;
import com.quarivio.client.kaikai.biz.UserPublicTimeline;
import com.quarivio.client.kaikai.common.AbstractListViewHelper;
import com.quarivio.client.kaikai.common.DefaultUpdateCheck;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.common.StatusListViewHelper;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.view.ListRefreshView;
import com.quarivio.client.kaikai.vo.ActivityDetail;
import com.quarivio.client.kaikai.vo.Partner;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 二级首页：动态
 * 
 */
public class FriendHomeActivity extends BaseActivityFilter {
	private static boolean isWelcomeShowed = false; // 程序生命周期内，是否显示过欢迎页
	private static final int TAB_DYNAMIC = 1;
	private static final int MENU_EXIT = Menu.FIRST;
	private static final int MENU_REFRESH = Menu.FIRST + 1;
	private static final int MENU_SHOUT = Menu.FIRST + 2;
	private static final int MENU_FIND_FRIEND = Menu.FIRST + 3;
	/**
	 * Cache file names passed to getCache and saveCache. The full list and the merged list each
	 * keep their own file, and onCreate picks one by isMerge.
	 */
	private static String STATUS_CACHE_FILE_NAME = "scache";
	private static final String STATUS_CACHE_FILE_NAME_MERGE = "scache_merge";
	/* 动态和列表刷新完成的消息号 */
	private static final int MESSAGE_FLUSHPHOTO = 1;
	/**
	 * Each message number has a _MERGE twin, so handleMessage can reset the matching list. The
	 * pairs must stay distinct because one handler serves both lists.
	 */
	private static final int MESSAGE_FLUSHPHOTO_MERGE = 2;
	private static final int MESSAGE_FRIEND_REFRESH = 3;
	private static final int MESSAGE_FRIEND_REFRESH_MERGE = 4;
	private static final int FRIEND_NEXTPAGE_ERROR = 5;
	private static final int FRIEND_NEXTPAGE_ERROR_MERGE = 6;
	/**
	 * 17 and 18 report an empty next page. handleMessage hides the footer parts instead of
	 * restoring the button.
	 */
	private static final int STATUS_NEXTPAGE_NODATA = 17;
	private static final int STATUS_NEXTPAGE_NODATA_MERGE = 18;

	/**
	 * Static, so it outlives this instance. The cache thread in onCreate clears it after its first
	 * attempt, and onResume sets it again before relaunching this screen.
	 */
	public static boolean needGetCache = true; // 是否需要获取本地的缓存数据
	private View meBottomView;
	private ImageView friendImageView;
	private View placeBottomView;
	private View exploreBottomView;
	private View categoryBottomView;
	// 内容主页动态的列表页
	private View nextPageFriend;
	private TipsSpace mTipSpace;
	private ListRefreshView mView;// 动态的刷新View

	private View refreshView;
	private ListView friendDynamicListView;
	private LayoutInflater layoutInflater;
	private StatusListAdapter friendListAdaper;
	private Button btnFilter;
	/**
	 * Helpers that build and answer long-press menus for each list. onCreateContextMenu and
	 * onContextItemSelected forward to whichever one matches isMerge.
	 */
	private AbstractListViewHelper friendDynamciListViewHelper;
	private AbstractListViewHelper friendDynamciListViewHelperMerge;

	private ProgressBar topProgressBar;
	/**
	 * Parsed copy of the cached timeline. The cache-page click listeners read its user to decide
	 * whether a click on the footer row may page.
	 */
	private UserPublicTimeline cachePublic;
	/**
	 * Statuses read from a cache file. FriendCachePage and FriendCachePageMerge both read this
	 * field, but onCreate posts only one of them, chosen by isMerge.
	 */
	private Vector<Status> statuses_cachePage;
	private ActivityDetail mActivity;
	private View activityLayout;
	private ProgressDialog waitingDialog;
	/**
	 * Rows bound to the full list's adapter. FriendNextPage appends new pages to this same Vector
	 * in place rather than replacing it.
	 */
	private Vector<Status> statuses_friend;
	/**
	 * Last page fetched by getNextPageDate on a worker thread. FriendNextPage reads it on the UI
	 * thread after handler.post.
	 */
	private Vector<Status> statuses_friend_newPage;
	/**
	 * Result holder for the first page. getNextPageDate reuses the same object for later pages, so
	 * its error, user and statuses describe whichever request ran last.
	 */
	private UserPublicTimeline friendPublicTimeline;
	private View findFriendLayout;
	private View findFriendLayoutMerge;
	/**
	 * Public statics overwritten from the place in each successful timeline response of either
	 * list. They stay 0 until one arrives.
	 */
	public static double currenLac = 0;
	public static double currenLon = 0;
	/**
	 * Page number of the full list. getNextPage increments it before a request and decrements it
	 * on failure, and FriendDynamic resets it to 1. Example: after one good next-page fetch it is
	 * 2, so the next footer click asks for page 3.
	 */
	private int dynamicTabPage = 1;
	/**
	 * Starts false, so pulls on the refresh view do nothing until the first load ends. Every
	 * completion path of getDateAction, success or failure, sets it true.
	 */
	private boolean allowFriendRefresh = false;
	/**
	 * True means a footer click may start a page request. The click handler sets it false, and
	 * FriendNextPage and the error and no-data messages each set it true again.
	 */
	private boolean friendNextPageLock = true;
	/**
	 * First visible row, written by the scroll listener. getNextPageDate uses it as the start of
	 * its 30-row image load.
	 */
	private int firendFirstListItem = 0;
	/**
	 * Per-instance guard so that checkKaiService and updateThirdPartListCache start once, after
	 * the first successful load of either list.
	 */
	private boolean beenCheckPepLocation = false;
	/**
	 * Ticket from locationManagerProxy, refreshed by each first-page load of either list and
	 * reused by the next-page requests of both. It keeps its previous value when the proxy is
	 * null.
	 */
	private String lbsLocationData = "";

	private static final int LIST_ALL = 1;
	private static final int LIST_MERGE = 2;

	/**
	 * Mirrors isMerge. The filter button reads it to choose the direction of the switch.
	 */
	private int which_list = LIST_ALL; // 默认为显示所有好友列表
	/**
	 * One flag for both lists. The first switch in either direction starts a load. Later switches
	 * only change visibility and show whatever the other list last held.
	 */
	private boolean isFirstTimeLoading = true; // 首次切换列表时加载数据

	private boolean isMerge; // 是否显示合并动态列表，状态保存在首选项中

	private ListRefreshView mViewMerge;// 合并动态的刷新View
	private ListView friendDynamicListViewMerge;
	// 合并动态的列表页
	private View nextPageFriendMerge;

	private View tutorialView;
	private boolean beenDownloadNewVersion = false;// 是否处于下载软件时间，在onResume中判断后执行相应
	private StatusListAdapter friendListAdaperMerge;

	/**
	 * Merge-list twin of allowFriendRefresh. It is gated and set the same way, by
	 * initRefreshViewMerge and getDateActionMerge.
	 */
	boolean allowFriendRefreshMerge = false;
	private boolean friendNextPageLockMerge = true;

	private int dynamicTabPageMerge = 1;

	private Vector<Status> statuses_friend_merge;
	private UserPublicTimeline friendPublicTimelineMerge;// 按照page获取的数据
	private int firendFirstListItemMerge = 0;
	private Vector<Status> statuses_friend_newPage_merge;
	private static final int DAYS_7 = 7 * 24 * 60 * 60 * 1000;// 7天对应的毫秒数

	/**
	 * Builds both lists, wires navigation, reads the saved filter choice, starts a cache read if
	 * needGetCache is set, then starts the network load for the visible list. initRefreshView,
	 * initRefreshViewMerge and initListView must run before initFilterBtnState, because it toggles
	 * mView and mViewMerge. The handler must exist before any worker thread posts to it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化消息handler
		handler = new Handler() {
			// Runs on the UI thread for messages sent from worker threads through sendMessage. For
			// the refresh and next-page error cases, msg.obj carries the server's error text. Any
			// unlisted number falls to a plain toast of msg.obj.
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Photo messages only redraw rows, because addFriendHomePhoto has already stored
				// the images on the Status objects.
				case MESSAGE_FLUSHPHOTO:
					if (friendListAdaper != null)
						friendListAdaper.notifyDataSetChanged();
					break;
				case MESSAGE_FLUSHPHOTO_MERGE:
					if (friendListAdaperMerge != null)
						friendListAdaperMerge.notifyDataSetChanged();
					break;
				// Sent when a first-page load fails. It stops the pull animation, re-enables
				// touch, and clears isLoading so the filter button works again.
				case MESSAGE_FRIEND_REFRESH:
					mView.finishRefresh();
					mView.setTouchEnable(true);
					topProgressBar.setVisibility(View.GONE);
					allowFriendRefresh = true;
					isLoading = false;
					Toast.makeText(FriendHomeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_FRIEND_REFRESH_MERGE:
					mViewMerge.finishRefresh();
					mViewMerge.setTouchEnable(true);
					topProgressBar.setVisibility(View.GONE);
					allowFriendRefreshMerge = true;
					isLoadingMerge = false;
					Toast.makeText(FriendHomeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;

				// A failed next-page request restores the tap-for-next-page footer so the user can
				// retry, and reopens the lock.
				case FRIEND_NEXTPAGE_ERROR:
					visibleNextPage(nextPageFriend);
					friendNextPageLock = true;
					Toast.makeText(FriendHomeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;

				case FRIEND_NEXTPAGE_ERROR_MERGE:
					visibleNextPage(nextPageFriendMerge);
					friendNextPageLockMerge = true;
					Toast.makeText(FriendHomeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;

				// An empty next page hides both footer parts rather than restoring the button, so
				// this list stops offering more pages until a reload calls visibleNextPage again.
				case STATUS_NEXTPAGE_NODATA:
					friendNextPageLock = true;
					nextPageFriend.findViewById(R.id.nextpage_ly).setVisibility(View.GONE);
					nextPageFriend.findViewById(R.id.nextpage_progress).setVisibility(View.GONE);
					Toast.makeText(FriendHomeActivity.this, getString(R.string.kaikai_endofpage), Toast.LENGTH_SHORT).show();
					break;

				case STATUS_NEXTPAGE_NODATA_MERGE:
					friendNextPageLockMerge = true;
					nextPageFriendMerge.findViewById(R.id.nextpage_ly).setVisibility(View.GONE);
					nextPageFriendMerge.findViewById(R.id.nextpage_progress).setVisibility(View.GONE);
					Toast.makeText(	FriendHomeActivity.this, getString(R.string.kaikai_endofpage), Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(FriendHomeActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// Marks this screen as fresh in the shared status map. onResume relaunches the activity
		// when another screen sets this entry to T.
		activityStatus.put("FriendHomeActivity", "F");
		// setContentView must come before every findViewById below. Both refresh views are looked
		// up first because initFilterBtnState later toggles their visibility.
		setContentView(R.layout.home_friends);
		initRefreshView();
		initRefreshViewMerge();
		layoutInflater = LayoutInflater.from(this);
		// One footer instance per list. Its children nextpage_ly, nextpage_progress and
		// nextpage_tv are toggled by visibleNextPage, visibleNextPageWaiting and the no-data
		// messages.
		nextPageFriend = layoutInflater.inflate(R.layout.next_page, null);
		nextPageFriend.setVisibility(View.GONE);
		friendDynamicListView = (ListView) findViewById(R.id.friendListView);
		friendDynamciListViewHelper = new StatusListViewHelper(friendDynamicListView, this);
		// Headers and footer are attached here, before setAdapter, which runs later in
		// FriendCachePage or FriendDynamic.
		friendDynamicListView.addFooterView(nextPageFriend);
		findFriendLayout = layoutInflater.inflate(R.layout.addfriend_bar, null);
		activityLayout = layoutInflater.inflate(R.layout.tip_activity, null);

		// Header order fixes the click positions the item listeners rely on: position 0 is the
		// activity tip, and position 1 is the find-friend bar while that header remains.
		friendDynamicListView.addHeaderView(activityLayout);
		friendDynamicListView.addHeaderView(findFriendLayout);

		// 初始化合并动态页
		initListView();

		// The adapter is created now but only bound to the list once rows arrive, in
		// FriendCachePage or FriendDynamic.
		friendListAdaper = new StatusListAdapter(this);
		// 初始化导航栏按钮
		categoryBottomView = findViewById(R.id.bottommune_fb_1);
		exploreBottomView = findViewById(R.id.bottommune_fb_2);
		placeBottomView = findViewById(R.id.bottommune_iv_3);
		meBottomView = findViewById(R.id.bottommune_fb_5);
		friendImageView = (ImageView) findViewById(R.id.bottommune_iv_4);
		// 设置动态按钮为选中状态
		friendImageView.setImageResource(R.drawable.buttom_status_s);
		((TextView) findViewById(R.id.title_name)).setText("动态");
		topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		topProgressBar.setVisibility(View.GONE);

		// The top-left button picks startRefreshingData or its merge twin by isMerge, the same
		// choice the refresh menu item makes.
		refreshView = findViewById(R.id.topbar_b_1);
		((ImageView) (refreshView.findViewById(R.id.top_left_btn)))
				.setBackgroundResource(R.drawable.refresh);
		refreshView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isMerge) {
					startRefreshingDataMerge();
				} else {
					startRefreshingData();
				}

			}
		});

		/* 设置过滤按钮的点击事件，点击进行切换 */
		btnFilter = (Button) findViewById(R.id.topbar_b_2);
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);
		// Text, colour and size are set once. Only the background drawable changes when the lists
		// are switched.
		btnFilter.setText(" 全部    简洁  ");
		btnFilter.setTextColor(Color.WHITE);
		btnFilter.setTextSize(13f);
		btnFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switching is refused while either list is loading, so a switch cannot interleave
				// with the completion Runnable of a load in progress.
				if (!isLoading && !isLoadingMerge) {
					if (which_list == LIST_ALL) {
						switchToMergeList();

					} else if (which_list == LIST_MERGE) {
						switchToAllList();
					}

				}

			}
		});
		/* 初始化过滤按钮状态，读取系统首选项 */
		initFilterBtnState();
		/** 初始化底部导航按钮的监听事件 **/
		categoryBottomView.setOnClickListener(new View.OnClickListener() {
			// Each bottom button records the active time and calls KaiService.checkUIOperate
			// before opening its screen. REORDER_TO_FRONT brings an existing instance forward
			// instead of stacking a new one.
			public void onClick(View v) {
				getApplicationContext();
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToCategory = new Intent(FriendHomeActivity.this,
						CategoryHomeActivity.class);
				intentToCategory.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intentToCategory.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentToCategory);
			}
		});

		exploreBottomView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getApplicationContext();
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToPlace = new Intent(FriendHomeActivity.this,
						ExploreHomeActivity.class);
				intentToPlace.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intentToPlace.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intentToPlace);

			}
		});

		// Unlike the other three buttons, the place screen is launched without REORDER_TO_FRONT,
		// with a from=friendhome extra and a slide animation.
		placeBottomView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getApplicationContext();
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToPlace = new Intent(FriendHomeActivity.this,
						PlaceHomeActivity.class);
				intentToPlace.putExtra("com.quarivio.client.kaikai.from",
						"friendhome");
				intentToPlace.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intentToPlace);
				overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
			}
		});

		meBottomView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getApplicationContext();
				KaiApplication.setActiveTime(System.currentTimeMillis());
				KaiService.checkUIOperate();
				Intent intentToMe = new Intent(FriendHomeActivity.this, MeActivity.class);
				intentToMe.putExtra("go_to_message", false);
				intentToMe.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intentToMe.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivity(intentToMe);
			}
		});

		// 动态列表的按需加载
		friendDynamicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// These remember the last onScroll values, so the idle handler knows which rows are on
			// screen.
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				firendFirstListItem = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Work starts only when scrolling stops and rows exist, so a fling does not fetch
				// images for rows that pass by. Loading and removal run on separate threads over
				// the same window.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& statuses_friend != null) {
					new Thread() {
						public void run() {
							// 动态列表图片下载
							addFriendHomePhoto(statuses_friend, firstItem, visbleCount);
							sendMessage(MESSAGE_FLUSHPHOTO, null);
						}
					}.start();

					new Thread() {
						public void run() {
							// 清除离开的图片
							removePhoto(statuses_friend, firstItem, visbleCount);
						}
					}.start();
				}
			}
		});
		// 读取本地缓存
		if (needGetCache) {// 如果是退出应用后再进入，从cache中读数据
			// Reads the cache file chosen by isMerge. On success the cached statuses reach the UI
			// thread by handler.post. needGetCache is cleared even when the read fails. The
			// network load below starts at once and also finishes by posting to the handler, so
			// when its Runnable runs after the cache Runnable the fresh rows replace the cached
			// ones.
			new Thread() {
				public void run() {
					cachePublic = new UserPublicTimeline();
					boolean result = getCache(cachePublic, isMerge ? STATUS_CACHE_FILE_NAME_MERGE : STATUS_CACHE_FILE_NAME);// 动态缓存
					if (result) {
						// 取得动态中的消息列表缓存
						if (cachePublic.getStatuses_friend() != null) {
							statuses_cachePage = cachePublic.getStatuses_friend().getStatuses();
						}
						if (statuses_cachePage != null) {
							handler.post(isMerge ? new FriendCachePageMerge() : new FriendCachePage());
						}
					}
					needGetCache = false;
				}
			}.start();
		}

		// 开始从服务器获取最新数据
		if (isMerge) {
			startLoadingDataMerge();
		} else {
			startLoadingData();
		}
	}

	/* 初始化过滤按钮状态，读取系统首选项 */
	private void initFilterBtnState() {
		SharedPreferences pref = getSharedPreferences("SETTING_Infos",
				MODE_PRIVATE);
		boolean isMergeCache = pref.getBoolean("IS_FRIEND_PAGE_MERGE_CACHE", false); // 默认为显示所有列表
		// Each branch sets the button, which_list, isMerge and visibility together, the same four
		// steps as switchToMergeList and switchToAllList, but without their first-time load,
		// because onCreate starts the load itself.
		if (isMergeCache) {
			btnFilter.setBackgroundResource(R.drawable.top_btn_filter_friends);
			which_list = LIST_MERGE;
			isMerge = true;
			mView.setVisibility(View.GONE);
			mViewMerge.setVisibility(View.VISIBLE);

		} else {
			btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);
			which_list = LIST_ALL;
			isMerge = false;
			mView.setVisibility(View.VISIBLE);
			mViewMerge.setVisibility(View.GONE);
		}
	}

	/* 当该Activity不处于active状态时，保存合并动态列表的状态 */
	@Override
	protected void onPause() {
		super.onPause();
		// Saving on every pause means the next onCreate opens on the list last shown.
		SharedPreferences pref = getSharedPreferences("SETTING_Infos",
				MODE_PRIVATE);
		pref.edit().putBoolean("IS_FRIEND_PAGE_MERGE_CACHE", isMerge).commit();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the mail service by its action string when this screen is destroyed.
		Intent intent = new Intent("com.quarivio.client.kaikai.MailService");
		stopService(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back is consumed and routed to onBackPressed, so leaving this screen by the back key
		// asks for confirmation. Other keys keep the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 这就表明按的是back
			result = true;
			onBackPressed();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		// Confirming cancels the notification posted under the R.layout.about id and then calls
		// exit(). The cancel button only closes the dialog.
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.notice))
				.setMessage(getString(R.string.sure_exit_kai))
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
										.cancel(R.layout.about);// 取消下载通知
								exit();
							}
						})
				.setNeutralButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}

	/**
	 * Adds three items with icons. Their ids are dispatched in onOptionsItemSelected.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(
				R.drawable.refresh_menu);

		menu.add(0, MENU_SHOUT, 0, R.string.shout).setIcon(
				R.drawable.shout_menu);

		menu.add(0, MENU_FIND_FRIEND, 0, R.string.findfriend).setIcon(
				R.drawable.addfriend);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Refresh follows isMerge like the top button. Find-friend passes a fromUI extra naming this
	 * screen.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EXIT:
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.cancel(R.layout.about);// 取消下载通知
			exit();
			break;
		case MENU_REFRESH:
			if (isMerge) {
				startRefreshingDataMerge();
			} else {
				startRefreshingData();
			}

			break;
		case MENU_SHOUT:
			toShoutActivity();
			break;
		case MENU_FIND_FRIEND:
			Intent intentToDetail = new Intent(this, FindFriend.class);
			intentToDetail.putExtra("com.quarivio.client.kaikai.fromUI", "FriendHomeActive");
			startActivity(intentToDetail);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so once LOGINED has been cleared (getDateAction and
		// thirdPartLoginAction do this on failure) this screen finishes the next time it starts.
		SharedPreferences logined = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		boolean hasLoginOk = logined.getBoolean("LOGINED", false);
		if (!hasLoginOk) {
			finish();
		}
	}

	// 上下文菜单交给当前列表的帮助类处理
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Delegates to the helper of the visible list, so the long-press menu matches that list's
		// rows.
		if (isMerge) {
			friendDynamciListViewHelperMerge.onCreateContextMenu(menu, v,
					menuInfo);
		} else {
			friendDynamciListViewHelper.onCreateContextMenu(menu, v, menuInfo);
		}

		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * 上下文菜单项先交给当前列表的帮助类处理
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A helper returning false means the item is not its own, and the default handling runs.
		// Otherwise the selection counts as consumed.
		if (isMerge) {
			if (!friendDynamciListViewHelperMerge.onContextItemSelected(item)) {
				return super.onContextItemSelected(item);
			}

		} else {
			if (!friendDynamciListViewHelper.onContextItemSelected(item)) {
				return super.onContextItemSelected(item);
			}

		}
		return true;
	}

	private void startLoadingData() {
		// isLoading is set on the calling thread before the worker starts, so the filter button is
		// blocked at once. The worker disables touch on the refresh view and then runs the
		// blocking request.
		isLoading = true;
		topProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				mView.setTouchEnable(false);
				getDateAction();
			}
		}.start();
	}

	/**
	 * Only starts the refresh view's animation. Unlike startLoadingData, it sets no flags itself.
	 */
	private void startRefreshingData() {
		mView.startRefreshing();
	}

	private void getDateAction() {
		// Runs on a worker thread and blocks on the network. It refreshes the location ticket and
		// posts a request for page 1 of the friend timeline. On success it stores the statuses,
		// saves the returned bytes to the cache file and posts FriendDynamic. On error it either
		// logs in again through thirdPartLoginAction, logs out to the login screen, or just
		// reports the message.
		if (locationManagerProxy != null) {
			lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
		}

		friendPublicTimeline = new UserPublicTimeline();
		String friendurl = "http://api.service.example:" + INFO.HOST_PORT + "/api/users/public_timeline.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// 组装当前位置数据

		if (PlaceHomeActivity.googleLoc != null) {
			nameValuePairs.add(new BasicNameValuePair("lat", PlaceHomeActivity.googleLoc.getLatitude() + ""));
			nameValuePairs.add(new BasicNameValuePair("lon", PlaceHomeActivity.googleLoc.getLongitude() + ""));
			nameValuePairs.add(new BasicNameValuePair("rawgps", "true"));
			// locage is the age of the fix in milliseconds. Example: a fix taken 90000 ms ago
			// sends locage=90000. The GPS fields are left out entirely when no fix exists.
			long tim = System.currentTimeMillis() - PlaceHomeActivity.googleLoc.getTime();
			nameValuePairs.add(new BasicNameValuePair("locage", String.valueOf(tim)));
		}
		nameValuePairs.add(new BasicNameValuePair("user_concise", "false"));
		nameValuePairs.add(new BasicNameValuePair("friend", "true"));
		nameValuePairs.add(new BasicNameValuePair("lbs", lbsLocationData));
		nameValuePairs.add(new BasicNameValuePair("lbs_ver", "3"));		
		nameValuePairs.add(new BasicNameValuePair("page", "1"));
		nameValuePairs.add(new BasicNameValuePair("androidapn", Network.apnString));
		// httpPostUpdate fills friendPublicTimeline from the response and returns the bytes that
		// saveCache later writes, on success only.
		byte[] cache = (Network.getNetwork(this)).httpPostUpdate(friendurl,
				(ArrayList<NameValuePair>) nameValuePairs, friendPublicTimeline);
		if (friendPublicTimeline.getError() != null) {
			// 帐号已被踢出，要求重新登录，则读取保存得名字密码重新登陆
			SharedPreferences settingLogout = getSharedPreferences(
					"SETTING_Infos", MODE_PRIVATE);
			// When the preference no equals yes, an auth failure is retried through
			// thirdPartLoginAction with the saved thirth_ values. Otherwise the user is logged
			// out.
			String ifThirth = settingLogout.getString("no", "");
			if ("error.user.auth_failed".equals(friendPublicTimeline
					.getError().getErrorCode())) {

				if (ifThirth != null && "yes".equals(ifThirth)) {
					thirdPartLoginAction(
							settingLogout.getString("thirth_name", ""),
							settingLogout.getString("thirth_pass", ""),
							settingLogout.getString("thirth_id_name", "sina"));
				} else {
					try {
						// The 800 ms pause comes before the error message is sent, so it delays
						// the end of the refresh animation by that much.
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sendMessage(MESSAGE_FRIEND_REFRESH,
							friendPublicTimeline.getError().getErrorMessage());
					// 清理登录标志
					if (settingLogout != null) {
						// Clearing LOGINED makes onStart finish this screen when it next starts.
						// Each key is committed in its own edit.
						settingLogout.edit().putBoolean("LOGINED",false).commit();
						settingLogout.edit().putString("MEID","").commit();
						settingLogout.edit().putString("MY_IMAGE_URL", "").commit();
						settingLogout.edit().putString("CHECKIN_ID","").commit();
						settingLogout.edit().putString("CHECKIN_NAME", "").commit();
					}

					// CLEAR_TOP finishes any activities above an existing login screen. The flag
					// extra notbegin is passed to that screen.
					Intent toLogin = new Intent(this, LoginActivityChoose.class);
					toLogin.putExtra("com.quarivio.client.kaikai.flag",
							"notbegin");
					toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(toLogin);
				}
			} else {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendMessage(MESSAGE_FRIEND_REFRESH,
						friendPublicTimeline.getError().getErrorMessage());
			}
		} else {
			// 取得未读数数量, 和我的界面的设置按钮形成联动效果, 更新界面
			if (friendPublicTimeline.getPlace() != null) {
				currenLac = friendPublicTimeline.getPlace().getLat();
				currenLon = friendPublicTimeline.getPlace().getLon();
			}

			// mentionmeCount arrives as text. A null or empty value leaves
			// MeActivity.mentionMeCount unchanged. When the value differs, MeActivity is marked T
			// and the bottom badge is redrawn on the UI thread. parseInt expects a plain integer
			// string.
			String mentionMeC = friendPublicTimeline.getMentionmeCount();
			if (mentionMeC != null) {
				if (!"".equals(mentionMeC)) {
					int tempInt = Integer.parseInt(mentionMeC);
					if (tempInt != MeActivity.mentionMeCount) {
						MeActivity.activityStatus.put("MeActivity", "T");
						MeActivity.mentionMeCount = tempInt;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								displyButtomAlert();
							}
						});
					}
					MeActivity.mentionMeCount = tempInt;
				}
			}
			// If the response holds no statuses_friend, the field keeps its previous rows, and
			// FriendDynamic is still posted when those old rows exist.
			if (friendPublicTimeline.getStatuses_friend() != null) {
				statuses_friend = friendPublicTimeline.getStatuses_friend().getStatuses();
			}

			// The cache is written on its own thread, so showing the list does not wait for file
			// I/O.
			if (cache != null) {
				new Thread() {
					public void run() {
						saveCache(cache, STATUS_CACHE_FILE_NAME);
					}
				}.start();
			}
			// Both outcomes end on the UI thread by resetting the refresh view and the loading
			// flags. The else branch does only that, because there are no rows to bind.
			if (statuses_friend != null) {
				handler.post(new FriendDynamic());
			} else {
				handler.post(new Runnable() {
					public void run() {
						mView.finishRefresh();
						mView.setTouchEnable(true);
						topProgressBar.setVisibility(View.GONE);
						allowFriendRefresh = true;
						isLoading = false;
					}
				});
			}

		}
	}

	// 为从start开始的increaseCount条动态加载图片（前后各多加载3条）
	private void addFriendHomePhoto(Vector<Status> statusneedAdd, int start,
			int increaseCount) {
		// Loads images for a window of rows widened by 3 on each side and clamped to the list.
		// Example: start 10, increaseCount 5 and size 16 give begin 7 and end 16 (18 clamped).
		// Each row handled sends MESSAGE_FLUSHPHOTO, which redraws only the full-list adapter.
		// Every call in this class comes from a worker thread.
		if (statusneedAdd != null) {
			int begin = start - 3;
			if (begin < 0) {
				begin = 0;
			}
			int all = statusneedAdd.size();
			int end = start + increaseCount + 3;
			if (end > all) {
				end = all;
			}

			for (int i = begin; i < end; i++) {
				Status status = statusneedAdd.get(i);
				// Rows without an id are skipped and get no images.
				if (status.getId() == null) {
					continue;
				}
				// 设置头像
				if (status.getUser_concise().getProfile_image() == null) {
					// The avatar is fetched only while the profile image is still null, so it is
					// loaded once per Status.
					String iconurl = status.getUser_concise().getProfile_image_url(); // 从返回body中获取头像
					status.getUser_concise().setProfile_image(getPicture(iconurl, 0, null));
				}

				// When Network.nowNetworkType is 1, the full photo is loaded: the original-size
				// URL if Network.isHDPI, otherwise the normal URL. Any other type loads only
				// thumbnails. A row's own photos are not fetched again once set, but reply photos
				// are fetched on every call.
				if (Network.nowNetworkType == 1) {
					if (Network.isHDPI) {
						String potoUrl = status.getPhoto_origin_url();
						if (potoUrl != null && potoUrl.length() > 0) {
							if (statusneedAdd.get(i).getPhoto() == null) {
								statusneedAdd.get(i).setPhoto(getPicture(potoUrl, 4, null));
							}
						}
					} else {
						String potoUrl = status.getPhoto_url();
						if (potoUrl != null && potoUrl.length() > 0) {
							if (statusneedAdd.get(i).getPhoto() == null) {
								statusneedAdd.get(i).setPhoto(getPicture(potoUrl, 4, null));
							}
						}
					}

					// 设置评论中的图片, 大图, 4
					if (status.isReply()) {
						StatusConcise replyStatus = status.getIn_reply();
						if (replyStatus != null) {
							String replyPotoUrl = replyStatus.getPhoto_url();
							if (replyPotoUrl != null && replyPotoUrl.length() > 0) {
								status.getIn_reply().setPhoto(getPicture(replyPotoUrl, 4, null));
							}
						}
					}

				} else { // 其他网络类型时只加载缩略图
					String thumbUrl = status.getPhoto_thumb_url();
					if (thumbUrl != null && thumbUrl.length() > 0) {
						if (statusneedAdd.get(i).getPhoto_thumb() == null) {
							statusneedAdd.get(i).setPhoto_thumb(getPicture(thumbUrl, 7, null));
						}
					}

					if (status.isReply()) {
						StatusConcise replyStatus = status.getIn_reply();
						if (replyStatus != null) {
							String replyThumbUrl = replyStatus.getPhoto_thumb_url();
							if (replyThumbUrl != null && replyThumbUrl.length() > 0) {
								replyStatus.setPhoto_thumb(getPicture(replyThumbUrl, 7, null));
							}
						}
					}
				}

				sendMessage(MESSAGE_FLUSHPHOTO, null);
			}
		}
	}

	// 动态翻页
	private boolean isLoading = false; // 是否在获取数据中
	/**
	 * Merge twin of isLoading. The filter button requires both to be false.
	 */
	private boolean isLoadingMerge = false;

	private void getNextPage(int tabType) {// 做翻页，同时获取数据
		// Called on a worker thread after a footer click. The counter moves up before the request
		// so getNextPageDate sends the new number. It moves back on failure, so a retry asks for
		// the same page. Success hands the rows to FriendNextPage on the UI thread.
		if (tabType == TAB_DYNAMIC) {
			dynamicTabPage++;
			if (!getNextPageDate(tabType)) {
				dynamicTabPage--;
				isLoading = false;
				return;
			} else {
				handler.post(new FriendNextPage());
			}
		}

	}

	private boolean getNextPageDate(int type) {// 网络取得数据,返回false表示失败或没有数据,在子线程中运行
		// Only type 1 builds a request, and getNextPage passes only TAB_DYNAMIC, which equals 1.
		if (type == 1) {
			String url = "http://api.service.example:" + INFO.HOST_PORT+ "/api/users/public_timeline.xml";
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			// Unlike the first-page request, this one sends no GPS, user_concise or androidapn
			// fields and writes no cache.
			nameValuePairs.add(new BasicNameValuePair("friend", "true"));
			nameValuePairs.add(new BasicNameValuePair("lbs", lbsLocationData)); //Cell

			nameValuePairs.add(new BasicNameValuePair("lbs_ver", "3"));
			
			nameValuePairs.add(new BasicNameValuePair("page", dynamicTabPage
					+ ""));
			// The response overwrites friendPublicTimeline, whose user the FriendDynamic click
			// listener reads on later footer clicks.
			Network.getNetwork(this).httpPostUpdate(url,
					(ArrayList<NameValuePair>) nameValuePairs,
					friendPublicTimeline);
			if (friendPublicTimeline.getError() != null) {
				sendMessage(FRIEND_NEXTPAGE_ERROR, friendPublicTimeline.getError().getErrorMessage());
				return false;
			} 
			
			// Three empty cases end the same way: a missing statuses wrapper, a null list, or a
			// list of size 0 each send STATUS_NEXTPAGE_NODATA and return false.
			if (friendPublicTimeline.getStatuses_friend() == null) {
				sendMessage(STATUS_NEXTPAGE_NODATA, null);
				return false;
			}
			
			statuses_friend_newPage = friendPublicTimeline.getStatuses_friend().getStatuses();
				
			if (statuses_friend_newPage == null) {
				sendMessage(STATUS_NEXTPAGE_NODATA, null);
				return false;
			} 
			if (statuses_friend_newPage.size() <= 0) {
				sendMessage(STATUS_NEXTPAGE_NODATA, null);
				return false;
			}

			// Starts a 30-row image load from the first visible row of the current list. It runs
			// on its own thread alongside the append posted to the UI thread.
			new Thread() {
				public void run() {
					addFriendHomePhoto(statuses_friend, firendFirstListItem, 30);// 动态列表图片下载
				}
			}.start();
		}
		return true;
	}

	private class FriendNextPage implements Runnable {
		@Override
		public void run() {
			// 因为数据有重复，所以需要先去除重复数据项
			int begin = 0;
			// Finds the last row of the new page whose id equals the current last row's id, and
			// appends only the rows after it. Example: the list ends with id 40 and the new page
			// holds 39, 40, 41, 42, so begin becomes 2 and only 41 and 42 are added. Without a
			// match, begin stays 0 and the whole page is appended.
			for (int i = 0; i < statuses_friend_newPage.size(); i++) {
				String idi = statuses_friend_newPage.get(i).getId();
				if (idi != null && statuses_friend != null
						&& idi.equals(statuses_friend.get(statuses_friend.size() - 1).getId())) {
					begin = i + 1;
				}
			}

			for (int j = begin; j < statuses_friend_newPage.size(); j++) {
				if (statuses_friend != null) { // 加一层保护
					statuses_friend.add(statuses_friend_newPage.get(j));
				}
			}
			// Reopens paging and the filter button, then switches the footer text from waiting
			// back to next page.
			friendNextPageLock = true;
			isLoading = false;
			visibleNextPage(nextPageFriend);
		}
	}

	private void toShoutActivity() {
		// Opens the compose screen in shout mode with the last check-in name from preferences and
		// empty status and tip ids.
		Intent intentToShout = new Intent(this, ShoutAcivity.class);
		SharedPreferences preference = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		String lastCheckin = preference.getString("CHECKIN_NAME", "");
		intentToShout.putExtra("com.quarivio.client.kaikai.poiName", lastCheckin);
		intentToShout.putExtra("com.quarivio.client.kaikai.statusID", "");
		intentToShout.putExtra("com.quarivio.client.kaikai.tipID", "");
		intentToShout.putExtra("com.quarivio.client.kaikai.type",
				"shout");
		startActivity(intentToShout);
		overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
	}

	/**
	 * 更新第三方登录列表缓存
	 */
	private void updateThirdPartListCache() {
		// Runs on a worker thread after the first successful load. Partners are stored in
		// preferences as numbered keys from 1 (id_1, url_1, name_1, oauth_url_1 and so on), with
		// partener_size holding the count. Each icon is also fetched through getPicture, and its
		// result is not kept here.
		String url = "http://api.service.example:" + INFO.HOST_PORT+ "/api/account/partners.xml?oauth=true";

		LoginPartners findLoginPartners = new LoginPartners();
		// 进行同步线程,获得数据
		Network.getNetwork(FriendHomeActivity.this).httpGetUpdate(url, findLoginPartners);

		// A server error leaves the stored partner list as it was.
		if (findLoginPartners.getError() == null) {
			SharedPreferences pre = getSharedPreferences("SETTING_Infos",MODE_PRIVATE);
			SharedPreferences.Editor editor = pre.edit();
			// The old count is read before it is replaced, so stale numbered keys can still be
			// found. Example: 5 stored and 3 returned set partener_size to 3,
			// cleanOldThirdPartListCache removes entries 1 to 5, and the loop then writes entries
			// 1 to 3 again.
			int size = pre.getInt("partener_size", 0);
			if (findLoginPartners.getPartners() != null) { // 第三方登录列表的内容不为空时
				Vector<Partner> loginParter = findLoginPartners.getPartners().getPartners();
				if (loginParter != null) { // 第三方存在服务器请求返回正常，开始更新本地
					int nowSize = loginParter.size();
					editor.putInt("partener_size",nowSize).commit();
					if (nowSize < size) { // 当前服务器列表更短时，清空首选项中的垃圾
						cleanOldThirdPartListCache(editor, size);
					}

					for (int i = 1; i <= nowSize; i++) {

						Partner part = loginParter.get(i - 1);
						//更新ID
						editor.putString("id_" + i, part.getId());
						// 更新url
						editor.putString("url_" + i, part.getImage_url());
						// 更新name
						editor.putString("name_" + i, part.getName());
						//更新Oauth_url
						editor.putString("oauth_url_" + i, part.getOauthUrl());
						editor.commit();
						String iconUrl = loginParter.get(i - 1).getImage_url();
						getPicture(iconUrl, 1, null);
					}
				}
			} else { // 第三方登录列表的内容为空，清空列表
				// With no partner wrapper in the response, entries 1 up to the old count are
				// removed.
				cleanOldThirdPartListCache(editor, size);
			}
		}
	}

	/**
	 * 清空第三方登录列表缓存
	 */
	private void cleanOldThirdPartListCache(SharedPreferences.Editor editor,
			int size) {

		// Removes the id_, url_ and name_ keys for indexes 1 to size through the caller's editor,
		// committing once per index. A size of 0 removes nothing.
		for (int i = 1; i <= size; i++) {
			editor.remove("id_" + i);
			editor.remove("url_" + i);
			editor.remove("name_" + i);
			editor.commit();
		}
	}

	public void onResume() {
		// 是否更新软件
		super.onResume();
		// While an update download is flagged and versionAction reports -1, the app exits after
		// cancelling the download notification.
		if (beenDownloadNewVersion && DefaultUpdateCheck.versionAction != null
				&& DefaultUpdateCheck.versionAction.getAction() == -1) {// 是否处于升级过程中
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.cancel(R.layout.about);// 取消下载通知
			exit();
		}

		// Another screen can set this entry to T to force a reload. needGetCache is raised so the
		// new instance reads the cache first. Its onCreate puts F back, so the relaunch happens
		// once per request.
		if ("T".equals(BaseActivity.activityStatus.get("FriendHomeActivity"))) {
			// 标记需要重新刷新时
			needGetCache = true;
			Intent intentToFriend = new Intent(this, FriendHomeActivity.class);
			startActivity(intentToFriend);
		}
		// Redraws the bottom badge once KaiService reports that its private-message setup is
		// complete.
		if (KaiService.initPrivateMessageComplite) {
			displyButtomAlert();
		}

	}

	private void thirdPartLoginAction(String un, String ps, String thirdpartId) {
		// Runs on the worker thread of a first-page load after an auth failure. It posts the saved
		// partner credentials, the secret held in LoginActivity.vesopnCheckIMEI, the partner tag
		// and the screen size. On error it logs out and opens the login screen. Otherwise it
		// stores any returned username and token as the new credentials and restarts this screen.
		final int ver = 1;
		WindowManager manager = getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		// res is width x height in pixels. Example: 480 and 800 give 480x800.
		StringBuilder builder = new StringBuilder();
		builder.append(outMetrics.widthPixels).append("x")
				.append(outMetrics.heightPixels);
		// account_partner_login
		final AccountPartnerLogin accountPartnerLogin = new AccountPartnerLogin();
		String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/account/partner_login.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);
		nameValuePairs.add(new BasicNameValuePair("ver", ver + ""));
		nameValuePairs.add(new BasicNameValuePair("version", "v2.4.0(Build20121008)"));
		nameValuePairs.add(new BasicNameValuePair("partner", thirdpartId));
		nameValuePairs.add(new BasicNameValuePair("id", un));
		nameValuePairs.add(new BasicNameValuePair("password", ps));

		nameValuePairs.add(new BasicNameValuePair("secret",
				LoginActivity.vesopnCheckIMEI));
		nameValuePairs.add(new BasicNameValuePair("kai_partner", "AND"
				+ INFO.PARTNERID));
		nameValuePairs
				.add(new BasicNameValuePair("res", builder.toString()));
		Network.getNetwork(this).httpPostUpdate(url,
				(ArrayList<NameValuePair>) nameValuePairs,
				accountPartnerLogin);

		if (accountPartnerLogin.getError() != null) {
			// 先清除之前的数据
			SharedPreferences settingLogout = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
			// Clears the same five keys as the auth-failure logout in getDateAction, so onStart
			// will close this screen.
			if (settingLogout != null) {
				settingLogout.edit().putBoolean("LOGINED",false).commit();
				settingLogout.edit().putString("MEID", "").commit();
				settingLogout.edit().putString("MY_IMAGE_URL", "").commit();
				settingLogout.edit().putString("CHECKIN_ID",	"").commit();
				settingLogout.edit().putString("CHECKIN_NAME", "").commit();
			}

			// 登录失败
			sendMessage(MESSAGE_FRIEND_REFRESH,
					accountPartnerLogin.getError().getErrorMessage());
			Intent toLogin = new Intent(this, LoginActivityChoose.class);
			toLogin.putExtra("com.quarivio.client.kaikai.flag", "notbegin");
			toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(toLogin);
		} else {
			// Credentials are replaced only when the result is true and both the username and the
			// token are present. The screen is restarted either way, and finish() ends this
			// instance.
			if (accountPartnerLogin.getResult()
					&& accountPartnerLogin.getLoginToken() != null) {
				String tempUn = accountPartnerLogin.getLoginToken()
						.getUsername();
				String tempPw = accountPartnerLogin.getLoginToken().getToken();
				if (tempUn != null && tempPw != null) {
					// 保存用户名和密码
					SharedPreferences setting = getSharedPreferences(
							"SETTING_Infos", MODE_PRIVATE);
					// The token is saved under PASSWORD and also set on Network's static fields
					// and on its credentials.
					setting.edit().putString("NAME", tempUn)
							.putString("PASSWORD", tempPw).commit();
					// 在Network保存Username
					Network.setUsername(tempUn);
					// 在Network保存Password
					Network.setPassword(tempPw);
					Network.getNetwork(this).setCredentials(tempUn, tempPw);

				}
			}
			Intent toFriendhome = new Intent(this, FriendHomeActivity.class);
			toFriendhome.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(toFriendhome);
			finish();

		}
	}

	private class FriendCachePage implements Runnable { // 显示runnable缓存

		@Override
		public void run() {
			// Binds cached rows to the full list before fresh data arrives. Its click listener
			// reads cachePublic and statuses_cachePage, and it stays in effect until FriendDynamic
			// installs its own listener.
			friendListAdaper.setData(statuses_cachePage);
			friendDynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> eachAdaper, View arg1, int position, long arg3) {
					// The row just past the last status and the headers is the footer, and it
					// pages only while the lock is open. Example: 20 cached rows with 2 headers
					// put the footer at position 22, or at 21 once the find-friend header is
					// removed.
					if (cachePublic.getUser() != null
							&& position == statuses_cachePage.size() + friendDynamicListView.getHeaderViewsCount()
							&& position != 0) {

						if (!(eachAdaper.getItemAtPosition(position) instanceof Status)) {
							if (friendNextPageLock) {
								friendNextPageLock = false;
								visibleNextPageWaiting(nextPageFriend);
								new Thread() {
									public void run() {
										getNextPage(TAB_DYNAMIC);
									}
								}.start();

							}
							return;
						}
					}
					// The remaining non-status rows are headers. Position 1 opens find-friend only
					// while that header is still present; otherwise position 1 is a status row.
					if (!(eachAdaper.getItemAtPosition(position) instanceof Status)) {
						if (position == 0 && mActivity != null) { // no event is loaded here: mActivity stays null
							// go to activity
							ActivityDetail tempActivity = mActivity;
							Intent intent = new Intent(FriendHomeActivity.this,
									PlaceActivityDetailActivity.class);
							intent.putExtra("id", tempActivity.getId());
							intent.putExtra("title", tempActivity.getTitle() != null ? tempActivity.getTitle() : "");
							intent.putExtra("message",tempActivity.getContent() != null ? tempActivity.getContent() : "");
							intent.putExtra("ImageUrl",tempActivity.getImage_url() != null ? tempActivity.getImage_url() : "");
							intent.putExtra("state", tempActivity.getClosed() != null ? tempActivity.getClosed() : "");
							startActivity(intent);
						} else if (position == 1) {
							Intent toAddFriend = new Intent(FriendHomeActivity.this, FindFriend.class);
							toAddFriend.putExtra("com.quarivio.client.kaikai.fromUI","friendhome");
							startActivity(toAddFriend);
						}
						return;
					} else {
						Status status = (Status) eachAdaper.getItemAtPosition(position);
						// Category 0, 2 and 3 open the status detail, with 3 also tagged as
						// comment. Category 1 opens the tip detail. Other categories and rows
						// without an id do nothing.
						int category = status.getCategory();
						String screenName = "";
						String porUrl = "";
						String userIdStr = "";
						if (status.getUser_concise() != null) {
							// 就是NickName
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
						String displayTimeStr = SomeUtil.getTimeOffset(status.getCreate_at());
						String photo = status.getPhoto_url();
						String isReplyStr = status.isReply() ? "true" : "false";

						String replyPhotoUrl = null;
						String thirdPartId = "";
						if (status.getStatusFrom() != null) {
							thirdPartId = status.getStatusFrom().getId();
						}
						if (status.isReply() && status.getIn_reply() != null) {
							replyPhotoUrl = status.getIn_reply().getPhoto_url();
						}

						String statusType = "";
						if (status.getCategory() == 3) {
							statusType = "comment";
						}
						if (category == 0 || category == 2 || category == 3) {
							// BasicStatus
							if (statusid != null) {
								Intent intent = IntentUtil.newToStatusDetailWithCommentActivityIntent(
										FriendHomeActivity.this, statusid, screenName, addressName,
										content, porUrl, displayTimeStr, photo,
										isReplyStr, userIdStr, replyPhotoUrl,
										thirdPartId, statusType);
								startActivity(intent);
							}
						} else if (category == 1) {
							// 小tips
							if (statusid != null) {
								Intent intent = IntentUtil.newToTipDetailWithCommentActivityIntent(
										FriendHomeActivity.this, statusid, screenName, addressName, content, porUrl, displayTimeStr, photo,
										isReplyStr,userIdStr, replyPhotoUrl,thirdPartId);
								startActivity(intent);
							}

						}
					}
				}
			});

			// With start 0 and count 20, the widened window covers indexes 0 to 22, clamped to the
			// cached size.
			new Thread() { // 更新前20条
				public void run() {
					addFriendHomePhoto(statuses_cachePage, 0, 20);// 动态列表图片下载
					sendMessage(MESSAGE_FLUSHPHOTO, null);
				}
			}.start();
			// setAdapter runs after the listener is set and before the header removal. Removing
			// the find-friend header shifts every later position down by one.
			friendDynamicListView.setAdapter(friendListAdaper);
			// 已有好友时移除找好友的头部
			if (cachePublic.getUser() != null) {
				String friendCount = cachePublic.getUser().getFriends_count();
				// A null or 0 friend count keeps the header, so a user with no friends still sees
				// the find-friend bar.
				if (friendCount != null && !"0".equals(friendCount)) {
					friendDynamicListView.removeHeaderView(findFriendLayout);
				}
			}

			// 设置nextpage
			if (statuses_cachePage.size() >= 20) {
				// Fewer than 20 rows counts as a single short page, so the next-page bar stays
				// hidden.
				visibleNextPage(nextPageFriend);
			}
		}
	}

	private class FriendDynamic implements Runnable { // 显示runnable

		@Override
		public void run() {

			// Rebinds the full list to freshly loaded rows, with the same click routing as
			// FriendCachePage but reading friendPublicTimeline and statuses_friend. It then ends
			// the refresh, records the time, scrolls to the top and resets the page counter, so
			// every refresh restarts paging at page 1.
			friendListAdaper.setData(statuses_friend);
			friendDynamicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> eachAdaper, View arg1, int position, long arg3) {
					if (friendPublicTimeline.getUser() != null && position == statuses_friend.size()
							+ friendDynamicListView.getHeaderViewsCount()
							&& position != 0) {
						if (!(eachAdaper.getItemAtPosition(position) instanceof Status)) {
							if (friendNextPageLock) {
								friendNextPageLock = false;
								visibleNextPageWaiting(nextPageFriend);
								new Thread() {
									public void run() {
										getNextPage(TAB_DYNAMIC);
									}
								}.start();

							}
							return;
						}
					}
					if (!(eachAdaper.getItemAtPosition(position) instanceof Status)) {
						if (position == 0 && mActivity != null) {
							// go to activity
							ActivityDetail tempActivity = mActivity;
							Intent intent = new Intent(FriendHomeActivity.this,PlaceActivityDetailActivity.class);
							intent.putExtra("id", tempActivity.getId());
							intent.putExtra("title", tempActivity.getTitle() != null ? tempActivity.getTitle() : "");
							intent.putExtra("message",tempActivity.getContent() != null ? tempActivity.getContent() : "");
							intent.putExtra("ImageUrl",tempActivity.getImage_url() != null ? tempActivity.getImage_url() : "");
							intent.putExtra("state", tempActivity.getClosed() != null ? tempActivity.getClosed() : "");
							startActivity(intent);
						} else if (position == 1) {
							Intent toAddFriend = new Intent(FriendHomeActivity.this, FindFriend.class);
							toAddFriend.putExtra("com.quarivio.client.kaikai.fromUI","friendhome");
							startActivity(toAddFriend);
						}
						return;
					} else {
						Status status = (Status) eachAdaper.getItemAtPosition(position);
						int category = status.getCategory();
						String screenName = "";
						String porUrl = "";
						String userIdStr = "";
						if (status.getUser_concise() != null) {
							// 就是NickName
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
						String displayTimeStr = SomeUtil.getTimeOffset(status
								.getCreate_at());
						String photo = status.getPhoto_url();
						String isReplyStr = status.isReply() ? "true" : "false";

						String replyPhotoUrl = null;
						String thirdPartId = "";
						if (status.getStatusFrom() != null) {
							thirdPartId = status.getStatusFrom().getId();
						}
						if (status.isReply() && status.getIn_reply() != null) {
							replyPhotoUrl = status.getIn_reply().getPhoto_url();
						}

						String statusType = "";
						if (status.getCategory() == 3) {
							statusType = "comment";
						}
						if (category == 0 || category == 2 || category == 3) {
							// BasicStatus
							if (statusid != null) {
								Intent intent = IntentUtil.newToStatusDetailWithCommentActivityIntent(
										FriendHomeActivity.this, statusid, screenName, addressName,
										content, porUrl, displayTimeStr, photo,
										isReplyStr, userIdStr, replyPhotoUrl,
										thirdPartId, statusType);
								startActivity(intent);
							}
						} else if (category == 1) {
							// 小tips
							if (statusid != null) {
								Intent intent = IntentUtil
										.newToTipDetailWithCommentActivityIntent(
												FriendHomeActivity.this, statusid,
												screenName, addressName, content,
												porUrl, displayTimeStr, photo,
												isReplyStr, userIdStr,
												replyPhotoUrl, thirdPartId);
								startActivity(intent);
							}

						}
					}
				}
			});

			// Only rows 0 to 12 (10 plus the 3-row widening) get images now. The rest load when a
			// scroll stops.
			new Thread() { // 更新前10条
						public void run() {
							addFriendHomePhoto(statuses_friend, 0, 10);// 动态列表图片下载
							sendMessage(MESSAGE_FLUSHPHOTO, null);
						}
					}.start();
			friendDynamicListView.setAdapter(friendListAdaper);
			if (friendPublicTimeline.getUser() != null) {
				String friendCount = friendPublicTimeline.getUser()
						.getFriends_count();
				if (friendCount != null && !"0".equals(friendCount)) {
					friendDynamicListView.removeHeaderView(findFriendLayout);
				}
			}

			// The formatted time goes to both the refresh view and preferences, so the next
			// onCreate shows it through getLastRefreshTime.
			String time = SomeUtil.dfOut3.format(new Date());
			mView.finishRefresh();
			mView.setRefreshTime(time);
			friendDynamicListView.setSelection(0);
			mView.setTouchEnable(true);
			saveRefreshTime(time);
			topProgressBar.setVisibility(View.GONE);
			allowFriendRefresh = true;
			dynamicTabPage = 1;
			isLoading = false;

			if (statuses_friend.size() >= 20) {
				visibleNextPage(nextPageFriend);
			}

			// beenCheckPepLocation is shared with FriendDynamicMerge, so these two background jobs
			// start after whichever list loads first.
			if (!beenCheckPepLocation) {
				beenCheckPepLocation = true;
				new Thread() {
					@Override
					public void run() {
						checkKaiService();

					}
				}.start();
				// 第一次进入动态页面时更新第三方登录列表
				new Thread() {
					public void run() {
						updateThirdPartListCache();
					}
				}.start();
			}

		}
	}

	// 显示翻页条
	public void visibleNextPage(View view) {
		// The bar and progress lookups are null-checked. The label is reset only when the progress
		// view exists.
		View nextbar = view.findViewById(R.id.nextpage_ly);
		if (nextbar != null) {
			nextbar.setVisibility(View.VISIBLE);
		}
		View nextP = view.findViewById(R.id.nextpage_progress);
		if (nextP != null) {
			nextP.setVisibility(View.INVISIBLE);
			((TextView) view.findViewById(R.id.nextpage_tv))
					.setText(getString(R.string.nextpage));
		}
	}

	/**
	 * Unlike visibleNextPage it does no null checks, so it expects a footer inflated from
	 * next_page.
	 */
	public void visibleNextPageWaiting(View view) { // 等待翻页时调用
		view.findViewById(R.id.nextpage_progress).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.nextpage_tv))
				.setText(getString(R.string.nextpage_waiting));
	}

	/* 初始化两个刷新View的方法 */
	private void initRefreshView() {
		// The pull listener fetches only when allowFriendRefresh is true, so pulls before the
		// first load completes are ignored. It sets isLoading and the progress bar itself, as
		// startLoadingData does.
		mView = (ListRefreshView) findViewById(R.id.refresh_view);
		mView.setRefreshTime(getLastRefreshTime());
		mView.setOnRefreshListener(new ListRefreshView.OnRefreshListener() {
			public void onRefresh(ListRefreshView mView) {

				if (allowFriendRefresh) { // 在动态获取完毕后,做新一次获取
					topProgressBar.setVisibility(View.VISIBLE);
					isLoading = true;
					new Thread() {
						public void run() {
							getDateAction();
						}
					}.start();
				}
			}
		});
	}

	// 存储刷新的时间
	private void saveRefreshTime(String time) {
		// Stored under a key separate from the merge list's, so each list keeps its own
		// last-refresh label.
		SharedPreferences preference = getSharedPreferences(
				"SETTING_Infos", MODE_PRIVATE);
		preference.edit()
				.putString("RefreshTime_FriendHomeList", time)
				.commit();
	}
	

	// 获得上次刷新时间
	private String getLastRefreshTime() {
		SharedPreferences preference = getSharedPreferences(
				"SETTING_Infos", MODE_PRIVATE);
		// The fallback placeholder text is shown until a first successful load has saved a time.
		return preference.getString(
				"RefreshTime_FriendHomeList", "某年某月某日 某时");
	}

	private void switchToAllList() {
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);
		which_list = LIST_ALL;
		isMerge = false;
		mView.setVisibility(View.VISIBLE);
		mViewMerge.setVisibility(View.GONE);
		// 首次切换时加载数据
		if (isFirstTimeLoading) {
			// isFirstTimeLoading is cleared by whichever switch runs first, so this load runs only
			// when the session started on the merge list and this is its first switch.
			topProgressBar.setVisibility(View.VISIBLE);
			startLoadingData();
			isFirstTimeLoading = false;
		}

	}

	private void switchToMergeList() {
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_friends);
		which_list = LIST_MERGE;
		isMerge = true;
		mView.setVisibility(View.GONE);
		mViewMerge.setVisibility(View.VISIBLE);
		// 首次切换时加载数据
		if (isFirstTimeLoading) {
			// Mirror of switchToAllList. This branch runs when the session started on the full
			// list and this is the first switch.
			topProgressBar.setVisibility(View.VISIBLE);
			startLoadingDataMerge();
			isFirstTimeLoading = false;
		}

	}

	private void initRefreshViewMerge() {
		// Merge twin of initRefreshView, gated by allowFriendRefreshMerge and fetching through
		// getDateActionMerge.
		mViewMerge = (ListRefreshView) findViewById(R.id.refresh_view_merge);
		mViewMerge.setRefreshTime(getLastRefreshTimeMerge());
		mViewMerge.setOnRefreshListener(new ListRefreshView.OnRefreshListener() {
			public void onRefresh(ListRefreshView mViewMerge) {

				if (allowFriendRefreshMerge) { // 在动态获取完毕后,做新一次获取
					topProgressBar.setVisibility(View.VISIBLE);
					isLoadingMerge = true;
					new Thread() {
						public void run() {
							getDateActionMerge();
						}
					}.start();
				}
			}
		});
	}

	// 存储刷新的时间
	private void saveRefreshTimeMerge(String time) {
		SharedPreferences preference = getSharedPreferences(
				"SETTING_Infos", MODE_PRIVATE);
		// Writes RefreshTime_FriendHomeList_Merge, which getLastRefreshTimeMerge reads back in the
		// next onCreate.
		preference
				.edit()
				.putString(
						"RefreshTime_FriendHomeList_Merge",
						time).commit();
	}

	// 获得上次刷新时间
	private String getLastRefreshTimeMerge() {
		SharedPreferences preference = getSharedPreferences(
				"SETTING_Infos", MODE_PRIVATE);
		// 第二个参数是默认值
		return preference.getString(
				"RefreshTime_FriendHomeList_Merge", "某年某月某日 某时");
	}

	private void startLoadingDataMerge() {
		// Same sequence as startLoadingData for the merge list. isLoadingMerge is set before the
		// thread starts, so the filter button is blocked at once.
		isLoadingMerge = true;
		topProgressBar.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				mViewMerge.setTouchEnable(false);
				getDateActionMerge();
			}
		}.start();
	}

	private void startRefreshingDataMerge() {
		mViewMerge.startRefreshing();
	}

	// 初始化合并动态页面的列表
	private void initListView() { // 初始化listview
		// Builds the merge list the way onCreate builds the full list: a hidden footer, the tip
		// header at position 0, the find-friend header at position 1, image loading when scrolling
		// stops, and its own adapter. layoutInflater must already be set, which onCreate does
		// before calling this.
		nextPageFriendMerge = layoutInflater.inflate(R.layout.next_page, null);
		nextPageFriendMerge.setVisibility(View.GONE);// footer 虽存在，还是隐藏
		friendDynamicListViewMerge = (ListView) findViewById(R.id.friendListViewMerge);
		friendDynamciListViewHelperMerge = new StatusListViewHelper(
				friendDynamicListViewMerge, this);
		friendDynamicListViewMerge.addFooterView(nextPageFriendMerge);
		friendDynamicListViewMerge.addHeaderView(layoutInflater.inflate(R.layout.tip_activity, null));
		findFriendLayoutMerge = layoutInflater.inflate(R.layout.addfriend_bar, null);
		friendDynamicListViewMerge.addHeaderView(findFriendLayoutMerge);
		friendDynamicListViewMerge
				.setOnScrollListener(new AbsListView.OnScrollListener() {
					int firstItem = 0;
					int visbleCount = 0;

					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						firstItem = firstVisibleItem;
						visbleCount = visibleItemCount;
						// firendFirstListItemMerge feeds the 30-row image load started by
						// getNextPageDateMerge.
						firendFirstListItemMerge = firstVisibleItem;
					}

					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& statuses_friend_merge != null) {
							new Thread() {
								public void run() {
									// 动态列表图片下载
									addFriendHomePhoto(statuses_friend_merge,
											firstItem, visbleCount);
									sendMessage(MESSAGE_FLUSHPHOTO_MERGE, null);
								}
							}.start();

							new Thread() {
								public void run() {
									// 清除离开的图片
									removePhoto(statuses_friend_merge,
											firstItem, visbleCount);
								}
							}.start();
						}
					}
				});
		friendListAdaperMerge = new StatusListAdapter(this);
	}

	private void getDateActionMerge() {
		// Same request and error handling as getDateAction with merge=true added. It writes into
		// friendPublicTimelineMerge and statuses_friend_merge and caches to the merge file. It
		// shares lbsLocationData, the static location and the mention count with the full-list
		// loader.
		if (locationManagerProxy != null) {
			lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
		}

		friendPublicTimelineMerge = new UserPublicTimeline();
		String friendurl = "http://api.service.example:" + INFO.HOST_PORT+ "/api/users/public_timeline.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// 组装当前位置数据

		if (PlaceHomeActivity.googleLoc != null) {
			nameValuePairs.add(new BasicNameValuePair("lat", PlaceHomeActivity.googleLoc.getLatitude() + ""));
			nameValuePairs.add(new BasicNameValuePair("lon", PlaceHomeActivity.googleLoc.getLongitude() + ""));
			nameValuePairs.add(new BasicNameValuePair("rawgps", "true"));
			long tim = System.currentTimeMillis() - PlaceHomeActivity.googleLoc.getTime();
			nameValuePairs.add(new BasicNameValuePair("locage", String.valueOf(tim)));
		}
		nameValuePairs.add(new BasicNameValuePair("user_concise", "false"));
		nameValuePairs.add(new BasicNameValuePair("friend", "true"));
		nameValuePairs.add(new BasicNameValuePair("lbs", lbsLocationData));
		
		nameValuePairs.add(new BasicNameValuePair("lbs_ver",	"3"));
		
		nameValuePairs.add(new BasicNameValuePair("page", "1"));
		nameValuePairs.add(new BasicNameValuePair("androidapn", Network.apnString));

		// 请求合并后的动态
		nameValuePairs.add(new BasicNameValuePair("merge",	"true"));

		byte[] cache = (Network.getNetwork(this)).httpPostUpdate(friendurl,
				(ArrayList<NameValuePair>) nameValuePairs,
				friendPublicTimelineMerge);

		if (friendPublicTimelineMerge.getError() != null) {

			// 帐号已被踢出，要求重新登录，则读取保存得名字密码重新登陆
			SharedPreferences settingLogout = getSharedPreferences(
					"SETTING_Infos", MODE_PRIVATE);
			String ifThirth = settingLogout.getString(
					"no", "");
			if ("error.user.auth_failed"
					.equals(friendPublicTimelineMerge.getError()
							.getErrorCode())) {

				// A partner re-login here goes through the same thirdPartLoginAction as the full
				// list.
				if (ifThirth != null && "yes".equals(ifThirth)) {
					thirdPartLoginAction(
							settingLogout.getString(
									"thirth_name", ""),
							settingLogout.getString(
									"thirth_pass", ""),
							settingLogout.getString(
									"thirth_id_name", "sina"));
				} else {
					// Failure messages use the _MERGE number, so handleMessage resets the merge
					// refresh view and isLoadingMerge.
					try {
						Thread.sleep(800);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					sendMessage(MESSAGE_FRIEND_REFRESH_MERGE,
							friendPublicTimelineMerge.getError()
									.getErrorMessage());
					// 清理登录标志
					if (settingLogout != null) {
						settingLogout.edit()
								.putBoolean("LOGINED", false)
								.commit();
						settingLogout.edit()
								.putString("MEID", "")
								.commit();
						settingLogout.edit()
								.putString("MY_IMAGE_URL", "")
								.commit();
						settingLogout.edit()
								.putString("CHECKIN_ID", "")
								.commit();
						settingLogout
								.edit()
								.putString("CHECKIN_NAME", "")
								.commit();
					}

					Intent toLogin = new Intent(this, LoginActivityChoose.class);
					toLogin.putExtra("com.quarivio.client.kaikai.flag",
							"notbegin");
					toLogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(toLogin);
				}
			} else {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				sendMessage(MESSAGE_FRIEND_REFRESH_MERGE,
						friendPublicTimelineMerge.getError().getErrorMessage());
			}
		} else {
			// 取得未读数数量, 和我的界面的设置按钮形成联动效果, 更新界面
			if (friendPublicTimelineMerge.getPlace() != null) {
				currenLac = friendPublicTimelineMerge.getPlace().getLat();
				currenLon = friendPublicTimelineMerge.getPlace().getLon();
			}
			String mentionMeC = friendPublicTimelineMerge.getMentionmeCount();
			if (mentionMeC != null) {
				if (!"".equals(mentionMeC)) {
					int tempInt = Integer.parseInt(mentionMeC);
					if (tempInt != MeActivity.mentionMeCount) {
						MeActivity.activityStatus.put("MeActivity", "T");
						MeActivity.mentionMeCount = tempInt;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								displyButtomAlert();
							}
						});
					}
					MeActivity.mentionMeCount = tempInt;
				}
			}
			// As in getDateAction, a response without statuses keeps the previous merge rows.
			if (friendPublicTimelineMerge.getStatuses_friend() != null) {
				statuses_friend_merge = friendPublicTimelineMerge
						.getStatuses_friend().getStatuses();
			}
			// 写入缓存
			if (cache != null) {
				new Thread() {
					public void run() {
						saveCache(cache, STATUS_CACHE_FILE_NAME_MERGE);
					}
				}.start();
			}
			// Either path ends on the UI thread. The plain Runnable is used only when no merge
			// rows exist at all.
			if (statuses_friend_merge != null) {

				handler.post(new FriendDynamicMerge());
			} else {
				handler.post(new Runnable() {
					public void run() {
						mViewMerge.finishRefresh();
						mViewMerge.setTouchEnable(true);
						topProgressBar.setVisibility(View.GONE);
						allowFriendRefreshMerge = true;
						isLoadingMerge = false;
					}
				});
			}

		}
	}

	// 动态翻页
	private void getNextPageMerge(int tabType) {// 做翻页，同时获取数据
		if (tabType == TAB_DYNAMIC) {
			// Merge twin of getNextPage. It counts dynamicTabPageMerge up before the request and
			// back down on failure.
			dynamicTabPageMerge++;
			if (!getNextPageDateMerge(tabType)) {
				dynamicTabPageMerge--;
				isLoadingMerge = false;
				return;
			} else {
				handler.post(new FriendNextPageMerge());
			}
		}

	}

	private boolean getNextPageDateMerge(int type) {// 网络取得数据,返回false表示失败或没有数据,在子线程中运行
		// Next-page request for the merge list: merge=true plus the shared location ticket, with
		// results stored in friendPublicTimelineMerge and statuses_friend_newPage_merge. Errors
		// and empty results use the _MERGE messages, so the merge footer is the one updated.
		if (type == 1) {
			String url = "http://api.service.example:" + INFO.HOST_PORT+ "/api/users/public_timeline.xml";
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
					2);
			nameValuePairs.add(new BasicNameValuePair("friend", "true"));
			nameValuePairs.add(new BasicNameValuePair("lbs", lbsLocationData));

			nameValuePairs.add(new BasicNameValuePair("lbs_ver", "3"));
			nameValuePairs.add(new BasicNameValuePair("page",
					dynamicTabPageMerge + ""));
			nameValuePairs.add(new BasicNameValuePair("merge", "true"));

			Network.getNetwork(this).httpPostUpdate(url,
					(ArrayList<NameValuePair>) nameValuePairs,
					friendPublicTimelineMerge);
			if (friendPublicTimelineMerge.getError() != null) {
				sendMessage(FRIEND_NEXTPAGE_ERROR_MERGE,
						friendPublicTimelineMerge.getError().getErrorMessage());
				return false;
			}
			if (friendPublicTimelineMerge.getStatuses_friend() == null) {
				sendMessage(STATUS_NEXTPAGE_NODATA_MERGE, null);
				return false;
			} else {
				statuses_friend_newPage_merge = friendPublicTimelineMerge
						.getStatuses_friend().getStatuses();
			}
			if (statuses_friend_newPage_merge == null) {
				sendMessage(STATUS_NEXTPAGE_NODATA_MERGE, null);
				return false;
			} else if (statuses_friend_newPage_merge.size() <= 0) {
				sendMessage(STATUS_NEXTPAGE_NODATA_MERGE, null);
				return false;
			}

			// Starts a 30-row image load from the merge list's first visible row.
			new Thread() {
				public void run() {
					addFriendHomePhoto(statuses_friend_merge,
							firendFirstListItemMerge, 30);// 动态列表图片下载
				}
			}.start();
		}
		return true;
	}

	private class FriendNextPageMerge implements Runnable {
		@Override
		public void run() {
			// 因为数据有重复，所以需要先去除重复数据项
			int begin = 0;
			// Same de-duplication as FriendNextPage: rows up to and including the last match of
			// the current last id are dropped. Example: the list ends at id 7 and the new page
			// holds 6, 7, 8, so begin is 2 and only 8 is appended.
			for (int i = 0; i < statuses_friend_newPage_merge.size(); i++) {
				String idi = statuses_friend_newPage_merge.get(i).getId();
				if (idi != null && statuses_friend_merge != null
						&& idi.equals(statuses_friend_merge.get(
						statuses_friend_merge.size() - 1).getId())) {
					begin = i + 1;
				}
			}

			for (int j = begin; j < statuses_friend_newPage_merge.size(); j++) {
				if (statuses_friend_merge != null) { // 加一层保护
					statuses_friend_merge.add(statuses_friend_newPage_merge.get(j));
				}
			}
			// Reopens merge paging and the filter button after the rows are appended.
			friendNextPageLockMerge = true;
			isLoadingMerge = false;
			visibleNextPage(nextPageFriendMerge);
		}
	}

	private class FriendDynamicMerge implements Runnable { // 显示runnable

		@Override
		public void run() {

			// Merge twin of FriendDynamic. It binds statuses_friend_merge, routes clicks using
			// friendPublicTimelineMerge, ends the refresh, saves the merge refresh time and resets
			// dynamicTabPageMerge to 1.
			friendListAdaperMerge.setData(statuses_friend_merge);

			friendDynamicListViewMerge
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> eachAdaper,
								View arg1, int position, long arg3) {
							// The footer position is the row count plus the current headers.
							// Example: 25 rows and 2 headers put it at 27, or at 26 once the
							// find-friend header is removed.
							if (friendPublicTimelineMerge.getUser() != null
									&& position == statuses_friend_merge.size()
											+ friendDynamicListViewMerge
													.getHeaderViewsCount()
									&& position != 0) {
								if (!(eachAdaper.getItemAtPosition(position) instanceof Status)) {
									if (friendNextPageLockMerge) {
										friendNextPageLockMerge = false;
										visibleNextPageWaiting(nextPageFriendMerge);
										new Thread() {
											public void run() {
												getNextPageMerge(TAB_DYNAMIC);
											}
										}.start();

									}
									return;
								}
							}
							if (!(eachAdaper.getItemAtPosition(position) instanceof Status)) {
								// Position 0 is the tip header, and it opens a detail only when
								// mActivity has been set.
								if (position == 0 && mActivity != null) {
									// go to activity
									ActivityDetail tempActivity = mActivity;
									Intent intent = new Intent(
											FriendHomeActivity.this,
											PlaceActivityDetailActivity.class);
									intent.putExtra("id", tempActivity.getId());
									intent.putExtra(
											"title",
											tempActivity.getTitle() != null ? tempActivity
													.getTitle() : "");
									intent.putExtra(
											"message",
											tempActivity.getContent() != null ? tempActivity
													.getContent() : "");
									intent.putExtra(
											"ImageUrl",
											tempActivity.getImage_url() != null ? tempActivity
													.getImage_url() : "");
									intent.putExtra(
											"state",
											tempActivity.getClosed() != null ? tempActivity
													.getClosed() : "");
									startActivity(intent);
								} else if (position == 1) {
									Intent toAddFriend = new Intent(
											FriendHomeActivity.this,
											FindFriend.class);
									toAddFriend.putExtra("com.quarivio.client.kaikai.fromUI",
											"friendhome");
									startActivity(toAddFriend);
								}
								return;
							} else {
								Status status = (Status) eachAdaper
										.getItemAtPosition(position);
								// Same category routing as the full list: 0, 2 and 3 go to the
								// status detail, and 1 goes to the tip detail.
								int category = status.getCategory();
								String screenName = "";
								String porUrl = "";
								String userIdStr = "";
								if (status.getUser_concise() != null) {
									// 就是NickName
									screenName = status.getUser_concise().getScreen_name();
									porUrl = status.getUser_concise().getProfile_image_url();
									userIdStr = status.getUser_concise().getId();
								}
								String addressName = "";
								if (status.getPoi_concise() != null) {
									addressName = status.getPoi_concise()
											.getName();
								}
								String statusid = status.getId();
								String content = status.getText();
								String displayTimeStr = SomeUtil
										.getTimeOffset(status.getCreate_at());
								String photo = status.getPhoto_url();
								String isReplyStr = status.isReply() ? "true"
										: "false";

								String replyPhotoUrl = null;
								String thirdPartId = "";
								if (status.getStatusFrom() != null) {
									thirdPartId = status.getStatusFrom()
											.getId();
								}

								if (status.isReply()
										&& status.getIn_reply() != null) {
									replyPhotoUrl = status.getIn_reply()
											.getPhoto_url();
								}

								String statusType = "";
								if (status.getCategory() == 3) {
									statusType = "comment";
								}
								if (category == 0 || category == 2
										|| category == 3) {
									// BasicStatus
									if (statusid != null) {
										Intent intent = IntentUtil
												.newToStatusDetailWithCommentActivityIntent(
														FriendHomeActivity.this,
														statusid,
														screenName,
														addressName, content,
														porUrl, displayTimeStr,
														photo, isReplyStr,
														userIdStr,
														replyPhotoUrl,
														thirdPartId, statusType);
										startActivity(intent);
									}
								} else if (category == 1) {
									// 小tips
									if (statusid != null) {
										Intent intent = IntentUtil
												.newToTipDetailWithCommentActivityIntent(
														FriendHomeActivity.this,
														statusid,
														screenName,
														addressName, content,
														porUrl, displayTimeStr,
														photo, isReplyStr,
														userIdStr,
														replyPhotoUrl,
														thirdPartId);
										startActivity(intent);

									}

								}
							}
						}
					});

			// Rows 0 to 12 get images first. MESSAGE_FLUSHPHOTO_MERGE then redraws the merge
			// adapter, because the per-row messages inside addFriendHomePhoto target the full
			// list.
			new Thread() { // 更新前10条
				public void run() {
					addFriendHomePhoto(statuses_friend_merge, 0, 10);// 动态列表图片下载
					sendMessage(MESSAGE_FLUSHPHOTO_MERGE, null);
				}
			}.start();
			friendDynamicListViewMerge.setAdapter(friendListAdaperMerge);
			// Removing findFriendLayoutMerge lowers getHeaderViewsCount by one, which the click
			// listener uses to locate the footer.
			if (friendPublicTimelineMerge.getUser() != null) {
				String friendCount = friendPublicTimelineMerge.getUser()
						.getFriends_count();
				if (friendCount != null && !"0".equals(friendCount)) {
					friendDynamicListViewMerge
							.removeHeaderView(findFriendLayoutMerge);
				}
			}

			String time = SomeUtil.dfOut3.format(new Date());
			mViewMerge.finishRefresh();
			mViewMerge.setRefreshTime(time);
			friendDynamicListViewMerge.setSelection(0);
			mViewMerge.setTouchEnable(true);
			saveRefreshTimeMerge(time);
			topProgressBar.setVisibility(View.GONE);

			allowFriendRefreshMerge = true;
			dynamicTabPageMerge = 1;
			isLoadingMerge = false;

			// Fewer than 20 rows keeps the merge next-page bar hidden.
			if (statuses_friend_merge.size() >= 20) {
				visibleNextPage(nextPageFriendMerge);
			}

			// Shared guard: if the full list loaded first, this block is skipped.
			if (!beenCheckPepLocation) {
				beenCheckPepLocation = true;
				new Thread() {
					@Override
					public void run() {
						checkKaiService();

					}
				}.start();
				// 第一次进入动态页面时更新第三方登录列表
				new Thread() {
					public void run() {
						updateThirdPartListCache();
					}
				}.start();
			}

		}
	}

	private class FriendCachePageMerge implements Runnable { // 显示runnable缓存

		@Override
		public void run() {
			// Merge twin of FriendCachePage. It shows rows read from the merge cache file until
			// FriendDynamicMerge rebinds the list with fresh data.
			friendListAdaperMerge.setData(statuses_cachePage);
			friendDynamicListViewMerge
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> eachAdaper,
								View arg1, int position, long arg3) {
							// Uses cachePublic for the user check, as the full-list cache page
							// does.
							if (cachePublic.getUser() != null
									&& position == statuses_cachePage.size()
											+ friendDynamicListViewMerge
													.getHeaderViewsCount()
									&& position != 0) {

								if (!(eachAdaper.getItemAtPosition(position) instanceof Status)) {
									if (friendNextPageLockMerge) {
										friendNextPageLockMerge = false;
										visibleNextPageWaiting(nextPageFriendMerge);
										new Thread() {
											public void run() {
												getNextPageMerge(TAB_DYNAMIC);
											}
										}.start();

									}
									return;
								}
							}
							if (!(eachAdaper.getItemAtPosition(position) instanceof Status)) {
								if (position == 0 && mActivity != null) {
									// go to activity
									ActivityDetail tempActivity = mActivity;
									Intent intent = new Intent(
											FriendHomeActivity.this,
											PlaceActivityDetailActivity.class);
									intent.putExtra("id", tempActivity.getId());
									intent.putExtra(
											"title",
											tempActivity.getTitle() != null ? tempActivity
													.getTitle() : "");
									intent.putExtra(
											"message",
											tempActivity.getContent() != null ? tempActivity
													.getContent() : "");
									intent.putExtra(
											"ImageUrl",
											tempActivity.getImage_url() != null ? tempActivity
													.getImage_url() : "");
									intent.putExtra(
											"state",
											tempActivity.getClosed() != null ? tempActivity
													.getClosed() : "");
									startActivity(intent);
								} else if (position == 1) {
									Intent toAddFriend = new Intent(
											FriendHomeActivity.this,
											FindFriend.class);
									toAddFriend.putExtra("com.quarivio.client.kaikai.fromUI",
											"friendhome");
									startActivity(toAddFriend);
								}
								return;
							} else {
								Status status = (Status) eachAdaper
										.getItemAtPosition(position);
								int category = status.getCategory();
								String screenName = "";
								String porUrl = "";
								String userIdStr = "";
								if (status.getUser_concise() != null) {
									// 就是NickName
									screenName = status.getUser_concise()
											.getScreen_name();
									porUrl = status.getUser_concise()
											.getProfile_image_url();
									userIdStr = status.getUser_concise()
											.getId();
								}
								String addressName = "";
								if (status.getPoi_concise() != null) {
									addressName = status.getPoi_concise()
											.getName();
								}
								String statusid = status.getId();
								String content = status.getText();
								String displayTimeStr = SomeUtil
										.getTimeOffset(status.getCreate_at());
								String photo = status.getPhoto_url();
								String isReplyStr = status.isReply() ? "true"
										: "false";

								String replyPhotoUrl = null;
								String thirdPartId = "";
								if (status.getStatusFrom() != null) {
									thirdPartId = status.getStatusFrom()
											.getId();
								}

								if (status.isReply()
										&& status.getIn_reply() != null) {
									replyPhotoUrl = status.getIn_reply()
											.getPhoto_url();
								}

								String statusType = "";
								if (status.getCategory() == 3) {
									statusType = "comment";
								}
								if (category == 0 || category == 2
										|| category == 3) {
									// BasicStatus
									if (statusid != null) {
										Intent intent = IntentUtil
												.newToStatusDetailWithCommentActivityIntent(
														FriendHomeActivity.this,
														statusid,
														screenName,
														addressName, content,
														porUrl, displayTimeStr,
														photo, isReplyStr,
														userIdStr,
														replyPhotoUrl,
														thirdPartId, statusType);
										startActivity(intent);
									}
								} else if (category == 1) {
									// 小tips
									if (statusid != null) {
										Intent intent = IntentUtil
												.newToTipDetailWithCommentActivityIntent(
														FriendHomeActivity.this,
														statusid,
														screenName,
														addressName, content,
														porUrl, displayTimeStr,
														photo, isReplyStr,
														userIdStr,
														replyPhotoUrl,
														thirdPartId);
										startActivity(intent);

									}

								}
							}
						}
					});

			// Cached rows 0 to 22 get images, and then the merge adapter is redrawn.
			new Thread() { // 更新前20条
				public void run() {
					addFriendHomePhoto(statuses_cachePage, 0, 20);// 动态列表图片下载
					sendMessage(MESSAGE_FLUSHPHOTO_MERGE, null);
				}
			}.start();
			friendDynamicListViewMerge.setAdapter(friendListAdaperMerge);
			// 已有好友时移除找好友的头部
			if (cachePublic.getUser() != null) {
				String friendCount = cachePublic.getUser().getFriends_count();
				if (friendCount != null && !"0".equals(friendCount)) {
					friendDynamicListViewMerge
							.removeHeaderView(findFriendLayoutMerge);
				}
			}

			// 设置nextpage
			if (statuses_cachePage.size() >= 20) {
				// The merge next-page bar is shown only when the cached page holds at least 20
				// rows.
				visibleNextPage(nextPageFriendMerge);
			}
		}
	}
}
