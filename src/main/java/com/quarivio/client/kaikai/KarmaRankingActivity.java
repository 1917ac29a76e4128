/*
 * Shows a paged karma ranking list for one of three scopes chosen by an intent extra, and fetches
 * its data over HTTP on background threads. onCreate picks the endpoint and title, then a worker
 * thread runs getDataAction, which stores the first page in mRankingData and posts KarmaRanking to
 * the UI thread to size the list and footer. Tapping the footer row fetches further pages through
 * getNextPage, skipping rows already held. When scrolling stops, portraits are loaded around the
 * visible window and recycled outside it. Workers report back through handler messages, and
 * isProcessing guards against starting another page fetch while one runs.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.quarivio.client.kaikai.biz.UserSearch;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.UserConcise;
import com.quarivio.client.kaikai.vo.UserConcises;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class KarmaRankingActivity extends BaseActivity {
	/**
	 * Message codes handled by the handler built in initHandler; MSG_DATA_UPDATED makes the
	 * adapter re-read the size of mRankingData.
	 */
	public static final int MSG_ERROR = 1;
	public static final int MSG_LAST_PAGE = 2;
	public static final int MSG_DATA_UPDATED = 3;
	
	/** search type - myfriend. */
	public static final int URL_INT_MY_FRIENDS = 1;
	/** search type - same city. */
	public static final int URL_INT_MY_CITY = 2;
	/** search type - global. */
	public static final int URL_INT_GLOBAL = 3;
	
	/** intent key */
	public static final String EXTRA_INT_URL = "com.quarivio.client.kaikai.url";
	
	static final String URL_MY_FRIENDS = 
		"http://api.service.example:"+INFO.HOST_PORT+"/api/ranking/karma_myfriends.xml";
	static final String URL_MY_CITY = 
		"http://api.service.example:"+INFO.HOST_PORT+"/api/ranking/karma_mycity.xml";
	static final String URL_GLOBAL = 
		"http://api.service.example:"+INFO.HOST_PORT+"/api/ranking/karma_global.xml";
	
	/**
	 * Set on the UI thread when a next-page fetch starts and cleared by every fetch path, so
	 * footer taps are ignored while it is true.
	 */
	boolean isProcessing = false;
	/** page number */
	int page = 1;
	
	String url;
	
	/**
	 * Shared between worker threads and the UI thread; replaced by getDataAction and appended to
	 * by getNextPageData, and null until the first page arrives.
	 */
	Vector<UserConcise> mRankingData;
	KarmaRankingAdapter mKarmaRankingAdapter;
	private ListView mKarmaRankingListView;
	TextView mEmptyView;
	View mNextPageContainer;
	LayoutInflater mInflater;
	View mProgressView;
	private View mNextPageProgressView;
	private TextView mNextPageView;
	/**
	 * Copy of the first visible row index kept by the scroll listener, so next-page portrait
	 * loading starts from the current scroll position.
	 */
	int mFirstVisible = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.karma_ranking);
		Intent i = getIntent();
		int urltype = i.getIntExtra(EXTRA_INT_URL, 0);
		// Returns before any loading when the extra is absent (0) or shares no bit with the three
		// types, e.g. 4.
		if(0==urltype || (0==(urltype & URL_INT_MY_FRIENDS) && 0==(urltype & URL_INT_MY_CITY) && 0==(urltype & URL_INT_GLOBAL))) {
			return;
		}
		// Each type selects its endpoint and sets the title bar text.
		switch(urltype) {
		case URL_INT_MY_FRIENDS:
			url = URL_MY_FRIENDS;
			((TextView)findViewById(R.id.title_name)).setText("\u597d\u53cb\u6392\u540d"); //title
			break;
		case URL_INT_MY_CITY:
			url = URL_MY_CITY;
			((TextView)findViewById(R.id.title_name)).setText("\u540c\u57ce\u6392\u540d"); //title
			break;
		case URL_INT_GLOBAL:
			url = URL_GLOBAL;
			((TextView)findViewById(R.id.title_name)).setText("\u5f00\u5f00\u70b9\u8bc4\u6392\u540d"); //title
			break;
		}
		
		// Handler and views must exist before the loader thread starts, because its results arrive
		// through handler and change the list views.
		initHandler();
		initViews();
		new Thread(new Runnable(){
			@Override
			public void run() {
				getDataAction(url);
			}
		}).start();
	}
	
	/**
	 * Loads missing portraits for rows topItem-3 up to but excluding topItem+num+3, clamped to the
	 * list bounds; e.g. topItem 2, num 10 on 20 users covers indexes 0 to 14. Rows that already
	 * hold a bitmap are skipped, and every caller runs it on a worker thread.
	 */
	private final void addPortrait(Vector<UserConcise> users,int topItem,int num) {
		if(null==users) {
			throw new IllegalArgumentException("users should not be null");
		}
		int top = topItem-3;
		int end = topItem+num+3;
		if(top<0) {
			top = 0;
		}
		if(end>users.size()) {
			end = users.size();
		}
		for(int i=top;i<end;i++) {
			UserConcise userConcise = users.get(i);
			if(null!=userConcise&&userConcise.getProfile_image()==null) {
				userConcise.setProfile_image(getPicture(userConcise
						.getProfile_image_url(), 0, null));
			}
		}
	}
	
	/**
	 * Mirror of addPortrait: recycles and clears bitmaps before index topItem-3 and from
	 * topItem+num+3 onward, leaving the window addPortrait fills; e.g. topItem 10, num 5 frees
	 * indexes 0 to 6 and 18 onward.
	 */
	private final void recyclePortrait(Vector<UserConcise> users,int topItem,int num) {
		if(null==users) {
			throw new IllegalArgumentException("users should not be null");
		}
		int upEnd = topItem-3;
		int bottomBegin = topItem+num+3;
		if(upEnd>0) {
			for(int i = 0;i<upEnd;i++) {
				UserConcise tempUserConcise = users.get(i);
				if(null!=tempUserConcise) {
					Bitmap tempBmp = tempUserConcise.getProfile_image();
					if(null!=tempBmp) {
						tempBmp.recycle();
						//set to null,要在UI线程刷新UI
						tempUserConcise.setProfile_image(null);
					}
				}
			}
		}
		if(bottomBegin<users.size()) {
			for(int i=bottomBegin;i<users.size();i++) {
				UserConcise tempUserConcise = users.get(i);
				if(null!=tempUserConcise) {
					Bitmap tempBmp = tempUserConcise.getProfile_image();
					if(null!=tempBmp) {
						tempBmp.recycle();
						//set to null,要在UI线程刷新UI
						tempUserConcise.setProfile_image(null);
					}
				}
			}
		}
	}
	
	private final void initHandler() {
		// Created on the UI thread in onCreate, so workers route all view changes through it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
				case MSG_ERROR:
					mProgressView.setVisibility(View.GONE);
					Toast.makeText(KarmaRankingActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MSG_LAST_PAGE:
					mNextPageContainer.setVisibility(View.GONE);
					Toast.makeText(KarmaRankingActivity.this, getString(R.string.kaikai_endofpage), Toast.LENGTH_SHORT).show();
					break;
				case MSG_DATA_UPDATED:
					mKarmaRankingAdapter.notifyDataSetChanged();
					break;
				}
			}
		};
	}
	
	/** init views. */
	private final void initViews() {
		mInflater = LayoutInflater.from(this);
		
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		View backView = findViewById(R.id.topbar_b_1);
		backView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mProgressView = findViewById(R.id.topbar_progress);
		// The footer view is inflated once and reused by the adapter for its footer row.
		mNextPageContainer = mInflater.inflate(R.layout.next_page, null);
		mNextPageProgressView = mNextPageContainer.findViewById(R.id.nextpage_progress);
		mNextPageView = (TextView) mNextPageContainer.findViewById(R.id.nextpage_tv);
		mEmptyView = (TextView)findViewById(R.id.empty);
		mEmptyView.setText(R.string.is_loading);
		mKarmaRankingListView = (ListView)findViewById(R.id.karma_ranking);
		mKarmaRankingAdapter = new KarmaRankingAdapter();
		mKarmaRankingListView.setAdapter(mKarmaRankingAdapter);
		mKarmaRankingListView.setOnItemClickListener(new KarmaRankingOnItemClickListener());
		mKarmaRankingListView.setOnScrollListener(new KarmaRankingScrollListener());
		// The empty view shows the loading text until KarmaRanking switches it to the no-data
		// text.
		mKarmaRankingListView.setEmptyView(mEmptyView);
	}
	
	/**
	 * Wraps msgstr as the message object so MSG_ERROR can toast it; negative codes are rejected.
	 */
	void sendMessage(String msgstr, int flag) {
		if(flag<0){
			throw new IllegalArgumentException("what should > 0");
		}
		Message msg = Message.obtain(handler, flag, msgstr);
		msg.sendToTarget();
	}
	
	/** 切换到"下一页"UI. */
	void visibleNextPage() {
		mNextPageProgressView.setVisibility(View.VISIBLE);
		mNextPageProgressView.setVisibility(View.INVISIBLE);
		mNextPageView.setText(getString(R.string.nextpage));
	}
	
	/** 切换到"下一页 正在加载"UI. */
	void visibleNextPageWaiting() {
		mNextPageProgressView.setVisibility(View.VISIBLE);
		mNextPageView.setText(getString(R.string.nextpage_waiting));
	}
	
	/**
	 * Get Ranking data from Web.
	 */
	private void getDataAction(String url) {
		// Always requests page 1; the response is read into users, and if it carries a
		// ProtocolError that message is sent as MSG_ERROR, otherwise the parsed list replaces
		// mRankingData and KarmaRanking is posted to render it.
		UserSearch users = new UserSearch();
		ArrayList<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("page", "1"));
		Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, users);
		ProtocolError error = users.getError();
		if(null!=error) {
			isProcessing = false;
			sendMessage(MSG_ERROR, error.getErrorMessage());
		}else {
			UserConcises userConcises = users.getUsers();
			if(null!=userConcises) {
				mRankingData = userConcises.getUserConcisees();
				if(null!=mRankingData) {
					handler.post(new KarmaRanking());
				}
			}
			isProcessing = false;
		}
	}
	
	/**
	 * Get more data from Web.
	 * @see getNextPageData(String)
	 */
	private void getNextPage(String url) {
		// Increments before fetching so getNextPageData sends the new number, and decrements when
		// it reports failure or no rows, so a later tap asks for the same page again.
		page = page + 1;
		if (!getNextPageData(url)) {
			page = page - 1;
		}
	}
	
	private boolean getNextPageData(String url) {
		boolean ret = true;
		UserSearch nextPageUsers = new UserSearch();
		ArrayList<NameValuePair> nameValuePairs;
		nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("page", ""+page));
		Network.getNetwork(this).httpPostUpdate(url, nameValuePairs, nextPageUsers);
		ProtocolError error = nextPageUsers.getError();
		if(null!=error){
			isProcessing = false;
			sendMessage(MSG_ERROR, error.getErrorMessage());
			ret = false;
		}else {
			UserConcises userConcises = nextPageUsers.getUsers();
			if(null!=userConcises) {
				Vector<UserConcise> nextPageUserConcises = userConcises.getUserConcisees();
				// Scans the new page for the id of the last held row and appends only the entries
				// after its last match; e.g. a held list ending in id x and a page [w, x, y, z]
				// appends y and z, and with no match the whole page is appended.
				if(null!=nextPageUserConcises&&nextPageUserConcises.size()>=1) {
					int begin = 0;
					int size = nextPageUserConcises.size();
					String lastItemId = mRankingData.lastElement().getId();
					for(int i=0;i<size;i++) {
						String idi = nextPageUserConcises.get(i).getId();
						if(null!=idi&&idi.equals(lastItemId)) {
							begin = i+1;
						}
					}
					for(int i=begin;i<size;i++) {
						mRankingData.add(nextPageUserConcises.get(i));
					}
					// The adapter refresh and footer reset go through the handler because this
					// runs on a worker thread.
					sendMessage(null, MSG_DATA_UPDATED);
					handler.post(new Runnable(){
						@Override
						public void run() {
							visibleNextPage();
						}});
					// Portraits for the current scroll window load on another thread; isProcessing
					// is cleared without waiting for them.
					new Thread(){
						@Override
						public void run() {
							addPortrait(mRankingData, mFirstVisible, 10);
						}}.start();
					isProcessing = false;
				}else{
					isProcessing = false;
					sendMessage(MSG_LAST_PAGE, null);
					ret = false;
				}
			}else{
				isProcessing = false;
				sendMessage(MSG_LAST_PAGE, null);
				ret = false;
			}
		}
		return ret;
	}

	/**
	 * Serves the ranking rows followed by an optional footer row that shows mNextPageContainer.
	 */
	class KarmaRankingAdapter extends BaseAdapter {
		/** 列表初始化项目，用于控制列表显示内容。主要为了并发控制。 */
		private int mSize;
		
		private static final int VIEW_TYPE_COUNT = 2;
		private static final int VIEW_TYPE_ITEM = 0;
		private static final int VIEW_TYPE_FOOTER = 1;
		private boolean mShowFooter;
		
		public void setShowFooter(boolean show) {
			mShowFooter = show;
		}
		
		@Override
		public void notifyDataSetChanged() {
			if(null==mRankingData) {
				mSize = 0;
			}else{
				mSize = mRankingData.size();
			}
			super.notifyDataSetChanged();
		}
		
		@Override
		public boolean isEmpty() {
			return (mRankingData==null || mRankingData.size()<1);
		}
		
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}
		
		@Override
		public boolean hasStableIds() {
			return false;
		}
		
		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}
		
		@Override
		public int getItemViewType(int pos) {
			// Positions at or past mSize are the footer type, so row views and the footer view are
			// never recycled into each other.
			return pos<mSize ? VIEW_TYPE_ITEM : VIEW_TYPE_FOOTER;
		}
		
		@Override
		public int getCount() {
			// E.g. 20 rows with the footer shown gives 21 positions, the last being the footer.
			return mShowFooter?mSize+1:mSize;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public Object getItem(int pos) {
			return pos < mRankingData.size() ? mRankingData.get(pos) : null;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Recycled row views are refilled in place; the portrait is null until addPortrait has
			// loaded it.
			if(pos<mSize) {
				if(null==convertView) {
					convertView = mInflater.inflate(R.layout.inflater_karma_ranking_item, null);
				}
				UserConcise userConcise = (UserConcise)getItem(pos);
				if(null!=userConcise) {
					TextView rankingNumView = (TextView)convertView.findViewById(R.id.ranking_num);
					ImageView portraitView = (ImageView)convertView.findViewById(R.id.portrait);
					TextView usernameView = (TextView)convertView.findViewById(R.id.user_name);
					TextView karmaValueView = (TextView)convertView.findViewById(R.id.karma_value);
					
					rankingNumView.setText(""+(pos+1));
					portraitView.setImageBitmap(userConcise.getProfile_image());
					usernameView.setText(""+userConcise.getScreen_name());
					karmaValueView.setText(getString(R.string.karma)+" "+userConcise.getRp());
				}
			}else{
				if(null==convertView) {
					// A footer position with no convertView gets the single shared footer view.
					convertView = mNextPageContainer;
				}
			}
			
			return convertView;
		}
	}
	
	class KarmaRankingOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			// A tap just past the last row starts a next-page fetch unless one is running; any
			// other row opens the friend detail screen for its user when the user has an id.
			if(pos==mRankingData.size()) {
				//进入"下一页"项目
				if(!isProcessing) {
					isProcessing = true;
					visibleNextPageWaiting();
					new Thread(new Runnable(){
						@Override
						public void run() {
							getNextPage(url);
						}}).start();
				}
			}else{
				Object item = parent.getAdapter().getItem(pos);
				if(item instanceof UserConcise) {
					UserConcise userConcise = (UserConcise)item;
					String userId = userConcise.getId();
					if(null!=userId) {
						Intent intent = IntentUtil.newToFriendDetailActivityIntent(
								KarmaRankingActivity.this, userConcise.getId(), userConcise.getScreen_name());
						startActivity(intent);
					}
				}
			}
		}
	}
	
	/**
	 * Posted to the UI thread after the first page loads: a worker loads portraits for rows 0 to
	 * 12 and then refreshes, while this run shows the footer only when the page holds at least 20
	 * rows.
	 */
	private class KarmaRanking implements Runnable {
		@Override
		public void run() {
			new Thread(new Runnable(){
				@Override
				public void run() {
					addPortrait(mRankingData, 0, 10);
					sendMessage(null, MSG_DATA_UPDATED);
				}}).start();
			mProgressView.setVisibility(View.GONE);
			isProcessing = false;
			if(mRankingData.size()>=20) {
				visibleNextPage();
				mKarmaRankingAdapter.setShowFooter(true);
			}else {
				mKarmaRankingAdapter.setShowFooter(false);
			}
			mKarmaRankingAdapter.notifyDataSetChanged();
			mEmptyView.setText(R.string.nodata);
		}
	}
	
	/**
	 * Tracks the visible window; when scrolling stops, loads portraits for it on a worker and
	 * recycles those outside it on the UI thread.
	 */
	class KarmaRankingScrollListener implements AbsListView.OnScrollListener {
		private int mFirstVisible;
		private int mVisibleCount;
		@Override
		public void onScroll(AbsListView view, int firstVisible,int visibleItem,int totalItem) {
			mFirstVisible = firstVisible;
			mVisibleCount = visibleItem;
			KarmaRankingActivity.this.mFirstVisible = firstVisible;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){//如果停止滑动，则加载这些项的图片
				new Thread(new Runnable(){
					@Override
					public void run() {
						addPortrait(mRankingData, KarmaRankingActivity.this.mFirstVisible, mVisibleCount);
						sendMessage(null, MSG_DATA_UPDATED);
					}
				}).start();
				// Runs alongside the loader thread above over the same window bounds, so the two
				// work on different rows.
				recyclePortrait(mRankingData, KarmaRankingActivity.this.mFirstVisible, mVisibleCount);
			}
		}
	}
}
