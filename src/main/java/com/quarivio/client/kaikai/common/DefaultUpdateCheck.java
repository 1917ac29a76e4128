/*
 * Asks the server whether this client build must, may or need not be upgraded, and decides whether
 * the app can carry on. checkUpgradeAction posts the request built by sendUpdateCheckRequest and
 * stores the returned Version in the static versionAction. Any text goes out through sendMessage
 * to a Handler bound to the constructing thread's looper, which shows it as a short Toast. An
 * error or a missing version lets the caller continue.
 */
package com.quarivio.client.kaikai.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quarivio.client.kaikai.LoginActivity;
import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.biz.UpgradeCheck;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Version;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@SuppressLint("HandlerLeak")
public class DefaultUpdateCheck extends UpdateCheck{
	/**
	 * False makes the check silent, whatever the server answers.
	 */
	private boolean needToAlertMessage = true;
	/**
	 * Latest Version received, kept statically for other code to read; a later failed check does
	 * not clear it.
	 */
	public static Version versionAction;
	
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			// msg.what is ignored; every message becomes a short Toast of msg.obj.
			Toast.makeText(context, (CharSequence)msg.obj, Toast.LENGTH_SHORT).show();
		}
        
		
	};

	public DefaultUpdateCheck(Context context, boolean needToAlertMessage) {
		super(context);
		this.needToAlertMessage = needToAlertMessage;
	}
	

	
	
	/**
	 * Returns false only for action -1. An error, a missing version, actions 0, 1 and 2, and any
	 * unknown action all return true.
	 */
	public boolean checkUpgradeAction(String lbs) {
		boolean canContinue = true;
		UpgradeCheck upgradeCheck = sendUpdateCheckRequest(lbs);
		if (upgradeCheck.getError() != null || upgradeCheck.getVersion() == null){
			return true;
		}
		Version version = upgradeCheck.getVersion();
		versionAction = version;
		// -1: upgrade required, 0: latest, 1/2: optional upgrade
		switch (version.getAction()) {
		case -1:
			// Falls back to the stock update notice when the server sends no message.
			if (upgradeCheck.getVersion().getMessage() != null){
				if (needToAlertMessage) {
					sendMessage(-1, version.getMessage());
				}
			} else {
				if (needToAlertMessage) {
					sendMessage(-1, context.getString(R.string.notice_update));
				}

			}

			canContinue = false;
			break;
		case 0:
			if (needToAlertMessage) {
			    sendMessage(-1, context.getString(R.string.no_update));
			}

			canContinue = true;
			break;
		case 1:
	   case 2:
				// Optional upgrades leave canContinue true and only show the server's message.
				if (needToAlertMessage) {
				    sendMessage(-1, version.getMessage());
				}
			break;
		default:
			break;
		}
		return canContinue;
	}

	protected void sendMessage(int what, CharSequence obj) {
		Message msg = handler.obtainMessage(what, obj);
		handler.sendMessage(msg);
		
	}
	
	protected UpgradeCheck sendUpdateCheckRequest(String lbs) {
    	UpgradeCheck upgradeCheck = new UpgradeCheck();
    	String url = "http://app.example:" + INFO.HOST_PORT + "/api/system/upgrade/check.xml"; 
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("platform", "10"));
    	String mod = android.os.Build.MODEL;
    	// A null Build.MODEL becomes an empty string, so the model pair always has a value.
    	if ((mod == null))
    		mod = "";
    	else
    		mod = android.os.Build.MODEL;
    	nameValuePairs.add(new BasicNameValuePair("model", mod));
    	nameValuePairs.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage().toLowerCase()));
    	nameValuePairs.add(new BasicNameValuePair("ver", "v2.4.0(Build20121008)"));
    	nameValuePairs.add(new BasicNameValuePair("secret", LoginActivity.vesopnCheckIMEI));
    	
    	nameValuePairs.add(new BasicNameValuePair("kai_partner", "AND" + INFO.PARTNERID));
    	// A null lbs leaves the parameter out entirely.
    	if (lbs != null)
			nameValuePairs.add(new BasicNameValuePair("lbs", lbs));
    	// The post fills upgradeCheck, which the caller checks for an error or a Version.
    	Network.getNetwork(context).httpPostUpdate(url, nameValuePairs, upgradeCheck);
    	return upgradeCheck;
    }

}
