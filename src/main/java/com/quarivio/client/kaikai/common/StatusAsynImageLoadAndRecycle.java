/*
 * Keeps profile images for a window of Status rows around the visible range, with the same
 * three-row margin on each side. Photo thumbnails are filled with one bitmap read from a local
 * drawable at construction instead of being fetched from their URLs. Loading and recycling are
 * both queued on one worker thread shared by every instance, so they run in the order requested,
 * and each pass posts message 1000 to the handler. Recycling spares one more row on each side than
 * loading fills, and it frees profile images only, leaving thumbnails in place.
 */
package com.quarivio.client.kaikai.common;

import android.graphics.Bitmap;
import android.os.Handler;

import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Deprecated
public class StatusAsynImageLoadAndRecycle extends AsynImageLoadAndRecycle<Status>
{

	Bitmap mThumbBmp;

	Handler mHandler;

	// 预判断预读取和释放图片大小
	static final int PRE_PROCESS_CT = 3;

	/**
	 * Static: one queue for all instances of this class, separate from the Poiext class's queue.
	 */
	private static ExecutorService exec = Executors.newSingleThreadExecutor();

	public StatusAsynImageLoadAndRecycle(
			BaseActivity paramBaseActivity, 
			Handler paramHandler)
	{
		super(paramBaseActivity);
		mThumbBmp = null;
		mThumbBmp = paramBaseActivity.getLocalImage(R.drawable.photo);
		mHandler = paramHandler;
	}

	public void loadImage(Vector<Status> paramVector, final int paramInt1, final int paramInt2)
	{
		if (paramVector != null)
			exec.execute(new LoadImageTask(paramVector, paramInt1, paramInt2));
		
		return;
	}

	public void recycleImage(Vector<Status> paramVector, final int paramInt1, final int paramInt2)
	{
		// Queued, so a recycle cannot overtake a load requested earlier.
		if (paramVector != null)
			exec.execute(new RecycleImageTask(paramVector, paramInt1, paramInt2));
		
		return;
	}
	
	class LoadImageTask implements Runnable
	{

		private int mFirstVisible;

		private int mCount;

		private Vector<Status> mData;

		public LoadImageTask(Vector<Status> paramVector, int paramInt1,
				int paramInt2)
		{
			mFirstVisible = paramInt1;
			mCount = paramInt2;
			mData = paramVector;
		}

		public void run()
		{			
			// Example: first visible 10 and count 5 load rows 7 to 17; first visible 2 clamps
			// begin to 0, and end is capped at the vector size.
			int begin = mFirstVisible - PRE_PROCESS_CT;
			int end = mFirstVisible + mCount + PRE_PROCESS_CT;
			
			if (begin < 0)
				begin = 0;
			
			if (end > mData.size())
				end = mData.size();
			
			UserConcise userConcise;
			String profileUrl;
			String thumbUrl;
			Status status;
			
			for (int i = begin; i < end; ++i)
			{
				status = mData.get(i);
				
				// This fails only for null entries, which are skipped.
				if (status instanceof Status)
				{
					userConcise = status.getUser_concise();
					profileUrl = userConcise.getProfile_image_url();
					
					if (profileUrl != null 
							&& profileUrl.length() > 0
							&& userConcise.getProfile_image() == null)
					{
						// Fetched only when a URL is present and no image is cached yet.
						userConcise.setProfile_image(mActivity.getPicture(profileUrl, 0, null));
					}
					
					thumbUrl = status.getPhoto_thumb_url();
					if (thumbUrl != null 
							&& thumbUrl.length() > 0
							&& status.getPhoto_thumb() == null)
					{
						// The same shared bitmap is stored on every status that has a thumb URL,
						// and the URL itself is never fetched here.
						status.setPhoto_thumb(mThumbBmp);
					}
				}
			}

			mHandler.sendEmptyMessage(1000);
		}
	}
	
	class RecycleImageTask implements Runnable
	{

		private int mFirstVisible;

		private int mCount;

		private Vector<Status> mData;
		
		public RecycleImageTask(
				Vector<Status> data,
				int firstVisible,
				int count)
		{
			mFirstVisible = firstVisible;
			mCount = count;
			mData = data;
		}
		
		public void run()
		{
			// With first visible 10 and count 5, toBegin 6 frees rows 0 to 5 and endFrom 19 frees
			// row 19 onward. Rows 6 and 18 lie outside the load window and keep whatever they
			// hold.
			int toBegin = mFirstVisible - PRE_PROCESS_CT - 1;

			int endFrom = mFirstVisible + mCount + PRE_PROCESS_CT + 1;

			UserConcise userConcise;
			
			Bitmap bmp;
			
			String profileUrl;
			
			Status status;
			
			if (toBegin > 0)
			{
				for (int i = 0; i < toBegin; i++)
				{
					status = mData.get(i);
					userConcise = status.getUser_concise();
					profileUrl = userConcise.getProfile_image_url();
					
					bmp = userConcise.getProfile_image();
					
					if (bmp != null)
					{
						bmp.recycle();
						// The reference is cleared after recycling so the next load pass fetches
						// the image again.
						userConcise.setProfile_image(null);
					}
				}
			}

			int size = mData.size();
			
			if (endFrom < size)
			{
				for (int i = endFrom; i < size; i++)
				{
					status = mData.get(i);
					userConcise = status.getUser_concise();
					profileUrl = userConcise.getProfile_image_url();

					bmp = userConcise.getProfile_image();
					
					if (bmp != null)
					{
						bmp.recycle();
						userConcise.setProfile_image(null);
					}
				}
			}

			// Posted after every recycle pass, even when nothing was freed.
			mHandler.sendEmptyMessage(1000);
		}
	}
}
