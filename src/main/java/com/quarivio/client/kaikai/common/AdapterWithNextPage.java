package com.quarivio.client.kaikai.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Base of lists with an optional "next page" row. Subclasses put their own rows first and pass
 * every position past them to these methods: the next-page row has view type 0, and its view is
 * the more view.
 */
public class AdapterWithNextPage extends BaseAdapter {

	private View mMoreView;
	private boolean mShowMoreView;

	public void setMoreView(View moreView) {
		mMoreView = moreView;
	}

	public void setShowMoreView(boolean isShow) {
		mShowMoreView = isShow;
	}

	/** 1 for the next-page row when it is shown and set, else 0. */
	public int getCount() {
		return mShowMoreView && mMoreView != null ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	/** The marker "more" for the next-page row. */
	public Object getItem(int position) {
		return "more";
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		return mMoreView;
	}
}
