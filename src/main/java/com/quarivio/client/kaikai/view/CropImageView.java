/*
 * Shows one bitmap through an image matrix that fits it to the view. Every crop box's mMatrix is
 * kept equal to that matrix, so the boxes map image coordinates onto the view. A touch goes to the
 * box hit on ACTION_DOWN, which then receives each move as a pixel delta from the previous event.
 */
package com.quarivio.client.kaikai.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * 裁剪用的图片视图：图片按比例适配到视图中央，上面画裁剪框（HighlightView），可拖动、拉伸。
 */
public class CropImageView extends ImageView {

	public ArrayList<HighlightView> mHighlightViews = new ArrayList<HighlightView>();

	private Bitmap mBitmap;
	private boolean mTouchEnable = true;
	private HighlightView mMotionHighlightView;
	private int mMotionEdge;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	/** Shows the bitmap fitted to the view (null shows none). */
	public void setImageBitmapResetBase(Bitmap bitmap, boolean resetSupp) {
		mBitmap = bitmap;
		setImageBitmap(bitmap);
		center(true, true);
	}

	/** Drops the bitmap, so the caller may recycle it. */
	public void clear() {
		setImageBitmapResetBase(null, true);
	}

	/** Zoom relative to the fitted size; this view does not zoom. */
	public float getScale() {
		return 1F;
	}

	/** Fits the bitmap to the view, centred, and moves the crop boxes along. */
	public void center(boolean horizontal, boolean vertical) {
		Matrix m = new Matrix();
		// Before layout the view size is 0 and the identity matrix is used; onLayout calls center
		// again once the size is known.
		if (mBitmap != null && getWidth() > 0 && getHeight() > 0) {
			// Fits the whole bitmap: a 1000x500 bitmap in a 480x800 view gives scale 0.48 and a
			// 480x240 image, shifted down by (800 − 240) / 2 = 280.
			float scale = Math.min((float) getWidth() / mBitmap.getWidth(),
					(float) getHeight() / mBitmap.getHeight());
			m.setScale(scale, scale);
			m.postTranslate((getWidth() - mBitmap.getWidth() * scale) / 2,
					(getHeight() - mBitmap.getHeight() * scale) / 2);
		}
		setImageMatrix(m);
		for (HighlightView hv : mHighlightViews) {
			hv.mMatrix.set(m);
			hv.invalidate();
		}
		invalidate();
	}

	public void add(HighlightView hv) {
		mHighlightViews.add(hv);
		// A box added later copies the current matrix, so it lines up with the image already
		// shown.
		hv.mMatrix.set(getImageMatrix());
		hv.invalidate();
		invalidate();
	}

	public void setTouchEnable(boolean enable) {
		mTouchEnable = enable;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			center(true, true);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (HighlightView hv : mHighlightViews) {
			hv.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mTouchEnable) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The first box, in the order they were added, whose hit is not GROW_NONE takes the
			// gesture.
			for (HighlightView hv : mHighlightViews) {
				int edge = hv.getHit(event.getX(), event.getY());
				if (edge != HighlightView.GROW_NONE) {
					mMotionEdge = edge;
					mMotionHighlightView = hv;
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mMotionHighlightView != null) {
				mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX,
						event.getY() - mLastY);
			}
			break;
		default:
			// UP, CANCEL and any other action end the drag.
			mMotionHighlightView = null;
			break;
		}
		// Stored after every event, DOWN included, so the first move's delta is measured from the
		// touch-down point.
		mLastX = event.getX();
		mLastY = event.getY();
		return true;
	}
}
