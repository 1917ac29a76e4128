/*
 * Lets the user rotate a cached photo and pick a square region of it, then stores the cropped
 * result in the cache and opens FilterActivity. onCreate decodes the photo into originalBmp, wires
 * the buttons and calls startCrop. startCrop and CropPhoto.prepareCrop each post a runnable to
 * mHandler, so the bitmap is placed in mImageView before the crop frame is built from its size.
 * Rotation replaces originalBmp and rebuilds the frame, and saving turns the frame's rectangle
 * into a new square bitmap. The back, original and save paths recycle originalBmp and set it to
 * null before finish().
 */
package com.quarivio.client.kaikai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.util.BitmapUtil;
import com.quarivio.client.kaikai.view.CropImageView;
import com.quarivio.client.kaikai.view.HighlightView;

public class CropActivity extends Activity {
	
	private View topBarView;
	private View topBack;
	
	private CropImageView mImageView;

	private View btnLRotate;
	private View btnRRotate;
	private View btnOriginal;
	private View btnSave;
	private View btnCancel;

	private boolean isRotating;
	/**
	 * Set only while onSaveClicked runs; the save button's listener skips the call while it is
	 * true.
	 */
	public boolean mSaving;
	private CropPhoto cropPhoto = new CropPhoto();

	/**
	 * The one bitmap that is shown and cropped. rotate swaps in a new one and onSaveClicked
	 * replaces it with the crop result, so whichever is current is the one the exit paths recycle.
	 */
	private Bitmap originalBmp;
	/**
	 * Created on the UI thread in the field initializer, so the runnables posted to it run on that
	 * thread in the order they were posted.
	 */
	private Handler mHandler = new Handler();

	// 跳转过来的页面
	// 1--checkinActivity
	// 2--ShoutActivity
	private int fromWhere;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cropimage);
		
		//获取跳转过来的页面
		fromWhere = getIntent().getIntExtra("com.quarivio.client.kaikai.intentfrom", 0);

		// Must run before startCrop, because startCrop and the crop frame both read originalBmp.
		loadImageFromCache();
		
		initUiComponent();

		// finish() inside loadImageFromCache only schedules the close, so execution still reaches
		// here. A null bitmap after an OutOfMemoryError or a failed decode leads to the toast
		// instead of a crop.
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
		if (originalBmp != null){
			originalBmp.recycle();
		}
	}

	/**
	 * The cached bytes only gate the load and are logged; the bitmap itself is decoded from the
	 * file path under external storage. If the cache entry is null or empty, originalBmp stays
	 * null.
	 */
	private void loadImageFromCache() {
		byte[] originalImageData = BitmapUtil
				.loadBytesDataFromCache("ORIGINAL_IMAGE");
		if (originalImageData != null && originalImageData.length > 0) {
			Log.i("Test", "【loadImageFromCache】originalImageData = "
					+ originalImageData.length);
			try {
				String pathName = Environment.getExternalStorageDirectory()
						+ "/kaikai/ORIGINAL_IMAGE";
				originalBmp = BitmapFactory.decodeFile(pathName);

				Log.i("Test", "【loadImageFromCache】originalBmp = "
						+ BitmapUtil.bitmapToByteArray(originalBmp).length);
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError during decoding or logging frees any bitmap already created
				// and closes the screen.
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
				CropActivity.this.onBackPressed();
			}
		});
		
		mImageView = (CropImageView) findViewById(R.id.image);
		
		btnLRotate = (View)findViewById(R.id.crop_rotate_left);
		btnRRotate = (View)findViewById(R.id.crop_rotate_right);
		btnOriginal = (View)findViewById(R.id.crop_original);
		btnSave = (View)findViewById(R.id.crop_save);
		btnCancel = (View)findViewById(R.id.crop_cancel);
		
		btnLRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CropActivity.this.onRotateClicked(-90);
			}
		});

		btnRRotate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CropActivity.this.onRotateClicked(90);
			}
		});

		btnOriginal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CropActivity.this.onSrcClicked();
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CropActivity.this.mSaving) {
					CropActivity.this.onSaveClicked();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CropActivity.this.onBackPressed();
			}
		});
	}

	private void startCrop() {
		if (isFinishing()) {
			return;
		}

		// This runnable runs before the one posted by prepareCrop, so the view already holds the
		// new bitmap when addCropRectView adds a frame to it.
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
	 * Rotates about the bitmap's centre into a new bitmap and recycles the source. Returns b
	 * unchanged when degrees is 0, when b is null, or when the allocation fails with
	 * OutOfMemoryError.
	 */
	private Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0 && b != null) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2,
					(float) b.getHeight() / 2);
			try {
				Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(),
						b.getHeight(), m, true);
				// createBitmap may return the same object, and that object must not be recycled.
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
		// Old frames are removed first, so that after startCrop exactly one frame exists and
		// prepareCrop can pick it as mCrop.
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
		// Writes 1 into the static field of the screen chosen by fromWhere; onSrcClicked writes 2
		// instead. Any other fromWhere value writes nothing.
		if (fromWhere == 1){
			CheckinActivity.RESUME_FROM_WHICH = 1;
		} else if (fromWhere == 2){
			ShoutAcivity.RESUME_FROM_WHICH = 1;
		}
		
		if (originalBmp != null){
			originalBmp.recycle();
			originalBmp = null;
		}
		finish();
	}
	
	private void onSrcClicked(){
		mImageView.clear();
		mImageView.mHighlightViews.clear();
		if (fromWhere == 1){
			CheckinActivity.RESUME_FROM_WHICH = 2;
		} else if (fromWhere == 2){
			ShoutAcivity.RESUME_FROM_WHICH = 2;
		}
		
		if (originalBmp != null){
			originalBmp.recycle();
			originalBmp = null;
		}
		finish();
	}

	private void onRotateClicked(int degree) {
		if (!isRotating) {
			isRotating = true;
			rotateAndRecrop(degree);
			isRotating = false;
		}
	}

	/**
	 * Does nothing when no frame exists yet. After doCrop, originalBmp holds the crop result, and
	 * mClear recycles it only after its bytes are stored. The screen finishes whether or not
	 * saving succeeded.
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
						BitmapUtil.bitmapToByteArray(originalBmp), "CROPED_IMAGE");
				if (isSaved){
					// The bytes are already in the cache, so the bitmap can be released before
					// FilterActivity starts. fromWhere is forwarded under the same extra key.
					mClear();
					//Intent，跳转到滤镜页面
					Intent intent = new Intent(CropActivity.this, FilterActivity.class);
					intent.putExtra("com.quarivio.client.kaikai.intentfrom", fromWhere);
					CropActivity.this.startActivity(intent);
				} else{
					Toast.makeText(CropActivity.this, "cropedBmpData保存到cache失败",
							Toast.LENGTH_SHORT).show();
				}
			}
			
			mSaving = false;
			mImageView.setTouchEnable(true);
			finish();
		}
	}
	
	/**
	 * Clears the view and its frames and recycles the current bitmap, leaving originalBmp null for
	 * onDestroy.
	 */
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
		 * Builds the initial frame as the largest centred square. For an 800x600 bitmap the side
		 * is 600, x = (800-600)/2 = 100 and y = 0, giving (100,0)-(700,600). The last setup
		 * argument is densityDpi/160, which is 2.0 at 320 dpi.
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
			// Runs after startCrop's runnable. mCrop is taken only if exactly one frame exists;
			// otherwise the previous mCrop stays.
			mHandler.post(new Runnable() {

				public void run() {
					addCropRectView();

					mImageView.invalidate();
					if (mImageView.mHighlightViews.size() == 1) {
						mCrop = mImageView.mHighlightViews.get(0);
						mCrop.setFocus(true);
					}
				}
			});
		}

		// Interactive way of cropping.
		public Bitmap doCrop() {
			// Returns null when no frame has been chosen. The output is a square whose side is the
			// longer side of the crop rectangle, and drawBitmap scales the source rectangle to
			// fill it: a 300x200 selection yields a 300x300 RGB_565 bitmap with the content
			// stretched vertically. On OutOfMemoryError the source bitmap is recycled, the screen
			// finishes, and whatever bitmap was already created is returned.
			Bitmap croppedImage = null;
			try {
				// 找出活动裁剪框，并获取位图
				if (mCrop == null) {
					return null;
				}
				
				Rect r = mCrop.getCropRect();
				int width = r.width();
				int height = r.height();
				Log.i("Test", "【doCrop】cropRect w=" + width + " h = " + height);
				Log.i("Test", "【doCrop】originalBmp w=" + originalBmp.getWidth() + " h = " + originalBmp.getHeight());
				Log.i("Test", "【doCrop】originalBmp = "
						+ BitmapUtil.bitmapToByteArray(originalBmp).length);
				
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
				
				// 用背景全黑的位图创造一个稍大的正方形。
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
