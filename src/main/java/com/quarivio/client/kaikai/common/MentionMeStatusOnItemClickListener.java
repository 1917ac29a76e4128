package com.quarivio.client.kaikai.common;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * Item clicks behave exactly as in StatusOnItemClickListener. Only content filtering differs.
 */
public class MentionMeStatusOnItemClickListener extends StatusOnItemClickListener {
	
	
	public MentionMeStatusOnItemClickListener(Activity activity){
		super(activity);
	}
	

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos,
			long id) {
		super.onItemClick(adapterView, view, pos, id);
	}


	
	/**
	 * Statuses mentioning me are not filtered.
	 * @param content
	 * @return null for not checking
	 */
	@Override
	protected String filterContent(String content){
		return null;
	}
}
