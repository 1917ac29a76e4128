/*
 * Shows the users who liked a status, fetched page by page over HTTP and kept in tempVisitor.
 * onCreate reads the status and source ids from the intent, builds the list with a "next page"
 * footer, and starts a worker thread on getVisitorAction for page 1. The refresh menu and footer
 * taps (through getNextPage) use the same method. Worker threads report back through numbered
 * messages to a handler created on the UI thread, which updates the footer, progress bars and
 * adapter, while tempVisitor itself is changed only in a runnable posted to that handler. A page
 * of 20 or more users keeps the footer, a shorter page ends paging, and avatars load on background
 * threads when scrolling stops.
 */
package com.quarivio.client.kaikai;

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
import com.quarivio.client.kaikai.biz.UserSearch;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.Vector;

/**
 * 点赞的人
 * 
 */
public class StatusSupporterListActivity extends BaseActivity {

	/** 数据请求错误 */
	public static final int MESSAGE_NEXT_ERROR = 1;
	/** 返回正确结果  刷新页面 */
	public static final int MESSAGE_VISITOR_FINAISH = 2;
	/** 下一页一状态提示为最后一页,删除翻页按钮 */
	public static final int MESSAGE_VISITOR_NO = 3;
	/** 还有下一页，提示改变状态 */
	public static final int MESSAGE_FINISH = 4;
	/** 网络获取图片的时候,自动更新列表中的头像 */
	public static final int IMAGE_FLUSH = 5;
	/** 刷新数据，获得的状态提示为最后一页 */
	public static final int MESSAGE_VISITOR_REFRESH_NO = 6;
	/** 刷新成功 */
	public static final int MESSAGE_REFRESH_FINISH = 7;
	/** 按钮 */
	private View back;

	/**
	 * Id of the only options menu item, which reloads the list from page 1.
	 */
	private static final int MENU_REFRESH = Menu.FIRST;
	/**
	 * Error text set on the worker thread before MESSAGE_NEXT_ERROR is sent, then shown as a toast
	 * by the handler.
	 */
	private String responseString;
	private LayoutInflater layoutInflater;

	/** 显示listview vector */
	private Vector<UserConcise> tempVisitor;
	/** list */
	private ListView vistorList = null;

	/** 顶部progress */
	private ProgressBar topProgressBar;
	/** 翻页progress */
	private ProgressBar nextpage_progress;
	/** 用户列表 数据解析*/
	private UserSearch friendUserShow;
	/** 下页页面 所有控件 */
	private View nextPageBar;
	/** 下一页view */
	private TextView nextBarView;
	/** 下页过程中得到的数据 */
	private Vector<UserConcise> nextpageVector;

	/** 自定义 适配器 */
	private VisitorAdapter visitorAdapter;
	/**
	 * Last page number requested. A refresh resets it to 1, and a failed or empty page steps it
	 * back by one so the next footer tap requests the same page again.
	 */
	private int showPage = 1;
	/**
	 * Cleared when a footer tap starts a page request and set again by MESSAGE_FINISH or
	 * MESSAGE_VISITOR_FINAISH, so repeated taps while loading start only one request.
	 */
	private boolean getNextMore = true;
	private int place_visitor_FirstListItem = 0;
	/** 是否正在请求网络 */
	private boolean networking = false;
	/**
	 * Both come from the launching intent and go into every request URL as bid and from_id.
	 */
	private String statusID;
	private String formID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		((TextView) findViewById(R.id.title_name)).setText("赞过的人");
		// The extras bundle is read without a null check, so the activity must be started with an
		// intent that carries both ids.
		Bundle bundle = this.getIntent().getExtras();
		statusID = bundle.getString("com.quarivio.client.kaikai.statusID");
		formID = bundle.getString("com.quarivio.client.kaikai.fromID");
		layoutInflater = LayoutInflater.from(this);
		tempVisitor = new Vector<UserConcise>();
		vistorList = (ListView) findViewById(R.id.coupon_listview);
		// The coupon layout is reused here, so its second top-bar button and its no-data alert are
		// hidden.
		this.findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		this.findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
		back = (View) this.findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Records the visible range while scrolling and loads avatars only once the list comes to
		// rest.
		vistorList.setOnScrollListener(new AbsListView.OnScrollListener() {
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
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 停止滚动时,网络获取头像
					if (tempVisitor != null) {
						// Two separate threads get the same first visible position and visible
						// count; the first one also requests IMAGE_FLUSH so the list redraws after
						// its call returns.
						new Thread() {

							@Override
							public void run() {
								addUserConcisePhoto(tempVisitor, firstItem,
										visbleCount);
								sendMessage(IMAGE_FLUSH, null);
							}
						}.start();

						new Thread() {

							@Override
							public void run() {
								removeUserConcisePhoto(tempVisitor, firstItem,
										visbleCount);
							}
						}.start();
					}

				}
			}
		});
		// Built on the UI thread, so handleMessage and posted runnables run there and may touch
		// views. Every message first hides the top progress bar.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 隐藏顶部progress
				topProgressBar.setVisibility(View.GONE);
				switch (msg.what) {
				// 显示数据
				case MESSAGE_VISITOR_FINAISH:
					vistorList.setVisibility(View.VISIBLE);
					getNextMore = true;
					if (visitorAdapter != null) {
						visitorAdapter.notifyDataSetChanged();

					}
					break;
				// 删除footview
				case MESSAGE_VISITOR_NO:
					// A short page reached by paging removes the footer and shows a toast, while
					// MESSAGE_VISITOR_REFRESH_NO removes it silently.
					vistorList.removeFooterView(nextPageBar);
					Toast.makeText(StatusSupporterListActivity.this, "已经是最后一页了",
							Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_VISITOR_REFRESH_NO:
					vistorList.setVisibility(View.VISIBLE);
					vistorList.removeFooterView(nextPageBar);
					break;
				// 数据请求失败
				case MESSAGE_NEXT_ERROR:
					nextpage_progress.setVisibility(View.GONE);
					Toast.makeText(StatusSupporterListActivity.this,
							responseString, Toast.LENGTH_SHORT).show();
					break;
				// 显示翻页后提示
				case MESSAGE_FINISH:
					getNextMore = true;
					vistorList.setVisibility(View.VISIBLE);
					nextpage_progress.setVisibility(View.INVISIBLE);
					nextPageBar.setVisibility(View.VISIBLE);
					nextBarView.setText(R.string.nextpage);
					if (visitorAdapter != null) {
						visitorAdapter.notifyDataSetChanged();
					}
					break;
				case IMAGE_FLUSH:
					if (visitorAdapter != null) {
						visitorAdapter.notifyDataSetChanged();
					}
					break;

				case MESSAGE_REFRESH_FINISH:
					// The adapter and the click listener are attached only here, so the list has
					// no adapter until the first successful load.
					visitorAdapter = null;
					visitorAdapter = new VisitorAdapter();
					vistorList.setAdapter(visitorAdapter);
					// 点击listview跳转
					vistorList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(
										AdapterView<?> eachAdaper, View view,
										int position, long id) {
									// 跳转页面
									if (position < tempVisitor.size()) {
										UserConcise userConcise = (UserConcise) eachAdaper
												.getItemAtPosition(position);
										Intent intent = IntentUtil
												.toFriendDetailActivityIntent(
														StatusSupporterListActivity.this,
														userConcise);
										startActivity(intent);
									} else {
										if (getNextMore) {
											nextpage_progress
													.setVisibility(View.VISIBLE);
											nextBarView
													.setText(R.string.nextpage_waiting);
											getNextMore = false;
											getNextPage();
										}
									}
								}
							});
					break;
				default:
					break;
				}

			}
		};
		topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		nextPageBar = layoutInflater.inflate(R.layout.next_page, null);
		nextBarView = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
		nextpage_progress = (ProgressBar) nextPageBar
				.findViewById(R.id.nextpage_progress);
		nextpage_progress.setVisibility(View.INVISIBLE);
		nextPageBar.setVisibility(View.GONE);
		// The footer is added before any adapter is set, as ListView requires on older platform
		// versions, and stays hidden until a full page arrives.
		vistorList.addFooterView(nextPageBar);
		// The list stays hidden until the first MESSAGE_VISITOR_FINAISH, MESSAGE_FINISH or
		// MESSAGE_VISITOR_REFRESH_NO makes it visible.
		vistorList.setVisibility(View.INVISIBLE);

		// The first load runs off the UI thread because the HTTP request blocks.
		new Thread() {

			@Override
			public void run() {
				getVisitorAction(true, 1);
			}
		}.start();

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
			// 重新刷新数据
			if (!networking) {
				topProgressBar.setVisibility(View.VISIBLE);
				nextPageBar.setVisibility(View.GONE);
				new Thread() {

					@Override
					public void run() {
						getVisitorAction(true, 1);
					}
				}.start();
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads tempVisitor directly, so it must be notified after each change to that vector.
	 */
	public class VisitorAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return tempVisitor.size();
		}

		@Override
		public UserConcise getItem(int position) {
			return tempVisitor.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled row views are reused, and only rows that arrive without a convertView are
			// inflated.
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.listitem_friend, null);
			}
			ImageView imageView = (ImageView) view
					.findViewById(R.id.listfriend_iv_pic);
			if (getItem(position).getProfile_image() != null) {
				imageView.setImageBitmap(getItem(position).getProfile_image());
			} else {
				imageView
						.setImageResource(R.drawable.default_user_face_smaller);
			}
			if (getItem(position).getScreen_name() != null) {
				((TextView) view.findViewById(R.id.listfriend_tv_name))
						.setText(getItem(position).getScreen_name());
			}
			// The tail line shows "Karma:" followed by the rp value, or "Karma:0" when rp is null.
			String showTailInf = "";
			if (getItem(position).getRp() != null) {
				showTailInf = showTailInf + "Karma:" + getItem(position).getRp();
			} else {
				showTailInf = showTailInf + "Karma:" + 0;
			}

			((TextView) view.findViewById(R.id.listfriend_tv_address))
					.setText(showTailInf);
			return view;
		}

	}

	/**
	 * Increments before requesting, so from page 1 the next request is page 2. The thread starts
	 * only when the new number is above 1.
	 */
	private void getNextPage() {
		showPage++;
		if (showPage > 1) {
			new Thread() {

				@Override
				public void run() {
					getVisitorAction(false, showPage);
				}
			}.start();
		}
	}

	/**
	 * Runs on a worker thread and blocks on the HTTP call. When isRefresh is true it replaces the
	 * list and resets paging; when false it appends the page. If statusID is null or empty, no
	 * request is made and no message is sent.
	 */
	private void getVisitorAction(boolean isRefresh, int page) {
		networking = true;
		if(statusID != null && !"".equals(statusID)){
		// For example, statusID 42 and page 2 give a path of
		// /api/statuses/users.xml?bid=42&type=up&from_id= followed by formID and &page=2.
		String url = "http://api.service.example:" +
				INFO.HOST_PORT +	"/api/statuses/users.xml" + "?bid=" + statusID
				+ "&type=up&from_id=" + formID + "&page=" + page;
		
		friendUserShow = new UserSearch();
		Network.getNetwork(StatusSupporterListActivity.this).httpGetUpdate(url,
				friendUserShow);
		// The flag is cleared as soon as the response returns, before the result is handled.
		networking = false;
		if (friendUserShow.getError() != null) {
			responseString = friendUserShow.getError().getErrorMessage();
			sendMessage(MESSAGE_NEXT_ERROR, null);
			// Steps paging back after a failure. For example, if page 3 fails, showPage drops to 2
			// and the next tap asks for page 3 again.
			showPage--;
		} else {
			if (friendUserShow.getUsers() != null) {
				nextpageVector = friendUserShow.getUsers().getUserConcisees();
			}
			if (nextpageVector != null) {
				// On refresh, paging restarts at 1 and MESSAGE_REFRESH_FINISH installs a fresh
				// adapter over tempVisitor.
				if (isRefresh) {
					showPage = 1;
					sendMessage(MESSAGE_REFRESH_FINISH, null);
				}
				// Avatars for the whole new page are fetched on a separate thread, and IMAGE_FLUSH
				// then redraws the rows.
				new Thread() {

					@Override
					public void run() {
						addUserConcisePhoto(nextpageVector, 0, nextpageVector
								.size());
						sendMessage(IMAGE_FLUSH, null);

					}
				}.start();
				// Merges the page into tempVisitor on the UI thread, skipping null entries and any
				// user whose id is already listed, so overlapping pages never show a user twice.
				// Each new entry is compared against every existing one.
				final Vector<UserConcise> users = nextpageVector;
				// Local copies are captured because the runnable runs later on the UI thread, when
				// the nextpageVector field may already hold another page.
				final boolean refresh = isRefresh;
				handler.post(new Runnable() {
				public void run() {
				if (refresh) {
					tempVisitor.clear();
				}
				for (int i = 0; i < users.size(); i++) {
					UserConcise tempUserConcise = users.get(i);
					boolean br = false;
					if (tempUserConcise != null) {
						int j = 0;
						for (; j < tempVisitor.size(); j++) {
							if (tempVisitor.get(j).getId().equals(
									tempUserConcise.getId())) {
								br = true;
							}
						}
						if (!br) {
							tempVisitor.add(tempUserConcise);
						}
					}
				}
				if (visitorAdapter != null) {
					visitorAdapter.notifyDataSetChanged();
				}
				}
				});

				// A page of 20 or more users is treated as full. With 20 users, MESSAGE_FINISH
				// restores the footer text; with 7 users, paging ends.
				if (nextpageVector.size() >= 20) {
					sendMessage(MESSAGE_FINISH, null);
				} else {
					if (!isRefresh) {
						sendMessage(MESSAGE_VISITOR_NO, null);
					} else {
						sendMessage(MESSAGE_VISITOR_REFRESH_NO, null);
					}

				}
			} else {
				// A response with no user list is treated as the end of the pages, and the page
				// number is stepped back.
				showPage--;
				sendMessage(MESSAGE_VISITOR_NO, null);
			}
		}
	}
	}
}
