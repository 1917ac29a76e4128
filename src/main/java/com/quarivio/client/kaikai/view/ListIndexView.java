/*
 * Draws the letters A to Z in 26 equal bands and maps a touch to the band under it. The touched
 * letter shows in the paired TextView, and the paired list scrolls to the first row with that
 * index letter. Lifting or cancelling the touch hides the TextView.
 */
package com.quarivio.client.kaikai.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A–Z 索引条：按住某个字母时，在提示框里显示它，并把列表跳到该字母的第一行。
 */
public class ListIndexView extends View {

	private ListView mListView;
	private TextView mIndexTxtView;
	private ArrayList<String> mListContent;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ListIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setPairedListView(ListView listView) {
		mListView = listView;
	}

	public void setIndexTxtView(TextView indexTxtView) {
		mIndexTxtView = indexTxtView;
	}

	/** One index letter per list row. */
	public void setListContent(ArrayList<String> listContent) {
		mListContent = listContent;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / 26f;
		mPaint.setTextSize(h * 0.8f);
		for (int i = 0; i < 26; i++) {
			// The baseline sits at 0.8 of each band and the text size is 0.8 band heights.
			canvas.drawText(String.valueOf((char) ('A' + i)), getWidth() / 2f, h * (i + 0.8f), mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mIndexTxtView != null) {
				mIndexTxtView.setVisibility(View.GONE);
			}
			return true;
		}
		// Finds the band from y: with height 520, y 105 gives 105 × 26 / 520 = 5.25, truncated to
		// 5, which is the letter F.
		int i = (int) (event.getY() * 26 / getHeight());
		// Clamped so that drags above or below the strip still give A or Z.
		String letter = String.valueOf((char) ('A' + Math.max(0, Math.min(25, i))));
		if (mIndexTxtView != null) {
			mIndexTxtView.setText(letter);
			mIndexTxtView.setVisibility(View.VISIBLE);
		}
		if (mListView != null && mListContent != null) {
			int position = mListContent.indexOf(letter);
			// If no row has that letter, the list stays where it is.
			if (position != -1) {
				mListView.setSelection(position);
			}
		}
		return true;
	}
}
