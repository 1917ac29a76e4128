/*
 * Binds a Vector of Status records to list rows. Each row gets a reply layout or a plain layout
 * and is filled with the author name, the text (with an optional highlighted search keyword), a
 * preview image, the place, the portrait, a relative time, and comment and like counters. setData
 * supplies the vector and refreshes the list, and getItemViewType and getView use the same test
 * (reply flag set and reply text present) to pick the row kind. Each row and its name, place and
 * portrait views carry the Status as their tag, which the shared click listeners read to build an
 * Intent and start a detail activity from the stored context.
 */
package com.quarivio.client.kaikai.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;
import com.quarivio.client.kaikai.vo.StatusFrom;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.Vector;

/**
 * Subclasses can override getUserPhoto, which also receives whether the row shows a place, to
 * supply a different portrait bitmap.
 */
public class StatusListAdapter extends BaseAdapter {

	private static final String TAG = "***** StatusListAdapter";

	// list data
	protected Vector<Status> mStatusData;

	// inflate used
	protected Context mContext;
	/**
	 * Created from the constructor's context; getView inflates every row with a null parent.
	 */
	protected LayoutInflater mInflater;

	// @poi name lsn
	private OnClickListener mAddressNameLsn;

	// portrait lsn
	private OnClickListener mUserPortraitLsn;

	// username lsn
	private OnClickListener mUsernameLsn;

	/**
	 * Values returned by getItemViewType: 0 for a status that is a reply with reply text, 1 for
	 * every other row.
	 */
	public final static int VIEW_TYPE_HAS_REPLY = 0;
	public final static int VIEW_TYPE_NO_REPLY = 1;
	/**
	 * Has the same value, 2, that getViewTypeCount returns.
	 */
	public final static int VIEW_TYPE_CT = 2;

	/**
	 * Set by setSearchTipKeyWord; when non-null and non-empty, its first occurrence in each status
	 * text is coloured, while null or empty turns highlighting off.
	 */
	private String keyword;

	/**
	 * Comment counter backgrounds: the plain one for zero comments, then variants for 1 to 9, 10
	 * to 99, and 100 or more comments.
	 */
	private Drawable noCommentDrawable;
	private Drawable haveCommentDrawable;
	private Drawable haveCommentDrawable2;
	private Drawable haveCommentDrawable3;
	
	/**
	 * Like counter backgrounds, chosen by the length of the like count string: none, one
	 * character, two characters, three or more.
	 */
	private Drawable noUp;
	private Drawable haveUp;
	private Drawable haveUp2;
	private Drawable haveUp3;

	/**
	 * Loads all eight counter drawables once and builds the click listeners; the context is kept
	 * because the listeners and getView use it to start activities and read resources.
	 */
	public StatusListAdapter(Context context) {

		// init inflater
		mInflater = LayoutInflater.from(context);
		mContext = context;
		
		
		noCommentDrawable = context.getResources().getDrawable(
				R.drawable.sta_comment);
		haveCommentDrawable = context.getResources().getDrawable(
				R.drawable.sta_comment_s);
		haveCommentDrawable2 = context.getResources().getDrawable(
				R.drawable.sta_comment_s2);
		haveCommentDrawable3 = context.getResources().getDrawable(
				R.drawable.sta_comment_s3);
		
		noUp = context.getResources().getDrawable(
				R.drawable.sta_like);
		haveUp = context.getResources().getDrawable(
				R.drawable.have_like);
		haveUp2 = context.getResources().getDrawable(
				R.drawable.have_like2);
		haveUp3 = context.getResources().getDrawable(
				R.drawable.have_like3);

		// setup click lsns
		this.mAddressNameLsn = new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The tag is the Status that getView put on the place view; rows without a place
				// get a null tag and no listener, so nothing happens for them.
				Object itemValue = view.getTag();
				if (itemValue instanceof Status) {
					Status localStatus = (Status) itemValue;
					PoiConcise poi = localStatus.getPoi_concise();

					String poiId = poi.getId();
					String poiName = poi.getName();
					String poiAddress = poi.getAddress();

					// Only a place with an id opens the place detail screen; its name and address
					// are passed as they are, possibly null.
					if (poiId != null) {
						Intent intent = IntentUtil
								.newToPlaceDetailActivityIntent(
										mContext,
										poiId, poiName, poiAddress);

						mContext.startActivity(intent);
					}
				}
			}
		};
		// Statuses without a StatusFrom open the in-app friend detail. Those with one open the
		// third-party friend detail, built from the user's string id and image url plus the
		// source's id and name, with every null replaced by an empty string.
		this.mUsernameLsn = new OnClickListener() {
			@Override
			public void onClick(View view) {
				Object itemValue = view.getTag();
				if (itemValue instanceof Status) {
					Status localStatus = (Status) itemValue;
					UserConcise userConcise = localStatus.getUser_concise();
					String userId = userConcise == null ? null : userConcise.getId();
					String screenName = userConcise == null ? null : userConcise.getScreen_name();

					StatusFrom sfrom = localStatus.getStatusFrom();
					if (sfrom == null) {
						if (userId != null) {
							Intent intent = IntentUtil
									.newToFriendDetailActivityIntent(mContext,
											userId, screenName);
							mContext.startActivity(intent);
						}
					} else {
						String thirthpartId = "";
						String portraitIcon = "";
						if (localStatus.getUser_concise() != null) {
							thirthpartId = localStatus.getUser_concise()
									.getStr_id();
							portraitIcon = localStatus.getUser_concise()
									.getProfile_image_url();
						}
						String thirthpartName = sfrom.getId();
						String thirthpartDisplayName = sfrom.getName();

						// The in-app user id must be present on this path too, although it is not
						// passed to the intent.
						if (userId != null) {
							Intent intent = IntentUtil
									.newToThirdPartFriendDetailActivityIntent(
											mContext,
											thirthpartId == null ? "" : thirthpartId,
											thirthpartName == null ? "" : thirthpartName,
											portraitIcon == null ? "" : portraitIcon,
											screenName == null ? "" : screenName,
											thirthpartDisplayName == null ? "" : thirthpartDisplayName);

							mContext.startActivity(intent);
						}
					}
				}
			}

		};

		// The portrait uses the very same listener object, so tapping a portrait or a name behaves
		// alike.
		this.mUserPortraitLsn = mUsernameLsn;

	}

	@Override
	public int getCount() {
		// Zero until setData is first called with a non-null vector.
		return mStatusData == null ? 0 : mStatusData.size();
	}

	@Override
	public Object getItem(int pos) {
		// An index at or beyond the size gives null instead of an exception; getView then returns
		// the convertView it was given.
		return mStatusData != null && pos < mStatusData.size() ? mStatusData
				.get(pos) : null;
	}
	
	@Override
	public int getItemViewType(int pos) {
		Status dynamicStatus = (Status) getItem(pos);
		// Starts as VIEW_TYPE_NO_REPLY and becomes VIEW_TYPE_HAS_REPLY only when isReply is true
		// and in_reply and its text are both non-null. A missing item, a reply flag without a
		// body, or a body with null text all stay 1, the same conditions under which getView picks
		// the reply layout.
		int isReply=1;
		if (dynamicStatus != null) {
			boolean isReplyBoolean=dynamicStatus.isReply();
			StatusConcise reply = dynamicStatus.getIn_reply();
			String replyText = null;
			if (isReplyBoolean && reply != null) {
				replyText = reply.getText();
			}
			if (isReplyBoolean && replyText!=null) {
				isReply=0;
			}
		}
		
		return isReply;
	}

	@Override
	public int getViewTypeCount() {
		// Two kinds, matching the values 0 and 1 that getItemViewType returns.
		return 2;	//转贴
	}

	@Override
	public long getItemId(int pos) {
		// StatusListViewHelper adds the header count to this id to look the item up again, which
		// relies on the id equalling the position.
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		// For an out-of-range pos nothing below runs and the incoming convertView, possibly null,
		// is returned as is.
		Status status = (Status) getItem(pos);
		if (status != null) {
			boolean isReply = false;
			StatusConcise reply = null;
			String replyText = null;

			// A missing in_reply forces isReply to false, so the reply branch below always has a
			// non-null reply.
			isReply = status.isReply();
			reply = status.getIn_reply();
			if (reply != null) {
				replyText = reply.getText();
			} else
				isReply = false;

			// a new item view is always inflated
			if (isReply && replyText != null) {
				// When Network.nowNetworkType is 1 the _wifi layout variants are used, and further
				// down the full photo is shown instead of the thumbnail.
				if (Network.nowNetworkType == 1) {
					convertView = mInflater.inflate(
							R.layout.listitem_frienddynamic_reply_wifi,
							null);
				} else
					convertView = mInflater.inflate(
							R.layout.listitem_frienddynamic_reply, null);
			} else {
				if (Network.nowNetworkType == 1) {
					convertView = mInflater.inflate(
							R.layout.listitem_frienddynamic_wifi, null);
				} else
					convertView = mInflater.inflate(
							R.layout.listitem_frienddynamic, null);
			}
			// The row itself carries the Status, as the name, place and portrait views do.
			convertView.setTag(status);

			UserConcise userconcise = null;

			// Fills the quoted reply block: its text, its place prefixed with "@" (or ":" when the
			// place has no name), its author and its own preview image.
			if (isReply && replyText != null && reply !=null) {
				TextView contentDetailTV = (TextView) convertView
						.findViewById(R.id.reply_detail_content1);
				contentDetailTV.setText(replyText);

				PoiConcise poi = reply.getPoi_concise();
				if (poi != null) {
					String replyPoiName = poi.getName();
					TextView atPoiView = (TextView) convertView
							.findViewById(R.id.reply_detail_address);
					if (replyPoiName != null) {
						atPoiView.setText("@" + replyPoiName);
					} else
						atPoiView.setText(":");
				}

				UserConcise replyUser = reply.getUser_concise();

				final TextView userNameTV = (TextView) convertView
						.findViewById(R.id.reply_detail_title);

				if (replyUser != null) {
					String screenName = replyUser.getScreen_name();
					userNameTV.setText(screenName);
				} else {
					userNameTV.setText("");
				}

				// ** preview父容器
				ImageView replyPreviewImageView = (ImageView) convertView
						.findViewById(R.id.reply_preview_image);
				// With nowNetworkType 1 the reply's full photo is used when its url is non-empty,
				// otherwise the thumbnail when its thumb url is non-empty. A url whose bitmap is
				// not loaded yet shows a placeholder, and a null or empty url hides the view.
				if (Network.nowNetworkType == 1) {
					if (reply.getPhoto_url() != null
							&& reply.getPhoto_url().length() > 0) {
						Bitmap bmp = reply.getPhoto();
						if (bmp == null)
							replyPreviewImageView
									.setImageResource(R.drawable.image_placeholder);

						else
							replyPreviewImageView.setImageBitmap(bmp);

						replyPreviewImageView.setVisibility(View.VISIBLE);
					} else {
						replyPreviewImageView.setVisibility(View.GONE);

					}
				} else {
					if (reply.getPhoto_thumb_url() != null
							&& reply.getPhoto_thumb_url().length() > 0) {
						Bitmap bmp = reply.getPhoto_thumb();
						if (bmp == null)
							replyPreviewImageView
									.setImageResource(R.drawable.preview_placeholder);
						else
							replyPreviewImageView.setImageBitmap(bmp);

						replyPreviewImageView.setVisibility(View.VISIBLE);
					} else {
						replyPreviewImageView.setVisibility(View.GONE);
					}
				}

			} else {

				/*
				 * 如果不是转贴消息，则看是否为精华帖。如果是，则需要在右下角显示。对精华帖的判断无需改变当前的代码
				 * 逻辑，可以按照其他代码的模式，仅需判断is_featured字段是否为true即可
				 */
				if (status.isFeatured()) {
					// Only non-reply rows set the featured marker's visibility.
					convertView.findViewById(R.id.nice_tip_iv).setVisibility(
							View.VISIBLE);
				} else {
					convertView.findViewById(R.id.nice_tip_iv).setVisibility(
							View.GONE);
				}

			}

			userconcise = status.getUser_concise();

			final TextView userNameTV = (TextView) convertView
					.findViewById(R.id.frienddlist_tv_name);
			if (userconcise != null) {
				final String screenName = userconcise.getScreen_name();
				userNameTV.setText(screenName);
				userNameTV.setTag(status);

			} else {
				userNameTV.setText("");
				userNameTV.setTag(null);
			}

			final String dynamicContent = status.getText();
			final TextView contentTV = (TextView) convertView
					.findViewById(R.id.frienddlist_tv_description);
			
			if (dynamicContent != null && dynamicContent.length() > 0) {
				// With keyword "ab" and text "xxabyab", the span runs from index 2 up to index 4,
				// covering the first match only. The later "ab" stays uncoloured, and matching is
				// case-sensitive.
				if(keyword==null || "".equals(keyword)){
					contentTV.setText(dynamicContent);
				}else{
					if(dynamicContent.indexOf(keyword)!=-1){
						SpannableString s = new SpannableString(dynamicContent); 
						s.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.search_text_result)), dynamicContent.indexOf(keyword), dynamicContent.indexOf(keyword)+keyword.length(), 33); 
						contentTV.setText(s);
					}else{
						contentTV.setText(dynamicContent);
					}
				}
			} else
				contentTV.setText("");

			// **preview
			ImageView previewImageView = (ImageView) convertView
					.findViewById(R.id.preview_image);
			// With nowNetworkType 1, Network.isHDPI picks whether the origin url or the photo url
			// decides visibility, but the bitmap always comes from getPhoto. Other network types
			// use the thumbnail url, getPhoto_thumb and the smaller placeholder.
			if (Network.nowNetworkType == 1) {
				if (Network.isHDPI){
					if (status.getPhoto_origin_url() != null
							&& status.getPhoto_origin_url().length() > 0) {
						Bitmap bmp = status.getPhoto();

						if (bmp == null)
							previewImageView
									.setImageResource(R.drawable.image_placeholder);
						else
							previewImageView.setImageBitmap(bmp);

						previewImageView.setVisibility(View.VISIBLE);
					} else {
						previewImageView.setVisibility(View.GONE);
					}
				}else{
					if (status.getPhoto_url() != null
							&& status.getPhoto_url().length() > 0) {
						Bitmap bmp = status.getPhoto();

						if (bmp == null)
							previewImageView
									.setImageResource(R.drawable.image_placeholder);
						else
							previewImageView.setImageBitmap(bmp);

						previewImageView.setVisibility(View.VISIBLE);
					} else {
						previewImageView.setVisibility(View.GONE);
					}
					
				}
				
			/**
			 * 判断thumb_url是否存在而决定是否显示预览图片。
			 */
			} else {
				if (status.getPhoto_thumb_url() != null
						&& status.getPhoto_thumb_url().length() > 0) {
					Bitmap bmp = status.getPhoto_thumb();
					if (bmp == null)
						previewImageView
								.setImageResource(R.drawable.preview_placeholder);

					else {
						previewImageView.setImageBitmap(bmp);
					}

					previewImageView.setVisibility(View.VISIBLE);

				} else {
					previewImageView.setVisibility(View.GONE);
				}
			}


			// ** 显示if地点
			PoiConcise dynamicAddress = status.getPoi_concise();
			final TextView poiNameView = (TextView) convertView
					.findViewById(R.id.frienddlist_tv_address);
			// hasPlace is only handed to getUserPhoto.
			boolean hasPlace = false;
			if (dynamicAddress != null) {
				String addrName = dynamicAddress.getName();
				View atV=(View) convertView.findViewById(R.id.frienddlist_tv_at);
				if (addrName != null && addrName.length() > 0) {
					hasPlace = true;
					poiNameView.setText(addrName);
					poiNameView.setVisibility(View.VISIBLE);
					atV.setVisibility(View.VISIBLE);
				} else {
					hasPlace = false;
					poiNameView.setVisibility(View.GONE);
					atV.setVisibility(View.GONE);
				}
				// With nowNetworkType 1 the frienddlist_tv_at view is hidden even when a place
				// name is shown.
				if (Network.nowNetworkType == 1) {
					atV.setVisibility(View.GONE);
				}
				// The listener is attached whenever a PoiConcise exists, even with an empty name;
				// the listener then needs a non-null id to act.
				poiNameView.setTag(status);
				poiNameView.setOnClickListener(mAddressNameLsn);

			} else {

				// No place: the view keeps empty text, and clearing its tag and listener makes
				// taps on it do nothing.
				poiNameView.setText("");
				poiNameView.setTag(null);
				poiNameView.setOnClickListener(null);
			}

			// **动态画像以及其触发器
			final ImageView userPortraitView = (ImageView) convertView
					.findViewById(R.id.listfriendd_iv_pic);

			// A null result, from a missing user or a portrait not yet loaded, shows the default
			// face.
			Bitmap bmp = this.getUserPhoto(status, hasPlace);

			if (bmp == null) {
				userPortraitView
						.setImageResource(R.drawable.default_user_face_smaller);
			} else {
				userPortraitView.setImageBitmap(bmp);
			}

			userPortraitView.setTag(status);
			userPortraitView.setOnClickListener(mUserPortraitLsn);

			// **发布时间
			String displayTime = SomeUtil.getTimeOffset(status.getCreate_at());
			final TextView timeTV = (TextView) convertView
					.findViewById(R.id.frienddlist_tv_time);
			timeTV.setText(displayTime);

			// **评论数
			int commentsCt = status.getCommentsCount();
			TextView commentCtV = (TextView) convertView
					.findViewById(R.id.status_comment_count);
			View bgc = convertView.findViewById(R.id.status_comment_count_bg);
			// Comment background by count: 5 uses haveCommentDrawable, 42 uses
			// haveCommentDrawable2 and 150 uses haveCommentDrawable3. Zero or less shows the empty
			// drawable and hides the number with INVISIBLE, so the layout keeps its space.
			if (commentsCt > 0) {
				commentCtV.setVisibility(View.VISIBLE);
				commentCtV.setText(commentsCt + "");

				if(commentsCt>9){
					if(commentsCt>99){
						bgc.setBackgroundDrawable(haveCommentDrawable3);
					}else bgc.setBackgroundDrawable(haveCommentDrawable2);
				}else bgc.setBackgroundDrawable(haveCommentDrawable);
			} else {
				commentCtV.setVisibility(View.INVISIBLE);
				bgc.setBackgroundDrawable(noCommentDrawable);
			}
			
			//*赞
			String upCount=status.getTipUp();
			TextView upTev = (TextView) convertView
					.findViewById(R.id.status_like_count);
			View bgl = convertView.findViewById(R.id.status_like_count_bg);
			// The like count is a string, so its length picks the background: "7" gives haveUp,
			// "42" gives haveUp2 and "150" gives haveUp3. Null, empty and "0" count as no likes,
			// while other text such as "00" is shown as is.
			if (upCount != null && !"".equals(upCount) && !"0".equals(upCount)) {
				upTev.setVisibility(View.VISIBLE);
				upTev.setText((upCount + ""));
				
				if(upCount.length()>1){
					if(upCount.length()>2){
						bgl.setBackgroundDrawable(haveUp3);
					}else bgl.setBackgroundDrawable(haveUp2);
				}else bgl.setBackgroundDrawable(haveUp);
			} else {
				upTev.setVisibility(View.INVISIBLE);
				bgl.setBackgroundDrawable(noUp);
			}

		}
		return convertView;
	}

	/**
	 * get portrait bmp.
	 * 
	 * @param status
	 * @param hasPlace
	 *            if has a place with status
	 * @return portrait bmp.
	 */
	protected Bitmap getUserPhoto(final Status status, final boolean hasPlace) {
		// hasPlace is not used here; the portrait is whatever bitmap the user record already
		// holds.
		UserConcise userConcise = status.getUser_concise();
		return userConcise == null ? null : userConcise.getProfile_image();

	}

	/**
	 * 
	 * @param status
	 *            status list
	 */
	public void setData(final Vector<Status> status) {
		// Null is ignored and the current data kept. Any other vector, empty included, replaces
		// the data and notifies the list.
		if (status != null) {
			this.mStatusData = status;

			this.notifyDataSetChanged();

		}
	}

	/**
	 * 设置用于搜索提示显示的关键字
	 * 
	 * @param searchKW
	 */
	public void setSearchTipKeyWord(String searchKW) {
		// Takes effect on the next getView; no refresh is triggered here, so visible rows keep
		// their old highlighting until the list redraws.
		keyword = searchKW;

	}
}
