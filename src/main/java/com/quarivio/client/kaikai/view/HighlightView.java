package com.quarivio.client.kaikai.view;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * 裁剪框：在 CropImageView 上画出的可移动、可拉伸的选区。
 * The crop rectangle is kept in image coordinates; mMatrix maps it onto the view.
 */
public class HighlightView {

	static final int GROW_NONE = 1;
	static final int GROW_LEFT = 2;
	static final int GROW_RIGHT = 4;
	static final int GROW_TOP = 8;
	static final int GROW_BOTTOM = 16;
	static final int MOVE = 32;

	private static final float MIN_SIZE = 25f;

	private View mContext;
	Matrix mMatrix;
	private RectF mCropRect;
	private RectF mImageRect;
	private Rect mDrawRect;
	private boolean mCircle;
	private boolean mMaintainAspectRatio;
	private float mAspectRatio;
	private float mDensity;
	private boolean mFocus;
	private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mDimPaint = new Paint();

	public HighlightView(View context) {
		mContext = context;
	}

	/**
	 * @param densityScale densityDpi/160, scales the touch slop and the outline
	 */
	public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle,
			boolean maintainAspectRatio, float densityScale) {
		mMatrix = new Matrix(m);
		mImageRect = new RectF(imageRect);
		mCropRect = new RectF(cropRect);
		mCircle = circle;
		mMaintainAspectRatio = maintainAspectRatio;
		mAspectRatio = mCropRect.width() / mCropRect.height();
		mDensity = densityScale;
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(2f * densityScale);
		mOutlinePaint.setColor(0xFFFF8A00);
		mDimPaint.setColor(0x88000000);
		invalidate();
	}

	public void setFocus(boolean focus) {
		mFocus = focus;
	}

	/** The crop rectangle in image pixels. */
	public Rect getCropRect() {
		return new Rect((int) mCropRect.left, (int) mCropRect.top, (int) mCropRect.right,
				(int) mCropRect.bottom);
	}

	/** Recomputes the rectangle on the view after the crop or the matrix changed. */
	void invalidate() {
		RectF r = new RectF(mCropRect);
		mMatrix.mapRect(r);
		mDrawRect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
				Math.round(r.bottom));
	}

	void draw(Canvas canvas) {
		Rect r = mDrawRect;
		if (mFocus) {
			int w = mContext.getWidth(), h = mContext.getHeight();
			canvas.drawRect(0, 0, w, r.top, mDimPaint);
			canvas.drawRect(0, r.bottom, w, h, mDimPaint);
			canvas.drawRect(0, r.top, r.left, r.bottom, mDimPaint);
			canvas.drawRect(r.right, r.top, w, r.bottom, mDimPaint);
		}
		if (mCircle) {
			canvas.drawOval(new RectF(r), mOutlinePaint);
		} else {
			canvas.drawRect(r, mOutlinePaint);
		}
	}

	/** Which edges (or MOVE, or GROW_NONE) a touch at x, y on the view takes hold of. */
	int getHit(float x, float y) {
		Rect r = mDrawRect;
		float slop = 20f * mDensity;
		boolean inY = y >= r.top - slop && y < r.bottom + slop;
		boolean inX = x >= r.left - slop && x < r.right + slop;
		int edge = GROW_NONE;
		if (Math.abs(r.left - x) < slop && inY) edge |= GROW_LEFT;
		if (Math.abs(r.right - x) < slop && inY) edge |= GROW_RIGHT;
		if (Math.abs(r.top - y) < slop && inX) edge |= GROW_TOP;
		if (Math.abs(r.bottom - y) < slop && inX) edge |= GROW_BOTTOM;
		if (edge == GROW_NONE && r.contains((int) x, (int) y)) edge = MOVE;
		return edge;
	}

	/** Moves or resizes by a drag of dx, dy view pixels on the given edges. */
	void handleMotion(int edge, float dx, float dy) {
		if (mDrawRect.width() == 0 || mDrawRect.height() == 0) {
			return;
		}
		dx *= mCropRect.width() / mDrawRect.width();
		dy *= mCropRect.height() / mDrawRect.height();
		RectF r = new RectF(mCropRect);
		if (edge == MOVE) {
			r.offset(dx, dy);
		} else {
			dx = (edge & (GROW_LEFT | GROW_RIGHT)) == 0 ? 0 : ((edge & GROW_LEFT) != 0 ? -dx : dx);
			dy = (edge & (GROW_TOP | GROW_BOTTOM)) == 0 ? 0 : ((edge & GROW_TOP) != 0 ? -dy : dy);
			if (mMaintainAspectRatio) {
				if (dx != 0) {
					dy = dx / mAspectRatio;
				} else {
					dx = dy * mAspectRatio;
				}
			}
			// grows (or shrinks) on both sides around the centre
			r.inset(-dx, -dy);
			if (r.width() < MIN_SIZE || r.height() < MIN_SIZE
					|| r.width() > mImageRect.width() || r.height() > mImageRect.height()) {
				return;
			}
		}
		// keep it inside the image
		r.offset(Math.max(0, mImageRect.left - r.left) - Math.max(0, r.right - mImageRect.right),
				Math.max(0, mImageRect.top - r.top) - Math.max(0, r.bottom - mImageRect.bottom));
		mCropRect.set(r);
		invalidate();
		mContext.invalidate();
	}
}
