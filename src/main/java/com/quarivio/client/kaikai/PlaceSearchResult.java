/*
 * Shows the results of a place search as a scrollable list. The keyword and range come from the
 * launching intent, and the first page is requested on a background thread. Worker threads report
 * back through the shared handler using message codes. The first success builds the adapter over
 * poi_concises_alldate, and later pages are merged into that same vector on the UI thread. Tapping
 * the footer row loads the next page, and placeNextPageLock allows only one such request at a
 * time. After each page, a further thread loads icons and then asks for a list refresh.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.PoiSearch;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Place;
import com.quarivio.client.kaikai.vo.PoiConcise;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PlaceSearchResult extends BaseActivity{

	
	private Button  Option;

	/**
	 * Search centre from the first page's result, used as the origin of every row's distance;
	 * stays 0 when the response carries no place.
	 */
	private double latSearch;
	private double lonSearch;
	private ListView searchListView;
	private SearchResultAdapter searchPlaceAdapter;
	private View back;
	private LayoutInflater layoutInflater;
	private String query = "";
	/**
	 * Holds the most recently fetched page until PlacesNextPage appends it to
	 * poi_concises_alldate, which is the vector the adapter reads.
	 */
	private Vector<PoiConcise> poi_concises_nextpage = new Vector<PoiConcise>();
	private Vector<PoiConcise> poi_concises_alldate = new Vector<PoiConcise>();
	// Set to false while a next-page request is running.
	private boolean placeNextPageLock = true;
	private View nextpageBar;
	/**
	 * Last page loaded successfully; getPlacesNextPage raises it before a request and lowers it
	 * again when no data came back.
	 */
	private int pageSearch = 1;
	
	/**
	 * Codes handled by the handler below; -1 is used for errors on the first page.
	 */
	private static final int           MESSAGE_OPERADATA   = 1;
	private static final int           MESSAGE_FLUSHPHOTO  = 2;
	private static final int           MESSAGE_NODATA      = 3;
	private static final int           MESSAGE_NEXTPAGE_NODATA = 4;
	
	private final int OPTION_RQCODE = 1;
	
	/**
	 * The default is overwritten in onCreate by the intent extra; optionCategory is sent empty and
	 * lbsLocationData is filled only on a refresh request.
	 */
	private String optionRange = "5000";
	private String optionCategory = "";
	private String lbsLocationData = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.place_search_result);

		searchListView  =  (ListView)findViewById(R.id.place_search_ListView);
		
		// The launching intent must carry extras, because the bundle is read without a null check.
		Bundle bundle = getIntent().getExtras();
		query = bundle.getString("com.quarivio.client.kaikai.keyword");
		optionRange = bundle.getString("com.quarivio.client.kaikai.range");
		
		Option = (Button)findViewById(R.id.topbar_b_2);
		Option.setBackgroundResource(R.drawable.top_b);	
		Option.setTextColor(getResources().getColor(R.color.white));
		Option.setText(getString(R.string.option));
		Option.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent();
				intent.setClass(PlaceSearchResult.this, PlaceSearchOption.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				PlaceSearchResult.this.startActivityForResult(intent, OPTION_RQCODE);
			}
		});
		// The option button is fully wired to open PlaceSearchOption for a result but is hidden,
		// so it cannot be tapped on this screen.
		Option.setVisibility(View.GONE);
		
		back = (View)(findViewById(R.id.topbar_b_1));
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				PlaceSearchResult.this.finish();
			}
		});
		
		layoutInflater = LayoutInflater.from(this);
		// The footer is added before any adapter is set, which older ListView versions require;
		// its position equals poi_concises_alldate.size(), which the item click listener relies
		// on.
		nextpageBar  =  layoutInflater.inflate(R.layout.next_page, null);
		nextpageBar.setVisibility(View.GONE);
		searchListView.addFooterView(nextpageBar);
		searchListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int lastItem = 0;
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row, counting the footer.
				lastItem = firstVisibleItem + visibleItemCount - 1;
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (lastItem == searchPlaceAdapter.getCount()&& lastItem >= 20 && scrollState == SCROLL_STATE_IDLE) {
				}
			}
		});
		
		
		// Runs on the UI thread, so every view change requested by the worker threads goes through
		// here.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_OPERADATA:
					
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					// The adapter is created only once the first data exists; it reads
					// poi_concises_alldate directly, so later appends appear after
					// notifyDataSetChanged.
					searchPlaceAdapter = new SearchResultAdapter(PlaceSearchResult.this);
					searchListView.setAdapter(searchPlaceAdapter);
					searchListView
							.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								 public void onItemClick(AdapterView<?> eachAdaper, View arg1,int position, long arg3)
								 {
									 // The footer row after the last item loads the next page.
									 if (position == poi_concises_alldate.size()) {
										 // The lock is false while a next-page request is in
										 // flight and is set back to true by PlacesNextPage or
										 // MESSAGE_NEXTPAGE_NODATA, so repeated taps start no
										 // second thread.
										 if (placeNextPageLock) {
											 placeNextPageLock = false;
											 visibleNextPageWaiting(0);
											 new Thread() {
													public void run() {
														getPlacesNextPage();
													}
											 }.start();
										 }
									 }else if (eachAdaper.getItemAtPosition(position) instanceof PoiConcise) {
										 String poiId = ((PoiConcise)eachAdaper.getItemAtPosition(position)).getId();
										 String poiName = ((PoiConcise)eachAdaper.getItemAtPosition(position)).getName();
										 String poiAddress = ((PoiConcise)eachAdaper.getItemAtPosition(position)).getAddress();
										 // Rows without an id open nothing.
										 if (poiId != null) {
											 Intent intentToDetail = new Intent(PlaceSearchResult.this, PlaceDetailActivity.class);
											 intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", poiId);
											 intentToDetail.putExtra("com.quarivio.client.kaikai.from", "other");
											 intentToDetail.putExtra("com.quarivio.client.kaikai.poiName", poiName);
											 intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddress);
											 intentToDetail.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
											 PlaceSearchResult.this.startActivity(intentToDetail);
										 }
									 }
								 }	
							});
					findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
					// The footer is shown only when the first page has at least 20 items; for
					// example, 15 results give no footer and therefore no way to page.
					if (poi_concises_alldate.size() >= 20) {
						visibleNextPage(0);
					}
					break;
				case MESSAGE_FLUSHPHOTO:
					// Guard in case a refresh arrives while no adapter exists.
					if (searchPlaceAdapter != null) {
						searchPlaceAdapter.notifyDataSetChanged();
					}
					break;
				// Empty first page: the progress indicator and the whole list area are hidden.
				case MESSAGE_NODATA:
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					findViewById(R.id.place_search_ListL).setVisibility(View.GONE);
					break;
				case MESSAGE_NEXTPAGE_NODATA:
					// Failed or empty next page: the lock is released so the footer can be tapped
					// again, and the message is shown.
					visibleNextPage(0);
					placeNextPageLock = true;
					Toast.makeText(PlaceSearchResult.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
				case -1:
				default: {
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					Toast.makeText(PlaceSearchResult.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				}
					break;
				}
			}
		};
		
		// The first request runs off the UI thread because the network call blocks.
		new Thread(){
			public void run() {
				getSearchDataAction(true, 1);
			}
		}.start();
	}
	
	/**
	 * Runs on a worker thread. On failure the page number is rolled back so a retry asks for the
	 * same page; for example, with page 1 loaded, a failed request for page 2 resets pageSearch to
	 * 1, and the next tap requests 2 again. On success the merge is posted to the UI thread.
	 */
	private void getPlacesNextPage() {
		pageSearch ++;
		boolean haveMoreData = getSearchDataAction(false, pageSearch);
		if (!haveMoreData) {
			pageSearch --;
		} else {
			handler.post(new PlacesNextPage());
		}
	}
	
	/**
	 * Runs on the UI thread, so the adapter's backing vector grows only there; it copies
	 * references, so icons loaded later into the same objects show after the next refresh.
	 */
	private class PlacesNextPage implements Runnable {
		public void run() {
			if (poi_concises_nextpage != null) {
				for (int i =0; i< poi_concises_nextpage.size(); i++) {
					poi_concises_alldate.add(poi_concises_nextpage.get(i));
				}
			}

			searchPlaceAdapter.notifyDataSetChanged();
			visibleNextPage(0);
			placeNextPageLock = true;
		}
	}
			

	
	
	/**
	 * Builds the POST parameters and calls the network synchronously, with poiSearch receiving the
	 * parsed response. A refresh replaces the whole list and the search centre, while a later page
	 * only fills poi_concises_nextpage. Returns true only when the page contained at least one
	 * item.
	 */
	private boolean getSearchDataAction(boolean isRefresh, int page) {
		boolean statusRequestData = false;
		try {
			PoiSearch poiSearch = new PoiSearch();
			if (isRefresh) {
				// The location ticket is requested only for the first page; later pages reuse the
				// stored value.
				if (locationManagerProxy != null) {
					lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
				}
			}
			String url = "http://poi.example:"+INFO.HOST_PORT+"/api/poi/search.xml";
			// With a location fix of nonzero accuracy, accuracy, latitude, longitude and rawgps
			// are added; an accuracy of 0 is treated as having no fix, and only the base
			// parameters are sent.
			if (PlaceHomeActivity.googleLoc != null && PlaceHomeActivity.googleLoc.getAccuracy() != 0) {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ver", "2"));
				params.add(new BasicNameValuePair("lbs_ver", "3"));
				// Encoding with UTF-8, a charset every Java platform supports, is what the
				// UnsupportedEncodingException catch below covers.
				params.add(new BasicNameValuePair("query", URLEncoder.encode(query, "UTF-8")));
				params.add(new BasicNameValuePair("lbs", lbsLocationData));
				params.add(new BasicNameValuePair("range", optionRange));
				params.add(new BasicNameValuePair("category", optionCategory));
				params.add(new BasicNameValuePair("certified", "false"));
				params.add(new BasicNameValuePair("page", "" + page));
				params.add(new BasicNameValuePair("accuracy", "" + PlaceHomeActivity.googleLoc.getAccuracy()));
				params.add(new BasicNameValuePair("lat", "" + PlaceHomeActivity.googleLoc.getLatitude()));
				params.add(new BasicNameValuePair("lon", "" + PlaceHomeActivity.googleLoc.getLongitude()));
				params.add(new BasicNameValuePair("rawgps", "true"));
				Network.getNetwork(this).httpPostUpdate(url, params, poiSearch);
			} else {
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("ver", "2"));
				params.add(new BasicNameValuePair("lbs_ver", "3"));
				params.add(new BasicNameValuePair("query", URLEncoder.encode(query, "UTF-8")));
				params.add(new BasicNameValuePair("lbs", lbsLocationData));
				params.add(new BasicNameValuePair("range", optionRange));
				params.add(new BasicNameValuePair("category", optionCategory));
				params.add(new BasicNameValuePair("certified", "false"));
				params.add(new BasicNameValuePair("page", "" + page));
				Network.getNetwork(this).httpPostUpdate(url, params, poiSearch);
				
			}
			
			if (poiSearch.getError() != null) {
				// The message code depends on the request kind, so a next-page error also releases
				// the paging lock.
				sendMessage(isRefresh ? -1 : MESSAGE_NEXTPAGE_NODATA, poiSearch.getError().getErrorMessage());
			} else {
				if (isRefresh) {
					if (poiSearch.getPlace() != null) {
						Place pl = poiSearch.getPlace();
						latSearch = pl.getLat();
						lonSearch = pl.getLon();
					}
					
					if (poiSearch.getPois() != null) {
						// Replaces the list rather than appending to it, because this is a fresh
						// search.
						poi_concises_alldate = poiSearch.getPois().getPoiConcises();
					}
					if (poi_concises_alldate == null || poi_concises_alldate.size() <= 0) {
						sendMessage(MESSAGE_NODATA, getString(R.string.searcherr));
					} else {
						statusRequestData = true;
						sendMessage(MESSAGE_OPERADATA, null);
						new Thread() {
							public void run() {
								getPoisListPhoto(poi_concises_alldate);
								sendMessage(MESSAGE_FLUSHPHOTO,null);
							}
						}.start();
					}
				} else {
					// Reset first so an empty response cannot leave the previous page to be merged
					// again.
					poi_concises_nextpage = null;
					if (poiSearch.getPois() != null) {
						poi_concises_nextpage = poiSearch.getPois().getPoiConcises();
					}
					if (poi_concises_nextpage == null || poi_concises_nextpage.size() <=0) {
						sendMessage(MESSAGE_NEXTPAGE_NODATA, getString(R.string.endofpage));
					} else {
						statusRequestData = true;
						new Thread() {
							public void run() {
								getPoisListPhoto(poi_concises_nextpage);
								sendMessage(MESSAGE_FLUSHPHOTO,null);
							}
						}.start();
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			
		}
		return statusRequestData;
		
	};
	
	/**
	 * Runs on a background thread and fills each item's category icon from its URL, adding the
	 * coupon image when the item has one. Rows show no icon until the MESSAGE_FLUSHPHOTO that
	 * follows triggers a refresh.
	 */
	private void getPoisListPhoto(Vector<PoiConcise> statusneedflash) {
		for (int i = 0; i < statusneedflash.size(); i++) {
			
			
				PoiConcise eachPoi = statusneedflash.get(i);
				String iconurl = eachPoi
						.getCategory_image_url();

				statusneedflash.get(i).setCategory_image(getPicture(iconurl, 1, null));
				if (eachPoi.haveCoupon()) {
					statusneedflash.get(i).setCoupon_list_image(getLocalImage(R.drawable.couponig));
				}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Checked on every onStart, so the screen closes whenever the LOGINED flag in the
		// SETTING_Infos preferences is unset.
		SharedPreferences settings = getSharedPreferences("SETTING_Infos", 0);
		if (!settings.getBoolean("LOGINED", false)) {
			finish();
		}
	}
	
	/**
	 * Reads the outer poi_concises_alldate field on each call. The count excludes the footer,
	 * which the ListView places at index size().
	 */
	public class SearchResultAdapter extends BaseAdapter{
		private LayoutInflater searchPlaceInflater;
		public SearchResultAdapter(Context context) {
			searchPlaceInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return poi_concises_alldate.size();
		}

		public PoiConcise getItem(int position) {
			return poi_concises_alldate.get(position);
		}

		public long getItemId(int position) {
			
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Every text and image is set on each call, so recycled rows show nothing left over
			// from earlier items.
			if (convertView == null) {
				convertView = searchPlaceInflater.inflate(R.layout.listitem_place, null);
			}
		
			TextView placeNameTextView = ((TextView) (convertView.findViewById(R.id.listplace_tv_placename)));
			placeNameTextView.setText(getItem(position).getName());
			TextView locationTextView = ((TextView) (convertView.findViewById(R.id.listplace_tv_location)));
			
			locationTextView.setText(getItem(position).getAddress());
			
			// The distance from the search centre is formatted by processDestance, which treats
			// the value as metres.
			double dis = SomeUtil.getDistance(latSearch, lonSearch, getItem(position).getLat(), getItem(position).getLon());
			// A value of -1 means no distance is available, and the distance text is cleared.
			TextView rangeTextView = ((TextView) (convertView.findViewById(R.id.listplace_tv_distance)));
			if (dis != -1) {
				String distance = processDestance(dis);
				rangeTextView.setText(distance);
			} else {
				rangeTextView.setText("");
			}
			
			ImageView placeImageView = ((ImageView) (convertView
					.findViewById(R.id.listplace_iv_pic)));
			placeImageView.setImageBitmap(getItem(position).getCategory_image());
			ImageView couponIm = ((ImageView)(convertView.findViewById(R.id.coupon_image)));
			couponIm.setImageBitmap(getItem(position).getCoupon_list_image());
			return convertView;
		}
	}
	
	/**
	 * Values above 1000 are divided by 1000 and shown with two decimals and the km suffix; other
	 * values are truncated to whole metres. For example, 1534.7 gives 1.53 km, 999.9 gives 999 m,
	 * and exactly 1000 gives 1000 m. The format uses the default locale, so the decimal separator
	 * may be a comma.
	 */
	private String processDestance(double dou) {
		StringBuffer sb = new StringBuffer();

		if (dou > 1000) {
			double kilometer = dou /1000;
			String strDistance = String.format("%1$.2f",new Double(kilometer));
			sb.append(strDistance);
			sb.append(getString(R.string.place_home_distance_km));
		} else {
			int result = (new Double(dou)).intValue();
			sb.append(result);
			sb.append(getString(R.string.place_home_distance_m));
		}
		return sb.toString();
	}
	
}
