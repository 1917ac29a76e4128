/*
 * Shows two paged lists for one place whose ID comes from the launching intent: friends who
 * checked in there, and friends' status posts. The top-bar filter button swaps which list is
 * visible. Each page is fetched on a new thread by getVisitorData or getStatusData, which merge
 * the result into a fresh vector and then post a message code. The handler built in initHandler
 * applies that code on the UI thread to whichever list which_list names. The isLoading flags are
 * set before a fetch and cleared by the handler, and the filter button, footer bars and refresh
 * menu all refuse to act while the relevant flag is set.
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
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.common.StatusOnItemClickListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Poi;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.UserConcise;
import com.quarivio.client.kaikai.vo.UserConcises;

import java.util.Vector;

public class PlaceFriendsActivity extends BaseActivity {
	/**
	 * Message codes posted by the loading threads and dispatched in initHandler's switch; every
	 * one except IMAGE_FLUSH also clears the loading flag of the list that is current.
	 */
	public static final int MESSAGE_NEXT_ERROR = 1;

	public static final int MESSAGE_BIND_DATA_WITHOUT_FOOTER = 2;

	public static final int MESSAGE_NO_NEXTPAGE = 3;

	public static final int MESSAGE_BIND_DATA_WITH_FOOTER = 4;

	public static final int IMAGE_FLUSH = 5;
	
	public static final int MESSAGE_NO_DATA = 7;

	private TextView txtViewVisitorEmpty;

	private TextView txtViewStatusEmpty;

	private static final int MENU_EXIT = (Menu.FIRST);

	private static final int MENU_REFRESH = (Menu.FIRST + 1);

	/**
	 * Identify which of the two lists is shown; which_list holds one of them, and every handler
	 * branch and the refresh menu test it.
	 */
	private static int LIST_VISITOR = 1;

	private static int LIST_STATUS = 2;

	private VisitorAdapter visitorAdapter;

	private StatusListAdapter statusesAdapter;

	private View visitorView;

	private View statusView;

	private ListView visitorListView;

	private ListView statusListView;

	private int place_visitor_FirstListItem=0;
	
	private View nextPageBarVisitor;

	private View nextPageBarStatus;

	/**
	 * Error text from the last failed request, written by a loading thread just before it posts
	 * MESSAGE_NEXT_ERROR and shown as a toast by the handler.
	 */
	private String responseString;

	private View back;

	private Button btnFilter;

	private TextView nextBarTxtViewVisitor;

	private TextView nextBarTxtViewStatus;

	private ProgressBar nextpageProgresVisitor;

	private ProgressBar nextpageProgresStatus;

	/**
	 * Page number last requested for each list, starting at 1; getNextPage* increments it before
	 * the request and the loader decrements it again on an error or a missing list, so the next
	 * footer tap asks for the same page.
	 */
	private int showPageForVisitor = 1;

	private int showPageForStatuses = 1;

	private int which_list = LIST_VISITOR;

	/**
	 * Gates the first load of the status list: switchToStatusList fetches page 1 only while this
	 * is true, then clears it, so later switches reuse the loaded data.
	 */
	private boolean isFirstLoadVisitorList=true;

	private ProgressBar topProgressBar;

	private String poiID;
	
	/**
	 * The merged data bound to each adapter; the loaders replace the reference with a new vector
	 * instead of adding to the one already bound.
	 */
	private Vector<UserConcise> friendVisitorsVector; 
	private Vector<Status> friendStatusesVector;
	
	/**
	 * Set by startLoading* before the thread starts and cleared only in the handler, so a load
	 * counts as running until its result message has been applied on the UI thread.
	 */
	private boolean isLoadingVisitor=false;
	private boolean isLoadingStatus=false;
	/**
	 * Record whether the current load is a refresh; the handler then scrolls that list back to its
	 * first row after binding.
	 */
	private boolean isRefreshVisitor=false;
	private boolean isRefreshStatus=false;
	/**
	 * isMeVisited is true when the place reports a non-zero check-in count for the current user;
	 * isFirstLoad stays true until meUser has been put at the head of the visitor list.
	 */
	private boolean isMeVisited=false;
	private boolean isFirstLoad=true;
	/**
	 * Row for the current user, built from saved preferences rather than from the server's visitor
	 * list.
	 */
	private UserConcise meUser=new UserConcise();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_friend);
		TextView txtViewTitle = (TextView) findViewById(R.id.title_name);
		txtViewTitle.setText("本地好友");

		Intent mIntent = getIntent();
		Bundle mBundle = mIntent.getExtras();
		// The place ID is required by both request URLs; getVisitorData and getStatusData skip the
		// request when it is null or empty.
		poiID = mBundle
				.getString("com.quarivio.client.kaikai.poiID");

		friendVisitorsVector=new Vector<UserConcise>();
		friendStatusesVector=new Vector<Status>();

		topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		View nodataAlert1=findViewById(R.id.nodata_alert1);
		nodataAlert1.setVisibility(View.GONE);

		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

		btnFilter = (Button) findViewById(R.id.topbar_b_2);
		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);
		btnFilter.setText(" 简洁    全部  ");
		btnFilter.setTextColor(Color.WHITE);
		btnFilter.setTextSize(13);
		btnFilter.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Switching is ignored while either list is loading, which keeps which_list fixed
				// until the handler has routed the result to the list that asked for it.
				if (!isLoadingVisitor&&!isLoadingStatus){
				if (which_list == LIST_VISITOR) {
					switchToStatusList();
				} else if (which_list == LIST_STATUS) {
					switchToVisitorList();
				}
				}
			}
		});

		// Order matters: the handler must exist before any load posts to it, and initTwoParentView
		// must run before initListViewStatus, which looks up its ListView inside statusView.
		initHandler();

		initTwoParentView();

		initListViewVisitor();

		initListViewStatus();

		// FIRST request, get visitors
		startLoadingVisitor(false, 1);

	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Every message, including IMAGE_FLUSH, hides the top progress bar that is shown
				// for the first status load and for refreshes.
				topProgressBar.setVisibility(View.GONE);

				// Each branch acts on the list named by which_list when the message arrives, not
				// when the request was made.
				switch (msg.what) {
				case MESSAGE_NEXT_ERROR:
					if (which_list == LIST_VISITOR) {
						nextpageProgresVisitor.setVisibility(View.GONE);
						// On error the footer returns to its idle label, so the user can tap it
						// again to retry the same page.
						nextBarTxtViewVisitor.setText(R.string.nextpage);
						isLoadingVisitor=false;
					} else if (which_list == LIST_STATUS) {
						nextpageProgresStatus.setVisibility(View.GONE);
						nextBarTxtViewStatus.setText(R.string.nextpage);
						isLoadingStatus=false;
					}
					Toast.makeText(PlaceFriendsActivity.this, responseString,
							Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_BIND_DATA_WITHOUT_FOOTER:
					if (which_list == LIST_VISITOR) {
						visitorListView.setVisibility(View.VISIBLE);
						txtViewVisitorEmpty.setVisibility(View.GONE);
						// Only the next-page bar is ever added as a footer, so the count is 0 or 1
						// and this removes it only when present.
						if (visitorListView.getFooterViewsCount() == 1) {
							visitorListView.removeFooterView(nextPageBarVisitor);
						}
						// The adapter receives the whole merged vector, not just the new page; the
						// same call serves the first load, later pages and refresh.
						visitorAdapter.addData(
								friendVisitorsVector);
						isLoadingVisitor=false;
						if (isRefreshVisitor){
							visitorListView.setSelection(0);
						}
					} else if (which_list == LIST_STATUS) {
						statusListView.setVisibility(View.VISIBLE);
						txtViewStatusEmpty.setVisibility(View.GONE);
						if (statusListView.getFooterViewsCount() == 1) {
							statusListView.removeFooterView(nextPageBarStatus);
						}
						statusesAdapter.setData(
								friendStatusesVector);
						isLoadingStatus=false;
						if (isRefreshStatus){
							statusListView.setSelection(0);
						}
					}
					break;
				case MESSAGE_NO_NEXTPAGE:
					if (which_list == LIST_VISITOR) {
						// Reached when a later page came back empty or missing; removing the
						// footer stops further page requests.
						visitorListView.removeFooterView(nextPageBarVisitor);
						isLoadingVisitor=false;
					} else if (which_list == LIST_STATUS) {
						statusListView.removeFooterView(nextPageBarStatus);
						isLoadingStatus=false;
					}
					Toast.makeText(PlaceFriendsActivity.this, "已经是最后一页了",
							Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_BIND_DATA_WITH_FOOTER:
					if (which_list == LIST_VISITOR) {
						// The footer was created GONE in initListView*, so it is made visible here
						// when a page of 20 or more items arrives.
						nextPageBarVisitor.setVisibility(View.VISIBLE);
						nextpageProgresVisitor.setVisibility(View.INVISIBLE);
						nextBarTxtViewVisitor.setText(R.string.nextpage);
						visitorListView.setVisibility(View.VISIBLE);
						txtViewVisitorEmpty.setVisibility(View.GONE);
						// A refresh removes the footer before reloading, so it is added back here
						// when the fresh first page is full.
						if (visitorListView.getFooterViewsCount() == 0) {
							visitorListView.addFooterView(nextPageBarVisitor);
						}
						visitorAdapter.addData(
								friendVisitorsVector);
						isLoadingVisitor=false;
						if (isRefreshVisitor){
							visitorListView.setSelection(0);
						}
					} else if (which_list == LIST_STATUS) {
						nextPageBarStatus.setVisibility(View.VISIBLE);
						nextpageProgresStatus.setVisibility(View.INVISIBLE);
						nextBarTxtViewStatus.setText(R.string.nextpage);
						statusListView.setVisibility(View.VISIBLE);
						txtViewStatusEmpty.setVisibility(View.GONE);
						if (statusListView.getFooterViewsCount() == 0) {
							statusListView.addFooterView(nextPageBarStatus);
						}
						statusesAdapter.setData(
								friendStatusesVector);
						isLoadingStatus=false;
						if (isRefreshStatus){
							statusListView.setSelection(0);
						}
					}
					break;
				// Posted after a photo thread finishes; redraws the rows so newly loaded images
				// appear, without touching the loading flags.
				case IMAGE_FLUSH:
					if (which_list == LIST_VISITOR) {
						visitorAdapter.notifyDataSetChanged();
					} else if (which_list == LIST_STATUS) {
						statusesAdapter.notifyDataSetChanged();
					}
					break;
				// Shows the empty-list text; the list view's own visibility is left as it was.
				case MESSAGE_NO_DATA: // 没有数据显示
					if (which_list == LIST_VISITOR) {
						txtViewVisitorEmpty.setVisibility(View.VISIBLE);
						isLoadingVisitor=false;
					} else if (which_list == LIST_STATUS) {
						txtViewStatusEmpty.setVisibility(View.VISIBLE);
						isLoadingStatus=false;
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void initListViewVisitor() {
		// Inflated with no parent so it can be attached to the list as a footer; it starts GONE
		// and is shown only once a full page arrives.
		nextPageBarVisitor = LayoutInflater.from(PlaceFriendsActivity.this).inflate(
				R.layout.next_page, null);
		nextBarTxtViewVisitor = (TextView) nextPageBarVisitor
				.findViewById(R.id.nextpage_tv);
		nextpageProgresVisitor = (ProgressBar) nextPageBarVisitor
				.findViewById(R.id.nextpage_progress);
		nextpageProgresVisitor.setVisibility(View.INVISIBLE);
		nextPageBarVisitor.setVisibility(View.GONE);

		visitorAdapter = new VisitorAdapter(this);
		visitorListView = (ListView) findViewById(R.id.coupon_listview);
		// The footer is added before setAdapter, which older Android ListViews require for footers
		// to take effect.
		visitorListView.addFooterView(nextPageBarVisitor);
		visitorListView.setAdapter(visitorAdapter);
		visitorListView.setVisibility(View.GONE);
		visitorListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem = 0;
			int firstItem = 0;
			int visbleCount = 0;

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 2;
				// firstItem and visbleCount are kept so onScrollStateChanged can pass the current
				// visible window to the photo threads.
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// No photo work starts while a page load for this list is running.
				if (!isLoadingVisitor){
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				// When scrolling stops, one thread calls addUserConcisePhoto on the visible window
				// and then posts IMAGE_FLUSH, and another calls removeUserConcisePhoto with the
				// same window. Example: rows 10 to 16 on screen give firstItem 10 and visbleCount
				// 7.
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (friendVisitorsVector != null
							&& friendVisitorsVector.size() > 0) {
						new Thread() {
							public void run() {
								addUserConcisePhoto(friendVisitorsVector, firstItem,
										visbleCount);
								sendMessage(IMAGE_FLUSH, null);
							}
						}.start();
						new Thread() {
							public void run() {
								removeUserConcisePhoto(friendVisitorsVector, firstItem,
										visbleCount);
							}
						}.start();
					}
					break;
				}
				}
			}
		});
		visitorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> eachAdaper, View view,
					int position, long id) {

				// The clicked row's UserConcise is passed to IntentUtil to build the friend detail
				// intent.
				UserConcise userConcise = (UserConcise) eachAdaper
						.getItemAtPosition(position);
				Intent intent = IntentUtil.toFriendDetailActivityIntent(
						PlaceFriendsActivity.this, userConcise);
				PlaceFriendsActivity.this.startActivity(intent);
			}
		});
		nextPageBarVisitor.setClickable(true);
		nextPageBarVisitor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A second tap during a load is ignored; otherwise the bar shows its waiting text
				// and the next page number is requested.
				if (isLoadingVisitor) return;
				nextpageProgresVisitor.setVisibility(View.VISIBLE);
				nextBarTxtViewVisitor.setText(R.string.nextpage_waiting);
				getNextPageVisitor();
			}
		});
	}

	private void initListViewStatus() {
		nextPageBarStatus = LayoutInflater.from(PlaceFriendsActivity.this).inflate(
				R.layout.next_page, null);
		nextBarTxtViewStatus = (TextView) nextPageBarStatus
				.findViewById(R.id.nextpage_tv);
		nextpageProgresStatus = (ProgressBar) nextPageBarStatus
				.findViewById(R.id.nextpage_progress);
		nextpageProgresStatus.setVisibility(View.INVISIBLE);
		nextPageBarStatus.setVisibility(View.GONE);

		statusListView = (ListView) statusView
				.findViewById(R.id.coupon_friend_listview);
		statusesAdapter = new StatusListAdapter(this);
		statusListView.addFooterView(nextPageBarStatus);
		statusListView.setAdapter(statusesAdapter);
		statusListView.setVisibility(View.GONE);
		nextPageBarStatus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isLoadingStatus) return;
				nextpageProgresStatus.setVisibility(View.VISIBLE);
				nextBarTxtViewStatus.setText(R.string.nextpage_waiting);
				getNextPageStatus();
			}
		});

		statusListView.setOnScrollListener(new AbsListView.OnScrollListener() {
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
				// Same idle-time photo handling as the visitor list, using addPhoto and
				// removePhoto on the status vector.
				if (!isLoadingStatus){
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (friendStatusesVector != null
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
					break;
				}
				}
			}
		});
		statusListView.setOnItemClickListener(new StatusOnItemClickListener(this));
	}

	/**
	 * Holds a reference to the activity's visitor vector rather than a copy; the loading code
	 * merges into a new vector and binds it with addData.
	 */
	public class VisitorAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		private Vector<UserConcise> data;

		public VisitorAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * Replaces the held vector rather than appending; notifyDataSetChanged then makes the list
		 * re-query getCount and getView.
		 */
		public void addData(Vector<UserConcise> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public int getCount() {
			// A null vector before the first bind yields zero rows, so getItem is not reached
			// while data is null.
			return data == null ? 0 : data.size();
		}

		public UserConcise getItem(int position) {
			return data.get(position);
		}

		/**
		 * Row IDs are positions, so they change when a refresh or merge reorders the vector.
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list supplies one; the image source, name and tail text are
		 * set on every call, so no value from a recycled row remains.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.listitem_friend, null);
			}
			ImageView iv_pic = (ImageView) convertView
					.findViewById(R.id.listfriend_iv_pic);

			if (getItem(position).getProfile_image() != null) {
				iv_pic.setImageBitmap(getItem(position).getProfile_image());
				iv_pic.setVisibility(View.VISIBLE);
			} else {
				iv_pic.setImageResource(R.drawable.default_user_face_smaller);
			}

			TextView tv_name = (TextView) convertView
					.findViewById(R.id.listfriend_tv_name);
			if (getItem(position).getScreen_name() != null) {
				tv_name.setText(getItem(position).getScreen_name());
			} else {
				tv_name.setText("");
			}

			// Builds the tail text from the check-in count, shown as 0 when missing, followed by
			// the time offset of the last check-in from SomeUtil.getTimeOffset when that time is
			// known.
			String showTailInf = "";

			if (getItem(position).getVistorCount() != null) {
				showTailInf = showTailInf + "签到:"
						+ getItem(position).getVistorCount() + "次  ";
			} else {
				showTailInf = showTailInf + "签到:0次  ";
			}

			if (getItem(position).getVistorTime() != null) {
				showTailInf = showTailInf
						+ "最后签到:"
						+ SomeUtil.getTimeOffset(getItem(position)
								.getVistorTime());
			}

			TextView tv_address = (TextView) convertView
					.findViewById(R.id.listfriend_tv_address);
			tv_address.setText(showTailInf);

			return convertView;
		}

	}

	/**
	 * Increments before loading, so after page 1 a footer tap requests page 2; if that fails the
	 * loader decrements back to 1, and the next tap asks for page 2 again.
	 */
	private void getNextPageVisitor() {
		showPageForVisitor++;
		if (showPageForVisitor > 1) {
			startLoadingVisitor(false, showPageForVisitor);
		}
	}

	/**
	 * Same increment-then-load pattern for the status list.
	 */
	private void getNextPageStatus() {
		showPageForStatuses++;
		if (showPageForStatuses > 1) {
			startLoadingStatus(false, showPageForStatuses);
		}
	}

	private void startLoadingVisitor(final boolean isRefresh, final int page) {
		// The flag is set on the UI thread before the thread starts, so a footer tap or refresh
		// arriving before the request finishes already sees it.
		isLoadingVisitor=true;
		new Thread() {
			public void run() {
				getVisitorData(isRefresh, page);
			}
		}.start();
	}

	private void startLoadingStatus(final boolean isRefresh, final int page) {
		isLoadingStatus=true;
		new Thread() {
			public void run() {
				getStatusData(isRefresh, page);
			}
		}.start();
	}


	private void getVisitorData(boolean isRefresh, final int page) {
		// Stored in a field so the handler, running later, knows whether to scroll to the top.
		isRefreshVisitor=isRefresh;
		if (poiID!=null && !"".equals(poiID)) {
			String url = "http://api.service.example:"+INFO.HOST_PORT+"/api/poi/show.xml?id="+poiID+"&poi=true&visitors=true&page="+page+"&friend=true";
			PoiShow poiShow = new PoiShow();
			Network.getNetwork(this).httpGetUpdate(url, poiShow);

			// An error from PoiShow posts its message text and rolls the page counter back by one.
			if (poiShow.getError()!=null){
				responseString = poiShow.getError().getErrorMessage();
				sendMessage(MESSAGE_NEXT_ERROR, null);
				showPageForVisitor--;
			}else{
				
				Poi poi=poiShow.getPoi();
				// A non-zero my_checkin_count means the current user checked in here; meUser is
				// then filled from the SETTING_Infos preferences with the saved image URL, screen
				// name and ID, each defaulting to an empty string.
				if (poi!=null){//本人是否到过
					String myCheckCount=poi.getMy_checkin_count();
					if (myCheckCount!=null && !"0".equals(myCheckCount) ){
						isMeVisited=true;
						meUser.setVistorCount(myCheckCount);
						
						String imgUrl=this
								.getSharedPreferences("SETTING_Infos", MODE_PRIVATE)
								.getString("MY_IMAGE_URL", "");
						meUser.setProfile_image_url(imgUrl);
						String screenName=this
								.getSharedPreferences("SETTING_Infos", MODE_PRIVATE)
								.getString("SCREEN_NAME", "");
						meUser.setScreen_name(screenName);
						String id=this
								.getSharedPreferences("SETTING_Infos", MODE_PRIVATE)
								.getString("MEID", "");
						meUser.setId(id);
					}else{
						isMeVisited=false;
					}
				}
				
				
				UserConcises visitorsUserConcises=poiShow.getVisitors();
				
				// On page 1, an empty visitor list counts as no data only when the current user
				// has not visited; otherwise the list still shows the user's own row.
				if (page==1 && !isMeVisited){
					if (visitorsUserConcises==null || 
							visitorsUserConcises.getUserConcisees()==null || 
							visitorsUserConcises.getUserConcisees().size()<=0){					
							sendMessage(MESSAGE_NO_DATA, null);
							return;
					}
				}

				if (visitorsUserConcises!=null && visitorsUserConcises.getUserConcisees()!=null){
					final Vector<UserConcise> nextpageVector=visitorsUserConcises.getUserConcisees();
					if (nextpageVector.size()>0 || isMeVisited){
						
						// Photos are fetched off this thread for every row of the new page, plus
						// the current user's picture when a URL is saved; IMAGE_FLUSH then redraws
						// the rows.
						new Thread() {
							public void run() {
								String meUserUrl=meUser.getProfile_image_url();
								if (!"".equals(meUserUrl)){
									meUser.setProfile_image(getPicture(meUserUrl,0,null));//加入自己的照片						
								}
								addUserConcisePhoto(nextpageVector, 0,
										nextpageVector.size());
								sendMessage(IMAGE_FLUSH, null);
							}
						}.start();
						
						// A refresh takes the new page as the whole list and re-arms isFirstLoad
						// so the user's own row is inserted again.
						if (isRefreshVisitor ){
							friendVisitorsVector=null; //清空原来的就数据
							friendVisitorsVector=nextpageVector;
							isFirstLoad=true;
						}else{
							//添加本页元素，需除重
							friendVisitorsVector=new Vector<UserConcise>(friendVisitorsVector);
							for (int i=0;i<nextpageVector.size();i++){
								UserConcise tempUserConcise=nextpageVector.get(i);
								boolean br=false;
								if (tempUserConcise!=null){
									for (int j=0;j<friendVisitorsVector.size();j++){
										if (friendVisitorsVector.get(j).getId().equals(tempUserConcise.getId())){
											br=true;
										}										
									}
									if (!br){
										friendVisitorsVector.add(tempUserConcise);
									}
								}				
							}
						}
						
						// A page of 20 or more items is taken to mean a further page may exist, so
						// the footer stays; fewer means this was the last page. Example: 20 items
						// keep the footer, 19 remove it.
						if (nextpageVector.size() >= 20) {//多页
							// The current user goes at position 0 exactly once. isFirstLoad stays
							// true until then, so later pages never insert a second copy; a
							// refresh, which drops the old list, allows it again.
							if (isFirstLoad && isMeVisited){
								friendVisitorsVector.add(0,meUser);
								isFirstLoad=false;
							}
							sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);
						}else{//单页  去掉分页footview
							//加入自己
							if (isFirstLoad && isMeVisited){
								friendVisitorsVector.add(0,meUser);
								isFirstLoad=false;
							}
							sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
						}
					}else{
						// Reached with an empty page and no own row to show; a later page reports
						// that no next page exists.
						if (page==1){//第一页 nextpage==0
							sendMessage(MESSAGE_NO_DATA, null);
						}else{
							sendMessage(MESSAGE_NO_NEXTPAGE, null);
						}							
					}					
				}else{
					// No visitor list at all: the counter is rolled back, and on page 1 a user who
					// visited still gets a list holding only their own row, with no footer.
					showPageForVisitor--;
					if (page==1){//第一页 nextpage==0
						if (!isMeVisited){
							sendMessage(MESSAGE_NO_DATA, null);
						}else{
							friendVisitorsVector=new Vector<UserConcise>();
							friendVisitorsVector.add(meUser);
							isFirstLoad=false;
							sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
						}
					}else{
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
					}						
				}		
					
			}
		}
		
		return;
	}
	
	private void getStatusData(boolean isRefresh, final int page) {		
		isRefreshStatus=isRefresh;
	
		if (poiID!=null && !"".equals(poiID)) {
			String url = "http://api.service.example:"+INFO.HOST_PORT+"/api/poi/show.xml?id="+poiID+"&status=true&friend=true&page="+page;
			PoiShow poiShow = new PoiShow();
			Network.getNetwork(this).httpGetUpdate(url, poiShow);

			if (poiShow.getError()!=null){
				responseString = poiShow.getError().getErrorMessage();
				sendMessage(MESSAGE_NEXT_ERROR, null);
				showPageForStatuses--;
			}else{
				// Follows the same steps as getVisitorData without the current user's row: page 1
				// with no statuses posts MESSAGE_NO_DATA, and a page of 20 or more keeps the
				// footer.
				Statuses statuses=poiShow.getStatuses();
				
				if (page==1){
					if (statuses==null || statuses.getStatuses()==null || statuses.getStatuses().size()<=0){					
						sendMessage(MESSAGE_NO_DATA, null);
						return;
					}
				}

				if (statuses!=null && statuses.getStatuses()!=null){
					final Vector<Status> nextpageVector=statuses.getStatuses();
					if (nextpageVector==null){
						if (page==1){//第一页 nextpage==0
							sendMessage(MESSAGE_NO_DATA, null);
						}else{
							sendMessage(MESSAGE_NO_NEXTPAGE, null);
						}							
					}else{		
						new Thread() {
							public void run() {
								addPhoto(nextpageVector, 0,
										nextpageVector.size());
								sendMessage(IMAGE_FLUSH, null);
							}
						}.start();
						// Uses the isRefresh parameter directly; isRefreshStatus carries the same
						// value to the handler.
						if (isRefresh){
							friendStatusesVector=null; //清空原来的就数据
							friendStatusesVector=nextpageVector;
						}else{
							//添加本页元素，需除重
							friendStatusesVector=new Vector<Status>(friendStatusesVector);
							for (int i=0;i<nextpageVector.size();i++){
								Status tempUserConcise=nextpageVector.get(i);
								boolean br=false;
								if (tempUserConcise!=null){
									for (int j=0;j<friendStatusesVector.size();j++){
										if (friendStatusesVector.get(j).getId().equals(tempUserConcise.getId())){
											br=true;
										}										
									}
									if (!br){
										friendStatusesVector.add(tempUserConcise);
									}
								}				
							}
						}
						
						if (nextpageVector.size() >= 20) {//多页
							sendMessage(MESSAGE_BIND_DATA_WITH_FOOTER, null);
						}else{//单页  去掉分页footview
							sendMessage(MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
						}
					}					
				}else{
					showPageForStatuses--;
					if (page==1){//第一页 nextpage==0
						sendMessage(MESSAGE_NO_DATA, null);
					}else{
						sendMessage(MESSAGE_NO_NEXTPAGE, null);
					}						
				}		
					
			}
		}	
		
	}

	/**
	 * Looks up the two container views and their empty-state texts; both lists show the same empty
	 * message.
	 */
	private void initTwoParentView() {

		visitorView = findViewById(R.id.rl_all_list);
		statusView = findViewById(R.id.rl_friend_list);

		txtViewVisitorEmpty = (TextView) visitorView
				.findViewById(R.id.empty);
		txtViewVisitorEmpty.setText("还没有好友来过");

		txtViewStatusEmpty = (TextView) statusView
				.findViewById(R.id.empty_friend);
		txtViewStatusEmpty.setText("还没有好友来过");

	}

	/**
	 * Only toggles visibility; the visitor list was loaded in onCreate, so nothing is fetched
	 * here.
	 */
	private void switchToVisitorList() {

		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_all);

		which_list = LIST_VISITOR;

		visitorView.setVisibility(View.VISIBLE);

		statusView.setVisibility(View.GONE);
	}

	private void switchToStatusList() {

		btnFilter.setBackgroundResource(R.drawable.top_btn_filter_friends);

		which_list = LIST_STATUS;

		visitorView.setVisibility(View.GONE);

		statusView.setVisibility(View.VISIBLE);
		
		// The first switch shows the top progress bar and loads page 1 of statuses; the handler
		// hides the bar when the result message arrives.
		if (isFirstLoadVisitorList) {
			topProgressBar.setVisibility(View.VISIBLE);
			startLoadingStatus(false, 1);
			isFirstLoadVisitorList=false;
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the refresh item is added to this menu.
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(
				R.drawable.refresh_menu);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called when an option menu item has been selected by the user.
	 * 
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EXIT:
			NotificationManager nm = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(R.layout.about);
			exit();
			break;
		case MENU_REFRESH:  //点击刷新后，清空原来的数据
			// Refresh acts on the visible list only and is refused with a toast while that list is
			// loading. The footer is removed first and re-added by the handler if the fresh page 1
			// is full, and the counter returns to 1 so the next footer tap asks for page 2.
			if (which_list == LIST_VISITOR) {
				if (!isLoadingVisitor) {
					visitorListView.removeFooterView(nextPageBarVisitor);
					startLoadingVisitor(true, 1); // from server and reload
					topProgressBar.setVisibility(View.VISIBLE);
					showPageForVisitor = 1;
				} else {
					Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT)
							.show();
				}
			} else if (which_list == LIST_STATUS) {
				if (!isLoadingStatus) {
					statusListView.removeFooterView(nextPageBarStatus);
					startLoadingStatus(true, 1); // from server and reload
					topProgressBar.setVisibility(View.VISIBLE);
					showPageForStatuses = 1;
				} else {
					Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT)
							.show();
				}
			}

			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
}
