/*
 * Shows the shout layout and nothing else.
 */
package com.quarivio.client.kaikai;

import android.os.Bundle;

import com.quarivio.client.kaikai.activity.BaseActivity;

public class ShoutSynchronizeAcivity extends BaseActivity{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shout);

	}
}
