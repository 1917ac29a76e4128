/*
 * Shows a list of third-party login partners and opens a login screen for the one the user taps.
 * onCreate starts a worker thread that runs getPartners, which reads the partner list from shared
 * preferences or, when none is stored, fetches it over HTTP and stores it. getPartners then posts
 * this Runnable to the handler, so run builds one row per partner and attaches a click listener.
 * Status codes go back through the handler to hide the progress indicator or show errors.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.LoginPartners;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Partner;
import com.quarivio.client.kaikai.vo.Partners;
import com.quarivio.client.kaikai.vo.ProtocolError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Vector;

public class ThirthPartLoginListActivity extends BaseActivity implements
		Runnable {
	private static final boolean 		DEBUG 			= true;

	private static final String 		TAG 			= "***** ThirthPartLoginListActivity";

	/**
	 * Built once when the class loads, from INFO.HOST_PORT; the query asks the server for partners
	 * with OAuth data.
	 */
	public static final String URL_ACCOUNT_PARTNERS;

	static {
		URL_ACCOUNT_PARTNERS = "http://service.example:"
				+ INFO.HOST_PORT
				+ "/api/account/partners.xml?oauth=true";
	}

	private static final int MESSAGE_RESPONSE_HEADER_ERROR = 1;
	private static final int MESSAGE_LOGIN_PARTER_SUCCESS = 2;

	/**
	 * Written by the worker thread in getPartners and read in run after handler.post, so run sees
	 * the finished list.
	 */
	Vector<Partner> mLoginPartnerList;
	
	LinearLayout mLoginPartnerLayout;
	
	LayoutInflater inflater;

	AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before the worker thread starts, because getPartners ends by
		// posting to it.
		initHander();
		setContentView(R.layout.thirthpartloginlist);
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		inflater = LayoutInflater.from(this);
		View view = findViewById(R.id.topbar_b_1);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ThirthPartLoginListActivity.this.finish();
			}
		});
		
		mLoginPartnerLayout = (LinearLayout) findViewById(R.id.thirdparty_login_content);
		
		new Thread() {

			@Override
			public void run() {
				getPartners();
			}
		}.start();
	}

	private void initHander() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_RESPONSE_HEADER_ERROR:
					// Built on the first error only; later errors reuse this dialog and keep its
					// first message.
					if (mAlertDialog == null) {
						mAlertDialog = new AlertDialog.Builder(
								ThirthPartLoginListActivity.this)
								.setTitle(getString(R.string.notice))
								.setMessage((String) msg.obj)
								.setPositiveButton(
										getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).create();
					}
					mAlertDialog.show();
					break;
				case MESSAGE_LOGIN_PARTER_SUCCESS:
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					break;
				// Any other code, such as the -1 that getPartners sends on a protocol error, hides
				// the progress bar and toasts msg.obj as text.
				default:
					findViewById(R.id.topbar_progress)
							.setVisibility(View.INVISIBLE);
					Toast.makeText(ThirthPartLoginListActivity.this,
							(String) msg.obj, Toast.LENGTH_LONG).show();

				}
			}
		};
	}

	/**
	 * Runs off the main thread because it may do network and image loading. On a protocol error it
	 * returns before handler.post, so no rows are built.
	 */
	private void getPartners() {
		SharedPreferences settings = getSharedPreferences("SETTING_Infos",
				Context.MODE_PRIVATE);
		int size = settings.getInt("partener_size", 0);
		// Stored partners use 1-based keys, so size 3 reads id_1 to id_3, name_1 to name_3 and so
		// on; a missing key becomes an empty string.
		if(size > 0){
			mLoginPartnerList = new Vector<Partner>();
			for (int i=1;i<=size;i++) {
				Partner partner = new Partner();
				partner.setId(settings.getString("id_"+i,""));
				partner.setName(settings.getString("name_"+i,""));
				partner.setImage_url(settings.getString("url_"+i,""));
				partner.setOauthUrl(settings.getString("oauth_url_"+i,""));
				mLoginPartnerList.add(partner);
			}
			for (Partner partner : mLoginPartnerList) {
				// Images are not stored in preferences, so each partner read from the cache loads
				// its picture again from its URL.
				if(partner.getImage() == null){
					partner.setImage(getPicture(partner.getImage_url(), 1, null));
				}
			}
		}else{
			LoginPartners loginPartners = new LoginPartners();
			Network.getNetwork(this).httpGetUpdate(
					URL_ACCOUNT_PARTNERS, loginPartners);
			ProtocolError error = loginPartners.getError();
			if (error != null) {
				sendMessage(-1, error.getErrorMessage());
				return;
			}
			Partners partners = loginPartners.getPartners();
			if (partners != null) {
				mLoginPartnerList = partners.getPartners();
				if(mLoginPartnerList != null){
					size = mLoginPartnerList.size();
					// Writes the count first, then each partner's four strings under the same
					// 1-based keys that the cache branch reads.
					SharedPreferences.Editor edit = settings.edit();
					edit.putInt("partener_size", size);
					edit.commit();
					for (int i=1;i<=size;i++) {
						Partner p = mLoginPartnerList.get(i-1);
						edit.putString("id_"+i,p.getId());
						edit.putString("url_"+i,p.getImage_url());
						edit.putString("name_"+i,p.getName());
						edit.putString("oauth_url_"+i,p.getOauthUrl());
						edit.commit();
						p.setImage(getPicture(p.getImage_url(), 1, null));
					}
				}
			}
		}
		// Posts run to the handler, so the views are built on the thread that created the handler.
		handler.post(this);
	}

	@Override
	public void run() {
		mLoginPartnerLayout.removeAllViews();
		// An empty or missing list still sends the success code, so the progress indicator is
		// hidden.
		if (mLoginPartnerList == null || mLoginPartnerList.size() == 0) {
			sendMessage(MESSAGE_LOGIN_PARTER_SUCCESS, null);
			return;
		}
		int size = mLoginPartnerList.size();

		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Object o = v.getTag();
				if (o instanceof Partner) {
					final Partner p = (Partner) o;
					StringBuilder buff = new StringBuilder();
					buff.append(p.getOauthUrl());
					// The null check is needed because StringBuilder.append(null) adds the text
					// "null". The length check skips an empty URL, and those partners go to
					// ThirdPartLoginActivity instead.
					if(p.getOauthUrl() != null && buff.length() > 0){
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
						String imei = tm.getDeviceId();
						if(imei == null){
							imei = "0000000000000000";
						}
						imei = SomeUtil.encryptIMEI(imei);
						if(buff.indexOf("?") == -1){
							buff.append("?");
						} else {
							buff.append("&");
						} 
						try {  
							buff.append("kai_partner=")  
							.append(URLEncoder.encode(p.getId(), "UTF-8")).append("&")  
							.append("secret").append("=")  
							.append(URLEncoder.encode(imei, "UTF-8"));  
						}  
						catch (UnsupportedEncodingException e) {  
							throw new RuntimeException("UTF-8 is not a supported encoding");  
						}
						Intent intent = new Intent(getApplicationContext(),OAuthLoginActivity.class);  
						intent.putExtra("com.quarivio.client.kaikai.loginURL", buff.toString());						
						startActivity(intent);
					}else{
						String pname = p.getName();
						String pid = p.getId();
						Intent intent = new Intent(getApplicationContext(),ThirdPartLoginActivity.class);
						intent.putExtra("com.quarivio.client.kaikai.pname", pname);
						intent.putExtra("com.quarivio.client.kaikai.pid", pid);
						startActivity(intent);						
					}
				}
			}
		};
		for (int i = 0; i < size; i++) {
			Partner partner = mLoginPartnerList.get(i);
			// Null entries are skipped, but size still counts them, so the divider appears even if
			// every entry is null.
			if (partner != null) {
				View view = this.inflater.inflate(R.layout.listitem_loginparter, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.listitem_invitefriend_email_icon);
				imageView.setImageBitmap(partner.getImage());
				TextView textView = (TextView) view.findViewById(R.id.listitem_invitefriend_email_name);
				textView.setText(partner.getName());
				view.setTag(partner);
				view.setOnClickListener(onClickListener);
				mLoginPartnerLayout.addView(view);				
			}
		}
		if(size > 0){
			// divider below the partner list
			View view = inflater.inflate(R.layout.divider, null);
			mLoginPartnerLayout.addView(view);
		}
		sendMessage(MESSAGE_LOGIN_PARTER_SUCCESS, null);
	}
}
