/*
 * Shows the statuses that mention the signed-in user in a list, loading them page by page from the
 * server. Network calls run on worker threads, and results reach the UI through the handler built
 * in initHandler or through runnables posted to it. GetStatusListAction with flag true loads the
 * first page and posts Friend, which binds the adapter and shows the footer. A footer click runs
 * NextPage, which fetches the next page and appends it. The threads share statuses_collection,
 * statuses_collection_nextPage, statusPage and statusNextPageLock.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.UserPublicTimeline;
import com.quarivio.client.kaikai.common.AbstractListViewHelper;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.common.StatusListViewHelper;
import com.quarivio.client.kaikai.common.StatusOnItemClickListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Status;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StatusMentionActivity extends BaseActivityFilter{
	private String userID; 
	private static final String TAG = "***** MeCollectionActivity";
	private static final boolean DEBUG = false;

	/**
	 * Tab type passed to NextPage; its run method acts only on STATUS_TAB.
	 */
	private static final int STATUS_TAB = 1, POI_TAB = 2;
	private static final int TAB_STATUS = 1, TAB_POI = 2;

	private StatusListAdapter statusListAdapter;
	private ListView userListView;
	
	/**
	 * Starts empty. A first-page load replaces it with the response's vector, and next-page items
	 * are appended to it on the UI thread.
	 */
	private Vector<Status> statuses_collection=new Vector<Status>();
	private UserPublicTimeline userPublic;
	private Vector<Status> statuses_collection_nextPage;
	private TextView txtView;
	private LayoutInflater nextPagelayoutInflater;
	private View nextPageDynamic;
	/**
	 * Last page loaded. NextPage raises it before a request and lowers it again if the request
	 * fails.
	 */
	private int statusPage = 1;
	private String lbsLocationData="";
	private double lon,lat;

	private View loadingView;
	
	private boolean statusBeenClick = false;
	/**
	 * True while a next-page request may start. The footer click clears it, and a next-page
	 * success, error or end-of-data message sets it again.
	 */
	private boolean statusNextPageLock = true;
	/**
	 * Set to true once a first-page load ends, whether it found data, no data or an error.
	 */
	private boolean allowStatusRefresh = false;
	
	private AbstractListViewHelper listViewHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the worker thread below, which calls sendMessage and handler.post.
		initHandler();

		setContentView(R.layout.status_list);
		((TextView) findViewById(R.id.title_name)).setText("提到我的");
		txtView = (TextView) findViewById(R.id.status_list_nodata);

		userListView = (ListView) this.findViewById(R.id.tempuserlist_listview1);
		loadingView = this.findViewById(R.id.topbar_progress);

		nextPagelayoutInflater = LayoutInflater.from(this);
		// Inflated with no parent and kept hidden until Friend finds a full first page.
		nextPageDynamic = nextPagelayoutInflater.inflate(R.layout.next_page, null);
		nextPageDynamic.setVisibility(View.GONE);
		nextPageDynamic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Blocks further clicks from starting a second page fetch while one is running.
				if (statusNextPageLock) {
					statusNextPageLock = false;
					visibleNextPageWaiting(0);
					new Thread(new NextPage(STATUS_TAB)).start();

				}
			}
		});
		// Added here, before Friend calls setAdapter, because older ListView versions accept
		// footers only before an adapter is set.
		userListView.addFooterView(nextPageDynamic);

		this.findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		View bback = this.findViewById(R.id.topbar_b_1);
		bback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                StatusMentionActivity.this.finish();
            }
        });

		userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mFirstVisible;
			private int mVisibleCount;

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mFirstVisible = firstVisibleItem;
				mVisibleCount = visibleItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					new Thread(new Runnable() {
						public void run() {
							// Uses the range stored by the last onScroll call. addPhoto runs
							// before the flush message and removePhoto after it.
							addPhoto(statuses_collection, mFirstVisible, mVisibleCount);
							sendMessage(MESSAGE_FLUSHPHOTO, null);
							removePhoto(statuses_collection, mFirstVisible, mVisibleCount);
						}
					}).start();
				}
			}
		});

		statusListAdapter = new StatusListAdapter(this);
		
		userListView.setOnItemClickListener(new StatusOnItemClickListener(this));
		listViewHelper = new StatusListViewHelper(userListView, this);
		
		// The first page is fetched off the UI thread because the POST in GetStatusListAction
		// blocks.
		new Thread() {
			public void run() {
			    GetStatusListAction(true, 1);
			}
		}.start();
	}
	@Override
	public void onCreateContextMenu(ContextMenu ctxtMenu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		listViewHelper.onCreateContextMenu(ctxtMenu, v, menuInfo);
		super.onCreateContextMenu(ctxtMenu, v, menuInfo);
	}
	
	public boolean onContextItemSelected(MenuItem item) {
		// Falls back to the default handling when the helper does not consume the item.
		if(!listViewHelper.onContextItemSelected(item)){
			return super.onContextItemSelected(item);
		} 
		return true;
	}
		
	private static final int MENU_REFRESH = Menu.FIRST;
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case MENU_REFRESH:
				// The progress bar is hidden again by Friend, MESSAGE_STATUS_NODATA or
				// ERROR_STATUS.
				loadingView.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {						 
						GetStatusListAction(true, 1);
					}
				}.start();
				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}
	public void onStart() {
		super.onStart();
		// Runs every time the activity starts. A missing or false LOGINED flag closes the
		// activity.
		SharedPreferences settings = getSharedPreferences("SETTING_Infos", 0);
		boolean logined = settings.getBoolean("LOGINED", false);
		if (!logined) {// 如果未登录
			finish();
		}
	}
	private static final int MESSAGE_FLUSHPHOTO = 1, MESSAGE_TIP_NODATA = 2, MESSAGE_DISBLOCK_SUCCESS = 4, MESSAGE_STATUS_NODATA = 5,
							 ERROR_STATUS_NEXTPAGE = 6, ERROR_POI_NEXTPAGE = 7, ERROR_STATUS = 8,ERROR_POI = 9, MESSAGE_FLUSHPHOTO_POI = 16; 
	private static final int MESSAGE_NEXTPSGESTATUS_NODATA = 17, MESSAGE_NEXTPSGEPOI_NODATA = 18;

	/**
	 * Built on the main thread during onCreate, so handleMessage runs on the UI thread and may
	 * touch views.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case MESSAGE_FLUSHPHOTO:
						txtView.setVisibility(View.GONE);
						statusListAdapter.notifyDataSetChanged();
						break;
					case MESSAGE_DISBLOCK_SUCCESS:
						new AlertDialog.Builder(StatusMentionActivity.this).setTitle(getString(R.string.notice))
								.setMessage(getString(R.string.uunfreeze_complete)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										// 跳转到 帐号冻结 界面
										Intent tofriendhome = new Intent(StatusMentionActivity.this, MeBlockActivity.class);
										startActivity(tofriendhome);
									}
								}).show();
						break;
					// Empty first page: hides the progress bar and shows the no-data text.
					case MESSAGE_STATUS_NODATA:
						loadingView.setVisibility(View.GONE);
						txtView.setVisibility(View.VISIBLE);
						allowStatusRefresh = true;
						break;
					// The next-page fetch failed: the footer and lock are restored so the user can
					// try again, and msg.obj holds the error text.
					case ERROR_STATUS_NEXTPAGE:
						visibleNextPage(0);
						statusNextPageLock = true;
						Toast.makeText(StatusMentionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					case ERROR_STATUS:
						loadingView.setVisibility(View.GONE);
						allowStatusRefresh = true;
						Toast.makeText(StatusMentionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					// No further page: shows the end-of-page text and restores the footer and lock
					// the same way.
					case MESSAGE_NEXTPSGESTATUS_NODATA:
						visibleNextPage(0);
						statusNextPageLock = true;
						Toast.makeText(StatusMentionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
				}
			};

		};
	}

	/**
	 * Blocking; call it only from a worker thread. flag true loads a first page into
	 * statuses_collection; false loads into statuses_collection_nextPage. Returns true when the
	 * request has no error and, for a next page, the page is non-empty. A first page returns true
	 * even when empty, because it reports that through MESSAGE_STATUS_NODATA. Example: page 3 with
	 * zero statuses sends the end-of-page message and returns false.
	 */
	private boolean GetStatusListAction(boolean flag, int page) {
		boolean ret = false; // fail by default
		if (locationManagerProxy != null) {
			lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
			BaseActivity.addSysLog("kaikailog", "LBS wapIF----> :" + lbsLocationData);
		}
		userPublic = new UserPublicTimeline();
		String nearbyurl = "http://a.k.ai:" + INFO.HOST_PORT + "/api/users/public_timeline.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// Coordinates are sent only when the static location exists. locage is the fix's age in
		// milliseconds, so a fix taken 30000 ms before the call sends "30000".
		if (PlaceHomeActivity.googleLoc != null) {
			nameValuePairs.add(new BasicNameValuePair("lat", "" + PlaceHomeActivity.googleLoc.getLatitude()));
			nameValuePairs.add(new BasicNameValuePair("lon", "" + PlaceHomeActivity.googleLoc.getLongitude()));
			nameValuePairs.add(new BasicNameValuePair("rawgps", "true"));
			long tim = System.currentTimeMillis() - PlaceHomeActivity.googleLoc.getTime();
			nameValuePairs.add(new BasicNameValuePair("locage", String.valueOf(tim)));
		}
		nameValuePairs.add(new BasicNameValuePair("mention_me", "true"));
		nameValuePairs.add(new BasicNameValuePair("lbs", lbsLocationData));
		nameValuePairs.add(new BasicNameValuePair("lbs_ver", "3"));
		nameValuePairs.add(new BasicNameValuePair("page", "" + page));
		// The call fills userPublic, which is checked through getError afterwards.
		Network.getNetwork(this).httpPostUpdate(nearbyurl, nameValuePairs, userPublic);
		
		if (userPublic.getError() != null) {
			if (flag) {
				sendMessage(ERROR_STATUS, userPublic.getError().getErrorMessage());
			} else {
				sendMessage(ERROR_STATUS_NEXTPAGE, userPublic.getError().getErrorMessage());
			}
		} else {
			if (flag) {
				if (userPublic.getStatuses_mentionme() != null) {
					// If the response has no mention block, the previous list is kept and shown
					// again when it is non-empty.
					statuses_collection = userPublic.getStatuses_mentionme().getStatuses();
				}

				if (statuses_collection == null || statuses_collection.size() == 0) {
					sendMessage(MESSAGE_STATUS_NODATA, null);
				} else {
					// Friend touches views, so it is posted to the UI thread.
					handler.post(new Friend());
				}
			} else {
				if (userPublic.getStatuses_mentionme() == null) {
					sendMessage(MESSAGE_NEXTPSGESTATUS_NODATA, getString(R.string.kaikai_endofpage));
					return ret;
				}

				statuses_collection_nextPage = userPublic.getStatuses_mentionme().getStatuses();
				if (statuses_collection_nextPage == null) {
					sendMessage(MESSAGE_NEXTPSGESTATUS_NODATA, getString(R.string.kaikai_endofpage));
					return ret;
				} else {
					if (statuses_collection_nextPage.size() == 0) {
						sendMessage(MESSAGE_NEXTPSGESTATUS_NODATA, getString(R.string.kaikai_endofpage));
						return ret;
					}
				}
			}
			
			// An empty or absent count leaves MeActivity.mentionMeCount unchanged. A non-numeric
			// value makes parseInt throw NumberFormatException.
			String mentionMeC = userPublic.getMentionmeCount();
			if(mentionMeC!=null && !"".equals(mentionMeC)){
				MeActivity.mentionMeCount = Integer.parseInt(mentionMeC);
			}
			ret = true; // success flag
		}

		return ret;
	}

	/**
	 * Fetches the next page on a worker thread, then appends it on the UI thread.
	 */
	private class NextPage implements Runnable {
		private int tabType;

		public NextPage(int type) {
			tabType = type;
		}

		public void run() {
			if (tabType == STATUS_TAB) {
				// With statusPage at 1 this requests page 2, and a failed request puts it back to
				// 1.
				statusPage++;
				if (!GetStatusListAction(false, statusPage)) {
					statusPage--;
				} else {
					// The vector is changed on the same thread that calls notifyDataSetChanged.
					handler.post(new Runnable() {
						public void run() {
							for (int i = 0; i < statuses_collection_nextPage.size(); i++) {
								
								if (statuses_collection != null) {
									statuses_collection.add(statuses_collection_nextPage.get(i));
								} 
							}
							statusListAdapter.notifyDataSetChanged();
							visibleNextPage(0);
							statusNextPageLock = true;
						}
					});
				}
			}
		}
	}

	/**
	 * Runs on the UI thread after a non-empty first page and binds it to the list.
	 */
	private class Friend implements Runnable {
		public void run() {
			statusListAdapter.setData(statuses_collection);
			userListView.setAdapter(statusListAdapter);
			
			new Thread() {
				public void run() {
					// Photos for every item are loaded off the UI thread, followed by a flush
					// message to redraw.
					addPhoto(statuses_collection,0,statuses_collection.size());
					sendMessage(MESSAGE_FLUSHPHOTO, null);
				}
			}.start();

			loadingView.setVisibility(View.GONE);
			// The list now holds only page 1, so the next NextPage requests page 2.
			statusPage = 1; // reset to 1
			allowStatusRefresh = true;
			
			// Only 20 or more items show the footer: 12 items leave it hidden, and 20 show it.
			if (statuses_collection.size() >= 20) {
				visibleNextPage(0);
			}
		}
	}
}
