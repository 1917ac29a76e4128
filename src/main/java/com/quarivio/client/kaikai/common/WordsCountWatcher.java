/*
 * Shows how many of 140 characters remain in a text field, updated just before each change is
 * applied.
 */
package com.quarivio.client.kaikai.common;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public class WordsCountWatcher implements TextWatcher {
	private TextView mViewShowTextCount;

	/**
	 * 显示字数
	 */
	public WordsCountWatcher(TextView ViewShowTextCount){
		mViewShowTextCount = ViewShowTextCount;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Computes the length the text will have after the edit: 10 characters with 2 replaced by
		// 5 gives 13, so 127 is shown; beyond 140 characters the number goes negative.
		int now = s.length() + after - count;
		int count140 = 140 - now;
		mViewShowTextCount.setText(String.valueOf(count140));
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
