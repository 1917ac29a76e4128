/*
 * Routes a tap on a list row to the next screen, based on the tag stored on the tapped view.
 * String tags either open the coupon screen or hand the tap back to the view. An ActivityDetail
 * tag opens its detail screen. A Vector of AroundItem opens either the category screen or a single
 * list screen. A Status tag is unpacked into author, place, text, time and photo values, which are
 * passed to a tip or status detail screen. The activity given to the constructor both builds and
 * starts every intent.
 */
package com.quarivio.client.kaikai.common;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.quarivio.client.kaikai.CouponActivity;
import com.quarivio.client.kaikai.PlaceActivityDetailActivity;
import com.quarivio.client.kaikai.PlaceHomeActivity;
import com.quarivio.client.kaikai.TipAroundCategoryActivity;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.ActivityDetail;
import com.quarivio.client.kaikai.vo.AroundItem;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.Vector;

public class StatusOnItemClickListener implements AdapterView.OnItemClickListener {
	
	/**
	 * Threshold for the around-item tag: more than one entry opens the category screen, while one
	 * entry or none goes straight to list screens.
	 */
	private static final int ONLY_ONE_TYPE_ITEM = 1;
	private Activity mActivity;
	
	public StatusOnItemClickListener(Activity activity) {
		mActivity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter that built the row decides the behaviour through this tag; a null tag
		// matches none of the instanceof checks and ends in the performClick call below.
		Object obj = view.getTag();
		
		if (obj instanceof String) {
			String mString = (String) obj;
			if ("coupon".equals(mString)) {
				Intent intent = new Intent(mActivity, CouponActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				mActivity.startActivity(intent);
			} else if ("more".equals(mString)) {
				// Hands the tap to the more row's own click handling.
				view.performClick();
			}
			
		} else {
			// This block is not chained to the Vector check below, so control still reaches that
			// check's else branch afterwards and calls performClick.
			if (obj instanceof ActivityDetail){
				ActivityDetail actDetail = (ActivityDetail) obj;
				Intent intent = new Intent(mActivity, PlaceActivityDetailActivity.class);
				String  id2      	= actDetail.getId();
				String  title		= actDetail.getTitle();
				String  content		= actDetail.getContent();
				String  imageUrl    = actDetail.getImage_url();
				String  colosed     = actDetail.getClosed();

				// Without an id nothing is started; the other extras are sent as empty strings in
				// place of null.
				if(id2!=null){
					intent.putExtra("id",id2);
					if(title==null)title="";
					intent.putExtra("title",title);
					if(content==null)content="";
					intent.putExtra("message",content);
					if(imageUrl==null)imageUrl="";
					intent.putExtra("ImageUrl",imageUrl);
					if(colosed==null)colosed="";
					intent.putExtra("state",colosed );
					mActivity.startActivity(intent);
				}

			}
			if (obj instanceof Vector) {
				@SuppressWarnings("unchecked")
				Vector<AroundItem> aroundItems = (Vector<AroundItem>) obj;
				
				String latitude = "0", longitude = "0";
				if (PlaceHomeActivity.googleLoc != null) {
					latitude = "" + PlaceHomeActivity.googleLoc.getLatitude();
					longitude = "" + PlaceHomeActivity.googleLoc.getLongitude();
				}
				
				// Example: two entries open the category screen, one entry opens the list for its
				// type, and an empty vector starts nothing.
				if (aroundItems.size() > ONLY_ONE_TYPE_ITEM) {

					Intent intent = new Intent(mActivity, TipAroundCategoryActivity.class);
					mActivity.startActivity(intent);
				} else {
					for (AroundItem item : aroundItems) {
						Intent intent = IntentUtil.newToAroundItemListActivity(mActivity, item.getType());
						mActivity.startActivity(intent);
					}
				}
			} else {
				if (obj instanceof Status) {
					Status status = (Status) obj;
					
					int category = status.getCategory();
					String statusid = status.getId();
					
					String authorName = null;
					String authorImageUrl = null;
					String authorUserId = null;
					UserConcise userConcise = status.getUser_concise();
					if (userConcise != null) {
						authorName = userConcise.getScreen_name();
						authorImageUrl = userConcise.getProfile_image_url();
						authorUserId = userConcise.getId();
					}
					
					String addressName = null;
					PoiConcise poiConcise = status.getPoi_concise();
					if(poiConcise != null) {
						addressName = poiConcise.getName();
					}
					
					String content = filterContent(status.getText());
					String displayTimeStr = SomeUtil.getTimeOffset(status.getCreate_at());
					String photo = status.getPhoto_url();
					// The detail screens receive the reply flag as the text "true" or "false".
					String isReplyStr = status.isReply() ? "true" : "false";
						
					String replyStatusPhotoUrl = null;
					StatusConcise inReply = status.getIn_reply();
					String thirdPartId = "";	
					if ( status.getStatusFrom() != null ) {
						thirdPartId = status.getStatusFrom().getId();
					}
						
					if(inReply != null) {
						replyStatusPhotoUrl = inReply.getPhoto_url();
					}
					
					String statusType = "";
					// Only category 3 marks the status as a comment, and this type string reaches
					// only the status detail screen.
					if( status.getCategory() == 3) {
						statusType = "comment";
					}
					// Category 1 opens the tip detail screen and every other category opens the
					// status detail screen; either way a null id starts nothing.
					if (category == 1) {
						if(statusid != null)	{
							Intent intent = IntentUtil.newToTipDetailWithCommentActivityIntent(mActivity, statusid, authorName,
									addressName, content, authorImageUrl, displayTimeStr, photo, isReplyStr,
									authorUserId, replyStatusPhotoUrl, thirdPartId);
							mActivity.startActivity(intent);
						}
					} else {
						if(statusid != null) {
							Intent intent = IntentUtil.newToStatusDetailWithCommentActivityIntent(mActivity, statusid, authorName,
									addressName, content, authorImageUrl, displayTimeStr, photo, isReplyStr,
									authorUserId, replyStatusPhotoUrl, thirdPartId,statusType);
							mActivity.startActivity(intent);
						}
					}
				}
				// Runs for every tag that is not a String or a Vector, after any screen above was
				// started.
				view.performClick();
			}
		}
	}
	
	/**
	 * Hook for subclasses to change the status text before it goes into the intent; here it is
	 * returned unchanged.
	 */
	protected String filterContent(String content) {
		return content;
	}
}
