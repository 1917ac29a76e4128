/*
 * Builds the settings screen: wires each settings row to a dialog, a background request or another
 * activity, and reflects server and preference state in small indicator views. The profile is
 * fetched on a worker thread at creation; the actions that depend on it (message lock, password
 * change, phone binding) do nothing until OperateProfileData has run on the handler and set
 * loadingComplete. Worker threads report back in two ways: they post Runnables
 * (OperateProfileData, CameraChoose) that touch views, or they call sendMessage with a code that
 * handleMessage turns into a dialog, a dismissal or a toast. The camera choice lives in the
 * "SETTING_Infos" preferences, and logout clears those preferences along with static state held by
 * other activities and the service.
 */
package com.quarivio.client.kaikai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.BindPhone;
import com.quarivio.client.kaikai.biz.ProfileBindPhone;
import com.quarivio.client.kaikai.biz.ProfileRetrieve;
import com.quarivio.client.kaikai.biz.ProfileUpdatePassword;
import com.quarivio.client.kaikai.biz.ProfileUpdatePrivacy;
import com.quarivio.client.kaikai.biz.UserSort;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MySetting extends BaseActivity {
	
	/**
	 * Message code for showing a server message in a modal alert; handleMessage expects msg.obj to
	 * be a String.
	 */
	private static final int BINDLE_PHONE_ALERT = 1;
	/**
	 * Message code that only dismisses waitingDialog; any other code, such as the -1 used for
	 * errors, reaches the default branch.
	 */
	private static final int CLOSE_LOADING = 2;
	
	private View back;
	
	private LayoutInflater inflater;
	private BindPhone bindPhone;
	private UserSort userSort;	
	private Vector<UserConcise> userConcise ;		
	private ProgressDialog waitingDialog;	
	private ProfileBindPhone profileBindPhone;
	private ProfileRetrieve profileRetrieve;

	private LinearLayout listLayout_userSort ;
	private View listItem;
	
	/**
	 * Set to true only by OperateProfileData after a successful profile fetch. Until then the
	 * lock, password and bind-phone rows ignore clicks, which keeps the bind-phone handler from
	 * reading a profileRetrieve that is not yet filled.
	 */
	private boolean loadingComplete = false;
	
	private View layout_mesLock = null;
	private View tv_meslockif = null;
	private View tv_kaicameraif = null;
	private View layout_cleanCache = null;
	private View layout_modifyBaseInfo = null;
	private View layout_changePassword = null;
	private View layout_bindPhone = null;
	private View layout_bindSNS = null;
	private View layout_aboutKai = null;
	private View layout_gotoFeedbackPage = null;
	private View layout_gotoLogout = null;
	private View layout_kaiCameraIf = null;
	
	private boolean allowSendIf = false;
	/**
	 * Current private-message setting; it is read from the profile, then flipped after each
	 * successful privacy update so the next click sends the opposite value.
	 */
	private boolean allowMesIf = false;
	/**
	 * True when the "camera_true" preference holds "camera_false"; the default empty value counts
	 * as false.
	 */
	private boolean kaiCameraIf = false;
	
	/**
	 * Old password from the last validated dialog, kept in a field because modifyPasswordAction
	 * runs on another thread and sends it as "oldpassword".
	 */
	private String oldPassword = "";
	/**
	 * Last values typed into the password dialog, restored into its fields when it reopens so a
	 * rejected attempt need not be retyped; they are cleared only after a successful change.
	 */
	private String modifyPass_old = "";
	private String modifyPass_now = "";
	private String modifyPass_con = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysetting);
		inflater = LayoutInflater.from(this);		
		
		// Every branch runs on the thread that created this Handler, which is where worker-thread
		// results are turned into dialogs and toasts.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					
				case BINDLE_PHONE_ALERT:
					new AlertDialog.Builder(MySetting.this).setTitle(
							getString(R.string.notice)).setMessage((String) msg.obj)
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {}
							}).show();
					break;
					
				case CLOSE_LOADING:
					if (waitingDialog != null)
						waitingDialog.dismiss();
					break;
					
				// Error path: dismisses any progress dialog and the top-bar spinner before
				// toasting msg.obj, so callers that send -1 do not have to close the dialog
				// themselves.
				default:
					if (waitingDialog != null){
						waitingDialog.dismiss();					
					}
					findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
					Toast.makeText(MySetting.this, (String) msg.obj, Toast.LENGTH_LONG).show();
					break;
				}
			}
		};

		
		((TextView) findViewById(R.id.title_name)).setText("设置");
		
		layout_mesLock = findViewById(R.id.mysetting_ly_meslock);
		layout_cleanCache = findViewById(R.id.mysetting_ly_clean);
		layout_modifyBaseInfo = findViewById(R.id.mysetting_ly_baseinfo);
		layout_changePassword = findViewById(R.id.mysetting_ly_changepassword);
		layout_bindPhone = findViewById(R.id.mysetting_ly_bindphone);
		layout_bindSNS = findViewById(R.id.mysetting_ly_bindsns);
		layout_aboutKai = findViewById(R.id.mysetting_ly_aboutkai);
		layout_gotoFeedbackPage = findViewById(R.id.feedback_tokaikai);
		layout_gotoLogout = findViewById(R.id.mysetting_ly_logout);		
		layout_kaiCameraIf = findViewById(R.id.kai_cameraif);
		
		tv_meslockif = (TextView) findViewById(R.id.mysetting_mes_lockif);
		tv_meslockif.setVisibility(View.INVISIBLE);
		
		tv_kaicameraif = (TextView) findViewById(R.id.mysetting_kai_cameraif);
		// An empty or missing preference counts as false here; the indicator is visible only when
		// the stored value is exactly "camera_false".
		String ctype = getSharedPreferences("SETTING_Infos", 0).getString("camera_true", "");
		if("camera_false".equals(ctype)){
			kaiCameraIf = true;
			tv_kaicameraif.setVisibility(View.VISIBLE);
		}else{
			kaiCameraIf = false;
			tv_kaicameraif.setVisibility(View.INVISIBLE);
		}	
		
		findViewById(R.id.topbar_b_2).setVisibility(View.GONE);
		back = findViewById(R.id.topbar_b_1);
		back.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		
		View myFriendsRankingView = findViewById(R.id.my_friends_ranking);
		((TextView)myFriendsRankingView.findViewById(R.id.content)).setText(R.string.my_friends_karma_ranking);		
		((ImageView)myFriendsRankingView.findViewById(R.id.icon)).setImageResource(R.drawable.icon_ranking_friends);
		// The three ranking rows open the same activity and differ only in the integer extra, 1, 2
		// or 3.
		myFriendsRankingView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(MySetting.this,KarmaRankingActivity.class);
						intent.putExtra("com.quarivio.client.kaikai.url", 1);
						startActivity(intent);
					}
				});
		
		View myCityRankingView = findViewById(R.id.my_city_ranking);
		((TextView)myCityRankingView.findViewById(R.id.content)).setText(R.string.my_city_karma_ranking);		
		((ImageView)myCityRankingView.findViewById(R.id.icon)).setImageResource(R.drawable.icon_ranking_city);
		myCityRankingView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(MySetting.this,KarmaRankingActivity.class);
						intent.putExtra("com.quarivio.client.kaikai.url", 2);
						startActivity(intent);
					}
				});
		
		View globalRankingView = findViewById(R.id.global_ranking);
		((TextView)globalRankingView.findViewById(R.id.content)).setText(R.string.global_karma_ranking);		
		((ImageView)globalRankingView.findViewById(R.id.icon)).setImageResource(R.drawable.icon_ranking_kaikai);
		globalRankingView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(MySetting.this,KarmaRankingActivity.class);
						intent.putExtra("com.quarivio.client.kaikai.url", 3);
						startActivity(intent);
					}
				});
		
		// The profile is fetched off the main thread because Network does blocking I/O; the result
		// reaches the UI through handler.post in getProfileAction.
		new Thread() {
			public void run() {
				getProfileAction();
			}
		}.start();
		
		//设置私信开关
		layout_mesLock.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Clicks before the profile has loaded are ignored, because allowMesIf would still
				// hold its default rather than the server value.
				if (loadingComplete){
					String bl = "";
					if (!allowMesIf)
						bl = getString(R.string.profileactivity_meslockif);
					else 
						bl = getString(R.string.profileactivity_meslockif2);
					
					new AlertDialog.Builder(MySetting.this).setTitle(
							getString(R.string.modify)).setMessage(bl)
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											waitingDialog = ProgressDialog.show(
													MySetting.this, "",
													getString(R.string.shout_waiting));											
		
											// The request always asks for the opposite of the
											// current setting: allowMesIf false sends fr_msg=true,
											// and on success allowMesIf becomes true and
											// OperateProfileData shows the indicator.
											if(!allowMesIf){
												new Thread() {
													public void run() {
														String url = "http://api.service.example:" + 
														INFO.HOST_PORT + "/api/profile/updateprivacy.xml";

														ProfileUpdatePrivacy profileUpdatePrivacy = 
															new ProfileUpdatePrivacy();
														ArrayList<NameValuePair> nameValuePairs = 
															new ArrayList<NameValuePair>(2);
														nameValuePairs.add(new BasicNameValuePair(
																"ver", "2"));
														nameValuePairs.add(new BasicNameValuePair(
																"fr_msg", "true"));
														Network.getNetwork(MySetting.this)
														.httpPostUpdate(url, nameValuePairs,
																profileUpdatePrivacy);
		
														// On failure allowMesIf is left as it was, so the
														// indicator and the next click still match the
														// server.
														if (profileUpdatePrivacy.getError() != null) {
															sendMessage(-1, 
																	profileUpdatePrivacy.getError().getErrorMessage());
															if (waitingDialog != null){
																waitingDialog.dismiss();
															}
														} else {		
															allowMesIf = true;
															handler.post(new OperateProfileData());
														}
													}
												}.start();
											}else{
												new Thread() {
													public void run() {
														String url = "http://api.service.example:" + 
														INFO.HOST_PORT + "/api/profile/updateprivacy.xml";

														ProfileUpdatePrivacy profileUpdatePrivacy = 
															new ProfileUpdatePrivacy();
														ArrayList<NameValuePair> nameValuePairs = 
															new ArrayList<NameValuePair>(2);
														nameValuePairs.add(new BasicNameValuePair(
																"ver", "2"));
														nameValuePairs.add(new BasicNameValuePair(
																"fr_msg", "false"));
														Network.getNetwork(MySetting.this)
														.httpPostUpdate(url, nameValuePairs,
																profileUpdatePrivacy);
		
														if (profileUpdatePrivacy.getError() != null) {
															sendMessage(-1, 
																	profileUpdatePrivacy.getError().getErrorMessage());
															if (waitingDialog != null){
																waitingDialog.dismiss();															
															}
														} else {															
															allowMesIf = false;
															handler.post(new OperateProfileData());
														}
													}
												}.start();
											}
										}
							}).setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {}
							}).show();
				}
			}
		});
		
		//选择客户端采用kai自带照相机还是系统照相机
		layout_kaiCameraIf.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// The preference is read again on every click instead of trusting kaiCameraIf, so
				// the prompt always matches what is stored.
				String ctype = getSharedPreferences("SETTING_Infos", 0).getString("camera_true", "");
				if("camera_false".equals(ctype)){
					kaiCameraIf = true;
				}else{
					kaiCameraIf = false;
				}
				
				String bl = "";
				if (kaiCameraIf)
					bl = getString(R.string.usekai_cameraif_alert1);
				else 
					bl = getString(R.string.usekai_cameraif_alert2);
				
				new AlertDialog.Builder(MySetting.this).setTitle(
						getString(R.string.modify)).setMessage(bl)
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {

										// Confirming stores the opposite choice: if "camera_false"
										// is stored, "camera_true" is written and the flag becomes
										// false. CameraChoose is then posted so the indicator is
										// updated on the handler thread.
										if(kaiCameraIf){
											new Thread() {
												public void run() {
													getSharedPreferences("SETTING_Infos",
															MODE_PRIVATE).edit().putString("camera_true", "camera_true").commit();
													kaiCameraIf = false;
													handler.post(new CameraChoose());
												}
											}.start();
										}else{
											new Thread() {
												public void run() {
													getSharedPreferences("SETTING_Infos",
															MODE_PRIVATE).edit().putString("camera_true", "camera_false").commit();
													kaiCameraIf = true;	
													handler.post(new CameraChoose());
												}
											}.start();
										}
									}
								}).setNeutralButton(getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {}
										}).show();
			}
		});

		//清除缓存
		layout_cleanCache.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				new AlertDialog.Builder(MySetting.this).setTitle(
						getString(R.string.notice)).setMessage(
						getString(R.string.profileactivity_clearCon))
						.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {
										// The cache is cleared on a worker thread after
										// confirmation; no progress dialog or completion message
										// is shown here.
										new Thread() {
											public void run() {
												clearCache();						
											}
										}.start();
									}
								}).setNeutralButton(getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int whichButton) {}
								}).show();
			}
		
		});
		
		//修改基本信息
		layout_modifyBaseInfo.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(MySetting.this, MyProfile.class);		
				startActivity(intent);
			}			
		});
		
		//修改密码
		layout_changePassword.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) { 
				if (loadingComplete){
					// 设置参照的xml
					final View modifyPassView = LayoutInflater.from(MySetting.this)
							.inflate(R.layout.modifypassword, null);

					// 恢复上次输入的密码
					if (!"".equals(modifyPass_old))
						((EditText) modifyPassView.findViewById(R.id.register_edittext_id))
							.setText(modifyPass_old);
					
					if (!"".equals(modifyPass_now))
						((EditText) modifyPassView.findViewById(R.id.register_edittext_password))
								.setText(modifyPass_now);
	
					if (!"".equals(modifyPass_con))
						((EditText) modifyPassView.findViewById(R.id.register_edittext_password2))
								.setText(modifyPass_con);

					// The Editable objects are captured now and read only when the confirm button
					// is pressed, so they hold whatever the user has typed by then.
					final Editable emailN = ((EditText) modifyPassView
							.findViewById(R.id.register_edittext_id)).getText();
					final Editable passW = ((EditText) modifyPassView
							.findViewById(R.id.register_edittext_password)).getText();
					final Editable conPassW = ((EditText) modifyPassView
							.findViewById(R.id.register_edittext_password2)).getText();
					new AlertDialog.Builder(MySetting.this)
						.setTitle(getString(R.string.title_changePassword))
						.setView(modifyPassView).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									String oriPassword = emailN.toString();  
									final String passString = passW.toString();
									String confirmPass = conPassW.toString();	
									
									// The inputs are saved before validation, so a rejected
									// attempt such as a 5-character password is still shown again
									// on the next open.
									modifyPass_old = oriPassword;
									modifyPass_now = passString;
									modifyPass_con = confirmPass;
									
									// Both the old and the new password need at least 6 characters
									// before they are compared with the confirmation; the
									// confirmation's length is not checked on its own.
									if (oriPassword.length() >= 6 && passString.length() >= 6) {							
										if (!passString.equals(confirmPass))
											sendMessage(-1, 
													getString(R.string.login_passwordnotthesame));
										else {
											// oldPassword is set and the progress dialog is shown
											// on the main thread before the worker starts, so both
											// are in place when modifyPasswordAction reads and
											// later dismisses them.
											oldPassword = oriPassword;
											waitingDialog = ProgressDialog.show(MySetting.this, "",
 													getString(R.string.shout_waiting));
											new Thread() {
												public void run() {
													modifyPasswordAction(passString);
												}
											}.start();
										}
									} else
										sendMessage(-1, 
												getString(R.string.login_passwordshort));
								}
							}).setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int whichButton) {
											/* User cancelled the dialog */
										}
									}).show();
				}
			}
		});
		
		//绑定手机
		layout_bindPhone.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (loadingComplete){
					// A phone number that is null or empty selects the "not bound" prompt;
					// otherwise the current number is built into the rebinding prompt.
					String phoneStr = profileRetrieve.getPhone();
					String alertStr = "";
					if (!"".equals(phoneStr) && phoneStr != null){
						alertStr = getString(R.string.setting_bindphone_alert2)
						+ phoneStr + "\n"
						+ getString(R.string.setting_bindphone_alert3)
						+ phoneStr + getString(R.string.setting_bindphone_alert4);						
					} else
						alertStr = getString(R.string.setting_bindphone_alert1);
					
					new AlertDialog.Builder(MySetting.this).setTitle(
							getString(R.string.profileactivity_bind)).setMessage(alertStr)
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											waitingDialog = ProgressDialog.show(
													MySetting.this, "",
													getString(R.string.shout_waiting));
		
											// Confirming does not bind directly: getPhoneNumber
											// fetches a sequence and a modem number and hands them
											// to the SMS app.
											new Thread() {
												public void run() {
													getPhoneNumber();
												}
											}.start();
										}
							}).setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {}
							}).show();
				}				
			}
		});
		
		layout_bindSNS.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent toBind = new Intent(MySetting.this,BindThirdPartyMicroBlog.class);
				startActivity(toBind);
			}
		});
		
		//关于开开
		layout_aboutKai.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// 设置参照的xml
				final View modifyPassView = LayoutInflater.from(MySetting.this)
						.inflate(R.layout.about, null);

				((TextView) modifyPassView.findViewById(R.id.profile_tv_basevalue5)).setText(
						"v2.4.0(Build20121008)");
				((TextView) modifyPassView.findViewById(R.id.profile_tv_basevalue7)).setText(
						INFO.PARTNERID);
				
				new AlertDialog.Builder(MySetting.this)
				.setTitle(getString(R.string.about))
				.setView(modifyPassView).setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {}
						}).show();
			}	
		});
		
		//去往对开开的反馈界面
		layout_gotoFeedbackPage.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intentToFeedBack = new Intent(MySetting.this,FeedBackActivity.class);
				startActivity(intentToFeedBack);
			}	
		});
		
		//登出
		layout_gotoLogout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				//清理notification
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				// The notification id used here is the resource id R.layout.about.
				mNotificationManager.cancel(R.layout.about);
				
				// Pending requests and message counters held by the service are reset so the next
				// account starts with empty state.
				KaiService.newRequest.removeAllElements();
				KaiService.newMessage = 0;
				//清除用户相关信息
				SharedPreferences settingLogout = getSharedPreferences("SETTING_Infos",MODE_PRIVATE);
				// Each key is written through its own edit().commit(). LOGINED is set to false,
				// identity, avatar, check-in and city values are emptied, and change_city is set
				// to "no".
				if (settingLogout!=null){
					settingLogout.edit().putBoolean("LOGINED", false).commit();
					settingLogout.edit().putString("MEID", "").commit();
					settingLogout.edit().putString("MY_IMAGE_URL", "").commit();
					settingLogout.edit().putString("CHECKIN_ID", "").commit();
					settingLogout.edit().putString("CHECKIN_NAME", "").commit();
					settingLogout.edit().putBoolean("IS_FRIEND_PAGE_MERGE_CACHE", false).commit();
					settingLogout.edit().putString("sele_city", "").commit();
					settingLogout.edit().putString("sele_city_code", "").commit();
					settingLogout.edit().putString("change_city", "no").commit();
					LoginActivity.locateCityName = "";
					LoginActivity.locateCityCode = "";
				}
				// Static login and registration results held by other activities are nulled so
				// that the next login does not reuse them.
				RegisterStepTwoActivity.hicon = null;
				
				KaiLoginActivity.verifyCredentials = null;
				ThirdPartLoginActivity.accountPartnerLogin = null;
				ThirthPartRegisterActivity.sAccountPartnerLogin = null;
				RegisterActivity.verifyCredentials = null;
				
				//将FriendHome界面缓存去除
				FriendHomeActivity.needGetCache = true;
				
				//将CategoryHome界面缓存去除
				CategoryHomeActivity.needInitGallery = true;
				// Flags on the home screens make them rebuild their cached content on their next
				// start.
				CategoryHomeActivity.ifNerverLocationSuccess = false;
				
				//释放对开开相关的所有activity
				if (sAllActivities != null) {
					// Every activity in sAllActivities is finished, leaving the login chooser
					// started below as the remaining screen.
					for (final Activity activity : sAllActivities) {
						activity.finish();
					}
				} 
				
				//跳转到登录界面
				Intent intent = new Intent(MySetting.this, LoginActivityChoose.class);
				
				//添加数据
				intent.putExtra("com.quarivio.client.kaikai.flag", "notbegin");
				// FLAG_ACTIVITY_CLEAR_TOP together with the "notbegin" flag extra opens the login
				// chooser in its post-logout mode.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				//清理个人私信
				if(KaiService.myPrivateMessage!=null){
					KaiService.myPrivateMessage.clear();
				}
				
				//清理好友申请列表.
				if(KaiService.myFriendRequest!=null){
					KaiService.myFriendRequest.clear();
				}
	
				//将未读私信,好友申请等清理为0
				KaiService.unReadMessageCount = 0;
				KaiService.unReadFriendRequestCount=0;
				//将是否有未读的@me清空
				MeActivity.mentionMeCount = 0;
				
				//登出时，清理全部同步队列
				KaiService.deleteAllSynchronize();
				// File removal and stopping the service run on a worker thread, so the click
				// handler returns at once and this activity can finish.
				new Thread() {
					public void run() {
						removeADFile();
						Intent service = new Intent(MySetting.this, KaiService.class);
						stopService(service);
					}
				}.start();
				
				//释放自己
				finish();
			}	
		});
	}
	
	/**
	 * Runs on a worker thread. On success it copies the two privacy flags and posts
	 * OperateProfileData, which also unlocks the gated rows. On error loadingComplete stays false,
	 * so those rows stay inert until the activity is recreated.
	 */
	private void getProfileAction() {
		String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/profile/retrieve.xml";

		profileRetrieve = new ProfileRetrieve();
		
		Network.getNetwork(this).httpGetUpdate(url, profileRetrieve);

		if (profileRetrieve.getError() != null) {
			sendMessage(-1, profileRetrieve.getError().getErrorMessage());
			if (waitingDialog != null){
				waitingDialog.dismiss();
			}
		} else {				
			// allowSendIf is stored here but no view in this class reads it; only allowMesIf
			// drives the lock indicator.
			allowSendIf = profileRetrieve.isAllow_rt();
			allowMesIf = profileRetrieve.isFr_mes();
			
			handler.post(new OperateProfileData());
		}
	}
	
	/**
	 * Sends oldPassword together with the new password. On success the new password also goes to
	 * Network and to the PASSWORD preference, so later requests and later logins use it.
	 */
	private void modifyPasswordAction(String updateContent) {
		String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/profile/updatepassword.xml";

		ProfileUpdatePassword profileUpdatePassword = new ProfileUpdatePassword();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("oldpassword", oldPassword));
		nameValuePairs.add(new BasicNameValuePair("password", updateContent));
		Network.getNetwork(this).httpPostUpdate(url, nameValuePairs,
				profileUpdatePassword);

		if (profileUpdatePassword.getError() != null) {
			sendMessage(-1, profileUpdatePassword.getError().getErrorMessage());
		} else {
			// A non-empty server message is toasted even on success, through the same -1 path that
			// errors use.
			if (profileUpdatePassword.getMessage() != null &&
					!"".equals(profileUpdatePassword.getMessage())){
				sendMessage(-1,profileUpdatePassword.getMessage());
			}
			//修改密码后，将输入的密码信息置空
			modifyPass_old = "";
			modifyPass_now = "";
			modifyPass_con = "";		
			
			Network.setPassword(updateContent);
			getSharedPreferences("SETTING_Infos", MODE_PRIVATE).edit().putString("PASSWORD", updateContent).commit();
		}
		// The progress dialog is dismissed on both paths, since the success path posts nothing
		// else that would close it.
		if (waitingDialog != null){
			waitingDialog.dismiss();
		}
	}
	
	/**
	 * Posts the phone number to bindphone.xml. A returned message is shown as a modal alert
	 * through BINDLE_PHONE_ALERT rather than as a toast, and the progress dialog is closed on both
	 * outcomes.
	 */
	private void bindPhoneAction(String updateContent) {
		String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/profile/bindphone.xml";

		profileBindPhone = new ProfileBindPhone();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("phone", updateContent));
		Network.getNetwork(this).httpPostUpdate(url, nameValuePairs,
				profileBindPhone);

		if (profileBindPhone.getError() != null) {
			if (waitingDialog != null)
				waitingDialog.dismiss();
			sendMessage(-1, profileBindPhone.getError().getErrorMessage());
		} else {
			if (profileBindPhone.getMessage() != null){
				sendMessage(BINDLE_PHONE_ALERT,profileBindPhone.getMessage());
			}
			if (waitingDialog != null)
				waitingDialog.dismiss();
		}
	}

	/**
	 * Runs on a worker thread. It fetches a sequence and a modem number and opens an SMS composer
	 * addressed to the modem with the sequence as body. The progress dialog is closed through
	 * CLOSE_LOADING or, on failure, through the default branch of handleMessage.
	 */
	private void getPhoneNumber() {
		bindPhone = new BindPhone();
		String url = "http://api.service.example:" + INFO.HOST_PORT + "/api/profile/bindphoneseq.xml";
		Network.getNetwork(this).httpGetUpdate(url, bindPhone);
				
		if (bindPhone.getError() != null) {
			sendMessage(-1, bindPhone.getError().getErrorMessage());
		} else {			
			// Both values must be present and the modem non-empty; otherwise a generic failure
			// toast is shown instead of an SMS composer with an empty recipient.
			if (bindPhone.getSeq() != null && bindPhone.getModem() != null
					&& !"".equals(bindPhone.getModem())){
				Intent it = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("smsto:" + bindPhone.getModem()));
				it.putExtra("sms_body", bindPhone.getSeq());
				// The progress dialog is closed first so it is not left showing when the SMS app
				// takes over.
				sendMessage(CLOSE_LOADING, "");
				startActivity(it);
			}
			else
				sendMessage(-1, getString(R.string.operaFail));
		}
	}
	
	/**
	 * Posted to the handler after the profile loads and after each privacy change. It syncs the
	 * lock indicator with allowMesIf, clears both progress indicators and sets loadingComplete,
	 * which is what unlocks the gated rows.
	 */
	private class OperateProfileData implements Runnable {
		public void run(){			
			if (allowMesIf){
				tv_meslockif.setVisibility(View.VISIBLE);
			}else{
				tv_meslockif.setVisibility(View.INVISIBLE);
			}
			
			if (waitingDialog != null)
				waitingDialog.dismiss();
			findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
			
			loadingComplete = true;
		}
	}
	
	/**
	 * Posted after a camera choice is saved; it shows the indicator when kaiCameraIf is true,
	 * matching the rule used in onCreate.
	 */
	private class CameraChoose implements Runnable {
		public void run(){	

			if (kaiCameraIf)
				tv_kaicameraif.setVisibility(View.VISIBLE);
			else
				tv_kaicameraif.setVisibility(View.INVISIBLE);			
		}
	}
}
