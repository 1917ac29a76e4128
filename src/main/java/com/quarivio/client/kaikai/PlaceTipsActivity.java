/*
 * Shows the tips for one place, whose id comes from the intent extra, in two switchable lists: all
 * tips and tips from friends. Each list loads pages on its own worker thread. That thread fetches
 * XML over HTTP into a PoiShow, merges the returned statuses into the list's Vector and posts a
 * message code. The handler built in initHandler then binds the data, shows or hides the next-page
 * footer and clears the loading flag. The filter button swaps lists and loads the friend list's
 * first page on its first display. The footer requests the next page, the refresh menu reloads
 * page 1, and scroll-idle events and loaded pages start threads calling addPhoto and removePhoto.
 */
package com.quarivio.client.kaikai;

import android.app.NotificationManager;
import android.app.Service;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.PoiShow;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.common.StatusOnItemClickListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.Statuses;

import java.util.Vector;

public class PlaceTipsActivity extends BaseActivity{
	private ListView listView;
	private ListView friendListView;
	private View nextPageBar;
	private TextView nextBarTxtView;
	private TextView nextBarTxtViewFriend;
	private ProgressBar nextpageProgres;
	private ProgressBar nextpageProgresFriend;
	private ProgressBar topProgressBar;
	private View nextPageBarFriend;
	/** 保存列表开始位置的变量*/
	private int place_visitor_FirstListItem = 0;
	/**
	 * Place id sent as the id query parameter. When it is null or empty the loading methods make
	 * no request and post no message.
	 */
	private String poiID;
	/**
	 * Accumulated statuses for each list. The worker threads replace or append to them, and the
	 * handler hands them to the adapters.
	 */
	private Vector<Status> allTipsVector;
	private Vector<Status> friendTipsVector;
	/**
	 * Last page requested for each list. It is incremented before a next-page request and
	 * decremented when that request fails or returns no status list, so a retry asks for the same
	 * page.
	 */
	private int showPageForAll = 1;
	private int showPageForFriend = 1;
	/**
	 * Error text from the last failed request, written by a worker thread and shown as a toast
	 * under MESSAGE_NEXT_ERROR.
	 */
	private String responseString;
	private StatusListAdapter tipsAdapter;
	private StatusListAdapter friendStatusesAdapter;
	/**
	 * Message codes handled by the handler. BIND_DATA_WITH_FOOTER and BIND_DATA_WITHOUT_FOOTER are
	 * chosen by whether a page held at least 20 statuses.
	 */
	public static final int MESSAGE_NEXT_ERROR = 1;//下一页错误
	private static final int MENU_REFRESH = Menu.FIRST + 1;//主菜单：刷新列表
	private static final int MENU_EXIT = Menu.FIRST;//主菜单：退出KK
	public static final int MESSAGE_BIND_DATA_WITHOUT_FOOTER = 2;
	public static final int MESSAGE_NO_NEXTPAGE = 3;//无下一页
	public static final int MESSAGE_BIND_DATA_WITH_FOOTER = 4;
	public static final int IMAGE_FLUSH = 5;
	public static final int MESSAGE_NO_DATA = 7;
	/**
	 * Values for which_list.
	 */
	private static int LIST_ALL = 1;
	private static int LIST_FRIEND = 2;
	private Button btnFilter;
	private View back;
	private View allView;
	private View friendView;
	private TextView txtViewAllEmpty;
	private TextView txtViewFriendEmpty;

	/**
	 * The list on screen. The handler applies every message to this list, whichever list's thread
	 * sent it.
	 */
	private int which_list = LIST_ALL;
	/**
	 * Cleared after the friend list's first load starts, so later switches keep its data instead
	 * of fetching again.
	 */
	private boolean isFirstLoadFriendList = true;
	/**
	 * Set true by the worker thread as it starts and cleared by the handler. While either flag is
	 * set the filter button does nothing. While a list's own flag is set, refresh only shows a
	 * toast and scroll-idle photo work is skipped.
	 */
	private boolean isLoadingAll = false;
	private boolean isLoadingFriend = false;
	/**
	 * Whether the last request for each list was a refresh, so the handler scrolls that list back
	 * to its first row after binding.
	 */
	private boolean isRefreshAll = false;
	private boolean isRefreshFriend = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.coupon);

		// getExtras() must not be null here, so the starting intent has to carry this extra.
		poiID = this.getIntent().getExtras().getString("com.quarivio.client.kaikai.poiID");
		allTipsVector = new Vector<Status>();
		friendTipsVector = new Vector<Status>();

		TextView tv = (TextView) findViewById(R.id.title_name);
		tv.setText("点评列表");
		topProgressBar = (ProgressBar)findViewById(R.id.topbar_progress);
		findViewById(R.id.nodata_alert1).setVisibility(View.GONE);

		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnFilter = (Button) findViewById(R.id.topbar_b_2);
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);
		btnFilter.setText(" 全部    好友  ");
		btnFilter.setTextColor(Color.WHITE);
		btnFilter.setTextSize(13);
		btnFilter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Ignoring taps while loading keeps which_list fixed until the pending message has
				// been applied to the list that requested it.
				if(isLoadingAll || isLoadingFriend){
					// ignore
				}else{
					if(which_list == LIST_ALL) {					
						switchToFriendList();
					}else if(which_list == LIST_FRIEND){
						switchToAllList();
					}
				}
			}
		});

		// The order matters. The handler must exist before the first load posts a message.
		// initTwoParentView must run before initListViewFriend, which looks up the friend list
		// inside friendView.
		initHandler();
		initTwoParentView();
		initListViewAll();
		initListViewFriend();
		// Only the all list loads at start. The friend list waits until it is first shown.
		startLoadingAll(false, 1);

	}

	/**
	 * Runs the request off the UI thread. isRefresh true replaces the list's contents instead of
	 * appending to them.
	 */
	private void startLoadingAll(final boolean isRefresh, final int page) {
		new Thread(){
			public void run() {
				isLoadingAll = true;
				getTodorAction(isRefresh, page);
			}
		}.start();
	}
	private void startLoadingFriend(final boolean isRefresh, final int page) {
		new Thread(){
			public void run() {
				isLoadingFriend = true;
				getFriendTodorAction(isRefresh, page);
			}
		}.start();
	}

	/**
	 * Every message first hides the top progress bar. Each case then acts on the list named by
	 * which_list.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				topProgressBar.setVisibility(View.GONE);
				switch (msg.what) {

					// A failed request: the footer spinner is hidden and the error text is shown.
					// The page counter was already rolled back by the worker.
					case MESSAGE_NEXT_ERROR:// 下一页获取错误
						if(which_list==LIST_ALL){
							nextpageProgres.setVisibility(View.GONE);
							isLoadingAll = false;
						}else if(which_list==LIST_FRIEND){
							nextpageProgresFriend.setVisibility(View.GONE);
							isLoadingFriend = false;
						}
						Toast.makeText(PlaceTipsActivity.this,
								responseString, Toast.LENGTH_SHORT).show();
						break;
					// Last page reached, with fewer than 20 statuses. The footer is removed if
					// present, the merged Vector is bound, and after a refresh the list jumps to
					// its first row.
					case MESSAGE_BIND_DATA_WITHOUT_FOOTER:
						if(which_list == LIST_ALL){
							listView.setVisibility(View.VISIBLE);
							if(listView.getFooterViewsCount() == 1){
								listView.removeFooterView(nextPageBar);
							}
							tipsAdapter.setData(allTipsVector);
							isLoadingAll = false;
							if(isRefreshAll){
								listView.setSelection(0);
							}
						}else if(which_list == LIST_FRIEND){
							friendListView.setVisibility(View.VISIBLE);
							if(friendListView.getFooterViewsCount() == 1){
								friendListView.removeFooterView(nextPageBarFriend);
							}
							friendListView.removeFooterView(nextPageBarFriend);
							friendStatusesAdapter.setData(friendTipsVector);
							isLoadingFriend = false;
							if(isRefreshFriend){
								friendListView.setSelection(0);
							}
						}

						break;
					// Sent for a later page whose response had no status list. Removing the footer
					// stops further next-page requests.
					case MESSAGE_NO_NEXTPAGE:
						// 达到总页数无法刷新
						if(which_list == LIST_ALL){
							listView.removeFooterView(nextPageBar);
							isLoadingAll = false;
						}else if(which_list == LIST_FRIEND){
							isLoadingFriend = false;
							friendListView.removeFooterView(nextPageBarFriend);
						}

						Toast.makeText(PlaceTipsActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT)
								.show();

						break;
					// A full page. The footer is reset to its idle text with its spinner hidden,
					// and added back if a refresh removed it, so another page can be requested.
					case MESSAGE_BIND_DATA_WITH_FOOTER:
						if(which_list == LIST_ALL){
							nextPageBar.setVisibility(View.VISIBLE);
							nextpageProgres.setVisibility(View.INVISIBLE);
							nextBarTxtView.setText(R.string.nextpage);
							listView.setVisibility(View.VISIBLE);
							if(listView.getFooterViewsCount() == 0) {
								listView.addFooterView(nextPageBar);
							}
							tipsAdapter.setData(allTipsVector);
							isLoadingAll = false;
							if(isRefreshAll){
								listView.setSelection(0);
							}
						}else if(which_list == LIST_FRIEND){
							nextPageBarFriend.setVisibility(View.VISIBLE);
							nextpageProgresFriend.setVisibility(View.INVISIBLE);
							nextBarTxtViewFriend.setText(R.string.nextpage);
							friendListView.setVisibility(View.VISIBLE);
							if(friendListView.getFooterViewsCount() == 0) {
								friendListView.addFooterView(nextPageBarFriend);
							}
							friendStatusesAdapter.setData(friendTipsVector);
							isLoadingFriend = false;
							if(isRefreshFriend){
								friendListView.setSelection(0);
							}
						}

						break;
					// Redraws the visible list after addPhoto has finished for a batch of
					// statuses.
					case IMAGE_FLUSH:

						if(which_list == LIST_ALL){
							tipsAdapter.notifyDataSetChanged();
						}else if(which_list == LIST_FRIEND){
							friendStatusesAdapter.notifyDataSetChanged();
						}

						break;
					// The first page had no statuses, so the empty-state text is shown and the
					// list stays hidden.
					case MESSAGE_NO_DATA:
						if(which_list == LIST_ALL){
							txtViewAllEmpty.setVisibility(View.VISIBLE);
							isLoadingAll = false;
						}else if(which_list == LIST_FRIEND){
							txtViewFriendEmpty.setVisibility(View.VISIBLE);
							isLoadingFriend = false;
						}

						break;
				}
			}
		};
	}

	/**
	 * The footer inflated from next_page and the list both start hidden. The handler reveals them
	 * once data arrives.
	 */
	private void initListViewAll() {
		nextPageBar = LayoutInflater.from(PlaceTipsActivity.this).inflate(
				R.layout.next_page, null);
		nextBarTxtView = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
		nextpageProgres = (ProgressBar) nextPageBar
				.findViewById(R.id.nextpage_progress);
		nextpageProgres.setVisibility(View.INVISIBLE);
		nextPageBar.setVisibility(View.GONE);

		tipsAdapter = new StatusListAdapter(PlaceTipsActivity.this);
		listView = (ListView) findViewById(R.id.coupon_listview);
		listView.addFooterView(nextPageBar);
		listView.setAdapter(tipsAdapter);
		listView.setVisibility(View.GONE);
		listView.setOnScrollListener(new OnScrollListener() {
			int lastItem = 0; //最后一帧一道那个选项
			int firstItem = 0; //可以看到最前面一条
			int visbleCount = 0; //可见选项
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 2;
				// Records the visible window for the idle callback below. For example,
				// firstVisibleItem 5 with 8 rows visible passes start 5 and count 8 to addPhoto
				// and removePhoto.
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs only when scrolling stops, the list is not loading and it holds statuses.
				// The two threads run concurrently, and only the addPhoto thread posts
				// IMAGE_FLUSH.
				if(!isLoadingAll && scrollState == OnScrollListener.SCROLL_STATE_IDLE && allTipsVector!= null && allTipsVector.size() > 0 ){
					new Thread(){
						public void run() {
							addPhoto(allTipsVector,firstItem,visbleCount);
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();
					new Thread(){
						public void run() {
							removePhoto(allTipsVector, firstItem, visbleCount);
						}
					}.start();
				}
			}
		});

		listView.setOnItemClickListener(new StatusOnItemClickListener(
				PlaceTipsActivity.this));
		nextPageBar.setClickable(true);
		// The spinner and waiting text appear at once. The handler resets them when the page
		// arrives or fails.
		nextPageBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				nextpageProgres.setVisibility(View.VISIBLE);
				nextBarTxtView.setText(R.string.nextpage_waiting);
				getNextPage();
			}
		});

	}
	/**
	 * Mirrors initListViewAll for the friend list, using its own footer, adapter, page counter and
	 * loading flag.
	 */
	private void initListViewFriend() {
		nextPageBarFriend = LayoutInflater.from(PlaceTipsActivity.this).inflate(
				R.layout.next_page, null);
		nextBarTxtViewFriend = (TextView) nextPageBarFriend.findViewById(R.id.nextpage_tv);
		nextpageProgresFriend = (ProgressBar) nextPageBarFriend
				.findViewById(R.id.nextpage_progress);
		nextpageProgresFriend.setVisibility(View.INVISIBLE);
		nextPageBarFriend.setVisibility(View.GONE);

		// Looked up inside friendView, so initTwoParentView must already have run.
		friendListView = (ListView) friendView.findViewById(R.id.coupon_friend_listview);
		friendStatusesAdapter = new StatusListAdapter(PlaceTipsActivity.this);
		friendListView.addFooterView(nextPageBarFriend);
		friendListView.setAdapter(friendStatusesAdapter);
		friendListView.setVisibility(View.GONE);
		nextPageBarFriend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nextpageProgresFriend.setVisibility(View.VISIBLE);
				nextBarTxtViewFriend.setText(R.string.nextpage_waiting);
				getNextPageFriend();
			}
		});

		friendListView.setOnScrollListener(new OnScrollListener() {
			int lastItem = 0; //最后一帧一道那个选项
			int firstItem = 0; //可以看到最前面一条
			int visbleCount = 0; //可见选项
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount -2;
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(!isLoadingFriend && scrollState == OnScrollListener.SCROLL_STATE_IDLE && friendTipsVector!= null && friendTipsVector.size() > 0 ){
					new Thread(){
						public void run() {
							addPhoto(friendTipsVector,firstItem,visbleCount);
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();
					new Thread(){
						public void run() {
							removePhoto(friendTipsVector, firstItem, visbleCount);
						}
					}.start();
				}
			}
		});

		friendListView.setOnItemClickListener(new StatusOnItemClickListener(PlaceTipsActivity.this));

	}
	/**
	 * Advances the counter and loads that page in append mode. For example, after page 1 a tap
	 * requests page 2.
	 */
	private void getNextPage() {
		showPageForAll++;
		if (showPageForAll > 1) {
			startLoadingAll(false, showPageForAll);
		}
	}

	private void getNextPageFriend() {
		showPageForFriend++;
		if (showPageForFriend > 1) {
			startLoadingFriend(false, showPageForFriend);
		}
	}

	/**
	 * Runs on a worker thread. It fills a PoiShow for the given page through
	 * Network.httpGetUpdate, updates allTipsVector and posts one message code describing the
	 * outcome.
	 */
	private void getTodorAction(final boolean isRefresh, final int page){
		isRefreshAll = isRefresh;
		if (poiID != null && !"".equals(poiID)) {
			String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/poi/show.xml?id=" + poiID + "&explore=true&tip=true&&page=" + page;
			PoiShow poiShow = new PoiShow();
			Network.getNetwork(PlaceTipsActivity.this).httpGetUpdate(
					url, poiShow);
			// On error the counter is rolled back so the same page can be retried from the footer.
			if (poiShow.getError() != null) {
				responseString = poiShow.getError().getErrorMessage();
				sendMessage(MESSAGE_NEXT_ERROR, null);
				showPageForAll--;

			} else {
				Statuses tips = poiShow.getTips();
				// An empty first page means the place has no tips, so only the empty-state text is
				// shown.
				if(page == 1 && (tips == null || tips.getStatuses() == null || tips.getStatuses().size() <= 0)){
					sendMessage(MESSAGE_NO_DATA, null);
					return;
				}
				// Only later pages reach this point without a status list, since page 1 returned
				// above. The counter is rolled back, for example from 3 to 2, so the next tap asks
				// for page 3 again.
				if (tips == null || tips.getStatuses() == null) {
					showPageForAll--;
					if(page == 1)
						sendMessage(MESSAGE_NO_DATA, null);
					else
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
					return;
				}

				final Vector<Status> nextpageVector = tips.getStatuses();
				if (nextpageVector != null) {
					// Photo work for the whole new page runs concurrently with the merge below and
					// ends with a redraw.
					new Thread() {
						public void run() {
							addPhoto(nextpageVector, 0, nextpageVector.size());
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();
					// A refresh replaces the accumulated list with page 1's statuses.
					if(isRefresh){
						allTipsVector = null;
						allTipsVector = nextpageVector;
					}else{
						// Appends each non-null status whose id is not already present. With
						// existing ids a and b and a page of b and c, only c is added. A repeated
						// id within the page is skipped after its first copy is added.
						for(int i = 0 ; i < nextpageVector.size(); i++){
							Status tempUserConcise = nextpageVector.get(i);
							boolean br = false;
							if(tempUserConcise != null){
								for(int j = 0; j< allTipsVector.size(); j++){
									if(allTipsVector.get(j).getId().equals(tempUserConcise.getId())){
										br = true;
									}
								}
								if(br == false){
									allTipsVector.add(tempUserConcise);
								}
							}
						}

					}
					// A full page holds 20 statuses, so 20 or more suggests another page. A page
					// of 20 keeps the footer, and a page of 13 removes it.
					if(nextpageVector.size()>=20){
						sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);//有下一页
					}else{
						sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);//无下一页
					}
				} else {
					if(page == 1)
						sendMessage(MESSAGE_NO_DATA, null);
					else
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
				}
			}
		}
	}

	/**
	 * Same flow as getTodorAction with friend=true in the query, using friendTipsVector,
	 * showPageForFriend and isRefreshFriend.
	 */
	private void getFriendTodorAction(final boolean isRefresh, final int page){
		isRefreshFriend = isRefresh;
		if (poiID != null && !"".equals(poiID)) {
			String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/poi/show.xml?id=" + poiID + "&friend=true&explore=true&tip=true&page=" + page;
			PoiShow poiShow = new PoiShow();
			Network.getNetwork(PlaceTipsActivity.this).httpGetUpdate(
					url, poiShow);
			if (poiShow.getError() != null) {
				responseString = poiShow.getError().getErrorMessage();
				sendMessage(MESSAGE_NEXT_ERROR, null);
				showPageForFriend--;

			} else {
				Statuses tips = poiShow.getTips();
				if(page == 1 && (tips == null || tips.getStatuses() == null || tips.getStatuses().size() <= 0)){
					sendMessage(MESSAGE_NO_DATA, null);
					return;
				}
				if (tips == null || tips.getStatuses() == null) {
					showPageForFriend--;
					if(page == 1)
						sendMessage(MESSAGE_NO_DATA, null);
					else
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
					return;
				}
				final Vector<Status> nextpageVector = tips.getStatuses();
				if (nextpageVector != null) {
					new Thread() {
						public void run() {
							addPhoto(nextpageVector, 0, nextpageVector.size());
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();
					if(isRefresh){
						friendTipsVector = null;
						friendTipsVector = nextpageVector;
					}else{
						for(int i = 0 ; i < nextpageVector.size(); i++){
							Status tempUserConcise = nextpageVector.get(i);
							boolean br = false;

							if(tempUserConcise != null){
								for(int j = 0; j< friendTipsVector.size(); j++){
									if(friendTipsVector.get(j).getId().equals(tempUserConcise.getId())){
										br = true;
									}
								}
								if(br == false){
									friendTipsVector.add(tempUserConcise);
								}
							}
						}

					}
					if(nextpageVector.size()>=20){
						sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);//有下一页
					}else{
						sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);//无下一页
					}
				} else {
					if(page == 1)
						sendMessage(MESSAGE_NO_DATA, null);
					else
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
				}
			}
		}
	}

	/********以下方法实现了两个listview切换*********/
	private void initTwoParentView(){
		// Finds the two list containers and their empty-state texts. The handler shows these texts
		// on MESSAGE_NO_DATA.
		allView = (View) findViewById(R.id.rl_all_list);
		friendView = (View) findViewById(R.id.rl_friend_list);
		txtViewAllEmpty = (TextView) allView.findViewById(R.id.empty);
		txtViewAllEmpty.setText("还没有点评");
		txtViewFriendEmpty = (TextView) friendView.findViewById(R.id.empty_friend);
		txtViewFriendEmpty.setText("还没有好友点评");
	}

	/**
	 * Only swaps visibility and the button background. The all list was loaded in onCreate, so
	 * nothing is fetched.
	 */
	private void switchToAllList(){
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);

		which_list = LIST_ALL;

		allView.setVisibility(View.VISIBLE);
		friendView.setVisibility(View.GONE);
	}

	private void switchToFriendList(){
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_friends);

		which_list = LIST_FRIEND;

		allView.setVisibility(View.GONE);
		friendView.setVisibility(View.VISIBLE);

		// The first display starts the friend list's page-1 load under the top spinner. Later
		// switches show the data already held.
		if(isFirstLoadFriendList){
			topProgressBar.setVisibility(View.VISIBLE);
			startLoadingFriend(false, 1);
			isFirstLoadFriendList = false;
		}
	}

	/********以下实现了menu选项功能**********/
	public boolean onCreateOptionsMenu(Menu menu) {
		// 刷新
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(
				R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 监听item动作
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// MENU_EXIT cancels the notification whose id is R.layout.about and then calls exit().
		switch (item.getItemId()) {
			case MENU_EXIT:
				NotificationManager nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
				nm.cancel(R.layout.about);
				exit();
				break;
			// Removes the footer and reloads page 1 in replace mode. Resetting the counter to 1
			// makes the next footer tap request page 2. While that list is loading, only a toast
			// is shown.
			case MENU_REFRESH:
				if(which_list == LIST_ALL) {
					if(!isLoadingAll){
						listView.removeFooterView(nextPageBar);
						startLoadingAll(true, 1);
						topProgressBar.setVisibility(View.VISIBLE);
						showPageForAll = 1;
					}else{
						Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
					}
				} else if(which_list == LIST_FRIEND){
					if(!isLoadingFriend){
						friendListView.removeFooterView(nextPageBarFriend);
						startLoadingFriend(true, 1);
						topProgressBar.setVisibility(View.VISIBLE);
						showPageForFriend = 1;
					}else{
						Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}
}
