/*
 * Builds explicit Intents that open the app's screens. Each static method creates an Intent aimed
 * at one activity class and copies its arguments into extras. Most keys carry the prefix
 * "com.quarivio.client.kaikai.", and the receiving activity must read back the same key strings.
 * The methods keep no state; only the shout builder also reads a stored check-in name from
 * SharedPreferences. toFriendDetailActivityIntent picks one of two profile builders depending on
 * whether the user carries a StatusFrom, and callers start whatever Intent comes back.
 */
package com.quarivio.client.kaikai.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.quarivio.client.kaikai.AroundItemListActivity;
import com.quarivio.client.kaikai.CommentListActivity;
import com.quarivio.client.kaikai.CouponNewDetailActivity;
import com.quarivio.client.kaikai.FriendDetailActivity;
import com.quarivio.client.kaikai.PlaceDetailActivity;
import com.quarivio.client.kaikai.PlaceWeiboDetailActive;
import com.quarivio.client.kaikai.ShoutAcivity;
import com.quarivio.client.kaikai.StatusCommentActivity;
import com.quarivio.client.kaikai.StatusDetailWithCommentActivity;
import com.quarivio.client.kaikai.ThirdPartUserDetailActivity;
import com.quarivio.client.kaikai.TipDetailWithCommentActivity;
import com.quarivio.client.kaikai.vo.StatusFrom;
import com.quarivio.client.kaikai.vo.UserConcise;

public class IntentUtil {
	
	public static Intent newCollectToShoutActivityIntent(Context cxtContext, String strStatusId) {
		// Mode 0 is Context.MODE_PRIVATE. If no "CHECKIN_NAME" has been saved, the poi name extra
		// is "", and the poi id is always sent as "" with type "shout".
		final SharedPreferences settingPreferences = cxtContext.getSharedPreferences("SETTING_Infos", 0);
		Intent intent = new Intent(cxtContext, ShoutAcivity.class);
		String poiName = settingPreferences.getString("CHECKIN_NAME", "");
		intent.putExtra("com.quarivio.client.kaikai.poiName", poiName);
		intent.putExtra("com.quarivio.client.kaikai.statusID", strStatusId);
		intent.putExtra("com.quarivio.client.kaikai.poiID", "");
		intent.putExtra("com.quarivio.client.kaikai.type", "shout");
		return intent;
	}
	
	/**
	 * Only the id, name and address come from the arguments; the from, lbs, city and province
	 * extras are the same fixed strings on every call.
	 */
	public static Intent newToPlaceDetailActivityIntent(Context cxtContext, String strPoiId, String strPoiName, String strPoiAddress) {
		Intent intentToDetail = new Intent(cxtContext, PlaceDetailActivity.class);
		intentToDetail.putExtra("com.quarivio.client.kaikai.PoiId", strPoiId);
		intentToDetail.putExtra("com.quarivio.client.kaikai.from", "other");
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiName",
				strPoiName);
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiAddress",
				strPoiAddress);
		intentToDetail.putExtra("com.quarivio.client.kaikai.lbs", "");
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiCity",
				"jiangsu");
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiProvince",
				"suzhou");
		return intentToDetail;
	}

	public static Intent newToFriendDetailActivityIntent(Context cxtContext, String strUserId, String strScreenName) {
		Intent intent = new Intent(cxtContext, FriendDetailActivity.class);
		intent.putExtra("com.quarivio.client.kaikai.UserId", strUserId);
		String name = strScreenName;
		// strScreenName must be non-null, because startsWith is called on it. Only one leading "@"
		// is removed, so "@amy" becomes "amy" and "@@amy" becomes "@amy".
		if (strScreenName.startsWith("@")) {
			name = strScreenName.substring(1);
		}
		intent.putExtra("com.quarivio.client.kaikai.name", name);
		return intent;
	}
	
	/**
	 * All five strings go into extras unchanged. The portrait, screen name and third-party name
	 * use the second key prefix noted below.
	 */
	public static Intent newToThirdPartFriendDetailActivityIntent(Context cxtContext, String strUserId, String strThirdpartId,
						String strProtailUrl, String strScreenName, String strThirdName) {
		Intent intent = new Intent(cxtContext, ThirdPartUserDetailActivity.class);
		intent.putExtra("com.quarivio.client.kaikai.UserId", strUserId);
		intent.putExtra("com.quarivio.client.kaikai.thirdpartId", strThirdpartId);
		// These three keys use the prefix "com.quarivio.kaikai.client." rather than
		// "com.quarivio.client.kaikai.", so the receiver must read them with that exact prefix.
		intent.putExtra("com.quarivio.kaikai.client.portrait", strProtailUrl);
		intent.putExtra("com.quarivio.kaikai.client.screenname", strScreenName);
		intent.putExtra("com.quarivio.kaikai.client.thirdpartname", strThirdName);
		return intent;
	}
	
	public static Intent toFriendDetailActivityIntent(Context cxtContext, UserConcise userConcise) {
		// Stays null and is returned as null when userId is null, in either branch, so callers
		// must check before starting it.
		Intent intent = null;
		String userId = userConcise.getId();
		String screenName = userConcise.getScreen_name();
		StatusFrom sfrom = userConcise.getFrom();
		// A user with no StatusFrom gets the plain friend screen. Otherwise the third-party
		// profile is built from the source's id and display name.
		if (sfrom == null) {
			if (userId != null) {
				intent = newToFriendDetailActivityIntent(cxtContext, userId, screenName);
			}
		} else {
			String thirdpartId = "";
			String necessaryPortrait = "";
			if (userConcise != null) {
				thirdpartId = userConcise.getStr_id();
				necessaryPortrait = userConcise.getProfile_image_url();
			}
			String thirdName = sfrom.getId();
			String thirdDisplayName = sfrom.getName();
			if (userId != null) {
				// The arguments are passed in this order: the user's str_id as the UserId extra,
				// the source id as thirdpartId, then the portrait, the screen name and the source
				// display name. Any null among them is sent as "", but userId itself is only
				// tested and not sent.
				intent = newToThirdPartFriendDetailActivityIntent(cxtContext, thirdpartId == null ? "" : thirdpartId,
						thirdName == null ? "" : thirdName, necessaryPortrait == null ? "" : necessaryPortrait,
						screenName == null ? "" : screenName, thirdDisplayName == null ? "" : thirdDisplayName);
			}
		}
		return intent;
	}
	
	/**
	 * Writes twelve string extras whose keys are spelled exactly as the detail screen reads them,
	 * including "protraitUrl" and "haveReply". Null arguments are stored as null extras.
	 */
	public static Intent newToStatusDetailWithCommentActivityIntent(Context content, String strStatusId,
				String screenName, String addressName, String statusString, String strLPortrait, 
				String strDisplayTime, String strNecessaryPortrait, String strReplyComment, String strUserId, 
				String strReplyPortrait, String strThirdPartId, String strStatusType) {
		Intent intent = new Intent(content, StatusDetailWithCommentActivity.class);
		intent.putExtra("com.quarivio.client.kaikai.statusId", strStatusId);
		intent.putExtra("com.quarivio.client.kaikai.screenName", screenName);
		intent.putExtra("com.quarivio.client.kaikai.addressName", addressName);
		intent.putExtra("com.quarivio.client.kaikai.statusContent", statusString);
		intent.putExtra("com.quarivio.client.kaikai.protraitUrl", strLPortrait);
		intent.putExtra("com.quarivio.client.kaikai.timeStr", strDisplayTime);
		intent.putExtra("com.quarivio.client.kaikai.photoUrl", strNecessaryPortrait);
		intent.putExtra("com.quarivio.client.kaikai.haveReply", strReplyComment);
		intent.putExtra("com.quarivio.client.kaikai.userId", strUserId);
		intent.putExtra("com.quarivio.client.kaikai.replyPhotoUrl", strReplyPortrait);
		intent.putExtra("com.quarivio.client.kaikai.third_fromId", strThirdPartId);
		intent.putExtra("com.quarivio.client.kaikai.status_type", strStatusType);
		return intent;
	}
	
	/**
	 * Uses the same keys as the status detail builder above, minus "status_type", so a shared
	 * reader must allow for that key being absent.
	 */
	public static Intent newToTipDetailWithCommentActivityIntent(Context content, String strStatusId,
			String screenName, String addressName, String statusString, String strLPortrait, 
			String strDisplayTime, String strNecessaryPortrait, String strReplyComment, String strUserId, 
			String strReplyPortrait, String strThirdPartId) {
		Intent intent = new Intent(content, TipDetailWithCommentActivity.class);
		intent.putExtra("com.quarivio.client.kaikai.statusId", strStatusId);
		intent.putExtra("com.quarivio.client.kaikai.screenName", screenName);
		intent.putExtra("com.quarivio.client.kaikai.addressName", addressName);
		intent.putExtra("com.quarivio.client.kaikai.statusContent", statusString);
		intent.putExtra("com.quarivio.client.kaikai.protraitUrl", strLPortrait);
		intent.putExtra("com.quarivio.client.kaikai.timeStr", strDisplayTime);
		intent.putExtra("com.quarivio.client.kaikai.photoUrl", strNecessaryPortrait);
		intent.putExtra("com.quarivio.client.kaikai.haveReply", strReplyComment);
		intent.putExtra("com.quarivio.client.kaikai.userId", strUserId);
		intent.putExtra("com.quarivio.client.kaikai.replyPhotoUrl", strReplyPortrait);
		intent.putExtra("com.quarivio.client.kaikai.third_fromId", strThirdPartId);
		return intent;
	}
	
	public static Intent newToStatusCommentActivityIntent(Context context, String strStatusId, String strContent) {
		Intent intent = new Intent(context, StatusCommentActivity.class);
		intent.putExtra("com.quarivio.client.kaikai.statusId", strStatusId);
		intent.putExtra("com.quarivio.client.kaikai.content", strContent);
		return intent;
	}
	
	/**
	 * Delegates with a null content, so the "content" extra is present but null.
	 */
	public static Intent newToStatusCommentActivityIntent(Context context, String strStatusId) {
		return newToStatusCommentActivityIntent(context, strStatusId, null);
	}
	
	/**
	 * Adds the replied-to user and original comment text under "comment_who" and "orgcommet" on
	 * top of the plain comment extras.
	 */
	public static Intent goToStatusCommentActivityIntent(Context cxtContext, String strStatusId,
			String strCommentWho, String strCommentOriText, String strContent) {
		Intent intent = new Intent(cxtContext, StatusCommentActivity.class);
		intent.putExtra("com.quarivio.client.kaikai.statusId", strStatusId);
		intent.putExtra("com.quarivio.client.kaikai.comment_who", strCommentWho);
		intent.putExtra("com.quarivio.client.kaikai.orgcommet", strCommentOriText);
		intent.putExtra("com.quarivio.client.kaikai.content", strContent);
		return intent;
	}
	
	/**
	 * Same as the reply builder plus the source under "thirdid" and "thirdid_name". The comment
	 * list below uses "thirdname" instead, so each receiver has its own key.
	 */
	public static Intent goToThirdpartStatusCommentActivityIntent(Context cxtContext, String strStatusId,
			String strCommentWho, String strCommentOriText, String strThirdId, String strThirdName, String strContent) {
		Intent intent = new Intent(cxtContext, StatusCommentActivity.class);
		intent.putExtra("com.quarivio.client.kaikai.statusId", strStatusId);
		intent.putExtra("com.quarivio.client.kaikai.comment_who", strCommentWho);
		intent.putExtra("com.quarivio.client.kaikai.orgcommet", strCommentOriText);
		intent.putExtra("com.quarivio.client.kaikai.thirdid", strThirdId);
		intent.putExtra("com.quarivio.client.kaikai.thirdid_name", strThirdName);
		intent.putExtra("com.quarivio.client.kaikai.content", strContent);
		return intent;
	}
	
	public static Intent newToCommentListActivityIntent(Context context, String bid, 
			String strPage, String strCount, String strThirdId, String strThirdName) {
		Intent intent = new Intent(context, CommentListActivity.class);
		intent.putExtra("com.quarivio.client.kaikai.thirdid", strThirdId);
		intent.putExtra("com.quarivio.client.kaikai.thirdname", strThirdName);
		intent.putExtra("com.quarivio.client.kaikai.bid", bid);
		// page and count are stored as ints and only when given; a null leaves the extra out so
		// the receiver's default applies. A non-numeric string throws NumberFormatException here.
		if (strPage != null) {
			intent.putExtra("com.quarivio.client.kaikai.page", Integer.parseInt(strPage));
		}
		if (strCount != null) {
			intent.putExtra("com.quarivio.client.kaikai.count", Integer.parseInt(strCount));
		}
		return intent;
	}
	
	public static Intent newToAroundItemListActivity(Context context, String strType) {
		Intent intent = new Intent(context, AroundItemListActivity.class);
		intent.putExtra("com.quarivio.client.kaikai.type", strType);
		// With this flag Android skips onUserLeaveHint on the activity being paused when this one
		// comes to the front.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		return intent;
	}
	
	public static Intent newToPlaceWeiboDetailActive(Context content, String strGId,String strType) {
		Intent intent = new Intent(content, PlaceWeiboDetailActive.class);
		// This target reads unprefixed keys: "id" and "type".
		intent.putExtra("id", strGId);
		intent.putExtra("type", strType);
		return intent;
	}
	
	public static Intent newToCouponDetailActivity(Context content, String id, String couponFrom) {
		Intent intent = new Intent(content, CouponNewDetailActivity.class);
		// The keys come from constants on the receiving activity, so writer and reader share one
		// definition.
		intent.putExtra(CouponNewDetailActivity.EXTRA_COUPON_ID, id);
		intent.putExtra(CouponNewDetailActivity.EXTRA_FROM, couponFrom);
		return intent;
	}
	
}
