/*
 * Extends the status list adapter so that optional header rows come before its rows and an
 * optional more row follows them. The order is activity, coupon, around items, a title bar that
 * appears only when the base list has rows, the base rows, and finally more. Each setShow flag
 * decides whether a row is counted, and the matching set method builds that row's view and stores
 * the tag that StatusOnItemClickListener dispatches on. getCount, getItemViewType and
 * getViewByViewType must agree on this order, because the last one maps a list position back to a
 * base position by subtracting the shown headers.
 */
package com.quarivio.client.kaikai.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.vo.ActivityDetail;
import com.quarivio.client.kaikai.vo.AroundItem;

import java.util.Vector;

public class TipsHomeStatusListAdapter extends StatusListAdapter {
	
	/**
	 * Row types for the extra rows; getViewTypeCount reserves five types beyond the base adapter's
	 * for them.
	 */
	public static final int VIEW_TYPE_MORE = 2;
	public static final int VIEW_TYPE_ACTIVITY = 3;
	public static final int VIEW_TYPE_COUPON = 4;
	public static final int VIEW_TYPE_AROUND_ITEM = 5;
	public static final int VIEW_TYPE_TITLE_BAR = 6;
	
	private LayoutInflater mInflater;
	private boolean mShowMoreView;
	private View mMoreLayout;
	private boolean mShowActivity;
	private View mActivityLayout;
	private boolean mShowCoupon;
	private View mCouponLayout;
	private boolean mShowAroundItem;
	private View mAroundItemLayout;
	private View mTitleBarLayout;
	
	public TipsHomeStatusListAdapter(Context context) {
		super(context);
		
		mInflater = LayoutInflater.from(context);
		// The title bar is inflated once here and reused, with fixed header text.
		if (mTitleBarLayout == null) {
			mTitleBarLayout = mInflater.inflate(R.layout.place_home_bar, null);
			((TextView) mTitleBarLayout.findViewById(R.id.headbar_tv)).setText("附近点评");
		}
	}
	
	public void setShowActivity(boolean show) {
		mShowActivity = show;
	}
	
	/**
	 * Call this before the activity row is shown: until then its view is null. The ActivityDetail
	 * tag is what the click listener opens.
	 */
	public void setActivity(ActivityDetail actDetail) {
		if (mActivityLayout == null) {
			mActivityLayout = mInflater.inflate(R.layout.tip_activity, null);
		}
		((ImageView) mActivityLayout.findViewById(R.id.show_activity)).setImageBitmap(actDetail.getImage());
		mActivityLayout.setTag(actDetail);
	}
	
	public void setShowCoupon(boolean show) {
		mShowCoupon = show;
	}
	
	/**
	 * The layout is inflated on the first call and reused; later calls only rewrite the count
	 * text. The "coupon" tag makes a tap open the coupon screen.
	 */
	public void setCoupon(int couponNum) {
		if(mCouponLayout == null){
			mCouponLayout = mInflater.inflate(R.layout.inflater_groupon_or_coupon, null);
			((TextView) mCouponLayout.findViewById(R.id.coupon_or_groupon)).setText("惊喜");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("附近有").append(couponNum).append("惊喜");
		((TextView) mCouponLayout.findViewById(R.id.counts_nearby)).setText(sb.toString());
		mCouponLayout.setTag("coupon");
	}
	

	public void setShowAroundItem(boolean show) {
		mShowAroundItem = show;
	}
	
	public void setAroundItem(Vector<AroundItem> aroundItems) {
		if (mAroundItemLayout == null) {
			mAroundItemLayout = mInflater.inflate(R.layout.inflater_groupon_or_coupon, null);
			((TextView) mAroundItemLayout.findViewById(R.id.coupon_or_groupon)).setText("团购");
		}
		StringBuilder sb = new StringBuilder();
		sb.append("附近有");
		// Appends each item's count, a counter word and its label, with no separator between
		// items.
		for (AroundItem item : aroundItems) {
			sb.append(item.getCount()).append("个").append(item.getLabel());
		}
		((TextView) mAroundItemLayout.findViewById(R.id.counts_nearby)).setText(sb.toString());
		// The whole vector becomes the tag, so the click listener can tell one item type from
		// several.
		mAroundItemLayout.setTag(aroundItems);
	}
	
	public void setShowMoreView(boolean isShow) {
		mShowMoreView = isShow;
	}
	
	/**
	 * This view is returned as-is for the more row; the click listener hands its tap back only if
	 * its tag is "more".
	 */
	public void setMoreView(View moreView) {
		mMoreLayout = moreView;
	}
	
	/**
	 * The list is empty only when no header is flagged and the base list has no rows; the more row
	 * does not count.
	 */
	public boolean isEmpty() {
		boolean isEmpty = false;
		isEmpty |= mShowActivity;
		isEmpty |= mShowCoupon;
		isEmpty |= mShowAroundItem;
		isEmpty |= super.getCount() > 0;
		return !isEmpty;
	}
	
	
	/**
	 * Example: with activity and coupon shown, five base rows and more shown, the count is 1 + 1 +
	 * 1 (title bar) + 5 + 1 = 9.
	 */
	@Override
	public int getCount() {
		int count = 0;
		count += mShowActivity ? 1 : 0;
		count += mShowCoupon ? 1 : 0;
		count += mShowAroundItem ? 1 : 0;
		if (super.getCount() > 0) {
			count += 1;
			count += super.getCount();
		}
		return count + (mShowMoreView ? 1 : 0);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 5;
	}

	
	@Override
	public int getItemViewType(int position) {
		// position becomes 1-based; i counts the header rows passed so far
		position++;
		// Short-circuiting means i grows only for headers that are shown. Example with activity
		// and coupon shown and five base rows: position 3 becomes 4, i reaches 3 at the title bar,
		// and 4 <= 5 + 3, so base row 4 - 1 - 3 = 0 is used.
		int i = 0;
		if (mShowActivity && ++i == position) {
			return VIEW_TYPE_ACTIVITY;
		} else if (mShowCoupon && ++i == position) {
			return VIEW_TYPE_COUPON;
		} else if (mShowAroundItem && ++i == position) {
			return VIEW_TYPE_AROUND_ITEM;
		} else if (super.getCount() > 0 && ++i == position) {
			return VIEW_TYPE_TITLE_BAR;
		} else if (position <= super.getCount() + i) {
			return super.getItemViewType(position - 1 - i);
		} else {
			// Any position past the base rows is the more row.
			return VIEW_TYPE_MORE;
		}
	}

	@Override
	public long getItemId(int position) {
		// Ids are the list positions, not ids from the base adapter.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
        int type = getItemViewType(position);
        return getViewByViewType(position, convertView, parent, v, type);
	}

	private View getViewByViewType(int position, View convertView, ViewGroup parent, View v, int type) {
		switch (type) {
        case VIEW_TYPE_MORE:
                v = mMoreLayout;
                break;
        case VIEW_TYPE_ACTIVITY:
        	v = mActivityLayout;
        	break;
        case VIEW_TYPE_COUPON:
        	v = mCouponLayout;
        	break;
        case VIEW_TYPE_AROUND_ITEM:
        	v = mAroundItemLayout;
        	break;
        case VIEW_TYPE_TITLE_BAR:
        	v = mTitleBarLayout;
        	break;
        // Same subtraction as in getItemViewType: the shown headers plus one for the title bar,
        // which is always present when a base row is reached. Position 3 with two headers gives
        // base row 0.
        default:
        	int index = 0;
        	index += mShowActivity ? 1 : 0;
        	index += mShowCoupon ? 1 : 0;
        	index += mShowAroundItem ? 1 : 0;
        	index++;
                // Only base rows receive convertView; header rows always return their single
                // stored view.
                v = super.getView(position - index, convertView, parent);
                break;
        }
		return v;
	}
}
