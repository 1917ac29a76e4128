/*
 * Shows a scrollable list of coupons from the tips timeline endpoint, loads further pages when the
 * footer row is tapped, and keeps images loaded only around the visible rows. onCreate starts a
 * background load of page 1. getShoutsAction posts the request and, on success, posts PioCoupon to
 * the handler to bind the adapter; failures and empty results come back as handler messages.
 * getNextPage appends later pages on the UI thread. The static coupons vector is shared by the
 * adapter, the scroll listener and the loader threads, and each successful refresh replaces it.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.PoiShow;
import com.quarivio.client.kaikai.biz.TipsSpace;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Coupon;
import com.quarivio.client.kaikai.vo.ProtocolError;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CouponActivity extends BaseActivityFilter {

	private View back;

	private static final int MENU_REFRESH = Menu.FIRST;

	private static final int MESSAGE_SHOUT_DONE = 1;

	private static final int MESSAGE_NODATA = 2;

	private static final int MESSAGE_FLUSHPHOTO = 3;

	private static final int MESSAGE_NEXTPAGE_DONE = 4;

	private static final int MESSAGE_NEXTPAGE_ERROR = 5;

	private static final int MENTIONME_NEXTPAGE_NODATA = 6;

	/**
	 * Sent as the "lbs" parameter and updated only on a refresh with a non-null
	 * locationManagerProxy, so next-page requests reuse the value from the last refresh.
	 */
	private String lbsLocationData = "";

	private View nextPageBar;

	static final String URL_TIPS_SPACE = "http://tips.example:" + INFO.HOST_PORT + "/api/tips/public_timeline.xml";

	private LayoutInflater layoutInflater;

	private ListView cp_list_view;

	private int firendFirstListItem = 0;

	private PoiShow shoutShow;

	/**
	 * Last page loaded: PioCoupon resets it to 1, and getNextPage increments it before a request
	 * and decrements it again if the request fails.
	 */
	private int shoutsPage = 1;

	private NearbyCouponsAdapter nearbyAdapter;

	/**
	 * Null until the first refresh returns data; the adapter's getCount and getItem read it
	 * directly.
	 */
	protected static Vector<Coupon> coupons;

	/**
	 * Holds the result of the latest non-refresh call; getNextPage reads it on the same thread
	 * right after getShoutsAction returns.
	 */
	private Vector<Coupon> coupons_nextPage;

	private String poiID = "";

	/**
	 * True means a next-page load may start; it is false while one is in flight, so repeated
	 * footer taps start only one request.
	 */
	private boolean nextPageLock = true;

	/**
	 * Starts false, so the refresh menu item is ignored until the first load ends in a message or
	 * in PioCoupon.
	 */
	private boolean allowRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		// The handler must exist before the loader thread starts, because getShoutsAction reports
		// through it.
		initHandler();
		initView();
		new Thread() {
			public void run() {
				getShoutsAction(true, 1);
			}
		}.start();

	}

	private void initView() {
		// Being static, the list could still hold a previous instance's data; clearing it makes
		// the scroll listener skip image work until new data arrives.
		coupons = null;
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
		layoutInflater = LayoutInflater.from(this);
		nextPageBar = layoutInflater.inflate(R.layout.next_page, null);
		nextPageBar.setVisibility(View.GONE);
		cp_list_view = (ListView) findViewById(R.id.coupon_listview);
		// The footer sits at position coupons.size(), which the item click handler treats as the
		// "next page" row.
		cp_list_view.addFooterView(nextPageBar);
		cp_list_view.setOnScrollListener(new CouponListScrollListener());

		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Redraws rows after a background thread has attached bitmaps to the coupons.
				case MESSAGE_FLUSHPHOTO:
					nearbyAdapter.notifyDataSetChanged();
					break;
				case MESSAGE_NODATA:
					allowRefresh = true;
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					findViewById(R.id.nodata_alert1).setVisibility(View.VISIBLE);
					break;

				// Success and failure of a next-page load both re-enable refresh and show the
				// footer again, so the user can retry.
				case MESSAGE_NEXTPAGE_DONE:
					allowRefresh = true;
					visibleNextPage(0);
					break;
				case MESSAGE_NEXTPAGE_ERROR:
					allowRefresh = true;
					visibleNextPage(0);
					break;
				// No further pages: the footer's contents are hidden and the lock is released.
				case MENTIONME_NEXTPAGE_NODATA:
					nextPageLock = true;
					findViewById(R.id.nextpage_ly).setVisibility(View.GONE);
					findViewById(R.id.nextpage_progress).setVisibility(View.GONE);

					Toast.makeText(CouponActivity.this, getString(R.string.kaikai_endofpage), Toast.LENGTH_SHORT).show();
					break;
				// Catches the what value -1 sent by getShoutsAction on a protocol error, with the
				// error text in msg.obj.
				default:
					allowRefresh = true;
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					Toast.makeText(CouponActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

	}

	/**
	 * Loads one page of coupons from the tips timeline; a refresh replaces
	 * the list, otherwise the page is kept in coupons_nextPage.
	 */
	private boolean getShoutsAction(boolean isRefresh, int page) {
		// A fresh location ticket is requested only on a refresh; paging keeps the one already
		// held.
		if (isRefresh && (locationManagerProxy != null))
			lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
		boolean result;
		TipsSpace tipSpace = new TipsSpace();

		ArrayList<NameValuePair> localParamValues = new ArrayList<NameValuePair>();

		// Location parameters are sent only when a fix exists; locage is the fix's age in ms, so a
		// fix taken 5000 ms ago gives "5000".
		if (PlaceHomeActivity.googleLoc != null) {
			localParamValues.add(new BasicNameValuePair("lat", PlaceHomeActivity.googleLoc.getLatitude() + ""));
			localParamValues.add(new BasicNameValuePair("lon", PlaceHomeActivity.googleLoc.getLongitude() + ""));
			localParamValues.add(new BasicNameValuePair("rawgps", "true"));
			localParamValues.add(new BasicNameValuePair("accuracy", PlaceHomeActivity.googleLoc.getAccuracy() + ""));

			long tim = System.currentTimeMillis() - PlaceHomeActivity.googleLoc.getTime();
			localParamValues.add(new BasicNameValuePair("locage", String.valueOf(tim)));
		}
		localParamValues.add(new BasicNameValuePair("ver", "2"));
		localParamValues.add(new BasicNameValuePair("coupons", "true"));
		localParamValues.add(new BasicNameValuePair("lbs", lbsLocationData));
		localParamValues.add(new BasicNameValuePair("lbs_ver", "3"));
		localParamValues.add(new BasicNameValuePair("page", page + ""));
		// Blocking call, which is why every caller runs this method on a worker thread; the
		// outcome is then read back from tipSpace.
		Network.getNetwork(this).httpPostUpdate(URL_TIPS_SPACE, localParamValues, tipSpace);
		ProtocolError error = tipSpace.getError();
		if (error != null) {
			// -1 matches none of the handler's cases, so the default branch shows the error text
			// as a toast.
			sendMessage(-1, error.getErrorMessage());
			result = false;// error happened
		} else { // check the list
			if (isRefresh) {
				// A missing coupon container, a null list and an empty list all count as no data.
				if (tipSpace.getCoupons() == null) {
					sendMessage(MESSAGE_NODATA, null);
					return false;
				}
				if ((tipSpace.getCoupons().getCoupons() == null) || (tipSpace.getCoupons().getCoupons().size() == 0)) {
					sendMessage(MESSAGE_NODATA, null);
					return false;
				}

				coupons = tipSpace.getCoupons().getCoupons();
				if (coupons != null) {
					// Binding touches views, so it is posted to the UI thread instead of run here.
					handler.post(new PioCoupon());

					new Thread() {
						public void run() {
							// Images for the first 20 rows are fetched on a further thread, and
							// the rows are then redrawn.
							couponAddPhoto(coupons, 0, 20);
							sendMessage(MESSAGE_FLUSHPHOTO, null);
						}
					}.start();

				}

			} else {
				// For paging, a null container, a null list or an empty list all end with the
				// end-of-pages message and false, which makes getNextPage roll back the page
				// number.
				if (tipSpace.getCoupons() == null) {
					sendMessage(MENTIONME_NEXTPAGE_NODATA, null);
					return false;
				}

				coupons_nextPage = tipSpace.getCoupons().getCoupons();
				if (coupons_nextPage == null) {
					sendMessage(MENTIONME_NEXTPAGE_NODATA, null);
					return false;
				}
				if (coupons_nextPage.size() <= 0) {
					sendMessage(MENTIONME_NEXTPAGE_NODATA, null);
					return false;
				}

			}

			result = true;
		}
		return result;

	}

	/**
	 * Runs on the UI thread after a successful refresh; each refresh builds a new adapter and
	 * click listener.
	 */
	private class PioCoupon implements Runnable {

		public void run() {
			nearbyAdapter = new NearbyCouponsAdapter(CouponActivity.this);
			cp_list_view.setAdapter(nearbyAdapter);
			cp_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> eachAdaper, View arg1, int position, long arg3) {
					// The footer row: it starts a background next-page load unless one is already
					// running.
					if (position == coupons.size()) {

						if (nextPageLock == true) {

							nextPageLock = false;
							visibleNextPageWaiting(0);
							new Thread() {
								public void run() {

									getNextPage();

								}
							}.start();

						}
					} else {
						// Guards against positions that are not coupon rows before opening the
						// detail screen with the coupon's id.
						if (eachAdaper.getItemAtPosition(position) instanceof Coupon) {
							Intent intentToDetail = new Intent(CouponActivity.this, CouponNewDetailActivity.class);
							intentToDetail.putExtra("com.quarivio.client.kaikai.couponId", ((Coupon) eachAdaper.getItemAtPosition(position)).getId());
							intentToDetail.putExtra("com.quarivio.client.kaikai.from", "");
							startActivity(intentToDetail);
						}
					}
				}
			});
			shoutsPage = 1;
			allowRefresh = true;
			findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
			// The footer is shown only when the first page has at least 20 coupons, the size
			// treated here as a full page.
			if (coupons.size() >= 20)
				visibleNextPage(0);
		}

	}

	class CouponListScrollListener implements OnScrollListener {
		int lastItem = 0;
		int firstItem = 0;
		int visbleCount = 0;

		/**
		 * Records the visible window for use when scrolling stops.
		 */
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			lastItem = firstVisibleItem + visibleItemCount - 1;
			firstItem = firstVisibleItem;
			visbleCount = visibleItemCount;
			firendFirstListItem = firstVisibleItem;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// When scrolling stops, images for the visible window plus a margin load on a thread,
			// while images outside that window are recycled at once on the UI thread.
			if ((scrollState == OnScrollListener.SCROLL_STATE_IDLE) && (coupons != null)) {
				new Thread() {
					public void run() {

						couponAddPhoto(coupons, firstItem, visbleCount);
						sendMessage(MESSAGE_FLUSHPHOTO, null);
					}
				}.start();

				couponRemovePhoto(coupons, firstItem, visbleCount);
			}
			if ((lastItem == nearbyAdapter.getCount()) && (lastItem >= 20) && (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {

			}
		}
	}

	public class NearbyCouponsAdapter extends BaseAdapter {

		private LayoutInflater nearbyCouponsInflater;

		/**
		 * Rows read the static coupons vector directly, so appending to it and calling
		 * notifyDataSetChanged shows new rows.
		 */
		public NearbyCouponsAdapter(Context context) {
			this.nearbyCouponsInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return coupons.size();
		}

		public Coupon getItem(int position) {
			return coupons.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View view = nearbyCouponsInflater.inflate(R.layout.listitem_preferential, null);
			TextView contentTextView = (TextView) view.findViewById(R.id.preferential_tv_content);
			contentTextView.setText(this.getItem(position).getMessage());

			TextView addressTextView = (TextView) view.findViewById(R.id.preferential_tv_placename);
			addressTextView.setText(this.getItem(position).getPoi_name());
			// Copied to final locals so the place-name click listener can open that row's place.
			final String poiId = this.getItem(position).getPoi_id();
			final String poiName = this.getItem(position).getPoi_name();
			addressTextView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intentToDetail = new Intent(CouponActivity.this, PlaceDetailActivity.class);
					intentToDetail.putExtra("from", "place");
					intentToDetail.putExtra("com.quarivio.client.kaikai.from", "other");
					intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
					intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
					intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", "");
					startActivity(intentToDetail);

				}
			});
			return view;

		}

	}

	/**
	 * Runs on a worker thread started from the footer click.
	 */
	private void getNextPage() {
		shoutsPage++;

		if (!getShoutsAction(false, shoutsPage)) {
			// Rolling back means the next tap asks for the same page again.
			shoutsPage--;
			nextPageLock = true;
			sendMessage(MESSAGE_NEXTPAGE_ERROR, null);
		} else {

			// The page is captured now because a later request would overwrite coupons_nextPage
			// before the posted task runs.
			final Vector<Coupon> page = coupons_nextPage;
			// Appending on the UI thread keeps the vector and the adapter's count changing
			// together.
			handler.post(new Runnable() {
				public void run() {
					for (int i = 0; i < page.size(); i++)
						coupons.add(page.get(i));
					nearbyAdapter.notifyDataSetChanged();
				}
			});

			nextPageLock = true;

			sendMessage(MESSAGE_NEXTPAGE_DONE, null);
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);

		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			// Ignored while a refresh or the first load is still in progress.
			if (allowRefresh) {
				findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
				allowRefresh = false;
				new Thread() {
					public void run() {
						getShoutsAction(true, 1);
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
	 * Loads missing images for rows first-3 through first+count+2, clamped to the list; with first
	 * 10, count 5 and 12 coupons, rows 7 to 11 are checked.
	 */
	private void couponAddPhoto(Vector<Coupon> couponsVec, int first, int count) {
		int begin = first - 3, all, end = first + count + 3;
		if (begin < 0)
			begin = 0;
		Bitmap bitmap;
		all = couponsVec.size();
		if (end > all)
			end = all;
		for (int i = begin; i < end; i++) {
			Coupon eachCoupon = couponsVec.get(i);
			// Rows that already hold a bitmap are skipped, so repeated calls fetch only what is
			// missing.
			if (eachCoupon.getDetailBitmap() == null) {
				String iconurl = eachCoupon.getImage_url();
				bitmap = getPicture(iconurl, 4, null);
				couponsVec.get(i).setDetailBitmap(bitmap);
			}
		}
	}

	/**
	 * Recycles bitmaps outside the window couponAddPhoto keeps; with first 10, count 5 and 30
	 * coupons, rows 0 to 6 and 18 to 29 lose their images.
	 */
	private void couponRemovePhoto(Vector<Coupon> couponsneedRemove, int first, int count) {
		int all = couponsneedRemove.size();
		int removeup = first - 3;
		int end = first + count + 3;
		if (removeup > 0) {
			for (int i = 0; i < removeup; i++) {
				Coupon eachCoupon = couponsneedRemove.get(i);
				if (eachCoupon.getDetailBitmap() != null) {
					// The bitmap is recycled before its reference is cleared, so its memory is
					// freed without waiting for garbage collection.
					eachCoupon.getDetailBitmap().recycle();
					couponsneedRemove.get(i).setDetailBitmap(null);
				}
			}
		}

		if (all > end) {
			for (int i = end; i < all; i++) {
				Coupon reCoupon = couponsneedRemove.get(i);
				if (reCoupon.getDetailBitmap() != null) {
					reCoupon.getDetailBitmap().recycle();
					couponsneedRemove.get(i).setDetailBitmap(null);
				}
			}
		}

	}

	/**
	 * The screen closes on every start unless the LOGINED flag in SETTING_Infos is true.
	 */
	public void onStart() {
		super.onStart();
		SharedPreferences settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);

		if (!settings.getBoolean("LOGINED", false)) {
			finish();
		}
	}

}
