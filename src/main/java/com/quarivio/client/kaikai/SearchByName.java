/*
 * Runs a search for users by nickname and shows the results as two-per-row friend cards, with a
 * next-page bar and add-friend requests. Network calls run on new worker threads. Drawing and
 * dialog updates are posted back through the handler set up in onCreate. The search path goes from
 * the search button to searchName, which fills tempNameUser and posts SearchListAdapter; that
 * merges the results into tempUser and rebuilds parentLayout. Failures and successes reach the
 * handler as message codes through sendMessage. query, nextpage, tempUser and isSearch are shared
 * between the worker threads and the UI thread.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.FriendRequest;
import com.quarivio.client.kaikai.biz.UserSearch;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 在地点搜索为("找人模块")
 *
 */
public class SearchByName extends BaseActivity {
	/* 返回上一级视图按钮 */
	private View backButton = null;
	private Button flushButton = null; // 刷新数据按钮
	private Button searchButton = null; // 查询按钮
	private EditText editTextView = null; // 按昵称搜索的输入框
	private TextView titleView = null;
	/**
	 * Handled by closing the wait dialog and toasting the error; searchName sends this for every
	 * error because both of its callers pass isflush as true.
	 */
	private static final int MESSAGE_FRIEND_REFRESH = 3;// 刷新出错

	/** 操作成功 */
	private static final int MESSAGE_SUCCESS = 7;
	private static final int FRIEND_FLUSH_ERROR = 16;
	private static final int FRIEND_FIND_ERROR = 17;
	private LinearLayout parentLayout = null; // 内容父Layout
	private TextView tempTextView = null;

	private TextView addFriendView = null;
	/**
	 * Sent as the "lbs" parameter; it starts empty and is filled from locationManagerProxy the
	 * first time a request needs it.
	 */
	private String lbsLocationData = "";// LBS的加密信息

	private LayoutInflater aadPagelayoutInflater;
	private View nextPageBar;
	private ProgressBar progressBar;
	private TextView nextBarShowText;

	/**
	 * One-based page number of the search page last requested; the next-page bar raises it before
	 * fetching and lowers it again if the fetch fails.
	 */
	private int nextpage = 1;
	private UserSearch users = null;// 你可能认识的人
	private UserSearch usersByName = null;// 根据姓名找到的人
	/**
	 * Users currently drawn in parentLayout; for name searches it gathers every page fetched so
	 * far.
	 */
	private Vector<UserConcise> tempUser = null;
	/**
	 * Users from the most recent search response only; SearchListAdapter merges these into
	 * tempUser.
	 */
	private Vector<UserConcise> tempNameUser = null;
	private UserConcise people = null;
	private FriendRequest friendAdd = null;

	private String query = null; // 用户名字
	private ProgressDialog waitProgress = null;
	/**
	 * Becomes true once a search response carries a user list; the adapters then close
	 * waitProgress instead of hiding the top-bar spinner.
	 */
	private boolean isSearch = false;
	private ImageView tempImage = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_friend_byname);

		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_name)).setText("根据昵称找好友");
		backButton = findViewById(R.id.topbar_b_1);// 退回上一级视图
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SearchByName.this.finish();
			}
		});
		waitProgress = new ProgressDialog(this);
		waitProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		waitProgress.setTitle("正在搜索中！");
		waitProgress.setMessage("请稍等....");
		waitProgress.setIndeterminate(true);

		findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		editTextView = (EditText) findViewById(R.id.name_search_et);
		searchButton = (Button) findViewById(R.id.name_search_bt);
		titleView = (TextView) findViewById(R.id.active_title);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Closes the soft keyboard before the wait dialog appears, so the results area is
				// not covered.
				imm.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);
				query = editTextView.getText().toString();
				waitProgress.show();
				new Thread() {
					@Override
					public void run() {
						// Reset on the worker thread so that every new query starts paging again
						// from page 1, even after next-page clicks.
						nextpage = 1;
						searchName(query, true, 1);
					}
				}.start();
			}
		});
		aadPagelayoutInflater = LayoutInflater.from(this);
		nextPageBar = aadPagelayoutInflater.inflate(R.layout.next_page, null);
		progressBar = (ProgressBar) nextPageBar
				.findViewById(R.id.nextpage_progress);
		nextBarShowText = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
		nextPageBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Raised before the request so searchName asks for the following page; the failure
				// branch below undoes this on the UI thread.
				nextpage++;
				progressBar.setVisibility(View.VISIBLE);
				nextBarShowText.setText(R.string.nextpage_waiting);
				new Thread() {
					@Override
					public void run() {
						// searchName returns false on a network error or when the response has no
						// user list; either way, the bar goes back to its idle text and the page
						// number is restored.
						if (!searchName(query, true, nextpage)) {
							handler.post(new Runnable() {
								public void run() {
									nextpage--;
									progressBar.setVisibility(View.INVISIBLE);
									nextBarShowText.setText(R.string.nextpage);
								}
							});
						}
					}
				}.start();
			}
		});
		parentLayout = (LinearLayout) findViewById(R.id.findfriend_lv_content); // 内容父Layout

		// The four codes only show toasts; only the refresh error also closes waitProgress, which
		// the search button opened.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case FRIEND_FLUSH_ERROR:
					Toast.makeText(SearchByName.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_FRIEND_REFRESH:
					if (waitProgress != null)
						waitProgress.dismiss();
					Toast.makeText(SearchByName.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case FRIEND_FIND_ERROR:
					Toast.makeText(SearchByName.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_SUCCESS:// 好友邀请成功
					Toast
							.makeText(SearchByName.this,
									getString(R.string.operaOK),
									Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onPause() {
		super.onPause();
		// Closes the wait dialog whenever the screen pauses, so it does not stay up while a worker
		// thread is still running.
		waitProgress.dismiss();
	}

	/**
	 * 获得好友信息
	 * 
	 * @param isflush
	 * @param page
	 */
	private boolean getRecommandFriend(boolean isflush, int page) {
		// A refresh fetches a new LBS ticket and a new UserSearch; without a refresh, the
		// UserSearch from the previous call is reused.
		if (isflush) {// 刷新
			if (locationManagerProxy != null) {
				lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
			}
			users = new UserSearch();// 创建发送通信的对象
		}
		// http请求准备数据
		String url = "http://api.social-host.example:" + INFO.HOST_PORT
				+ "/api/users/recommand.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);// 这里是你要传递的一个post信息列表
		// Coordinates are sent only when PlaceHomeActivity already has a fix; "poi", "lbs" and
		// "page" are always sent.
		if (PlaceHomeActivity.googleLoc != null) {
			nameValuePairs.add(new BasicNameValuePair("lat",
					PlaceHomeActivity.googleLoc.getLatitude() + ""));// 参数为:key,values
			nameValuePairs.add(new BasicNameValuePair("lon",
					PlaceHomeActivity.googleLoc.getLongitude() + ""));
			nameValuePairs.add(new BasicNameValuePair("accuracy",
					PlaceHomeActivity.googleLoc.getAccuracy() + ""));
			nameValuePairs.add(new BasicNameValuePair("rawgps", "true"));
		}
		nameValuePairs.add(new BasicNameValuePair("poi", "true"));
		nameValuePairs.add(new BasicNameValuePair("lbs", lbsLocationData));
		nameValuePairs.add(new BasicNameValuePair("page", page + ""));
		Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, users);
		// The error code depends on isflush: a refresh error also closes the wait dialog, while a
		// non-refresh error only shows a toast.
		if (users.getError() != null) {
			if (isflush) {
				sendMessage(MESSAGE_FRIEND_REFRESH, users.getError()
						.getErrorMessage());
			} else {
				sendMessage(FRIEND_FLUSH_ERROR, users.getError()
						.getErrorMessage());
			}

			return false;
		} else {
			if (users.getUsers() != null) {
				tempUser = users.getUsers().getUserConcisees();
				if (tempUser != null)
					for (int i = 0; i < tempUser.size(); i++) {
						people = tempUser.get(i);
						people.setProfile_image(getPicture(people
								.getProfile_image_url(), 4, null));
					}
				// The drawing is posted to the handler because this method runs off the UI thread.
				handler.post(new ListAdapter());
			}
		}
		return true;
	}

	/**
	 * Draws at most the first 10 users, two per row; for 7 users the rows start at 0, 2, 4 and 6,
	 * and the last row fills only its left half.
	 */
	private class ListAdapter implements Runnable {
		public void run() {
			if (tempUser != null && tempUser.size() > 0) {
				parentLayout.removeAllViews();
				int size = 10;
				if (tempUser.size() <= 10)
					size = tempUser.size();
				for (int i = 0; i < size; i = i + 2) {
					View itemView = aadPagelayoutInflater.inflate(
							R.layout.active_friend_item, null);
					people = tempUser.get(i);
					addFriend(people, (TextView) itemView.findViewById(R.id.name),
							(TextView) itemView.findViewById(R.id.add_friend),
							(ImageView) itemView.findViewById(R.id.picture));
					parentLayout.addView(itemView);
					if (i + 1 < size) {
						people = tempUser.get(i + 1);
						addFriend(people, (TextView) itemView
								.findViewById(R.id.name1),
								(TextView) itemView
										.findViewById(R.id.add_friend1),
								(ImageView) itemView
										.findViewById(R.id.picture1));
					} 
				}
			} else {
				Toast.makeText(SearchByName.this, "没有找到！", Toast.LENGTH_LONG).show();
			}
			// Closes whichever progress indicator matches the mode: the top-bar spinner before any
			// search, and the dialog after one.
			if (!isSearch) {
				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			} else {
				waitProgress.hide();
			}
		}
	}

	/**
	 * 姓名查找
	 * 
	 * @param isflush
	 * @param page
	 * @return
	 */
	private boolean searchName(String query, boolean isflush, int page) {
		// A ticket is requested only when none is stored yet, so later pages reuse the same
		// ticket.
		if ((lbsLocationData == null || lbsLocationData.length() == 0) && locationManagerProxy != null) {
			lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
		}
		// A new UserSearch each call means an error from an earlier request cannot show up in this
		// one.
		usersByName = new UserSearch();
		// http请求准备数据
		String url = "http://api.social-host.example:" + INFO.HOST_PORT
				+ "/api/users/search.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);// 这里是你要传递的一个post信息列表
		if (PlaceHomeActivity.googleLoc != null) {
			nameValuePairs.add(new BasicNameValuePair("lat",
					PlaceHomeActivity.googleLoc.getLatitude() + ""));// 参数为:key,values
			nameValuePairs.add(new BasicNameValuePair("lon",
					PlaceHomeActivity.googleLoc.getLongitude() + ""));
			nameValuePairs.add(new BasicNameValuePair("accuracy",
					PlaceHomeActivity.googleLoc.getAccuracy() + ""));
			nameValuePairs.add(new BasicNameValuePair("rawgps", "true"));
		}
		nameValuePairs.add(new BasicNameValuePair("query", query));
		nameValuePairs.add(new BasicNameValuePair("lbs", lbsLocationData));
		nameValuePairs.add(new BasicNameValuePair("page", page + ""));
		Network.getNetwork(this).httpPostUpdate(url, nameValuePairs,
				usersByName);
		if (usersByName.getError() != null) {
			if (isflush) {
				sendMessage(MESSAGE_FRIEND_REFRESH, usersByName.getError()
						.getErrorMessage());
			} else {
				sendMessage(FRIEND_FLUSH_ERROR, usersByName.getError()
						.getErrorMessage());
			}

			return false;
		} else {
			if (usersByName.getUsers() != null) {
				isSearch = true;
				// Clearing the previous page's vector does not affect tempUser, which holds its
				// own copies of the element references.
				if (tempNameUser != null) {
					tempNameUser.clear();
				}
				tempNameUser = usersByName.getUsers().getUserConcisees();
				if (tempNameUser != null)
					for (int i = 0; i < tempNameUser.size(); i++) {
						people = tempNameUser.get(i);
						people.setProfile_image(getPicture(people
								.getProfile_image_url(), 4, null));
					}
				// Page 1 replaces the drawn list; any later page is merged into it by the
				// appending adapter.
				if (page == 1) {
					handler.post(new SearchListAdapter());
				} else {
					handler.post(new SearchListAdapter(true));
				}
			} else {
				// A response with no error but no user list closes the dialog and returns false,
				// so a next-page click rolls back.
				handler.post(new Runnable() {
					public void run() {
						waitProgress.hide();
					}
				});
				return false;
			}
		}
		return true;
	}

	/**
	 * 根据姓名查找列表Adapter
	 *
	 */
	private class SearchListAdapter implements Runnable {
		/**
		 * When true, the results are appended to tempUser; when false, they replace it.
		 */
		private boolean next = false;
		public SearchListAdapter() {
		}
		public SearchListAdapter(boolean isNext) {
			next = isNext;
		}
		public void run() {
			if (tempNameUser != null && tempNameUser.size() > 0) {
				// First page: tempUser is emptied, or created if absent, and then filled with this
				// page's users.
				if (!next) {
					if (parentLayout != null)
						parentLayout.removeAllViews();
					if (tempUser != null)
						tempUser.clear();
					else
						tempUser = new Vector<UserConcise>();
					for (int i = 0; i < tempNameUser.size(); i++) {
						tempUser.add(tempNameUser.get(i));
					}
				} else {
					// 显示时不要clear()，把最新查询的人追加显示
					if (parentLayout != null)
						parentLayout.removeAllViews();
					// Appending skips users that Vector.contains already finds in tempUser, so
					// duplicates are judged by UserConcise.equals.
					for (int i = 0; i < tempNameUser.size(); i++) {
						if (!tempUser.contains(tempNameUser.get(i))) {
							tempUser.add(tempNameUser.get(i));
						}
					}

				}
				// Each inflated row holds two users, and i also moves forward inside the body; for
				// 5 users the rows hold (0,1), (2,3) and (4), and the last row's right half is
				// hidden before the loop stops.
				for (int i = 0; i < tempUser.size(); i++) {
					View nowitemView = aadPagelayoutInflater.inflate(
							R.layout.active_friend_item, null);
					people = tempUser.get(i);
					addFriend(people, (TextView) nowitemView
							.findViewById(R.id.name), (TextView) nowitemView
							.findViewById(R.id.add_friend),
							(ImageView) nowitemView.findViewById(R.id.picture));
					parentLayout.addView(nowitemView);
					if (i + 1 < tempUser.size()) {
						people = tempUser.get(i + 1);
						addFriend(people, (TextView) nowitemView
								.findViewById(R.id.name1),
								(TextView) nowitemView
										.findViewById(R.id.add_friend1),
								(ImageView) nowitemView
										.findViewById(R.id.picture1));
						i++;
					} else {
						if (nowitemView != null)
							nowitemView.findViewById(R.id.right_item)
									.setVisibility(View.INVISIBLE);
						break;
					}
				}
				// The next-page bar is added only when this response held 20 or more users, which
				// is taken to mean more pages may follow.
				if (tempNameUser.size() >= 20) {
					parentLayout.addView(nextPageBar);
					progressBar.setVisibility(View.INVISIBLE);
					nextBarShowText.setVisibility(View.VISIBLE);
					nextBarShowText.setText(R.string.nextpage);
				}
			} else {
				Toast.makeText(SearchByName.this, "没有找到！", Toast.LENGTH_LONG)
						.show();
			}
			// A next-page run only resets the bar; a first-page run closes the spinner or dialog
			// that the search opened.
			if (!next) {
				if (!isSearch) {
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
				} else {
					waitProgress.hide();
				}
			} else {
				progressBar.setVisibility(View.INVISIBLE);
				nextBarShowText.setText(R.string.nextpage);
			}
		}
	}

	/**
	 * 添加好友信息
	 * 
	 * @param nameTextView
	 *            用户名
	 * @param addFriend
	 *            添加好友按钮
	 * @param picture
	 */
	private void addFriend(final UserConcise people, TextView nameTextView,
			TextView addFriend, ImageView picture) {
		final String userID = people.getId();
		String screenName = people.getScreen_name();
		final boolean isMyfriend = people.isFriend();
		String relation = people.getRelation();
		// Names longer than 6 characters are cut to their first 6, so "abcdefgh" shows as
		// "abcdef".
		if (screenName != null && screenName.length() > 6) {
			nameTextView.setText(screenName.substring(0, 6) + "");// 返回名字
		} else {
			nameTextView.setText(screenName);// 返回名字
		}
		// A relation of "1", or the friend flag, recolours the add button and leaves it without a
		// click listener, so no request can be sent.
		if ((relation != null && relation.trim().equals("1")) || isMyfriend) {
			addFriend.setTextColor(getResources().getColor(R.color.blue2));
		} else {
			addFriend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					addFriendQuerest(isMyfriend, userID);
				}

			});
		}
		if (people.getProfile_image() != null)
			picture.setImageBitmap(people.getProfile_image());
		// Tapping the picture opens the detail screen for this user only when the user has an id.
		picture.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				if (userID != null) {
					Intent intent = IntentUtil
							.toFriendDetailActivityIntent(SearchByName.this,
									people);
					startActivity(intent);
				}
			}

		});
	}

	/**
	 * 加好友请求
	 * 
	 * @param isMyfriend
	 * @param userID
	 */
	private void addFriendQuerest(boolean isMyfriend, final String userID) {
		// A null or empty id does nothing, and so does a user who is already a friend.
		if (userID == null || "".equals(userID)) {

		} else if (!isMyfriend) {
			// 添加好友
			LayoutInflater inflater = LayoutInflater.from(this);
			final View requestWords = inflater.inflate(
					R.layout.profile_edit, null);
			final EditText wordsEditText = (EditText) requestWords.findViewById(R.id.profile_dialog_id);
			wordsEditText.setHint("请输入附言");
			new AlertDialog.Builder(this).setView(requestWords).setTitle(
					"加好友请求").setPositiveButton("发送",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The request runs on a new thread; its result comes back as a toast
							// through the handler codes.
							new Thread() {
								public void run() {
									addFriendAction(userID, wordsEditText.getText().toString());
								}
							}.start();
						}
					}).setNeutralButton(getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).show();
		}
	}

	/**
	 * 向服务器请求添加好友邀请
	 * 
	 * @param id
	 */
	private void addFriendAction(String id, String message) {
		String createUrl = "http://api.social-host.example:" + INFO.HOST_PORT
				+ "/api/friends/request.xml";
		friendAdd = new FriendRequest();
		// 创建请求对象
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);
		nameValuePairs.add(new BasicNameValuePair("id", id));
		// "content" is sent only when the note is non-empty; otherwise only the target id is
		// posted.
		if (message != null && !"".equals(message))
			nameValuePairs.add(new BasicNameValuePair("content", message));
		Network.getNetwork(this).httpPostUpdate(createUrl, nameValuePairs,
				friendAdd);
		// Failure shows the server's error text, and success shows the operaOK string.
		if (friendAdd.getError() != null) {
			// invite failed
			sendMessage(FRIEND_FIND_ERROR, friendAdd.getError()
					.getErrorMessage());

		} else {
			// invite succeed
			sendMessage(MESSAGE_SUCCESS, null);
		}
	}

}
