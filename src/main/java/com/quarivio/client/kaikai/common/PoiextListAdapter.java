/*
 * Binds each Poiext in a vector to one row inflated from a layout. Each row shows its message,
 * source name, relative creation time, a bitmap or a shared placeholder, and a clickable Poi name.
 * The row count comes from a size cached in notifyDataSetChanged, which setData calls, so changes
 * made to the vector in place show only after notifyDataSetChanged runs. Tapping a name reads the
 * Poiext stored in that view's tag and starts the place-detail activity that IntentUtil builds
 * from its id, name and address.
 */
package com.quarivio.client.kaikai.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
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
import com.quarivio.client.kaikai.vo.External;
import com.quarivio.client.kaikai.vo.Poiext;

import java.util.Vector;

public class PoiextListAdapter extends BaseAdapter
{
	
	// the activity from which context layout-inflater get getted
	protected Activity mActivity;

	// the inflater used in inflate view from xml
	private LayoutInflater mInflater;
	
	// the name to display
	private String mPoiName;
	
	/**
	 * One Drawable instance shared by every row that has no bitmap.
	 */
	private Drawable mPlaceHolderImage;

	// the data holder reference
	private Vector<Poiext> mData;

	// the checking size of data
	private int mDataSize;
	
	/**
	 * These view fields, together with mPoiext and mPoiName, are scratch references reassigned on
	 * each getView call, so they hold only the most recently bound row.
	 */
	private TextView mPoiextMessageView;
	
	private TextView mPoiextSourceV;
	
	private TextView mPoiextTimeV;
	
	private Poiext mPoiext;
	
	private ImageView mPoiextHaveImageView;
	
	private TextView mPoiNameView;
	
	private View.OnClickListener mPoiNameLsn;

	public void setData(Vector<Poiext> paramVector)
	{
		mData = paramVector;
		notifyDataSetChanged();
	}

	public PoiextListAdapter(Activity paramActivity)
	{
		mActivity = paramActivity;
		mInflater = LayoutInflater.from(paramActivity);
		mPlaceHolderImage = mActivity.getResources().getDrawable(R.drawable.preview_placeholder);
		
		// One listener is shared by all name views, and it relies on each view's tag to know which
		// row was tapped.
		mPoiNameLsn = new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				Object object = v.getTag();
				
				// A null tag, which rows without a Poi name get, fails this check, so tapping such
				// a row does nothing; an empty id also does nothing.
				if (object instanceof Poiext)
				{
					Poiext poiext = (Poiext) object;
					String poiId = poiext.getPoi_id();
					if (!TextUtils.isEmpty(poiId))
					{
						String poiName = poiext.getPoi_name();
						String poiAddress = poiext.getPoi_address();
						
						Intent intent = IntentUtil.newToPlaceDetailActivityIntent(mActivity, 
								poiId, 
								poiName, 
								poiAddress);
						mActivity.startActivity(intent);
					}
				}
			}
		};
	}

	@Override
	public void notifyDataSetChanged()
	{
		// Caches the size so getCount matches what was last announced. For example, adding items
		// to the vector without calling this leaves getCount at the old value.
		if (mData != null)
			mDataSize = mData.size();
		else
			mDataSize = 0;
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getItemViewType(int paramInt)
	{
		return 1;
	}

	@Override
	public int getCount()
	{
		return mDataSize;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;
	}

	@Override
	public boolean isEmpty()
	{
		// Reports non-empty even when getCount is 0.
		return false;
	}

	@Override
	public boolean isEnabled(int paramInt)
	{
		return true;
	}

	@Override
	public Object getItem(int paramInt)
	{
		// The index is bounded by getCount, which is 0 whenever mData is null.
		return mData.get(paramInt);
	}

	@Override
	public long getItemId(int paramInt)
	{
		// The id follows the position, so ids shift when the data changes, and hasStableIds
		// reports false.
		return paramInt;
	}

	@Override
	public boolean hasStableIds()
	{
		return false;
	}

	@Override
	public View getView(int paramInt, View convertView, ViewGroup paramViewGroup)
	{
		// Reuses the recycled row when one is given, but the child views are looked up again on
		// every call because no holder is attached.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.inflater_poiext, null);
		
		mPoiextMessageView = (TextView) convertView.findViewById(R.id.poiext_message);
		mPoiextHaveImageView = (ImageView) convertView.findViewById(R.id.poiext_have_image);
		mPoiNameView = (TextView) convertView.findViewById(R.id.poi_name);
		mPoiNameView.setOnClickListener(mPoiNameLsn);
		mPoiextSourceV = (TextView) convertView.findViewById(R.id.poiext_source);
		mPoiextTimeV = (TextView) convertView.findViewById(R.id.poiext_time);
		
		mPoiext = (Poiext) getItem(paramInt);
		
		if (mPoiext != null)
		{
			mPoiextMessageView.setTag(mPoiext);
			mPoiextMessageView.setText(mPoiext.getMessage());
			
			External external = mPoiext.getExternal();
			
			Bitmap bmp = null;
			
			if (external != null)
			{
				bmp = external.getImageBitMap();
				// The label is the comefrom string, a colon and the source name; rows without an
				// External get an empty source.
				mPoiextSourceV.setText(mActivity.getString(R.string.comefrom) + ": " + external.getName());
			}
			else
				mPoiextSourceV.setText("");
			
			// The bitmap is null when loading has not reached this row, or when recycling cleared
			// it.
			if (bmp == null)
				mPoiextHaveImageView.setImageDrawable(mPlaceHolderImage);
			else
				mPoiextHaveImageView.setImageBitmap(bmp);
						
			mPoiName = mPoiext.getPoi_name();
			if (!TextUtils.isEmpty(mPoiName))
			{
				SpannableString atPoiName = new SpannableString(mPoiName);
				// The tag is what the shared listener reads to find the tapped row.
				mPoiNameView.setTag(mPoiext);
				mPoiNameView.setText(atPoiName);
			}
			else
			{
				mPoiNameView.setTag(null);
				mPoiNameView.setText("");
			}
			
			String createTime = mPoiext.getCreate_at();
			// Prefixed with a separator and the offset that SomeUtil computes.
			if (!TextUtils.isEmpty(createTime))
				mPoiextTimeV.setText(" | " + SomeUtil.getTimeOffset(createTime));
		}

		return convertView;
	}
}
