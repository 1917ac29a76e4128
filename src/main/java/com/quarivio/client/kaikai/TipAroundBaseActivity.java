/*
 * Posts the nearby-feed request and splits the parsed reply into tips, coupons, around items and
 * one featured activity, which subclasses then display. A subclass starts RequestStatusListTask on
 * a worker thread. Its run calls sendRequest, which fills a fresh TipsSpace through Network, and
 * then copies the reply's parts into the shared fields. Progress goes out through sendMessage with
 * the MSG_ codes. isProcessing is true while a load runs, so a handler can show or hide a busy
 * indicator.
 */
package com.quarivio.client.kaikai;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.TipsSpace;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.ActivityDetail;
import com.quarivio.client.kaikai.vo.ActivityList;
import com.quarivio.client.kaikai.vo.AroundItem;
import com.quarivio.client.kaikai.vo.Coupon;
import com.quarivio.client.kaikai.vo.Coupons;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.Statuses;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TipAroundBaseActivity extends BaseActivity {
	
	static final String URL_TIPS_SPACE = "http://api.service.example:"+INFO.HOST_PORT+"/api/tips/public_timeline.xml";

	/**
	 * These codes are passed to sendMessage and subclass handlers switch on them; each message is
	 * also a moment for the handler to re-read isProcessing.
	 */
	static final int MSG_DATA_LOAD_BEGIN = 1;
	static final int MSG_DATA_LOAD_FINISH = 2;
	static final int MSG_DATA_LOAD_ERROR = 3;
	static final int MSG_DATA_LAST_PAGE = 4;
	static final int MSG_NO_DATA = 5;
	
	Vector<Status> mNearbyStatus;
	Vector<Coupon> mNearbyCoupons;
	ActivityDetail mActivity;
	
	Vector<AroundItem> aroundItems;
	TipsSpace mTipSpace;
	boolean isProcessing;	
	
	String lbsLocationData = "";
	int mCurrentPage = 1;
	int around_count = 3;
	
	/**
	 * Each call replaces mTipSpace, so the previous reply is dropped. The location ticket is
	 * fetched only when isLoadNextPage is false, and later pages reuse it as the lbs value.
	 */
	void sendRequest(boolean isLoadNextPage){
		
		mTipSpace = new TipsSpace();
		
		if(!isLoadNextPage && locationManagerProxy != null){
			lbsLocationData = locationManagerProxy.requestLbsCipherTicket();
		}
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();			
		pairs.add(new BasicNameValuePair("ver", "2"));
		pairs.add(new BasicNameValuePair("lbs_ver", "3"));	
		
		// The raw GPS fields are sent only when a fix exists. locage is the fix's age in
		// milliseconds: a fix taken 4000 ms before now gives locage 4000.
		if(PlaceHomeActivity.googleLoc != null){
			pairs.add(new BasicNameValuePair("lat", "" + PlaceHomeActivity.googleLoc.getLatitude()));
			pairs.add(new BasicNameValuePair("lon", "" + PlaceHomeActivity.googleLoc.getLongitude()));
			pairs.add(new BasicNameValuePair("rawgps", "true"));
			pairs.add(new BasicNameValuePair("accuracy", "" + PlaceHomeActivity.googleLoc.getAccuracy()));
			long tim = System.currentTimeMillis() - PlaceHomeActivity.googleLoc.getTime();
			pairs.add(new BasicNameValuePair("locage", String.valueOf(tim)));
		}
		
		pairs.add(new BasicNameValuePair("page", "" + mCurrentPage));
		pairs.add(new BasicNameValuePair("lbs", lbsLocationData));
		
		pairs.add(new BasicNameValuePair("coupons", "true"));
		
		pairs.add(new BasicNameValuePair("around", "true"));
		
		pairs.add(new BasicNameValuePair("activity", "true"));
		pairs.add(new BasicNameValuePair("activity_count", "2"));
		
		pairs.add(new BasicNameValuePair("around_count", ""+around_count));
		
		pairs.add(new BasicNameValuePair("tips", "true"));
		
		// Once an activity has been shown, its id goes back to the server as activity_lastid.
		if(mActivity != null && mActivity.getId() != null){
			pairs.add(new BasicNameValuePair("activity_lastid", mActivity.getId()));
		}
		
		// httpPostUpdate fills mTipSpace in place, and its error field is checked right after.
		Network.getNetwork(this).httpPostUpdate(URL_TIPS_SPACE, pairs, mTipSpace);
		
		ProtocolError error;
		// On a protocol error the error text goes to the handler and isProcessing is cleared, but
		// the caller still goes on to read mTipSpace.
		if ((error = mTipSpace.getError()) != null) {
			sendMessage(MSG_DATA_LOAD_ERROR, error.getErrorMessage());
			isProcessing = false;
		}
	}
	
	class RequestStatusListTask implements Runnable {

		@Override
		public void run() {
			isProcessing = true;
			sendMessage(MSG_DATA_LOAD_BEGIN, null);
			
			// Passing false makes the request fetch a fresh location ticket.
			sendRequest(false);
			final Statuses nearbyTips = mTipSpace.getTips();
			
			
			ActivityList activityListVo = mTipSpace.getActivityList();
			if (activityListVo != null) {
				Vector<ActivityDetail> activityList = activityListVo.getActivities();
                if (activityList != null && activityList.size() > 0) {
                	// Only the first activity in the list is kept; its image is fetched and
                	// attached on the UI thread through getPicture.
                	mActivity = activityList.get(0);
                	
                	if(mActivity != null && mActivity.getImage_url() != null){
    					runOnUiThread(new Runnable() {
                			@Override
                			public void run() {
                				mActivity.setImage(getPicture(mActivity.getImage_url(), 5, null));                        
    	    				}
                    	});	
                	}
                }
			}

			// A null tips part is treated as no data: mNearbyStatus, coupons and around items keep
			// their old values, and MSG_NO_DATA is sent ahead of the finish message.
			if(nearbyTips != null){
				mNearbyStatus = nearbyTips.getStatuses();
				
				Coupons couponsVo = mTipSpace.getCoupons();
				if (couponsVo != null) {
					mNearbyCoupons = couponsVo.getCoupons();
				}
				
				aroundItems = mTipSpace.getAround();
				
			} else {					
					sendMessage(MSG_NO_DATA, null);
			}
			
			// isProcessing is cleared before MSG_DATA_LOAD_FINISH, so the handler sees the load as
			// done when it handles that message.
			isProcessing = false;
			sendMessage(MSG_DATA_LOAD_FINISH, null);
		}
		
	}

}
