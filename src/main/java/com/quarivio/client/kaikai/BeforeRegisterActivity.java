/*
 * Drives sign-up by text message, with a second button that opens an e-mail sign-up screen.
 * Tapping the phone button posts the device secret on a worker thread. The reply's number and
 * token fill an SMS composer. When the activity resumes, a Timer posts LOGIN_PROCESSING every ten
 * seconds, and the UI-thread Handler starts a thread that polls for the new account. A successful
 * poll stops the timer and offers to log in with the returned cell number and password; the login
 * saves them to shared preferences and opens the friend screen. Worker threads report results to
 * the Handler as message codes, and registerStep1 must be filled before polling reads its token.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.Register;
import com.quarivio.client.kaikai.biz.VerifyCredentials;
import com.quarivio.client.kaikai.util.AESEncrypt;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.PoiSimple;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BeforeRegisterActivity extends BaseActivity {

	/**
	 * Message codes the Handler switches on. Worker threads also send -1 for errors, which falls
	 * to the default branch and shows msg.obj as a toast.
	 */
	private final static int MESSAGE_UPGRADE_FORCE = 1;
	private final static int MESSAGE_SUCCESS = 2;
	private final static int LOGIN_PROCESSING = 3;
	private final static int GET_COUNT_SUCCESS = 4;

	// 按钮
	private Button phoneRegister;				// 手机注册
	private Button emailRegister;				// 邮箱注册
	
	private View back;

	private ProgressDialog waitingDialog;
	private UpdateLoginTask updateLoginTask;
	private Timer updateLoginTimer;
	/**
	 * Holds the step-one reply, whose modem number and token are reused by the SMS composer and by
	 * every poll.
	 */
	private Register registerStep1;
	/**
	 * Replaced on every poll; its cell number and password feed the login when the user confirms.
	 */
	private Register registerStep3;
 
	/**
	 * Body text of the MESSAGE_UPGRADE_FORCE dialog.
	 */
	private String foceMessage = "";
	private boolean beenSendSMS = false;               //true once the sms app was opened to send the token
	
	private String mRes;
	/**
	 * Counts polling ticks since the last reset. The seventh tick gives up, and onBackPressed
	 * finishes the activity only while this is zero.
	 */
	private int tryloginCount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.before_register);
		
		TextView tv =(TextView) findViewById(R.id.title_name);
		tv.setText("注册新账号");
		
		// 记录屏幕分辨率
		StringBuilder resBuilder = new StringBuilder();
		Display mDisplay = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		mDisplay.getMetrics(dm);
		// Builds text such as "480x800" from the pixel metrics; loginAction sends it unencoded as
		// the res parameter.
		resBuilder.append(dm.widthPixels).append("x").append(dm.heightPixels);
		this.mRes = resBuilder.toString();


		// 隐藏右侧按钮
		Button right_button = (Button) findViewById(R.id.topbar_b_2);
		right_button.setVisibility(View.GONE);

		View waiting = findViewById(R.id.topbar_progress);
		waiting.setVisibility(View.GONE);

		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stops any polling timer before closing, so no further LOGIN_PROCESSING ticks are
				// posted.
				stopUpdateMapTask();
				BeforeRegisterActivity.this.finish();
	
			}
		});

		
		emailRegister = (Button) findViewById(R.id.email_register_bu);
		emailRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Intent intentToRegister = new Intent();
					intentToRegister.setClass(BeforeRegisterActivity.this, RegisterActivity.class);
					startActivity(intentToRegister);
			}
		});

		phoneRegister = (Button) findViewById(R.id.cellphone_register_bu);
		phoneRegister.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
					// This cancelable dialog stays up until the handler dismisses it on the
					// MESSAGE_SUCCESS or error reply.
					waitingDialog = ProgressDialog.show(
							BeforeRegisterActivity.this, "",
							getString(R.string.shout_waiting), true, true);
					// 发送请求
					new Thread() {
						public void run() {
							findCellPhoneAction();
						}
					}.start();
	
			}
		});

		// The handler is created only if none exists yet; every reaction to worker-thread results
		// runs through it on the UI thread.
		if (handler == null) {
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MESSAGE_UPGRADE_FORCE:
						// Both buttons have empty listeners, so either one just closes the dialog.
						new AlertDialog.Builder(BeforeRegisterActivity.this)
								.setTitle(R.string.upgrade_alert)
								.setMessage(foceMessage)
								.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										})
								.setNeutralButton(R.string.cancel,
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).show();
						break;
					case GET_COUNT_SUCCESS:     //获得帐号
						if ( waitingDialog != null) {
							waitingDialog.dismiss();
							waitingDialog = null;
						}
						// Confirm logs in with the credentials from the latest poll reply. The
						// timer is stopped right away, before the user answers, so polling ends as
						// soon as an account arrives.
						new AlertDialog.Builder(BeforeRegisterActivity.this)
						.setTitle(R.string.notice)
						.setMessage( (String)msg.obj )
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										//用获取的帐号登录
										cellPhoneLoginAction( registerStep3.getCell() ,registerStep3.getPassword() );
									}

								})
								.show();
						stopUpdateMapTask();
						break;
					case MESSAGE_SUCCESS:
						if ( waitingDialog != null) {
							waitingDialog.dismiss();
							waitingDialog = null;
						}
						
						// Confirm opens the SMS composer addressed to the step-one number with the
						// token as body. It also sets beenSendSMS, so onResume starts polling when
						// the user returns; cancel starts no polling.
						new AlertDialog.Builder(BeforeRegisterActivity.this)	
						.setTitle("短信注册")
						.setMessage(getString(R.string.sms_register_alert) )
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										beenSendSMS = true;
										Intent it = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + registerStep1.getModem() ));// 短信接收人号码
										it.putExtra("sms_body", registerStep1.getToken() );// 短信内容
										startActivity(it);

									}
								})
						.setNeutralButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).show();
						break;
					case LOGIN_PROCESSING:
						// Only the first tick of a run creates the dialog, and cancelling it stops
						// the timer.
						if (waitingDialog == null) {
								waitingDialog = ProgressDialog.show(BeforeRegisterActivity.this, "",
										getString(R.string.shout_waiting), true,true, new DialogInterface.OnCancelListener() {
											
											@Override
											public void onCancel(DialogInterface dialog) {
												stopUpdateMapTask();
											}
										});
						}
					
					tryloginCount++;				
						
					// Ticks start at once and repeat every ten seconds, so the seventh tick, about
					// sixty seconds after the first, ends polling. The count and flag are reset,
					// so Retry through doLoginTimer starts a fresh run of six attempts.
					if( tryloginCount > 6 ){
						if ( waitingDialog != null) {
							waitingDialog.dismiss();
							waitingDialog = null;
						}
						
						tryloginCount = 0;
						beenSendSMS = false;
						stopUpdateMapTask();
						
						new AlertDialog.Builder(BeforeRegisterActivity.this)
						.setTitle(R.string.notice)
			            .setMessage("登录失败请重试") 
			            .setPositiveButton(R.string.confirm, 
		                new DialogInterface.OnClickListener() {
		                    
		                    public void onClick(DialogInterface dialog, int whichButton)  {
		                    	doLoginTimer();
		                    }
		                })
		                
		               .setNeutralButton(R.string.cancel,
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int whichButton)  {
		                    }
		                })
		                .show(); 
						return;
					}
					// Each remaining tick polls on its own thread. A failed poll sends nothing, so
					// the next tick simply tries again.
					new Thread() {
						public void run() {
							cellPhoneGetAccountAction();  //load account
						}
					}.start();

					break;
					
					default:
						// Reached by the -1 error messages, which dismiss any progress dialog and
						// show the error text.
						if (waitingDialog != null) {
							waitingDialog.dismiss();
							waitingDialog = null;
						}
						Toast.makeText(BeforeRegisterActivity.this,
								(String) msg.obj, Toast.LENGTH_LONG).show();
						break;
					}
				}
			};
		}
		return;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to onBackPressed, so the superclass never handles
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				onBackPressed();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	public void onBackPressed() {
		
		// While ticks have been counted, the first back press only stops the timer and resets the
		// count. A second press then finishes the activity.
		if( tryloginCount == 0 ) {
			finish();
		}
		
		stopUpdateMapTask();
		tryloginCount = 0;   //when press back ,reset  the count 
	}
	@Override
	public void onResume() {
		super.onResume();
		// Set when the SMS composer was opened. Clearing it means polling starts once on return,
		// not on every later resume.
		if (beenSendSMS) {
			beenSendSMS = false;
			doLoginTimer();
		}
	}
	
	/**
	 * 注册第一步：手机验证
	 */
	private void findCellPhoneAction() {
		//get the imei number here
		if( LoginActivity.vesopnCheckIMEI == null  || "".equals(LoginActivity.vesopnCheckIMEI) ) {
			// The device id is read only when no secret is cached. processIMEI may still leave the
			// secret null or empty, and the request then sends it as it is.
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			String mIMEI = tm.getDeviceId();
			processIMEI(mIMEI);
		}
		
		registerStep1 = new Register();
		String url = "http://api.example:" + INFO.HOST_PORT +"/api/account/smsreg1.xml";
		 // 设置 HTTP POST 中的 Body 内容
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// The partner tag is "AND" followed by INFO.PARTNERID.
		nameValuePairs.add((new BasicNameValuePair("kai_partner", "AND" + INFO.PARTNERID))); 
		nameValuePairs.add((new BasicNameValuePair("secret", LoginActivity.vesopnCheckIMEI)));   //imei number
		
		Network.getNetwork(BeforeRegisterActivity.this).httpPostUpdate(url, nameValuePairs, registerStep1);
		// An error object filled in by Network means failure and produces a toast. Otherwise
		// MESSAGE_SUCCESS opens the SMS dialog.
		if ( registerStep1.getError() != null) {
			sendMessage(-1, registerStep1.getError().getErrorMessage());
		} else {
			sendMessage(MESSAGE_SUCCESS, registerStep1.getMessage());
		}
	}
	
	
	/**
	 * 注册第三步：获取短信注册的帐号和密码
	 */
	private void cellPhoneGetAccountAction() {
		registerStep3 = new Register();
		
		String url = "http://api.example:" + INFO.HOST_PORT +"/api/account/smsreg3.xml";
		 // 设置 HTTP POST 中的 Body 内容
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		// Polls with the step-one token, so it depends on findCellPhoneAction having filled
		// registerStep1.
		nameValuePairs.add((new BasicNameValuePair("token", registerStep1.getToken() ))); 
				
		Network.getNetwork(BeforeRegisterActivity.this).httpPostUpdate(url, nameValuePairs, registerStep3);
		// Errors are dropped without a message; the timer's next tick retries.
		if ( registerStep3.getError() == null) {
			sendMessage(GET_COUNT_SUCCESS, registerStep3.getMessage() );
		}
	}
	
	private void doLoginTimer() {
		updateLoginTask = new UpdateLoginTask();
		updateLoginTimer = new Timer();
		// Runs first with no delay and then every 10,000 ms. Each run only posts LOGIN_PROCESSING
		// to the handler.
		updateLoginTimer.schedule(updateLoginTask, 0, 10000L);
	}
	
	/**
	 * The null checks let this run when no timer exists, and clearing the fields lets doLoginTimer
	 * start afresh.
	 */
	private void stopUpdateMapTask() {
		if (updateLoginTask != null) {
			updateLoginTask.cancel();
		}
		updateLoginTask = null;

		if (updateLoginTimer != null) {
			updateLoginTimer.cancel();
		}
		updateLoginTimer = null;
	}
	
	/**
	 * Runs on the Timer's thread, so it only posts a message and leaves UI and network work to the
	 * handler.
	 */
	private class UpdateLoginTask extends TimerTask {
		public void run() {
			sendMessage(LOGIN_PROCESSING, null);
		}
	}
	
	private void cellPhoneLoginAction(final String username,final String password) {
		
		// The Network statics are set before the request so loginAction's call can use them; most
		// errors clear them again below.
		Network.setUsername(username);
		Network.setPassword(password);
		
		Thread myThread = new Thread() {
			public void run() {
				loginAction();
				// A response-header error triggers exactly one more attempt.
				ProtocolError error = KaiLoginActivity.verifyCredentials.getError();
				if (error != null
						&& "error.http.response.header".equals(error
								.getErrorCode())) {
					loginAction();
				}

				error = KaiLoginActivity.verifyCredentials
						.getError();
				if (error != null) {
					// A header error after the retry shows a toast and returns with the
					// credentials still set in Network. Any other error shows a toast and clears
					// them.
					if ("error.http.response.header".equals(error
							.getErrorCode())) {
						sendMessage(-1, error.getErrorMessage());
						return;
					} else if (!"error.http.response.header"
							.equals(error.getErrorCode())) {
						sendMessage(
								-1,
								KaiLoginActivity.verifyCredentials
										.getError()
										.getErrorMessage());
					}
					// 清掉正在用的username和password
					Network.setUsername(null);
					Network.setPassword(null);
				} else {
					VerifyCredentials verifyCredentials = KaiLoginActivity.verifyCredentials;

					SharedPreferences settings = getSharedPreferences("SETTING_Infos", MODE_PRIVATE);
					if (verifyCredentials.getPpns() != null) {
						settings.edit().putString("PPNS", verifyCredentials.getPpns()).commit();
					}
					if (KaiLoginActivity.verifyCredentials.getPts() != null) {
						settings.edit().putString("PTS", verifyCredentials.getPts()).commit();
					}
					
					// 用户名和密码
					SharedPreferences.Editor editor = settings.edit();
					editor.putString("imei", LoginActivity.vesopnCheckIMEI);
					editor.putString("NAME", username); 
					editor.putString("PASSWORD", password); 
					editor.putString("login", "yes"); 
										
					editor.putString("kaikai_name", username);
					editor.putString("kaikai_pass", password);
					editor.commit();
					// The preferences above are written even when the reply has no user id. Only
					// with a user id does the code mark LOGINED, save profile and last-place data,
					// start KaiService and FriendHomeActivity, and finish.
					if (verifyCredentials.getUser() != null && verifyCredentials.getUser().getId() != null) {
						settings.edit().putBoolean("LOGINED", true).commit();
						settings.edit().putString("MEID",verifyCredentials.getUser().getId()).commit();
						
						// 登录
						loginSuccess(verifyCredentials.getUser());
						
						User user = verifyCredentials.getUser();
						String imageUrl = user.getProfile_image_url();
				
						if (imageUrl != null) {
							settings.edit().putString("MY_IMAGE_URL", imageUrl).commit();
						}
						PoiSimple lastPlace = user.getLast_place();
						
						if (lastPlace != null) {
							String id = lastPlace.getId();
							if (id != null) {
								settings.edit().putString("CHECKIN_ID", id).commit();
							}
							String lastCheckinName = lastPlace.getName();
							if (lastCheckinName != null) {
								settings.edit().putString("CHECKIN_NAME", lastCheckinName).commit();
							}
							
							// Concatenating with "" stores the coordinates as decimal text.
							String lac = "" + lastPlace.getLatitude();
							String lon = "" + lastPlace.getLongitude();
							if (lac != null && lon != null) {
								settings.edit().putString("LASTCHECKIN_LAC", lac).commit();
								settings.edit().putString("LASTCHECKIN_LON", lon).commit();
							}
							
						} 
						
						Intent intent = new Intent(BeforeRegisterActivity.this, KaiService.class);
						startService(intent);
			
						
						Intent toAddFriend = new Intent(BeforeRegisterActivity.this,FriendHomeActivity.class);
						BeforeRegisterActivity.this.startActivity(toAddFriend);		
						
						BeforeRegisterActivity.this.finish();
					}
				}	
			}
		};
		myThread.start();
	}
	
	private void loginAction() {
		try {
			
			// A fresh result object goes into the shared static, so cellPhoneLoginAction reads
			// this attempt's error and not a stale one.
			KaiLoginActivity.verifyCredentials = new VerifyCredentials();
			
			StringBuilder urlBuilder = new StringBuilder();
			// Query values are URL-encoded as UTF-8. Every Java platform supports UTF-8, so the
			// empty catch is not reached in practice.
			urlBuilder.append(KaiLoginActivity.URL_ACCOUNT_VERIFY_CREDENTIALS)
					.append("&secret=")
					.append(URLEncoder.encode(LoginActivity.vesopnCheckIMEI, "UTF-8"))
					.append("&platform=10").append("&version=")
					.append(URLEncoder.encode("v2.4.0(Build20121008)","UTF-8"))
					.append("&model=")
					.append(URLEncoder.encode(Build.MODEL, "UTF-8"))
					.append("&res=").append(mRes);

			Network
					.getNetwork(BeforeRegisterActivity.this)
					.httpGetUpdate(urlBuilder.toString(), KaiLoginActivity.verifyCredentials);
		} catch (UnsupportedEncodingException e) {

		} 
	}
	
	private void processIMEI( String mIMEI) {
		
		// A null or empty id leaves the cached secret untouched.
		if ( mIMEI == null || "".equals(mIMEI) ) {
			return;
		}
		
		//if string's length less than 15 ,or more than 15,or not number or less than 15 ,the imei number process ,to get a new.
		if( mIMEI.length() < 15){
			int lendth = mIMEI.length();
			for(int i=0;i< 16 -lendth;i++){
				mIMEI = mIMEI + "0";
			}
			
			byte[] srcByteArray = new byte[16];
			byte[] destByteArray =new byte[16];
			for(int i=0;i<16;i++){
				// Casting each char to byte keeps only its low eight bits.
				srcByteArray[i] = (byte)mIMEI.charAt(i);
			}
			AESEncrypt aesEncrypt = new AESEncrypt();
			String seed = "2012isnotthelast";
			// The 16 input bytes and the seed's bytes go to AESEncrypt.Encrypt, and its output
			// array is then hex-encoded.
			aesEncrypt.Encrypt(srcByteArray, destByteArray, seed.getBytes());
			if (destByteArray != null) {
				StringBuffer strBuf = new StringBuffer("");
				for (int i = 0; i < destByteArray.length; i++) {
					// Masking gives 0 to 255. Byte -1 becomes "ff", and byte 10 becomes "a",
					// padded to "0a". Sixteen bytes therefore give 32 lowercase hex characters.
					int value = 0xFF & destByteArray[i];
					String tempStr = Integer.toHexString(value);
					if (tempStr.length() < 2) {
						strBuf.append(0);
					}
					strBuf.append(tempStr);
				}
				LoginActivity.vesopnCheckIMEI = strBuf.toString();
			}
			
		}else {
			// Ids of 15 or more characters are cut to 16 and must be all digits. A 15-digit id
			// gets one "0" appended, and an id with any non-digit leaves the secret unchanged.
			if ( mIMEI.length() > 16 ) {
				mIMEI = mIMEI.substring(0, 16);
			}

			boolean isNumeric=Pattern.matches("[0-9]*", mIMEI);
			if( isNumeric && mIMEI.length()>= 15){
				
				if(mIMEI.length() == 15){
					mIMEI = mIMEI + "0";
				}
				
				// Same encryption and hex encoding as the short-id branch above.
				byte[] srcByteArray = new byte[16];
				byte[] destByteArray =new byte[16];
				for(int i=0;i<16;i++){
					srcByteArray[i] = (byte)mIMEI.charAt(i);
				}
				AESEncrypt aesEncrypt = new AESEncrypt();
				String seed = "2012isnotthelast";
				aesEncrypt.Encrypt(srcByteArray, destByteArray, seed.getBytes());
				if(destByteArray!=null){
		            StringBuffer strBuf = new StringBuffer("");
		            for(int i=0;i<destByteArray.length;i++){
		                int value = 0xFF & destByteArray[i];
		                String tempStr =Integer.toHexString(value);
		                if(tempStr.length() < 2) {
		                    strBuf.append(0);
		                }
		                strBuf.append(tempStr);
		            }
		            LoginActivity.vesopnCheckIMEI=strBuf.toString();
		        }
			}	
		}
	}
}
