package com.quarivio.client.kaikai.common;

import android.content.Context;

/**
 * 排序列表，按文字选中当前的排序方式。
 */
public class GroupSortAdapter extends GroupRightAdapter {

	public GroupSortAdapter(Context context, String[] items) {
		super(context, items);
	}

	/** Selects the row with this text; none if no row has it. */
	public void setCurrentSelect(String text) {
		mCurrentSelect = -1;
		for (int i = 0; i < getCount(); i++) {
			if (mItems[i].equals(text)) {
				mCurrentSelect = i;
			}
		}
	}
}
