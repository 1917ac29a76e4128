/*
 * Finishes itself as soon as it is created, so launching it displays nothing.
 */
package com.quarivio.client.kaikai;

import android.app.Activity;
import android.os.Bundle;

/**
 * 空activity，创建后立即结束。
 * */
public class EmptyActivity extends Activity {
   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
