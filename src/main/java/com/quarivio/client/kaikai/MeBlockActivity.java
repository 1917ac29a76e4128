/*
 * Shows the signed-in user's blocked users in a paged list fetched over HTTP. onCreate builds the
 * views and handler, then starts a worker thread for page 1. GetBlockListAction parses the
 * response into UserBlocking. On a refresh it posts the users to the UI thread, where Friend
 * installs the adapter and click handling; for a later page it stores the users for NextPage to
 * merge. blockNextPageLock keeps page loads from overlapping, and allowRefresh gates the refresh
 * menu. Avatars are fetched on background threads, and a MESSAGE_FLUSHPHOTO message then redraws
 * the list.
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
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.UserBlocking;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.Vector;

public class MeBlockActivity extends BaseActivity {
	/**
	 * 黑名单用户列表
	 */
	private ListView userListView;
	/**
	 * Footer row added to the list. Its adapter position equals statuses_blockers.size(), which
	 * the click and scroll handlers use to tell it apart from user rows.
	 */
	private View nextPageBar;
	private View loadingView;
	private View back;
	/**
	 * 增加刷新按钮
	 */
	private static final int MENU_REFRESH = Menu.FIRST;
	/**
	 * 是否允许刷新
	 */
	private boolean allowRefresh = false;
	/**
	 * 下一页进度条布局
	 */
	private LayoutInflater nextPagelayoutInflater;
	/**
	 * 黑名单用户列表数据
	 */
	private Vector<UserConcise> statuses_blockers;
	/**
	 * Replaced on every request; holds either the parsed users or the error for that call.
	 */
	private UserBlocking userBlocking;
	/**
	 * 处理获得下一页消息的锁
	 */
	private boolean blockNextPageLock = true;
	/**
	 * 下一页黑名单用户
	 */
	private Vector<UserConcise> statuses_blockers_nextPage;
	/**
	 * 黑名单列表适配器
	 */
	private FriendListAdapter blockListAdapter;
	/**
	 * 存储页数。记录刷新的位置
	 */
	private int statusPage = 1;
	/**
	 * 标题
	 */
	private TextView tabNameTextView;
	/**
	 * 头像加载完成，刷新列表
	 */
	private static final int MESSAGE_FLUSHPHOTO = 1;
	/**
	 * 没有数据
	 */
	private static final int MESSAGE_NODATA = 2;
	/**
	 * 获取下一页失败
	 */
	private static final int MESSAGE_NEXTPAGE_NETERR = 3;

	/**
	 * Run on the UI thread through handler.post after a successful page-1 fetch. It builds a new
	 * adapter each time, so a manual refresh rebinds the list from scratch.
	 */
	private class Friend implements Runnable {

		public void run() {
			if (statuses_blockers.size() == 0) {
				findViewById(R.id.nodata_alert1).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
			}
			allowRefresh = true;
			blockListAdapter = new FriendListAdapter(MeBlockActivity.this);
			userListView.setAdapter(blockListAdapter);
			userListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> eachAdaper,
								View view, int position, long id) {
							// A tap on the footer starts the next page. With 20 users, rows are
							// 0..19 and the footer is position 20.
							if (position == statuses_blockers.size()) {
								if (blockNextPageLock) {
									// Cleared before starting so further taps or scrolls cannot
									// queue a second load while one is pending. NextPage sets it
									// back to true when it ends.
									blockNextPageLock = false;
									visibleNextPageWaiting(0);
									new Thread(new NextPage()).start();
								}
							} else {
								if (eachAdaper.getItemAtPosition(position) instanceof UserConcise) {
									UserConcise userConcise = (UserConcise) eachAdaper
											.getItemAtPosition(position);
									Intent intent = IntentUtil
											.toFriendDetailActivityIntent(
													MeBlockActivity.this,
													userConcise);
									startActivity(intent);
								}
							}
						}
					});
			// Avatar downloads stay off the UI thread; only the redraw goes back through the
			// handler.
			new Thread() {
				public void run() {
					flushListPhoto(statuses_blockers);
					sendMessage(MESSAGE_FLUSHPHOTO);
				}
			}.start();
			loadingView.setVisibility(View.GONE);
			// A first page with fewer than 20 users leaves the footer hidden, so no further paging
			// is offered.
			if (statuses_blockers.size() >= 20) {
				visibleNextPage(0);
			}
		}

	}

	/**
	 * 加载下一页
	 */
	private class NextPage implements Runnable {
		public NextPage() {
		}

		/**
		 * Runs on a worker thread. The page is incremented before the request so it asks for the
		 * next page: page 1 requests 2, and a failure puts it back to 1 so a retry asks for 2
		 * again.
		 */
		public void run() {
			statusPage++;
			if (GetBlockListAction(false, statusPage)) {
				// Merged on the UI thread because the adapter reads statuses_blockers while
				// drawing.
				handler.post(new Runnable() {
					public void run() {
						for (int i = 0; i < statuses_blockers_nextPage.size(); i++) {
							statuses_blockers.add(statuses_blockers_nextPage.get(i));
						}
						blockListAdapter.notifyDataSetChanged();
						visibleNextPage(0);
						// Released only after the merge, so a scroll cannot request a further page
						// before this one is appended.
						blockNextPageLock = true;
					}
				});
			} else {
				statusPage--;
				// GetBlockListAction has already sent MESSAGE_NEXTPAGE_NETERR, whose handler shows
				// the footer again for a retry.
				blockNextPageLock = true;
			}
		}

	}

	/**
	 * 黑名单列表适配器
	 */
	private class FriendListAdapter extends BaseAdapter {
		private LayoutInflater layoutInflater;

		public FriendListAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * The count excludes the footer; ListView places the footer after these rows.
		 */
		public int getCount() {
			return statuses_blockers.size();
		}

		public UserConcise getItem(int position) {
			return statuses_blockers.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows reuse convertView, and both image and name are set every time, so a recycled row
		 * never keeps the previous user's data.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.me_following_list, null);
			}
			ImageView iconImageView = (ImageView) view
					.findViewById(R.id.tempuser_iv_pic);
			iconImageView.setImageBitmap(getItem(position).getProfile_image());
			TextView nameTextView = (TextView) view
					.findViewById(R.id.tempuser_tv_name);
			nameTextView.setText(getItem(position).getScreen_name());
			return view;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_block);
		userListView = (ListView) this.findViewById(R.id.tempuserlist_listview);
		tabNameTextView = (TextView) this.findViewById(R.id.headbar_tv);
		tabNameTextView.setText(R.string.meactivity_blockuser_detail);
		this.findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
		((TextView) this.findViewById(R.id.title_name)).setText("黑名单管理");
		loadingView = this.findViewById(R.id.topbar_progress);
		nextPagelayoutInflater = LayoutInflater.from(this);
		nextPageBar = nextPagelayoutInflater.inflate(R.layout.next_page, null);
		nextPageBar.setVisibility(View.GONE);
		userListView.addFooterView(nextPageBar);

		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);

		back = this.findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 滚动到列表底部时加载下一页。
		userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem = 0;
			int firstItem = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// This is the adapter position of the last visible row, footer included. With 20
				// users, firstVisibleItem 12 and 9 visible rows give 20, which equals getCount(),
				// so the footer is on screen.
				lastItem = firstVisibleItem + visibleItemCount - 1;
				firstItem = firstVisibleItem;
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (lastItem == blockListAdapter.getCount()) {
					// The load starts only once scrolling stops, and only when at least 20 rows
					// came before the footer.
					if (lastItem >= 20
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (blockNextPageLock) {
							blockNextPageLock = false;
							visibleNextPageWaiting(0);
							new Thread(new NextPage()).start();
						}
					}
				}

			}
		});
		/**
		 * 已滑动到某一项时，看它是不是倒数第二项。
		 */
		userListView
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						if (position == (parent.getCount() - 2)) {
							if (position >= 19) {
							}
						}
					}

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
		// Assigned before the fetch thread starts below, because GetBlockListAction and
		// sendMessage post to it from that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_FLUSHPHOTO:
					blockListAdapter.notifyDataSetChanged();
					break;
				case MESSAGE_NODATA:
					loadingView.setVisibility(View.GONE);
					allowRefresh = true;
					Toast
							.makeText(MeBlockActivity.this,
									getString(R.string.nodata),
									Toast.LENGTH_SHORT).show();
					break;
				// After a failed next-page load, the footer returns to its normal state so the
				// user can tap it again.
				case MESSAGE_NEXTPAGE_NETERR:
					visibleNextPage(0);
					allowRefresh = true;
					break;
				// Catches the -1 sent for request errors; msg.obj carries the server's error text.
				default:
					loadingView.setVisibility(View.GONE);
					allowRefresh = true;
					Toast.makeText(MeBlockActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// 在线程中获取黑名单列表。
		new Thread() {
			public void run() {
				// The initial load uses refresh mode for page 1, so results replace the list and
				// go through Friend.
				GetBlockListAction(true, 1);
			}
		}.start();
	}

	/**
	 * 请求网络，获得黑名单列表。如果是下一页传入false，存入statuses_blockers_nextPage
	 * 否则，传入 true，存入statuses_blockers
	 * 
	 * @param refresh
	 * @param page
	 * @return 是否获取成功
	 */
	private boolean GetBlockListAction(boolean refresh, int page) {

		// Becomes true only when a list was accepted; every error and empty case returns false.
		boolean success = false;

		// The user id comes from the same SETTING_Infos preferences that onStart checks for
		// LOGINED.
		String meID = getSharedPreferences("SETTING_Infos", MODE_PRIVATE)
				.getString("MEID", "");

		String url = "http://api.service.example:" + INFO.HOST_PORT
				+ "/api/users/blocking.xml?id=" + meID + "&page=" + page;
		userBlocking = new UserBlocking();
		// A blocking request that must run on a worker thread. It fills userBlocking with either
		// users or an error.
		Network
		.getNetwork(this)
		.httpGetUpdate(url, userBlocking);
		if (userBlocking.getError() != null) {
			if (refresh) {
				// -1 matches no case in the handler, so the error text is toasted by its default
				// branch.
				sendMessage(-1, userBlocking.getError().getErrorMessage());
			} else {
				sendMessage(MESSAGE_NEXTPAGE_NETERR);
			}
		} else {
			if (refresh) {
				if (userBlocking.getUsers() == null) {
					sendMessage(MESSAGE_NODATA);
					return success;
				}
				final Vector<UserConcise> users = userBlocking.getUsers().getUserConcisees();
				// The list swap and Friend run on the UI thread. statusPage is reset to 1 so
				// paging restarts after a manual refresh.
				handler.post(new Runnable() {
					public void run() {
						statuses_blockers = users;
						statusPage = 1;
						new Friend().run();
					}
				});
			} else {
				if (userBlocking.getUsers() == null) {
					sendMessage(MESSAGE_NEXTPAGE_NETERR);
					return success;
				}
				// Kept in a field because NextPage reads it after this method returns true.
				statuses_blockers_nextPage = userBlocking.getUsers()
						.getUserConcisees();
				if (statuses_blockers_nextPage == null) {
					sendMessage(MESSAGE_NEXTPAGE_NETERR);
					return success;
				}
				// Avatars for the new page load in parallel with the merge in NextPage;
				// MESSAGE_FLUSHPHOTO redraws once they arrive.
				new Thread() {
					public void run() {
						flushListPhoto(statuses_blockers_nextPage);
						sendMessage(MESSAGE_FLUSHPHOTO);
					}
				}.start();
			}
			success = true;
		}
		return success;
	}

	/**
	 * 向handler发送消息
	 * 
	 * @param messageID
	 */
	private void sendMessage(int messageID) {
		// The message carries only a code; messages with text go through the two-argument
		// overload.
		Message message = new Message();
		message.what = messageID;
		handler.sendMessage(message);
	}

	/**
	 * 刷新头像
	 * 
	 * @param statusneedflash
	 */
	private void flushListPhoto(Vector<UserConcise> statusneedflash) {
		// Each item is updated in place, one after another, so items already in the adapter pick
		// up their bitmaps on the next notifyDataSetChanged.
		for (int i = 0; i < statusneedflash.size(); i++) {
			UserConcise eachStatus = statusneedflash.get(i);
			String iconurl = eachStatus.getProfile_image_url();
			statusneedflash.get(i).setProfile_image(
					getPicture(iconurl, 0, null));
		}

	}

	/**
	 * 查看是否已经登录，未登录则关闭页面
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Without the LOGINED flag there is no MEID to query, so the screen closes.
		if (!getSharedPreferences("SETTING_Infos", MODE_PRIVATE).getBoolean(
				"LOGINED", false)) {
			finish();
		}
	}

	/**
	 * 建立刷新菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(
				R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * 手动刷新列表
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			// allowRefresh is false until a load finishes or fails (Friend, MESSAGE_NODATA,
			// MESSAGE_NEXTPAGE_NETERR or the default branch), so only one manual refresh runs at a
			// time.
			if (allowRefresh) {
				loadingView.setVisibility(View.VISIBLE);
				allowRefresh = false;
				new Thread() {
					public void run() {
						GetBlockListAction(true, 1);
					}
				}.start();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
