/*
 * Shows a paged list of weibo posts for one place, whose id comes from the launching intent.
 * onCreate builds the list and its "next page" footer, then loads page 1 on a background thread. A
 * footer click calls getNextPage, which takes nextPageLock and loads the next page on another
 * thread. nextPageAction fetches into an Around object, merges new rows into weiboVector on the UI
 * thread, and sends message codes that the handler turns into footer and progress changes. It then
 * starts a thread that loads pictures. The worker threads and the UI share weiboVector,
 * shoutsPage, nextPageLock and responseString.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.Around;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.External;
import com.quarivio.client.kaikai.vo.Poiext;
import com.quarivio.client.kaikai.vo.Poiexts;

import java.util.Vector;

public class PlaceWeiboActivity extends BaseActivity {

	
	private LayoutInflater layoutInflater;
	private ListView weiboListView;
	private View back;
	
	private boolean isShowMore = true;
	/**
	 * Becomes true only after an error or default message; the refresh menu item acts only while
	 * it is true and sets it back to false.
	 */
	private boolean allowRefresh = false;
	private TextView nextPageText;
	private ProgressBar topProgressBar;
	private ProgressBar progressBar;
	private	 View nextPageBar;
	/**
	 * Volatile because the UI thread sets it and worker threads clear it; while it is true,
	 * further footer clicks are ignored, so only one page load runs at a time.
	 */
	private volatile boolean nextPageLock = false;
    private TextView tabNameTextView;
    /**
     * Written by the worker just before MESSAGE_NEXT_ERROR so that the handler can show it in a
     * toast.
     */
    private String responseString;
	private Vector nextPageWeiboVector;
	/**
	 * The last page number requested; it is raised before a request and lowered again if that
	 * request fails.
	 */
	private int shoutsPage = 1;
	private NearbyWeiboAdapter  nearbyWeiboAdapter;
	/**
	 * The adapter's backing list; the shown code adds to it only inside runOnUiThread, so the list
	 * and notifyDataSetChanged stay on the UI thread.
	 */
	private Vector weiboVector = new Vector();
    
    private static final int MENU_REFRESH = Menu.FIRST;
    private static final int MESSAGE_NEXT_ERROR = 1;
    private static final int MESSAGE_TIP_TEMP = 2;
    private static final int MESSAGE_TIP_NO = 3;
    private String poiID;
    private Around aroundShow;
	
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.coupon);
    	// The poi id is read from this extra key and goes into every request URL.
    	this.poiID = this.getIntent().getExtras().getString("com.quarivio.client.kaikai.poiID");

    	weiboListView = (ListView) findViewById(R.id.coupon_listview);
    	findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
    	findViewById(R.id.nodata_alert1).setVisibility(View.GONE);
    	layoutInflater = LayoutInflater.from(this);

    	topProgressBar=(ProgressBar)findViewById(R.id.topbar_progress);
    	// The footer is inflated without a parent and stays hidden until a page with at least 20
    	// rows arrives.
    	nextPageBar = layoutInflater.inflate(R.layout.next_page,null);
    	progressBar = (ProgressBar)nextPageBar.findViewById(R.id.nextpage_progress);
    	progressBar.setVisibility(View.INVISIBLE);
    	nextPageText = (TextView)nextPageBar.findViewById(R.id.nextpage_tv);
    	nextPageText.setText(R.string.nextpage);
    	nextPageBar.setOnClickListener(new View.OnClickListener() {
  			public void onClick(View v) {
  				progressBar.setVisibility(View.VISIBLE);
  				nextPageText.setText(R.string.nextpage_waiting);
				getNextPage();
  			}
  		});
    	nextPageBar.setVisibility(View.GONE);
    	weiboListView.addFooterView(nextPageBar);

    	back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				PlaceWeiboActivity.this.finish();
			}
		});

    	// Each MESSAGE_ constant is one case here; these cases run on the UI thread, so the worker
    	// threads change views only through these codes or runOnUiThread.
    	handler = new Handler() {
            @Override
    		public void handleMessage(Message msg) {
    			switch (msg.what) {
    			case MESSAGE_NEXT_ERROR:
    				topProgressBar.setVisibility(View.GONE);
    				allowRefresh = true;
    				progressBar.setVisibility(View.INVISIBLE);
    				nextPageText.setText(R.string.nextpage);
    				// Appending "" turns a null responseString into the text "null" instead of
    				// passing null to the toast.
    				Toast.makeText(PlaceWeiboActivity.this,responseString+"",Toast.LENGTH_SHORT).show();
    				break;
    			case MESSAGE_TIP_TEMP:
    				topProgressBar.setVisibility(View.GONE);
    				progressBar.setVisibility(View.INVISIBLE);
    				nextPageBar.setVisibility(View.VISIBLE);
    				nextPageText.setText(R.string.nextpage);
    				nearbyWeiboAdapter.notifyDataSetChanged();
    				break;
    			// A short page means there are no more rows, so the footer is removed and no
    			// further page can be requested.
    			case MESSAGE_TIP_NO: 
    				topProgressBar.setVisibility(View.GONE);
    				weiboListView.removeFooterView(nextPageBar);
    				nearbyWeiboAdapter.notifyDataSetChanged();
    				break;
    			// Any other code is treated as a text notice: msg.obj must be a String or the cast
    			// fails.
    			default:
    				allowRefresh = true;
    				findViewById(R.id.topbar_progress).setVisibility(View.GONE);
    				Toast.makeText(PlaceWeiboActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
    			}			
    		}
    	};

		nearbyWeiboAdapter = new NearbyWeiboAdapter(PlaceWeiboActivity.this);
    	weiboListView.setAdapter(nearbyWeiboAdapter);

    	// The first page is fetched off the UI thread because the network call blocks.
    	new Thread(){
			public void run() {
				nextPageAction(1);
			}
    	}.start();
    }
    
    private void getNextPage(){
    	if(nextPageLock){
    		return;
    	}
    	nextPageLock = true;
    	new Thread(){
			public void run() {
				// The page is advanced before the request; nextPageAction undoes this on error.
				shoutsPage = shoutsPage + 1;
				if(shoutsPage > 1){
					nextPageAction(shoutsPage);
				}
			}
    	}.start();
    }
    
    
    public void nextPageAction(int page){
    	String url="http://api.example:"+INFO.HOST_PORT+"/api/poi/around.xml?id="+this.poiID+"&type=weibo&page="+page;
    	aroundShow = new Around();
		Network.getNetwork(this).httpGetUpdate(url, aroundShow);
		// An error leaves weiboVector unchanged and releases the lock so that the footer can be
		// tapped again.
		if(aroundShow.getError() != null){
			responseString = aroundShow.getError().getErrorMessage();
			// For example, if page 3 fails, shoutsPage goes from 3 back to 2, and the next tap
			// asks for page 3 again.
			shoutsPage = shoutsPage - 1;
			this.sendMessage(MESSAGE_NEXT_ERROR, null);
			nextPageLock = false;
		}else if(aroundShow.getType() != null){
			if(aroundShow.getType().equals("weibo")){
				Poiexts poiextstemp = aroundShow.getPoiexts();
	        	if(poiextstemp != null){
	        		nextPageWeiboVector = poiextstemp.getPoiexts();
	        		if(nextPageWeiboVector != null){
	        			// The picture thread below clears nextPageWeiboVector, so the UI thread adds
	        			// from a copy and notifies the list at once.
	        			final Vector rows = new Vector(nextPageWeiboVector);
	        			runOnUiThread(new Runnable() {
	        				public void run() {
	        					for(int j=0;j<rows.size();j++){
	        						Poiext poiextTemp = (Poiext)rows.get(j);
	        						if(!weiboVector.contains(poiextTemp)){
	        							weiboVector.add(poiextTemp);
	        						}
	        					}
	        					nearbyWeiboAdapter.notifyDataSetChanged();
	        				}
	        			});
	        			// A full page suggests more rows: with 25 rows the footer stays visible;
	        			// with 7 rows MESSAGE_TIP_NO removes it.
	        			if(nextPageWeiboVector.size() >= 20){
	        				this.sendMessage(MESSAGE_TIP_TEMP, null);
	        			}else{
	        				this.sendMessage(MESSAGE_TIP_NO, null);
	        			}
	        		}
	        	}
	        	if(nextPageWeiboVector != null){
	        		// The picture thread works on the same Vector object as nextPageWeiboVector,
	        		// so the clear below empties that field too.
	        		final Vector pictureRows = nextPageWeiboVector;
		        	new Thread(){
		    			public void run() {
		    				for(int i=0;i<pictureRows.size();i++){
								Poiext tempPoiext = (Poiext)pictureRows.get(i);
								External tempExternal = tempPoiext.getExternal();
								if(tempExternal != null){
									if(tempExternal.getImage() != null){
										// Each bitmap is stored on its External; the list shows it
										// on the next notifyDataSetChanged.
										tempExternal.setImageBitMap(getPicture(tempExternal.getImage(), 5, null));
									}
								}				        			
							}
		        			pictureRows.clear();
		    				// This redraws the rows once all pictures for the page have been
		    				// fetched.
		    				PlaceWeiboActivity.this.sendMessage(MESSAGE_TIP_TEMP, null);
		    			}
		        	}.start();
	        	}
				// The lock is released as soon as the picture thread starts, so the next page can
				// be requested while pictures still load.
				nextPageLock = false;
			}
		}

    }
    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);
    	return super.onPrepareOptionsMenu(menu);
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
    	switch (item.getItemId()) {
    	case MENU_REFRESH:
    		// Taps made while a refresh is pending, or before any error or notice, do nothing.
    		if (allowRefresh) {
    			findViewById(R.id.topbar_progress).setVisibility(View.VISIBLE);
    			allowRefresh = false;
    			new Thread() {
    				public void run() {};
    			}.start();
    		}//end if
    		break;
    		
    	default:
    		break;
    	}//end switch
    	return super.onOptionsItemSelected(item);
    };

    
	/** Closes the screen when the user is not logged in. */
	public void onStart() {
		super.onStart();
		// Reads the login flag from the "SETTING_Infos" preferences on every start; when the flag
		// is absent it counts as false.
		SharedPreferences PREFS = getSharedPreferences("SETTING_Infos", 0);
		boolean IS_LOGIN = PREFS.getBoolean("LOGINED", false);
		if(!IS_LOGIN){
			this.finish();
		}
	}
    
	public class NearbyWeiboAdapter extends BaseAdapter {
        private LayoutInflater nearbyWeiboInflater;

        public NearbyWeiboAdapter(Context context) {
            this.nearbyWeiboInflater = LayoutInflater.from(context);
        }

        /**
         * The count follows weiboVector directly, so rows appear only after notifyDataSetChanged
         * runs on the UI thread.
         */
        public int getCount() {
    		return weiboVector.size();
        }

        public Poiext getItem(int position) {
			return (Poiext) weiboVector.get(position);
        }

        /**
         * The position serves as the id, so ids are not stable across inserts.
         */
        public long getItemId(int position) {
            return position;
        }

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null; 
			// A recycled row is reused as it is; every field below is set again so that no value
			// from an earlier row remains.
			if (convertView == null) {
            	convertView = this.nearbyWeiboInflater.inflate(R.layout.weibo,null);
			}
			if(getItem(position) != null){
				((TextView)convertView.findViewById(R.id.weibo_message)).setText(getItem(position).getMessage()+"");
				((TextView)convertView.findViewById(R.id.weibo_tail)).setText(SomeUtil.getTimeOffset(getItem(position).getCreate_at()));
				// A row whose External has no loaded bitmap yet shows an empty image until the
				// picture thread finishes and the list redraws.
				if(getItem(position).getExternal()!=null){
					convertView.findViewById(R.id.weibo_pic).setVisibility(View.VISIBLE);
					((ImageView)convertView.findViewById(R.id.weibo_pic)).setImageBitmap(getItem(position).getExternal().getImageBitMap());
				}else{
					convertView.findViewById(R.id.weibo_pic).setVisibility(View.GONE);
				}
			}
			// Captured as final so that the click listener opens the detail screen for this row's
			// own post.
			final Poiext tempPoiext = getItem(position);
			v = (View)convertView;
			v.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					Intent intent = new Intent(PlaceWeiboActivity.this,PlaceWeiboDetailActive.class);
					// The detail screen gets the post id together with the type "weibo", the same
					// type string used in the list request.
					intent.putExtra("id", tempPoiext.getId());
					intent.putExtra("type", "weibo");
					startActivity(intent);
				}});
			
			return convertView;
        }
	}

    
}
