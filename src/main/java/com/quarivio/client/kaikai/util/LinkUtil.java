package com.quarivio.client.kaikai.util;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LinkUtil {

	/**
	 * Makes the ClickableSpans of the TextView's text clickable. A touch outside a link is not
	 * consumed, so the view's own click listener (or the list row) still gets it.
	 */
	public static void addLinkMovementMethod(TextView textView) {
		textView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TextView widget = (TextView) v;
				int action = event.getAction();
				Layout layout = widget.getLayout();
				if (!(widget.getText() instanceof Spanned) || layout == null
						|| (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP)) {
					return false;
				}
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] links = ((Spanned) widget.getText()).getSpans(off, off, ClickableSpan.class);
				if (links.length == 0) {
					return false;
				}
				if (action == MotionEvent.ACTION_UP) {
					links[0].onClick(widget);
				}
				return true;
			}
		});
	}
}
