/*
 * Splash screen that routes, after a fixed 3-second timer, either to the home screen using stored
 * credentials or to the login chooser, and then finishes. onCreate starts location lookup plus a
 * worker that builds a hex IMEI string, resolves the city and passes the location ticket to the
 * update check, while the timer task reads the saved settings. A "flag" extra of 1 seen in
 * onCreate, onStart or onNewIntent finishes the activity and can end the process.
 */
package com.quarivio.client.kaikai;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.common.DefaultUpdateCheck;
import com.quarivio.client.kaikai.common.UpdateCheck;
import com.quarivio.client.kaikai.util.AESEncrypt;
import com.quarivio.client.kaikai.util.Network;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivityFilter {
	public static long startTime;
	private SharedPreferences settingPres = null;
	private StopLocTask locTask;
	private Timer locTimer;
	protected UpdateCheck chk;
	/**
	 * Hex string of the encrypted 16-character IMEI set by processIMEI; stays empty when the
	 * device id is null, empty, or fails its checks.
	 */
	public static String vesopnCheckIMEI="";
	public static String locateCityName="";
	public static String locateCityCode="";
	public static boolean getLocationingNetword = false;
	private String mIMEI;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startTime = System.currentTimeMillis();
		BaseActivity.addSysLog("kaikailog", "startTime:"+startTime);
		
		Intent intent = getIntent();
		int downloadNum = intent.getIntExtra("flag", 0);
		if( downloadNum == 1 ){
			finish();
			if( !DownloadActivity.beginDownload ){//没下载就退出
				System.exit(0);
			}
		}else{
		setContentView(R.layout.sanping);
		initKaiHttpHead();

		//LBS 定位
		if( null != locationManagerProxy ){
			locationManagerProxy.startLbs();
		}
		// The timer fires StopLocTask once, 3000 ms later, whether or not location has resolved.
		if( null == locTask ){
			locTask = new StopLocTask();
			locTimer = new Timer();
			locTimer.schedule(locTask, 3000);
		}
		
		TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
		mIMEI = tm.getDeviceId();
		
		chk = new DefaultUpdateCheck(this,false);
		// Runs in order: processIMEI, the city lookup, then getLocationInfo, whose ticket is
		// passed to checkUpgradeAction.
		new Thread() {
			public void run() {
				processIMEI();
				LocateAndFindCity();
				String lbs = getLocationInfo();
				chk.checkUpgradeAction(lbs);
			}
		}.start();
		
		
		}
	}
	
	
	/**
	 * Runs on the timer thread: a saved LOGINED flag puts the stored name and password into
	 * Network, starts KaiService and brings CategoryHomeActivity forward; otherwise
	 * LoginActivityChoose opens. In both cases the timer is cancelled and the activity finishes.
	 */
	private class StopLocTask extends TimerTask  
    {  
        public void run()  
        {
			new Thread(){public void run(){
				initHashMap();}}.start();
						//跳转主页
			settingPres = getSharedPreferences("SETTING_Infos",0);
			if( null != settingPres &&
					settingPres.getBoolean("LOGINED", false) ){
				//直接登录
				String name = settingPres.getString("NAME", "");
				String password = settingPres.getString("PASSWORD", "");
				Network.setUsername(name);
				Network.setPassword(password);
				//通知service
				new Thread(){
					public void run(){
						Intent in = new Intent(LoginActivity.this,KaiService.class);
						startService(in);
					}
				}.start();
				Intent intent = new Intent();
				//已启动的activity移到前台
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("com.quarivio.client.kaikai.opendfindfriend", "false");
				intent.setClass(LoginActivity.this,CategoryHomeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.my_fade_in,R.anim.my_fade_out);
			}else{
				Intent toLogin = new Intent(LoginActivity.this, LoginActivityChoose.class);				
				startActivity(toLogin);
				overridePendingTransition(R.anim.my_fade_in,R.anim.my_fade_out);
			}
			stopLocTask();
			finish();
        }
    } 

	/**
	 * Nulls both fields after cancelling, so a second call, as from onDestroy after the task ran,
	 * does nothing more.
	 */
	private void stopLocTask(){
		if( null != locTask ){
			locTask.cancel();
		}
		locTask = null;
		if( null != locTimer ){
			locTimer.cancel();
		}
		locTimer = null;
	}
	/**
	 * Builds a 16-byte block from the device id and encrypts it into 32 hex digits. Ids shorter
	 * than 15 characters are padded with "0" to 16, e.g. a 14-character id gets two zeros; longer
	 * ones are cut to 16, must be all digits, and a 15-digit id gets one "0".
	 */
	private void processIMEI(){
		if(mIMEI==null||mIMEI.equals("")){
			return;
		}
		if(mIMEI.length()<15){
			int lendth = mIMEI.length();
			for(int i=0;i<16-lendth;i++){
				mIMEI+="0";
			}
			byte[] IMEIbyte = new byte[16];
			for(int i=0;i<16;i++){
				IMEIbyte[i] = (byte) mIMEI.charAt(i);
			}

			byte[] out16 = new byte[16];
			AESEncrypt ae = new AESEncrypt();
			ae.Encrypt(IMEIbyte, out16, "AES_KEY_16_CHARS".getBytes());

			if (out16 != null) {
				StringBuffer sb = new StringBuffer("");
				for (int k = 0; k < out16.length; k++) {
					// Masking turns the signed byte into 0 to 255, e.g. -1 becomes 255 and prints
					// as ff; values below 16 get a leading 0.
					int v = out16[k] & 0xFF;
					String hv = Integer.toHexString(v);
					if (hv.length() < 2) {
						sb.append(0);
					}
					sb.append(hv);
				}
				vesopnCheckIMEI = sb.toString();
			}
		}else{
			if(mIMEI.length()>16){
				mIMEI = mIMEI.substring(0, 16);
			}
			boolean isDigit = true;
			isDigit = Pattern.matches("[0-9]*", mIMEI);
			if(!isDigit){
				return;
			}
			if(mIMEI.length()<15){
				return;
			}

			if(mIMEI.length()==15){
				mIMEI+="0";
			}

			byte[] IMEIbyte = new byte[16];
			for(int i=0;i<16;i++){
				IMEIbyte[i] = (byte) mIMEI.charAt(i);
			}

			byte[] out16 = new byte[16];
			AESEncrypt ae = new AESEncrypt();
			ae.Encrypt(IMEIbyte, out16, "AES_KEY_16_CHARS".getBytes());

			if (out16 != null) {
				StringBuffer sb = new StringBuffer("");
				for (int k = 0; k < out16.length; k++) {
					int v = out16[k] & 0xFF;
					String hv = Integer.toHexString(v);
					if (hv.length() < 2) {
						sb.append(0);
					}
					sb.append(hv);
				}
				vesopnCheckIMEI = sb.toString();
			}
		}
	}
	
	/**
	 * Polls up to five times, 2 seconds apart, for locationManagerProxy and returns its cipher
	 * ticket as soon as it exists, or null after about 10 seconds.
	 */
	private String getLocationInfo(){ 
	       String strJsonData = null;
	       for (int i = 0; i < 5; i++) {
	           if(locationManagerProxy != null){
	               strJsonData = locationManagerProxy.requestLbsCipherTicket();
	               return strJsonData;
	           }else{
	               try {
	                   Thread.sleep(2000);
	               } catch (InterruptedException e) {
	               }
	           }
	       }
	       return strJsonData;
	}
	
	@Override
	public void onStart(){
		// Exits the process whenever flag is 1, unlike onCreate, which exits only when no download
		// has begun.
		Intent intent = getIntent();
		int downloadNum = intent.getIntExtra("flag", 0);
		if( downloadNum == 1 ){
			finish();
			System.exit(0);
		}
		super.onStart();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		int downloadNum = intent.getIntExtra("flag", 0);
		if( downloadNum == 1 ){
			finish();
			System.exit(0);
		}
		super.onNewIntent(intent);
	}
	@Override
	protected void onDestroy() {
		// Cancels the pending timer so it cannot route to another screen after the activity is
		// gone.
		stopLocTask();
		super.onDestroy();
	}
}
