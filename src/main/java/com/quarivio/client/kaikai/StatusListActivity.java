/*
 * Shows a paged list of statuses for the user ID passed in the intent extras. The "tips" filter
 * adds a request parameter and changes the title. The first load and the refresh menu item run
 * GetStatusListAction on a worker thread. On success it posts Friend, which binds the adapter and
 * loads photos; a footer tap runs NextPage to fetch and append the next page. Worker threads
 * report results to the main thread through the handler using message codes. Photos for the
 * visible rows are also loaded whenever scrolling stops. Item clicks and the context menu are
 * handed to StatusOnItemClickListener and StatusListViewHelper.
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

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.UserShow;
import com.quarivio.client.kaikai.common.AbstractListViewHelper;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.common.StatusListViewHelper;
import com.quarivio.client.kaikai.common.StatusOnItemClickListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Status;

import java.util.Vector;

public class StatusListActivity extends BaseActivityFilter {
	private static final String TAG = "***** MeCollectionActivity";
    private static final boolean DEBUG = false;

	private ListView userListView;

	private View loadingView;

	private LayoutInflater nextPagelayoutInflater;

	private View nextPageDynamic;

	private String userID;

	/**
	 * Backing data handed to StatusListAdapter by Friend. NextPage appends to the same vector, and
	 * a refresh replaces it.
	 */
	private Vector<Status> statuses_collection;
	private Vector<Status> statuses_collection_nextPage;
	private UserShow userStatuses;
	private StatusListAdapter statusListAdapter;

	private AbstractListViewHelper listViewHelper;

	private String statusFilter;

	private boolean statusBeenClick = false;
	/**
	 * True while no next-page load is in flight. It is cleared on a footer click and restored on
	 * success, on end of pages and on error.
	 */
	private boolean statusNextPageLock = true;
	private boolean allowStatusRefresh = false;

	/**
	 * Last loaded page. Friend resets it to 1 on each refresh, because refresh always requests
	 * page 1.
	 */
	private int statusPage = 1;

	private double lat;
	private double lon;

	/* Menu Item IDs */
	private static final int MENU_REFRESH = Menu.FIRST;

	private final static int MESSAGE_FLUSHPHOTO = 1;
	private final static int MESSAGE_TIP_NODATA = 2;
	private final static int MESSAGE_DISBLOCK_SUCCESS = 4;
	private final static int MESSAGE_STATUS_NODATA = 5;
	private final static int ERROR_STATUS_NEXTPAGE = 6;
	private final static int ERROR_POI_NEXTPAGE = 7;
	private final static int ERROR_STATUS = 8;
	private final static int ERROR_POI = 9;
	private final static int MESSAGE_FLUSHPHOTO_POI = 16;
	private final static int MESSAGE_NEXTPSGESTATUS_NODATA = 17;
	private final static int MESSAGE_NEXTPSGEPOI_NODATA = 18;

	private final static int TAB_STATUS = 1;
	private final static int TAB_POI = 2;
	/**
	 * NextPage fetches only for STATUS_TAB; any other value makes it do nothing.
	 */
	private final static int STATUS_TAB = 1;
	private final static int POI_TAB = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initHandler();
		/* Setup the View */
		setContentView(R.layout.status_list);

		statuses_collection = new Vector<Status>();

		TextView vcTextView = (TextView) findViewById(R.id.title_name);
		vcTextView.setText("所有动态");

		// The launching intent must carry extras. A missing userID makes GetStatusListAction
		// return before any request is made.
		Bundle extras = getIntent().getExtras();
		userID = extras.getString("com.quarivio.client.kaikai.userID");

		statusFilter = extras
				.getString("com.quarivio.client.kaikai.statusFilter");

		userListView = (ListView) findViewById(R.id.tempuserlist_listview1);

		if (null != statusFilter && "tips".equals(statusFilter))
			vcTextView.setText("点评列表");

		loadingView = (View) findViewById(R.id.topbar_progress);

		nextPagelayoutInflater = LayoutInflater.from(this);
		nextPageDynamic = nextPagelayoutInflater.inflate(R.layout.next_page,
				null);
		nextPageDynamic.setVisibility(View.GONE);
		// The lock stops repeated taps from starting overlapping page loads while one is pending.
		nextPageDynamic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (statusNextPageLock) {

					statusNextPageLock = false;

					visibleNextPageWaiting(0);

					new Thread(new NextPage(STATUS_TAB)).start();
				}
			}
		});
		userListView.addFooterView(nextPageDynamic);

		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		View back = (View) findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Tracks the visible window on every scroll. When scrolling goes idle, a new thread loads
		// photos for that window, asks for a redraw, and then passes the same window to
		// removePhoto.
		userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			private int mFirstVisible;
			private int mVisibleCount;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				mFirstVisible = firstVisibleItem;
				mVisibleCount = visibleItemCount;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					new Thread(new Runnable() {
						public void run() {
							addPhoto(statuses_collection, mFirstVisible,
									mVisibleCount);
							sendMessage(MESSAGE_FLUSHPHOTO, null);
							removePhoto(statuses_collection, mFirstVisible,
									mVisibleCount);
						}
					}).start();
				}
				}
			}
		});

		/* List Adapter */
		statusListAdapter = new StatusListAdapter(this);

		userListView
				.setOnItemClickListener(new StatusOnItemClickListener(this));

		listViewHelper = new StatusListViewHelper(userListView, this);

		// The network call blocks, so the first load of page 1 starts on a worker thread.
		new Thread() {
			@Override
			public void run() {
				GetStatusListAction(true, 1);
			}
		}.start();

	}

	@Override
	public void onCreateContextMenu(ContextMenu ctxtMenu, View sourceView,
			ContextMenu.ContextMenuInfo info) {
		listViewHelper.onCreateContextMenu(ctxtMenu, sourceView, info);
		super.onCreateContextMenu(ctxtMenu, sourceView, info);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (listViewHelper.onContextItemSelected(item))
			return true;
		else
			return super.onContextItemSelected(item);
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
		case MENU_REFRESH:
			// Shows the spinner before the refresh thread starts; ERROR_STATUS,
			// MESSAGE_STATUS_NODATA or Friend hides it again.
			loadingView.setVisibility(View.VISIBLE);
			new Thread() {
				@Override
				public void run() {
					GetStatusListAction(true, 1);
				}
			}.start();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();

		SharedPreferences settings = getSharedPreferences(
				"SETTING_Infos", 0);
		boolean logined = settings.getBoolean("LOGINED", false);
		if (!logined) {
			finish();
		}

	}

	/*
	 * handler for update ui
	 */
	private void initHandler() {
		// Created before setContentView so worker threads always find a handler to post to.
		super.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MESSAGE_FLUSHPHOTO:

					statusListAdapter.notifyDataSetChanged();

					break;
				// End of pages: the footer is switched back, the lock is released, and the
				// end-of-page text arrives as msg.obj.
				case MESSAGE_NEXTPSGESTATUS_NODATA:

					visibleNextPage(0);
					statusNextPageLock = true;

					Toast.makeText(StatusListActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					break;

				case MESSAGE_STATUS_NODATA:

					loadingView.setVisibility(View.GONE);

					allowStatusRefresh = true;

					break;

				case ERROR_STATUS_NEXTPAGE:

					visibleNextPage(0);
					statusNextPageLock = true;

					Toast.makeText(StatusListActivity.this,
							(String) msg.obj, Toast.LENGTH_SHORT)
							.show();
					break;

				case ERROR_STATUS:

					loadingView.setVisibility(View.GONE);
					allowStatusRefresh = true;
					Toast.makeText(StatusListActivity.this,
							(String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;

				// Confirming the dialog opens MeBlockActivity.
				case MESSAGE_DISBLOCK_SUCCESS:

					new AlertDialog.Builder(
							StatusListActivity.this)
							.setTitle(
									getString(R.string.notice))
							.setMessage(
									getString(R.string.uunfreeze_complete))
							.setPositiveButton(
									getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											Intent tofriendhome = new Intent(
													StatusListActivity.this,
													MeBlockActivity.class);
											startActivity(tofriendhome);
										}
									}).show();

					break;
				}

			}
		};

	}

	/**
	 * Blocking fetch of one page for userID; it returns false at once when the ID is null or
	 * empty. On refresh it sets statuses_collection and either posts Friend or sends
	 * MESSAGE_STATUS_NODATA, returning true in both cases. For a next page it returns true only
	 * when a non-empty page was stored in statuses_collection_nextPage.
	 */
	private boolean GetStatusListAction(boolean isRefresh, int page) {

		boolean result = false;

		if (null == userID || "".equals(userID)) {

			return result;
		}

		String url = null;

		if (null != statusFilter && !"".equals(statusFilter)) {

			if ("tips".equals(statusFilter))
				url = "http://api.service.example:" + INFO.HOST_PORT + "/api/users/show.xml?id=" + userID
						+ "&user_concise=false&status=true" + "&page=" + page
						+ "&" + "status_filter=" + "tips";

		} else {
			url = "http://api.service.example:" + INFO.HOST_PORT + "/api/users/show.xml?id=" + userID
					+ "&user_concise=false&status=true" + "&page=" + page;
		}

		// A fresh parser per call, so getError reflects only this request.
		userStatuses = new UserShow();
		Network.getNetwork(StatusListActivity.this).httpGetUpdate(url,
				userStatuses);

		if (userStatuses.getError() != null) {
			if (isRefresh)
				sendMessage(ERROR_STATUS, userStatuses.getError()
						.getErrorMessage());
			else
				sendMessage(ERROR_STATUS_NEXTPAGE, userStatuses.getError()
						.getErrorMessage());
		} else {

			if (isRefresh) {

				// When the response has no status list, the previous collection is kept and the
				// emptiness check below decides what happens.
				if (null != userStatuses.getStatuses()) {

					statuses_collection = userStatuses.getStatuses()
							.getStatuses();
				}

				if (null == statuses_collection
						|| statuses_collection.size() == 0)
					sendMessage(MESSAGE_STATUS_NODATA, null);
				else
					handler.post(new Friend());

			} else {

				// A null list, a null page or an empty page all end paging with the same
				// end-of-page message and a false return.
				if (null != userStatuses.getStatuses()) {

					statuses_collection_nextPage = userStatuses.getStatuses()
							.getStatuses();

					if (statuses_collection_nextPage == null) {

						sendMessage(MESSAGE_NEXTPSGESTATUS_NODATA,
								getString(R.string.kaikai_endofpage));

						return result;
					}

					if (statuses_collection_nextPage.size() == 0) {

						sendMessage(MESSAGE_NEXTPSGESTATUS_NODATA,
								getString(R.string.kaikai_endofpage));

						return result;
					}

				} else {
					sendMessage(MESSAGE_NEXTPSGESTATUS_NODATA,
							getString(R.string.kaikai_endofpage));
					return result;
				}
			}

			return true;
		}

		return result;
	}

	private class NextPage implements Runnable {

		private int tabType;

		public NextPage(int type) {

			tabType = type;
		}

		@Override
		public void run() {

			if (tabType == STATUS_TAB) {

				statusPage++;

				if (!GetStatusListAction(false, statusPage)) {

					statusPage--;

				} else {

					// Captured in a final local so the posted runnable appends exactly the page
					// this fetch returned, even if the field is overwritten before it runs.
					final Vector<Status> nextPage = statuses_collection_nextPage;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Skips the append when a refresh has left statuses_collection null.
							for (int i = 0; i < nextPage.size(); i++)
								if (null != statuses_collection)
									statuses_collection
											.add(nextPage.get(i));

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
	 * Runs on the main thread after a successful refresh. It hands the new vector to the adapter,
	 * rebinds it, and loads photos for every row on a worker thread.
	 */
	private class Friend implements Runnable {

		@Override
		public void run() {

			statusListAdapter.setData(statuses_collection);
			userListView.setAdapter(statusListAdapter);

			new Thread() {
				@Override
				public void run() {

					addPhoto(statuses_collection, 0,
							statuses_collection.size());

					sendMessage(MESSAGE_FLUSHPHOTO, null);
				}
			}.start();

			loadingView.setVisibility(View.GONE);

			statusPage = 1;
			allowStatusRefresh = true;

			// A page of 20 or more rows shows the next-page footer; fewer leaves it hidden.
			if (statuses_collection.size() >= 20)
				visibleNextPage(0);
		}
	}

}
