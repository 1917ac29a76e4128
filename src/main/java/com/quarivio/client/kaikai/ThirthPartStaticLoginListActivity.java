/*
 * Shows a fixed set of eight partner login entries and sends a tap to the matching login screen.
 * onCreate sets up the handler and the layout, then starts a worker thread that builds the partner
 * list in getPartners. getPartners posts this Runnable to the handler, so run() binds each list
 * entry to its item view on the thread that created the handler. A tapped partner with an OAuth
 * URL opens OAuthLoginActivity with that URL; one without opens ThirdPartLoginActivity with its
 * name and id.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.vo.Partner;

import java.util.Vector;

/**
 * Implements Runnable so that getPartners can post the activity itself to the handler once the
 * list is filled.
 */
public class ThirthPartStaticLoginListActivity extends BaseActivity implements
		Runnable {

	private static final String TAG = "***** ThirthPartLoginListActivity";
	private static final boolean DEBUG = true;

	private static final int MESSAGE_RESPONSE_HEADER_ERROR = 1;

	private static final int MESSAGE_LOGIN_PARTER_SUCCESS = 2;

	/**
	 * Built when the first header-error message arrives and shown again for later ones.
	 */
	AlertDialog mAlertDialog;

	/**
	 * Filled by getPartners on the worker thread, while run() reads it by fixed index, so its
	 * order must match the item views: sina, qq, qqsns, douban, sohu, kaixin001, 163, renren.
	 */
	Vector<Partner> mLoginPartnerList;

	LayoutInflater inflater;

	public static final String URL_ACCOUNT_PARTNERS = "http://a.app.example:"
			+ INFO.HOST_PORT + "/api/account/partners.xml?oauth=true";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler must exist before the worker thread starts, because getPartners posts to it.
		initHander();
		setContentView(R.layout.thirthpartloginlist2);
		findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);		
		inflater = LayoutInflater.from(this);
		// 初始化标题
		TextView titleV = (TextView) findViewById(R.id.title_name);
		titleV.setText("合作方账号登录");

		View backV = findViewById(R.id.topbar_b_1);
		backV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// The list is built off the main thread; views are only touched later in run(), after the
		// post brings control back to the handler's thread.
		new Thread() {
			public void run() {
				getPartners();
			}
		}.start();

	}

	private void initHander() {
		// Created on the main thread during onCreate, so its messages and posted runnables run on
		// that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_RESPONSE_HEADER_ERROR:
					if (mAlertDialog == null) {
						mAlertDialog = new AlertDialog.Builder(
								ThirthPartStaticLoginListActivity.this)
								.setTitle(getString(R.string.notice))
								.setMessage((String) msg.obj)
								.setPositiveButton(
										getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											// The button has no action of its own beyond the
											// dialog's usual dismissal.
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).create();
					}
					mAlertDialog.show();
					break;
				// The success code sent at the end of run() has an empty case here.
				case MESSAGE_LOGIN_PARTER_SUCCESS:
					break;
				// Any other code hides the top-bar progress and shows msg.obj as a long toast, so
				// a sender must put a String there.
				default:
					findViewById(R.id.topbar_progress).setVisibility(
							View.INVISIBLE);
					Toast.makeText(ThirthPartStaticLoginListActivity.this,
							(String) msg.obj, Toast.LENGTH_LONG).show();
				}
			}
		};
	}

	/**
	 * Builds the eight entries in the order run() expects; each OAuth URL joins the partner's sns
	 * domain, LoginActivity.vesopnCheckIMEI and INFO.PARTNERID. It then hands control back to the
	 * handler.
	 */
	private void getPartners() {
		mLoginPartnerList = new Vector<Partner>();

		Partner partner = new Partner();
		partner.setId("sina");
		partner.setName("新浪微博");
		partner.setOauthUrl("http://app.example/api/oauthlogin.xml?sns="
				+ "sina.com&secret=" + LoginActivity.vesopnCheckIMEI
				+ "&kai_partner=AND" + INFO.PARTNERID);
		mLoginPartnerList.add(partner);

		Partner partner2 = new Partner();
		partner2.setId("qq");
		partner2.setName("腾讯微博");
		partner2.setOauthUrl("http://app.example/api/oauthlogin.xml?sns="
				+ "qq.com&secret=" + LoginActivity.vesopnCheckIMEI
				+ "&kai_partner=AND" + INFO.PARTNERID);
		mLoginPartnerList.add(partner2);

		Partner partner3 = new Partner();
		partner3.setId("qqsns");
		partner3.setName("QQ");
		partner3.setOauthUrl("http://app.example/api/oauthlogin.xml?sns="
				+ "qqsns.com&secret=" + LoginActivity.vesopnCheckIMEI
				+ "&kai_partner=AND" + INFO.PARTNERID);
		mLoginPartnerList.add(partner3);

		Partner partner4 = new Partner();
		partner4.setId("douban");
		partner4.setName("豆瓣网");
		partner4.setOauthUrl("http://app.example/api/oauthlogin.xml?sns="
				+ "douban.com&secret=" + LoginActivity.vesopnCheckIMEI
				+ "&kai_partner=AND" + INFO.PARTNERID);
		mLoginPartnerList.add(partner4);

		// This entry gets no OAuth URL, so tapping it opens ThirdPartLoginActivity instead of
		// OAuthLoginActivity.
		Partner partner5 = new Partner();
		partner5.setId("sohu");
		partner5.setName("搜狐微博");
		mLoginPartnerList.add(partner5);

		Partner partner6 = new Partner();
		partner6.setId("kaixin001");
		partner6.setName("开心网");
		partner6.setOauthUrl("http://app.example/api/oauthlogin.xml?sns="
				+ "kaixin001.com&secret=" + LoginActivity.vesopnCheckIMEI
				+ "&kai_partner=AND" + INFO.PARTNERID);
		mLoginPartnerList.add(partner6);

		Partner partner7 = new Partner();
		partner7.setId("163");
		partner7.setName("网易微博");
		partner7.setOauthUrl("http://app.example/api/oauthlogin.xml?sns="
				+ "163.com&secret=" + LoginActivity.vesopnCheckIMEI
				+ "&kai_partner=AND" + INFO.PARTNERID);
		mLoginPartnerList.add(partner7);

		Partner partner8 = new Partner();
		partner8.setId("renren");
		partner8.setName("人人网");
		partner8.setOauthUrl("http://app.example/api/oauthlogin.xml?sns="
				+ "renren.com&secret=" + LoginActivity.vesopnCheckIMEI
				+ "&kai_partner=AND" + INFO.PARTNERID);
		mLoginPartnerList.add(partner8);

		// Posting rather than calling makes run() execute on the handler's thread, where the views
		// may be changed.
		handler.post(this);

	}

	/**
	 * 为各合作方登录项绑定对应的合作方及点击事件
	 */
	public void run() {
		// A missing or empty list leaves every item without a tag or listener.
		int psize = mLoginPartnerList == null ? 0 : mLoginPartnerList.size();
		if (psize == 0) {
			return;
		} else {
			int size = mLoginPartnerList.size();
			// One listener serves all items; it reads the Partner from the view tag and does
			// nothing for a view whose tag is not a Partner.
			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					Object tag = v.getTag();
					if (tag != null && tag instanceof Partner) {
						Partner partner = (Partner) tag;
						// A null or empty OAuth URL counts as none.
						if (partner.getOauthUrl() != null
								&& partner.getOauthUrl().length() > 0) {
							Intent intent2 = new Intent(ThirthPartStaticLoginListActivity.this,
									OAuthLoginActivity.class);
							intent2.putExtra("com.quarivio.client.kaikai.loginURL",
									partner.getOauthUrl());
							startActivity(intent2);
						} else {
							String partnerName = partner.getName();
							String curPartnerId = partner.getId();
							Intent intent = new Intent(ThirthPartStaticLoginListActivity.this,
									ThirdPartLoginActivity.class);
							intent.putExtra("com.quarivio.client.kaikai.pname", partnerName);
							intent.putExtra("com.quarivio.client.kaikai.pid", curPartnerId);
							startActivity(intent);
						}
					}
				}
			};
			// Indexes 0 to 7 are read directly, so the list needs at least eight entries in
			// getPartners' order; a shorter Vector throws here.
			View sinaItemView = findViewById(R.id.thirdparty_login_sina);
			sinaItemView.setTag(mLoginPartnerList.get(0));
			sinaItemView.setOnClickListener(listener);

			View qqItemView = findViewById(R.id.thirdparty_login_tengxun);
			qqItemView.setTag(mLoginPartnerList.get(1));
			qqItemView.setOnClickListener(listener);

			View qqsnsItemView = findViewById(R.id.thirdparty_login_qq);
			qqsnsItemView.setTag(mLoginPartnerList.get(2));
			qqsnsItemView.setOnClickListener(listener);

			View doubanItemView = findViewById(R.id.thirdparty_login_douban);
			doubanItemView.setTag(mLoginPartnerList.get(3));
			doubanItemView.setOnClickListener(listener);

			View sohuItemView = findViewById(R.id.thirdparty_login_sohu);
			sohuItemView.setTag(mLoginPartnerList.get(4));
			sohuItemView.setOnClickListener(listener);

			View kaixinqqItemView = findViewById(R.id.thirdparty_login_kaixin);
			kaixinqqItemView.setTag(mLoginPartnerList.get(5));
			kaixinqqItemView.setOnClickListener(listener);

			View wangyiItemView = findViewById(R.id.thirdparty_login_wangyi);
			wangyiItemView.setTag(mLoginPartnerList.get(6));
			wangyiItemView.setOnClickListener(listener);

			View renrenItemView = findViewById(R.id.thirdparty_login_renren);
			renrenItemView.setTag(mLoginPartnerList.get(7));
			renrenItemView.setOnClickListener(listener);
			sendMessage(MESSAGE_LOGIN_PARTER_SUCCESS, null);
		}
	}
}
