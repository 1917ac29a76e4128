/*
 * Lists a fixed array of labels and marks the row whose index equals mCurrentSelect. Each row is
 * inflated once and then reused through convertView. The colouring is done in showSelected, so
 * subclasses restyle only that step.
 */
package com.quarivio.client.kaikai.common;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivio.client.kaikai.R;

/**
 * 两级筛选列表的左列（大类），当前选中的一行高亮。
 */
public class GroupLeftAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	protected String[] mItems;
	/**
	 * Starts at 0, so the first row shows as selected until setCurrentSelect is called.
	 */
	protected int mCurrentSelect;

	public GroupLeftAdapter(Context context, String[] items) {
		mInflater = LayoutInflater.from(context);
		mItems = items;
	}

	/** -1 selects no row. */
	public void setCurrentSelect(int position) {
		// Only stores the index; rows change colour the next time getView runs for them.
		mCurrentSelect = position;
	}

	public int getCurrentSelect() {
		return mCurrentSelect;
	}

	public int getCount() {
		return mItems == null ? 0 : mItems.length;
	}

	public Object getItem(int position) {
		return mItems[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.group_item_view, parent, false);
		}
		TextView item = (TextView) convertView.findViewById(R.id.groupItem);
		item.setText(mItems[position]);
		boolean selected = position == mCurrentSelect;
		// Set on every call, true or false, because a reused convertView keeps the state of the
		// row it last showed.
		convertView.setSelected(selected);
		showSelected(item, selected);
		return convertView;
	}

	/** Left column: the selected row is white, the others grey. */
	protected void showSelected(TextView item, boolean selected) {
		item.setBackgroundColor(selected ? Color.WHITE : 0xFFE8E8E8);
		item.setTextColor(Color.BLACK);
	}
}
