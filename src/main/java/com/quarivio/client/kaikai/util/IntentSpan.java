package com.quarivio.client.kaikai.util;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A link that starts its Intent when clicked (set by LinkIdentifier).
 */
public class IntentSpan extends ClickableSpan {

	private final Intent mIntent;

	public IntentSpan(Intent intent) {
		mIntent = intent;
	}

	@Override
	public void onClick(View widget) {
		widget.getContext().startActivity(mIntent);
	}
}
