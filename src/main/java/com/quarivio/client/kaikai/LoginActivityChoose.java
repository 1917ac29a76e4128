/*
 * Shows the entry screen for users who are not logged in and sends each of its three buttons to
 * its own activity: account login, registration, or the partner-account list. The back key,
 * whether it comes through onKeyDown or onBackPressed, opens a confirmation dialog, and only its
 * confirm button calls exit().
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;

/**
 * 未登录时的入口：开开账号登录、注册、合作方账号登录
 */
public class LoginActivityChoose extends BaseActivityFilter implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.before_login);
		// One listener, this activity, serves all three buttons; onClick tells them apart by view
		// id.
		findViewById(R.id.beforelogin_button_login).setOnClickListener(this);
		findViewById(R.id.beforelogin_button_register).setOnClickListener(this);
		findViewById(R.id.beforelogin_button_thirth).setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.beforelogin_button_login:
			startActivity(new Intent(this, KaiLoginActivity.class));
			break;
		case R.id.beforelogin_button_register:
			startActivity(new Intent(this, BeforeRegisterActivity.class));
			break;
		case R.id.beforelogin_button_thirth:
			startActivity(new Intent(this, ThirthPartStaticLoginListActivity.class));
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consuming the key here keeps the default back handling from finishing the activity,
			// so the dialog in onBackPressed decides instead.
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 返回键：确认后退出开开
	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setTitle(getString(R.string.notice)).setMessage(getString(R.string.sure_exit_kai))
				.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						exit();
					}
				}).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
}
