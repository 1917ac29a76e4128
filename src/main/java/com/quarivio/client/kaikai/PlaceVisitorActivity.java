/*
 * Shows the visitors of one place, identified by the poiID intent extra, in two paged lists: all
 * visitors and friend visitors, with the top-bar filter button switching between them. Each page
 * is loaded on a new thread: it is requested through Network into a PoiShow, and the returned
 * users are merged by id into that list's vector. The thread then sends a message type, and the
 * Handler built in initHandler acts on it on the UI thread to bind the adapter, toggle the
 * next-page footer, show the empty text or toast an error. The isLoadingAll and isLoadingFriend
 * flags are set before each load and cleared by the handler; the filter button and the refresh
 * menu item do nothing while a flag is set. The friend list is fetched only the first time it is
 * shown, and avatars are loaded on extra threads when scrolling stops.
 */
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

/**
 * Extends BaseActivity, which supplies the handler field and the sendMessage and exit methods used
 * below.
 */
public class PlaceVisitorActivity extends BaseActivity {

	// handler 消息类型
	public static final int MESSAGE_NEXT_ERROR = 1;
	/**
	 * Message types passed from the loader threads to the handler. WITH_FOOTER is sent when a page
	 * returned at least 20 users, so another page may exist; WITHOUT_FOOTER is sent when it
	 * returned fewer.
	 */
	public static final int MESSAGE_BIND_DATA_WITHOUT_FOOTER = 2;
	public static final int MESSAGE_NO_NEXTPAGE = 3;
	public static final int MESSAGE_BIND_DATA_WITH_FOOTER = 4;
	public static final int IMAGE_FLUSH = 5;
	public static final int MESSAGE_NO_DATA = 7;

	/**
	 * Both lists' scroll listeners write this, so it holds the first visible position of whichever
	 * list scrolled last.
	 */
	private int place_visitor_FirstListItem = 0;// 第一个可见item的位置
	/**
	 * Page counters start at 1. Each is incremented before the next page is requested, and
	 * decremented on the loader thread when the request returns an error or no visitor set. The
	 * refresh menu item resets it to 1.
	 */
	private int showPageForAll = 1;
	private int showPageForFriend = 1;// 显示第几页用
	// 所有访客
	private ListView listView;
	private VisitorAdapter visitorAdapter;
	/**
	 * Users from every page loaded so far for the all list. After each page it is replaced by a
	 * newly merged vector, which the handler then hands to the adapter.
	 */
	private Vector<UserConcise> allVisitorsVector;
	private TextView nextBarTxtView;// “下一页”bar文字
	private ProgressBar nextpageProgres;// “下一页”bar的progress
	private View nextPageBar;// “下一页”的bar
	// 好友访客
	private ListView friendListView;
	private VisitorAdapter friendVisitorAdapter;
	private Vector<UserConcise> friendVisitorsVector;
	private TextView nextBarTxtViewFriend;// “下一页”bar文字
	private ProgressBar nextpageProgresFriend;// “下一页”bar的progress
	private View nextPageBarFriend;// “下一页”的bar
	private TextView txtViewAllEmpty;// 为空的提示
	private TextView txtViewFriendEmpty;// 为空的提示

	/**
	 * The handler reads this when a message arrives, not when the load started, to pick which
	 * list's widgets and flags the message applies to. The filter button refuses to switch while
	 * either load flag is set, which keeps the two in step.
	 */
	private int which_list;// 正在显示哪个列表,1：全部列表，2：好友列表
	private static int LIST_ALL = 1;
	private static int LIST_FRIEND = 2;

	/**
	 * Set on the loader thread from the PoiShow error and shown in the toast for
	 * MESSAGE_NEXT_ERROR.
	 */
	private String responseString;
	private ProgressBar topProgressBar;
	private String poiID;
	// 分页的两个view
	private View allView;
	private View friendView;
	// 过滤的按钮
	private Button btnFilter;
	// 加载状态标志
	private boolean isFirstLoadFriendList;
	private boolean isLoadingAll;
	private boolean isLoadingFriend;
	private boolean isRefreshAll;
	private boolean isRefreshFriend;
	
	/**
	 * Order matters here: initTwoParentView must run before initListViewFriend, which looks up the
	 * friend ListView inside friendView. The handler and both list views must also exist before
	 * startLoadingAll's thread can post results.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		((TextView) findViewById(R.id.title_name)).setText("访客");
		
		which_list=LIST_ALL;
		isFirstLoadFriendList = true;
		isLoadingAll = false;
		isLoadingFriend = false;
		isRefreshAll = false;
		isRefreshFriend = false;
		
		// When poiID is null or empty, both loader methods make no request and send no message.
		Bundle bundle = this.getIntent().getExtras();
		poiID = bundle.getString("com.quarivio.client.kaikai.poiID");
		allVisitorsVector = new Vector<UserConcise>();
		friendVisitorsVector = new Vector<UserConcise>();
		topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		// Hides the layout's own no-data alert; this screen shows the empty texts set up in
		// initTwoParentView instead.
		findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
		// back button
		View back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		// filter button ，上面的切换按钮
		btnFilter = (Button) findViewById(R.id.topbar_b_2);
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);
		btnFilter.setText(" 全部    好友  ");
		btnFilter.setTextColor(Color.WHITE);
		btnFilter.setTextSize(13);
		// Toggles between the two lists only when neither list is loading.
		btnFilter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!isLoadingAll && !isLoadingFriend) {
					if (which_list == LIST_ALL) {
						switchToFriendList();
					} else if (which_list == LIST_FRIEND) {
						switchToAllList();
					}
				}
			}
		});
		// 处理发消息的handler
		initHandler();
		// 初始化两个parentView
		initTwoParentView();
		// 全部访客
		initListViewAll();
		// 好友访客
		initListViewFriend();
		startLoadingAll(false, 1);
	}

	/**
	 * 初始化handler
	 */
	private void initHandler() {
		// Runs on the UI thread that creates it. Every message first hides the top progress bar,
		// then acts on the list chosen by which_list.
		handler = new Handler() {
			public void handleMessage(final Message msg) {
				topProgressBar.setVisibility(View.GONE);// 隐藏顶部进度条
				switch (msg.what) {
				case MESSAGE_NO_DATA:
					if(which_list == LIST_ALL){
						txtViewAllEmpty.setVisibility(View.VISIBLE);// 显示空
						isLoadingAll=false;
					}else if(which_list == LIST_FRIEND){
						txtViewFriendEmpty.setVisibility(View.VISIBLE);// 显示空
						isLoadingFriend=false;
					}
					
					break;
				case IMAGE_FLUSH:// 刷新图片，用来显示用户头像等
					if (which_list == LIST_ALL) {
						visitorAdapter.notifyDataSetChanged();
					}else if(which_list == LIST_FRIEND){
						friendVisitorAdapter.notifyDataSetChanged();
					}
					break;
				// Re-adds the footer if a refresh or a last-page message removed it. It then binds
				// the adapter to the whole accumulated vector, not just the new page.
				case MESSAGE_BIND_DATA_WITH_FOOTER:// 有下一页，就限制20条了！！
					if (which_list == LIST_ALL) {
						nextPageBar.setVisibility(View.VISIBLE);
						nextpageProgres.setVisibility(View.INVISIBLE);
						nextBarTxtView.setText(R.string.nextpage);
						listView.setVisibility(View.VISIBLE);
						txtViewAllEmpty.setVisibility(View.GONE);
						// Each list has only this one footer, so a count of 0 means the next-page
						// bar has been removed.
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(nextPageBar);
						}
						visitorAdapter.addData(allVisitorsVector);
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
						friendVisitorAdapter.addData(friendVisitorsVector);
						isLoadingFriend = false;
						if (isRefreshFriend) {
							friendListView.setSelection(0);
						}
					}
					break;
				// A short page hides the footer for good until a refresh or a later full page
				// re-adds it.
				case MESSAGE_BIND_DATA_WITHOUT_FOOTER:// 没有下一页了 
					if (which_list == LIST_ALL) {
						listView.setVisibility(View.VISIBLE);
						txtViewAllEmpty.setVisibility(View.GONE);
						if (listView.getFooterViewsCount() == 1) {
							listView.removeFooterView(nextPageBar);
						}
						visitorAdapter.addData(allVisitorsVector);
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
						friendVisitorAdapter.addData(friendVisitorsVector);
						isLoadingFriend = false;
						if (isRefreshFriend) {
							friendListView.setSelection(0);
						}
					}// end which_list
					break;
				// The loader thread has already decremented the page counter, so the next tap
				// retries the same page. For example, the counter goes to 2 for the request, drops
				// back to 1 on error, and the next tap asks for page 2 again.
				case MESSAGE_NEXT_ERROR:// 获取下一页时有错误
					if (which_list == LIST_ALL) {
						nextpageProgres.setVisibility(View.GONE);
						nextBarTxtView.setText(R.string.nextpage);
						isLoadingAll = false;
					} else if (which_list == LIST_FRIEND) {
						nextpageProgresFriend.setVisibility(View.GONE);
						nextBarTxtViewFriend.setText(R.string.nextpage);
						isLoadingFriend = false;
					}
					Toast.makeText(PlaceVisitorActivity.this, responseString, Toast.LENGTH_SHORT).show();
					break;
				// Sent when a later page comes back without a visitor set. Removing the footer
				// stops further page requests on that list.
				case MESSAGE_NO_NEXTPAGE:// 已经到了最后一页
					if (which_list == LIST_ALL) {
						listView.removeFooterView(nextPageBar);
						isLoadingAll = false;
					} else if (which_list == LIST_FRIEND) {
						friendListView.removeFooterView(nextPageBarFriend);
						isLoadingFriend = false;
					}
					Toast.makeText(PlaceVisitorActivity.this, "已经是最后一页了",Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}
	/**
	 * 初始化打开时第一个页面
	 */
	private void initListViewAll() {
		// listView all
		nextPageBar = LayoutInflater.from(PlaceVisitorActivity.this).inflate(R.layout.next_page, null);
		nextBarTxtView = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
		nextpageProgres = (ProgressBar) nextPageBar.findViewById(R.id.nextpage_progress);
		nextpageProgres.setVisibility(View.INVISIBLE);
		nextPageBar.setVisibility(View.GONE);
		visitorAdapter = new VisitorAdapter(this);
		listView = (ListView) findViewById(R.id.coupon_listview);
		listView.addFooterView(nextPageBar);
		listView.setAdapter(visitorAdapter);
		listView.setVisibility(View.GONE);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动位置
			int lastItem = 0;
			int firstItem = 0;
			int visbleCount = 0;

			// Records the visible window: firstVisibleItem and visibleItemCount. The idle handler
			// below uses them as the start index and count into the visitor vector.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 2;
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动时才加载图片
				if (!isLoadingAll && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (allVisitorsVector != null && allVisitorsVector.size() > 0) {
						// 给图片
						new Thread() {
							public void run() {
								addUserConcisePhoto(allVisitorsVector, firstItem, visbleCount);
								sendMessage(IMAGE_FLUSH, null);
							}
						}.start();
						// 把前面的清掉
						new Thread() {
							public void run() {
								removeUserConcisePhoto(allVisitorsVector, firstItem, visbleCount);
							}
						}.start();
					}// end adapter not null
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> eachAdaper, View view, int position, long id) {
				// The clicked row's UserConcise is read through the ListView and passed to the
				// friend detail screen.
				UserConcise userConcise = (UserConcise) eachAdaper.getItemAtPosition(position);
				Intent intent = IntentUtil.toFriendDetailActivityIntent(PlaceVisitorActivity.this, userConcise);
				startActivity(intent);
			}
		});
		// The footer handles its own clicks. The loading check stops a second tap from advancing
		// the page counter while a page is still being fetched.
		nextPageBar.setClickable(true);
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
	 * 初始化好友列表
	 */
	private void initListViewFriend() {
		// listView friend
		nextPageBarFriend = LayoutInflater.from(PlaceVisitorActivity.this).inflate(R.layout.next_page, null);
		nextBarTxtViewFriend = (TextView) nextPageBarFriend.findViewById(R.id.nextpage_tv);
		nextpageProgresFriend = (ProgressBar) nextPageBarFriend.findViewById(R.id.nextpage_progress);
		nextpageProgresFriend.setVisibility(View.INVISIBLE);
		nextPageBarFriend.setVisibility(View.GONE);
		// Looked up inside friendView, which initTwoParentView must set first.
		friendListView = (ListView) friendView.findViewById(R.id.coupon_friend_listview);

		friendVisitorAdapter = new VisitorAdapter(this);
		friendListView.addFooterView(nextPageBarFriend);
		friendListView.setAdapter(friendVisitorAdapter);
		friendListView.setVisibility(View.GONE);
		nextPageBarFriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLoadingFriend) return;
				nextpageProgresFriend.setVisibility(View.VISIBLE);
				nextBarTxtViewFriend.setText(R.string.nextpage_waiting);
				getNextPageFriend();
			}
		});

		friendListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// 滚动位置
			int lastItem = 0;
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {				
				lastItem = firstVisibleItem + visibleItemCount - 2;
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 停止滚动时才加载图片
				if (!isLoadingFriend && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (friendVisitorsVector != null && friendVisitorsVector.size() > 0) {
						// 给图片
						new Thread() {
							public void run() {
								addUserConcisePhoto(friendVisitorsVector, firstItem, visbleCount);
								sendMessage(IMAGE_FLUSH, null);
							}
						}.start();
						// 把前面的清掉
						new Thread() {
							public void run() {
								removeUserConcisePhoto(friendVisitorsVector, firstItem, visbleCount);
							}
						}.start();
					}// end adapter not null
				}
			}
		});

		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> eachAdaper, View view, int position, long id) {
				UserConcise userConcise = (UserConcise) eachAdaper.getItemAtPosition(position);
				Intent intent = IntentUtil.toFriendDetailActivityIntent(PlaceVisitorActivity.this, userConcise);
				startActivity(intent);
			}
		});
	}
	/**
	 * 获取下一页
	 */
	private void getNextPage() {
		// Advances the counter before the request. From page 1, a tap requests page 2, and the
		// loader sets the counter back to 1 if that request fails.
		this.showPageForAll++;
		if (showPageForAll > 1) {// 就只可能大于1，保险而已
			startLoadingAll(false, this.showPageForAll);
		}
	}
	/**
	 * 获取下一页
	 */
	private void getNextPageFriend() {
		this.showPageForFriend++;
		if (showPageForFriend > 1) {// 就只可能大于1，保险而已
			startLoadingFriend(false, this.showPageForFriend);
		}
	}

	/**
	 * 开始加载数据
	 * 
	 * @param isRefresh
	 *            是否刷新
	 * @param doPage
	 *            页数
	 */
	private void startLoadingAll(final boolean isRefresh, final int doPage) {
		// The flag is set on the calling UI thread before the thread starts, so a tap or refresh
		// that comes in the meantime already sees it.
		isLoadingAll = true;
		new Thread() {
			public void run() {
				getTodorAction(isRefresh, doPage);
			}
		}.start();
	}
	/**
	 * 开始加载好友数据
	 * 
	 * @param isRefresh
	 *            是否刷新
	 * @param doPage
	 *            页数
	 */
	private void startLoadingFriend(final boolean isRefresh, final int doPage) {
		isLoadingFriend = true;
		new Thread() {
			public void run() {
				getFriendTodorAction(isRefresh, doPage);
			}
		}.start();
	}
	/**
	 * 得到访客信息数据
	 * 
	 * @param isRefresh
	 * @param doPage
	 */
	private void getTodorAction(boolean isRefresh, int doPage) {
		// Runs on a background thread. It fetches one page, replaces or merges the all-visitors
		// vector, and reports the outcome by message type; only the handler touches the adapter
		// afterwards.
		final Vector<UserConcise> nextpageVector;
		isRefreshAll = isRefresh;
		if (poiID != null && !"".equals(poiID)) {
			// poi/show
			String url = "http://api.host.example:" + INFO.HOST_PORT + "/api/poi/show.xml?id=" + poiID + "&visitors=true&page=" + doPage;
			PoiShow poiShow = new PoiShow();
			Network.getNetwork(this).httpGetUpdate(url, poiShow);
			// 读取信息
			if (poiShow.getError() != null) {
				responseString = poiShow.getError().getErrorMessage();// 得到错误信息
				sendMessage(MESSAGE_NEXT_ERROR, null);
				// 失败了-1
				showPageForAll--;
			} else {
				UserConcises visitorsUserConcises = poiShow.getVisitors();
				// An empty or missing list on page 1 means the place has no visitors. On a later
				// page, a present but empty list falls through to the bind branch below and adds
				// no users.
				if (doPage == 1 && (visitorsUserConcises == null || visitorsUserConcises.getUserConcisees() == null || visitorsUserConcises.getUserConcisees().size() <= 0)) {
					// 第一页就为空，显示空提示
					sendMessage(MESSAGE_NO_DATA, null);
				} else if (visitorsUserConcises != null && visitorsUserConcises.getUserConcisees() != null) {
					nextpageVector = visitorsUserConcises.getUserConcisees();

					if (nextpageVector == null) {
						if (doPage == 1) {
							// 第一页就为空，显示空提示
							sendMessage(MESSAGE_NO_DATA, null);
						} else
							sendMessage(MESSAGE_NO_NEXTPAGE, null);
					} else {
						// 在独立线程中增加用户小头像
						new Thread() {
							public void run() {
								addUserConcisePhoto(nextpageVector, 0, nextpageVector.size());
								sendMessage(IMAGE_FLUSH, null);
							}
						}.start();
						// 数据
						if (isRefreshAll) {
							this.allVisitorsVector = null;
							this.allVisitorsVector = nextpageVector;
						} else {
							// Builds a new vector rather than appending, so the vector the adapter
							// holds is not changed from this thread. A user whose id is already
							// present is skipped: existing ids [3,5] plus page [5,8,8] give
							// [3,5,8].
							final Vector<UserConcise> merged = new Vector<UserConcise>(allVisitorsVector);
							// 拚数据，按id去重
							for (int i = 0; i < nextpageVector.size(); i++) {
								UserConcise tempUserConcise = nextpageVector.get(i);
								boolean br = false;// 标记这条是否已存在，去重
								if (tempUserConcise != null) {
									// 放到数组最后
									for (int j = 0; j < merged.size(); j++) {
										if (merged.get(j).getId().equals(tempUserConcise.getId())) {
											br = true;
										}
									}
									if (!br)
										merged.add(tempUserConcise);
								}
							}
							allVisitorsVector = merged;
						}
						// 有足够的二十条的数据，显示下一页
						if (nextpageVector.size() >= 20) {
							sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);
						} else {
							sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
						}
					}// end nextpagevector 不空
				} else {// 没有数据
					// Reached when a later page has no visitor set. The counter is stepped back so
					// that page can be requested again.
					this.showPageForAll--;
					if (doPage == 1) {
						// 第一页就为空，显示空提示
						sendMessage(MESSAGE_NO_DATA, null);
					} else
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
				}
			}
		}
	}
	/**
	 * 得到好友访客信息数据
	 * 
	 * @param isRefresh
	 * @param doPage
	 */
	private void getFriendTodorAction(boolean isRefresh, int doPage) {
		// Same flow as getTodorAction, but for the friend list. The request adds a friend flag and
		// uses the friend vector, counter and refresh flag.
		final Vector<UserConcise> nextpageVector;
		isRefreshFriend = isRefresh;
		if (poiID != null && !"".equals(poiID)) {
			// poi/show
			String url = "http://api.host.example:" + INFO.HOST_PORT + "/api/poi/show.xml?id=" + poiID + "&visitors=true&friend=true&page=" + doPage;
			PoiShow poiShow = new PoiShow();
			Network.getNetwork(this).httpGetUpdate(url, poiShow);
			// 读取信息
			if (poiShow.getError() != null) {
				responseString = poiShow.getError().getErrorMessage();// 得到错误信息
				sendMessage(MESSAGE_NEXT_ERROR, null);
				// 失败了-1
				showPageForFriend--;
			} else {
				UserConcises visitorsUserConcises = poiShow.getVisitors();
				if (doPage == 1 && (visitorsUserConcises == null || visitorsUserConcises.getUserConcisees() == null || visitorsUserConcises.getUserConcisees().size() <= 0)) {
					sendMessage(MESSAGE_NO_DATA, null);
				}else if (visitorsUserConcises != null && visitorsUserConcises.getUserConcisees() != null) {
					nextpageVector = visitorsUserConcises.getUserConcisees();
					if (nextpageVector == null) {
						if (doPage == 1) {
							sendMessage(MESSAGE_NO_DATA, null);
						} else
							sendMessage(MESSAGE_NO_NEXTPAGE, null);
					} else {
						// 在独立线程中增加用户小头像
						new Thread() {
							public void run() {
								addUserConcisePhoto(nextpageVector, 0, nextpageVector.size());
								sendMessage(IMAGE_FLUSH, null);
							}
						}.start();
						// 数据
						if (isRefresh) {
							this.friendVisitorsVector = null;
							this.friendVisitorsVector = nextpageVector;
						} else {
							final Vector<UserConcise> merged = new Vector<UserConcise>(friendVisitorsVector);
							// 拚数据，按id去重
							for (int i = 0; i < nextpageVector.size(); i++) {
								UserConcise tempUserConcise = nextpageVector.get(i);
								boolean br = false;// 标记这条是否已存在，去重
								if (tempUserConcise != null) {
									// 放到数组最后
									for (int j = 0; j < merged.size(); j++) {
										if (merged.get(j).getId().equals(tempUserConcise.getId())) {
											br = true;
										}
									}
									if (!br)
										merged.add(tempUserConcise);
								}
							}
							friendVisitorsVector = merged;
						}
						// 有足够的二十条的数据，显示下一页
						if (nextpageVector.size() >= 20) {
							sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);
						} else {
							sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
						}
					}// end nextpagevector 不空
				} else {// 没有数据
					this.showPageForFriend--;
					if (doPage == 1) {
						// 第一页就为空，显示空提示
						sendMessage(MESSAGE_NO_DATA, null);
					} else
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
				}
			}
		}
	}

	// 访客列表适配器
	public class VisitorAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;
		private Vector<UserConcise> data;

		public VisitorAdapter(final Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		public void addData(final Vector<UserConcise> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public int getCount() {
			return data == null ? 0 : data.size();
		}

		public UserConcise getItem(final int position) {
			return data.get(position);
		}

		public long getItemId(final int position) {
			return position;
		}

		/**
		 * convertView is reused when given, so every field is set again for each row. A missing
		 * visit count shows as 0, and the last-visit text is added only when a visit time exists.
		 */
		public View getView(final int position, View convertView, final ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.listitem_friend, null);
			}
			// icon
			final ImageView imageView = (ImageView) convertView.findViewById(R.id.listfriend_iv_pic);
			// The ImageView always gets either the loaded bitmap or the default face, so a
			// recycled row never keeps the previous user's photo.
			if (getItem(position).getProfile_image() != null) {
				imageView.setImageBitmap(getItem(position).getProfile_image());
				imageView.setVisibility(View.VISIBLE);
			} else
				imageView.setImageResource(R.drawable.default_user_face_smaller);
			// 昵称
			if (getItem(position).getScreen_name() != null)
				((TextView) convertView.findViewById(R.id.listfriend_tv_name)).setText(getItem(position).getScreen_name());
			else
				((TextView) convertView.findViewById(R.id.listfriend_tv_name)).setText("");
			// With no count and no time, the text becomes "签到:0次  ". With count 3 and a time, the
			// formatted offset from SomeUtil.getTimeOffset is appended after "最后签到:".
			String showTailInf = "";
			if (getItem(position).getVistorCount() != null) {
				showTailInf+="签到:"+getItem(position).getVistorCount()+"次  ";

			}else{
				showTailInf+="签到:"+0+"次  ";				
			}
			if(getItem(position).getVistorTime() != null){
				showTailInf+="最后签到:"+SomeUtil.getTimeOffset(getItem(position).getVistorTime());
			}
			((TextView) convertView.findViewById(R.id.listfriend_tv_address)).setText(showTailInf);
			
			return convertView;
		}
	}

	/**
	 * 其上方有分页的地方，分出全部和好友两个view在parentview中
	 */
	private void initTwoParentView() {
		// Both containers are in the content layout. Each holds its own empty-text view, which the
		// handler shows on MESSAGE_NO_DATA.
		allView = (View) findViewById(R.id.rl_all_list);
		friendView = (View) findViewById(R.id.rl_friend_list);
		txtViewAllEmpty = (TextView) allView.findViewById(R.id.empty);
		txtViewAllEmpty.setText("还没有访客");

		txtViewFriendEmpty = (TextView) friendView.findViewById(R.id.empty_friend);
		txtViewFriendEmpty.setText("还没有好友来过");
	}
	/**
	 * 切换列表，成全部列表
	 */
	private void switchToAllList() {
		// Only swaps visibility and which_list. Nothing is reloaded, because onCreate already
		// started the all list.
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);
		which_list = LIST_ALL;
		allView.setVisibility(View.VISIBLE);
		friendView.setVisibility(View.GONE);
	}
	/**
	 * 切换列表，成好友列表
	 */
	private void switchToFriendList() {
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_friends);
		which_list = LIST_FRIEND;
		allView.setVisibility(View.GONE);
		friendView.setVisibility(View.VISIBLE);
		// The first switch shows the top progress bar and requests page 1. The handler hides the
		// bar when the result message arrives, and later switches show whatever the friend list
		// already holds.
		if (isFirstLoadFriendList) {// 只在第一次去读取好友信息
			topProgressBar.setVisibility(View.VISIBLE);
			startLoadingFriend(false, 1);
			isFirstLoadFriendList = false;
		}
	}



	//menu
		private static final int MENU_EXIT = Menu.FIRST;
		/**
		 * Menu item ids; only MENU_REFRESH is added to the menu.
		 */
		private static final int MENU_REFRESH = Menu.FIRST + 1;		

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			MenuItem item = menu.add(0, MENU_REFRESH, 0, R.string.reflash);
			item.setIcon(R.drawable.refresh_menu);
			return super.onPrepareOptionsMenu(menu);
		}
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			case MENU_EXIT:
				// Cancels the notification posted under the about layout id, then calls exit from
				// BaseActivity.
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(R.layout.about);
				exit();
				break;
			case MENU_REFRESH://menu 的刷新
				// Removes the footer and restarts at page 1 with isRefresh true, so the loader
				// replaces the vector and the handler scrolls to the top. The counter is reset
				// after the thread starts, but the thread uses its doPage argument rather than the
				// field.
				if (this.which_list == LIST_ALL) {
					if (!isLoadingAll) {// 不在加载中，才可以点击
						listView.removeFooterView(nextPageBar);
						startLoadingAll(true, 1);
						topProgressBar.setVisibility(View.VISIBLE);
						showPageForAll = 1;
					}else{
						Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();					
					}
				}else if (this.which_list == LIST_FRIEND) {
					if (!isLoadingFriend) {// 不在加载中，才可以点击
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
