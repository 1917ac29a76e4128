/*
 * Shows a paged list of favorite places, for the user named in the launching intent's userID extra
 * or, when that extra is absent, without a uid parameter. Network fetches run on plain threads
 * through GetCollectionListAction, which either posts results to the UI thread with handler.post
 * or sends codes that the Handler built in initHandler turns into UI changes. The first page
 * replaces poi_collection, and POICollection then builds the adapter and the click handling. Later
 * pages are fetched by NextPage into poi_collection_nextPage and appended on the UI thread.
 * poiNextPageLock and poiPage are shared across these threads, and PoiListAdapter reads
 * poi_collection and the lat/lon taken at refresh to show each row's distance.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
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

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.FavoritesBiz;
import com.quarivio.client.kaikai.common.AbstractListViewHelper;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Place;
import com.quarivio.client.kaikai.vo.PoiConcise;

import java.util.Vector;

public class MeCollectionPoiActivity extends BaseActivityFilter{
	
	private static final boolean DEBUG = false;
	private static final String TAG = "***** MeCollectionPoiActivity";
	
	private static final int TAB_POI = 2;
	private static final int MENU_REFRESH = Menu.FIRST;
	private static final int MESSAGE_TIP_NODATA = 2;
	private static final int POI_TAB = 2;
	private static final int ERROR_POI_NEXTPAGE = 7;
	private static final int ERROR_POI = 9;
	private static final int MESSAGE_FLUSHPHOTO_POI = 16;
	private static final int MESSAGE_NEXTPSGEPOI_NODATA = 18;

	private static final int MESSAGE_DISBLOCK_SUCCESS = 4;
	

	
	private ProgressBar progressbar;	// 滚动条
	/**
	 * Nothing shown here changes this value, so it stays TAB_POI, and the refresh menu check
	 * against POI_TAB (also 2) always passes.
	 */
	private int tabType = TAB_POI;

	/**
	 * Reference position for row distances. It is set only by a refresh fetch, so rows added by
	 * paging are measured against the position from the last refresh.
	 */
	private double lat = 0;
	private double lon = 0;
	private View nextPagePoi;
	private LayoutInflater nextPagelayoutInflater;
	
	/**
	 * True while no next-page load is running. A footer click clears it. It is set back by the
	 * success runnable in NextPage, or by the ERROR_POI_NEXTPAGE and MESSAGE_NEXTPSGEPOI_NODATA
	 * handler cases, so every fetch outcome reopens it.
	 */
	private boolean poiNextPageLock = true;			// POI tab 点击下一页
	/**
	 * Last page loaded. NextPage increments it before fetching and undoes that when the fetch
	 * fails or comes back empty; showNextPage resets it to 1 after each full refresh.
	 */
	private int poiPage = 1;			// POI tab page:
	private Vector<PoiConcise> poi_collection;
	private ListView poiListView;
	private PoiListAdapter poiListAdapter;
    private AbstractListViewHelper listViewHelper;
	private FavoritesBiz poiCollections;
	/**
	 * Hand-off from GetCollectionListAction to NextPage on the same worker thread, read right
	 * after a successful non-refresh fetch.
	 */
	private Vector<PoiConcise> poi_collection_nextPage;	 // 下一页的地点
	private String userID=null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        Intent activityIntent = getIntent();
        // A null userID makes GetCollectionListAction build the URL without a uid parameter.
        userID = (String)activityIntent
        .getStringExtra("com.quarivio.client.kaikai.userID");

		initHandler();
		setContentView(R.layout.me_collection_poi);
		
		((TextView)findViewById(R.id.title_name)).setText("喜欢的地点");
		this.poiListView = (ListView)findViewById(R.id.tempuserlist_listview2);
		// The list and the no-data alert stay hidden until the first fetch reports back through
		// the handler.
		this.poiListView.setVisibility(View.GONE);
		this.findViewById(R.id.nodata_alert2).setVisibility(View.GONE);
		// 展示下一页的三点
		nextPagelayoutInflater = LayoutInflater.from(this);
		nextPagePoi = nextPagelayoutInflater.inflate(R.layout.next_page_t, null);
		nextPagePoi.setVisibility(View.GONE);
		// The footer sits after all data rows, so its position equals poi_collection.size(); the
		// item click handler relies on this to tell a next-page click from an item click.
		poiListView.addFooterView(nextPagePoi);
		
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		progressbar = (ProgressBar)findViewById(R.id.topbar_progress);
		progressbar.setVisibility(View.GONE);
		
        View backView = findViewById(R.id.topbar_b_1);
        backView.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		finish();
        	}
        });
        
		poiListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int mFirstVisible = 0;
			int mVisibleCount = 0;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				this.mFirstVisible = firstVisibleItem;
				this.mVisibleCount = visibleItemCount;
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only when scrolling stops does this act. It uses the last window reported by
				// onScroll, which may include the footer: photos for that window are loaded off
				// the UI thread, MESSAGE_FLUSHPHOTO_POI redraws the list, and removePoiImage is
				// then called with the same window.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					new Thread(new Runnable() {
				    	public void run() {
				    			addPoiPhoto(poi_collection, mFirstVisible, mVisibleCount);
				    			sendMessage(MESSAGE_FLUSHPHOTO_POI, null);
				    			removePoiImage(poi_collection, mFirstVisible, mVisibleCount);
				    		}
					}).start();
				}
			}
			
		});
		

		// 等到数据刷新
		progressbar.setVisibility(View.VISIBLE);
		// The first fetch is a refresh of page 1 and runs off the UI thread because it does
		// network I/O.
		new Thread(){
			public void run(){
		        GetCollectionListAction(TAB_POI, true, 1);
			}
		}.start();
	}
	@Override
	public void onCreateContextMenu(ContextMenu ctxtMenu, View sourceView,
			ContextMenu.ContextMenuInfo info) {
        listViewHelper.onCreateContextMenu(ctxtMenu, sourceView, info);
		super.onCreateContextMenu(ctxtMenu, sourceView, info);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return listViewHelper.onContextItemSelected(item) ? true : super
				.onContextItemSelected(item);
	}

	/*
	 * 刷新
	 */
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
			if (tabType == POI_TAB){
				// 等到数据刷新
				progressbar.setVisibility(View.VISIBLE);
				new Thread(){
					public void run(){
				        GetCollectionListAction(TAB_POI, true, 1);
					}
				}.start();
			}
			
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Any start without the LOGINED flag in the SETTING_Infos preferences closes the screen.
		boolean logined = getSharedPreferences("SETTING_Infos", 0).getBoolean("LOGINED", false);
		if (!logined) {
		    finish();
		}
	}
	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A refresh that found no items swaps the list for the no-data alert.
				case MESSAGE_TIP_NODATA:
					progressbar.setVisibility(View.GONE);
					MeCollectionPoiActivity.this.findViewById(R.id.nodata_alert2).setVisibility(View.VISIBLE);
					poiListView.setVisibility(View.GONE);	
					break;
				// A failed refresh only stops the progress bar and shows the error text, so
				// whatever list was shown before stays.
				case ERROR_POI:
					progressbar.setVisibility(View.GONE);
					Toast.makeText(MeCollectionPoiActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				// A failed next-page fetch calls visibleNextPage(1) and reopens the lock so the
				// footer can be tapped again; NextPage has already rolled poiPage back.
				case ERROR_POI_NEXTPAGE:
					visibleNextPage(1);
					poiNextPageLock = true;
					Toast.makeText(MeCollectionPoiActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_FLUSHPHOTO_POI:
					// Sent after photo loading, so rows rebind and show the images now held by the
					// items.
					poiListAdapter.notifyDataSetChanged();
					break;
				case MESSAGE_NEXTPSGEPOI_NODATA:
					visibleNextPage(1);
					poiNextPageLock = true;
					Toast.makeText(MeCollectionPoiActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case MESSAGE_DISBLOCK_SUCCESS:
			        new AlertDialog.Builder(MeCollectionPoiActivity.this).setTitle(getString(R.string.notice)).setMessage(getString(R.string.uunfreeze_complete)).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {   
			            public void onClick(DialogInterface dialog, int whichButton) {
			            	Intent tofriendhome = new Intent(MeCollectionPoiActivity.this,MeBlockActivity.class);
			        		startActivity(tofriendhome);
			            }
			        }).show();
					break;			
				}
			}
		};
	}

	/**
	 * Formats a distance in meters. For example, 1534.0 gives "1.53" plus the km suffix, and 999.7
	 * gives "999" plus the m suffix.
	 */
	private String processDestance(final double myDis){
		// m, km为单位
    	StringBuffer sb = new StringBuffer();
    	// The test is strictly greater than, so exactly 1000 is shown as "1000" with the meter
    	// suffix.
    	if (myDis > 1000){
    		double kilometer = myDis/1000;
			String strDistance= String.format("%1$.2f", new Double(kilometer));
    		sb.append(strDistance);
    		sb.append(getString(R.string.place_home_distance_km));
    	} else {
    		// intValue truncates and does not round.
    		int result =  new  Double(myDis).intValue();
    		sb.append(result);
    		sb.append(getString(R.string.place_home_distance_m));
    	}
    	
	return	sb.toString();
	}	
	
	/**
	 * Runs on a worker thread. It returns false on a network error or an empty next page, and true
	 * otherwise, including a refresh with no items, which is reported by message instead. A
	 * refresh posts its list to the UI thread; a next page is only stored in
	 * poi_collection_nextPage for NextPage.
	 */
	private boolean GetCollectionListAction(int type, boolean isRefresh, int page) {
		if (type == TAB_POI) {		
			if (isRefresh){
			      // place
		        Place currentPlace = getPlace();
			     // The position is re-read only on refresh, so distances stay consistent within
			     // one loaded list.
			     this.lat = currentPlace.getLat();
			     this.lon = currentPlace.getLon();
			}

			poiCollections = new FavoritesBiz();
			 String url; 
			 if (this.userID != null)
		        url = "http://api.example:" + INFO.HOST_PORT + "/api/users/favorites.xml?uid="+userID+"&page=" +page;
			 else  url = "http://api.example:" + INFO.HOST_PORT + "/api/users/favorites.xml?page=" +page;
			 
			 // httpGetUpdate fills poiCollections in place, and the error check that follows reads
			 // the outcome from it.
			 Network.getNetwork(this).httpGetUpdate(url, poiCollections);
			 
			if (poiCollections.getError() != null ){
					// Refresh errors and next-page errors use separate codes because only the
					// next-page case must reset the footer and the lock.
					if (isRefresh)	sendMessage(ERROR_POI, poiCollections.getError().getErrorMessage());	
					else sendMessage(ERROR_POI_NEXTPAGE, poiCollections.getError().getErrorMessage());	
				return false;
			} else {
					if(isRefresh){
					    // Starts as the currently shown list. If the response has no concise-list
					    // object the old list is reused, and if that is also null the no-data
					    // alert is shown.
					    Vector<PoiConcise> refreshed = poi_collection;
					    if (poiCollections.getPoiConcises()!=null) {
                            refreshed = poiCollections.getPoiConcises().getPoiConcises();
					        Log.i("Test", "Favorites Vector = "+refreshed);
					    }
						boolean result1 = refreshed == null;
						boolean result  = result1 || refreshed.size() == 0;
						if (result1 | result) sendMessage(MESSAGE_TIP_NODATA, null);
						else {
								final Vector<PoiConcise> list = refreshed;
								// poi_collection is replaced and the adapter rebuilt on the UI
								// thread, because the ListView may only be touched there.
								handler.post(new Runnable() {
									public void run() {
										poi_collection = list;
										new POICollection().run();
									}
								});
						}					
					} else {
						poi_collection_nextPage = poiCollections.getPoiConcises() == null ? null : poiCollections.getPoiConcises().getPoiConcises();
						if (poi_collection_nextPage == null || poi_collection_nextPage.size() == 0){
							sendMessage(MESSAGE_NEXTPSGEPOI_NODATA, this.getString(R.string.kaikai_endofpage));
							return false; 
						}
					}
				}
		}
		
		return true;
	}
	/**
	 * Loads page poiPage + 1 on a worker thread and appends it. For example, if page 2 comes back
	 * empty, poiPage returns to 1 and the next footer tap asks for page 2 again.
	 */
	private class NextPage implements Runnable {
    	private int tabType;
    	
    	public NextPage(int type){
    		tabType = type;
    	}
		@Override
		public void run() {
			if (tabType == POI_TAB) {
				poiPage ++;
				boolean flag = GetCollectionListAction (tabType, false, poiPage);
				if (!flag) poiPage --;
				else {
					// Copied into a final local for the posted runnable, which adds each item to
					// poi_collection on the UI thread before redrawing.
					final Vector<PoiConcise> nextPage = poi_collection_nextPage;
					handler.post(new Runnable() {
						public void run() {
							for (int i = 0; i < nextPage.size(); i ++) {
								poi_collection.add(nextPage.get(i));
							}
							poiListAdapter.notifyDataSetChanged();
							visibleNextPage (1);
							poiNextPageLock = true;
						}
					});
				}	
			} 
		}
    }
	
	/**
	 * Run on the UI thread by the handler.post in GetCollectionListAction after poi_collection has
	 * been set to a non-empty list.
	 */
	private class POICollection implements Runnable {
		@Override
		public void run() {
			poiListAdapter  = new PoiListAdapter(MeCollectionPoiActivity.this);
			poiListView.setAdapter(poiListAdapter);
			// Loads photos for every item off the UI thread, then asks for a redraw.
			new Thread(){
				public void run() {
					addPoiPhoto(poi_collection, 0, poi_collection.size());
					sendMessage(MESSAGE_FLUSHPHOTO_POI, null);
				}
			}.start();
			
			poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> eachAdaper, View view,
						int position, long id) {
					if (position == poi_collection.size()) {	// 点击下一页
										
						// The lock keeps repeated footer taps from starting several page loads at
						// once.
						if (poiNextPageLock){
							poiNextPageLock = false;
							visibleNextPageWaiting (1);
							new Thread(new NextPage (POI_TAB)).start();
						}
					} else {	// 单击具体条目
						// The instanceof check lets only data rows open the detail screen.
						if (eachAdaper.getItemAtPosition(position) instanceof PoiConcise) {
							String poiId = ((PoiConcise) eachAdaper.getItemAtPosition(position)).getId();
							String poiName = ((PoiConcise) eachAdaper.getItemAtPosition(position)).getName();
							String poiAddress = ((PoiConcise) eachAdaper.getItemAtPosition(position)).getAddress();
							if (poiId != null) {
								Intent intentToDetail = new Intent(MeCollectionPoiActivity.this, PlaceDetailActivity.class);
								intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);	
								intentToDetail.putExtra("com.quarivio.client.kaikai.from","other");
								intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
								intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddress);
								startActivity(intentToDetail);
							}
						}
					}
				}
			});
			
		
			progressbar.setVisibility(View.GONE);
			poiListView.setVisibility(View.VISIBLE);
			this.showNextPage();
		}
		
		private void showNextPage() {
			poiPage = 1;
			// visibleNextPage is called only when the refreshed list holds at least 20 items;
			// shorter lists skip that call.
			if (poi_collection.size() >= 20){
				MeCollectionPoiActivity.this.visibleNextPage (1);
			}
		}


		
	}

	public class PoiListAdapter extends BaseAdapter {
	    private LayoutInflater nearbyPlaceInflater;

		public PoiListAdapter(Context context) {
		    nearbyPlaceInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// Counts data rows only; ListView adds the footer beyond this count itself.
			return poi_collection.size();
		}

		@Override
		public PoiConcise getItem(int position) {
			return poi_collection.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, which shift when a refresh replaces the list.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows are rebound below, so every view field is set on each call.
			if (convertView == null) {
				convertView = nearbyPlaceInflater.inflate(R.layout.listitem_place, null);
			} 
			
			final String poiId = getItem(position).getId();
			final String poiName = getItem(position).getName();
			final String poiAddress = getItem(position).getAddress();
			
			TextView placeNameTextView = (TextView)convertView.findViewById(R.id.listplace_tv_placename);
			placeNameTextView.setText(getItem(position).getName());
			// The listener is attached again on each bind so a recycled row opens the item it now
			// shows.
			placeNameTextView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (poiId != null) {
						Intent intentToDetail = new Intent(MeCollectionPoiActivity.this, PlaceDetailActivity.class);
						intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);	
						intentToDetail.putExtra("com.quarivio.client.kaikai.from","other");
						intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
						intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddress);
						startActivity(intentToDetail);
					}
				}
			});
			TextView locationTextView = (TextView)convertView.findViewById(R.id.listplace_tv_location);
			locationTextView.setText(getItem(position).getAddress());
			
			double dis = SomeUtil.getDistance(lat,lon,
					getItem(position).getLat() , getItem(position).getLon());
			// A distance of -1 is taken as unknown, and the distance text is cleared for this row.
			if (dis != -1){
			String distance = processDestance(dis);
			TextView rangeTextView = (TextView)convertView.findViewById(R.id.listplace_tv_distance);
			rangeTextView.setText(distance);
			} else {
			((TextView)convertView.findViewById(R.id.listplace_tv_distance)).setText("");
			}
			ImageView placeImageView = (ImageView)convertView.findViewById(R.id.listplace_iv_pic);
			placeImageView.setImageBitmap(getItem(position).getCategory_image());			

			// 显示 “优惠” 的Icon
			ImageView couponIm = (ImageView)convertView.findViewById(R.id.coupon_flag_image);
			couponIm.setImageBitmap(getItem(position).getCoupon_list_image());

			ImageView couponImg = (ImageView)convertView.findViewById(R.id.coupon_image);
			PoiConcise poiconcise = getItem(position);
			if(poiconcise != null){
				String extendIcon = poiconcise.getPoiConciseExtend_icon();
				// The coupon image is shown only when the extend icon is exactly "true". Null,
				// empty or any other value hides it, which also clears visibility left over from a
				// recycled row.
				if(extendIcon != null && !"".equals(extendIcon)){
					couponImg.setVisibility("true".equals(extendIcon) ? View.VISIBLE : View.GONE);
				}else{
					couponImg.setVisibility(View.GONE);
				}
			}

			
			return convertView;
		}
	}
}
