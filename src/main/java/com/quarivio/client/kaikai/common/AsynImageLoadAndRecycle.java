/*
 * Contract for loading and releasing images for the items of a Vector between a start and end
 * index, tied to one BaseActivity that subclasses can use.
 */
package com.quarivio.client.kaikai.common;

import com.quarivio.client.kaikai.activity.BaseActivity;

import java.util.Vector;

public abstract class AsynImageLoadAndRecycle<T> {
	public static final int MSG_PHOTO_UPDATED = 1000;
	protected BaseActivity mActivity;
	
	public AsynImageLoadAndRecycle(BaseActivity activity){
		mActivity = activity;
	}
	
	public abstract void loadImage(Vector<T> list,int start,int end);
	
	public abstract void recycleImage(Vector<T> list,int start,int end);
	

}
