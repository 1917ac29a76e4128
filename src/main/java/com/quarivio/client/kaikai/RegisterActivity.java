/*
 * Handles sign-up for a new account: it checks the form, runs the server calls on worker threads,
 * and then signs the new account in before moving to the next screen. A register click first runs
 * checkUpgradeAction, then registerAction, on one background thread. The result comes back to the
 * UI through numbered messages that the Handler built in initHandler acts on. A success message
 * starts registerLogin on another thread, which checks the stored credentials with the server and
 * saves user data into the "SETTING_Infos" preferences. A taken nickname instead opens a choice
 * dialog from onCreateDialog, and the picked name is written back into the nickname field.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.Register;
import com.quarivio.client.kaikai.biz.UpgradeCheck;
import com.quarivio.client.kaikai.biz.VerifyCredentials;
import com.quarivio.client.kaikai.common.DefaultUpdateCheck;
import com.quarivio.client.kaikai.util.AESEncrypt;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RegisterActivity extends BaseActivity {

	private static final String TAG = "***** RegisteterActivity";
	/**
	 * Base query string for the credential check; registerLogin adds secret, platform, version,
	 * model and screen resolution parameters after it with '&'.
	 */
	public static final String URL_ACCOUNT_VERIFY_CREDENTIALS = "http://api.host.example:"
			+ INFO.HOST_PORT
			+ "/api/account/verify_credentials.xml?kai_partner=AND"
			+ INFO.PARTNERID;
	private static final boolean DEBUG = false;
	/**
	 * Values for msg.what: the worker threads pass them to sendMessage, and the switch in
	 * initHandler acts on them; -1, which has no constant, falls to that switch's default branch.
	 */
	private static final int MESSAGE_NICKNAME_EXIST_ERROR = 1;
	private static final int MESSAGE_RESPONSE_HEADER_ERROR = 2;
	private static final int MESSAGE_REGISTERSUCCESS = 3;
	private static final int MESSAGE_NICKNAME_EXIST_CHANGE = 4;
	private static final int MESSAGE_PASSWORD_SHORTERROR = 5;
	private static final int MESSAGE_PASSWORD_DIFFER = 6;
	private static final int MESSAGE_LOGIN_ERROR = 7;
	private static final int MESSAGE_SCREENNAME_NULL = 8;
	private static final int MESSAGE_DOMAINNAME_NULL = 9;
	private static final int MESSAGE_LOGIN_SUCCESS = 16;
	private static final int MESSAGE_CLOSE_LOADING = 17;
	private TelephonyManager teleManager;
	/**
	 * Index of the highlighted suggested nickname; onCreateDialog sets it to 0 when the dialog is
	 * built and updates it on each list click.
	 */
	private int recommendSelect = -1;// 用户选择
	/**
	 * Static, so the last credential result outlives this activity and is visible to other
	 * classes.
	 */
	public static VerifyCredentials verifyCredentials;
	private Register register;
	private UpgradeCheck upgradeCheck;

	/**
	 * Filled on the register thread when the server reports the nickname as taken; read later on
	 * the UI thread by the handler and the dialog.
	 */
	private String[] recommendNickNames;

	private Button next;
	private View back;
	private Button registerBut;

	private EditText screenName;
	private EditText emailEdit;
	private EditText passEdit;
	private ProgressDialog registerwaitingDialog;
	/**
	 * Device model from Build.MODEL, sent as "model" in the upgrade, register and credential
	 * requests.
	 */
	private String mod = "";
	/**
	 * Screen size as "widthxheight" in pixels, for example "480x800", sent as the res parameter in
	 * registerLogin.
	 */
	String mRes;
	/**
	 * Set only after a successful register call, to the email and nickname that were used.
	 */
	private String beenEmail = "";
	private String beenName = "";
	/**
	 * Stays empty unless processIMEI finds a usable device id; registerAction sends it as "secret"
	 * only when it is not empty.
	 */
	private String loginIMEI = "";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built before any view or listener exists, so the handler is ready before a message can
		// be posted.
		initHandler();
		setContentView(R.layout.register);
		((TextView)findViewById(R.id.title_name)).setText("注册新账号");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		StringBuilder buffer = new StringBuilder();
		buffer.append(dm.widthPixels).append("x").append(dm.heightPixels);
		mRes = buffer.toString();
		screenName = (EditText) findViewById(R.id.register_edittext_screenName);
		emailEdit = (EditText) findViewById(R.id.register_edittext_id);
		passEdit = (EditText) findViewById(R.id.register_edittext_password);

		back = (View) findViewById(R.id.topbar_b_1);
		next = (Button) findViewById(R.id.topbar_b_2);
		next.setText(getString(R.string.login_register));
			next.setVisibility(View.GONE);
		findViewById(R.id.topbar_progress)
				.setVisibility(View.GONE);
		registerBut = (Button) findViewById(R.id.register_action);
		mod = Build.MODEL;

		// Hides the soft keyboard before closing so it does not stay on screen over the previous
		// activity.
		back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(screenName.getWindowToken(), 0);
				finish();
			}
		});

		// Checks run in order: email, nickname, empty password, then password shorter than 6
		// characters. Only the first failing check is reported, and the network requests start
		// only when every check passes.
		registerBut.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				Editable screenNameEdit = screenName.getText();
				Editable emailEdits = emailEdit.getText();
				Editable password = passEdit.getText();
				final String screenNameString = screenNameEdit.toString();
				final String emailString = emailEdits.toString();
				final String passString = password.toString();

				if (emailEdits.length() <= 0) {
					emailEdit.requestFocus();
					new AlertDialog.Builder(RegisterActivity.this).setTitle(
							getString(R.string.notice)).setMessage(
							R.string.emailcantempty).setPositiveButton(
							getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
				} else if (screenNameString.length() <= 0) {
					screenName.requestFocus();
					// The empty-nickname case uses the MESSAGE_DOMAINNAME_NULL code, whose handler
					// branch shows the register_username_null text.
					sendMessage(MESSAGE_DOMAINNAME_NULL, null);

					return;
				} else if (passString.length() <= 0) {
					passEdit.requestFocus();
					new AlertDialog.Builder(RegisterActivity.this).setTitle(
							getString(R.string.notice)).setMessage(
							R.string.pswcantempty).setPositiveButton(
							getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
				} else if (passString.length() < 6) {
					passEdit.requestFocus();
					sendMessage(MESSAGE_PASSWORD_SHORTERROR, null);
				} else {
					// The progress dialog stays open until the handler gets a message that
					// dismisses it, such as close-loading, a login result or an error.
					registerwaitingDialog = ProgressDialog
							.show(RegisterActivity.this, getString(R.string.login_register), getString(R.string.register_waitplease));
					new Thread() {// 网络请求放在另一个线程中处理
								public void run() {
									// A false result from the upgrade check means a server version
									// action of -1; registration is skipped and only the loading
									// dialog is closed.
									if (checkUpgradeAction()) {
										registerAction(screenNameString,
												emailString, passString);

										// A response-header error triggers exactly one repeat of
										// the register call. registerAction replaces the register
										// field, so the checks below read the second result.
										if (register.getError() != null) {
											if ("error.http.response.header"
													.equals(register.getError()
															.getErrorCode())) {
												registerAction(screenNameString,
														emailString, passString);
											}
											if ("error.http.response.header"
													.equals(register.getError()
															.getErrorCode())) {
												sendMessage(
														MESSAGE_RESPONSE_HEADER_ERROR,
														register.getError()
																.getErrorMessage());
											} else if ("error.account.nickname_exists"
													.equals(register.getError()
															.getErrorCode())) {// 昵称已存在
												// The suggestions are saved before the message is
												// sent, because the handler opens the choice dialog
												// only when this array is non-null.
												recommendNickNames = register
														.getError()
														.getRecommendNickNames();

												sendMessage(
														MESSAGE_NICKNAME_EXIST_ERROR,
														register.getError()
																.getErrorMessage());
											} else {
												// Any other server error goes out as code -1 and is
												// shown by the handler's default branch.
												sendMessage(-1, register
														.getError()
														.getErrorMessage());
											}
										} else {

											// The same email and password are written under two
											// sets of keys, and the second edit also marks "login"
											// as "yes". Both edits use commit, so the values are
											// on disk before the thread goes on.
											getSharedPreferences(
													"SETTING_Infos",
													Context.MODE_PRIVATE)
													.edit()
													.putString(
															"NAME",
															emailString)
													.putString(
															"PASSWORD",
															passString).commit();

											getSharedPreferences(
													"SETTING_Infos",
													Context.MODE_PRIVATE)
													.edit()
													.putString(
															"kaikai_name",
															emailString)
													.putString(
															"kaikai_pass",
															passString)
													.putString(
															"login",
															"yes").commit();
											// Gives the network layer the new credentials before
											// registerLogin makes its authenticated request.
											Network.setUsername(emailString);
											Network.setPassword(passString);

											beenEmail = emailString;
											beenName = screenNameString;
											// The success message, and with it the automatic
											// login, is sent only when the server returned a
											// message text.
											if (register.getMessage() != null) {
												sendMessage(
														MESSAGE_REGISTERSUCCESS,
														register.getMessage());
											}
										}
									} else {
										sendMessage(MESSAGE_CLOSE_LOADING, null);
									}
								}
							}.start();// 获取网络连接的线程
				}
			}
		});
	}

	private void initHandler() {
		// Runs on the thread that created it, the UI thread in onCreate, so every dialog and view
		// change for a result happens here and not on the worker threads.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MESSAGE_SCREENNAME_NULL:
					new AlertDialog.Builder(RegisterActivity.this).setTitle(
							getString(R.string.notice)).setMessage(
							R.string.register_screenName_null)
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					break;
				case MESSAGE_DOMAINNAME_NULL:
					new AlertDialog.Builder(RegisterActivity.this).setTitle(
							getString(R.string.notice)).setMessage(
							R.string.register_username_null)
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					break;
				// Sent when the upgrade check stops registration; it only closes the progress
				// dialog.
				case MESSAGE_CLOSE_LOADING:
					if (registerwaitingDialog != null) {
						registerwaitingDialog.dismiss();
					}
					break;
				// The login makes a network call, so it runs on a new thread and not on the UI
				// thread. UTF-8 is a charset every Java platform must support, so the encoding
				// exception cannot occur for the names used.
				case MESSAGE_REGISTERSUCCESS:
					final String registAlert = (String) msg.obj;
					new Thread() {
						public void run() {
							try {
								registerLogin(registAlert);
							} catch (UnsupportedEncodingException ex) {
							}
						}
					}.start();
					break;
				// Carries the nickname picked in the dialog. removeDialog drops the cached dialog
				// so that the next showDialog(0) builds a new one from the newest suggestions.
				case MESSAGE_NICKNAME_EXIST_CHANGE:
					screenName.setText((String) msg.obj);
					screenName.requestFocus();
					removeDialog(0);
					break;
				case MESSAGE_PASSWORD_SHORTERROR:
					new AlertDialog.Builder(RegisterActivity.this).setTitle(
							getString(R.string.notice)).setMessage(
							R.string.login_passwordshort).setPositiveButton(
							getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
					break;
				case MESSAGE_PASSWORD_DIFFER:
					new AlertDialog.Builder(RegisterActivity.this).setTitle(
							getString(R.string.notice)).setMessage(
							R.string.login_passwordnotthesame)
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					break;
				case MESSAGE_LOGIN_ERROR:
					if (registerwaitingDialog != null) {
						registerwaitingDialog.dismiss();
					}
					new AlertDialog.Builder(RegisterActivity.this).setTitle(
							getString(R.string.notice)).setMessage(
							(String) msg.obj).setPositiveButton(
							getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
					break;
				case MESSAGE_LOGIN_SUCCESS:
					if (registerwaitingDialog != null) {
						registerwaitingDialog.dismiss();
					}
					break;
				// The choice dialog opens only if the server sent suggestions; otherwise the
				// progress dialog just closes and no message is shown.
				case MESSAGE_NICKNAME_EXIST_ERROR:
					if (registerwaitingDialog != null) {
						registerwaitingDialog.dismiss();
					}
					if (recommendNickNames != null) {
						showDialog(0);
					}
					break;
				case MESSAGE_RESPONSE_HEADER_ERROR:
					if (registerwaitingDialog != null) {
						registerwaitingDialog.dismiss();
					}
					new AlertDialog.Builder(RegisterActivity.this).setTitle(
							getString(R.string.notice)).setMessage(
							(String) msg.obj).setPositiveButton(
							getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
					break;
				// Also handles code -1, showing the server's error message after the progress
				// dialog is closed.
				default:
					if (registerwaitingDialog != null) {
						registerwaitingDialog.dismiss();
					}
					new AlertDialog.Builder(RegisterActivity.this).setTitle(
							getString(R.string.notice)).setMessage(
							(String) msg.obj).setPositiveButton(
							getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).show();
					break;
				}
			}
		};
	}

	/**
	 * Runs on a worker thread started by the success message. It fills the shared
	 * verifyCredentials object through a GET request and sends exactly one of login-success or
	 * login-error, unless a user id is present and the method leaves this screen.
	 */
	public void registerLogin(String regiAlert)
			throws UnsupportedEncodingException {

		verifyCredentials = new VerifyCredentials();
		StringBuilder builder = new StringBuilder();
		// The secret comes from LoginActivity's static field, not from loginIMEI in this class,
		// and is URL-encoded so that any reserved characters stay inside the parameter.
		builder.append(URL_ACCOUNT_VERIFY_CREDENTIALS).append("&secret=")
				.append(URLEncoder.encode(LoginActivity.vesopnCheckIMEI, "UTF-8"));

		builder.append("&platform=").append("10").append("&version=")
		.append(URLEncoder.encode("v2.4.0(Build20121008)","UTF-8")).append("&model=")
		.append(URLEncoder.encode(mod,"UTF-8"))
				 .append("&res=").append(mRes);

		Network.getNetwork(this).httpGetUpdate(builder.toString(),
				verifyCredentials);

		// When the server error has no message text, the generic login_fail string is shown
		// instead.
		if (verifyCredentials.getError() != null) {// 服务器返回错误
			if (verifyCredentials.getError().getErrorMessage() == null) {
				sendMessage(MESSAGE_LOGIN_ERROR, RegisterActivity.this
						.getString(R.string.login_fail));
			} else {
				sendMessage(MESSAGE_LOGIN_ERROR, verifyCredentials.getError()
						.getErrorMessage());
			}

		} else {
			/*
			 * 将获取内容进行验证，只有确保这些内容都获取到了才算真正的注册成功。
			 */
			SharedPreferences settings = getSharedPreferences(
					"SETTING_Infos", MODE_PRIVATE);
			// A login counts as successful only when both the user and its id are present. Only
			// then are LOGINED and MEID stored and loginSuccess called.
			if (verifyCredentials.getUser() != null){
				if(verifyCredentials.getUser().getId() != null) {
				settings.edit().putBoolean("LOGINED", true)
						.putString("MEID",verifyCredentials.getUser().getId()).commit();
			    loginSuccess(verifyCredentials.getUser());// 登录成功后做的操作
				// Each optional field, such as the image URL or the last place id, name and
				// coordinates, is saved only when present, so older saved values stay for any
				// field that is missing.
				if (verifyCredentials.getUser().getProfile_image_url() != null) {
					settings.edit().putString("MY_IMAGE_URL",
							verifyCredentials.getUser().getProfile_image_url())
							.commit();
				}
				if (verifyCredentials.getUser().getLast_place() != null) {
					if (verifyCredentials.getUser().getLast_place().getId() != null) {
						settings.edit().putString(
								"CHECKIN_ID",
								verifyCredentials.getUser().getLast_place()
										.getId()).commit();
					}
					if (verifyCredentials.getUser().getLast_place().getName() != null) {
						settings.edit().putString(
								"CHECKIN_NAME",
								verifyCredentials.getUser().getLast_place()
										.getName()).commit();
					}

					// Concatenating with an empty string turns the coordinate values into text for
					// the string preferences.
					String poiLac = verifyCredentials.getUser().getLast_place().getLatitude() + "";
					String poiLon = verifyCredentials.getUser().getLast_place().getLongitude() + "";

					if (poiLac != null && poiLon != null) {
						settings.edit().putString(
								"LASTCHECKIN_LAC", poiLac)
								.commit();
						settings.edit().putString(
								"LASTCHECKIN_LON", poiLon)
								.commit();
					}
				}// 个人信息更新 。
					// The service is started from its own thread before the success message is
					// sent and the next screen opens.
					new Thread((new Runnable() {
						public void run() {
							Intent intent = new Intent(RegisterActivity.this,
									KaiService.class);
							startService(intent);// 启动服务
						}

					})).start();
					sendMessage(MESSAGE_LOGIN_SUCCESS, null);
					/**
					 * 首次登录成功，跳转到第二步
					 */
					Intent toStepTwo = new Intent(this, CategoryHomeActivity.class);
					// Opens the next sign-up screen and closes this one, so the back key does not
					// return to registration.
					startActivity(toStepTwo);
					finish();
				}
			}
			// Covers a response with no error and also no usable user, which would otherwise end
			// with no message and leave the progress dialog open.
			if (verifyCredentials.getUser() == null
					|| verifyCredentials.getUser().getId() == null) {
				sendMessage(MESSAGE_LOGIN_ERROR, RegisterActivity.this
						.getString(R.string.login_fail));
			}
		}

	}
	/**
	 * Builds the form for the register POST and sends it through Network.register, which writes
	 * the outcome into a new Register object held in the register field.
	 */
	private void registerAction(String screenName,String emailString,String pass) {
		// Computes loginIMEI first so the secret parameter can be added below.
		processIMEI();
		final String URL_REGISTER = "http://api.host.example:"
				+ INFO.HOST_PORT + "/api/account/register.xml";
		register = new Register();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("email", emailString));
		nameValuePairs.add(new BasicNameValuePair("password", pass));
		nameValuePairs.add(new BasicNameValuePair("ver", "2"));
		nameValuePairs.add(new BasicNameValuePair("nickname", screenName));
		nameValuePairs.add(new BasicNameValuePair("kai_partner", "AND"
				+ INFO.PARTNERID));
		
		// If the device id could not be turned into a secret, the parameter is left out and not
		// sent empty.
		if(loginIMEI != null && !"".equals(loginIMEI)) {
			nameValuePairs.add(new BasicNameValuePair("secret", loginIMEI));
		}
		nameValuePairs.add(new BasicNameValuePair("platform", "10"));
		nameValuePairs.add(new BasicNameValuePair("model", mod));
		nameValuePairs.add(new BasicNameValuePair("version", "v2.4.0(Build20121008)"));
		Network.getNetwork(this).register(URL_REGISTER, nameValuePairs,
				register);
	}

	/**
	 * Returns whether registration may go ahead. It stays true on a server error, when no version
	 * is returned, and for actions 0, 1, 2 or any unknown value. Only action -1 makes it false.
	 */
	private boolean checkUpgradeAction() {
		boolean needToUpdate = true;
		upgradeCheck = new UpgradeCheck();
		final String URL_UPGRADE_CHECK = "http://api.host.example:"
				+ INFO.HOST_PORT
				+ "/api/system/upgrade/check.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs.add(new BasicNameValuePair("platform", "10"));
		nameValuePairs.add(new BasicNameValuePair("model", mod));
		nameValuePairs.add(new BasicNameValuePair("language", Locale.getDefault().getLanguage().toLowerCase()));
		nameValuePairs.add(new BasicNameValuePair("ver", "v2.4.0(Build20121008)"));
		Network.getNetwork(this).httpPostUpdate(URL_UPGRADE_CHECK,
				nameValuePairs, upgradeCheck);
		if (upgradeCheck.getError() != null) {// 服务器返回错误

		} else {
			if (upgradeCheck.getVersion() != null) {
				needToUpdate = true;
				// The version details go into a static field on DefaultUpdateCheck, so other code
				// can use them after this method returns.
				DefaultUpdateCheck.versionAction = upgradeCheck.getVersion();
				switch (upgradeCheck.getVersion().getAction()) {
				case -1:
					if (upgradeCheck.getVersion().getMessage() != null) {

					}
					needToUpdate = false;// 停止注册
					break;
				case 0:
					needToUpdate = true;
					break;
				case 1:
				case 2:
					needToUpdate = true;
					break;
				default:
					break;
				}
			}
		}
		return needToUpdate;
	}

	/**
	 * Turns the telephony device id into a 32-character lowercase hex secret. The id is cut to 16
	 * characters, and a 15-digit id gets a "0" added. Ids with non-digits or fewer than 15 digits
	 * leave loginIMEI unchanged.
	 */
	private void processIMEI() {
		teleManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imeiStr = teleManager.getDeviceId();
		if (imeiStr != null && !"".equals(imeiStr)) {
			if (imeiStr.length() > 16) {
				imeiStr = imeiStr.substring(0, 16);
			}
			// An id of 17 or more digits becomes 16 digits through the cut above. An id of 14
			// digits fails the length check, so no secret is made.
			boolean digit = Pattern.matches("[0-9]*", imeiStr);
			if (digit && imeiStr.length() >= 15) {
				if (imeiStr.length() == 15) {
					imeiStr = imeiStr + "0";
				}

				// Each character is copied as one byte, which works because only ASCII digits
				// reach this point.
				byte[] toEncrypt = new byte[16];
				for (int i = 0; i < toEncrypt.length; i++) {
					toEncrypt[i] = (byte) imeiStr.charAt(i);
				}
				byte[] encryptedData = new byte[16];

				AESEncrypt aes = new AESEncrypt();
				aes.Encrypt(toEncrypt, encryptedData,
						"AES_KEY_16_BYTES".getBytes());

				if (encryptedData != null) {
					StringBuffer sb = new StringBuffer("");
					// Each encrypted byte becomes two hex digits, with a leading zero for values
					// below 16. For example, byte 0x0A becomes "0a", so the 16 bytes give 32
					// characters.
					for (int i = 0; i < encryptedData.length; i++) {
						int v = encryptedData[i] & 0xFF;
						String hv = Integer.toHexString(v);
						if (hv.length() < 2) {
							sb.append(0);
						}
						sb.append(hv);
					}
					loginIMEI = sb.toString();
				}
			}
		}
	}

	/**
	 * Builds the dialog for id 0, the only id shown here, as a single-choice list of
	 * recommendNickNames with the first item checked.
	 */
	public Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				RegisterActivity.this);

		// One listener serves both the list and the buttons. Button clicks arrive as the negative
		// Dialog.BUTTON_* constants, and list clicks arrive as item indexes starting at 0.
		DialogInterface.OnClickListener listener = new Dialog.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				// OK posts the highlighted name only when the index is inside the array, so a list
				// that changed cannot cause an out-of-range read.
				case Dialog.BUTTON_POSITIVE:
					if (recommendSelect >= 0
							&& recommendSelect < recommendNickNames.length) {
						sendMessage(MESSAGE_NICKNAME_EXIST_CHANGE,
								recommendNickNames[recommendSelect]);
					}
					break;
				// Cancel removes the dialog, so the next nickname conflict builds it again from
				// the new suggestions.
				case Dialog.BUTTON_NEUTRAL:
					removeDialog(0);
					break;
				// Only list clicks reach here, so which is the index of the highlighted item.
				default:
					recommendSelect = which;
				}
			}
		};
		// Matches the checked item passed below, so pressing OK without touching the list picks
		// the first suggestion.
		recommendSelect = 0;
		builder.setSingleChoiceItems(recommendNickNames, 0, listener);
		builder.setTitle(R.string.register_nickname_exist);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNeutralButton(R.string.cancel, listener);
		return builder.create();
	}
}
