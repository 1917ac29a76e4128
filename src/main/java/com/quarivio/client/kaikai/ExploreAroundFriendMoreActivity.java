/*
 * Shows a paged list of places linked to one user: pages are fetched from a server on worker
 * threads and bound to a ListView on the UI thread through a Handler. onCreate reads the user,
 * source and range extras, builds the views and loads page 1. Each load runs getData off the UI
 * thread, which merges the page into allFriendPoiVector and sends a message code; handleMessage
 * turns that code into footer, toast, empty-view or rebind changes. The footer bar asks for the
 * next page, and the refresh menu reloads page 1 and replaces the list. isLoading is set before
 * each load and cleared by the handler, which keeps loads from overlapping.
 */
package com.quarivio.client.kaikai;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.FriendPoisBiz;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.FriendPoi;
import com.quarivio.client.kaikai.vo.FriendPois;
import com.quarivio.client.kaikai.vo.PoiConcise;

import java.util.Collections;
import java.util.Vector;

public class ExploreAroundFriendMoreActivity extends BaseActivity {

	// menu
	/** Menu id for the refresh option. */
	private static final int MENU_REFRESH = Menu.FIRST + 1;
	/** Menu id for the exit option. */
	private static final int MENU_EXIT = Menu.FIRST;
	
	/**
	 * Set from intent extras in onCreate and put into the request query unchanged; getStringExtra
	 * returns null when an extra is absent.
	 */
	private String userId = "";
	private String fromId = "";
	private String range = "";
	
	private View topBarView;
	private TextView txtViewAllEmpty;
	private ListView listView;
	private int place_visitor_FirstListItem = 0;
	
	private FriendPoisAdapter friendPoisAdapter;
	
	/**
	 * Every row merged so far. Each load replaces it with a new Vector instead of changing it in
	 * place, and the handler hands that Vector to the adapter.
	 */
	private Vector<FriendPoi> allFriendPoiVector;
	/**
	 * Page number of the latest request. getNextPage raises it before a load, getData lowers it on
	 * an error or a missing list, and refresh sets it back to 1.
	 */
	private int showPageForAll = 1;
	
	private boolean isLoading = false;
	/**
	 * Written by the worker thread in getData and read by the handler, which scrolls to the top
	 * after a refreshed short page.
	 */
	private boolean isRefresh = false;
	
	/**
	 * Error text the worker stores before sending MESSAGE_NEXT_ERROR; the handler shows it as a
	 * toast.
	 */
	private String responseString;
	
	private View nextPageBar;
	private View topBack;
	private ProgressBar topProgressBar;
	private TextView nextBarTxtView;
	private ProgressBar nextpageProgres;
	
	/**
	 * Result codes sent from worker threads. In handleMessage every code except IMAGE_FLUSH ends a
	 * load by clearing isLoading.
	 */
	public static final int MESSAGE_NEXT_ERROR = 1;
	public static final int MESSAGE_NO_NEXTPAGE = 2;
	public static final int MESSAGE_BIND_DATA_WITH_FOOTER = 3;
	public static final int MESSAGE_BIND_DATA_WITHOUT_FOOTER = 4;
	public static final int IMAGE_FLUSH = 5;
	public static final int MESSAGE_NO_DATA = 6;
	
	/**
	 * Copied from ExploreHomeActivity at the start of each getData call; being static, it is
	 * shared by every instance.
	 */
	public static String lbsLocationData = "";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.explore_around_friend_more);
		
		userId = getIntent().getStringExtra("com.quarivio.client.kaikai.userId");
		fromId = getIntent().getStringExtra("com.quarivio.client.kaikai.fromId");
		range = getIntent().getStringExtra("com.quarivio.client.kaikai.range");
		
		allFriendPoiVector = new Vector<FriendPoi>();
		
		topBarView=(View)findViewById(R.id.top_bar);
		topProgressBar=(ProgressBar)topBarView.findViewById(R.id.topbar_progress);
		TextView functionName = (TextView)topBarView.findViewById(R.id.function_name);
		functionName.setText("TA的足迹");
		topBack = topBarView.findViewById(R.id.normal_topbar_back);
		topBack.setClickable(true);
		topBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				ExploreAroundFriendMoreActivity.this.finish();
			}
        });
		
		// The handler must exist before any load starts, because the worker thread reports through
		// it.
		initHandler();
		
		initUIComponent();
		
		// Page 1 without refresh merges into the still empty vector.
		startLoadingData(false, 1);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initUIComponent() {
		initListViewAll();
		initEmptyDataView();
	}
	
	private void initEmptyDataView() {
		txtViewAllEmpty = (TextView) findViewById(R.id.empty_view);
		txtViewAllEmpty.setText("还没有数据");
	}
	
	private void initListViewAll() {
		
		// The footer starts hidden (GONE) and only shows once a page of 20 or more rows is bound.
		nextPageBar = LayoutInflater.from(this).inflate(R.layout.next_page,null); 

	    nextBarTxtView = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
	    nextpageProgres = (ProgressBar) nextPageBar.findViewById(R.id.nextpage_progress);
	    nextpageProgres.setVisibility(View.INVISIBLE);
	    nextPageBar.setVisibility(View.GONE);
	    
	    friendPoisAdapter = new FriendPoisAdapter(this);

	    listView = (ListView) findViewById(R.id.listview);

	    listView.addFooterView(nextPageBar);
	    listView.setAdapter(friendPoisAdapter);
	    // The list stays hidden until the first bind message makes it visible.
	    listView.setVisibility(View.GONE);
	    
	    // Load icons around the visible rows and release the others once scrolling stops
	    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			int lastItem = 0;
			int firstItem = 0;
			int visbleCount = 0;
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				lastItem = firstVisibleItem + visibleItemCount - 2;
				firstItem = firstVisibleItem;
				visbleCount = visibleItemCount;
				place_visitor_FirstListItem = firstVisibleItem;
			}
			// Once scrolling stops, the first row and visible count from the last onScroll define
			// the window whose icons are kept.
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if(isLoading){
					return;
				}
				// Icons are handled only once scrolling stops and the list has rows. Loading,
				// followed by a redraw, runs on a separate thread; releasing runs on the UI thread.
				if((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& (allFriendPoiVector != null)
						&& (allFriendPoiVector.size() > 0)){
					new Thread() {
						public void run() {
							addFriendPoiPhoto(allFriendPoiVector, firstItem, visbleCount);
							sendMessage(ExploreAroundFriendMoreActivity.IMAGE_FLUSH, null);
						}
					}.start();
					// Runs on the UI thread while the fetch thread works; the release range lies
					// outside the fetch range, so the two do not touch the same rows.
					removeFriendPoiPhoto(allFriendPoiVector, firstItem, visbleCount);
				}
			}
		});
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	// getItem returns null at or past the data size, so the null checks skip that
            	// position and any row without a place or id.
            	FriendPoi friendPoi=friendPoisAdapter.getItem(position);
            	if(friendPoi != null){
	            	PoiConcise poiconcise = friendPoi.getPoiConcise();
	            	if(poiconcise != null){
	            		String poiID = poiconcise.getId();
		            	if(poiID != null){
		            		Intent toPlaceDetai = new Intent(ExploreAroundFriendMoreActivity.this,PlaceDetailActivity.class);
		                    toPlaceDetai.putExtra("com.quarivio.client.kaikai.PoiId", poiID);
		                    startActivity(toPlaceDetai);
		            	}
	            	}
            	}
            }
        });
	    
	    // Final next bar 
	    nextPageBar.setClickable(true);
	    // Shows the spinner and waiting text, then asks for the next page; if a load is already
	    // running, getNextPage does nothing and the spinner stays until that load's message
	    // arrives.
	    nextPageBar.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				nextpageProgres.setVisibility(View.VISIBLE);
				nextBarTxtView.setText(R.string.nextpage_waiting);
				getNextPage();
			}
	    });
	}
	
	/**
	 * The parameters shadow the fields of the same name; isRefresh reaches the field through
	 * getData.
	 */
	private void startLoadingData(final boolean isRefresh, final int page) {
		// isLoading is set on the calling thread. The handler clears it for every outcome
		// except IMAGE_FLUSH. While it is set, scroll icon work and refresh are skipped.
		isLoading = true;
		new Thread(){
			public void run() {
				getData(isRefresh, page);
			}
		}.start();
	}
	
	/**
	 * Runs on a worker thread and blocks on the HTTP request, whose result FriendPoisBiz holds.
	 * Each path sends exactly one message that ends the load, plus IMAGE_FLUSH from a separate
	 * thread when the page holds a list.
	 */
	private void getData(boolean isRefresh, int page) {
		this.isRefresh = isRefresh;

		lbsLocationData = ExploreHomeActivity.lbsLocationData;
		String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/explore/friend_pois.xml?"
			+ "id=" + userId + "&from_id=" + fromId 
			+ "&range=" + range
			+ "&page=" + page;
		FriendPoisBiz friendPoisBiz = new FriendPoisBiz();
		Network.getNetwork(this).httpGetUpdate(url, friendPoisBiz);
		// Lowering the counter makes the next footer tap request the same page again. For example,
		// a failed page 3 leaves the counter at 2, so the next tap asks for 3.
		if(friendPoisBiz.getError() != null){
			responseString=friendPoisBiz.getError().getErrorMessage();
			sendMessage(ExploreAroundFriendMoreActivity.MESSAGE_NEXT_ERROR, null);
			showPageForAll--;
		} else {
			
			FriendPois friendPois = friendPoisBiz.getFriendPois();
			// Page 1 with no list or an empty list shows the empty view. An empty list on a later
			// page falls through to the merge branch and binds a short page.
			if(page == 1 && (friendPois == null || friendPois.getFriendPois() == null || friendPois.getFriendPois().size() <= 0)){
				sendMessage(ExploreAroundFriendMoreActivity.MESSAGE_NO_DATA, null);
			}else if(friendPois == null || friendPois.getFriendPois() == null){
				showPageForAll--;
				if(page == 1) {
					sendMessage(ExploreAroundFriendMoreActivity.MESSAGE_NO_DATA, null);
				} else {
					sendMessage(ExploreAroundFriendMoreActivity.MESSAGE_NO_NEXTPAGE, null);
				}
			}else{
				final Vector<FriendPoi> nextpageVector = friendPois.getFriendPois();
				if(nextpageVector == null){
					if(page == 1) {
						sendMessage(ExploreAroundFriendMoreActivity.MESSAGE_NO_DATA, null);
					}else{
						sendMessage(ExploreAroundFriendMoreActivity.MESSAGE_NO_NEXTPAGE, null);
					}
				}else{
					// Fetches icons for every row of the new page. A Vector copy shares the same
					// FriendPoi objects, so icons set here show up in the merged list after the
					// IMAGE_FLUSH redraw.
					new Thread() {
						public void run() {
							addFriendPoiPhoto(nextpageVector, 0, nextpageVector.size());
							sendMessage(ExploreAroundFriendMoreActivity.IMAGE_FLUSH, null);
						}
					}.start();
					if(isRefresh){
						// Refresh replaces all rows with this page and drops null entries.
						allFriendPoiVector = new Vector<FriendPoi>(nextpageVector);
						allFriendPoiVector.removeAll(Collections.singleton(null));
					}else{
						// Append only places not already in the list
						Vector<FriendPoi> mergedVector = new Vector<FriendPoi>(allFriendPoiVector);
						for(int i = 0; i < nextpageVector.size(); i++){
							FriendPoi tempFriendPoi = nextpageVector.get(i);
							boolean br = false;
							if (tempFriendPoi != null) {
								PoiConcise tempPoiConcise = tempFriendPoi.getPoiConcise();
								for(int j = 0; j < mergedVector.size(); j++){
									if(mergedVector.get(j).getPoiConcise().getId().equals(tempPoiConcise.getId())){
										br = true;
									}
								}
								if(br == false){
									mergedVector.add(tempFriendPoi);
								}
							}
						}
						allFriendPoiVector = mergedVector;
					}
					// A page of 20 or more rows counts as full and keeps the next-page footer. A
					// page of 7 rows means it is the last page, and the footer is removed.
					if(nextpageVector.size() >= 20){
						sendMessage(ExploreAroundFriendMoreActivity.MESSAGE_BIND_DATA_WITH_FOOTER, null);
					}else{
						sendMessage(ExploreAroundFriendMoreActivity.MESSAGE_BIND_DATA_WITHOUT_FOOTER, null);
					}
				}
			}
		}
	}
	
	private void initHandler() {
		// Created in onCreate, so handleMessage runs on the UI thread's looper, where the view
		// changes are allowed.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				// Hidden on every message, IMAGE_FLUSH included, which ends the refresh spinner.
				topProgressBar.setVisibility(View.GONE);
				switch (msg.what) {
				case MESSAGE_NEXT_ERROR:
					nextpageProgres.setVisibility(View.GONE);
					Toast.makeText(ExploreAroundFriendMoreActivity.this, responseString, Toast.LENGTH_SHORT).show();
					isLoading = false;
					break;
				case MESSAGE_NO_NEXTPAGE:
					// On the last page the footer is detached so no further page can be requested.
					listView.removeFooterView(nextPageBar);
					Toast.makeText(ExploreAroundFriendMoreActivity.this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
					isLoading = false;
					break;
				case MESSAGE_BIND_DATA_WITH_FOOTER:
					nextPageBar.setVisibility(View.VISIBLE);
					nextpageProgres.setVisibility(View.INVISIBLE);
					nextBarTxtView.setText(R.string.nextpage);
					listView.setVisibility(View.VISIBLE);
					// Adds the footer back after a refresh or a short page removed it.
					if(listView.getFooterViewsCount() == 0){
						listView.addFooterView(nextPageBar);
					}
					// Gives the adapter the whole merged Vector, so the rows are rebuilt from
					// allFriendPoiVector rather than appended.
					friendPoisAdapter.addData(allFriendPoiVector);
					isLoading = false;
					break;
				case MESSAGE_BIND_DATA_WITHOUT_FOOTER:
					listView.setVisibility(View.VISIBLE);
					// A count of 1 means the next-page bar is the attached footer.
					if(listView.getFooterViewsCount() == 1){
						listView.removeFooterView(nextPageBar);
					}
					friendPoisAdapter.addData(allFriendPoiVector);
					isLoading = false;
					if(isRefresh){
						listView.setSelection(0);
					}
					break;
				// Only redraws so the new icons appear. It leaves isLoading alone because it
				// arrives whatever the load's outcome.
				case IMAGE_FLUSH:
					friendPoisAdapter.notifyDataSetChanged();
					break;
				case MESSAGE_NO_DATA:
					txtViewAllEmpty.setVisibility(View.VISIBLE);
					isLoading = false;
					break;
				}
			}
		};
	}
	
	public class FriendPoisAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private Vector<FriendPoi> data;

		public FriendPoisAdapter(Context context) {
			layoutInflater = LayoutInflater.from(context);
		}

		/**
		 * The adapter keeps the Vector it is given; later pages arrive as a new Vector passed
		 * here on the UI thread.
		 */
		public void addData(Vector<FriendPoi> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		public int getCount() {
			// Reports 0 until the first addData, so the list asks for no rows before data exists.
			return data == null ? 0 : data.size();
		}

		public FriendPoi getItem(int position) {
			// Returns null for positions at or past the data size, such as the footer's position.
			return position >= data.size() ? null : data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// A recycled row reuses the view lookups cached in its tag, which avoids repeated
			// findViewById calls.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.listitem_place, null);
				viewholder.placeIconImgView = (ImageView) convertView
					.findViewById(R.id.listplace_iv_pic);
				viewholder.couponImgView = (ImageView) convertView.findViewById(R.id.coupon_image);
				viewholder.placeNameTxtView = (TextView) convertView
					.findViewById(R.id.listplace_tv_placename);
				viewholder.distanceTxtView = (TextView) convertView
					.findViewById(R.id.listplace_tv_distance);
				viewholder.addressTxtView = (TextView) convertView
					.findViewById(R.id.listplace_tv_location);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}
			FriendPoi friendPoi = getItem(position);
			if(friendPoi != null){
				bindData(viewholder, friendPoi);
			}
			return convertView;
		}

		private class ViewHolder {
			public ImageView placeIconImgView;
			public ImageView couponImgView;
			public TextView placeNameTxtView;
			public TextView distanceTxtView;
			public TextView addressTxtView;
		}
		
		private void bindData(ViewHolder viewholder, FriendPoi friendPoi){
			PoiConcise poiconcise = friendPoi.getPoiConcise();
			if(poiconcise != null){
				Bitmap poiCategoryImage = poiconcise.getCategory_image();
				// Rows whose icon is not yet fetched, or was released, show the default drawable
				// until a later redraw.
				if (poiCategoryImage != null && (!"".equals(poiCategoryImage))) {
					viewholder.placeIconImgView.setImageBitmap(poiCategoryImage);
				}else{
					viewholder.placeIconImgView.setImageResource(R.drawable.shout_poi_pic);
				}
				//名称
				String tempPlaceName = poiconcise.getName();
				if(tempPlaceName != null && (!"".equals(tempPlaceName))){
					viewholder.placeNameTxtView.setText(tempPlaceName);
				}else{
					viewholder.placeNameTxtView.setText("");
				}
				//距离
				if(PlaceHomeActivity.googleLoc != null){
					double dis = SomeUtil.getDistance(PlaceHomeActivity.googleLoc.getLatitude(), PlaceHomeActivity.googleLoc.getLongitude(), poiconcise.getLat(), poiconcise.getLon());
					viewholder.distanceTxtView.setText(dis>0?formatDestance(dis):null);
				}else{
					double dis = SomeUtil.getDistance(PlaceHomeActivity.lat, PlaceHomeActivity.lon, poiconcise.getLat(), poiconcise.getLon());
					viewholder.distanceTxtView.setText(dis>0?formatDestance(dis):null);
				}

				//地址
				String tempAddress = poiconcise.getAddress();
				if(tempAddress != null && (!"".equals(tempAddress))){
					viewholder.addressTxtView.setText(tempAddress);
				}else{
					viewholder.addressTxtView.setText("");
				}
			}
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the refresh item is added, so no exit item is added to this menu.
		menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.reflash).setIcon(R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EXIT:
			// Exit cancels the notification posted with id R.layout.about before calling exit().
			NotificationManager notificationManager=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    		notificationManager.cancel(R.layout.about);
			exit();
			break;
		case MENU_REFRESH:
			// Refresh removes the footer, reloads page 1 replacing the list, and resets the
			// counter. For example, counter 4 becomes 1, so the next footer tap asks for page 2.
			if(!isLoading){
				listView.removeFooterView(nextPageBar);
				startLoadingData(true, 1);
				topProgressBar.setVisibility(View.VISIBLE);
				showPageForAll = 1;
			}else{
				Toast.makeText(this, "正在加载中...", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Raises the counter, then loads that page; for example, 1 becomes 2 and page 2 is requested.
	 * It does nothing while a load is running.
	 */
	private void getNextPage(){
		if(isLoading){
			return;
		}
		showPageForAll++;
		if(showPageForAll > 1) {
			startLoadingData(false, showPageForAll);
		}
	}
	
	/**
	 * Values above 1000 are divided by 1000 and shown with two decimals and the km string: 1534.7
	 * becomes "1.53" plus km. Other values are truncated to an int with the m string: 850.9
	 * becomes "850" plus m.
	 */
	private String formatDestance(double dou) {
		StringBuffer sb = new StringBuffer();
		
		if(dou > 1000){
			double kilometer = (double)dou/(double)1000;
			String strDistance = String.format("%1$.2f", new Double(kilometer));
			sb.append(strDistance);
			sb.append(getString(R.string.place_home_distance_km));
		}else{
			int result = new Double(dou).intValue();
			sb.append(result);
			sb.append(getString (R.string.place_home_distance_m));
		}
		
		String distance = sb.toString();
		return distance;
	}
	
	/**
	 * Fetches icons for the visible rows plus 3 on each side, clamped to the list. For example,
	 * first 10, count 6, size 30 covers rows 7 to 18. Only rows with a URL and no bitmap yet are
	 * fetched, so loaded icons are not downloaded again.
	 */
	private void addFriendPoiPhoto(Vector<FriendPoi> friendPoisVector, int firstVisible, int visibleCount) {
		int begin = (firstVisible - 3);
		int end = firstVisible + visibleCount + 3;
		int size = friendPoisVector.size();
		if(begin < 0) {
			begin = 0;
		}
		if(end > size){
			end = size;
		}
		for(int i = begin; i < end; i ++){
			FriendPoi friendPoi = friendPoisVector.get(i);
			if (friendPoi != null) {
				PoiConcise poiConcise = friendPoi.getPoiConcise();
				if (poiConcise != null) {
					String poiIconUrl = poiConcise.getCategory_image_url();
					if(poiIconUrl != null && poiIconUrl.length() > 0 && poiConcise.getCategory_image() == null) {
						poiConcise.setCategory_image(getPicture(poiIconUrl, 1, null));
					}
				}
			}
		}
	}
	
	/**
	 * Frees icons outside the window that addFriendPoiPhoto keeps. For first 10, count 6, size 30
	 * that is rows 0 to 6 and 19 to 29. The reference is cleared before recycle, so bindData falls
	 * back to the default icon and a later scroll fetches the icon again.
	 */
	private void removeFriendPoiPhoto(Vector<FriendPoi> friendPoisVector, int firstVisible, int visibleCount) {
		int toBegin = (firstVisible - 3);
		int fromEnd = firstVisible + visibleCount + 3;
		int size = friendPoisVector.size();
		
		for(int i = 0; i < toBegin; i ++){
			FriendPoi friendPoi = friendPoisVector.get(i);
			PoiConcise poiConcise = null;
			Bitmap bmp = null;
			if(friendPoi != null) {
				poiConcise = friendPoi.getPoiConcise();
				if(poiConcise != null){
					bmp = poiConcise.getCategory_image();
					if (bmp != null){
						poiConcise.setCategory_image(null);
						bmp.recycle();
					}
				}
			}
		}
		for(int i = fromEnd; i < size; i ++){
			FriendPoi friendPoi = friendPoisVector.get(i);
			PoiConcise poiConcise = null;
			Bitmap bmp = null;
			if(friendPoi != null) {
				poiConcise = friendPoi.getPoiConcise();
				if(poiConcise != null){
					bmp = poiConcise.getCategory_image();
					if (bmp != null){
						poiConcise.setCategory_image(null);
						bmp.recycle();
					}
				}
			}
		}
	}
}
