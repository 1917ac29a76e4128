/*
 * Shows the statuses posted at one place in two paged lists, one for all statuses and one for
 * friends' statuses, and a top-bar filter button switches between them. Each page is fetched on a
 * new thread that builds a request URL from the place id and page number, merges the result into
 * that list's vector and posts a message code. The handler, running on the thread that created it,
 * binds the vector to the adapter and adds or removes the next-page footer. Per-list loading flags
 * block a second request, filter switching and same-list refresh while a load is in flight. Page
 * counters are raised before a request and lowered again on an error or a missing status list.
 */
package com.quarivio.client.kaikai;

import android.app.NotificationManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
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

public class PlaceStatusesActivity extends BaseActivity {

	/**
	 * Message codes the loader and image threads pass to sendMessage; the handler in initHandler
	 * picks its action by these values, so each must stay distinct.
	 */
	public static final int MESSAGE_NEXT_ERROR = 1;
	public static final int MESSAGE_BIND_DATA_WITHOUT_FOOTER = 2;
	public static final int MESSAGE_NO_NEXTPAGE = 3;
	public static final int MESSAGE_BIND_DATA_WITH_FOOTER = 4;
	
	public static final int IMAGE_FLUSH = 5;
	public static final int MESSAGE_NO_DATA = 7;
	/**
	 * Options menu item ids; MENU_REFRESH follows MENU_EXIT so the two never collide.
	 */
	private final static int MENU_EXIT = Menu.FIRST;
	private final static int MENU_REFRESH = MENU_EXIT + 1;

	private View back;
	/**
	 * Error text from the last failed request, written by a loader thread and shown as a toast
	 * when MESSAGE_NEXT_ERROR is handled.
	 */
	private String responseString;
	private Button btnFilter;
	private String poiID;
	private int place_visitor_FirstListItem = 0;
	private ProgressBar nextpageProgres;
	private View nextPageBar;
	private TextView nextBarTxtView;
	private View nextPageBarFriend;
	private ProgressBar nextpageProgresFriend;
	private TextView nextBarTxtViewFriend;
	private ProgressBar topProgressBar;
	private TextView txtViewAllEmpty;
	private TextView txtViewFriendEmpty;

	private StatusListAdapter friendStatusesAdapter;
	private StatusListAdapter statusesAdapter;

	private Vector<Status> allStatusesVector;
	private Vector<Status> friendStatusesVector;

	private ListView listView;
	private ListView friendListView;
	/**
	 * Last page requested for each list, starting at 1; raised before a next-page request and
	 * lowered by the loader when that request returns an error or no status list.
	 */
	private int showPageForAll = 1;
	private int showPageForFriend = 1;
	private static int LIST_ALL = 1;
	private static int LIST_FRIEND = 2;
	/**
	 * Which list is on screen; the handler also uses it to decide which list an incoming message
	 * applies to.
	 */
	private int which_list = LIST_ALL;

	private View allView;
	private View friendView;
	/**
	 * Each loading flag is set from startLoading* until the handler processes a result message,
	 * and guards footer clicks, idle-scroll image work, the filter button and refresh.
	 */
	private boolean isFirstLoadFriendList = true;
	private boolean isLoadingAll = false;
	private boolean isLoadingFriend = false;
	/**
	 * Whether the current request is a refresh; set by the loader thread and read by the handler
	 * to scroll back to the top after binding.
	 */
	private boolean isRefreshAll = false;
	private boolean isRefreshFriend = false;

	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);

		// 取得地点id
		poiID = this.getIntent().getExtras().getString("com.quarivio.client.kaikai.poiID");

		allStatusesVector = new Vector<Status>();
		friendStatusesVector = new Vector<Status>();

		// 各view的初始化
		topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		View waitLoading = findViewById(R.id.nodata_alert1);
		waitLoading.setVisibility(View.GONE);

		// 动态
		TextView title = (TextView) findViewById(R.id.title_name);
		title.setText("所有动态");

		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PlaceStatusesActivity.this.finish();
			}
		});
		btnFilter = (Button) findViewById(R.id.topbar_b_2);
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);
		btnFilter.setText(" 全部    好友  ");
		btnFilter.setTextColor(Color.WHITE);
		btnFilter.setTextSize(13);

		btnFilter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Switching is refused while either list is loading, which keeps which_list
				// unchanged until the pending result message is handled and bound to the list that
				// asked for it.
				if (!isLoadingAll && !isLoadingFriend) {
					if (which_list == LIST_ALL) {
						switchToFriendList();
					} else if (which_list == LIST_FRIEND) {
						switchToAllList();
					}
				}
			}
		});

		// Order matters: initListViewFriend looks up the friend list inside friendView, so
		// initTwoParentView must run first, and the handler must exist before any load can post to
		// it.
		initHandler();
		initTwoParentView();
		initListViewAll();
		initListViewFriend();
		// 载入数据
		startLoadingAll(false, 1);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message, including an image refresh, hides the top progress bar shown for
				// first loads and refreshes.
				topProgressBar.setVisibility(View.GONE);
				switch (msg.what) {
				// First page came back empty: show that list's empty text and release its loading
				// flag.
				case MESSAGE_NO_DATA:
					if (which_list == LIST_ALL) {
						txtViewAllEmpty.setVisibility(View.VISIBLE);
						isLoadingAll = false;
					} else if (which_list == LIST_FRIEND) {
						txtViewFriendEmpty.setVisibility(View.VISIBLE);
						isLoadingFriend = false;
					}
					break;
				case IMAGE_FLUSH:
					if (which_list == LIST_ALL) {
						statusesAdapter.notifyDataSetChanged();
					} else if (which_list == LIST_FRIEND) {
						friendStatusesAdapter.notifyDataSetChanged();
					}
					break;
				// Request failed: reset the footer to its idle state and show the error text
				// stored by the loader.
				case MESSAGE_NEXT_ERROR:
					if (which_list == LIST_ALL) {
						nextpageProgres.setVisibility(View.GONE);
						nextBarTxtView.setText(R.string.nextpage);
						isLoadingAll = false;
					} else if (which_list == LIST_FRIEND) {
						nextpageProgresFriend.setVisibility(View.GONE);
						nextBarTxtViewFriend.setText(R.string.nextpage);
						isLoadingFriend = false;
					}
					Toast.makeText(PlaceStatusesActivity.this, responseString,
							Toast.LENGTH_SHORT).show();
					break;
				// Fewer than 20 statuses arrived, so the list is treated as complete: drop the
				// footer if present and bind the merged vector.
				case MESSAGE_BIND_DATA_WITHOUT_FOOTER:
					if (which_list == LIST_ALL) {
						listView.setVisibility(View.VISIBLE);
						txtViewAllEmpty.setVisibility(View.GONE);
						if (listView.getFooterViewsCount() == 1) {
							listView.removeFooterView(nextPageBar);
						}
						statusesAdapter.setData(allStatusesVector);
						isLoadingAll = false;
						if (isRefreshAll) {
							listView.setSelection(0);
						}
					} else if (which_list == LIST_FRIEND) {
						friendListView.setVisibility(View.VISIBLE);
						txtViewFriendEmpty.setVisibility(View.GONE);
						if (friendListView.getFooterViewsCount() == 1) {
							friendListView.removeFooterView(nextPageBarFriend);
						}
						friendStatusesAdapter.setData(friendStatusesVector);
						isLoadingFriend = false;
						if (isRefreshFriend) {
							friendListView.setSelection(0);
						}
					}

					break;
				// A full page arrived: make sure one footer is attached, reset it to idle, then
				// bind; the count check keeps the same footer from being added twice.
				case MESSAGE_BIND_DATA_WITH_FOOTER:
					if (which_list == LIST_ALL) {
						nextPageBar.setVisibility(View.VISIBLE);
						nextpageProgres.setVisibility(View.INVISIBLE);
						nextBarTxtView.setText(R.string.nextpage);

						listView.setVisibility(View.VISIBLE);
						txtViewAllEmpty.setVisibility(View.GONE);
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(nextPageBar);
						}
						statusesAdapter.setData(allStatusesVector);
						isLoadingAll = false;
						if (isRefreshAll) {
							listView.setSelection(0);
						}
					} else if (which_list == LIST_FRIEND) {
						nextPageBarFriend.setVisibility(View.VISIBLE);
						nextpageProgresFriend.setVisibility(View.INVISIBLE);
						nextBarTxtViewFriend.setText(R.string.nextpage);

						friendListView.setVisibility(View.VISIBLE);
						txtViewFriendEmpty.setVisibility(View.GONE);
						if (friendListView.getFooterViewsCount() == 0) {
							friendListView.addFooterView(nextPageBarFriend);
						}

						friendStatusesAdapter.setData(friendStatusesVector);
						isLoadingFriend = false;
						if (isRefreshFriend) {
							friendListView.setSelection(0);
						}
					}
					break;
				// A later page had no status list: remove the footer so no further pages can be
				// requested.
				case MESSAGE_NO_NEXTPAGE:
					if (which_list == LIST_ALL) {
						listView.removeFooterView(nextPageBar);
						isLoadingAll = false;
					} else if (which_list == LIST_FRIEND) {
						friendListView.removeFooterView(nextPageBarFriend);
						isLoadingFriend = false;
					}

					Toast.makeText(PlaceStatusesActivity.this, "已经是最后一页了",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}

	private void initListViewAll() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The footer is inflated without a parent and attached before setAdapter; it stays hidden
		// until a full page makes it visible.
		nextPageBar = (View) inflater.inflate(R.layout.next_page, null);
		nextBarTxtView = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
		nextpageProgres = (ProgressBar) nextPageBar
				.findViewById(R.id.nextpage_progress);
		nextpageProgres.setVisibility(View.INVISIBLE);
		nextPageBar.setVisibility(View.GONE);

		statusesAdapter = new StatusListAdapter(this);

		listView = (ListView) findViewById(R.id.coupon_listview);
		listView.addFooterView(nextPageBar);
		listView.setAdapter(statusesAdapter);
		listView.setVisibility(View.GONE);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem = 0;
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 2;
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;
			}

			// When scrolling stops on a non-empty list, one thread calls addPhoto for the visible
			// range and then asks for a redraw, while another calls removePhoto on the same range;
			// both read the range last recorded by onScroll.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!isLoadingAll
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& allStatusesVector != null
						&& allStatusesVector.size() > 0) {
					new Thread() {
						public void run() {
							addPhoto(allStatusesVector, firstItem, visbleCount);
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();
					new Thread() {
						public void run() {
							removePhoto(allStatusesVector, firstItem,
									visbleCount);
						}
					}.start();
				}
			}
		});
		listView.setOnItemClickListener(new StatusOnItemClickListener(this));

		// 加载下一页的监听器
		nextPageBar.setClickable(true);
		nextPageBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Taps are ignored while a page is loading so the page counter is not advanced
				// twice.
				if (isLoadingAll) {
					return;
				}
				nextpageProgres.setVisibility(View.VISIBLE);
				nextBarTxtView.setText(R.string.nextpage_waiting);
				getNextPage();
			}
		});
	}

	private void initListViewFriend() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Same setup as the all-statuses list, except the list view is looked up inside friendView
		// rather than the whole layout.
		nextPageBarFriend = (View) inflater.inflate(R.layout.next_page, null);
		nextBarTxtViewFriend = (TextView) nextPageBarFriend
				.findViewById(R.id.nextpage_tv);
		nextpageProgresFriend = (ProgressBar) nextPageBarFriend
				.findViewById(R.id.nextpage_progress);
		nextpageProgresFriend.setVisibility(View.INVISIBLE);
		nextPageBarFriend.setVisibility(View.GONE);

		friendListView = (ListView) friendView
				.findViewById(R.id.coupon_friend_listview);

		friendStatusesAdapter = new StatusListAdapter(this);

		friendListView.addFooterView(nextPageBarFriend);

		friendListView.setAdapter(friendStatusesAdapter);
		friendListView.setVisibility(View.GONE);

		// 加载下一页的监听器
		nextPageBarFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLoadingFriend) {
					return;
				}
				nextpageProgresFriend.setVisibility(View.VISIBLE);
				nextBarTxtViewFriend.setText(R.string.nextpage_waiting);
				getNextPageFriend();
			}
		});
		// 设定滑动监听器
		friendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem = 0;
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 2;
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (!isLoadingFriend
						&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& friendStatusesVector != null
						&& friendStatusesVector.size() > 0) {
					new Thread() {
						public void run() {
							addPhoto(friendStatusesVector, firstItem,
									visbleCount);
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();
					new Thread() {
						public void run() {
							removePhoto(friendStatusesVector, firstItem,
									visbleCount);
						}
					}.start();
				}
			}
		});
		friendListView
				.setOnItemClickListener(new StatusOnItemClickListener(this));
	}

	private void getNextPage() {
		// The counter is raised before the request; for example, after page 1 it becomes 2 and
		// page 2 is fetched, and the loader lowers it back to 1 if that request fails.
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

	private void startLoadingAll(final boolean isRefresh, final int page) {
		// The list is marked busy on the calling thread before the worker starts, so a second tap
		// or refresh is rejected at once; only the handler clears the flag.
		isLoadingAll = true;
		new Thread() {
			public void run() {
				getTodorAction(isRefresh, page);
			}
		}.start();
	}

	private void startLoadingFriend(final boolean isRefresh, final int page) {
		isLoadingFriend = true;
		new Thread() {
			public void run() {
				getFriendTodorAction(isRefresh, page);
			}
		}.start();
	}

	// 取得地点的所有动态
	private void getTodorAction(boolean isRefresh, final int page) {
		// Runs on a worker thread: the blocking HTTP call and the merge happen here, and results
		// reach the UI only through sendMessage.
		isRefreshAll = isRefresh;
		if (poiID == null || "".equals(poiID)) {
			return;
		}
		// Example: place id 42 and page 3 give a request for
		// /api/poi/show.xml?id=42&status=true&page=3 on port INFO.HOST_PORT.
		final String url = "http://api.host.example:" + INFO.HOST_PORT
				+ "/api/poi/show.xml?id=" + poiID + "&status=true" + "&page="
				+ page;
		PoiShow poiShow = new PoiShow();
		// The response is read back from poiShow after this call, as either an error or a status
		// list.
		Network.getNetwork(PlaceStatusesActivity.this).httpGetUpdate(url,
				poiShow);

		// On failure the page counter is stepped back, so the next footer tap asks for the same
		// page again.
		if (poiShow.getError() != null) {
			responseString = poiShow.getError().getErrorMessage();
			sendMessage(MESSAGE_NEXT_ERROR, null);
			showPageForAll--;
		} else {
			Statuses statuses = poiShow.getStatuses();
			// 用户没有任何消息
			if (page == 1
					&& (statuses == null || statuses.getStatuses() == null || statuses
							.getStatuses().size() <= 0)) {
				sendMessage(MESSAGE_NO_DATA, null);
			}
			// 取得了动态数据
			else if (statuses != null && statuses.getStatuses() != null) {
				final Vector<Status> nextpageVector = statuses.getStatuses();
				if (nextpageVector == null) {
					if (page == 1) {
						sendMessage(MESSAGE_NO_DATA, null);
					} else {
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
					}
				} else {
					// Photos for the whole new page are loaded on a separate thread so binding the
					// text is not delayed; a redraw is requested once addPhoto returns.
					new Thread() {
						public void run() {
							addPhoto(nextpageVector, 0, nextpageVector.size());
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();

					// A refresh drops the accumulated list and adopts the new page's vector
					// itself; later pages are merged into a copy that the handler then binds.
					if (isRefreshAll) {
						allStatusesVector = null;
						allStatusesVector = nextpageVector;
					} else {
						allStatusesVector = new Vector<Status>(allStatusesVector);
						for (int i = 0; i < nextpageVector.size(); i++) {
							Status tempUserConcise = nextpageVector.get(i);
							boolean br = false;
							if (tempUserConcise != null) {
								// Duplicate check by id: each new entry is compared with every
								// entry held at that point, so an entry repeated across pages is
								// added only once, and null entries are skipped.
								for (int j = 0; j < allStatusesVector.size(); j++) {
									if (allStatusesVector.get(j).getId()
											.equals(tempUserConcise.getId())) {
										br = true;
									}
								}
								if (!br) {
									allStatusesVector.add(tempUserConcise);
								}
							}
						}
					}
					// 满20条时可能还有下一页
					if (nextpageVector.size() >= 20) {
						sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);
					} else {
						sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
					}
				}
			} else {
				// Statuses or its list was missing on a later page: step the counter back and
				// report that there is no next page.
				showPageForAll--;
				if (page == 1) {
					sendMessage(MESSAGE_NO_DATA, null);
				} else {
					sendMessage(MESSAGE_NO_NEXTPAGE, null);
				}
			}
		}

	}

	// 取得地点，我的朋友的动态
	private void getFriendTodorAction(boolean isRefresh, final int page) {
		// Same flow as getTodorAction, with friend=true in the query and the friend vector, flags
		// and counter.
		isRefreshFriend = isRefresh;
		if (poiID == null || "".equals(poiID)) {
			return;
		}
		final String url = "http://api.host.example:" + INFO.HOST_PORT
				+ "/api/poi/show.xml?id=" + poiID + "&status=true&friend=true"
				+ "&page=" + page;
		PoiShow poiShow = new PoiShow();
		Network.getNetwork(PlaceStatusesActivity.this).httpGetUpdate(url,
				poiShow);
		if (poiShow.getError() != null) {
			responseString = poiShow.getError().getErrorMessage();
			sendMessage(MESSAGE_NEXT_ERROR, null);
			showPageForFriend--;
		} else {
			Statuses statuses = poiShow.getStatuses();
			// 用户没有任何消息
			if (page == 1
					&& (statuses == null || statuses.getStatuses() == null || statuses
							.getStatuses().size() <= 0)) {
				sendMessage(MESSAGE_NO_DATA, null);
			} 
			// 取得了动态数据
			else if (statuses != null && statuses.getStatuses() != null) {
				final Vector<Status> nextpageVector = statuses.getStatuses();
				if (nextpageVector == null) {
					if (page == 1) {
						sendMessage(MESSAGE_NO_DATA, null);
					} else {
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
					}
				} else {
					new Thread() {
						public void run() {
							addPhoto(nextpageVector, 0, nextpageVector.size());
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();

					// Uses the parameter directly; it holds the same value just stored in
					// isRefreshFriend.
					if (isRefresh) {
						friendStatusesVector = null;
						friendStatusesVector = nextpageVector;
					} else {
						friendStatusesVector = new Vector<Status>(friendStatusesVector);
						for (int i = 0; i < nextpageVector.size(); i++) {
							Status tempUserConcise = nextpageVector.get(i);
							boolean br = false;
							if (tempUserConcise != null) {
								for (int j = 0; j < friendStatusesVector.size(); j++) {
									if (friendStatusesVector.get(j).getId()
											.equals(tempUserConcise.getId())) {
										br = true;
									}
								}
								if (!br) {
									friendStatusesVector.add(tempUserConcise);
								}
							}
						}
					}
					// 满20条时可能还有下一页
					if (nextpageVector.size() >= 20) {
						sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);
					} else {
						sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
					}
				}
			} else {
				showPageForFriend--;
				if (page == 1) {
					sendMessage(MESSAGE_NO_DATA, null);
				} else {
					sendMessage(MESSAGE_NO_NEXTPAGE, null);
				}
			}
		}
	}

	/**
	 * Both containers and their empty-state texts are looked up here; initListViewFriend depends
	 * on friendView being set first.
	 */
	private void initTwoParentView() {
		allView = findViewById(R.id.rl_all_list);
		friendView = findViewById(R.id.rl_friend_list);

		txtViewAllEmpty = (TextView) allView.findViewById(R.id.empty);
		txtViewAllEmpty.setText("还没有动态");
		txtViewFriendEmpty = (TextView) friendView
				.findViewById(R.id.empty_friend);
		txtViewFriendEmpty.setText("还没有好友动态");
	}

	private void switchToAllList() {
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);
		which_list = LIST_ALL;
		allView.setVisibility(View.VISIBLE);
		friendView.setVisibility(View.GONE);
	}

	private void switchToFriendList() {
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_friends);
		which_list = LIST_FRIEND;
		allView.setVisibility(View.GONE);
		friendView.setVisibility(View.VISIBLE);
		// 第一次点击"好友"才需要加载listview
		if (isFirstLoadFriendList) {
			topProgressBar.setVisibility(View.VISIBLE);
			startLoadingFriend(false, 1);
			isFirstLoadFriendList = false;
		}

	}

	// 菜单实现：刷新
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the refresh item is added to the menu here.
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(
				R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EXIT:
			// Cancels the notification whose id is R.layout.about, then calls exit().
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(R.layout.about);
			exit();
			break;
		case MENU_REFRESH:
			// Refresh applies to the visible list only: the footer is removed, page 1 is requested
			// with the refresh flag so the held list is replaced rather than merged, and the
			// counter is reset to 1. The worker receives page 1 as an argument, so resetting the
			// counter after starting it does not change the request.
			if (which_list == LIST_ALL) {
				if (!isLoadingAll) {
					listView.removeFooterView(nextPageBar);
					startLoadingAll(true, 1);
					topProgressBar.setVisibility(View.VISIBLE);
					showPageForAll = 1;
				} else {
					Toast.makeText(PlaceStatusesActivity.this, "正在加载中...",
							Toast.LENGTH_SHORT).show();
				}
			} else if (which_list == LIST_FRIEND) {
				if (!isLoadingFriend) {
					friendListView.removeFooterView(nextPageBarFriend);
					startLoadingFriend(true, 1);
					topProgressBar.setVisibility(View.VISIBLE);
					showPageForFriend = 1;
				} else {
					Toast.makeText(PlaceStatusesActivity.this, "正在加载中...",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
