/*
 * Feeds comment rows to a ListView. setData stores the Vector, and the overridden
 * notifyDataSetChanged caches its size for getCount. getView fills one inflated row layout per
 * comment and tags the row, portrait and name views with that Comment. The one shared portrait
 * click listener reads the tag back and opens a friend-detail screen: the third-party one when the
 * commenter has a from value, the local one otherwise.
 */
package com.quarivio.client.kaikai.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Comment;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.Vector;

public class CommentListAdapter extends BaseAdapter {
	private Vector<Comment> mComments;
	private int mSize;
	/**
	 * Shown whenever a commenter has no decoded profile bitmap.
	 */
	private Drawable placeHolderDrawable;
	protected LayoutInflater mInfalter;
	protected Context mAtivity;
	/**
	 * A single listener shared by every portrait view; it works only from the clicked view's tag,
	 * so it needs no per-row state.
	 */
	private View.OnClickListener userLsn;
	public CommentListAdapter(Activity activity){
		placeHolderDrawable = activity.getResources().getDrawable(R.drawable.default_user_face_smaller);
		mInfalter = LayoutInflater.from(activity);
		mAtivity  = activity;
		
		
		
		userLsn = new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Object obj = v.getTag();
				// getView tags portraits with their Comment; any other tag makes the click do
				// nothing.
				if (obj instanceof Comment){
					Comment comment = (Comment) obj;
					UserConcise userConcise = comment.getUserConcise();
					if (userConcise != null){
						// A present, non-empty from value marks a third-party commenter. The
						// intent gets the str_id, the from id and name, the portrait URL and the
						// screen name, with each null turned into an empty string.
						if (comment.getUserConcise().getFrom() != null
							&& !"".equals(comment.getUserConcise().getFrom())) {
							String str_id = "";
							String portraitIcon = "";
							String screenName = "";
							if (userConcise != null) {
								str_id = userConcise.getStr_id();
								portraitIcon = userConcise.getProfile_image_url();
								screenName = userConcise.getScreen_name();
							}
							Intent intent = IntentUtil
									.newToThirdPartFriendDetailActivityIntent(
											mAtivity,
											str_id == null ? "" : str_id,
											comment.getUserConcise().getFrom().getId() == null ? "" : comment.getUserConcise().getFrom().getId(),
											portraitIcon ==  null ? "" : portraitIcon,
													screenName ==  null ? "" : screenName,
													comment.getUserConcise().getFrom().getName() == null ? "" : comment.getUserConcise().getFrom().getName());
							mAtivity.startActivity(intent);
						} else {
							// A local commenter opens the friend-detail screen only when their id
							// is non-empty; otherwise the click is ignored.
							String id = userConcise.getId();
							if (!TextUtils.isEmpty(id)) {
								String screenName = userConcise.getScreen_name();
								Intent intent = IntentUtil.newToFriendDetailActivityIntent(mAtivity, id, screenName);
								mAtivity.startActivity(intent);
							}
						}
					}
				}
				
			}
		};
	}
	
	/**
	 * Stores the list by reference and goes through the overridden notifyDataSetChanged so that
	 * mSize follows the new list; null gives zero rows.
	 */
	public void setData(Vector<Comment> comments){
		mComments = comments;
		notifyDataSetChanged();
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	@Override
	public int getCount() {
		return mSize;
	}
	
	/**
	 * Recomputes the cached count before observers are told. Items added straight to the Vector
	 * show up in getCount only after this runs.
	 */
	public void notifyDataSetChanged(){
		if (mComments == null){
			mSize = 0;
		} else {
			mSize = mComments.size();
		}
		super.notifyDataSetChanged();
	}
	
	/**
	 * Reads straight from the Vector, so the position must be below the size cached by the last
	 * notifyDataSetChanged.
	 */
	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every row uses the same layout (a single view type), so any recycled convertView can be
		// reused as it is.
		if (convertView == null){
			convertView = mInfalter.inflate(R.layout.inflater_comment_item, null);
		}
		ImageView commentUserPortraitView = (ImageView) convertView.findViewById(R.id.comment_user_portrait);
		commentUserPortraitView.setOnClickListener(userLsn);
		TextView commentUserNameView = (TextView) convertView.findViewById(R.id.comment_user_name);
		TextView commentContentView = (TextView) convertView.findViewById(R.id.comment_content);
		TextView commentTimeView = (TextView) convertView.findViewById(R.id.comment_time);
		Comment comment =(Comment) getItem(position);
		// Tags are reset on every bind, even to null, so a recycled row never keeps the previous
		// comment as its click target.
		convertView.setTag(comment);
		commentUserPortraitView.setTag(comment);
		commentUserNameView.setTag(comment);
		if (comment != null){
			UserConcise userConcise = comment.getUserConcise();
			if (userConcise != null){
				Bitmap bmp = userConcise.getProfile_image();
				commentUserNameView.setText(userConcise.getScreen_name());
				// Until the commenter's bitmap is set the placeholder shows; a later getView call
				// after it is set shows the real image.
				if (bmp == null){
					commentUserPortraitView.setImageDrawable(placeHolderDrawable);
				} else {
					commentUserPortraitView.setImageBitmap(userConcise.getProfile_image());
				}
			}
			commentContentView.setText((CharSequence) comment.getText());
			commentTimeView.setText(SomeUtil.getTimeOffset(comment.getCreate_at()));
		}
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

}
