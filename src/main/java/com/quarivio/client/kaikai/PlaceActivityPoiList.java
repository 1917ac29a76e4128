/*
 * Shows a paged list of places linked to one activity, whose id comes from the launching intent's
 * "id" extra. onCreate builds the views and then starts a thread that fetches the first page of
 * 20. Worker threads report back through the handler using the MSG_* codes, and the handler
 * updates the adapter, progress views and toasts on the UI thread. Tapping a place opens its
 * detail screen, while tapping the parent adapter's extra row fetches the next page. When
 * scrolling stops, category images near the visible rows are loaded and those far away are
 * recycled.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.ActivityPois;
import com.quarivio.client.kaikai.common.AdapterWithNextPage;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.ListMergeUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.ActivityPoi_concise;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.ProtocolError;

import java.util.Vector;

/**
 * 活动下搜索到的地点
 */
public class PlaceActivityPoiList extends BaseActivity {

	/**
	 * Positions below mSize are places; every later position belongs to the parent
	 * AdapterWithNextPage, which supplies the "more" row given through setMoreView.
	 */
	static class PoiAdapter extends AdapterWithNextPage {

		protected static final int VIEW_TYPE_ITEM = 1;

		/**
		 * Cached count of places, refreshed only in setData and notifyDataSetChanged. If the
		 * Vector changes after setData, the adapter keeps reporting the old count until
		 * notifyDataSetChanged runs.
		 */
		private int mSize;

		private Vector<PoiConcise> mPoiList;

		private LayoutInflater mInflater;

		public PoiAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * A null list gives zero places. The Vector is kept by reference, so the activity and the
		 * adapter share the same list.
		 */
		public void setData(Vector<PoiConcise> poiList) {
			if (poiList == null) {
				mSize = 0;
			} else {
				mSize = poiList.size();
			}
			mPoiList = poiList;
		}

		@Override
		public void notifyDataSetChanged() {
			if (mPoiList == null) {
				mSize = 0;
			} else {
				mSize = mPoiList.size();
			}
			super.notifyDataSetChanged();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.quarivio.client.kaikai.common.AdapterWithNextPage#isEmpty()
		 */
		@Override
		public boolean isEmpty() {
			return mSize == 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.quarivio.client.kaikai.common.AdapterWithNextPage#
		 * hasStableIds()
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.quarivio.client.kaikai.common.AdapterWithNextPage#areAllItemsEnabled
		 * ()
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return true;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.quarivio.client.kaikai.common.AdapterWithNextPage#isEnabled(int)
		 */
		@Override
		public boolean isEnabled(int pos) {
			// With 20 places, positions 0 to 19 are always enabled, and position 20 is decided by
			// the parent.
			return pos < mSize ? true : super.isEnabled(pos);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.quarivio.client.kaikai.common.AdapterWithNextPage#getCount()
		 */
		@Override
		public int getCount() {
			// Adds whatever rows the parent contributes after the places, such as the "more" row.
			return mSize + super.getCount();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.quarivio.client.kaikai.common.AdapterWithNextPage#getViewTypeCount
		 * ()
		 */
		@Override
		public int getViewTypeCount() {
			// Adds one type for place rows. getItemViewType gives VIEW_TYPE_ITEM below mSize and 0
			// for the parent's rows.
			return super.getViewTypeCount() + 1;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.quarivio.client.kaikai.common.AdapterWithNextPage#getItemViewType
		 * (int)
		 */
		@Override
		public int getItemViewType(int pos) {
			return pos < mSize ? VIEW_TYPE_ITEM : 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.quarivio.client.kaikai.common.AdapterWithNextPage#getItem(int)
		 */
		@Override
		public Object getItem(int pos) {
			return pos < mSize ? mPoiList.get(pos) : super.getItem(pos);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.quarivio.client.kaikai.common.AdapterWithNextPage#getItemId(int)
		 */
		@Override
		public long getItemId(int pos) {
			// Ids are plain positions, which is why hasStableIds returns false.
			return pos;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.quarivio.client.kaikai.common.AdapterWithNextPage#getView(int,
		 * android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int pos, View reuseView, ViewGroup parent) {
			return getViewByType(pos, getItemViewType(pos), reuseView, parent);
		}

		protected View getViewByType(int pos, int type, View reuseView,
				ViewGroup parent) {
			// The default label falls through into the place-row branch, so any type other than 0
			// is drawn as a place.
			switch (type) {
			default:
			case VIEW_TYPE_ITEM:
				if (reuseView == null) {
					reuseView = mInflater.inflate(R.layout.listitem_place, null);
				}
				TextView placeNameView = (TextView) reuseView
						.findViewById(R.id.listplace_tv_placename);
				placeNameView.setMaxWidth(5000);
				TextView locationTextView = (TextView) reuseView
						.findViewById(R.id.listplace_tv_location);
				ImageView placeImageView = (ImageView) reuseView
						.findViewById(R.id.listplace_iv_pic);
				ImageView couponView = (ImageView) reuseView
						.findViewById(R.id.coupon_image);

				PoiConcise poiConcise = (PoiConcise) getItem(pos);

				placeNameView.setText(poiConcise.getName());
				locationTextView.setText(poiConcise.getAddress());

				// The bitmaps may be null while not yet loaded or after removePhoto recycled them.
				// Setting null still clears the view, so a reused row does not keep the previous
				// place's picture.
				placeImageView.setImageBitmap(poiConcise.getCategory_image());
				couponView.setImageBitmap(poiConcise.getCoupon_list_image());

				double dis = SomeUtil.getDistance(
						FriendHomeActivity.currenLac,
						FriendHomeActivity.currenLon, poiConcise.getLat(),
						poiConcise.getLon());
				// A distance of -1 means none could be computed, and the distance view is then
				// cleared.
				if (dis != -1) {
					// processDestance picks kilometres or metres from the distance in metres.
					String distance = PlaceActivityPoiList
							.processDestance(dis);
					TextView rangeTextView = (TextView) reuseView
							.findViewById(R.id.listplace_tv_distance);
					rangeTextView.setText(distance);
				} else {
					((TextView) reuseView
							.findViewById(R.id.listplace_tv_distance)).setText("");
				}

				break;
			case 0:
				reuseView = super.getView(pos, reuseView, parent);
				break;
			}
			return reuseView;
		}

	}

	/**
	 * Codes 0 to 4 sent by the worker methods and handled in initHandler.
	 */
	final static int MSG_ERROR = 0;
	final static int MSG_IMAGE_UPDATED = MSG_ERROR + 1;
	final static int MSG_DATA_LOAD_FINISH = MSG_IMAGE_UPDATED + 1;
	final static int MSG_DATA_NEXT_PAGE_FINISH = MSG_DATA_LOAD_FINISH + 1;
	final static int MSG_DATA_NO_MORE = MSG_DATA_NEXT_PAGE_FINISH + 1;

	/**
	 * The callers append count, id and page as query parameters.
	 */
	final static String URL = "http://api.example:" + INFO.HOST_PORT
			+ "/api/activity/pois.xml";

	private View mNextPageLayout;
	TextView mNextPageView;
	ProgressBar mNextPageProgressView;

	PoiAdapter mActivityPoisAdapter;

	private ListView mActivityPoisView;

	TextView mEmptyView;

	private View mBackView;

	String mActivityId;

	/**
	 * Starts at 1 because getDataAction always loads page 1. It is raised before each next-page
	 * request and lowered again if that request fails.
	 */
	int mCurrentPage = 1;

	ProgressBar mTopProgressView;

	Vector<PoiConcise> mPoisList;

	private LayoutInflater mInflater;

	/**
	 * Set by the click handler and the worker methods, and read by the click handler so that a new
	 * next-page fetch starts only while it is false.
	 */
	boolean mIsProcess;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.coupon);

		mActivityId = getIntent().getStringExtra("id");

		mPoisList = new Vector<PoiConcise>();

		// Order matters here. The handler and views must exist before the thread starts, because
		// getDataAction posts messages whose handling touches both.
		initHandler();
		initViews();

		new Thread() {

			@Override
			public void run() {
				getDataAction(mActivityId);
			}
		}.start();

	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是否登录
		boolean isLogined = getSharedPreferences("SETTING_Infos",
				MODE_PRIVATE).getBoolean("LOGINED", false);
		// Closes the screen when the "LOGINED" flag is false or missing, since it defaults to
		// false.
		if (!isLogined) {
			finish();
		}
	}

	private void initHandler() {

		// The handler is created on the UI thread in onCreate, so handleMessage runs there and can
		// touch the views.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Resets both progress indicators and the "more" label, then shows the server's
				// error message as a toast.
				case MSG_ERROR:
					mNextPageProgressView.setVisibility(View.INVISIBLE);
					mNextPageView.setText(R.string.nextpage);
					mTopProgressView.setVisibility(View.GONE);
					Toast.makeText(PlaceActivityPoiList.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					mActivityPoisAdapter.notifyDataSetChanged();
					break;

				case MSG_IMAGE_UPDATED:
					mActivityPoisAdapter.notifyDataSetChanged();
					break;

				case MSG_DATA_LOAD_FINISH:
					mTopProgressView.setVisibility(View.INVISIBLE);
					mActivityPoisAdapter.setData(mPoisList);
					// 20 matches count=20 in the request. A full page means more may exist, so the
					// "more" row is shown; a shorter page is treated as the last one.
					if (mPoisList != null && mPoisList.size() >= 20) {
						mActivityPoisAdapter.setShowMoreView(true);
					} else {
						mActivityPoisAdapter.setShowMoreView(false);
					}
					mEmptyView.setText(R.string.nodata_couponlistctivity);
					mActivityPoisAdapter.notifyDataSetChanged();
					break;

				case MSG_DATA_NEXT_PAGE_FINISH:
					mNextPageProgressView.setVisibility(View.INVISIBLE);
					mNextPageView.setText(R.string.nextpage);
					mActivityPoisAdapter.notifyDataSetChanged();
					break;

				// Only hides the "more" row. The list is refreshed by the
				// MSG_DATA_NEXT_PAGE_FINISH that getNextPageDataAction always sends afterwards.
				case MSG_DATA_NO_MORE:
					mActivityPoisAdapter.setShowMoreView(false);
					Toast.makeText(PlaceActivityPoiList.this,
							getString(R.string.its_last_page),
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}

			}
		};

	}

	private void initViews() {
		mInflater = LayoutInflater.from(this);

		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		findViewById(R.id.nodata_alert1).setVisibility(View.GONE);

		mTopProgressView = (ProgressBar) findViewById(R.id.topbar_progress);
		mBackView = findViewById(R.id.topbar_b_1);
		mBackView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mEmptyView = (TextView) findViewById(R.id.empty);

		mActivityPoisView = (ListView) findViewById(R.id.coupon_listview);
		mActivityPoisView.setEmptyView(mEmptyView);

		// Inflated once and handed to the adapter, so the handler can later change its progress
		// bar and label through these fields.
		mNextPageLayout = mInflater.inflate(R.layout.next_page, null);
		mNextPageProgressView = (ProgressBar) mNextPageLayout
				.findViewById(R.id.nextpage_progress);
		mNextPageProgressView.setVisibility(View.INVISIBLE);
		mNextPageView = (TextView) mNextPageLayout.findViewById(R.id.nextpage_tv);
		mNextPageView.setText(R.string.nextpage);

		mActivityPoisAdapter = new PoiAdapter(this);
		mActivityPoisAdapter.setMoreView(mNextPageLayout);
		mActivityPoisView.setAdapter(mActivityPoisAdapter);

		mActivityPoisView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int pos, long id) {
				// Anything that is not a PoiConcise is one of the parent's rows, such as the
				// "more" row, and clicking it starts a next-page fetch.
				Object item = parent.getAdapter().getItem(pos);
				if (item instanceof PoiConcise) {
					PoiConcise poiConcise = (PoiConcise) item;
					// 跳转到地点详细页面
					Intent intentToDetail = new Intent(getApplicationContext(),
							PlaceDetailActivity.class);
					intentToDetail.putExtra(
							"com.quarivio.client.kaikai.PoiId",
							poiConcise.getId());
					intentToDetail.putExtra("com.quarivio.client.kaikai.from",
							"other");
					String poiName = poiConcise.getName();
					if (poiName == null) {
						poiName = "";
					}
					intentToDetail.putExtra(
							"com.quarivio.client.kaikai.poiName", poiName);
					String poiAddress = poiConcise.getAddress();
					if (poiAddress == null) {
						poiAddress = "";
					}
					intentToDetail.putExtra(
							"com.quarivio.client.kaikai.poiAddress", poiAddress);
					intentToDetail.putExtra("com.quarivio.client.kaikai.lbs",
							"");
					// 启动活动
					startActivity(intentToDetail);

				} else if (!mIsProcess) {
					// Set on the UI thread before the thread starts, so a second tap made before
					// the worker runs does not start another fetch.
					mIsProcess = true;
					mNextPageProgressView.setVisibility(View.VISIBLE);
					mNextPageView.setText(R.string.nextpage_waiting);

					new Thread(new Runnable() {

						@Override
						public void run() {
							// The page is raised before the request. On failure it is lowered
							// again, so after page 1 a failed request for page 2 leaves the next
							// tap asking for page 2 again.
							if (getNextPageDataAction(mActivityId,
									++mCurrentPage)) {

							} else {
								--mCurrentPage;
							}
						}
					}).start();
				}
			}
		});
		mActivityPoisView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// Last values seen by onScroll, used once scrolling goes idle.
			int mFirstVisible;
			int mVisibleCount;

			@Override
			public void onScroll(AbsListView view, int firstVisible,
					int visibleCount, int totalCount) {
				this.mFirstVisible = firstVisible;
				this.mVisibleCount = visibleCount;

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// When scrolling stops, nearby images are loaded and the list refreshed on one
					// thread, while far ones are released on the UI thread.
					new Thread() {
						@Override
						public void run() {
							addPhonto(mFirstVisible, mVisibleCount);
							sendMessage(MSG_IMAGE_UPDATED, null);
						}
					}.start();
					// Releasing is posted to the handler, so it runs on the UI thread after this
					// callback returns.
					handler.post(new Runnable() {
						@Override
						public void run() {
							removePhoto(mFirstVisible, mVisibleCount);
						}
					});
				}
			}
		});

	}

	/**
	 * 加载可见范围附近的图片
	 * 
	 * @param firstVisible
	 * @param visibleCount
	 */
	final void addPhonto(int firstVisible, int visibleCount) {
		if (mPoisList == null) {
			return;
		}

		// The window reaches three rows past each side of the visible range, with the end
		// exclusive. For example, firstVisible 10 with 5 visible gives rows 7 to 17, clamped to 0
		// and size.
		int begin = firstVisible - 3;
		int end = firstVisible + visibleCount + 3;

		int size = mPoisList.size();

		if (begin < 0) {
			begin = 0;
		}
		if (end > size) {
			end = size;
		}
		for (int i = begin; i < end; i++) {
			PoiConcise poi = mPoisList.get(i);
			if (poi != null) {
				String poiId = poi.getId();
				if (poiId != null) {
					// A category image is fetched only when it is missing, so images already held
					// are reused.
					Bitmap photo = poi.getCategory_image();
					if (photo == null) {
						String cageory_iage_url = poi
								.getCategory_image_url();
						poi
								.setCategory_image(getPicture(
										cageory_iage_url, 1, null));
					}

					// 地点下面是否存在活动. 存在则加载
					if (poi.haveCoupon()) {
						// Places with a coupon get the local coupon marker on every pass, whether
						// or not their category image was already present.
						poi.setCoupon_list_image(getLocalImage(R.drawable.couponig));
					}

				}
			}
		}
	}

	/**
	 * 释放看不到的图片 避免内存占用过多
	 * 
	 * @param firstVisible
	 * @param visibleCount
	 */
	final void removePhoto(int firstVisible, int visibleCount) {
		if (mPoisList == null) {
			return;
		}

		// Uses the same window as addPhonto. With firstVisible 10, 5 visible and 40 places, rows 0
		// to 6 and 18 to 39 are released and rows 7 to 17 are kept. Only category images are
		// released; coupon images stay.
		int toBegin = firstVisible - 3;
		int endFrom = firstVisible + visibleCount + 3;

		int size = mPoisList.size();

		if (toBegin > 0) {
			for (int i = 0; i < toBegin; i++) {
				PoiConcise poi = mPoisList.get(i);

				if (poi != null) {
					Bitmap photo = poi.getCategory_image();
					if (photo != null) {
						// The reference is nulled after recycling, so getView shows no image and
						// addPhonto fetches it again when the row comes back into range.
						photo.recycle();
						poi.setCategory_image(null);
					}
				}
			}
		}

		if (endFrom < size) {
			for (int i = endFrom; i < size; i++) {
				PoiConcise poi = mPoisList.get(i);

				if (poi != null) {
					Bitmap photo = poi.getCategory_image();
					if (photo != null) {
						photo.recycle();
						poi.setCategory_image(null);
					}
				}
			}
		}

	}

	/**
	 * 获取下一页
	 * 
	 * @param id
	 * @param page
	 * @return
	 */
	final boolean getNextPageDataAction(String id, int page) {
		// Runs on a worker thread. It returns false only when the model reports a protocol error;
		// an empty or short page still returns true.
		mIsProcess = true;
		ActivityPois model = new ActivityPois();

		Network
				.getNetwork(this)
				.httpGetUpdate(
						URL + "?count=20&id=" + id + "&page=" + page,
						model);

		ProtocolError error = model.getError();
		if (error != null) {
			sendMessage(MSG_ERROR, error.getErrorMessage());
			mIsProcess = false;
			return false;
		}
		
		ActivityPoi_concise apc = model.getPois();
		// No pois in the reply means there is nothing more to load.
		if (apc == null) {
			sendMessage(MSG_DATA_NO_MORE, null);
		} else {
			Vector<PoiConcise> newListData = apc.getPoiConcises();
			// A page shorter than 20 is the last one, but its places are still merged below.
			if (newListData == null || newListData.size()<20) {
				sendMessage(MSG_DATA_NO_MORE, null);
			}
			//将下一页合并
			if (newListData != null) {
				// When the merge reports false, the "more" row is hidden as well.
				if (!ListMergeUtil.mergePoiConciseList(newListData, mPoisList)) {
					sendMessage(MSG_DATA_NO_MORE, null);
				}
			}
		}

		// Always sent on success, so the progress bar and label are reset and the list is
		// refreshed.
		sendMessage(MSG_DATA_NEXT_PAGE_FINISH, null);
		mIsProcess = false;
		return true;

	}

	/**
	 * Loads page 1 on the thread started in onCreate. If the reply has no pois, mPoisList keeps
	 * the empty Vector created in onCreate.
	 */
	final void getDataAction(String id) {
		mIsProcess = true;
		ActivityPois model = new ActivityPois();
		Network
				.getNetwork(this)
				.httpGetUpdate(
						URL + "?page=1&count=20&id=" + id,
						model);
		ProtocolError error = model.getError();
		if (error != null) {
			sendMessage(MSG_ERROR, error.getErrorMessage());
			mIsProcess = false;
			return;
		}
		ActivityPoi_concise data = model.getPois();
		if (data != null) {
			mPoisList = data.getPoiConcises();
		}
		// The list is shown first. Images for rows 0 to 22 (0 minus 3 and 20 plus 3, clamped to
		// size) are then loaded, and MSG_IMAGE_UPDATED redraws the rows with them.
		sendMessage(MSG_DATA_LOAD_FINISH, null);
		mIsProcess = false;
		addPhonto(0, 20);
		sendMessage(MSG_IMAGE_UPDATED, null);

	}
	
	/**
	 * 计算距离
	 * 
	 * @param distance
	 *            距离(单位:米)
	 * @return
	 */
	private static String processDestance(double distance) {

		StringBuffer returnStr = new StringBuffer();
		// Above 1000 metres the value is shown in kilometres with two decimals, for example 1534.0
		// becomes "1.53公里". Otherwise the metres are truncated, so 999.7 becomes "999米" and
		// exactly 1000 becomes "1000米".
		if (distance > 1000) {
			distance = distance / 1000;
			String strDistance = String.format("%1$.2f", new Double(
					distance).doubleValue());
			returnStr.append(strDistance).append("公里");
		} else {
			int mDistance = new Double(distance).intValue();
			returnStr.append(mDistance).append("米");
		}

		return returnStr.toString();
	}

}
