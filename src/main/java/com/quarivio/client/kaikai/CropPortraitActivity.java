/*
 * Lets the user rotate a cached portrait photo and choose a square region, then stores the cropped
 * square in the cache under CROPED_PORTRAIT_PHOTO_NAME and closes. onCreate decodes the cached
 * bytes into originalBmp. startCrop and CropPhoto.prepareCrop post runnables to mHandler that
 * first show the bitmap and then add the crop frame, and onSaveClicked turns the frame into a new
 * bitmap. Both the save path and the back path set MyPortraitActivity.isBackFromCropActivity
 * before returning, and the back path also deletes any cached crop result.
 */
package com.quarivio.client.kaikai;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.util.BitmapUtil;
import com.quarivio.client.kaikai.view.CropImageView;
import com.quarivio.client.kaikai.view.HighlightView;

public class CropPortraitActivity extends Activity {

	/**
	 * Cache key for the saved crop; onBackPressed deletes the entry stored under the same key.
	 */
	public static final String CROPED_PORTRAIT_PHOTO_NAME = "CROPED_PORTRAIT_PHOTO";
	
	private View topBarView;
	private View topBack;
	
	private CropImageView mImageView;

	private View btnLRotate;
	private View btnRRotate;
	private View btnOriginal;
	private View btnSave;
	private View btnCancel;

	private boolean isRotating;
	public boolean mSaving;
	private CropPhoto cropPhoto = new CropPhoto();

	/**
	 * Holds the photo, then the rotated copy, then the crop result. onDestroy here does not
	 * recycle it, so the save and back paths do.
	 */
	private Bitmap originalBmp;
	private Handler mHandler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		
		loadImageFromCache();
		
		initUiComponent();

		if (originalBmp != null) {
			startCrop();
		} else{
			Toast.makeText(this, "获取照片失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Decodes the cached bytes directly, and a missing or empty entry leaves originalBmp null,
	 * which makes onCreate show a failure toast. An OutOfMemoryError calls finish(), which only
	 * schedules the close, so onCreate still runs through to its null check.
	 */
	private void loadImageFromCache() {
		byte[] originalImageData = BitmapUtil
				.loadBytesDataFromCache("ORIGINAL_PORTRAIT_PHOTO");
		if (originalImageData != null && originalImageData.length > 0) {
			try {
				originalBmp = BitmapFactory.decodeByteArray(originalImageData,
						0, originalImageData.length);
			} catch (OutOfMemoryError e) {
				if (originalBmp != null){
					originalBmp.recycle();
					originalBmp = null;
				}
				finish();
			}
		}
	}
	//initial ui
	private void initUiComponent(){
		topBarView = findViewById(R.id.top_bar);
		//progressbar
		ProgressBar pb = (ProgressBar) topBarView.findViewById(R.id.topbar_progress);
		pb.setVisibility(View.GONE);
		
		//modify the function name
		TextView functionName = (TextView) topBarView.findViewById(R.id.function_name);
		functionName.setText("图片处理");
		
		//back
		topBack = topBarView.findViewById(R.id.normal_topbar_back);
		topBack.setClickable(true);
		topBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				//闯将过程中保存的croppedimage也随之删除
				CropPortraitActivity.this.onBackPressed();
			}
		});
		
		mImageView = (CropImageView) findViewById(R.id.image);
		
		btnLRotate = (View)findViewById(R.id.crop_rotate_left);
		btnRRotate = (View)findViewById(R.id.crop_rotate_right);
		btnOriginal = (View)findViewById(R.id.crop_original);
		// The original-image button is hidden, and its listener below only shows a toast.
		btnOriginal.setVisibility(View.GONE);
		btnSave = (View)findViewById(R.id.crop_save);
		((TextView)btnSave.findViewById(R.id.crop_save_txtv)).setText("保存");
		((ImageView)btnSave.findViewById(R.id.crop_save_imgv)).setImageResource(R.drawable.protrait_btn_upload);
		
		btnCancel = (View)findViewById(R.id.crop_cancel);
		
		btnLRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CropPortraitActivity.this.onRotateClicked(-90);
			}
		});

		btnRRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CropPortraitActivity.this.onRotateClicked(90);
			}
		});

		btnOriginal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(CropPortraitActivity.this, "原图", Toast.LENGTH_SHORT).show();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CropPortraitActivity.this.mSaving) {
					CropPortraitActivity.this.onSaveClicked();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CropPortraitActivity.this.onBackPressed();
			}
		});
	}

	private void startCrop() {
		if (isFinishing()) {
			return;
		}

		// Runs before the runnable posted by prepareCrop, so the frame is sized against the bitmap
		// already in the view.
		mHandler.post(new Runnable() {
			public void run() {
				mImageView.setImageBitmapResetBase(originalBmp, true);
				if (mImageView.getScale() == 1F) {
					mImageView.center(true, true);
				}
			}
		});
		cropPhoto.prepareCrop();

	}

	/**
	 * Returns b unchanged for 0 degrees, a null bitmap, or an OutOfMemoryError. Otherwise it
	 * recycles b once a distinct rotated bitmap exists.
	 */
	private Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2,
					(float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), m, true);
				if (b != b2) {
					b.recycle();
					System.gc();
					b = b2;
				}
			} catch (OutOfMemoryError ex) {
				// 我们已经有原始位图，只是没有成功的转换而已，所以我们将继续。
			}
		}
		return b;
	}

	private void rotateAndRecrop(int degree) {
		// Clearing frames first leaves exactly one frame after startCrop, which prepareCrop
		// requires before it updates mCrop.
		mImageView.mHighlightViews.clear();
		originalBmp = rotate(originalBmp, degree);
		if (originalBmp != null) {
			mImageView.clear();
			startCrop();
		} else{
			Toast.makeText(this, "originalBmp为null", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onBackPressed() {
		mImageView.clear();
		mImageView.mHighlightViews.clear();

		if (originalBmp != null){
			originalBmp.recycle();
			originalBmp = null;
		}
		finish();
		// finish() only schedules the close, so setting the flag and deleting the cache entry
		// afterwards still happen in this call.
		MyPortraitActivity.isBackFromCropActivity = true;
		//删除缓存中的裁剪结果
		BitmapUtil.deleteFileInCache(CROPED_PORTRAIT_PHOTO_NAME);
	}

	private void onRotateClicked(int degree) {
		if (!isRotating) {
			isRotating = true;
			rotateAndRecrop(degree);
			isRotating = false;
		}
	}

	/**
	 * Ignores the tap when no frame exists. On success the crop bytes stay in the cache and the
	 * bitmap is recycled; if the write fails, the crop bitmap stays in originalBmp. Either way the
	 * screen closes and the flag is set, and unlike the back path nothing is deleted.
	 */
	private void onSaveClicked() {
		if (mImageView.mHighlightViews.size() > 0) {
			mSaving = true;
			mImageView.setTouchEnable(false);
			//执行裁图操作，取出要裁中的区域
			originalBmp = cropPhoto.doCrop();
			//存入本地缓存，供下一页面使用
			if (originalBmp != null){
				boolean isSaved = BitmapUtil.saveBytesDataToCache(
						BitmapUtil.bitmapToByteArray(originalBmp), CROPED_PORTRAIT_PHOTO_NAME);
				if (isSaved){
					mClear();
				} else{
					Toast.makeText(CropPortraitActivity.this, "cropedBmpData保存到cache失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			
			mSaving = false;
			mImageView.setTouchEnable(true);
			finish();
			MyPortraitActivity.isBackFromCropActivity = true;
		}
	}
	
	private void mClear(){
		mImageView.clear();
		mImageView.mHighlightViews.clear();
		if (originalBmp != null){
			originalBmp.recycle();
			originalBmp = null;
		}
	}

	// broken out into separate function so it can be reused for all crop attempts
	private class CropPhoto {

		private Matrix mImageMatrix;

		private HighlightView mCrop;

		/**
		 * The frame starts as the largest centred square: a 600x900 bitmap gives side 600, x = 0
		 * and y = (900-600)/2 = 150. setup's last argument is densityDpi/160, which is 1.5 at 240
		 * dpi.
		 */
		private void addCropRectView() {

			HighlightView hv = new HighlightView(mImageView);

			int width = originalBmp.getWidth();
			int height = originalBmp.getHeight();

			Rect imageRect = new Rect(0, 0, width, height);

			//计算出裁剪框中的初始化值，是图片中最大正方形的那样大小
			int cropWidth, cropHeight;
			if (width > height){
				cropHeight = height;
				cropWidth = height;
			} else{
				cropHeight = width;
				cropWidth = width;
			}
			int x = (width - cropWidth) / 2;
			int y = (height - cropHeight) / 2;
			RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
			
			hv.setup(mImageMatrix, imageRect, cropRect, false, true, getResources()
					.getDisplayMetrics().densityDpi / 160.0f );
			
			mImageView.add(hv);

		}

		public void prepareCrop() {
			mImageMatrix = mImageView.getImageMatrix();
			mHandler.post(new Runnable() {

				public void run() {
					addCropRectView();

					mImageView.invalidate();
					// mCrop changes only when exactly one frame exists.
					if (mImageView.mHighlightViews.size() == 1) {
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}
				}
			});
		}

		// Interactive way of cropping.
		public Bitmap doCrop() {
			// Returns null if no frame was selected. The output side is the larger of the crop
			// rectangle's width and height, so a 200x320 selection becomes 320x320 with the region
			// scaled to fill it. After an OutOfMemoryError it recycles the source, finishes, and
			// returns whatever bitmap was already allocated.
			Bitmap croppedImage = null;
			try {
				// 找出活动裁剪框，并获取位图
				if (mCrop == null) {
					return null;
				}
				
				Rect r = mCrop.getCropRect();
				int width = r.width();
				int height = r.height();
				
				//make image square
				int outWidth;
				int outHeight;
				if (width > height){
					outWidth = width;
					outHeight = width;
				} else if (width < height){
					outWidth = height;
					outHeight = height;
				} else {
					outWidth = width;
					outHeight = height;
				}
				
				croppedImage = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.RGB_565);
				// 让我们在上面画画
				Canvas canvas = new Canvas(croppedImage);
				// 把原图中要裁减部分，画到背景上
				Rect dstRect = new Rect(0, 0, outWidth, outHeight);
				canvas.drawBitmap(originalBmp, r, dstRect, null);

			} catch (OutOfMemoryError e) {
				if (originalBmp != null){
					originalBmp.recycle();
					originalBmp = null;
				}
				finish();
			}
			return croppedImage;
		}
	}
}
