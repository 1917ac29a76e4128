/*
 * Upgrade check that ignores the alert flag and throttles optional-upgrade notices, reusing the
 * parent's request and Toast path. It keeps the time and version of the last notice in the
 * package-named SharedPreferences. A mandatory upgrade always shows a message and blocks, and an
 * up-to-date answer stays silent.
 */
package com.quarivio.client.kaikai.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.biz.UpgradeCheck;
import com.quarivio.client.kaikai.vo.Version;

public class LoggedUpdateCheck extends DefaultUpdateCheck {
	
	private static final String PRE_LAST_NOTICE_TIME ="lastNoticeTime";
	private static final String PRE_VER ="ver";
	/**
	 * 7 × 24 × 3600 × 1000 = 604800000 ms, one week.
	 */
	private static final int DAYS_7 = 604800000;
	
	
	public LoggedUpdateCheck(Context context, boolean needAlert) {
		super(context, needAlert);
	}

		
	
	@Override
	public boolean checkUpgradeAction(String lbs) {
		boolean canContinue = true;
		
		UpgradeCheck upgradeCheck = sendUpdateCheckRequest(lbs);
		if (upgradeCheck.getError() != null || upgradeCheck.getVersion() == null){
			return true;
		}
		SharedPreferences pre = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		long lastNoticeTime = pre.getLong(PRE_LAST_NOTICE_TIME, 0);
		String lastVer = pre.getString(PRE_VER, "");
		SharedPreferences.Editor ed = pre.edit();
		
		Version version = upgradeCheck.getVersion();
		String ver = version.getVer();
		
		switch (version.getAction()) {
		case -1:
			if (upgradeCheck.getVersion().getMessage() != null){
				sendMessage(-1, version.getMessage());
			} else {
				sendMessage(-1, context.getString(R.string.notice_update));
			}

			canContinue = false;
			break;
		case 0:
			canContinue = true;
			break;
		case 1:
		case 2:
			// notify at most once a week unless the version changed
			if((System.currentTimeMillis() - lastNoticeTime) > DAYS_7
				|| !lastVer.equals(version.getVer())){
				// Example: a notice stored 8 days ago (691200000 ms) is past DAYS_7 and fires
				// again; on the first run lastNoticeTime is 0, so it fires at once.
				ed.putLong(PRE_LAST_NOTICE_TIME,System.currentTimeMillis());
				ed.putString(PRE_VER, ver);
				ed.commit();
				sendMessage(-1, version.getMessage());
			}
			break;
		default:
			break;
		}
		return canContinue;
	}

}
