package com.quarivio.client.kaikai;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.PoiShow;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.UserConcise;
import com.quarivio.client.kaikai.vo.UserConcises;

import java.util.Vector;

public class PlaceTodoActivity extends BaseActivity{
	/**
	 * Menu item IDs; only MENU_REFRESH is added to the menu in onCreateOptionsMenu.
	 */
	private static final int MENU_EXIT = Menu.FIRST;
	private static final int MENU_REFRESH = Menu.FIRST + 1;

	/**
	 * Message codes shared by the loader threads and the handler's switch.
	 */
	public static final int IMAGE_FLUSH = 5;
	public static final int MESSAGE_NEXT_ERROR = 1;
	public static final int MESSAGE_BIND_DATA_WITHOUT_FOOTER = 2;
	public static final int MESSAGE_NO_NEXTPAGE = 3;
	public static final int MESSAGE_BIND_DATA_WITH_FOOTER = 4;
	public static final int MESSAGE_NO_DATA = 7;

	/**
	 * Set by both scroll listeners to the first visible row of whichever list scrolled last.
	 */
	private int place_visitor_FirstListItem = 0;
	private Vector<UserConcise> allTodorsVector;
	/**
	 * Values of which_list, which tells the filter button, the handler and the refresh menu which
	 * list is shown.
	 */
	private static int LIST_ALL = 1;
	private static int LIST_FRIEND = 2;
	/**
	 * Last page requested for each list, counting from 1; a failed or empty later page steps it
	 * back so the next footer click asks for the same page again.
	 */
	private int showPageForAll = 1;
	private int showPageForFriend = 1;
	private int which_list = LIST_ALL;
	/**
	 * Makes the first switch to the friends list start its first load.
	 */
	private boolean isFirstLoadFriendList = true;

	private ListView listView;
	private ListView friendListView;
	private TodorAdapter todorAdapter;

	private TextView nextBarTxtView,nextBarTxtViewFriend;
	private ProgressBar nextpageProgres,nextpageProgresFriend;
	private ProgressBar topProgressBar;
	private View nextPageBar,nextPageBarFriend;
	/**
	 * Error text written by a loader thread just before it sends MESSAGE_NEXT_ERROR; the handler
	 * shows it in a toast.
	 */
	private String responseString;
	private String poiID;
	/**
	 * True from the start of a load until the handler processes its result; while set, footer
	 * clicks, image-loading scroll work, the filter button and refresh are ignored or refused.
	 */
	private boolean isLoadingAll = false;
	private boolean isLoadingFriend = false;

	/**
	 * Set by the loaders from their isRefresh argument; the handler reads it to scroll back to the
	 * first row after binding.
	 */
	private boolean isRefreshAll = false;
	private boolean isRefreshFriend = false;

	private View back;
	private Button btnFilter;
	private TextView txtViewAllEmpty;
	private TextView txtViewFriendEmpty;
	private View allView;
	private View friendView;
	private Vector<UserConcise> friendTodorsVector;
	private TodorAdapter friendTodorAdapter;


	/**
	 * Order matters here: initTwoParentView must run before initListViewFriend because the friends
	 * ListView is looked up inside friendView, and the handler must exist before the first load
	 * can post results. The first load uses isRefresh true, so page 1 replaces the empty vector
	 * and the list scrolls to the top.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);

		// Reads the place ID from the intent extras; the loaders return without fetching when it
		// is null or empty.
		Bundle extras = getIntent().getExtras();
		// 得到场所ID
		poiID = extras.getString("com.quarivio.client.kaikai.poiID");

		allTodorsVector = new Vector<UserConcise>();
		friendTodorsVector = new Vector<UserConcise>();

		topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);

		// The no-data alert from this shared layout is hidden; each list uses its own empty
		// TextView instead.
		View alert = findViewById(R.id.nodata_alert1);
		alert.setVisibility(View.GONE);

		TextView title = (TextView)findViewById(R.id.title_name);
		title.setText("他们想来");
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});

		btnFilter = (Button)findViewById(R.id.topbar_b_2);
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);
		btnFilter.setText(" 全部    好友  ");
		btnFilter.setTextColor(Color.WHITE);
		btnFilter.setTextSize(13);
		//点击切换 全部，还是好友
		btnFilter.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The filter button does nothing while either list is loading, so a switch cannot
				// happen in the middle of a load.
				if(isLoadingAll||isLoadingFriend){
				}else{
					if(which_list==LIST_ALL){
						switchToFriendList();//切换到好友的listview
					}else if(which_list==LIST_FRIEND){
						switchToAllList();//切换到全部的listview
					}
				}

			}
		});

		//创建一个处理从服务器获取数据的Handler
		initHandler();
		initTwoParentView();
		initListViewAll();
		initListViewFriend();
		startLoadingAll(true,1);
	}

	/**
	 * Every message first hides the top progress bar, then acts on the list named by which_list
	 * when the message is handled.
	 */
	private void initHandler(){
		handler = new Handler() {
			public void handleMessage(Message msg) {
				topProgressBar.setVisibility(View.GONE);
				switch (msg.what) {
				// Final page: the footer is removed if present and the adapter is given the
				// current vector, so the list ends without a next-page bar.
				case MESSAGE_BIND_DATA_WITHOUT_FOOTER:
					if(which_list==LIST_ALL){
						listView.setVisibility(View.VISIBLE);
						txtViewAllEmpty.setVisibility(View.GONE);
						if (listView.getFooterViewsCount() == 1) {
							listView.removeFooterView(nextPageBar);
						}
						todorAdapter.addData(allTodorsVector);
						isLoadingAll = false;
						if(isRefreshAll)listView.setSelection(0);

					}else if(which_list==LIST_FRIEND){
						friendListView.setVisibility(View.VISIBLE);
						txtViewFriendEmpty.setVisibility(View.GONE);
						if (friendListView.getFooterViewsCount() == 1) {
							friendListView.removeFooterView(nextPageBarFriend);
						}
						friendTodorAdapter.addData(friendTodorsVector);
						isLoadingFriend = false;
						if(isRefreshFriend)friendListView.setSelection(0);

					}
					break;
				// A failed page clears the footer spinner and restores its label so the user can
				// tap it again; the loader has already stepped the page counter back.
				case MESSAGE_NEXT_ERROR:
					if(which_list==LIST_ALL){
						nextpageProgres.setVisibility(View.GONE);
						nextBarTxtView.setText(R.string.nextpage);
						isLoadingAll = false;
					}else if(which_list==LIST_FRIEND){
						nextpageProgresFriend.setVisibility(View.GONE);
						nextBarTxtViewFriend.setText(R.string.nextpage);
						isLoadingFriend = false;
					}
					Toast.makeText(PlaceTodoActivity.this, responseString,Toast.LENGTH_SHORT).show();
					break;
				// Removes the footer, since the requested later page came back with no list.
				case MESSAGE_NO_NEXTPAGE:
					if(which_list==LIST_ALL){
						listView.removeFooterView(nextPageBar);
						isLoadingAll = false;
					}else if(which_list==LIST_FRIEND){
						friendListView.removeFooterView(nextPageBarFriend);
						isLoadingFriend = false;
					}

					Toast.makeText(PlaceTodoActivity.this, "已经是最后一页了",Toast.LENGTH_SHORT).show();
					break;
				// Full page: the footer is shown with its spinner hidden and is added again if an
				// earlier final page or a refresh removed it, then the new data is bound.
				case MESSAGE_BIND_DATA_WITH_FOOTER:
					if(which_list==LIST_ALL){
						nextPageBar.setVisibility(View.VISIBLE);
						nextpageProgres.setVisibility(View.INVISIBLE);
						nextBarTxtView.setText(R.string.nextpage);
						listView.setVisibility(View.VISIBLE);
						txtViewAllEmpty.setVisibility(View.GONE);
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(nextPageBar);
						}
						todorAdapter.addData(allTodorsVector);
						isLoadingAll = false;
						if(isRefreshAll)listView.setSelection(0);

					}else if(which_list==LIST_FRIEND){
						nextPageBarFriend.setVisibility(View.VISIBLE);
						nextpageProgresFriend.setVisibility(View.INVISIBLE);
						nextBarTxtViewFriend.setText(R.string.nextpage);
						friendListView.setVisibility(View.VISIBLE);
						txtViewFriendEmpty.setVisibility(View.GONE);
						if (friendListView.getFooterViewsCount() == 0) {
							friendListView.addFooterView(nextPageBarFriend);
						}
						friendTodorAdapter.addData(friendTodorsVector);
						isLoadingFriend = false;
						if(isRefreshFriend)friendListView.setSelection(0);

					}
					break;
				// Sent after photos are loaded for a range of rows, so the adapter redraws rows
				// that now have a bitmap.
				case IMAGE_FLUSH:
					if(which_list==LIST_ALL){
						todorAdapter.notifyDataSetChanged();
					}else if(which_list==LIST_FRIEND){
						friendTodorAdapter.notifyDataSetChanged();

					}
					break;
				// Shows the empty text when page 1 had no users.
				case MESSAGE_NO_DATA:
					if(which_list==LIST_ALL){
						txtViewAllEmpty.setVisibility(View.VISIBLE);
						isLoadingAll = false;
					}else if(which_list==LIST_FRIEND){
						txtViewFriendEmpty.setVisibility(View.VISIBLE);
						isLoadingFriend = false;
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * The footer bar is attached before setAdapter and starts GONE; the handler makes it visible
	 * only when a page of 20 or more arrives.
	 */
	private void initListViewAll(){
		nextPageBar = LayoutInflater.from(this).inflate(R.layout.next_page,
				null);
		nextBarTxtView = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
		nextpageProgres = (ProgressBar) nextPageBar
				.findViewById(R.id.nextpage_progress);
		nextpageProgres.setVisibility(View.INVISIBLE);
		nextPageBar.setVisibility(View.GONE);

		todorAdapter = new TodorAdapter(PlaceTodoActivity.this);
		listView = (ListView) findViewById(R.id.coupon_listview);
		listView.addFooterView(nextPageBar);
		listView.setAdapter(todorAdapter);

		listView.setVisibility(View.GONE);
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			int lastItem = 0;
			int firstItem = 0;
			int visbleCount = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// firstItem and visbleCount keep the last reported visible range so the idle
				// handler below can work on it.
				lastItem = firstVisibleItem + visibleItemCount - 2;
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Photo work runs only when scrolling stops, no load is running and there is data;
				// one thread runs addUserConcisePhoto on the visible range and then asks for a
				// redraw, and another runs removeUserConcisePhoto on the same range.
				if (!isLoadingAll && scrollState == SCROLL_STATE_IDLE
						&& allTodorsVector != null && allTodorsVector.size() > 0) {

					new Thread(){
						public void run(){
							addUserConcisePhoto(allTodorsVector, firstItem, visbleCount);
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();

					new Thread(){
						public void run(){
							removeUserConcisePhoto(allTodorsVector, firstItem, visbleCount);
						}
					}.start();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> eachAdaper, View arg1,
					int position, long arg3) {
				// getItemAtPosition goes through the ListView, so a position is mapped past any
				// footer before the adapter is asked.
				UserConcise user = (UserConcise) eachAdaper .getItemAtPosition(position);
				Intent intent = IntentUtil.toFriendDetailActivityIntent(PlaceTodoActivity.this, user);
				startActivity(intent);
			}
		});

		nextPageBar.setClickable(true);
		// Shows the spinner and waiting text, then asks for the next page; clicks during a load
		// are ignored.
		nextPageBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLoadingAll) return;
				nextpageProgres.setVisibility(View.VISIBLE);
				nextBarTxtView.setText(R.string.nextpage_waiting);
				getNextPage();
			}
		});
	}

	/**
	 * Same setup as initListViewAll but for the friends list, whose ListView lives inside
	 * friendView.
	 */
	private void initListViewFriend(){
		nextPageBarFriend = LayoutInflater.from(this).inflate(R.layout.next_page,
				null);
		nextBarTxtViewFriend = (TextView) nextPageBarFriend.findViewById(R.id.nextpage_tv);
		nextpageProgresFriend = (ProgressBar) nextPageBarFriend
				.findViewById(R.id.nextpage_progress);
		nextpageProgresFriend.setVisibility(View.INVISIBLE);
		nextPageBarFriend.setVisibility(View.GONE);

		friendListView = (ListView)friendView.findViewById(R.id.coupon_friend_listview);
		friendTodorAdapter = new TodorAdapter(PlaceTodoActivity.this);
		friendListView.addFooterView(nextPageBarFriend);
		friendListView.setAdapter(friendTodorAdapter);

		friendListView.setVisibility(View.GONE);

		nextPageBarFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLoadingFriend) return;
				nextpageProgresFriend.setVisibility(View.VISIBLE);
				nextBarTxtViewFriend.setText(R.string.nextpage_waiting);
				getNextPageFriend();
			}
		});

		friendListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			int lastItem = 0;
			int firstItem = 0;
			int visbleCount = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 2;
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!isLoadingFriend && scrollState == SCROLL_STATE_IDLE
						&& friendTodorsVector != null && friendTodorsVector.size() > 0) {

					new Thread(){
						public void run(){
							addUserConcisePhoto(friendTodorsVector, firstItem, visbleCount);
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();

					new Thread(){
						public void run(){
							removeUserConcisePhoto(friendTodorsVector, firstItem, visbleCount);
						}
					}.start();
				}
			}
		});
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> eachAdaper, View arg1,
					int position, long arg3) {
				UserConcise user = (UserConcise) eachAdaper.getItemAtPosition(position);
				Intent intent = IntentUtil.toFriendDetailActivityIntent(PlaceTodoActivity.this, user);
				startActivity(intent);
			}
		});
	}


	/**
	 * Advances the page counter and loads that page without refresh, so results merge into the
	 * current list. Example: after page 1, a click sets showPageForAll to 2 and fetches page 2; if
	 * that fails, the loader steps it back to 1.
	 */
	private void getNextPage() {
		showPageForAll++;
		if (showPageForAll > 1) {
			startLoadingAll(false,showPageForAll);
		}

	}
	private void getNextPageFriend() {
		showPageForFriend++;
		if (showPageForFriend > 1) {
			startLoadingFriend(false,showPageForFriend);
		}
	}
	/**
	 * The loading flag is set before the worker thread starts.
	 */
	private void startLoadingAll(final boolean isRefresh,final int page){
		isLoadingAll = true;
		new Thread(){
			public void run(){
				getTodorAction(isRefresh,page);
			}
		}.start();
	}

	private void startLoadingFriend(final boolean isRefresh,final int page){
		isLoadingFriend = true;
		new Thread(){
			public void run(){
				getFriendTodorAction(isRefresh,page);
			}
		}.start();
	}

	/**
	 * Runs on a worker thread. An error response sets responseString, sends MESSAGE_NEXT_ERROR and
	 * steps the page back. Page 1 with no list or an empty list sends MESSAGE_NO_DATA. A later
	 * page with no list steps the page back and sends MESSAGE_NO_NEXTPAGE. Otherwise photos for
	 * the new page load on another thread, the vector is replaced or merged, and the page size
	 * decides whether the footer stays.
	 */
	private void getTodorAction(boolean isRefresh,int page) {
		isRefreshAll = isRefresh;
    	if(poiID == null || "".equals(poiID))
    		return;
    	// Asks for one page of this place's users by its page number.
    	String url = "http://api.host.example:" + INFO.HOST_PORT + "/api/poi/show.xml?id="+poiID+"&todors=true&page=" + page;
    	PoiShow poiResult = new PoiShow();
    	Network.getNetwork(this).httpGetUpdate(url, poiResult);
    	if (poiResult.getError() != null) {
			responseString = poiResult.getError().getErrorMessage();
			sendMessage(MESSAGE_NEXT_ERROR, null);
			showPageForAll--;
		} else {
			UserConcises todorsUserConcises = poiResult.getTodors();
			//先判断是否第一页就没有数据
			if(page==1&&(todorsUserConcises==null||todorsUserConcises.getUserConcisees()==null||todorsUserConcises.getUserConcisees().size()<=0)){
				sendMessage(MESSAGE_NO_DATA, null);
			}else if(todorsUserConcises==null||todorsUserConcises.getUserConcisees()==null){
				showPageForAll--;
				if(page==1){
					//说明第一页就没有数据
					sendMessage(MESSAGE_NO_DATA, null);
				}else{
					//这一页没有第好友。
					sendMessage(MESSAGE_NO_NEXTPAGE, null);
				}
			}else{
				final Vector<UserConcise> nextpageVector = todorsUserConcises.getUserConcisees();
				if (nextpageVector == null) {
					if(page==1){
						sendMessage(MESSAGE_NO_DATA, null);
					}else{
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
					}
				} else {
					new Thread() {
						@Override
						public void run() {
							addUserConcisePhoto(nextpageVector, 0,
									nextpageVector.size());
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();

					// A refresh swaps in the new page as the whole list, dropping earlier pages.
					if (isRefreshAll) {
						allTodorsVector = null;
						allTodorsVector = nextpageVector;
					}else{
						// A later page is merged into a copy, skipping null entries and any user
						// whose id is already present. Example: existing ids a, b and new page b,
						// c give a, b, c. An empty later page leaves the list unchanged and, being
						// under 20, removes the footer.
						Vector<UserConcise> merged = new Vector<UserConcise>(allTodorsVector);
						for(int i=0;i<nextpageVector.size();i++){
							UserConcise tempUserConcise = nextpageVector.get(i);
							boolean br = false;
							if(tempUserConcise!=null){
								for(int j=0;j<merged.size();j++){
									if(merged.get(j).getId().equals(tempUserConcise.getId())){
										br = true;
									}
								}
								if(!br){
									merged.add(tempUserConcise);
								}
							}

						}
						allTodorsVector = merged;
					}
					// A page of 20 or more is taken to mean more may follow, so the footer stays;
					// fewer means this was the last page. Example: 20 rows keep the footer, 13
					// remove it.
					if (nextpageVector.size() >= 20) {
						sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);
					} else {
						sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
					}
				}
			}
		}
	}

	/**
	 * Friends version of getTodorAction with the same branches, adding friend=true to the request
	 * and using showPageForFriend and friendTodorsVector; it tests its isRefresh argument
	 * directly.
	 */
	private void getFriendTodorAction(boolean isRefresh,int page) {
		isRefreshFriend = isRefresh;
		if(poiID == null || "".equals(poiID))
    		return;
    	String url = "http://api.host.example:" + INFO.HOST_PORT + "/api/poi/show.xml?id="+poiID+"&todors=true&friend=true&page=" + page;
    	PoiShow poiResult = new PoiShow();

    	Network.getNetwork(this).httpGetUpdate(url, poiResult);

    	if (poiResult.getError() != null) {
			responseString = poiResult.getError().getErrorMessage();
			sendMessage(MESSAGE_NEXT_ERROR, null);
			showPageForFriend--;
		} else {
			UserConcises todorsUserConcises = poiResult.getTodors();
			//先判断是否第一页就没有数据
			if(page==1&&(todorsUserConcises==null||todorsUserConcises.getUserConcisees()==null||todorsUserConcises.getUserConcisees().size()<=0)){
				sendMessage(MESSAGE_NO_DATA, null);
			}else if(todorsUserConcises==null||todorsUserConcises.getUserConcisees()==null){
				showPageForFriend--;
				if(page==1){
					//说明第一页就没有数据
					sendMessage(MESSAGE_NO_DATA, null);
				}else{
					//这一页没有第好友。
					sendMessage(MESSAGE_NO_NEXTPAGE, null);
				}
			}else{
				final Vector<UserConcise> nextpageVector = todorsUserConcises.getUserConcisees();
				if (nextpageVector == null) {
					if(page==1){
						sendMessage(MESSAGE_NO_DATA, null);
					}else{
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
					}
				} else {
					new Thread() {
						@Override
						public void run() {
							addUserConcisePhoto(nextpageVector, 0,
									nextpageVector.size());
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();
					if (isRefresh) {
						friendTodorsVector = null;
						friendTodorsVector = nextpageVector;
					}else{
						Vector<UserConcise> merged = new Vector<UserConcise>(friendTodorsVector);
						for(int i=0;i<nextpageVector.size();i++){
							UserConcise tempUserConcise = nextpageVector.get(i);
							boolean br = false;
							if(tempUserConcise!=null){
								for(int j=0;j<merged.size();j++){
									if(merged.get(j).getId().equals(tempUserConcise.getId())){
										br = true;
									}
								}
								if(!br){
									merged.add(tempUserConcise);
								}

							}
						}
						friendTodorsVector = merged;
					}
					if (nextpageVector.size() >= 20) {
						sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);
					} else {
						sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
					}
				}
			}
		}
	}



	/**
	 * Looks up the two container views and their empty texts; allView and friendView are the views
	 * the filter button swaps.
	 */
	private void initTwoParentView(){
		allView = findViewById(R.id.rl_all_list);
		friendView = findViewById(R.id.rl_friend_list);

		txtViewAllEmpty = (TextView)allView.findViewById(R.id.empty);
		txtViewAllEmpty.setText("还没有人想来");



		txtViewFriendEmpty = (TextView)friendView.findViewById(R.id.empty_friend);
		txtViewFriendEmpty.setText("还没有好友想来");

	}



	/**
	 * Shows the everyone container and hides the friends one; no reload, since the everyone list
	 * already loaded in onCreate.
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

		// The first time, the friends list loads page 1 with isRefresh false, which merges into
		// the empty vector, and the flag is cleared so later switches only swap views.
		if(isFirstLoadFriendList){
			topProgressBar.setVisibility(View.VISIBLE);
			startLoadingFriend(false, 1);
			isFirstLoadFriendList = false;
		}

	}


	/**
	 * Adapter over a Vector set by addData; rows use the friend list item layout with photo,
	 * screen name and time since last visit.
	 */
	public class TodorAdapter extends BaseAdapter {

		private Vector<UserConcise> data;
		private LayoutInflater layoutInflater;

		public TodorAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Keeps the given Vector itself, so the adapter shows whatever vector the handler last
		 * passed in.
		 */
		public void addData(Vector<UserConcise> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public int getCount() {
			// Returns 0 until the first addData, so an unbound list shows no rows.
			if (data == null)
				return 0;
			return data.size();
		}

		public UserConcise getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when offered; each field is set on every call, with a default face,
		 * an empty name and empty tail text when values are missing, so recycled rows never keep
		 * an earlier user's content.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.listitem_friend, null);
			}
			ImageView img = (ImageView) convertView
					.findViewById(R.id.listfriend_iv_pic);
			if (getItem(position).getProfile_image() != null) {
				img.setImageBitmap(getItem(position).getProfile_image());
				img.setVisibility(View.VISIBLE);
			} else {
				img.setImageResource(R.drawable.default_user_face_smaller);
			}

			if (getItem(position).getScreen_name() != null) {
				((TextView) convertView.findViewById(R.id.listfriend_tv_name))
						.setText(getItem(position).getScreen_name());
			} else {
				((TextView) convertView.findViewById(R.id.listfriend_tv_name)).setText("");
			}
			String showTailInf = "";
			if(getItem(position).getVistorTime()!=null){
				// The tail text is the "上次想来: " label followed by SomeUtil's offset for the visit
				// time, or empty when there is no time.
				showTailInf = showTailInf+"上次想来: "+SomeUtil.getTimeOffset(getItem(position).getVistorTime());
			}
			((TextView)convertView.findViewById(R.id.listfriend_tv_address)).setText(showTailInf);

			return convertView;
		}

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Cancels the notification posted under the about layout ID before calling exit.
		case MENU_EXIT:
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
					.cancel(R.layout.about);
			exit();
			break;
		// Refresh applies only to the visible list and is refused with a toast while that list is
		// loading. It removes the footer, reloads page 1 with isRefresh true and resets the
		// counter to 1, so the next footer click asks for page 2.
		case MENU_REFRESH:
			if(which_list == LIST_ALL){
				if (!isLoadingAll) {
					listView.removeFooterView(nextPageBar);
					startLoadingAll(true,1);
					topProgressBar.setVisibility(View.VISIBLE);
					showPageForAll = 1;
				} else {
					Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
				}
			}else if(which_list == LIST_FRIEND){
				//此时是好友
				if(!isLoadingFriend){
					friendListView.removeFooterView(nextPageBarFriend);
					startLoadingFriend(true,1);
					topProgressBar.setVisibility(View.VISIBLE);
					showPageForFriend = 1;
				} else {
					Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
