/*
 * Shows a user's friends in two switchable lists, common friends on the left tab and all friends
 * on the right, each filled page by page from an HTTP server. Tab clicks, footer taps and the
 * refresh menu start worker threads that call getCommonVisitorAction or getVisitorAction. Each
 * call fetches one page, merges new rows into tempVisitorCommon or tempVisitor on the UI thread,
 * and starts photo loading. It then passes a message code to sendMessage, and the handler built in
 * initHandler handles those codes with footer, spinner and no-data changes. Each list has its own
 * page counter, footer bar and paging lock, while which_tab picks the list that image refreshes,
 * errors and refresh act on.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.UserShow;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.Vector;

public class FriendListActivity extends BaseActivity {
	private ListView commonVistorList = null;
	private ListView vistorList = null;
	/**
	 * Rows of the all-friends list; the adapter reads this same Vector, and in the shown code it
	 * is only added to or cleared on the UI thread, each time followed by a notify.
	 */
	private Vector<UserConcise> tempVisitor;
	private Vector<UserConcise> tempVisitorCommon;
	private VisitorAdapter visitorAdapter;
	private VisitorAdapter commonVisitorAdapter;
	/**
	 * Set by a loader thread just before MESSAGE_NEXT_ERROR is sent, then shown as the toast text
	 * when that message is handled.
	 */
	private String responseString; // 用于返回错误信息

	/**
	 * Last page requested for all friends; getNextPage raises it before a fetch and the loader
	 * lowers it again when the fetch errors or finds nothing, so the same page is asked for on the
	 * next try.
	 */
	private int showPage = 1;//显示的查看列表页数
	/**
	 * Rows of the latest all-friends response, or null when the response had no friends element.
	 */
	private Vector<UserConcise> nextpageVector;
	private View nextPageBar;
	private TextView nextBarView;
	/**
	 * Footer paging lock: cleared when a next-page fetch starts and set back to true only by
	 * MESSAGE_FINISH, so repeated footer taps during a load start no second fetch.
	 */
	private boolean getNextMore = true;
	private ProgressBar nextpage_progress;
	private int place_visitor_FirstListItem = 0;
	/**
	 * True while a common-friends request is running; the left tab click shows the no-data view
	 * only when this is false and no common rows have arrived.
	 */
	private boolean leftConneting=true;
	/**
	 * With the true value it starts with, onCreate opens on the common-friends tab and loads all
	 * friends only on the first right-tab click.
	 */
	private boolean firsLeft=true;//是否将“共同好友”作为初始默认显示
	
	private int showPageCommon = 1;//显示的查看列表页数
	private Vector<UserConcise> nextpageVectorCommon;
	private View nextPageBarCommon;
	private TextView nextBarViewCommon;
	/**
	 * Paging lock for the common list, released only by MESSAGE_COMMON_FINISH.
	 */
	private boolean getNextMoreCommon = true;
	private ProgressBar nextpage_progressCommon;
	private int place_visitor_common_FirstListItem = 0;
	
	//菜单项
	private static final int MENU_EXIT = Menu.FIRST;
	private static final int MENU_REFRESH = Menu.FIRST +1;
	/**
	 * Read from the launching intent; when null or empty both loaders return without a request and
	 * without sending any message.
	 */
	private String userID;

	private View back;

	// handler 的消息类型
	public static final int MESSAGE_NEXT_ERROR = 1;//分页下载错误
	public static final int IMAGE_FLUSH = 2;//图片下载完成
	public static final int MESSAGE_VISITOR_NO = 3;//没有更多的数据
	public static final int MESSAGE_VISITOR_COMMON_NO = 4;
	/**
	 * Sent when a page holds 20 or more rows, so another page may follow.
	 */
	public static final int MESSAGE_FINISH = 5;
	public static final int MESSAGE_COMMON_FINISH = 6;
	/**
	 * Sent after a refresh or first load that returned fewer than 20 rows: there is no next page,
	 * so the footer is removed.
	 */
	public static final int MESSAGE_VISITOR_REFRESH_NO = 7;
	public static final int MESSAGE_VISITOR_COMMON_REFRESH_NO=8;
	/**
	 * Sent when page 1 of all friends comes back without a friends element.
	 */
	public static final int MESSAGE_VISITOR_NO_DATA=9;
	/**
	 * Sent when page 1 of common friends comes back missing or empty.
	 */
	public static final int MESSAGE_VISITOR_NO_DATA_COMMON=16;
	
	//2 tabs
	private View twoTab;
	private View twoTabLeft;//左边的view
	private ImageView leftImg;
	private ImageView leftImgPress;
	private TextView leftTxt;
	private ProgressBar leftProgress;
	private View twoTabRight;
	private ImageView rightImg;
	private ImageView rightImgPress;
	private TextView rightTxt;
	private ProgressBar rightProgress;
	private static final int TAB_COMMON_FRIENDS = 1;
	private static final int TAB_ALL_FRIENDS = 2;
	/**
	 * Set by the tab click listeners; IMAGE_FLUSH, MESSAGE_NEXT_ERROR and the refresh menu act on
	 * the list it names.
	 */
	private int which_tab = 2;//默认显示全部好友
	/**
	 * Each tab loads its first page on its first click only; later clicks just swap which list is
	 * visible.
	 */
	private boolean isCommonFriendFirstLoad = true;
	private boolean isAllFriendFirstLoad = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends_list);	
		// The activity needs this extra, since getExtras returns null when the intent carries
		// none.
		userID = this.getIntent().getExtras().getString("com.quarivio.client.kaikai.userID");
		
		((TextView)findViewById(R.id.title_name)).setText("好友列表");
		tempVisitor = new Vector<UserConcise>();
		vistorList  = (ListView)findViewById(R.id.tempuserlist_listview1);//所有好友
		
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				FriendListActivity.this.finish();
			}
		});
		
		// Tabs, handler and both lists are set up before the loader thread below starts, because
		// the tab click it triggers and the loaders use all of them.
		initTwoTab();
		initHandler();
		setVisitorList();//所有好友
		setCommonVistorList();//共同好友
		
		if(firsLeft){
			// Shows the left spinner at once, before the thread below triggers the first
			// common-friends load.
			setTabProgressBarVisibility(leftProgress, View.VISIBLE);
			setTabProgressBarVisibility(rightProgress, View.GONE);
		}
		//异步执行数据装载
		Thread thread = new Thread() {
			public void run() {
				if(firsLeft){
					//设置共同好友为默认
					runOnUiThread(new Runnable() {
						public void run() {
							// Runs on the UI thread because the listener changes views; it runs
							// the left tab listener, which starts the first common-friends load.
							twoTabLeft.performClick();
						}
					});
				}else{
					// setTabProgressBarVisibility posts to the bar, so calling it from this worker
					// thread is allowed.
					setTabProgressBarVisibility(rightProgress, View.VISIBLE);
					//开始网络请求
					getVisitorAction(true, 1);
				}
			}
		};
		thread.start();
	}

	/**
	 * 初始化Handler，按消息类型刷新界面
	 */
	private void initHandler() {
		// new Handler() binds to the looper of the calling thread, here the UI thread in onCreate,
		// so every case below may touch views.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case IMAGE_FLUSH://和图片的刷新有关
					// Only the list of the tab shown is redrawn; the hidden list picks up its
					// photos on its next redraw.
					if(which_tab == TAB_ALL_FRIENDS){
						if(visitorAdapter != null)
							visitorAdapter.notifyDataSetChanged();
					}else if(which_tab == TAB_COMMON_FRIENDS){
						if(commonVisitorAdapter != null)
							commonVisitorAdapter.notifyDataSetChanged();
					}
					break;

				case MESSAGE_VISITOR_NO://没有更多了
					// Fewer than 20 rows came back, so the footer is hidden until a later load
					// returns a full page.
					nextPageBar.setVisibility(View.GONE);
					Toast.makeText(FriendListActivity.this, "已经是最后一页了",
							Toast.LENGTH_SHORT).show();	
					setTabProgressBarVisibility(rightProgress, View.GONE);
					break;
					
				case MESSAGE_VISITOR_COMMON_NO:
					// The common footer is removed from the list here, whereas the all-friends
					// case only hides its footer.
					commonVistorList.removeFooterView(nextPageBarCommon);
					Toast.makeText(FriendListActivity.this, "已经是最后一页了",
							Toast.LENGTH_SHORT).show();		
					setTabProgressBarVisibility(leftProgress, View.GONE);
					break;
					
				case MESSAGE_FINISH://本页加载完成
					// Reopens footer paging, resets the footer to its idle text and hidden
					// spinner, and redraws the list with the merged rows.
					getNextMore = true;
					nextpage_progress.setVisibility(View.INVISIBLE);
					nextPageBar.setVisibility(View.VISIBLE);
					nextBarView.setText(R.string.nextpage);
					visitorAdapter.notifyDataSetChanged();
					setTabProgressBarVisibility(rightProgress, View.GONE);
					break;
					
				case MESSAGE_COMMON_FINISH:
					getNextMoreCommon = true;
					nextpage_progressCommon.setVisibility(View.INVISIBLE);
					nextPageBarCommon.setVisibility(View.VISIBLE);
					nextBarViewCommon.setText(R.string.nextpage);	
					commonVisitorAdapter.notifyDataSetChanged();
					setTabProgressBarVisibility(leftProgress, View.GONE);
					break;
					
				case MESSAGE_VISITOR_REFRESH_NO:
					// Shows the list again in case MESSAGE_VISITOR_NO_DATA had hidden it, and
					// drops the footer since no next page exists.
					vistorList.setVisibility(View.VISIBLE);		
					vistorList.removeFooterView(nextPageBar);
					
					setTabProgressBarVisibility(rightProgress, View.GONE);
					break;
					
				case MESSAGE_VISITOR_COMMON_REFRESH_NO:
					commonVistorList.setVisibility(View.VISIBLE);	
					commonVistorList.removeFooterView(nextPageBarCommon);
					
					
					setTabProgressBarVisibility(leftProgress, View.GONE);
					break;
				
				case MESSAGE_VISITOR_NO_DATA:
					//列表无数据
					findViewById(R.id.nodata).setVisibility(View.VISIBLE);
					vistorList.setVisibility(View.GONE);	
					setTabProgressBarVisibility(rightProgress, View.GONE);
					break;
					
				case MESSAGE_VISITOR_NO_DATA_COMMON:
					findViewById(R.id.nodata).setVisibility(View.VISIBLE);
					commonVistorList.setVisibility(View.GONE);	
					setTabProgressBarVisibility(leftProgress, View.GONE);
					break;
				case MESSAGE_NEXT_ERROR://返回错误消息
					// Only the spinners of the tab shown are hidden; leftConneting is cleared so
					// the left tab may show its no-data view.
					if(which_tab == TAB_ALL_FRIENDS){
						nextpage_progress.setVisibility(View.GONE);
						setTabProgressBarVisibility(rightProgress, View.GONE);
					}else if(which_tab == TAB_COMMON_FRIENDS){
						nextpage_progressCommon.setVisibility(View.GONE);
						setTabProgressBarVisibility(leftProgress, View.GONE);
					}
					
					leftConneting=false;
					Toast.makeText(FriendListActivity.this,
							responseString, Toast.LENGTH_SHORT).show();				
				
				}
				
			}
			
		};
	}
	
	/**
	 * 装载listview 
	 */
	private void setVisitorList(){
		// When scrolling stops, one thread passes the window from the last onScroll call, first
		// visible index and visible count, to addUserConcisePhoto and then sends IMAGE_FLUSH, and
		// a second thread passes the same window to removeUserConcisePhoto.
		vistorList.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem = 0;
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				this.lastItem = firstVisibleItem + visibleItemCount - 2;
				this.firstItem = firstVisibleItem;
				this.visbleCount = visibleItemCount;
				
				place_visitor_FirstListItem = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (tempVisitor != null) {
						Thread thread = new Thread() {
							public void run() {
								addUserConcisePhoto(tempVisitor, firstItem,
										visbleCount);
								sendMessage(IMAGE_FLUSH, null);
							}
						};
						thread.start();

						Thread thread1 = new Thread() {
							public void run() {
								removeUserConcisePhoto(tempVisitor, firstItem,
										visbleCount);
							}
						};
						thread1.start();
					}
				}
			}
		});

		// The adapter wraps tempVisitor itself, not a copy. Rows are added on the UI thread and
		// notified there at once.
		visitorAdapter = new VisitorAdapter(this, tempVisitor);
		// Add footer before adapter
		nextPageBar = LayoutInflater.from(this).inflate(R.layout.next_page,
				null);
		nextBarView = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
		nextpage_progress = (ProgressBar) nextPageBar
				.findViewById(R.id.nextpage_progress);
		// The footer starts hidden; MESSAGE_FINISH shows it once a page of 20 or more rows
		// arrives.
		nextpage_progress.setVisibility(View.INVISIBLE);
		nextPageBar.setVisibility(View.GONE);
		vistorList.addFooterView(nextPageBar);
		vistorList.setAdapter(visitorAdapter);
		vistorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> eachAdaper, View view,
					int position, long id) {

				// Positions past the last row belong to the footer: with 3 rows, positions 0 to 2
				// open the detail screen and position 3 asks for the next page.
				if (position < tempVisitor.size()) {
					UserConcise userConcise = (UserConcise) eachAdaper
							.getItemAtPosition(position);
					Intent intent = IntentUtil.toFriendDetailActivityIntent(
							FriendListActivity.this, userConcise);
					startActivity(intent);
				} else if (getNextMore) {// 下翻页
					nextpage_progress.setVisibility(View.VISIBLE);
					nextBarView.setText(R.string.nextpage_waiting);
					// The lock is cleared before the fetch starts, so a second tap while loading
					// does nothing.
					getNextMore = false;
					getNextPage();
				}
			}
		});
		
	}
	
	/**
	 * 获得新的“所有好友”的数据，将showPage加1之后
	 */
	private void getNextPage(){
		// Raised on the UI thread before the worker starts, so the worker reads the new value:
		// after page 1 it becomes 2 and page 2 is requested.
		showPage++;
		if (showPage > 1) {// 下翻页
			// 异步向服务器请求第二页数据
			Thread thread = new Thread() {
				public void run() {
					getVisitorAction(false, showPage);
				}
			};
			thread.start();
		}
	}

	/**
	 * 获得好友列表
	 * @param isRefresh 是否刷新
	 * @param page 页码
	 */
	private void getVisitorAction(boolean isRefresh, int page) {
		// Runs on a worker thread because the HTTP call blocks; with no user id it returns without
		// a request or a message.
		if(userID != null && !"".equals(userID)) {
			// friend=true with common_friends=false selects the full friend list; page picks the
			// server-side page.
			String url = "http://api.example:" + INFO.HOST_PORT + "/api/users/show.xml?id="
				+ userID + "&user_concise=false&friend=true&common_friends=false&page=" + page;
		
			UserShow friendUserShow = new UserShow();
			Network.getNetwork(FriendListActivity.this).httpGetUpdate(url, friendUserShow);

			// The response is read back from friendUserShow after the call: first its error, then
			// its friends element.
			if (friendUserShow.getError() != null) {
				responseString = friendUserShow.getError().getErrorMessage();
				// 和服务器通信返回错误消息，此时网络通信完全正常，可以展现错误消息
				sendMessage(MESSAGE_NEXT_ERROR, null);
				// Undoes the raise from getNextPage: a failed page 3 leaves showPage at 2, so the
				// next tap asks for page 3 again.
				showPage--;// 还原页码
			} else {
				if (friendUserShow.getFriends() != null)// 好友列表
					nextpageVector = friendUserShow.getFriends().getUserConcisees();
				else
					nextpageVector = null;

				if (nextpageVector != null) {
					if (isRefresh) {
						// A refresh restarts paging from page 1.
						showPage = 1;					
					} 
					// Held in a final local because the anonymous thread needs a fixed reference,
					// and nextpageVector may be replaced by a later response before that thread
					// runs.
					final Vector<UserConcise> photoRows = nextpageVector;
					Thread thread = new Thread() {
						public void run() {
							addUserConcisePhoto(photoRows, 0, photoRows.size());
							sendMessage(IMAGE_FLUSH, null);
						}
					};
					thread.start();
					

					// Rows whose id is already listed are skipped, so overlapping pages or
					// repeated refreshes add no duplicates. The check compares against every
					// existing row, so it costs list size times page size. The rows are added
					// on the UI thread together with the notify.
					final Vector<UserConcise> rows = nextpageVector;
					runOnUiThread(new Runnable() {
						public void run() {
							for (int i = 0; i < rows.size(); i++) {
								UserConcise tempUserConcise = rows.get(i);
								if (tempUserConcise != null) {
									boolean br = false;
									// 判断当前请求好友是否已经在temp中
									for (int j = 0; j < tempVisitor.size(); j++) {
										// equals is called on the id of each listed row, so every
										// row in tempVisitor needs a non-null id.
										if (tempVisitor.get(j).getId().equals(tempUserConcise.getId()))
											br = true;
											
									}
									if (!br)
										// 如果该记录不存在，将其加入temp
										tempVisitor.add(tempUserConcise);
								}
							}
							visitorAdapter.notifyDataSetChanged();
						}
					});

					// Page size is taken as 20: 20 rows give MESSAGE_FINISH, 7 rows from a footer
					// tap give MESSAGE_VISITOR_NO, and 7 rows from a refresh give
					// MESSAGE_VISITOR_REFRESH_NO.
					if (nextpageVector.size() >= 20) {
						sendMessage(MESSAGE_FINISH, null);
					} 
					else if(!isRefresh){
						// 网络请求数据没有问题，但是不足一页表示找完了
						sendMessage(MESSAGE_VISITOR_NO, null);
					}else{
						sendMessage(MESSAGE_VISITOR_REFRESH_NO, null);
					}
				} else {
					// No friends element at all: above page 1 that means paging ran past the end,
					// on page 1 that the user has nothing to list.
					showPage--;//未找到记录，还原页码
					if(page>1){
						sendMessage(MESSAGE_VISITOR_NO, null);	
					}else{
						sendMessage(MESSAGE_VISITOR_NO_DATA, null);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the common-friends list the same way as setVisitorList, with its own rows Vector,
	 * footer layout and paging lock; the Vector is created here, so this must run before any
	 * common load.
	 */
	private void setCommonVistorList(){
		commonVistorList  = (ListView)findViewById(R.id.tempuserlist_listview0);//共同好友
		tempVisitorCommon = new Vector<UserConcise>();
		commonVistorList.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem = 0;
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				this.lastItem = firstVisibleItem + visibleItemCount - 2;
				this.firstItem = firstVisibleItem;
				this.visbleCount = visibleItemCount;
				place_visitor_common_FirstListItem = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					if (tempVisitorCommon != null) {
						Thread thread = new Thread() {
							public void run() {
								addUserConcisePhoto(tempVisitorCommon, firstItem, visbleCount);
								sendMessage(IMAGE_FLUSH, null);
							}
						};
						thread.start();

						Thread thread1 = new Thread() {
							public void run() {
								removeUserConcisePhoto(tempVisitorCommon,firstItem, visbleCount);
							}
						};
						thread1.start();
					}
				}
			}
		});

		// Wraps tempVisitorCommon itself, so rows merged later appear after notifyDataSetChanged.
		commonVisitorAdapter = new VisitorAdapter(this, tempVisitorCommon);
		// Add footer before adapter
		nextPageBarCommon = LayoutInflater.from(this).inflate(R.layout.next_page_t,	null);
		nextBarViewCommon = (TextView) nextPageBarCommon.findViewById(R.id.nextpage_tv_t);
		nextpage_progressCommon = (ProgressBar) nextPageBarCommon.findViewById(R.id.nextpage_progress_t);
		nextpage_progressCommon.setVisibility(View.INVISIBLE);
		nextPageBarCommon.setVisibility(View.GONE);
		commonVistorList.addFooterView(nextPageBarCommon);
		commonVistorList.setAdapter(commonVisitorAdapter);
		commonVistorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> eachAdaper, View view,
					int position, long id) {

				// As in the all-friends list, a position equal to the row count is the footer.
				if (position < tempVisitorCommon.size()) {
					UserConcise userConcise = (UserConcise) eachAdaper
							.getItemAtPosition(position);
					Intent intent = IntentUtil.toFriendDetailActivityIntent(
							FriendListActivity.this, userConcise);
					startActivity(intent);
				} else if (getNextMoreCommon) {// 下翻页
					nextpage_progressCommon.setVisibility(View.VISIBLE);
					nextBarViewCommon.setText(R.string.nextpage_waiting);
					getNextMoreCommon = false;
					getNextPageCommon();
				}
			}
		});
		
	}
	
	/**
	 * 获得新的“共同好友”的数据
	 */
	private void getNextPageCommon(){
		// After page 1 this becomes 2, and the worker reads the raised value.
		showPageCommon++;
		if (showPageCommon > 1) {// 下翻页
			// 异步向服务器请求第二页数据
			Thread thread = new Thread() {
				public void run() {
					getCommonVisitorAction(false, showPageCommon);
				}
			};
			thread.start();
		}
	}
	
	/**
	 * 获得共同好友列表
	 * @param isRefresh 是否刷新
	 * @param page 页码
	 */
	private void getCommonVisitorAction(boolean isRefresh, int page) {
		// Set before the blocking request and cleared right after it, before the reply is
		// examined.
		leftConneting = true;//开始获取共同好友
		if(userID != null && !"".equals(userID)) {
			String url = "http://api.example:" + INFO.HOST_PORT + "/api/users/show.xml?id="
				+ this.userID + "&user_concise=false&friend=false&common_friends=true&page=" + page;
			
			UserShow friendUserShow = new UserShow();
			Network.getNetwork(FriendListActivity.this).httpGetUpdate(url, friendUserShow);
			leftConneting=false;
			
			if (friendUserShow.getError() != null) {
				responseString = friendUserShow.getError().getErrorMessage();
				// 和服务器通信返回错误消息，此时网络通信完全正常，可以展现错误消息
				sendMessage(MESSAGE_NEXT_ERROR, null);
				showPageCommon--;// 还原页码

			} else {
				if (friendUserShow.getCommon_friends() != null) {
					nextpageVectorCommon = friendUserShow.getCommon_friends()
							.getUserConcisees();
				} else {
					nextpageVectorCommon = null;
				}

				// Here an empty list counts like a missing one, so a page of zero rows lowers
				// showPageCommon and ends paging instead of being merged.
				if (nextpageVectorCommon != null && nextpageVectorCommon.size()>0) {
					if (isRefresh) {
						showPageCommon = 1;					
					} 
					
					runOnUiThread(new Runnable() {
						public void run() {
							// Common rows exist, so the shared no-data view is hidden.
							findViewById(R.id.nodata).setVisibility(View.GONE);
						}
					});

					// 下载图片的异步线程
					final Vector<UserConcise> photoRows = nextpageVectorCommon;
					Thread thread = new Thread() {
						public void run() {
							addUserConcisePhoto(photoRows, 0,
									photoRows.size());
							sendMessage(IMAGE_FLUSH, null);
						}
					};
					thread.start();
					
					final Vector<UserConcise> rows = nextpageVectorCommon;
					runOnUiThread(new Runnable() {
						public void run() {
							for (int i = 0; i < rows.size(); i++) {
								UserConcise tempUserConcise = rows.get(i);
								if (tempUserConcise != null) {
									boolean br = false;
									for (int j = 0; j < tempVisitorCommon.size(); j++) {
										if (tempVisitorCommon.get(j).getId()
												.equals(tempUserConcise.getId()))
											br = true;
											
									}
									if (!br)
										tempVisitorCommon.add(tempUserConcise);
								}
							}
							commonVisitorAdapter.notifyDataSetChanged();
						}
					});

					// Same 20-row threshold as the all-friends loader: 20 rows give
					// MESSAGE_COMMON_FINISH, fewer end paging.
					if (nextpageVectorCommon.size() >= 20) {
						sendMessage(MESSAGE_COMMON_FINISH, null);
					} 
					else if(!isRefresh){
						// 网络请求数据没有问题，但是不足一页表示找完了
						sendMessage(MESSAGE_VISITOR_COMMON_NO, null);
						
					}else{
						sendMessage(MESSAGE_VISITOR_COMMON_REFRESH_NO, null);
					}

				} else {
					// A failed page 2 leaves showPageCommon at 1; page 1 with no rows shows the
					// no-data view.
					showPageCommon--;// 未找到记录，还原页码
					if(page>1){
						sendMessage(MESSAGE_VISITOR_COMMON_NO, null);	
					}else{
						sendMessage(MESSAGE_VISITOR_NO_DATA_COMMON, null);	
					}
				}
			}
		}
	}
	
	/**
	 * 列表，包括共同好友列表和全部好友列表
	 */
	public class VisitorAdapter extends BaseAdapter {
		/**
		 * Holds the Vector it was given, not a copy, so changes made to that Vector show after
		 * notifyDataSetChanged.
		 */
		private LayoutInflater layoutInflater;
		private Vector<UserConcise> friends;

		public VisitorAdapter(Context context, Vector<UserConcise> friends) {
			this.layoutInflater = LayoutInflater.from(context);
			this.friends = friends;

		}

		public int getCount() {
			// Counts rows only; ListView places the footer after them, which is why a click
			// position equal to this count is a footer tap.
			return this.friends.size();
		}

		public UserConcise getItem(int position) {
			return this.friends.get(position);
		}

		public long getItemId(int position) {
			// Positions serve as ids, so an id names a different row after a merge or clear.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep old values, so each field is set on every call, including the
			// default picture, empty name and Karma:0 fallbacks.
			if (convertView == null)
				convertView = layoutInflater.inflate(
						R.layout.listitem_friend, null);
			
				ImageView imageView = (ImageView) convertView.findViewById(R.id.listfriend_iv_pic);
				if (getItem(position).getProfile_image() != null) {
					imageView.setImageBitmap(getItem(position).getProfile_image());
				} else {
					imageView.setImageResource(R.drawable.default_user_face_smaller);
				}

				if (getItem(position).getScreen_name() != null) {
					((TextView) convertView.findViewById(R.id.listfriend_tv_name)).setText(getItem(position).getScreen_name());
				} else {
					((TextView) convertView.findViewById(R.id.listfriend_tv_name)).setText("");
				}

				// For example an rp of 12 shows Karma:12 and a null rp shows Karma:0.
				String showTailInf = "";
				if (getItem(position).getRp() != null) {
					showTailInf += "Karma:" + getItem(position).getRp();
				} else {
					showTailInf += "Karma:0";
				}
				
				((TextView) convertView.findViewById(R.id.listfriend_tv_address)).setText(showTailInf);

			return convertView;
		}

	}
	
	/**
	 * 初始化最上面的2Tabs
	 */
	private void initTwoTab(){
		// Left tab is common friends, right tab all friends; each click swaps the visible list and
		// the tab images, and loads that tab's first page only on its first click.
		twoTab = findViewById(R.id.two_button_friend);
		
		twoTabLeft = twoTab.findViewById(R.id.tb_fb_1);
		leftImg = (ImageView) twoTabLeft.findViewById(R.id.twobutton_iv_1);
		leftImgPress = (ImageView) twoTabLeft.findViewById(R.id.twobutton_iv_11);
		leftTxt = (TextView) twoTabLeft.findViewById(R.id.twobutton_tv_1);
		leftProgress = (ProgressBar) twoTabLeft.findViewById(R.id.button_two_progress1);
		leftTxt.setText("共同好友");
		leftProgress.setVisibility(View.GONE);
		
		twoTabRight = twoTab.findViewById(R.id.tb_fb_2);
		rightImg = (ImageView) twoTabRight.findViewById(R.id.twobutton_iv_2);
		rightImgPress = (ImageView) twoTabRight.findViewById(R.id.twobutton_iv_22);
		rightTxt = (TextView) twoTabRight.findViewById(R.id.twobutton_tv_2);
		rightProgress = (ProgressBar) twoTabRight.findViewById(R.id.button_two_progress2);
			
		rightImg.setVisibility(View.GONE);
		rightTxt.setText("所有好友");
		
		twoTabLeft.setClickable(true);
		twoTabLeft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				leftImg.setVisibility(View.GONE);
				rightImg.setVisibility(View.VISIBLE);
				
				commonVistorList.setVisibility(View.VISIBLE);	
				vistorList.setVisibility(View.GONE);
				which_tab = TAB_COMMON_FRIENDS;
				
				// No common rows and no request running shows no-data; rows present hide it, and
				// on a first click the first-load branch below hides it while loading.
				if ((nextpageVectorCommon == null
						|| nextpageVectorCommon.size() == 0) && !leftConneting) {
					findViewById(R.id.nodata).setVisibility(View.VISIBLE);
				}
				
				if ( nextpageVectorCommon != null && nextpageVectorCommon.size() > 0) {
					findViewById(R.id.nodata).setVisibility(View.GONE);
				} 
				if(isCommonFriendFirstLoad){
					isCommonFriendFirstLoad = false;
					setTabProgressBarVisibility(leftProgress, View.VISIBLE);
					
					findViewById(R.id.nodata).setVisibility(View.GONE);
	
					Thread thread = new Thread() {
						public void run() {	
							// Posted again from the worker; harmless, since posts apply in order
							// and set the same value.
							setTabProgressBarVisibility(leftProgress, View.VISIBLE);
							getCommonVisitorAction(true, 1);
						}
					};
					thread.start();
				}
			}
		});
		
		twoTabRight.setClickable(true);
		twoTabRight.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				leftImg.setVisibility(View.VISIBLE);
				rightImg.setVisibility(View.GONE);
				commonVistorList.setVisibility(View.GONE);	
				vistorList.setVisibility(View.VISIBLE);
				findViewById(R.id.nodata).setVisibility(View.GONE);
				
				which_tab = TAB_ALL_FRIENDS;
				// With firsLeft true all friends load on the first right-tab click rather than at
				// start.
				if(firsLeft && isAllFriendFirstLoad){
					isAllFriendFirstLoad = false;
					setTabProgressBarVisibility(rightProgress, View.VISIBLE);
					Thread thread = new Thread() {
						public void run() {
							getVisitorAction(true, 1);
						}
					};
					thread.start();
				}
			}
		});
	}
	
	private void setTabProgressBarVisibility(final ProgressBar progressbar,final int visibility){
		// Posts the change to the bar's own queue, so it may be called from worker threads; it
		// applies later, in posting order.
		progressbar.post(new Runnable() {
			public void run() {
				progressbar.setVisibility(visibility);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(
				R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:// 刷新
			// Clears the shown tab's rows, redraws it empty and hides its footer, then reloads
			// page 1 on a worker thread; isRefresh makes the loader reset the page counter to 1
			// once rows arrive.
			if(which_tab == TAB_COMMON_FRIENDS){
				nextPageBarCommon.setVisibility(View.GONE);
				if(tempVisitorCommon != null)
					tempVisitorCommon.clear();
				if(commonVisitorAdapter != null)
					commonVisitorAdapter.notifyDataSetChanged();
					Thread thread = new Thread() {
						public void run() {
							setTabProgressBarVisibility(leftProgress, View.VISIBLE);
							getCommonVisitorAction(true, 1);
						}
					};
					thread.start();
			}
			else if(which_tab == TAB_ALL_FRIENDS ){
				// Same refresh steps for the all-friends list.
				nextPageBar.setVisibility(View.GONE);
				if(tempVisitor != null)
					tempVisitor.clear();
				if(visitorAdapter != null)
					visitorAdapter.notifyDataSetChanged();
					Thread thread = new Thread() {
						public void run() {
							setTabProgressBarVisibility(rightProgress, View.VISIBLE);
							getVisitorAction(true, 1);
						}
					};
					thread.start();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
