/*
 * Registers a new account for a user who arrived from a partner login, then links the partner
 * account and moves on to the second registration step. onCreate reads the partner extras,
 * prefills the form and validates input on the register button, then runs registerAction on a
 * worker thread. Server errors become message codes handled by the Handler built in initHandler,
 * which shows notices or the alternative-nickname chooser built by onCreateDialog. On success the
 * credentials are stored, and registerLogin may post the partner login, save the returned user
 * data, start KaiService and open RegisterStepTwoActivity.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.AccountPartnerLogin;
import com.quarivio.client.kaikai.biz.Register;
import com.quarivio.client.kaikai.biz.UpgradeCheck;
import com.quarivio.client.kaikai.util.AESEncrypt;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.PoiSimple;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.User;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ThirthPartRegisterActivity extends BaseActivity {
	/**
	 * Set by registerLogin once the partner login returns a user with an id, so other screens can
	 * read that login result.
	 */
	public static AccountPartnerLogin sAccountPartnerLogin;
	static final String URL_PARTNER_LOGIN = "http://api.service.example:" + INFO.HOST_PORT + "/api/account/partner_login.xml";
	static final String URL_REGISTER = "http://api.service.example:" + INFO.HOST_PORT + "/api/account/register.xml";

	public static final String EXTRA_NICKNAME = "com.quarivio.client.kaikai.username";
	/**
	 * What codes for the worker thread's results; MSG_ERROR_RESPONSE, MESSAGE_LOGIN_ERROR and -1
	 * have no case of their own in initHandler, so they fall to its default branch and show their
	 * text in a notice.
	 */
	private static final int MSG_ERROR_RESPONSE = 2;
	private static final int MSG_NAME_EXISTS = 1;
	private static final int DLG_ALTERNATIVE_NAMES_CHOOSE = 100;
	private static final int MESSAGE_NICKNAME_EXIST_CHANGE = 4;

	private static final int MESSAGE_LOGIN_ERROR = 7;
	
	private String mAccountOfPartner;
	private String mPartnerId;
	private String mPasswdOfPartner;
	private String mPartnerName;
	private String mUsernameOfKaiKai;
	private String mPasswdOfKaiKai;

	/**
	 * Device model from Build.MODEL, sent as the "model" field of the registration request.
	 */
	private String mod;
    private Register register;
    private UpgradeCheck upgradeCheck;
	/**
	 * Recommended nicknames from a nickname-exists error; written on the worker thread and read
	 * when the chooser dialog is built.
	 */
	private String[] mAlternativeNames;
	/**
	 * Index of the highlighted nickname in the chooser; onCreateDialog resets it to 0 each time
	 * the dialog is built.
	 */
	private int mAlternativeNameChoosed = -1;
	
	private AlertDialog.Builder mDialogBuilder;

	private DialogInterface.OnClickListener mNameChooseLsn;
	
	private View mBackView;
	private EditText mEmailView;
	private EditText mPasswdView;
	private EditText mPasswdConfirmView;
	private ProgressDialog mProgressDialog;
	private EditText mScreenNameView;
	
	private Button mRegisterView;
	private String beenEmail;
	private String beenName;
	

	private static final int MESSAGE_LOGIN_SUCCESS = 16;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		// The partner id, partner account, partner password and partner display name all come from
		// the launching Intent and are sent again later by registerLogin.
		Bundle bundle = getIntent().getExtras();
		mPartnerId = bundle.getString("com.quarivio.client.kaikai.partner");
		mAccountOfPartner = bundle.getString("com.quarivio.client.kaikai.thirthus");
		mPasswdOfPartner = bundle.getString("com.quarivio.client.kaikai.thirthpass");
		mPartnerName = bundle.getString("com.quarivio.client.kaikai.thirthdiplayname");
		String username = getIntent().getStringExtra(EXTRA_NICKNAME);

		// The Handler must exist before any worker thread can post results to it.
		initHandler();
		
		mod = Build.MODEL;
		
		mScreenNameView = (EditText) findViewById(R.id.register_edittext_screenName);
		if(!TextUtils.isEmpty(username)) {
			mScreenNameView.setText(username);
		}
		
		mEmailView = (EditText) findViewById(R.id.register_edittext_id); 
		if(!TextUtils.isEmpty(mAccountOfPartner)) {
			mEmailView.setText(mAccountOfPartner);		
		}
	
		mPasswdView = (EditText) findViewById(R.id.register_edittext_password);

		mPasswdConfirmView = (EditText) findViewById(R.id.register_edittext_password2);
		

		mBackView = findViewById(R.id.topbar_b_1);
		mBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(mScreenNameView.getWindowToken(), 0);
				finish();
			}
		});
		findViewById(R.id.topbar_progress).setVisibility(View.GONE);
		mRegisterView = (Button)findViewById(R.id.topbar_b_2);
		mRegisterView.setBackgroundResource(R.drawable.top_b);
		mRegisterView.setTextColor(getResources().getColor(R.color.white));
		mRegisterView.setText(getString(R.string.login_register));
		mRegisterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String screenName = mScreenNameView.getText().toString();
				final String email = mEmailView.getText().toString();
				final String passwd = mPasswdView.getText().toString();
				final String passwdConfirm = mPasswdConfirmView.getText().toString();
				// Checks run in a fixed order and stop at the first failure, focusing the
				// offending field: email, nickname, empty password, password under 6 characters,
				// then confirmation mismatch; for example "abc12" has length 5 and gets the
				// short-password notice.
				if (email.length() <= 0) {
					mEmailView.requestFocus();
					showNoticeDialog(getString(R.string.emailcantempty));
					return;
				} else if (screenName.length() <= 0) {
					mScreenNameView.requestFocus();
					showNoticeDialog(getString(R.string.register_username_null));
					return;
				} else if (passwd.length() <= 0) {
					mPasswdView.requestFocus();
					showNoticeDialog(getString(R.string.pswcantempty));
					return;
				} else if (passwd.length() < 6) {
					mPasswdView.requestFocus();
					showNoticeDialog(getString(R.string.login_passwordshort));
					return;
				} else if (!passwd.equals(passwdConfirm)) {
					mPasswdConfirmView.requestFocus();
					showNoticeDialog(getString(R.string.login_passwordnotthesame));
					return;
				} else {
					mProgressDialog = ProgressDialog.show(ThirthPartRegisterActivity.this, getString(R.string.login_register),
							getString(R.string.register_waitplease));
					// Network calls run off the UI thread; results return through message codes
					// that initHandler's switch handles.
					new Thread() {
						public void run() {
							registerAction(screenName, email, passwd);

							ProtocolError error = register.getError();
							if (error != null) {
								// Only two error codes get special handling: a bad response
								// header, and a taken nickname, whose recommended names are kept
								// for the chooser before MSG_NAME_EXISTS is posted.
								if ("error.http.response.header".equals(error.getErrorCode())) {
									sendMessage(MSG_ERROR_RESPONSE, error.getErrorMessage());
								} else if ("error.account.nickname_exists".equals(error.getErrorCode())) {
									mAlternativeNames = register.getError().getRecommendNickNames();
									sendMessage(MSG_NAME_EXISTS, error.getErrorMessage());
								} else {
									sendMessage(-1, error.getErrorMessage());
								}
							} else {
								// The same email and password are saved under two key pairs,
								// NAME/PASSWORD and kaikai_name/kaikai_pass, and also set on
								// Network for later requests.
								SharedPreferences.Editor editor = getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit();
								editor.putString("NAME", email);
								editor.putString("PASSWORD", passwd);
								editor.commit();
								editor.putString("kaikai_name", email);
								editor.putString("kaikai_pass", passwd);
								editor.commit();
								
								mUsernameOfKaiKai = email;
								mPasswdOfKaiKai = passwd;

								Network.setUsername(email);
								Network.setPassword(passwd);

								beenEmail = email;
								beenName = screenName;
								
								// A non-null register message leads into the partner login and
								// step two; otherwise only the progress dialog is dismissed.
								if (register.getMessage() != null) {
									try {
										registerLogin(mUsernameOfKaiKai,mPasswdOfKaiKai);
									} catch (UnsupportedEncodingException e) {
							
									}
								} else {
									sendMessage(MESSAGE_LOGIN_SUCCESS, null);
								}
							}
						}
					}.start();
				}
			}
		});	
	}

	
	@Override
	public Dialog onCreateDialog(int dlgId) {
		Dialog dialog;

		switch (dlgId) {
		case DLG_ALTERNATIVE_NAMES_CHOOSE:

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The listener is created once and reused for the list items and both buttons; onClick
			// tells them apart by "which".
			if (mNameChooseLsn == null) {
				mNameChooseLsn = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dlg, int which) {
						// List items report their index (0 or more), while the button constants
						// are negative, so the default branch only records the highlighted item.
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							// The range check keeps the positive button from indexing outside the
							// names array.
							if (mAlternativeNameChoosed >= 0 && mAlternativeNameChoosed < mAlternativeNames.length) {
								mScreenNameView.setText(mAlternativeNames[mAlternativeNameChoosed]);
								mScreenNameView.requestFocus();
								removeDialog(DLG_ALTERNATIVE_NAMES_CHOOSE);
							}
							break;
						case DialogInterface.BUTTON_NEUTRAL:
							removeDialog(DLG_ALTERNATIVE_NAMES_CHOOSE);
							break;
						default:
							mAlternativeNameChoosed = which;
							break;
						}
					}
				};
			}
			// The first name is preselected, so pressing confirm without touching the list takes
			// mAlternativeNames[0].
			mAlternativeNameChoosed = 0;
			builder.setSingleChoiceItems(mAlternativeNames, mAlternativeNameChoosed, mNameChooseLsn);
			builder.setTitle(R.string.register_nickname_exist);
			builder.setPositiveButton(R.string.confirm, mNameChooseLsn);
			builder.setNeutralButton(R.string.cancel, mNameChooseLsn);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(dlgId);
			break;
		}
		return dialog;
	}
	private String loginIMEI;
	private TelephonyManager teleManager;
	/**
	 * Turns the device id into a 32-character hex string in loginIMEI; if the id is null, empty,
	 * not all digits or shorter than 15 characters, loginIMEI is left unchanged.
	 */
	private void processIMEI() {
		teleManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		String imeiStr = teleManager.getDeviceId();
		if (imeiStr != null && !"".equals(imeiStr)) {
			// Ids longer than 16 characters are cut to their first 16, so the digit check and the
			// encryption both see at most 16 characters.
			if (imeiStr.length() > 16) {
				imeiStr = imeiStr.substring(0, 16);
			}

			boolean b1 = Pattern.matches("[0-9]*", imeiStr);

			if (b1 && imeiStr.length() >= 15) {

				// pad a 15-digit IMEI to the 16-byte AES block size
				if (imeiStr.length() == 15) {
					imeiStr = imeiStr + "0";

				}
				byte[] IMEIByte = new byte[16];
				for (int b = 0; b < 16; b++) {
					// Each digit character becomes one byte of its character code, giving exactly
					// one 16-byte block.
					IMEIByte[b] = (byte) imeiStr.charAt(b);
				}

				byte[] encryptByte = new byte[16];
				String key = "KEY_PLACEHOLDER_";
				new AESEncrypt().Encrypt(IMEIByte, encryptByte, key.getBytes());

				if (encryptByte != null) {
					StringBuffer stringBuilder = new StringBuffer("");
					for (int i = 0; i < encryptByte.length; i++) {
						// Masking with 0xFF gives the unsigned byte value, and single-digit hex
						// gets a leading zero, so each byte adds two characters: -1 becomes "ff"
						// and 10 becomes "0a".
						int v = encryptByte[i] & 0xFF;
						String hv = Integer.toHexString(v);
						if (hv.length() < 2) {
							stringBuilder.append(0);
						}
						stringBuilder.append(hv);
					}
					loginIMEI = stringBuilder.toString();
				}
			}
		}
	}
	/**
	 * Posts the new account credentials together with the partner account to the partner-login
	 * endpoint and acts on the returned user; it runs on the worker thread started by the register
	 * button.
	 */
	private void registerLogin(String kaiUsername, String kaiPass) throws UnsupportedEncodingException {

		AccountPartnerLogin accountPartnerLogin = new AccountPartnerLogin();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
				2);
		nameValuePairs.add(new BasicNameValuePair("ver", "2"));
		nameValuePairs.add(new BasicNameValuePair("kai_username", kaiUsername));
		nameValuePairs.add(new BasicNameValuePair("kai_password", kaiPass));
		nameValuePairs.add(new BasicNameValuePair("partner", mPartnerId));
		nameValuePairs.add(new BasicNameValuePair("id", mAccountOfPartner));
		nameValuePairs.add(new BasicNameValuePair("password", mPasswdOfPartner));
		Network.getNetwork(this).httpPostUpdate(URL_PARTNER_LOGIN,
				nameValuePairs, accountPartnerLogin);

		SharedPreferences settings = getSharedPreferences("SETTING_Infos",
				MODE_PRIVATE);

		User user = accountPartnerLogin.getUser();
		// Without a user id the login counts as failed: the notice shows the protocol error text
		// if there is one, otherwise the response message.
		if (user == null || user.getId() == null) {
			sendMessage(MESSAGE_LOGIN_ERROR, accountPartnerLogin.getError() != null
					? accountPartnerLogin.getError().getErrorMessage() : accountPartnerLogin.getMessage());
			return;
		}
		if (user != null) {
			if (user.getId() != null) {
				
				// LOGINED and MEID mark the session as logged in; the partner name then decides
				// which of two partner-specific credential sets is stored, and any other name
				// stores none.
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("LOGINED", true);
				editor.putString("MEID", accountPartnerLogin.getUser().getId());
				editor.commit();
				if (getString(R.string.sina_weibo).equals(mPartnerName)) {
					editor.putString("sina_name", mAccountOfPartner);
					editor.putString("sina_pass", mPasswdOfPartner);
					editor.putString("sinalogin", "yes");
					editor.commit();

				} else if (getString(R.string.sohu_weibo)
						.equals(mPartnerName)) {
					editor.putString("sohu_name", mAccountOfPartner);
					editor.putString("sohu_pass", mPasswdOfPartner);
					editor.putString("sohulogin", "yes");
					editor.commit();
				} 

				if (user.getProfile_image_url() != null) {
					editor.putString("MY_IMAGE_URL", user.getProfile_image_url())
							.commit();
				}

				// A non-empty server message is still shown as a notice on success, through the -1
				// default branch.
				if (accountPartnerLogin.getMessage() != null
						&& !"".equals(accountPartnerLogin.getMessage())) {
					this.sendMessage(-1, accountPartnerLogin.getMessage());
				}

				// The user's last place, if any, is saved as check-in id, name and the string
				// forms of its latitude and longitude.
				PoiSimple poi = user.getLast_place();
				if (poi != null) {
					if (user.getLast_place().getId() != null) {
						editor.putString("CHECKIN_ID", poi.getId());
						editor.commit();
					}
					if (user.getLast_place().getName() != null) {
						editor.putString("CHECKIN_NAME", poi.getName());
						editor.commit();
					}
					String poilac = poi.getLatitude() + "";
					String poiLon = poi.getLongitude() + "";
					if (poilac != null && poiLon != null) {
						settings.edit().putString("LASTCHECKIN_LAC", poilac)
								.commit();
						settings.edit().putString("LASTCHECKIN_LON", poiLon)
								.commit();
					}
				}
				new Thread() {
					public void run() {

				        Intent intent = new Intent(ThirthPartRegisterActivity.this,KaiService.class);
				        startService(intent);
					}
				}.start();	
				// The static reference is set before starting step two, so that activity can find
				// it.
				sAccountPartnerLogin = accountPartnerLogin;
				
				// Step two receives the email and nickname captured when registration succeeded.
				Intent toStepTwo = new Intent(this, RegisterStepTwoActivity.class);
				toStepTwo.putExtra("com.quarivio.client.kaikai.email", beenEmail);
				toStepTwo.putExtra("com.quarivio.client.kaikai.realName", beenName);
				startActivity(toStepTwo); 
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				finish();
						
			}
		}
	}	
	

	/**
	 * Builds the registration form and sends it through Network.register; the result or error is
	 * left in the register field for the caller to inspect after the call returns.
	 */
	private void registerAction(String screenName, String email, String password) {

		// processIMEI must run first so loginIMEI is ready for the optional "secret" field.
		processIMEI();
		register = new Register();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        nameValuePairs.add(new BasicNameValuePair("ver", "2"));
        nameValuePairs.add(new BasicNameValuePair("nickname", screenName));
        nameValuePairs.add(new BasicNameValuePair("kai_partner", "AND" + INFO.PARTNERID));
        // The "secret" field is sent only when processIMEI has produced a non-empty value.
        if (loginIMEI != null) {
			if (!"".equals(loginIMEI)) {
				nameValuePairs.add(new BasicNameValuePair("secret", loginIMEI));
			}
		}
        nameValuePairs.add(new BasicNameValuePair("platform","10"));
        nameValuePairs.add(new BasicNameValuePair("model",mod));
		nameValuePairs.add(new BasicNameValuePair("version", "v2.4.0(Build20121008)"));
		
        Network.getNetwork(this).register(URL_REGISTER, nameValuePairs, register);
	}


	private void initViews() {

	}

	/**
	 * The builder is created once and only its message changes between calls; the confirm button
	 * has an empty listener, so pressing it just closes the dialog.
	 */
	private void showNoticeDialog(String message) {

		if (mDialogBuilder == null) {
			mDialogBuilder = new AlertDialog.Builder(this);
			mDialogBuilder.setTitle(getString(R.string.notice));
			mDialogBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
		}
		mDialogBuilder.setMessage(message);
		mDialogBuilder.show();
	}
	
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_NICKNAME_EXIST_CHANGE:
					mScreenNameView.setText((String) msg.obj);
					mScreenNameView.requestFocus();
					removeDialog(0);
					break;
				case MSG_NAME_EXISTS:
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					if (mAlternativeNames != null) {
						// Removing before showing makes onCreateDialog build a new dialog with the
						// current alternative names instead of reusing one built for an earlier
						// error.
						removeDialog(DLG_ALTERNATIVE_NAMES_CHOOSE);
						showDialog(DLG_ALTERNATIVE_NAMES_CHOOSE);
					}
					break;
				// The success code only dismisses the progress dialog; it shows no notice.
				case MESSAGE_LOGIN_SUCCESS:
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					break;
				default:
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
					}
					showNoticeDialog((String) msg.obj);
					break; 
				}

			}
		};
	}
}
