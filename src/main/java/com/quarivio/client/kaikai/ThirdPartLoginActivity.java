/*
 * Runs login through a third-party partner account. onCreate records the screen size and device
 * model and sets up a UI-thread handler. onStart either jumps straight to the friend home screen
 * when preferences say a login already succeeded, or shows the partner login form. The login
 * button starts a worker thread that runs an upgrade check, then posts the partner login up to
 * twice. On success it writes credentials, user id, last place and partner fields into the
 * SETTING_Infos preferences, then starts KaiService and CategoryHomeActivity; errors reach the UI
 * thread as handler messages that open alert dialogs.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.AccountPartnerLogin;
import com.quarivio.client.kaikai.biz.UpgradeCheck;
import com.quarivio.client.kaikai.common.DefaultUpdateCheck;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ThirdPartLoginActivity extends BaseActivityFilter{

	/**
	 * Id of the only options item, added in onCreateOptionsMenu and matched in
	 * onOptionsItemSelected.
	 */
	private static final int MENU_ABOUT = Menu.FIRST;
	/**
	 * Handler message codes; any other what value, such as the -1 used for validation errors,
	 * generic login errors and server notices, lands in the handler's default branch.
	 */
	private final static int MESSAGE_LOGIN_PARTER_SUCCESS = 4;
	private final static int MESSAGE_RESPONSE_HEADER_ERROR = 3;
	private static final int MESSAGE_UPGRADE_FORCE = 1;
	private SharedPreferences settings = null;
	private View back;
	/**
	 * Screen resolution as width x height, built once in onCreate and sent as the res field of
	 * every login request.
	 */
	private String mResParam;
	private String thirdpartName;
	private String thirdpartId;
	/**
	 * Body text of the MESSAGE_UPGRADE_FORCE dialog; starts as an empty string.
	 */
	private String foceMessage = "";
	/**
	 * Device model from Build.MODEL, sent as the model field of the upgrade check.
	 */
	private String mod = "";
	private ProgressDialog waitingDialog;
	private UpgradeCheck upgradeCheck;
	/**
	 * Replaced by each loginAction call, so after a retry it holds only the second response; the
	 * worker thread reads it right after loginAction returns.
	 */
	public static AccountPartnerLogin accountPartnerLogin;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built only when no handler exists yet, so a recreated activity keeps the one already
		// assigned. Created here on the main thread, so handleMessage runs on the UI thread even
		// for messages posted from the login worker.
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Both buttons of the upgrade dialog only close it.
					case MESSAGE_UPGRADE_FORCE:
						new AlertDialog.Builder(ThirdPartLoginActivity.this)
						.setTitle(R.string.upgrade_alert)
						.setMessage(foceMessage)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

									}
								})
								.setNeutralButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int whichButton) {

											}
										}).show();
						break;
					// Dismisses the progress dialog first so the notice, taken from msg.obj as a
					// String, is not hidden behind it.
					case MESSAGE_RESPONSE_HEADER_ERROR:
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}

						new AlertDialog.Builder(ThirdPartLoginActivity.this)
						.setTitle(
								getString(R.string.notice))
								.setMessage((String) msg.obj)
								.setPositiveButton(
										getString(
												R.string.confirm),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).show();

						break;
					// The success code triggers no UI action.
					case MESSAGE_LOGIN_PARTER_SUCCESS:
						break;
					// Dismisses any progress dialog and shows msg.obj, so senders of -1 must pass
					// a String.
					default:
						if (waitingDialog != null) {
							waitingDialog.dismiss();
						}

						new AlertDialog.Builder(ThirdPartLoginActivity.this)
						.setTitle(
								getString(R.string.notice))
								.setMessage((String) msg.obj)
								.setPositiveButton(
										getString(
												R.string.confirm),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {

													}
												}).show();

						break;
					}

				}
			};

		}

		WindowManager wm = this.getWindowManager();

		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		// For a display 480 pixels wide and 800 high this yields "480x800".
		StringBuilder sb = new StringBuilder();
		sb.append(dm.widthPixels).append("x").append(dm.heightPixels);
		mResParam = sb.toString();
		mod = Build.MODEL;

	}


	@Override
	public void onStart(){
		super.onStart();

		settings = getSharedPreferences("SETTING_Infos", 0);
		final String username = settings.getString("NAME", "");
		final String password = settings.getString("PASSWORD", "");

		// LOGINED is set true only after a partner login returned a user id. In that case the
		// stored NAME and PASSWORD go to Network, the service starts, and the form is never shown.
		if (getSharedPreferences("SETTING_Infos", 0).getBoolean("LOGINED", false)) {	
			Network.setUsername(username);
			Network.setPassword(password);
			new Thread() {
				public void run() {

					Intent intent = new Intent(ThirdPartLoginActivity.this, KaiService.class);
					startService(intent);

				}

			}.start();


			Intent intent = new Intent();
			// REORDER_TO_FRONT brings an existing FriendHomeActivity forward instead of stacking a
			// new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("com.quarivio.client.kaikai.opendfindfriend", "false");
			intent.setClass(this,
					FriendHomeActivity.class);

			startActivity(intent);


		}else{
			// The layout is inflated only on this path, when the login form is actually needed.
			setContentView(R.layout.thirdpart_login);
			// getExtras returns null when the intent carries no extras, so this activity must be
			// started with pname and pid. pid is later sent as the partner field and saved as
			// thirth_id_name.
			Bundle bundle = getIntent().getExtras();
			thirdpartName = bundle.getString("com.quarivio.client.kaikai.pname");
			thirdpartId = bundle.getString("com.quarivio.client.kaikai.pid");
			TextView topbarName = (TextView) findViewById(R.id.title_name);
			topbarName.setText(this.getString(R.string.parter_login_text2) + thirdpartName + this.getString(R.string.login_login));

			final EditText nameEdit = (EditText) findViewById(R.id.login_edittext_id);
			final EditText passEdit = (EditText) findViewById(R.id.login_edittext_password);
			
			nameEdit.clearFocus();
			passEdit.clearFocus();
			// Prefills the form only for the two partner names the code knows, and only when that
			// partner's flag is "yes". The login thread sets that flag after a successful login
			// with the same partner.
			if("新浪微博".equals(thirdpartName)){
				if("yes".equals(settings.getString("sinalogin", ""))){
					nameEdit.setText(settings.getString("sina_name", ""));
					passEdit.setText(settings.getString("sina_pass", ""));
				}
			}else if("搜狐微博".equals(thirdpartName)){
				if("yes".equals(settings.getString("sohulogin", ""))){
					nameEdit.setText(settings.getString("sohu_name", ""));
					passEdit.setText(settings.getString("sohu_pass", ""));
				}
			}

			// The top bar's second button is reused as the login button.
			Button login_button = (Button) findViewById(R.id.topbar_b_2);
			login_button.setBackgroundResource(R.drawable.top_b);
			login_button.setTextColor(getResources().getColor(R.color.white));
			login_button.setText(getString(R.string.login_login));

			findViewById(R.id.topbar_progress).setVisibility(View.GONE);
			back = findViewById(R.id.topbar_b_1);

			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {					
					finish();
				}
			});

			login_button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					final Editable userN = nameEdit.getText();
					final Editable passW = passEdit.getText();

					// An empty account or password posts a -1 prompt and sends no network request.
					if (userN.length() <= 0) {
						sendMessage(-1, getString(R.string.input_account));
					} else if (passW.length() <= 0) {
						sendMessage(-1, getString(R.string.pswcantempty));
					} else {
						// Shown on the UI thread before the worker starts; each branch of the
						// worker dismisses it again.
						waitingDialog = ProgressDialog.show(
								ThirdPartLoginActivity.this, getString(R.string.login_login),
								getString(R.string.login_waitplease));

						new Thread() {
							public void run() {
								// checkUpgradeAction returns false only for server action -1, and
								// then the login is dropped after closing the dialog.
								if(!checkUpgradeAction()){
									if (waitingDialog != null) {
										waitingDialog.dismiss();
									}
								}else{
									//step 1
									loginAction(userN.toString(),passW.toString());	
									// retry once when the response header was bad
									if(accountPartnerLogin.getError() != null && "error.http.response.header".equals(accountPartnerLogin.getError().getErrorCode())){
										loginAction(userN.toString(),passW.toString());	
									}
									// After at most two attempts, a response-header error goes to
									// its own dialog. Any other error shows a generic notice and
									// clears the Network credentials.
									if (accountPartnerLogin.getError() != null) {
										if("error.http.response.header".equals(accountPartnerLogin.getError().getErrorCode())){
											sendMessage(MESSAGE_RESPONSE_HEADER_ERROR,
													accountPartnerLogin.getError()
													.getErrorMessage());
										}else{
											sendMessage(-1,
													accountPartnerLogin.getError()
													.getErrorMessage());
											Network.setUsername(null);
											Network.setPassword(null);
										}
									} else {
										// /得到ppns
										if(accountPartnerLogin.getPpns() != null){
											// PPNS and PTS are stored whenever present, even if
											// the result below turns out false.
											settings.edit().putString(
													"PPNS", accountPartnerLogin.getPpns())
													.commit();
										}
										// /得到pts
										if(accountPartnerLogin.getPts() != null){
											settings.edit().putString(
													"PTS", accountPartnerLogin.getPts())
													.commit();
										}


										// A false result only closes the progress dialog, with no
										// message.
										if (accountPartnerLogin.getResult()) {
											
											// The pair is stored only when both parts are
											// non-null. The token is saved under PASSWORD, which
											// onStart later hands to Network.
											if (accountPartnerLogin.getLoginToken() != null) {
												String tempUn =  accountPartnerLogin.getLoginToken().getUsername();
												String tempPw =  accountPartnerLogin.getLoginToken().getToken();
												if(tempUn != null && tempPw != null){
													settings.edit()
													.putString("NAME", tempUn)
													.putString("PASSWORD", tempPw)
													.commit();
													Network.setUsername(tempUn);
													Network.setPassword(tempPw);
													Network.getNetwork(ThirdPartLoginActivity.this).setCredentials(
															tempUn, tempPw);
												}
											}
											
											// Only a user with a non-null id counts as logged in.
											// Without one, control falls through to the dismiss
											// below and no screen change happens.
											if(accountPartnerLogin.getUser() != null){
												if(accountPartnerLogin.getUser().getId() != null){
													settings.edit()
													.putBoolean("LOGINED", true)
													.putString("MEID", accountPartnerLogin.getUser().getId())
													.commit();
													// The second edit repeats LOGINED and also stores
													// the typed partner credentials and partner id.
													settings.edit()
													.putBoolean("LOGINED", true)
													.putString("no", "yes")
													.putString("thirth_name", userN.toString())
													.putString("thirth_pass", passW.toString())
													.putString("thirth_id_name", thirdpartId)
													.commit();
													// The last place's id and name are stored
													// separately, each only when present.
													if(accountPartnerLogin.getUser().getLast_place()!= null){
														if(accountPartnerLogin.getUser().getLast_place().getId() != null){
															settings.edit()
															.putString("CHECKIN_ID", accountPartnerLogin.getUser().getLast_place().getId())
															.commit();
														}	
													}
													if(accountPartnerLogin.getUser().getLast_place()!= null){
														if(accountPartnerLogin.getUser().getLast_place().getName() != null){
															settings.edit()
															.putString("CHECKIN_NAME", accountPartnerLogin.getUser().getLast_place().getName())
															.commit();
														}	
													}

													// Called before the partner-specific fields below
													// are saved.
													loginSuccess(accountPartnerLogin.getUser());
												
													// These keys are read back by the prefill block in
													// onStart the next time the form is shown for the
													// same partner.
													if("新浪微博".equals(thirdpartName)){
														settings.edit()
														.putString("sina_name", userN.toString())
														.commit();
														settings.edit()
														.putString("sina_pass", passW.toString())
														.commit();
														settings.edit()
														.putString("sinalogin", "yes")
														.commit();
													}else if("搜狐微博".equals(thirdpartName)){
														settings.edit()
														.putString("sohu_name", userN.toString())
														.commit();
														settings.edit()
														.putString("sohu_pass", passW.toString())
														.commit();
														settings.edit()
														.putString("sohulogin", "yes")
														.commit();
													}

													if(accountPartnerLogin.getUser().getProfile_image_url() != null)
														settings.edit()
														.putString("MY_IMAGE_URL",accountPartnerLogin.getUser().getProfile_image_url())
														.commit();
													// A non-empty server notice goes through the default
													// handler branch, which also closes the progress
													// dialog.
													if (accountPartnerLogin.getMessage() != null && !"".equals(accountPartnerLogin.getMessage())) {
														sendMessage(-1,
																accountPartnerLogin.getMessage());		
													}
													new Thread() {
														public void run() {

															Intent intent = new Intent(ThirdPartLoginActivity.this, KaiService.class);
															startService(intent);

														}

													}.start();
													
													if (waitingDialog != null) {
														waitingDialog.dismiss();
													}
													
													// FLAG_ACTIVITY_NO_USER_ACTION keeps this launch
													// from counting as a user-initiated leave of the
													// current activity.
													Intent toFriendhome = new Intent(ThirdPartLoginActivity.this,CategoryHomeActivity.class);
													toFriendhome.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
													startActivity(toFriendhome);
													
												}

											}
											// Reached whether or not a user id came back.
											if (waitingDialog != null) {
												waitingDialog.dismiss();
											}
										} else {


											if (waitingDialog != null) {
												waitingDialog.dismiss();
											}

										}


									}
								}


							}
						}.start();
					}
				}
			});




		}


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds the single about entry, with a stock info icon.
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, R.string.aboutkaikai).setIcon(
				android.R.drawable.ic_menu_info_details);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case MENU_ABOUT:

			LayoutInflater factory_userinfo = LayoutInflater
					.from(ThirdPartLoginActivity.this);
			// The about view is inflated fresh each time the item is picked. It shows the version
			// string and INFO.PARTNERID.
			final View modifyPassView = factory_userinfo.inflate(
					R.layout.about, null);

			((TextView) modifyPassView.findViewById(R.id.profile_tv_basevalue5))
			.setText("v2.4.0(Build20121008)");
			((TextView) modifyPassView.findViewById(R.id.profile_tv_basevalue7))
			.setText(INFO.PARTNERID);
			new AlertDialog.Builder(ThirdPartLoginActivity.this)
			.setTitle(getString(R.string.about))
			.setView(modifyPassView)
			.setPositiveButton(getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {

				}
			}).show();

			break;

		}

		// Other item ids fall straight through to the superclass.
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Sends a new partner login request. The caller relies on accountPartnerLogin being filled in
	 * by the time httpPostUpdate returns.
	 */
	private void loginAction(String un,String ps){
		accountPartnerLogin = new AccountPartnerLogin();
		

		String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/account/partner_login.xml";

		// The 2 is only the initial capacity; the list grows to eight entries.
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);

		nameValuePairs.add(new BasicNameValuePair("ver", "1"));
		nameValuePairs.add(new BasicNameValuePair("version",
				"v2.4.0(Build20121008)"));

		nameValuePairs
		.add(new BasicNameValuePair("partner", thirdpartId));
		nameValuePairs.add(new BasicNameValuePair("id", un));
		nameValuePairs.add(new BasicNameValuePair("password",
				ps));
		// The secret value comes from a static field of LoginActivity.
		nameValuePairs.add(new BasicNameValuePair("secret",
				LoginActivity.vesopnCheckIMEI));
		// kai_partner is "AND" followed by the partner id.
		nameValuePairs.add(new BasicNameValuePair(
				"kai_partner", "AND" + INFO.PARTNERID));
		nameValuePairs.add(new BasicNameValuePair(
				"res",mResParam));


		Network.getNetwork(this).httpPostUpdate(
				url, nameValuePairs, accountPartnerLogin);

	}
	/**
	 * Returns true unless the server reports version action -1. A failed request or a missing
	 * version leaves canLogin true.
	 */
	private boolean checkUpgradeAction(){
		

		boolean canLogin = true; 
		upgradeCheck = new UpgradeCheck();
		String url = "http://api.service.example:" + INFO.HOST_PORT
		+ "/api/system/upgrade/check.xml";

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("platform",
				"10"));
		nameValuePairs.add(new BasicNameValuePair("model", mod));
		nameValuePairs.add(new BasicNameValuePair("language", Locale
				.getDefault().getLanguage().toLowerCase()));
		nameValuePairs.add(new BasicNameValuePair("ver",
				"v2.4.0(Build20121008)"));
		nameValuePairs.add(new BasicNameValuePair("secret", LoginActivity.vesopnCheckIMEI));
		nameValuePairs.add(new BasicNameValuePair("kai_partner","AND" + INFO.PARTNERID));

		Network.getNetwork(ThirdPartLoginActivity.this).httpPostUpdate(
				url, nameValuePairs, upgradeCheck);

		if (upgradeCheck.getError() == null && upgradeCheck.getVersion() != null) {
			// Stores the returned version in DefaultUpdateCheck.versionAction whenever the check
			// succeeds, even when login is allowed.
			DefaultUpdateCheck.versionAction = upgradeCheck.getVersion();
			switch (upgradeCheck.getVersion().getAction()) {
			case 2:
				canLogin = true; 
				break;
			// Case 1 falls through to case 0, so actions 2, 1 and 0 all allow login. Any value
			// outside the listed cases also keeps the default true.
			case 1:

			case 0:
				canLogin = true; 
				break;
			// -1 is the only case that blocks login.
			case -1:
				// forced upgrade: login is blocked
				canLogin = false; 
				if (upgradeCheck.getVersion().getMessage() != null) {
				}
				break;
			}
		}
		return canLogin;
	}
	


}
