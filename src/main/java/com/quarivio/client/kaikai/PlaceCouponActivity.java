/*
 * Shows the coupons of one place in a list and fetches further pages from the server when the
 * footer bar is tapped. The first page is read in onCreate from the coupon list held in
 * PlaceDetailActivity.couponVec. nextPage starts a worker thread that runs nextPageAction; that
 * thread reports back through sendMessage codes, which the handler built in onCreate turns into UI
 * changes. New coupons are merged into the shared coupons list on the UI thread. A second thread
 * then loads each new coupon's image and triggers another adapter refresh.
 */
package com.quarivio.client.kaikai;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.PoiShow;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Coupon;
import com.quarivio.client.kaikai.vo.Coupons;

import java.util.Vector;

public class PlaceCouponActivity extends BaseActivity {
	/**
	 * Message codes that the handler switch in onCreate dispatches on; codes with no case of their
	 * own fall to the default branch.
	 */
	private static final int MENTIONME_NEXTPAGE_NODATA = 6;
	private static final int MESSAGE_FLUSHPHOTO = 3;
	private static final int MESSAGE_NEXTPAGE_DONE = 4;
	private static final int MESSAGE_NEXTPAGE_ERROR = 5;

	private static final int MESSAGE_NODATA = 2;
	private static final int MESSAGE_SHOUT_DONE = 1;
	private static final int MENU_REFRESH = Menu.FIRST;	
	private ProgressBar topProgressBar = null;
	private ListView couponListView;
	/**
	 * Gates the refresh menu item; the handler sets it true on NODATA, NEXTPAGE_ERROR and default
	 * messages.
	 */
	private boolean allowRefresh = false;
	/**
	 * Raw list from the latest page response; the background image thread clears it once its
	 * images are loaded.
	 */
	private Vector<Coupon> nextPageCoupons;
	/**
	 * Backing list for the adapter, taken from couponVec.getCoupons() in onCreate and only grown
	 * on the UI thread.
	 */
	protected Vector<Coupon> coupons;
	private View nextPageBar;

	private ProgressBar progressBar;
	private TextView nextBarText;
	private LayoutInflater layoutInflater;
	private NearbyCouponsAdapter nearbyCouponsAdapter;

    private View back;
    private Coupons couponVec ;
    private PoiShow counpPoiShow;
    private String responseString;
    /**
     * Page number last requested. It starts at 1 because the first page comes from
     * PlaceDetailActivity. It is raised before each request and lowered again on an error or an
     * empty page, so a retry asks for the same page.
     */
    private int showNextPage = 1;
    private String poiID;
    
    /**
     * Volatile because it is set on the UI thread and cleared on worker threads; while true, taps
     * on the footer are ignored.
     */
    private volatile boolean nextPageLock = false;
    private TextView tabNameTextView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon);
		Bundle bundle = getIntent().getExtras();
		poiID = bundle.getString("poiId");
		// Static field that must be filled before this screen opens, since its coupon list is read
		// straight away.
		couponVec = PlaceDetailActivity.couponVec ;
		coupons = couponVec.getCoupons();

		topProgressBar = (ProgressBar) findViewById(R.id.topbar_progress);
		topProgressBar.setVisibility(View.GONE);
		couponListView = (ListView)findViewById(R.id.coupon_listview);
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
		layoutInflater = LayoutInflater.from(PlaceCouponActivity.this);
		nextPageBar = layoutInflater.inflate(R.layout.next_page,null);

		progressBar = (ProgressBar) nextPageBar.findViewById(R.id.nextpage_progress);
		nextBarText = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
        // The footer only appears when the first page has at least 20 coupons. For example, 19
        // coupons are taken as the whole list and get no next-page bar.
        if (coupons!= null && coupons.size() >= 20) {
			couponListView.addFooterView(nextPageBar);
			progressBar.setVisibility(View.INVISIBLE);
			nextBarText.setText(R.string.nextpage);
			
			nextPageBar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					progressBar.setVisibility(View.VISIBLE);
					nextBarText.setText(R.string.nextpage);
					nextPage();
				}
			});
        }
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PlaceCouponActivity.this.finish();
			}
		});
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_NODATA:
					allowRefresh = true;
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					findViewById(R.id.nodata_alert1).setVisibility(View.VISIBLE);
					break;
				case MESSAGE_NEXTPAGE_ERROR:
					Toast.makeText(PlaceCouponActivity.this, responseString, Toast.LENGTH_SHORT).show();
					allowRefresh = true;
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					progressBar.setVisibility(View.INVISIBLE);
					nextBarText.setText(R.string.nextpage);
					break;
				// Covers MESSAGE_SHOUT_DONE, MESSAGE_NEXTPAGE_DONE and any other code, toasting
				// msg.obj as a String.
				default:
					allowRefresh = true;
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					Toast.makeText(PlaceCouponActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_FLUSHPHOTO:
					progressBar.setVisibility(View.INVISIBLE);
					nextBarText.setText(R.string.nextpage);
					nearbyCouponsAdapter.notifyDataSetChanged();
					break;
				// The end of the list has been reached, so the footer is removed and cannot
				// trigger more requests.
				case MENTIONME_NEXTPAGE_NODATA:
					couponListView.removeFooterView(nextPageBar);
					Toast.makeText(PlaceCouponActivity.this,
							getString(R.string.kaikai_endofpage),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// The handler was created on the UI thread, so PioCoupon runs there after onCreate
		// returns.
		handler.post(new PioCoupon());
	}


	/**
	 * Attaches the adapter and the row click listener that opens the coupon detail screen.
	 */
	private class PioCoupon implements Runnable{
		public void run() {
			nearbyCouponsAdapter = new NearbyCouponsAdapter(
					PlaceCouponActivity.this);
			couponListView.setAdapter(nearbyCouponsAdapter);
			couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> eachAdaper, View view,
						int position, long id) {
					Coupon coupon = (Coupon) eachAdaper.getItemAtPosition(position);
					if (coupon == null) {
						return;
					}
					String strId = coupon.getId();
					// The footer row sits at index coupons.size(); with 20 coupons the footer is
					// position 20 and is skipped.
					if (strId != null && position!= coupons.size()) {

						Intent intentToDetail = new Intent(
								PlaceCouponActivity.this,
								CouponNewDetailActivity.class);
						intentToDetail.putExtra("com.quarivio.client.kaikai.couponId",
								strId);
						intentToDetail.putExtra("com.quarivio.client.kaikai.from","placedetail");
						startActivity(intentToDetail);
					}
				}
			});
		}
	}
	
	public void nextPage() {
		if (nextPageLock) {
			return;
		}
		nextPageLock = true;
		new Thread() {
			public void run() {
				// Runs on the worker thread; the first tap moves the counter from 1 to 2, so page
				// 2 is requested.
				showNextPage++;
				if(showNextPage>1){
					nextPageAction(showNextPage);
				}
			}
		}.start();
	}
	private void nextPageAction(int page) {
		// With no place id, no request is made.
		if (poiID != null && !"".equals(poiID)) {
			String url = "http://api.example:" + INFO.HOST_PORT
					+ "/api/poi/show.xml" + "?id="+ poiID +"&coupon=true&page=" + page;
			counpPoiShow = new PoiShow();
			Network network = Network.getNetwork(this);

			// counpPoiShow is read right after this call, so the call must fill it before
			// returning.
			network.httpGetUpdate(url, counpPoiShow);
			if (counpPoiShow.getError() != null) {
				responseString = counpPoiShow.getError().getErrorMessage();
				// It toasts responseString and resets the next-page bar.
				sendMessage(MESSAGE_NEXTPAGE_ERROR,null);
				showNextPage--;
				nextPageLock = false;
			} else {
				Coupons tempCoupons = counpPoiShow.getCoupons();
				if(tempCoupons != null && (nextPageCoupons = tempCoupons.getCoupons()) != null){
					if(nextPageCoupons.size()>0){
						// Copied because pageCoupons, the same list, is cleared by the image
						// thread below. The copy keeps the UI-thread merge from seeing an emptied
						// list.
						final Vector<Coupon> newCoupons = new Vector<Coupon>(nextPageCoupons);
						handler.post(new Runnable() {
							public void run() {
								for(int i=0 ; i<newCoupons.size() ; i++){
									// Skips coupons already shown, using Coupon.equals, so
									// overlapping pages add no duplicates.
									if (!coupons.contains(newCoupons.get(i))) {
										coupons.add(newCoupons.get(i));
									}
								}
							}
						});
						nextPageLock = false;
						sendMessage(MESSAGE_FLUSHPHOTO, null);
					}
					final Vector<Coupon> pageCoupons = nextPageCoupons;
					nextPageLock = false;
					// The Coupon objects are shared with the copy merged above, so bitmaps set
					// here appear in the displayed rows once the second FLUSHPHOTO refreshes the
					// adapter.
					new Thread() {
						public void run() {
							for (int i = 0; i < pageCoupons.size(); i++) {
								Coupon tempCoupon = pageCoupons.get(i);
								if (tempCoupon.getImage_url() != null) {
									tempCoupon.setDetailBitmap(getPicture(tempCoupon.getImage_url(),5, null));
								}
							}
							if(pageCoupons!=null){
								pageCoupons.clear();
							}
							sendMessage(MESSAGE_FLUSHPHOTO, null);
						}
					}.start();
				}else{
					showNextPage--;
					nextPageLock = false;
					sendMessage(MENTIONME_NEXTPAGE_NODATA, null);
				}
			}
		}
	}

	public class NearbyCouponsAdapter extends BaseAdapter {
		private LayoutInflater nearbyCouponsInflater;

		public NearbyCouponsAdapter(Context context) {
			nearbyCouponsInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// Its return value is unused; the count comes from the coupons field.
			couponVec.getCoupons();
			return coupons.size();
		}

		public Coupon getItem(int position) {
			return coupons.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list supplies one and only inflates a new row otherwise.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = nearbyCouponsInflater.inflate(
						R.layout.listitem_preferential, null);
			}
			TextView contentTextView = (TextView) v
					.findViewById(R.id.preferential_tv_content);
			contentTextView.setText(getItem(position).getMessage());
			TextView addressTextView = (TextView) v
					.findViewById(R.id.preferential_tv_placename);
			addressTextView.setText(getItem(position).getPoi_name());
			String couponState = getItem(position).getCategory();
			if(couponState!=null && !"".equals(couponState)){
			}
			return v;
		}
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {		
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_REFRESH:
			// Shows the top spinner and clears the flag until a handler message sets it again.
			if(allowRefresh){
				findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
				allowRefresh = false;
				new Thread(){
					public void run(){
					}
				}.start();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Checked on every start, including returns from the detail screen, so a stored logout closes
	 * this screen.
	 */
	public void onStart() {
		super.onStart();
		// 未登录时关闭
		SharedPreferences sp = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
		if (!sp.getBoolean("LOGINED", false)) {
			finish();
		}
	}
}
