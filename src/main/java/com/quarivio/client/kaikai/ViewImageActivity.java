/*
 * Displays one image downloaded from the URL passed in EXTRA_IMAGE_URL, with zoom buttons and
 * drag-to-pan. onCreate builds the handler and views, then starts LoadImageTask on a background
 * thread. The task fetches and decodes the bytes, records the source size and bounds, and sends
 * message 10; the handler answers it by placing the bitmap or showing the empty view. Zooming and
 * panning both modify the single shared mMatrix, and mRectF2 tracks the displayed bounds so the
 * zoom limits can be checked.
 */
package com.quarivio.client.kaikai;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.util.Network;

public class ViewImageActivity extends BaseActivity {

	private String mImageUrl;

	private Bitmap mBmp;
	private ImageView mImageView;
	private Matrix mMatrix;
	private Display mDisplay;

	View mEmptyView;

	View mTopProgressView;
	
	private int mSourceWidth;
	private int mSourceHeight;

	/**
	 * These zoom limits are in displayed pixels. Zoom in stops once the height reaches 1080 or the
	 * width reaches 1920, and zoom out stops once both are at or below 180 and 240.
	 */
	private static final int MIN_WIDTH = 240;
	private static final int MIN_HEIGHT = 180;
	private static final int MAX_WIDTH = 1920;
	private static final int MAX_HEIGHT = 1080;
	private static final float INTERVAL = .1f;

	/**
	 * mRectF holds the bitmap's own bounds (0, 0, width, height). mRectF2 is that rect mapped
	 * through mMatrix after each zoom, which gives the displayed size the limits are checked
	 * against.
	 */
	RectF mRectF = new RectF();
	RectF mRectF2 = new RectF();
	int mCurrentWidth;
	int mCurrentHeight;

	public static final String EXTRA_IMAGE_URL = "com.quarivio.client.kaikai.imageUrl";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.view_image);

		/**
		 * ViewImage 隐藏 更多
		 */
		View vMore = findViewById(R.id.topbar_b_2);
		vMore.setVisibility(View.GONE);

		mImageUrl = getIntent().getStringExtra(EXTRA_IMAGE_URL);

		// An absent extra becomes an empty string, so the download call gets a non-null URL.
		if (mImageUrl == null)
			mImageUrl = "";

		mDisplay = getWindowManager().getDefaultDisplay();

		initHandler();

		// initViews creates mMatrix and finds the views the handler uses, so it must run before
		// the load thread can post its result.
		initViews();

		(new Thread(new LoadImageTask())).start();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:
					if (mBmp == null) {
						mEmptyView.setVisibility(View.VISIBLE);
					} else {
						mEmptyView.setVisibility(View.GONE);
						/**
						 * Offset the image relative to the display.
						 */
						mMatrix.preTranslate(-(mSourceWidth - mDisplay.getWidth()) / 2f, 0);
						mMatrix.preTranslate(0, -(mSourceHeight - mDisplay.getHeight()) / 4f);
						mImageView.setImageMatrix(mMatrix);
					}

					// This runs for both outcomes; with a null bitmap the view is cleared and only
					// the empty view shows.
					mImageView.setImageBitmap(mBmp);
					mTopProgressView.setVisibility(View.INVISIBLE);

					break;
				}
			}
		};
	}

	private void initViews() {
		/**
		 * progress
		 */
		mTopProgressView = findViewById(R.id.topbar_progress);

		/*
		 * Cancel
		 */
		View mCancelButton = findViewById(R.id.topbar_b_1);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mEmptyView = findViewById(R.id.empty);

		mImageView = (ImageView) findViewById(R.id.image);

		ZoomControls zoom = (ZoomControls) findViewById(R.id.zoom);
		zoom.setZoomSpeed(1);
		zoom.setOnZoomInClickListener(new View.OnClickListener() {

			private float mScale = 1f;

			@Override
			public void onClick(View v) {
				if (mRectF2.bottom - mRectF2.top < MAX_HEIGHT && mRectF2.right - mRectF2.left < MAX_WIDTH) {
					// The scale is reset before each step, so every click multiplies the current
					// matrix by 1.1 about the origin. Before a bitmap loads both rects are empty,
					// so this check passes while the zoom-out check fails.
					mScale = 1f;
					mScale += INTERVAL;
					mMatrix.postScale(mScale, mScale);
					// This maps the original bounds through the full matrix, giving the new
					// displayed size for the next limit check.
					mMatrix.mapRect(mRectF2, mRectF);
					mImageView.setImageMatrix(mMatrix);
				}
			}
		});

		zoom.setOnZoomOutClickListener(new View.OnClickListener() {

			private float mScale = 1f;

			@Override
			public void onClick(View v) {
				if (mRectF2.bottom - mRectF2.top > MIN_HEIGHT || mRectF2.right - mRectF2.left > MIN_WIDTH) {
					mScale = 1;
					// Each click multiplies by 0.9, and zooming continues while either dimension
					// still exceeds its minimum.
					mScale -= INTERVAL;
					mMatrix.postScale(mScale, mScale);
					mMatrix.mapRect(mRectF2, mRectF);
					mImageView.setImageMatrix(mMatrix);
				}
			}
		});

		mMatrix = new Matrix();

	}

	/**
	 * Each move translates by the finger's displacement since the last event, recorded first at
	 * ACTION_DOWN. The translation is applied after the existing scaling, so the image follows the
	 * finger at any zoom.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			float currentX = event.getX();
			float currentY = event.getY();
			float translationX = currentX - mLastX;
			float translationY = currentY - mLastY;
			mLastX = event.getX();
			mLastY = event.getY();

			mMatrix.postTranslate(translationX, translationY);
			mImageView.setImageMatrix(mMatrix);
			return true;
		} else if (action == MotionEvent.ACTION_DOWN) {
			mLastX = event.getX();
			mLastY = event.getY();
		}

		return false;
	}

	private float mLastX;
	private float mLastY;

	/**
	 * This runs off the UI thread: it only sets fields and sends message 10, and leaves all view
	 * changes to the handler. Missing or empty data, or a null decode result, leaves mBmp null.
	 */
	class LoadImageTask implements Runnable {
		
		@Override
		public void run() {
			byte[] b = null;
			b = Network.getNetwork(getApplicationContext()).httpGetUrlAsByte(mImageUrl);
			
			if (b == null || b.length == 0)
				mBmp = null;
			else {
				mBmp = ImageProcess2.safeLoadBitmap(b);
			}

			if (mBmp != null) {
				mSourceWidth = mBmp.getWidth();
				mSourceHeight = mBmp.getHeight();

				mRectF.left = 0;
				mRectF.top = 0;
				mRectF.bottom = mSourceHeight;
				mRectF.right = mSourceWidth;
				mRectF2.set(mRectF);
			}

			sendMessage(10, null);
		}
	};

}
