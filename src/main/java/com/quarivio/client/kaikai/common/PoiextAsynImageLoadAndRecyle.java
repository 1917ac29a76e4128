/*
 * Keeps decoded bitmaps only for a window of list rows. The window runs from three rows before the
 * first visible row to three rows after the last, clamped to the vector's bounds. Loading fills in
 * bitmaps inside the window and recycling frees those outside it, so calling both with the same
 * first-visible index and count leaves only that window populated. Loads wait in a queue behind
 * earlier loads from every instance, while recycling finishes before its call returns, so a
 * recycle can run ahead of a load still waiting in the queue.
 */
package com.quarivio.client.kaikai.common;

import android.graphics.Bitmap;
import android.os.Handler;

import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.vo.External;
import com.quarivio.client.kaikai.vo.Poiext;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches Poiext image bitmaps around the visible list range on one worker thread shared by all
 * instances, frees the others on the calling (UI) thread, and sends message 1000 to the handler
 * after every pass.
 */
public class PoiextAsynImageLoadAndRecyle extends AsynImageLoadAndRecycle<Poiext>
{

	Bitmap mThumbBmp;

	Handler mHandler;

	// 预判断预读取和释放图片大小
	static final int PRE_PROCESS_CT = 3;

	private static ExecutorService exec = Executors.newSingleThreadExecutor();

	public PoiextAsynImageLoadAndRecyle(
			BaseActivity paramBaseActivity, 
			Handler paramHandler)
	{
		super(paramBaseActivity);
		mThumbBmp = null;
		mThumbBmp = paramBaseActivity.getLocalImage(R.drawable.photo);
		mHandler = paramHandler;
	}

	public void loadImage(Vector<Poiext> paramVector, final int paramInt1, final int paramInt2)
	{
		// A null vector is ignored: no task is queued and no handler message is sent.
		if (paramVector != null)
			exec.execute(new LoadImageTask(paramVector, paramInt1, paramInt2));
		
		return;
	}

	public void recycleImage(Vector<Poiext> paramVector, final int paramInt1, final int paramInt2)
	{
		// run() is called directly rather than queued, so the bitmaps outside the window are
		// recycled before this method returns.
		if (paramVector != null)
			new RecycleImageTask(paramVector, paramInt1, paramInt2).run();
		
		return;
	}
	
	class LoadImageTask implements Runnable
	{

		private int mFirstVisible;

		private int mCount;

		private Vector<Poiext> mData;

		public LoadImageTask(Vector<Poiext> paramVector, int paramInt1,
				int paramInt2)
		{
			mFirstVisible = paramInt1;
			mCount = paramInt2;
			mData = paramVector;
		}

		public void run()
		{
			
			// Example: first visible 10 and count 5 give begin 7 and end 18 (exclusive), so rows 7
			// to 17 load; first visible 1 gives begin -2, which is clamped to 0.
			int begin = mFirstVisible - PRE_PROCESS_CT;
			int end = mFirstVisible + mCount + PRE_PROCESS_CT;
			
			if (begin < 0)
				begin = 0;
			
			if (end > mData.size())
				end = mData.size();
			
			Poiext tempPoiext;
			External tempExternal;
			String imageUrl;
			
			for (int i = begin; i < end; ++i)
			{
				tempPoiext = mData.get(i);
				
				tempExternal = tempPoiext.getExternal();
				if (tempExternal == null)
					continue;
				imageUrl = tempExternal.getImage();
				// Entries with no External, no URL, an empty URL or a non-null getImageBitMap on
				// the Poiext are skipped.
				if (imageUrl != null
						&& imageUrl.length() > 0
						&& tempPoiext.getImageBitMap() == null)
				{
					// The fetch runs on the worker thread, and the result is stored on the
					// External, where RecycleImageTask and PoiextListAdapter read it.
					tempExternal.setImageBitMap(mActivity.getPicture(imageUrl, 0, null));
				}
			}

			// Sent once per pass, even if nothing was fetched.
			mHandler.sendEmptyMessage(1000);
		}
	}
	
	class RecycleImageTask implements Runnable
	{

		private int mFirstVisible;

		private int mCount;

		private Vector<Poiext> mData;
		
		public RecycleImageTask(
				Vector<Poiext> data,
				int firstVisible,
				int count)
		{
			mFirstVisible = firstVisible;
			mCount = count;
			mData = data;
		}
		
		public void run()
		{
			int toBegin = mFirstVisible - PRE_PROCESS_CT;

			int endFrom = mFirstVisible + mCount + PRE_PROCESS_CT;

			Poiext tempPoiext;
			
			External tempExternal;

			Bitmap bmp;
			
			// Frees rows 0 to toBegin-1. With first visible 10 that is rows 0 to 6, so it ends
			// exactly where the load window starts; toBegin <= 0 means no row precedes the window.
			if (toBegin > 0)
			{
				for (int i = 0; i < toBegin; i++)
				{
					tempPoiext = mData.get(i);
					tempExternal = tempPoiext.getExternal();
					if (tempExternal != null)
					{
						bmp = tempExternal.getImageBitMap();
						if (bmp != null)
						{
							// The reference is cleared after recycle() so that a later load sees
							// null and fetches again, and the adapter shows its placeholder
							// instead of the recycled bitmap.
							bmp.recycle();
							tempExternal.setImageBitMap(null);
						}
					}					
				}
			}

			int size = mData.size();
			
			// Frees rows from endFrom to the end; with first visible 10 and count 5 that is row 18
			// onward. The loop stops at size, so no clamp is needed.
			if (endFrom < size)
			{
				for (int i = endFrom; i < size; i++)
				{
					tempPoiext = mData.get(i);
					tempExternal = tempPoiext.getExternal();
					if (tempExternal != null)
					{
						bmp = tempExternal.getImageBitMap();
						if (bmp != null)
						{
							bmp.recycle();
							tempExternal.setImageBitMap(null);
						}
					}					
				}
			}

			mHandler.sendEmptyMessage(1000);
		}
	}
}
