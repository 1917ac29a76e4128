/*
 * Displays a paged list of one user's friends, fetched from the server 20 rows at a time. onCreate
 * reads the user id from the intent, builds the list with a "next page" footer and a Handler, then
 * starts a background thread that fetches page 1 through getVisitorAction. getVisitorAction merges
 * each page into tempVisitor on the UI thread, skipping ids already present, and sends status
 * codes that the handler's switch turns into footer, toast and redraw changes. Tapping the footer
 * requests the next page, and the refresh menu item starts over at page 1. Avatars are loaded on
 * separate threads and shown through IMAGE_FLUSH redraws.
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
import com.quarivio.client.kaikai.biz.UserShow;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.Vector;

/**
 * 所有好友
 * 
 */
public class MyFriendListActivity extends BaseActivity {
	/**
	 * Status codes sent from the fetch and photo threads; each one matches a case in the handler
	 * built in onCreate.
	 */
	public static final int MESSAGE_NEXT_ERROR = 1;
	public static final int MESSAGE_VISITOR_FINAISH = 2;
	public static final int MESSAGE_VISITOR_NO = 3;
	public static final int MESSAGE_FINISH = 4;
	public static final int IMAGE_FLUSH = 5;
	public static final int MESSAGE_VISITOR_REFRESH_NO = 6;
	public static final int MESSAGE_REFRESH_FINISH = 7;
	private static final int MENU_REFRESH = Menu.FIRST;

	private ProgressBar topProgressBar;
	private TextView nextBarView;
	private ProgressBar nextpage_progress;

	private LayoutInflater layoutInflater;

	private View nextPageBar;
	private View back;

	/**
	 * Last page requested. getNextPage raises it before a fetch, and a failed or empty next-page
	 * fetch lowers it again so the same page is asked for next time.
	 */
	private int showPage = 1;
	/**
	 * Set to false while a next-page fetch is running, so repeated footer taps do nothing;
	 * MESSAGE_NEXT_ERROR, MESSAGE_FINISH and MESSAGE_VISITOR_FINAISH set it back to true.
	 */
	private boolean getNextMore = true;// 再次点击下一页的标记
	private String userID;
	/**
	 * Written by the fetch thread just before MESSAGE_NEXT_ERROR is sent; the handler shows it as
	 * a toast.
	 */
	private String responseString;

	/**
	 * Rows behind the adapter. New rows are appended only inside the UI-thread Runnable in
	 * getVisitorAction, and MESSAGE_REFRESH_FINISH clears it.
	 */
	private Vector<UserConcise> tempVisitor;
	private VisitorAdapter visitorAdapter;
	private UserShow friendUserShow;

	/**
	 * Rows of the page fetched most recently; the photo thread reads them.
	 */
	private Vector<UserConcise> nextpageVector;
	private int place_visitor_FirstListItem = 0;

	/**
	 * Set to true when a fetch starts and back to false once the HTTP call returns; the refresh
	 * menu item is ignored while it is true.
	 */
	private boolean networking = false;
	private ListView vistorList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		((TextView)findViewById(R.id.title_name)).setText("所有好友");
		
		// 获取用户id的到intent内容，将好友列表装入临时的vistor作为此用户的所有好友列表
		userID = this.getIntent().getExtras()
				.getString("com.quarivio.client.kaikai.userID");
		layoutInflater = LayoutInflater.from(this);
		tempVisitor = new Vector<UserConcise>();
		
		vistorList = (ListView) this.findViewById(R.id.coupon_listview);
		
		// 隐藏右侧按钮和无数据提示
		this.findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		this.findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
		
		//按钮的监听
		back = this.findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 用于图片的载入
		vistorList.setOnScrollListener(new AbsListView.OnScrollListener() {
			/** 当前所显示的第一个图片,总个数，最后一个 **/
			int lastItem = 0;
			int firstItem = 0;
			int visbleCount = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, first visible row 5 with 8 rows visible gives 5 + 8 - 2 = 11.
				this.lastItem = firstVisibleItem + visibleItemCount - 2;
				this.firstItem = firstVisibleItem;
				this.visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Work starts only when scrolling stops. The load thread fills avatars for the
				// visible rows and then asks for a redraw, while a second thread releases avatars;
				// nothing orders the two threads.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if ((tempVisitor != null)) {
						new Thread() {
							public void run() {
								addUserConcisePhoto(tempVisitor, firstItem,
										visbleCount);
								sendMessage(IMAGE_FLUSH, null);
							}
						}.start();
						
						new Thread() {
							public void run() {
								// 释放头像图片
								removeUserConcisePhoto(tempVisitor, firstItem,
										visbleCount);
							}
						}.start();
					}

				}
			}
		});
		
		
		// 消息事物处理
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message hides the top progress bar, whether it comes from a refresh or
				// from a next-page fetch.
				topProgressBar.setVisibility(View.GONE);
				switch (msg.what) {
				// A refresh empties the rows and builds a new adapter. The footer is added back
				// first, because MESSAGE_VISITOR_NO or MESSAGE_VISITOR_REFRESH_NO may have removed
				// it.
				case MESSAGE_REFRESH_FINISH:
					tempVisitor.clear();
					visitorAdapter = null;
					
					visitorAdapter = new VisitorAdapter();
					if (vistorList.getFooterViewsCount() == 0) {
						vistorList.addFooterView(nextPageBar);
					}
					vistorList.setAdapter(visitorAdapter);
					vistorList
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> eachAdaper,
										View arg1, int position, long arg3) {
									// The footer is the only row after the friends. With 20
									// friends, positions 0–19 open a friend's details and position
									// 20 is the footer.
									if (position < tempVisitor.size()) {
										UserConcise userConciseTemp = (UserConcise) eachAdaper
												.getItemAtPosition(position);
										Intent intent = IntentUtil.toFriendDetailActivityIntent(
												MyFriendListActivity.this,
												userConciseTemp);
										startActivity(intent);
									} else {
										if (getNextMore) {// 加载下一页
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
				// A failed fetch makes the footer tappable again and hides its spinner.
				case MESSAGE_NEXT_ERROR:
					getNextMore = true;
					nextBarView.setText(R.string.nextpage);
					nextpage_progress.setVisibility(View.GONE);
					Toast.makeText(MyFriendListActivity.this, responseString,
							Toast.LENGTH_SHORT).show();
					break;
				case IMAGE_FLUSH:
					if (visitorAdapter != null) {
						visitorAdapter.notifyDataSetChanged();
					}
					break;
				// A refresh that returned fewer than 20 rows has no next page, so the footer is
				// removed.
				case MESSAGE_VISITOR_REFRESH_NO:
					vistorList.setVisibility(View.VISIBLE);
					vistorList.removeFooterView(nextPageBar);
					break;
				case MESSAGE_VISITOR_FINAISH:
					vistorList.setVisibility(View.VISIBLE);
					getNextMore = true;
					if (visitorAdapter != null) {
						visitorAdapter.notifyDataSetChanged();
					}

					break;
				// A full page came back, so the footer is shown again, ready to load the next
				// page.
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
				case MESSAGE_VISITOR_NO:
					vistorList.removeFooterView(nextPageBar);
					Toast.makeText(MyFriendListActivity.this, "已经是最后一页了",
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};  
		
		
		
		// 准备顶部的progress和下一页控件,并进入后台线程中

		topProgressBar = (ProgressBar) this.findViewById(R.id.topbar_progress);

		// The footer is inflated before the first fetch so the handler cases can use it. It stays
		// hidden until MESSAGE_FINISH, and the list stays invisible until the first result message
		// arrives.
		nextPageBar = layoutInflater.inflate(R.layout.next_page, null);
		nextBarView = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
		nextpage_progress = (ProgressBar) nextPageBar
				.findViewById(R.id.nextpage_progress);
		nextpage_progress.setVisibility(View.INVISIBLE);
		nextPageBar.setVisibility(View.GONE);
		vistorList.addFooterView(nextPageBar);
		vistorList.setVisibility(View.INVISIBLE);
		// The first page is fetched off the UI thread because getVisitorAction makes a network
		// call that blocks.
		new Thread() {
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
			// A refresh starts only when no fetch is marked as running.
			if (!networking) {
				topProgressBar.setVisibility(View.VISIBLE);
				nextPageBar.setVisibility(View.GONE);
				new Thread() {
					public void run() {
						getVisitorAction(true, 1);
					}
				}.start();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 查看下一页
	 */
	private void getNextPage() {
		// The page number is raised on the UI thread before the worker thread reads it.
		showPage++;
		if (showPage > 1) {
			new Thread() {
				public void run() {
					getVisitorAction(false, showPage);
				}
			}.start();
		}
	}

	/*
	 * 按下一页时候的网络动作 传入当前页 获取访客通过访客数量动态加载下一页
	 */
	private void getVisitorAction(boolean isRefresh, int page) {
		// Runs on a worker thread. If userID is null or empty, no request is made and no message
		// is sent.
		networking = true;
		if ((userID != null) && (!"".equals(userID))) {
			// For example, id 42 and page 3 give
			// ".../api/users/show.xml?id=42&user_concise=false&friend=true&page=3".
			String requestUrl = "http://api.example:" + INFO.HOST_PORT
					+ "/api/users/show.xml?id=" + userID
					+ "&user_concise=false&friend=true&page=" + page;
	
			friendUserShow = new UserShow();
			// 获取这个地址返回的XML
			Network.getNetwork(this).httpGetUpdate(requestUrl,
					friendUserShow);

			networking = false;
			// A server error is shown as a toast. For a next page, showPage is lowered so a later
			// tap asks for the same page again.
			if (friendUserShow.getError() != null) {
				responseString = friendUserShow.getError()
						.getErrorMessage();
				sendMessage(MESSAGE_NEXT_ERROR, null);
				if (!isRefresh) {
					showPage--;
				}
			} else {
				

				// A response with no friends element is handled the same way as an empty page.
				if (friendUserShow.getFriends() != null) {
					nextpageVector = friendUserShow.getFriends()
							.getUserConcisees();
				} else {
					nextpageVector = null;
				}

				if (nextpageVector != null) {

					// A refresh drops the old list and starts again at page 1.
					// MESSAGE_REFRESH_FINISH empties tempVisitor and builds a new adapter over it.
					if (isRefresh) {
						showPage = 1;
						sendMessage(MESSAGE_REFRESH_FINISH, null);
					}

					// Avatars for the whole page are loaded on their own thread, followed by a
					// redraw.
					new Thread() {
						public void run() {
							addUserConcisePhoto(nextpageVector, 0,
									nextpageVector.size());
							sendMessage(IMAGE_FLUSH, null);
						}
					}.start();

					// 在nextpageVector中存储当前页的数据作临时处理，去掉重复信息
					// (on the UI thread, with the notify)
					final Vector<UserConcise> rows = nextpageVector;
					runOnUiThread(new Runnable() {
						public void run() {
							for (int i = 0; i < rows.size(); i++) {
								UserConcise tempUserConcise = (UserConcise) rows
										.get(i);
								boolean br = false;
								if (tempUserConcise != null) {
									// This is the duplicate check. If the list holds ids 1 and 2
									// and the page holds 2 and 3, only 3 is added. A row with a
									// null id never matches, so it is always added.
									for (int j = 0; j < tempVisitor.size(); j++) {
										String tempId = tempVisitor.get(j).getId();
										if (tempId != null
												&& tempId.equals(tempUserConcise.getId())) {
											br = true;
										}
									}
									if (br == false) {
										tempVisitor.add(tempUserConcise);
									}
								}
							}
							if (visitorAdapter != null) {
								visitorAdapter.notifyDataSetChanged();
							}
						}
					});

					// 20 rows is a full page and means more pages may follow. A shorter page is
					// the last page, and the message sent depends on whether this was a refresh.
					if (nextpageVector.size() >= 20) {
						sendMessage(MESSAGE_FINISH, null);
					} else {
					if (isRefresh == false) {
						sendMessage(MESSAGE_VISITOR_NO, null);
					} else {
						sendMessage(MESSAGE_VISITOR_REFRESH_NO, null);
					}
					}
				} else {
					// A missing list undoes the page step and reports that the last page has been
					// reached.
					showPage--;
					sendMessage(MESSAGE_VISITOR_NO, null);
				}
			}
		}
	}

	/**
	 * Reads tempVisitor directly, so a change to that list appears only after
	 * notifyDataSetChanged. Each row's id is its position.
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
			// A recycled row view is reused when one is passed in, so every field is set below
			// even when it is empty.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.listitem_friend, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.listfriend_iv_pic);

			// The default face is shown until the photo thread has loaded this row's avatar, or
			// after the avatar has been released.
			if (getItem(position).getProfile_image() != null) {
				imageView
						.setImageBitmap(getItem(position).getProfile_image());
			} else {
				imageView.setImageResource(R.drawable.default_user_face_smaller);
			}

			if (getItem(position).getScreen_name() != null)
				((TextView) convertView.findViewById(R.id.listfriend_tv_name))
						.setText(getItem(position).getScreen_name());
			else
				((TextView) convertView.findViewById(R.id.listfriend_tv_name))
						.setText("");

			// When a row has no rp value, the line reads "Karma:0".
			String showTailInf = "";
			if (getItem(position).getRp() != null) {
				showTailInf += "Karma:" + getItem(position).getRp();
			} else {
				showTailInf += "Karma:0";
			}
			
			((TextView) convertView.findViewById(R.id.listfriend_tv_address))
					.setText(showTailInf);
			return convertView;
		}
	}
}
