/*
 * Status list adapter whose photo is the place's category image when the status has a place and
 * the poster's profile image otherwise, returning null when the needed object is missing.
 */
package com.quarivio.client.kaikai.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.UserConcise;

public class MeStatusListAdapter extends StatusListAdapter {

	public MeStatusListAdapter(Context context) {
		super(context);
	}

	
	@Override
	protected Bitmap getUserPhoto(Status status, boolean hasPlace) {
		Bitmap resultBmp = null;
		if (hasPlace){
			PoiConcise poiConcise = status.getPoi_concise();
			if (poiConcise != null)
				resultBmp = poiConcise.getCategory_image();
		} else {
			UserConcise userConcise = status.getUser_concise();
			if (userConcise != null)
				resultBmp = userConcise.getProfile_image();
		}
		
		return resultBmp;
	}

}
