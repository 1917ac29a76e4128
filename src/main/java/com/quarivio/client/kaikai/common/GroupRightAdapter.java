/*
 * The same list as the left column, but its rows can be swapped, and the selected row gets orange
 * text instead of a white background.
 */
package com.quarivio.client.kaikai.common;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * 两级筛选列表的右列（小类、距离、商圈），选中的一行文字高亮。
 */
public class GroupRightAdapter extends GroupLeftAdapter {

	public GroupRightAdapter(Context context, String[] items) {
		super(context, items);
	}

	/** Replaces the rows (after another left row was picked). */
	public void setList(String[] items) {
		// The selected index is kept, so the same position stays highlighted in the new rows.
		mItems = items;
	}

	@Override
	protected void showSelected(TextView item, boolean selected) {
		item.setBackgroundColor(Color.WHITE);
		item.setTextColor(selected ? 0xFFFF7F00 : Color.BLACK);
	}
}
