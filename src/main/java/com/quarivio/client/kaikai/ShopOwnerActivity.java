/*
 * Shows a list of users, each row with a profile picture and screen name, and opens the
 * friend-detail screen for a tapped user. The list vector starts as the same object as
 * PlaceDetailActivity.ownersVec, and the adapter reads that field directly. GetBlockListAction
 * fetches one page over the network on the calling thread. A refresh replaces the list and posts
 * Friend to rebuild the adapter; a next-page fetch is parked in statuses_blockers_nextPage until
 * NextPage appends it on the main thread. Background threads report back through the handler with
 * MESSAGE_* codes, and blockNextPageLock allows only one page load at a time.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ShopOwnerActivity extends BaseActivity {

	private ListView userListView;

	private TextView tabNameTextView;
	private View back;

	private View loadingView;

	private LayoutInflater nextPagelayoutInflater;

	private View nextPageBar;

	/**
	 * Backing list for FriendListAdapter, which reads this field on every getCount and getItem, so
	 * a replaced or appended vector shows up at the next notifyDataSetChanged.
	 */
	private Vector<UserConcise> statuses_blockers;
	/**
	 * Holds the page just fetched by GetBlockListAction until NextPage copies it into
	 * statuses_blockers on the main thread.
	 */
	private Vector<UserConcise> statuses_blockers_nextPage;

	private UserBlocking userBlocking;

	private FriendListAdapter blockListAdapter;

	private boolean allowRefresh = false;

	/**
	 * True while no next-page load is running. A footer click clears it, and it is set again only
	 * after a successful append.
	 */
	private boolean blockNextPageLock = true;

	/**
	 * Last page loaded. NextPage bumps it before fetching and rolls it back on failure, so 1
	 * becomes 2 and falls back to 1 if page 2 fails.
	 */
	private int statusPage = 1;

	/* Menu Item IDs */
	private static final int MENU_REFRESH = 1;

	private final static int MESSAGE_FLUSHPHOTO = 1;
	private final static int MESSAGE_NODATA = 2;
	private final static int MESSAGE_NEXTPAGE_NETERR = 3;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* Setup the View */
		setContentView(R.layout.me_block);
		userListView = (ListView)findViewById(R.id.tempuserlist_listview);

		tabNameTextView = (TextView)findViewById(R.id.headbar_tv);
		tabNameTextView.setText("店主");

		View nodata_alert = findViewById(R.id.nodata_alert1);
		nodata_alert.setVisibility(View.GONE);

		loadingView = (View)findViewById(R.id.topbar_progress);
		loadingView.setVisibility(View.GONE);

		nextPagelayoutInflater = LayoutInflater.from(this);
		nextPageBar = nextPagelayoutInflater.inflate(R.layout.next_page, null);
		nextPageBar.setVisibility(View.GONE);
		userListView.addFooterView(nextPageBar);

		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		back = (View)findViewById(R.id.topbar_b_1);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

		// Runs on the main thread. Any code not listed, including the -1 sent for refresh errors,
		// hides the spinner and shows msg.obj as toast text.
		super.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case MESSAGE_FLUSHPHOTO:
					blockListAdapter.notifyDataSetChanged();
					break;

				case MESSAGE_NODATA:
					loadingView.setVisibility(View.GONE);
					allowRefresh = true;
					Toast.makeText(ShopOwnerActivity.this,
							getString(R.string.nodata),
							Toast.LENGTH_SHORT).show();
					break;

				// A failed next-page fetch switches the footer back through visibleNextPage
				// instead of showing an error toast.
				case MESSAGE_NEXTPAGE_NETERR:

					visibleNextPage(0);
					allowRefresh = true;
					break;

				default:
					loadingView.setVisibility(View.GONE);
					allowRefresh = true;
					Toast.makeText(ShopOwnerActivity.this,
							(String)msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		
		// Takes the reference, not a copy, so rows appended by NextPage also land in
		// PlaceDetailActivity.ownersVec.
		statuses_blockers = PlaceDetailActivity.ownersVec ;
		/* List Adapter */
		blockListAdapter = new FriendListAdapter(this);
		userListView.setAdapter(blockListAdapter);

		userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> eachAdaper,
					View arg1, int position, long arg3) {
				
					// The footer row carries no UserConcise, so this check stops a footer tap from
					// opening a detail screen.
					if (eachAdaper.getItemAtPosition(position) instanceof UserConcise){
						UserConcise userConcise = (UserConcise) eachAdaper.getItemAtPosition(position);
						Intent intent = IntentUtil
								.toFriendDetailActivityIntent(ShopOwnerActivity.this, userConcise);
						startActivity(intent);
					}
			}

		});

	}

	/**
	 * Performs a blocking HTTP GET and must run off the main thread. The request is built from the
	 * MEID stored in SETTING_Infos and the page number. Returns true only when there is no error
	 * and the parsed user list is present. A network error sends a message and returns false; a
	 * missing list returns false silently.
	 */
	private boolean GetBlockListAction(boolean isRefresh, int page) {

		boolean result = false;
		SharedPreferences settings = getSharedPreferences(
				"SETTING_Infos", 0);
		String meID = settings.getString("MEID", "");
		String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/users/blocking.xml?id="
		+ meID + "&page="+page;

		// A fresh parser per call keeps an error from an earlier request out of this result.
		userBlocking = new UserBlocking();
		Network.getNetwork(ShopOwnerActivity.this).httpGetUpdate(url,
				userBlocking);

		if (userBlocking.getError() != null) {
			if (isRefresh)
				sendMessage(-1, userBlocking.getError()
						.getErrorMessage());
			else
				sendMessage(MESSAGE_NEXTPAGE_NETERR, null);
		} else {

			if (isRefresh) {

				if (null != userBlocking.getUsers()) {

					statuses_blockers = userBlocking.getUsers().getUserConcisees();
					handler.post(new Friend());

				} else
					return result;

			} else {

				if (null != userBlocking.getUsers()) {

					statuses_blockers_nextPage = userBlocking.getUsers()
					.getUserConcisees();

					// A null page returns false, so NextPage rolls statusPage back.
					if (statuses_blockers_nextPage == null) {
						return result;
					}

					// Image downloads run on their own thread, then MESSAGE_FLUSHPHOTO redraws the
					// rows on the main thread.
					new Thread() {
						@Override
						public void run() {

							flushListPhoto(statuses_blockers_nextPage);

							sendMessage(MESSAGE_FLUSHPHOTO);
						}
					}.start();

				} else
					return result;
			}

			return true;
		}

		return result;
	}

	private void sendMessage(int messageID) {
		Message message = new Message();
		message.what = messageID;
		handler.sendMessage(message);
	}

	/**
	 * Downloads each user's icon through getPicture and stores the bitmap on that object. It
	 * blocks, so callers run it on worker threads.
	 */
	private void flushListPhoto(Vector<UserConcise> statusneedflash){
		for(int i=0;i<statusneedflash.size();i++)
		{
			UserConcise eachStatus = statusneedflash.get(i);
			String iconurl = eachStatus.getProfile_image_url();
			statusneedflash.get(i).setProfile_image(
					getPicture(iconurl, 0, null));
		};
	}

	/**
	 * Posted to the main thread after a refresh. It toggles the no-data alert, rebuilds the
	 * adapter and click handling, starts photo loading, and decides whether the next-page footer
	 * appears.
	 */
	private class Friend implements Runnable {

		@Override
		public void run() {

			if (statuses_blockers.size() == 0) {
				View nodata_alert = findViewById(R.id.nodata_alert1);
				nodata_alert.setVisibility(View.VISIBLE);
			} else {
				View nodata_alert = findViewById(R.id.nodata_alert1);
				nodata_alert.setVisibility(View.GONE);
			}

			allowRefresh = true;

			blockListAdapter = new FriendListAdapter(ShopOwnerActivity.this);
			userListView.setAdapter(blockListAdapter);
			userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> eachAdaper,
						View arg1, int position, long arg3) {
					
					// The footer sits right after the last user, so its position equals the list
					// size; with 20 users, a tap at position 20 means load more.
					if(position == statuses_blockers.size())
					{
						if(blockNextPageLock)
						{
							blockNextPageLock = false;
							visibleNextPageWaiting(0);
							
							new Thread(new NextPage()).start();
						}
					}else{

						if (eachAdaper.getItemAtPosition(position) instanceof UserConcise){
							UserConcise userConcise = (UserConcise) eachAdaper.getItemAtPosition(position);
							Intent intent = IntentUtil.toFriendDetailActivityIntent(ShopOwnerActivity.this, userConcise);
							startActivity(intent);
						}
					}
				}
			});
			
			
			new Thread() {
				@Override
				public void run() {

					flushListPhoto(statuses_blockers);

					sendMessage(MESSAGE_FLUSHPHOTO);
				}
			}.start();

			loadingView.setVisibility(View.GONE);
			// Only a refresh returning at least 20 users shows the footer. With 19 or fewer, the
			// footer stays hidden.
			if( statuses_blockers.size() >= 20)
			{
				visibleNextPage(0);
			}
		}

	}

	/**
	 * Runs on a worker thread started from a footer tap while blockNextPageLock is false.
	 */
	private class NextPage implements Runnable {

		public NextPage() {

		}

		@Override
		public void run() {
			
			statusPage++;

			if( !GetBlockListAction(false, statusPage) ){

				statusPage--;
				
			}else{
				// The append and redraw are posted to the main thread because the adapter reads
				// statuses_blockers while drawing.
				handler.post(new Runnable() {
				public void run() {

				for(int i=0;i<statuses_blockers_nextPage.size();i++)
					statuses_blockers.add(statuses_blockers_nextPage.get(i));

				blockListAdapter.notifyDataSetChanged();
				
				visibleNextPage(0);

				// Releases the lock so the footer can start another page load.
				blockNextPageLock = true;
				}
				});
			}
		}
	}

	/**
	 * Keeps no data of its own and indexes straight into the outer statuses_blockers.
	 */
	private class FriendListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return statuses_blockers.size();
		}

		@Override
		public UserConcise getItem(int position) {
			return statuses_blockers.get(position);
		}

		public FriendListAdapter(Context context) {
			super();
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view;

			// Reuses a recycled row view when the ListView supplies one and inflates a new row
			// only when it doesn't.
			if (convertView == null) {
				view = layoutInflater.inflate(R.layout.listitem_friend, null);
			} else {
				view = convertView;
			}

			ImageView IconImageView = (ImageView) view
			.findViewById(R.id.listfriend_iv_pic);
			// Shows null, an empty image, until flushListPhoto has filled in the bitmap and
			// MESSAGE_FLUSHPHOTO triggers a redraw.
			IconImageView.setImageBitmap(getItem(position).getProfile_image());

			TextView nameTextView = (TextView) view
			.findViewById(R.id.listfriend_tv_name);
			nameTextView.setText(getItem(position).getScreen_name());

			return view;
		}
	}

	/**
	 * Closes the screen whenever the LOGINED flag in SETTING_Infos is false or missing.
	 */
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

}
