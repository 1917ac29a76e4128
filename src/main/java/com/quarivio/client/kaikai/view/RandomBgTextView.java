/*
 * Builds a wrapping row layout of clickable TextViews, one per string or CityCategorySub, placed
 * left to right and moved to a new row when the next word would pass the width stored by
 * onSizeChanged. Words are added through post, so the views appear on a later pass of the message
 * queue rather than during addWords. Each TextView carries a color tag from getColor by its index
 * and a tag holding either the text or the source object; clicks hand the view to
 * OnWordClickListener, which can read both tags. onMeasure and onLayout share the same wrapping
 * arithmetic and handle only as many children as objsList holds.
 */
package com.quarivio.client.kaikai.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.vo.CityCategorySub;

import java.util.ArrayList;
import java.util.List;

public class RandomBgTextView extends ViewGroup {

	private static final int PADDING_LEFT = 0;
	private static final int PADDING_TOP = 0;
	/**
	 * Pixel gaps between words in a row and between rows; the setters do not request a new layout.
	 */
	private int horizontalSpace = 25;
	private int verticalSpace = 20;

	/**
	 * Stays 0 until the first size change, and at 0 every word after the first wraps onto its own
	 * row.
	 */
	private int width = 0;
	private OnWordClickListener mOnWordClickListener;
	/**
	 * Tag keys are resource ids, as View.setTag(int, Object) requires.
	 */
	public static final int TAG_KEY_COLOR = R.string.tag_color;
	public static final int TAG_KEY_TEXT = R.string.tag_text;

	/**
	 * One listener shared by every word view; it does nothing until an OnWordClickListener is set.
	 */
	private OnClickListener myOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (null != mOnWordClickListener) {
				mOnWordClickListener.onWordClicked(v);
			}
		}
	};

	/**
	 * Starts empty and is replaced only by addWords(List); its size caps how many children are
	 * measured and laid out.
	 */
	private List<CityCategorySub> objsList = new ArrayList<CityCategorySub>();

	public RandomBgTextView(Context context) {
		super(context);
		init();
	}

	private void init() {
	}

	public RandomBgTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setHorizontalSpace(int horizontalSpace) {
		this.horizontalSpace = horizontalSpace;
	}

	public void setVerticalSpace(int verticalSpace) {
		this.verticalSpace = verticalSpace;
	}

	/**
	 * Removes the old children at once but adds the new ones through posted runnables.
	 */
	public void addWords(String[] texts) {
		removeAllViews();
		for (int i = 0; i < texts.length; i++) {
			String item = texts[i];
			addWord(item, i);
		}
	}

	/**
	 * Indices 0 to 10 map to fixed colors, with 8, 9 and 10 repeating 0, 1 and 2; any other index
	 * falls back to the index-0 color.
	 */
	public int getColor(int number) {
		int color;
		switch (number) {
		case 0:
			color = 0xffd9ccff;
			break;
		case 1:
			color = 0xffd3ffb0;
			break;
		case 2:
			color = 0xffbeccff;
			break;
		case 3:
			color = 0xffffd3a0;
			break;
		case 4:
			color = 0xffebff8e;
			break;
		case 5:
			color = 0xffffd5e4;
			break;
		case 6:
			color = 0xffbee9ff;
			break;
		case 7:
			color = 0xffd4d4d4;
			break;
		case 8:
			color = 0xffd9ccff;
			break;
		case 9:
			color = 0xffd3ffb0;
			break;
		case 10:
			color = 0xffbeccff;
			break;
		default:
			color = 0xffd9ccff;
			break;
		}
		return color;
	}

	public void addWord(final String text, final int colorIndex) {
		post(new Runnable() {

			@Override
			public void run() {
				addTextView(text, colorIndex);
			}
		});

	}

	private void addTextView(String text, int colorIndex) {
		TextView txtView = new TextView(getContext());
		txtView.setText(text);
		// The color is only stored as a tag here and is not applied to the view.
		txtView.setTag(TAG_KEY_COLOR, getColor(colorIndex));
		txtView.setTag(TAG_KEY_TEXT, text);
		txtView.setTextColor(0xff333333);
		txtView.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_LEFT,
				PADDING_TOP);
		txtView.setTextSize(16);
		txtView.setClickable(true);
		txtView.setOnClickListener(myOnClickListener);
		addView(txtView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		width = w;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int autualWidth = 0, autualHeight = 0, lineNumber = 1;
		int count = 0;
		// Uses the smaller of the child count and objsList's size.
		if (getChildCount() > objsList.size())
			count = objsList.size();
		else
			count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(
					getChildAt(i).getLayoutParams().width,
					getChildAt(i).getLayoutParams().height);
		}
		for (int i = 0; i < count; i++) {
			View currentView = getChildAt(i);
			int measuredWidth = currentView.getMeasuredWidth();
			int measuredHeight = currentView.getMeasuredHeight();
			// The running row width includes a trailing gap after each word.
			autualWidth += measuredWidth + horizontalSpace;
			if (i < count - 1) {
				View next = getChildAt(i + 1);
				int nextWidth = next.getMeasuredWidth();
				// Example with width 300 and gap 25: words of 100 and 120 reach 125 and then 270,
				// so a following 50-wide word gives 320 > 300 and starts row 2.
				if (autualWidth + nextWidth > width) {
					autualWidth = 0;
					lineNumber++;
				}
			}

			// The row height comes from the current child alone: 3 rows of 40 with gaps of 20 give
			// 3*40 + 2*20 = 160.
			if (lineNumber == 1) {
				autualHeight = measuredHeight;
			} else if (lineNumber > 1) {
				autualHeight = lineNumber * measuredHeight + (lineNumber - 1)
						* verticalSpace;
			}
		}
		// The width asks for 100 unless the parent imposes an exact size.
		setMeasuredDimension(measureSize(100, widthMeasureSpec),
				measureSize(autualHeight, heightMeasureSpec));
	}

	/**
	 * EXACTLY returns the spec's size; AT_MOST and UNSPECIFIED both return the requested size
	 * unchanged.
	 */
	private int measureSize(int size, int measureSpec) {
		int mode, value;
		int result = 0;
		mode = MeasureSpec.getMode(measureSpec);
		value = MeasureSpec.getSize(measureSpec);
		switch (mode) {
		case MeasureSpec.EXACTLY:
			result = value;
			break;
		case MeasureSpec.AT_MOST:
			result = size;
			break;
		case MeasureSpec.UNSPECIFIED:
			result = size;
			break;
		}

		return result;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Repeats onMeasure's wrapping, placing each word at the running x and y inside the group.
		int autualWidth = 0, autualHeight = 0, lineNumber = 1;
		int count = 0;
		if (getChildCount() > objsList.size())
			count = objsList.size();
		else
			count = getChildCount();
		for (int i = 0; i < count; i++) {
			View currentView = getChildAt(i);
			int measuredWidth = currentView.getMeasuredWidth();
			int measuredHeight = currentView.getMeasuredHeight();
			currentView.layout(autualWidth, autualHeight, autualWidth
					+ measuredWidth, autualHeight + measuredHeight);

			autualWidth += measuredWidth + horizontalSpace;

			if (i < count - 1) {
				View next = getChildAt(i + 1);
				int nextWidth = next.getMeasuredWidth();
				if (autualWidth + nextWidth > width) {
					autualWidth = 0;
					// The next row starts below the last word of this row plus verticalSpace.
					autualHeight += measuredHeight + verticalSpace;
					lineNumber++;
				}
			}
		}
	}

	public void setOnWordClickListener(OnWordClickListener onWordClickListener) {
		mOnWordClickListener = onWordClickListener;
	}

	public static interface OnWordClickListener {
		public void onWordClicked(View view);
	}
	
	public void addWords(List<CityCategorySub> objs) {
		removeAllViews();
		// The list itself is kept rather than copied, so later changes to it alter how many
		// children are laid out.
		objsList = objs;
		for (int i = 0; i < objs.size(); i++) {
			CityCategorySub item = objs.get(i);
			addWord(item, i);
		}
	}
	public void addWord(final CityCategorySub obj, final int colorIndex) {
		post(new Runnable() {

			@Override
			public void run() {
				addTextView(obj, colorIndex);
			}
		});

	}

	private void addTextView(CityCategorySub obj, int colorIndex) {
		
		TextView txtView = new TextView(getContext());
		txtView.setText(obj.getSubCategoryName());
		txtView.setTag(TAG_KEY_COLOR, getColor(colorIndex));
		// The whole object is stored as the text tag, so click handlers receive a CityCategorySub
		// rather than a String.
		txtView.setTag(TAG_KEY_TEXT, obj);
		txtView.setTextColor(0xff333333);
		txtView.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_LEFT,
				PADDING_TOP);
		txtView.setTextSize(16);
		txtView.setClickable(true);
		txtView.setOnClickListener(myOnClickListener);
		addView(txtView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
	}
}
