/*
 * Runs as a background Android service that polls a notification API, stores private messages and
 * friend requests in local SQLite databases, and keeps unread counters in static fields that
 * screens read directly. onStart picks one of two worker threads. HttpRequestThread polls over
 * HTTP with a stepped back-off when the network is WAP or the default proxy host equals a fixed
 * address. Otherwise PPNSThread holds a framed, partly RC4-encrypted socket session to a push
 * server and polls after each push or wait, and each thread hands over to the other when the
 * network condition changes. The static database methods depend on helpers created in onCreate.
 * Message rows, their text_at link rows and the sync settings live in three separate database
 * files, and a server terminate frame logs the user out and opens the login chooser.
 */
package com.quarivio.client.kaikai;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Proxy;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.app.KaiApplication;
import com.quarivio.client.kaikai.biz.NotificationsGet;
import com.quarivio.client.kaikai.biz.NotificationsSync;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SHA1;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.At;
import com.quarivio.client.kaikai.vo.Game;
import com.quarivio.client.kaikai.vo.Notification;
import com.quarivio.client.kaikai.vo.SNS;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Most state below is static and is shared by the service instance, its two worker threads and
 * activities that read the vectors and counters directly; a new service instance re-creates the
 * helpers and preferences, while the vectors and counters keep their values within the process.
 */
public class KaiService extends Service{
	/**
	 * Handler message code that makes the main-thread handler show msg.obj as a short toast.
	 */
	private static final int MESSAGE_NOTICE_TOAST = 1;
	//数据库版本
	private static final int DATABASE_VERSION = 3;
	/**
	 * Schema version of the sync-settings database; the message and text_at databases use
	 * DATABASE_VERSION, and raising either value drops the matching table with all its rows.
	 */
	private static final int DATABASE_VERSION_SYN = 1;
	private	static final String KEY_USERID = "userid";
	private	static final String KEY_NAME = "name";
	private	static final String KEY_KEY = "snskey";
	/**
	 * The synif column stores the strings "synTrue" or "synFalse" rather than a boolean.
	 */
	private	static final String KEY_SYNIF = "synif";
	//与数据库help相关
	static DatabaseHelper messageBase;
	/**
	 * Both message helpers are assigned in onCreate; the static message methods dereference them
	 * without a null check, so they need the service to have been created first.
	 */
	static TextDatabaseHelper messageTextHelper;
	//当前数据库名称
	private static final String TB_MESSAGE = "message";
	private static final String TB_TEXT_AT = "text_at";
	/**
	 * Autoincrement key used only by the text_at table.
	 */
	private static final String KEY_ID = "_id";
	
	private static final String KEY_UID = "uid";
	private static final String KEY_AT_STRING = "at_string";
	//P网支持
	private static PPNSThread ppnsThread = null;
	/**
	 * Loop flag for PPNSThread.run: set true by its constructor, set false by logoutAction or by a
	 * terminate frame.
	 */
	private static boolean ppnsRunning = false;
	/**
	 * Preferences "SETTING_Infos", loaded in onCreate; they hold MEID, NAME, PASSWORD and the PPNS
	 * address, and several getters return early when this is still null.
	 */
	static SharedPreferences kaikaidatebase;
	private static HttpRequestThread httpRequest = null;
	
	/**
	 * Set true after every byte read from the push socket and false on any connect or read failure
	 * and whenever core() returns, so it stays true only while a session is reading.
	 */
	static public boolean ppnsStateOK = true;
	//将reqeust类型的信息存入方便判断谁想跟我做好友
	static Vector<Notification> newRequest = new Vector<Notification>();
	//新通知
	private static Vector<Notification> newNotification = new Vector<Notification>();
	//新私信数量
	static int newMessage = 0;
	
	/**
	 * Created in onCreate, so sendMessage calls from worker threads show their toasts on the main
	 * looper.
	 */
	private Handler handler;
	//当前的级别和次数
	private static int curLevel = 0;	//当前级别
	/**
	 * curLevel indexes the two cacheTime arrays and curTimes counts sleeps done at that level;
	 * both are also changed by the static checkUIOperate and cacheTimeInit and by
	 * getNotifictionsAction.
	 */
	private static int curTimes = 0;	//当前级别已执行的次数
	/**
	 * Time of the last interrupt sent by checkUIOperate; it limits those interrupts to one per 60
	 * seconds.
	 */
	private static long lastInterruptTime = 0;
	
	/**
	 * False while initMyPrivateMessage runs and true after it returns, including when it returned
	 * early on a network error.
	 */
	public static boolean initPrivateMessageComplite = false;
	
	static private final String RECIPIENT_PROFILE_IMAGE_URL = "recipient_profile_image_url";
	static private final String RECIPIENT_SCREENNAME = "recipient_name";
	static private final String RECIPIENT_ID = "recipient_id";
	static private final String SENDER_PROFILE_IMAGE_URL = "sender_profile_image_url";
	static private final String SENDER_SCREENNAME = "sender_name";
	static private final String SENDER_ID = "sender_id";
	static private final String NOTIFI_CREATE_AT = "notifi_create_at";
	static private final String NOTIFI_TEXT = "notifi_text";
	static private final String NOTIFI_SUBCATEGORY = "notifi_subcategory";
	static private final String NOTIFI_CATEGORY = "notifi_category";
	static private final String NOTIFI_ID = "notifi_id";
	static private final String MESSAGE_OWNER = "message_owner";
	static private final String MESSAGE_READIF = "message_readIf";
	static private final String GAME_SESSIONID = "game_sessionid";
	static private final String MESSAGE_ID = "message_id";
	/**
	 * This column order fixes the cursor indexes used in getMessage: 0 read flag, 1 id, 2
	 * category, 3 subcategory, 4 text, 5 creation time, 6 to 8 sender, 9 to 11 recipient, 12 game
	 * session id; message_owner is only filtered on.
	 */
	private static final String[] RESULT_COLS_MESSAGE = new String[] {MESSAGE_READIF,
		NOTIFI_ID, NOTIFI_CATEGORY, NOTIFI_SUBCATEGORY, NOTIFI_TEXT, 
		NOTIFI_CREATE_AT, SENDER_ID, SENDER_SCREENNAME, SENDER_PROFILE_IMAGE_URL, 
		RECIPIENT_ID, RECIPIENT_SCREENNAME, RECIPIENT_PROFILE_IMAGE_URL, GAME_SESSIONID};
	/**
	 * Columns read back for each text_at row of a message.
	 */
	private static final String[] RESULT_COLS_TEXT_AT = new String[] {KEY_UID, KEY_AT_STRING};
	//创建信息列表
	private static final String SQL_CREATE_TABLE_MESSAGE = 
		"CREATE TABLE "+ TB_MESSAGE +" ("+
			MESSAGE_READIF+" text not null, "+
			MESSAGE_OWNER+" text not null, "+
			NOTIFI_ID+" text not null, "+
			NOTIFI_CATEGORY+" text not null, "+
			NOTIFI_SUBCATEGORY+" text not null, "+
			NOTIFI_TEXT+" text not null, "+
			NOTIFI_CREATE_AT+" text not null, "+
			
			SENDER_ID+" text not null, "+
			SENDER_SCREENNAME+" text not null, "+
			SENDER_PROFILE_IMAGE_URL+" text not null, "+
			RECIPIENT_ID+" text not null, "+
			RECIPIENT_SCREENNAME+" text not null, "+
			RECIPIENT_PROFILE_IMAGE_URL+" text not null, "+
			GAME_SESSIONID+" text not null);";
	/**
	 * Each text_at row links one message id to one mentioned uid and its at string; it lives in
	 * its own database file, so deletes have to go through both helpers.
	 */
	private static final String SQL_CREATE_TABLE_TEXT_AT = 
		"CREATE TABLE "+ TB_TEXT_AT +" ("+
			KEY_ID+" integer primary key autoincrement, "+
			MESSAGE_ID+" text not null, "+
			KEY_UID+" text not null, "+
			KEY_AT_STRING+" text);";
	//创建同步设置列表
	private static String TB_SYNCHRONIZE = "synchro";
	/**
	 * Column order used by getAllSynchronize: 0 user id, 1 name, 2 key, 3 sync flag.
	 */
	private static final String[] RESULT_COLS_SYNCHRO = new String[] {KEY_USERID,
		KEY_NAME, KEY_KEY, KEY_SYNIF};
	/**
	 * The schema has no unique key; one row per SNS key is kept only by the lookup in
	 * addSynchroItem.
	 */
	private static final String SQL_CREATE_TABLE_SYNCHRONIZE = "CREATE TABLE "+ TB_SYNCHRONIZE +" ("+
	KEY_USERID+" text not null, "+
	KEY_NAME+" text not null, "+
	KEY_KEY+" text not null, "+
	KEY_SYNIF+" text not null);";
	/**
	 * Assigned in onCreate; addSynchroItem checks it for null, the other sync methods use it
	 * directly.
	 */
	private static SynDatabaseHelper synBaseHelper;
	
	/**
	 * Login id seeded in the PPNSThread constructor from Math.abs of a random int when a push
	 * address exists; each login frame sends it and then increments it.
	 */
	private static long sid = 0;
	
	/**
	 * The reference is replaced wholesale by getNewNotification; insertMessage prepends at index
	 * 0, and getMessage returns rows in descending numeric id order.
	 */
	public static volatile Vector<Notification> myPrivateMessage = new Vector<Notification>();
	public static Vector<Notification> myFriendRequest = new Vector<Notification>();
	/**
	 * The unread counters are rebuilt from rows whose read flag is "false" in getNewNotification,
	 * and adjusted one by one by the insert and mark-read methods in between.
	 */
	public static int unReadMessageCount = 0;
	public static int unReadFriendRequestCount = 0;
	private TelephonyManager tManager;
	/**
	 * Stays empty when no telephony service or no device id is available; it is sent in the client
	 * ID frame.
	 */
	private String imei = "";
	private String OS_VERSIO = Build.VERSION.RELEASE+"";
	SharedPreferences gameSession;
	//服务是否运行
	private boolean SERVICE_RUNNING = false;
	/**
	 * Back-off table indexed by curLevel: seconds to sleep, and how many sleeps happen at that
	 * level before moving up. Starting at level 1 this gives 6 sleeps of 10 s, 4 of 15 s, 2 of 30
	 * s, one each of 60, 90 and 120 s, 5 of 180 s, then 600 s from then on. Level 0 is skipped by
	 * checkCacheSleep, and the shown resets set level 1 or 4.
	 */
	private final int[] cacheTimeSleepSeconds = new int[] {10,10,15,30,60,90,120,180,600};
	private final int[] cacheTimeSleepTimes = new int[] {-1,6,4,2,1,1,1,5,10000000};
	/**
	 * True when the latest poll stored a category 0 or 1 item; notice() then leaves out the
	 * default sound.
	 */
	private boolean getPrivateMessage = false;
	/**
	 * lastHeart records when the last heartbeat byte (0x00) arrived; safeHeart holds the value
	 * carried by the last timer frame (0x02).
	 */
	private long lastHeart = 0;
	private int safeHeart = 0;
	/**
	 * 通过handler在主线程显示提示
	 * @param messageID
	 * @param content
	 */
	private void sendMessage(int messageID,String content){
		// Wraps the text in a Message so that the toast is made on the handler's thread; the
		// handler only acts on MESSAGE_NOTICE_TOAST.
		Message message=new Message();
		message.what=messageID;
		message.obj=content;
		handler.sendMessage(message);
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		kaikaidatebase = getSharedPreferences("SETTING_Infos", 0);
		
		// The helpers have to exist before the SNS loop below, because addSynchroItem returns
		// false while synBaseHelper is null.
		messageBase = new DatabaseHelper(this);	
		messageTextHelper =  new TextDatabaseHelper(this); 
		synBaseHelper =  new SynDatabaseHelper(this); 
		//添加已经同步的列表
		if(BaseActivity.nowUser!=null){
			// Copies the logged-in user's bound SNS accounts into the sync table; keys already
			// stored are left as they are.
			Vector<SNS> synSNS= BaseActivity.nowUser.getBindSNS();
			for(int i=0;i<synSNS.size();i++)
				KaiService.addSynchroItem(synSNS.get(i));			
		}
		tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE); 
		if(tManager!=null){
    		// imei keeps its empty default when the manager returns no id.
    		String tempImei = tManager.getDeviceId();
    		if(tempImei!=null)
    			imei = tempImei;
    	}
		
		 // Built on the thread that runs onCreate, which for a service is the main thread, so
		 // toasts posted from worker threads appear there.
		 handler=new Handler() {
			public void handleMessage(android.os.Message msg) {
				 switch (msg.what) {
				 case MESSAGE_NOTICE_TOAST:
					 String errorMess = (String)msg.obj;
					 Toast.makeText(KaiService.this, errorMess, Toast.LENGTH_SHORT).show();
					 break;
				 }
			 }
		 };
	}
	
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		//在后台线程初始化私信数据
		Thread thread = new Thread() {
			@Override
			public void run() {
				initMyPrivateMessage();
			}
		};
		thread.start();
		// WAP or the fixed proxy host selects HTTP polling, anything else the push socket. Both
		// threads are static singletons, so a repeated onStart reuses a running thread instead of
		// starting a second one.
		if (Network.wapIf()||"10.0.0.200".equals(Proxy.getDefaultHost())) {
			if(httpRequest==null){
				httpRequest = new HttpRequestThread();
				httpRequest.start();
			}
		} else {
			if(ppnsThread==null){
				ppnsThread = new PPNSThread();
				ppnsThread.start();
			}
		}
		// Clears the last poll's batch so the next poll starts from an empty list.
		if(newNotification!=null){
			newNotification.removeAllElements();
		}
	}
	
	/**
	 * 显示提示信息
	 */
	private void notice(){
		// The legacy constructor only supplies the icon, ticker and time that the Builder copies
		// below. The content text adds newMessage and newRequest.size() as ints before
		// concatenating, so 2 messages and 1 request give "3" followed by the string. The id
		// R.layout.about makes each call replace the previous notice, and terminateAction cancels
		// it with the same id; tapping it opens MeActivity.
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		android.app.Notification nf = new android.app.Notification( 
		        R.drawable.k, 
		        getString(R.string.newmailfromkaikai), 
		        System.currentTimeMillis()); 
		Intent toNewMess = new Intent(this,MeActivity.class); 
	    PendingIntent contentIntent = PendingIntent.getActivity(this,0,toNewMess,0);
		nf = new android.app.Notification.Builder(this).setSmallIcon(nf.icon).setTicker(nf.tickerText).setWhen(nf.when)
				.setContentTitle(getString(R.string.newmailfromkaikai)).setContentText(newMessage+newRequest.size()+getString(R.string.newmailfromkaikai)).setContentIntent(contentIntent).build();
		// Plays the default sound only when the latest poll stored no private message.
		if(getPrivateMessage==false)
			nf.defaults = android.app.Notification.DEFAULT_SOUND;
        notiManager.notify(R.layout.about , nf); 
	}
	
	/**
	 * 获取通知信息
	 * @return 是否有新的通知信息
	 */
	private boolean getNotifictionsAction() {
		// Fetches notifications.xml. On an error-free result the list replaces newNotification;
		// category 3 items are stored as friend requests, 0 and 1 as private messages, and any
		// other category is neither stored nor counted. insertMessage also returns true for an id
		// already stored, so such items are counted here as well.
		boolean hasNew = false;
		
		String notifiUrl = "http://api.example:"+INFO.HOST_PORT+"/api/notifications.xml";
		NotificationsGet notificationsGet = new NotificationsGet();
		Network.getNetwork(this).httpGetUpdate(notifiUrl, notificationsGet);
		if (notificationsGet.getError()==null&&notificationsGet.getNotifications() != null) {
			newNotification = notificationsGet.getNotifications().getNotifications();
			if (newNotification != null&& newNotification.size()>0) {//有新的通知提醒
				boolean allGameNotification = true;
				getPrivateMessage = false;
				for (int i = 0; i < newNotification.size(); i++) {
					Notification nowNotification = newNotification.get(i);
					if (nowNotification != null) {
						int category = nowNotification.getCategory();
						switch (category) {
						case 3:
							boolean success = insertMessage(nowNotification);
							if (success) {
								newRequest.add(nowNotification);
								unReadFriendRequestCount++;
								allGameNotification = false;
							}
							break;
						case 0:
						case 1:
							boolean success1 = insertMessage(nowNotification);
							if (success1) {
								newMessage++;
								unReadMessageCount++;
								allGameNotification = false;
								getPrivateMessage = true;
							}
							break;
						default:
							break;
						}
					}
				}
				//有新通知后重置轮询间隔
				curLevel = 1;
				curTimes = 1;
				
				// hasNew is true only when at least one category 0, 1 or 3 item was stored, and
				// that is what makes the callers post notice().
				if (allGameNotification == false) {// 不只是游戏消息
					hasNew = true;
				}
			}
		}
		return hasNew;
	}
	
	
	public static void checkUIOperate() {
		// Acts only once the back-off has reached level 4 (60 s) or beyond and the app was active
		// in the last 3 minutes. It then pins the level to 4 with the count restarted, and at most
		// once a minute interrupts HttpRequestThread so its current sleep ends early. Example: at
		// level 7 (180 s) with activity 30 s ago, the level drops to 4 and the sleeping thread
		// wakes.
		if (curLevel >= 4 && System.currentTimeMillis() - KaiApplication.getActiveTime() < 1000*60 * 3) {
			curLevel = 4;	//up to 60s
			curTimes = 1;

			if (System.currentTimeMillis() - lastInterruptTime > 1000*60) {
				if (httpRequest != null) {
					// With SERVICE_RUNNING still true, the interrupted thread keeps looping
					// instead of exiting.
					httpRequest.interrupt();
				}
				lastInterruptTime = System.currentTimeMillis();
			}
		}
	}
	
	public static void cacheTimeInit() {
		// Puts the HTTP back-off back to the start of level 1 (10-second sleeps).
		curLevel = 1;
		curTimes = 1;
	}
	
	
	/**
	 * 根据requestID找到这个请求
	 * @return
	 */
	public  static Notification findOneRequest(String id){
		// A null id returns null; otherwise newRequest is scanned linearly and the first entry
		// whose id matches is returned.
		if(id==null)
			return null;
		if(newRequest!=null&&newRequest.size()>0){
			for(int i=0;i<newRequest.size();i++)
				if(newRequest.get(i).getId().equals(id))
					return newRequest.get(i);
				return null;
		}
		return null;
	}
	
	/**
	 * 删除
	 * @param notifi
	 */
	public  static void deleteOneRequest(Notification notifi){
		// Removes only the first entry in newRequest whose id matches; a null argument or an empty
		// vector does nothing.
		if(notifi==null)
			return ;
		
		if(newRequest!=null&&newRequest.size()>0){
			for(int i=0;i<newRequest.size();i++)
				if(newRequest.get(i).getId().equals(notifi.getId())){
					
					newRequest.remove(i);
					
					return ;
				}
			return ;
		}
		return;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleared before the interrupt so that HttpRequestThread's catch sees false and returns
		// instead of polling again.
		SERVICE_RUNNING = false;
		if(httpRequest!=null){
			httpRequest.interrupt();
		}        
		httpRequest = null;
		if(ppnsThread!=null){
			// Sends the logout frame on a fresh thread so the socket write does not run on the
			// main thread; the local copy keeps the reference after ppnsThread is nulled below.
			final PPNSThread logoutThread = ppnsThread;
			new Thread() {
				@Override
				public void run() {
					try {
						logoutThread.logoutAction();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();
			// Wakes a sleeping PPNSThread; run catches the interrupt, and its loop stops once
			// ppnsRunning is false, which logoutAction sets.
			ppnsThread.interrupt();
		}
		// Cleared so the next onStart can create a new push thread.
		ppnsThread = null;
	}

	/**
	 * Returns false for a null argument or before onCreate. A row that already has the same key
	 * returns true unchanged, so its sync flag is not rewritten here (updateSynchronizeItem does
	 * that). New rows take BaseActivity.meID as their user id.
	 */
	public static boolean addSynchroItem(SNS sns) {
		if(sns==null||synBaseHelper==null)
			return false;
		SQLiteDatabase db = null; 
		Cursor cur = null;
		try {
			db = synBaseHelper.getWritableDatabase();
			cur = db.query(TB_SYNCHRONIZE, RESULT_COLS_SYNCHRO, KEY_KEY + " = ?",
					new String[] {String.valueOf(sns.getKey())}, null, null, null);
			if(cur!=null&&cur.moveToFirst()){//已经存在记录
				return true;
			}
			
			ContentValues values = new ContentValues();
			values.put(KEY_USERID, BaseActivity.meID);
			values.put(KEY_NAME, sns.getName());
			values.put(KEY_KEY, sns.getKey());
			if(sns.getSelectToSyn())
				values.put(KEY_SYNIF, "synTrue");
			else values.put(KEY_SYNIF, "synFalse");
			db.insert(TB_SYNCHRONIZE, null, values);
		} catch (SQLException e) {
			return false;
		}catch (IllegalStateException e) {
			return false;
		}finally{
			if(cur!=null)
				cur.close();
			if(db!=null)
				db.close();
		}
		return true;
	}
	public static Vector<SNS> getAllSynchronize() {
		// Returns null when the preferences are not loaded, when the table is empty, or on any
		// exception; otherwise it returns a vector, possibly empty, of rows owned by
		// BaseActivity.meID, keeping the first row per key.
		if(kaikaidatebase==null)
			return null;
		SQLiteDatabase db = null;
		 Cursor cur = null;
		try {
			db = synBaseHelper.getReadableDatabase();
			cur = db.query(TB_SYNCHRONIZE,
					RESULT_COLS_SYNCHRO,
					null, null,
					null, null, null);
			if(cur==null)
				return null;
			Vector<SNS> newNotifis = new Vector<SNS>();
	        if (cur.moveToFirst()) {
				do {
					SNS tmpSNS = new SNS();
					String uid = cur.getString(0);
					tmpSNS.setName(cur.getString(1));
					String ke = cur.getString(2);
					tmpSNS.setKey(ke);
					String ifSyn = cur.getString(3);
					if(ifSyn!=null&&"synTrue".equals(ifSyn))
						tmpSNS.setSelectToSyn(true);
					else tmpSNS.setSelectToSyn(false);
					// In a do-while, continue jumps to the moveToNext condition, so a skipped row
					// does not end the loop; rows with an empty user id or another user's id are
					// skipped.
					if(tmpSNS==null||uid==null||"".equals(uid))
						continue;
					else {
						if(!uid.equals(BaseActivity.meID))
							continue;
					}
					boolean resu = false;
					// Linear duplicate check on the key against the rows already kept.
					for(int i=0;i<newNotifis.size();i++){
						String na = newNotifis.get(i).getKey();
						if(ke!=null&&ke.equals(na))//存在，不加入
							resu = true;
					}
					if(!resu)
						newNotifis.add(tmpSNS);
				} while (cur.moveToNext());
				return newNotifis;
			}
		} catch (Exception e) {
		} finally {
			if(cur!=null)
				cur.close();
			if(db!=null)
				db.close();
		}
		return null;
	}
	/**
	 * 删除一个同步列表中的项
	 * @param sns
	 */
	public static void deleteSynchroItem(SNS sns) {
		// Deletes every row with this key, whatever user id it belongs to; a null argument does
		// nothing.
		if(sns==null)
			return ;
		SQLiteDatabase db = null;
		try {
			db = synBaseHelper.getWritableDatabase();
			db.delete(TB_SYNCHRONIZE, KEY_KEY + " = ?", new String[] {String.valueOf(sns.getKey())});
		} catch (SQLException e) {
		} finally {
			if(db!=null)
				db.close();
		}
	}
	/**
	 * 根据要修改的项，更新同步列表
	 * @param sns
	 * @return 是否成功
	 */
	public static boolean updateSynchronizeItem(SNS sns){
		// Changes only the sync flag of rows with this key. It returns true whenever no exception
		// occurs, even if no row had the key, and false for a null argument or a failed update.
		boolean result = false;
		if(sns==null)
			return result;
		SQLiteDatabase db = synBaseHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			if(sns.getSelectToSyn())
				values.put(KEY_SYNIF, "synTrue");
			else values.put(KEY_SYNIF, "synFalse");
			db.update(TB_SYNCHRONIZE, values, KEY_KEY + "=?", new String[] {String.valueOf(sns.getKey())});
		} catch (Exception e) {
			return result;
		} finally {
			db.close();
		}
		result = true;
		return result;
	}
	/**
	 * 清除数据库的全部同步设置
	 */
	public static void deleteAllSynchronize() {
		// Removes the rows of all users; terminateAction calls this during a forced logout.
		SQLiteDatabase db = null;
		try {
			db = synBaseHelper.getWritableDatabase();
			db.delete(TB_SYNCHRONIZE, null, null);
		} catch (SQLException e) {
		} finally {
			if(db!=null)
				db.close();
		}
	}

	
	//存储私信功能
	public static synchronized boolean insertMessage(Notification notifyMessge){
		// Synchronized on the class together with getMessage and readedMessageInLocal. A null
		// notification, a null or empty id, or a missing helper returns false. An id already in
		// the table returns true without writing anything.
		boolean result = false;
		if (notifyMessge == null||messageBase==null||notifyMessge.getId()==null||"".equals(notifyMessge.getId()))return result;
		
		SQLiteDatabase db = null;
		SQLiteDatabase tdb = null;
		Cursor cur = null;
		try {
			// db and tdb are always null here, so both databases are opened; the loop below
			// retries up to 5 times with 1-second sleeps while the message database is not open.
			if (db == null||!db.isOpen()) {
				db = messageBase.getWritableDatabase();
			}
			if (tdb == null||!tdb.isOpen()) {
				tdb = messageTextHelper.getWritableDatabase();
			}
			for(int i=0;i<5;i++){
				if (!db.isOpen()){
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					db = messageBase.getWritableDatabase();
				}
				else{
					//查询要插入的数据，不存在再插入
					cur = db.query(TB_MESSAGE,
							RESULT_COLS_MESSAGE,
							NOTIFI_ID+"=?", new String[] {notifyMessge.getId()},
							null, null, null);
					break;
				}
			}
			// If the database never opened, cur stays null and the isOpen check further down
			// returns false.
			if(cur!=null&&cur.moveToFirst()){//已经存在记录
				return true;
			}
			ContentValues values = new ContentValues();
			String messageId =  notifyMessge.getId();
			values.put(MESSAGE_READIF, notifyMessge.getReadIf());
			// The owner is the current MEID, and getMessage returns only rows whose owner matches
			// the MEID at read time, so rows stored under another login stay hidden.
			values.put(MESSAGE_OWNER, kaikaidatebase.getString("MEID", ""));
			values.put(NOTIFI_ID, notifyMessge.getId());
			values.put(NOTIFI_CATEGORY, notifyMessge.getCategory());
			values.put(NOTIFI_SUBCATEGORY, notifyMessge.getSubCategory());
			values.put(NOTIFI_TEXT, notifyMessge.getText());
			values.put(NOTIFI_CREATE_AT, notifyMessge.getCreate_at());
			
			// Sender and recipient must be non-null; a NullPointerException here is caught by the
			// generic handler and returns false.
			values.put(SENDER_ID, notifyMessge.getSender().getId());
			values.put(SENDER_SCREENNAME, notifyMessge.getSender().getScreen_name());
			values.put(SENDER_PROFILE_IMAGE_URL, notifyMessge.getSender().getProfile_image_url());
			values.put(RECIPIENT_ID, notifyMessge.getRecipient().getId());
			values.put(RECIPIENT_SCREENNAME, notifyMessge.getRecipient().getScreen_name());
			values.put(RECIPIENT_PROFILE_IMAGE_URL, notifyMessge.getRecipient().getProfile_image_url());
			// The column is not null, so a row without a game stores an empty string, which
			// getMessage reads back as no game.
			if(notifyMessge.getCategory()==4&&notifyMessge.getGame()!=null)
				values.put(GAME_SESSIONID, notifyMessge.getGame().getSession_id());
			else values.put(GAME_SESSIONID,"");
			
			if(db.isOpen()){
				db.insert(TB_MESSAGE, null, values);
				Vector<At> textAt = notifyMessge.getText_at();
				if(textAt!=null){
					// Mentions with a null or empty uid are skipped; the rest get one text_at row
					// each, keyed by the message id.
					for (At at : textAt) {
						String uid = at.getUid();
						if(uid==null||uid.length()<=0)
							continue;
						ContentValues values1 = new ContentValues();
						values1.put(KEY_UID, uid);
						values1.put(MESSAGE_ID, messageId);
						values1.put(KEY_AT_STRING, at.getAtString());
						if(tdb.isOpen())
							tdb.insert(TB_TEXT_AT, null, values1);
					}
				}
				
				// Prepending keeps the most recently inserted item at the front of the in-memory
				// list.
				if(myPrivateMessage!=null){
					myPrivateMessage.add(0, notifyMessge);
				}
				// Records the id of the last stored item under the preference key "-1".
				kaikaidatebase.edit().putString("-1", notifyMessge.getId()).commit();
			}else{
				return result;
			}
		} catch (SQLException e) {
			return result;
		} catch (Exception e) {
			return result;
		} finally {
			if (cur != null) {
				cur.close();
			}
			if (db != null) {
				db.close();
			}
			if (tdb != null) {
				tdb.close();
			}
			// Sets the MeActivity entry of activityStatus to "T" in the finally block, so this
			// happens on failure as well as success.
			MeActivity.activityStatus.put("MeActivity", "T");
		}
		result = true;
		return result;
	}
	/**
	 * With myMes false the server destroy request is sent first. The local row and the in-memory
	 * copy are removed only on success or on the invalid_msg_id error code; other coded errors
	 * change nothing, and an error without a code shows its message as a toast on the activity's
	 * UI thread. With myMes true the delete is local only and also removes the message's text_at
	 * rows. A null or empty id does nothing.
	 */
	public static void deleteMessage(final Activity activity, String notifiID, boolean myMes) {
		if (notifiID == null||notifiID.equals("")) {
			return;
		}
		if(!myMes){
			NotificationsGet notiGet = new NotificationsGet();
			String friendurl = "http://api.example:"+INFO.HOST_PORT+"/api/notifications/destroy.xml";
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("id", notifiID));
			Network.getNetwork(activity).httpPostUpdate(friendurl, nameValuePairs, notiGet);
			
			if(notiGet.getError() == null)
			{
				SQLiteDatabase db = null;
				try {
					db = messageBase.getWritableDatabase();
					db.delete(TB_MESSAGE, NOTIFI_ID + " = ?", new String[] {notifiID});
					db.close();
					// Removes matching entries from myPrivateMessage by index while walking it
					// forward.
					for(int i=0;i<myPrivateMessage.size();i++){
						if(notifiID.equals(myPrivateMessage.get(i).getId())){
							myPrivateMessage.remove(i);
						}
					}
				} catch (Exception e) {
				} finally {
					MeActivity.activityStatus.put("MeActivity", "T");
					if(db!=null){
						db.close();
					}
				}
			}
			else
			{
				// A coded error other than invalid_msg_id falls through with nothing deleted and
				// no toast.
				if(notiGet.getError().getErrorCode() != null)
				{
					if(notiGet.getError().getErrorCode().equalsIgnoreCase("error.direct_messages.invalid_msg_id") )
					{
						SQLiteDatabase db = null;
						try {
							db = messageBase.getWritableDatabase();
							db.delete(TB_MESSAGE, NOTIFI_ID + " = ?", new String[] {notifiID});
							db.close();
							for(int i=0;i<myPrivateMessage.size();i++){
								if(notifiID.equals(myPrivateMessage.get(i).getId())){
									myPrivateMessage.remove(i);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if(db!=null){
								db.close();
							}
						}
					}
				}
				else
				{
					final String str = notiGet.getError().getErrorMessage();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
						}
					});
				}
				
			}
		}else {
			// Local-only path: removes the message row, its text_at rows and the in-memory entry,
			// without any network call.
			SQLiteDatabase db = null;
			SQLiteDatabase tdb = null;
			try {
				db = messageBase.getWritableDatabase();
				tdb = messageTextHelper.getWritableDatabase();
				db.delete(TB_MESSAGE, NOTIFI_ID + " = ?", new String[] {notifiID});
				if(tdb.isOpen()){
					tdb.delete(TB_TEXT_AT, MESSAGE_ID+"=?", new String[] {notifiID});
				}
				for(int i=0;i<myPrivateMessage.size();i++){
					if(notifiID.equals(myPrivateMessage.get(i).getId())){
						myPrivateMessage.remove(i);
					}
				}
			} catch (SQLException e) {
			} catch (Exception e) {
			} finally {
				if(db!=null){
					db.close();
				}
				if(tdb!=null){
					tdb.close();
				}
				MeActivity.activityStatus.put("MeActivity", "T");
			}
		}
		
	}
	/**
	 * 清空数据库
	 */
	public static void deleteAllMessage() {
		// The in-memory list and unReadMessageCount are reset in the finally block, so they are
		// cleared even if a database call threw; unReadFriendRequestCount is left unchanged.
		SQLiteDatabase db = null;
		SQLiteDatabase tdb = null;
		try {
			db = messageBase.getWritableDatabase();
			tdb = messageTextHelper.getWritableDatabase();
			db.delete(TB_MESSAGE, null, null);
			if(tdb.isOpen()){
				tdb.delete(TB_TEXT_AT, null, null);
			}
		} catch (SQLException e) {
		} catch (Exception e) {
		} finally {
			if(db!=null){
				db.close();
			}
			if(tdb!=null){
				tdb.close();
			}
			myPrivateMessage.clear();
			unReadMessageCount = 0;
			MeActivity.activityStatus.put("MeActivity", "T");
		}
	}
	
	/**
	 * mark one message to be readed
	 * @return 0 if succeeded
	 * @return -1 if readed failed .error.direct_messages.invalid_msg_id
	 * @return 1  if unknowned error happened
	 */
	public static int readedMessage(final Context ct, Notification notifi){
				
		// On server success the row's flag becomes "true", the counter for its category is
		// decremented and the object's flag is updated; result stays 1 if that local update
		// throws. On invalid_msg_id the change is made locally through readedMessageInLocal.
		int result = 1;
		
		if (notifi == null) {
			return 1;
		}
		
		NotificationsGet notiGet = new NotificationsGet();
		String friendurl = "http://api.example:"+INFO.HOST_PORT+"/api/notifications/mark_read.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("id", notifi.getId()));
		Network.getNetwork(ct).httpPostUpdate(friendurl, nameValuePairs, notiGet);
		
		// A null error from the POST counts as success.
		if(notiGet.getError() == null)
		{
			SQLiteDatabase db = messageBase.getWritableDatabase();
			try {
                ContentValues values = new ContentValues();
				values.put(MESSAGE_READIF, "true");
                db.update(TB_MESSAGE, values, NOTIFI_ID + "=?", new String[] {String.valueOf(notifi.getId())});
            	if(notifi.getCategory() == 3){
            		unReadFriendRequestCount--;
            	}else{
            		unReadMessageCount--;
            	}
            	notifi.setReadIf("true");
                
                
                result = 0;
			} catch (Exception e) {
			} finally {
				MeActivity.activityStatus.put("MeActivity", "T");
				db.close();
			}
		}
		else //fail
		{
			if ("error.direct_messages.invalid_msg_id".equals(notiGet.getError().getErrorCode())) {
				
				result = -1;
				readedMessageInLocal(ct, notifi);
			}
			else {
				result = 1;
			}
		}
		return result;
	}
	
	public static int markMessagesReaded(final Context ct, Vector<Notification> notifis) {
		
		// A null vector returns 1 without contacting the server.
		int result = 1;
		
		if (notifis == null) {
			return 1;
		}
		
		int idx = 0;
		StringBuffer sb = new StringBuffer();
		StringBuffer dbsb = new StringBuffer();
		String[] dbArgs = new String[notifis.size()];
		
		// Builds the server id list and a matching where clause. For ids "7" and "9" this gives
		// "7,9", "notifi_id=? OR notifi_id=?" and the arguments {"7","9"}.
		for(idx=0; idx<notifis.size(); idx++) {
			
			sb.append(notifis.get(idx).getId());
			dbsb.append(NOTIFI_ID + "=?");
			dbArgs[idx] = String.valueOf(notifis.get(idx).getId());
			if(notifis.size()>1 && idx != notifis.size()-1 ) {
				sb.append(",");
				dbsb.append(" OR ");
			}
			
		}
		
		NotificationsGet notiGet = new NotificationsGet();
		String friendurl = "http://api.example:"+INFO.HOST_PORT+"/api/notifications/mark_reads.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("ids", sb.toString()));
		Network.getNetwork(ct).httpPostUpdate(friendurl, nameValuePairs, notiGet);
		
		if(notiGet.getError() == null)
		{
			SQLiteDatabase db = messageBase.getWritableDatabase();
			try {
                ContentValues values = new ContentValues();
				values.put(MESSAGE_READIF, "true");
                db.update(TB_MESSAGE, values, dbsb.toString(), dbArgs);
                // Subtracts the full vector size from the message counter, whatever each item's
                // category or earlier read state.
                unReadMessageCount -= notifis.size();
                
                result = 0;
			} catch (Exception e) {
			} finally {
				MeActivity.activityStatus.put("MeActivity", "T");
				db.close();
			}
		}
		else //fail
		{
			if ("error.direct_messages.invalid_msg_id".equals(notiGet.getError().getErrorCode())) {
				
				result = -1;
				
				// On invalid_msg_id each item is marked locally one by one, which also adjusts the
				// counters per category.
				for(idx=0; idx<notifis.size(); idx++) {
					readedMessageInLocal(ct, notifis.get(idx));
				}
			}
			else {
				result = 1;
			}
		}
		return result;
	}
	
	public static synchronized boolean readedMessageInLocal(final Context ct, Notification notifi){
		
		// Sets the row's flag to "true" and decrements the counter that matches its category (3
		// for friend requests, anything else for messages). It also sets the flag on the passed
		// object, so in-memory lists holding it see the change. The counter drops even when the
		// row was already read or missing, and the return value is true whenever no exception
		// occurred.
		boolean bHasNewInLocalDB = false;
		if (notifi == null) {
			return bHasNewInLocalDB;
		}
		
		
		SQLiteDatabase db = messageBase.getWritableDatabase();
		try {
            ContentValues values = new ContentValues();
			values.put(MESSAGE_READIF, "true");
            db.update(TB_MESSAGE, values, NOTIFI_ID + "=?", new String[] {String.valueOf(notifi.getId())});
            if(notifi.getCategory() == 3){
        		unReadFriendRequestCount--;
        	}else{
        		unReadMessageCount--;
        	}
            notifi.setReadIf("true");
            bHasNewInLocalDB = true;
		} catch (Exception e) {
		} finally {
			MeActivity.activityStatus.put("MeActivity", "T");
			db.close();
		}
		
		return bHasNewInLocalDB;
	}
	
	public static void readedMessage2(final Activity ct, Notification notifi){
		
		// The same local update as readedMessageInLocal, but without the server call, without
		// updating the object's flag and without a return value.
		if (notifi == null)         return ;
		SQLiteDatabase db = messageBase.getWritableDatabase();
		try {
            ContentValues values = new ContentValues();
			values.put(MESSAGE_READIF, "true");
            db.update(TB_MESSAGE, values, NOTIFI_ID + "=?", new String[] {String.valueOf(notifi.getId())});
            if(notifi.getCategory() == 3){
        		unReadFriendRequestCount--;
        	}else{
        		unReadMessageCount--;
        	}
		} catch (Exception e) {
		} finally {
			MeActivity.activityStatus.put("MeActivity", "T");
			db.close();
		}
	}
	
	//取得当前用户的全部信息
	public static synchronized Vector<Notification> getMessage(){
		// Returns null when the preferences are not loaded, when no row belongs to the current
		// MEID, or on any exception, including a category that fails Integer.parseInt.
		if(kaikaidatebase==null)
			return null;
		SQLiteDatabase db = null;
		SQLiteDatabase tdb = null;
		 Cursor cur = null;
		try {
			db = messageBase.getReadableDatabase();
			tdb = messageTextHelper.getReadableDatabase();
			cur = db.query(TB_MESSAGE,
					RESULT_COLS_MESSAGE,
					MESSAGE_OWNER+"=?", new String[] {kaikaidatebase.getString("MEID", "")},
					null, null, "CAST(" + NOTIFI_ID + " AS INTEGER) DESC");
			if(cur==null)
				return null;
			Vector<Notification> newNotifis = new Vector<Notification>();
			
	        if (cur.moveToFirst()) {
				do {
					Notification tmpNotifi = new Notification();
					tmpNotifi.setReadIf(cur.getString(0));
					String notifyId = cur.getString(1);
					tmpNotifi.setId(notifyId);
					// Category and subcategory are stored as text and parsed back; a non-numeric
					// value throws, and the whole call returns null.
					tmpNotifi.setCategory(Integer.parseInt(cur.getString(2)));
					tmpNotifi.setSubCategory(Integer.parseInt(cur.getString(3)));
					tmpNotifi.setText(cur.getString(4));
					tmpNotifi.setCreate_at(cur.getString(5));
					UserConcise tmpUserConcise = new UserConcise();
					tmpUserConcise.setId(cur.getString(6));

					tmpUserConcise.setScreen_name(cur.getString(7));
					tmpUserConcise.setProfile_image_url(cur.getString(8));
					tmpNotifi.setSender(tmpUserConcise);
					tmpUserConcise = new UserConcise();
					tmpUserConcise.setId(cur.getString(9));
					tmpUserConcise.setScreen_name(cur.getString(10));
					tmpUserConcise.setProfile_image_url(cur.getString(11));
					tmpNotifi.setRecipient(tmpUserConcise);
					String tmpSessionId = cur.getString(12);
					// An empty session id, which insertMessage stores for rows without a game,
					// leaves the game unset.
					if( tmpSessionId != null && tmpSessionId.length() > 0 ){
						Game tmpGame= new Game();
						tmpNotifi.setGame(tmpGame);
						tmpNotifi.getGame().setSession_id(tmpSessionId);
					}
					// the text_at data is stored in TB_TEXT_AT table
					Cursor textAtCursor = tdb.query(TB_TEXT_AT, RESULT_COLS_TEXT_AT , MESSAGE_ID + "=?", new String[] {String.valueOf(notifyId)}, null, null, null, null);
					if (textAtCursor != null && textAtCursor.moveToFirst()) {// has text_at data
						Vector<At> textAt = new Vector<At>();
						do {
							At at = new At();
							at.setUid(textAtCursor.getString(textAtCursor.getColumnIndex(KEY_UID)));
							at.setAtString(textAtCursor.getString(textAtCursor.getColumnIndex(KEY_AT_STRING)));
							textAt.add(at);
						} while (textAtCursor.moveToNext());
						tmpNotifi.setText_at(textAt);
					}
					if (textAtCursor != null) {
						textAtCursor.close();
					}
					newNotifis.add(tmpNotifi);
				} while (cur.moveToNext());
				// Keeps the first occurrence of each id. The check only compares against entries
				// already kept, so the first row is kept even with an empty id while later empty
				// ids are dropped; for example ids [5, 5, 3] give [5, 3].
				Vector<Notification> result = new Vector<Notification>();//去重复项
				for(int i=0;i<newNotifis.size();i++){
					boolean find = false;
					Notification tempnf = newNotifis.get(i);
					for(int j=0;j<result.size();j++){
						String idStr = tempnf.getId();
						if(idStr!=null&&idStr.equals(result.get(j).getId()))
							find = true;
						else if(idStr==null||"".equals(idStr))
							find = true;
					}
					if(!find)
						result.add(tempnf);
				}
				return result;
			}
		} catch (Exception e) {
		} finally {
			if(cur!=null)
				cur.close();
			if(db!=null)
				db.close();
			if(tdb!=null)
				tdb.close();
		}
		return null;
	}
	
	/**
	 * 把某一个用户的私信内容都提取出来
	 * @param senderID
	 * @return
	 */
	public static Vector<Notification> getMessageOf(String senderID) {
		// Walks getMessage's descending result from the end, so the returned list runs in
		// ascending id order. A message matches when the given user is its sender or recipient,
		// and its text_at list is reloaded through getMessageLinkedText. senderID must be
		// non-null.
		Vector<Notification> notifi = new Vector<Notification>();
		Vector<Notification> currentNotifis = getMessage();
		if(null!=currentNotifis){
			for(int i=currentNotifis.size()-1;i>=0;i--){
				Notification notif = currentNotifis.get(i);
				if(senderID.equals(notif.getSender().getId())||
						senderID.equals(notif.getRecipient().getId())){//表示为相关
					Vector<At> textAt = getMessageLinkedText(notif.getId());
					notif.setText_at(textAt);
					notifi.add(notif);
				}
			}
		}
		return notifi;
	}
	/**
	 * 获取该条信息的的文本连接对象
	 * @param messageID 按照ID获取文本连接
	 * @return vector< at> 数组类型，链接用
	 */
	private static Vector<At> getMessageLinkedText(String messageID) {
		// Never returns null: unloaded preferences, no rows or an SQLite error all give an empty
		// vector.
		Vector<At> textAtVector = new Vector<At>();
		if(kaikaidatebase==null)
			return textAtVector;
		
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = messageTextHelper.getReadableDatabase();
			cursor = db.query(TB_TEXT_AT, RESULT_COLS_TEXT_AT,
					"message_id=?", new String[] {String.valueOf(messageID)}, null, null,
					null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					At textAt = new At();
					textAt.setUid(cursor.getString(cursor.getColumnIndex(KEY_UID)));
					textAt.setAtString(cursor.getString(cursor.getColumnIndex(KEY_AT_STRING)));
					textAtVector.add(textAt);
				}
			}
		} catch (SQLiteException e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return textAtVector;
	}
	/**标记与该用户相关的信息为已读
	 * 
	 * @param senderID
	 */
	public static void markMessageAsRead(String senderID){
		// Local only: marks as read every row of the current owner that has this user as sender or
		// recipient; the unread counters and the in-memory objects are not changed.
		SQLiteDatabase db = null;
		try {
			db = messageBase.getWritableDatabase();
			ContentValues row = new ContentValues();
			row.put(MESSAGE_READIF, "true");
			String whereClause = " (sender_id=? OR recipient_id=?) AND message_owner=?";
			String[] whereArgs = { senderID, senderID, kaikaidatebase.getString("MEID", "") };
			db.update(TB_MESSAGE, row, whereClause, whereArgs);

		} catch (SQLiteException e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	/**
	 * mark one message to be readed
	 * @return 0 if operate succeeded
	 * @return -1 if readed failed .error.direct_messages.invalid_msg_id
	 * @return 1  if unknowned error happened
	 */
	public static int markMessageAsRead(Context context, Notification notifi){
				
		// Server only: no local row is changed. On success unReadMessageCount drops by one even
		// for a category 3 item; the initial -1 is overwritten in every branch.
		int result = -1;
		
		if (notifi == null) {
			return 1;
		}
		
		NotificationsGet notiGet = new NotificationsGet();
		String friendurl = "http://api.example:"+INFO.HOST_PORT+"/api/notifications/mark_read.xml";
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("id", notifi.getId()));
		Network.getNetwork(context).httpPostUpdate(friendurl, nameValuePairs, notiGet);
		
		if(notiGet.getError() == null)
		{
			unReadMessageCount--;
			MeActivity.activityStatus.put("MeActivity", "T");
			result = 0;
		}
		else //fail
		{
			if ("error.direct_messages.invalid_msg_id".equals(notiGet.getError().getErrorCode())) {
				
				result = -1;
			}
			else {
				result = 1;
			}
		}
		return result;
	}

	/**
	 * Each helper names its database file after its table, and onUpgrade drops and recreates the
	 * table, so raising the version discards all stored rows.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context) {
			super(context, TB_MESSAGE, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_TABLE_MESSAGE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+ TB_MESSAGE);
			onCreate(db);
		}
	}
	
	/**
	 * Shares DATABASE_VERSION with DatabaseHelper, so raising it wipes both the messages and their
	 * text_at rows.
	 */
	public static class TextDatabaseHelper extends SQLiteOpenHelper {
		public TextDatabaseHelper(Context context) {
			super(context, TB_TEXT_AT, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_TABLE_TEXT_AT);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+ TB_TEXT_AT);
			onCreate(db);
		}
	}
	
	/**
	 * Versioned separately with DATABASE_VERSION_SYN, so sync settings survive a change to the
	 * message schema.
	 */
	public static class SynDatabaseHelper extends SQLiteOpenHelper {
		public SynDatabaseHelper(Context context) {
			super(context, TB_SYNCHRONIZE, null, DATABASE_VERSION_SYN);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SQL_CREATE_TABLE_SYNCHRONIZE);
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS "+ TB_SYNCHRONIZE);
			onCreate(db);
		}
	}

	/**
	 * 服务开启后，初始化私信数据
	 */
	private void initMyPrivateMessage(){
		// Brackets the fetch with the completion flag; it runs on the thread started by onStart,
		// and again on PPNSThread after a push that brought new items.
		initPrivateMessageComplite = false;
		getNewNotification();
		initPrivateMessageComplite = true;
	}
	
	/**
	 * 从服务器获取新的通知信息
	 */
	private void getNewNotification() {
		/*
		 * 拿未读状态来获取
		 */
		String idString = "1";
		// Asks for unread notifications since id "1"; an item whose id is "1" is skipped below.
		String notifiUrl = "http://api.example:"+INFO.HOST_PORT+"/api/notifications/unreaded.xml?since_id="+idString;
		NotificationsGet notificationsGet = new NotificationsGet();
		Network.getNetwork(this).httpGetUpdate(notifiUrl, notificationsGet);
		// On an error the in-memory list and the counters are rebuilt from the database alone,
		// counting rows whose flag is "false".
		if (notificationsGet.getError()!=null) { // 没有网络授权等问题
			// 使用数据库中已保存的信息
			myPrivateMessage = KaiService.getMessage();
			unReadMessageCount = 0;
			unReadFriendRequestCount= 0;
			// 计算自己的消息未读数目
			if (myPrivateMessage != null) {
				for (int j = 0; j < myPrivateMessage.size(); j++) {
					if ("false".equalsIgnoreCase(myPrivateMessage.get(j).getReadIf())) {
						if (myPrivateMessage.get(j).getCategory() == 3) {
							unReadFriendRequestCount++;
						} else {
							unReadMessageCount++;
						}
					}
				}
			}
			return ;
		}
		
		if (notificationsGet.getNotifications() != null) {
			Vector<Notification> newNotification = notificationsGet.getNotifications().getNotifications();
			if (newNotification != null) {// 有新的通知提醒
				for (int i = 0; i < newNotification.size(); i++) {
					// Items are handled from last to first; because insertMessage prepends each
					// one, the server's first item ends up at the front of myPrivateMessage.
					Notification nowNotification = newNotification.get(newNotification.size() - 1 - i);
					if (nowNotification != null&& idString.equalsIgnoreCase(nowNotification.getId()) == false) {
						int category = nowNotification.getCategory();
						switch (category) {
						case 0:
						case 3:
						case 1: {
							// A failed insert is tried once more after a one-second pause; the
							// second result is ignored.
							boolean sucess = KaiService.insertMessage(nowNotification);
							if (!sucess) {
								try {
									Thread.sleep(1000); // 慢一下，然后在存入一次
								} catch (InterruptedException e) {
								}
								KaiService.insertMessage(nowNotification);
							}
						}
							break;
						default:
							break;
						}
					}
				}
			}
		}
		// Looks for the unread local message with the earliest creation time to use as the sync
		// starting point.
		Vector<Notification> needToSyn = getMessage();
		if (needToSyn != null) {
			String lastUnreadId = "0";
			String lastUnreadIdTime = "0";
			for (int i = 0; i < needToSyn.size(); i++) {
				String idd = needToSyn.get(i).getId();
				String readState = needToSyn.get(i).getReadIf();
				// Here unread means a non-empty id with a flag that is null, empty or anything
				// other than "true"; the counting loops count only the flag "false".
				if (idd != null&& "".equalsIgnoreCase(idd) == false&& (readState == null || "".equals(readState) || "true".equalsIgnoreCase(readState) == false)) {// 未读的才处理
					if ("0".equals(lastUnreadId)) {
						String time1 = needToSyn.get(i).getCreate_at();
						if (time1 != null) {
							lastUnreadId = idd;
							lastUnreadIdTime = time1;
						}
					} else {// 之前已经存在了
						String time2 = needToSyn.get(i).getCreate_at();
						if (time2 != null) {
							// Keeps whichever time is smaller according to SomeUtil.getTime; for
							// unread items created at 200 and at 100, the one at 100 wins.
							long long1 = SomeUtil.getTime(lastUnreadIdTime);
							long long2 = SomeUtil.getTime(time2);
							if (long2 < long1) {
								lastUnreadId = idd;
								lastUnreadIdTime = time2;
							}
						}
					}
				}
			}
			// With nothing unread there is nothing to sync; both lists are reloaded from the
			// database (myFriendRequest gets the full list too) and the counters are rebuilt.
			if ("0".equals(lastUnreadId)) {
				// 没有可同步的未读信息，直接从数据库读取
				myPrivateMessage = KaiService.getMessage();
				myFriendRequest = KaiService.getMessage();
				unReadMessageCount = 0;
				unReadFriendRequestCount= 0;
				// 计算自己的消息未读数目
				for (int j = 0; j < myPrivateMessage.size(); j++) {
					if ("false".equalsIgnoreCase(myPrivateMessage.get(j).getReadIf())) {
						if (myPrivateMessage.get(j).getCategory() == 3) {
							unReadFriendRequestCount++;
						} else {
							unReadMessageCount++;
						}
					}
				}
				return ;
			}
			// Asks the server which notifications since the oldest unread one have been read
			// elsewhere.
			String synUrl = "http://api.example:"+INFO.HOST_PORT+"/api/notifications/sync.xml?since_id="+lastUnreadId;
			NotificationsSync synNotificationsGet = new NotificationsSync();
			Network.getNetwork(this).httpGetUpdate(synUrl, synNotificationsGet);
			if (synNotificationsGet.getError()!=null) { // 没有网络授权等问题
				return ;
			}
			// Only local entries still flagged "false" are marked, through readedMessageInLocal,
			// which also updates the object's flag; the inner loop stops at the first matching id.
			if (synNotificationsGet.getDirectMessage()!=null&&synNotificationsGet.getDirectMessage().getNotificationReaded() != null) {
				ArrayList<String> readIds = synNotificationsGet.getDirectMessage().getNotificationReaded().getReadIds();
				myPrivateMessage = KaiService.getMessage();
				if (readIds != null && myPrivateMessage != null) {
					for (int i = 0; i < readIds.size(); i++) {
						String resuleStr = readIds.get(i);
						for (int j = 0; j < myPrivateMessage.size(); j++) {
							if (resuleStr.equals(myPrivateMessage.get(j).getId())) {// 对应项找到
								if ("false".equalsIgnoreCase(myPrivateMessage.get(j).getReadIf())) {
									KaiService.readedMessageInLocal(KaiService.this,myPrivateMessage.get(j));
								}
								break;
							}
						}
					}
				}
			}

			// The list is reloaded first, so friend-request matches see the database state after
			// the message block above.
			if (synNotificationsGet.getFriendRequest()!=null&&synNotificationsGet.getFriendRequest().getNotificationReaded() != null) {
				ArrayList<String> readIds = synNotificationsGet.getFriendRequest().getNotificationReaded().getReadIds();
				myPrivateMessage = KaiService.getMessage();
				if (readIds != null && myPrivateMessage != null) {
					for (int i = 0; i < readIds.size(); i++) {
						String resuleStr = readIds.get(i);
						for (int j = 0; j < myPrivateMessage.size(); j++) {
							if (resuleStr.equals(myPrivateMessage.get(j)
									.getId())) {// 对应项找到
								if ("false".equalsIgnoreCase(myPrivateMessage
										.get(j).getReadIf())) {
									KaiService
											.readedMessageInLocal(
													KaiService.this,
													myPrivateMessage.get(j));
								}
								break;
							}
						}
					}
				}
			}
			// The counters are rebuilt from scratch here, which replaces the decrements
			// readedMessageInLocal made above with counts from the final flags.
			unReadMessageCount = 0;
			unReadFriendRequestCount= 0;
			if (myPrivateMessage != null) {
				// 计算自己的消息未读数目
				for (int j = 0; j < myPrivateMessage.size(); j++) {
					if ("false".equalsIgnoreCase(myPrivateMessage.get(j).getReadIf())) {
						if (myPrivateMessage.get(j).getCategory() == 3) {
							unReadFriendRequestCount++;
						} else {
							unReadMessageCount++;
						}
					}
				}
			}
		}
	}
	private void refreshFromServer(){
		ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(2);
		ComponentName topActivity = list.get(0).topActivity;
		String className = topActivity.getClassName();
		if("com.quarivio.client.kaikai.FriendHomeActivity".equals(className)){
			Intent toFriendhome = new Intent(this,FriendHomeActivity.class);
			toFriendhome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(toFriendhome);
		}else if("com.quarivio.client.kaikai.ExploreHomeActivity".equals(className)){
			Intent toFriendhome = new Intent(this,ExploreHomeActivity.class);
			toFriendhome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(toFriendhome);
		}
	}
	/**
	 * The constructor puts the back-off at the start of level 1 before the first sleep.
	 */
	private final class HttpRequestThread extends Thread {
		public HttpRequestThread() {
			curLevel = 1;
			curTimes = 1;
		}
		@Override
		public void run() {
			SERVICE_RUNNING = true;
			while(true)
			{
				Network.getNetwork(KaiService.this);
				// Leaves the loop once neither WAP nor the fixed proxy host applies; after the
				// loop it starts a PPNSThread if none exists and clears httpRequest, so a later
				// switch back can create a new HTTP thread.
				if (!Network.wapIf()&&!"10.0.0.200".equals(Proxy.getDefaultHost())) {
					break;
				}
				if (getNotifictionsAction()) {
                    notice();
                }
				try {
					// The sleep length comes from the back-off table for the current level, read
					// after the poll.
					Thread.sleep(cacheTimeSleepSeconds[curLevel]*1000);
				} catch (InterruptedException e) {
					// An interrupt from checkUIOperate only ends the sleep, while one from
					// onDestroy, with SERVICE_RUNNING false, ends the thread.
					if(!SERVICE_RUNNING)
					{
						return;
					}
				}
				checkCacheSleep();
			}
			if(ppnsThread==null){
				ppnsThread = new PPNSThread();
				ppnsThread.start();
			}
			httpRequest = null;
		}
		
		/**
		 * Advances the back-off after each sleep. At level 1 with curTimes 6, which reaches
		 * cacheTimeSleepTimes[1], it moves to level 2 with curTimes 1; otherwise it just counts
		 * up. The level is capped at the last index (600 s), and level 0 never advances.
		 */
		private void checkCacheSleep() {
			if (curLevel > 0) {
				if (curTimes >= cacheTimeSleepTimes[curLevel]) {
					curTimes = 0;
					curLevel++;
					if (curLevel >= cacheTimeSleepTimes.length) {
						curLevel = cacheTimeSleepTimes.length - 1;
					}
				}
				curTimes++;
			}
		}
	}
	/**
	 * Frames on this socket start with a 5-byte header: type byte, version byte 0, then a 3-byte
	 * big-endian payload length. The client ID and login payloads are RC4-encrypted with that
	 * header as the key, while the protocol check and challenge reply are sent as plain bytes.
	 */
	private class PPNSThread extends Thread {
		/**
		 * Same value as the outer constant; the inner name shadows it within this class.
		 */
		private static final int MESSAGE_NOTICE_TOAST = 1;
		private Socket socket;
		private InputStream is;
		private OutputStream os;
		/**
		 * Read once at construction from the "PPNS" preference in "host:port" form. An empty value
		 * leaves port at 0, so run only polls over HTTP and never opens a socket.
		 */
		private String hostAndPort = kaikaidatebase.getString("PPNS", "");
		private String host;
		private int port;
		/**
		 * Counts the remaining 10-second waits before run switches to 3-minute waits; core()
		 * resets it to 20 after each completed handshake.
		 */
		private int threeSecondsTimes = 20;
		
		public PPNSThread() {
			ppnsRunning = true; // 没有推送地址(PPNS)时也轮询
			if(!hostAndPort.equals("")){
				host = hostAndPort.substring(0, hostAndPort.indexOf(":"));
				String stringPort = hostAndPort.substring(hostAndPort.indexOf(":")+1, hostAndPort.length());
				port = Integer.parseInt(stringPort);
				
				int asid = (new  Random(System.currentTimeMillis())). nextInt();
				sid = Math.abs(asid);
			}
		}
		/**
		 * Each round polls once, runs one socket session through core(), which returns only when
		 * the session ends, then waits and checks whether the network now calls for HTTP polling.
		 */
		public void run() {
				while (ppnsRunning) {
					if (getNotifictionsAction()) {
						//新的消息通知
						notice();
					}
					if(port>0)
						core();
					try {
						if(threeSecondsTimes>0){
							sleep(10 * 1000);
							threeSecondsTimes--;
						}else{
							sleep(3 * 60*1000);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Network.getNetwork(KaiService.this);
					if(Network.wapIf()||"10.0.0.200".equals(Proxy.getDefaultHost())){
						if(httpRequest==null){
							httpRequest = new HttpRequestThread();
							httpRequest.start();
						}
						// Clears the static reference so a later onStart can create a fresh push
						// thread.
						ppnsThread = null;
						break;
					}
				}
		}
		/**
		 * Connects with a 3-second timeout, sends the protocol check, client ID and login frames
		 * in that order, then reads one type byte at a time and lets each handler consume the rest
		 * of its frame. It returns on end of stream, on a terminate frame or on an I/O failure.
		 */
		private void core() {
			try {
				socket = new Socket();
				InetSocketAddress socketAddress = new InetSocketAddress(host, port);
				socket.connect(socketAddress, 3000);
				is = socket.getInputStream();
				if(is==null)
				{
					ppnsStateOK = false;
					return ;
				}
				os = socket.getOutputStream();
				protocolCheckAction(os);
				clientIDAction(os);
				loginAction(os);
				// A completed handshake restarts the fast 10-second waits in run.
				threeSecondsTimes = 20;
				while (true) {
					if(is==null)
					{
						ppnsStateOK = false;
						return ;
					}
					int nowByte = is.read();
					ppnsStateOK = true;
					if (nowByte != -1) {
						
						switch (nowByte) {
						case 0x00:
							//HeartBeat
							lastHeart = System.currentTimeMillis();
							break;
						case 0x02:
							//Timer
							timerAction(is);
							break;
						case 0x04:
							//Challenge
							challengeAction(is);
							break;
						case 0x06:
							//Redirect
							redirectAction(is);
							break;
						case 0x08:
							//Login
							loginActAction(is);
							ppnsStateOK = true;
							break;
						case 0x0A:
							//Terminate
							terminateAction(is);
							// The terminate frame ends the polling loop and stops the whole
							// service.
							ppnsRunning = false;
							stopSelf();//关闭服务
							return;
						case 0x10:
							//Push
							pushAction(is);
							break;
						}
					} else {
						
						// read() returned -1, meaning the server closed the stream; the resources
						// are released and run waits before reconnecting.
						if(is!=null)
						{
							is.close();
							is=null;
						}
						if(os!=null)
						{
							os.close();
							os=null;
						}
						if(socket!=null)
						{
							socket.close();
							socket=null;
						}
						ppnsStateOK = false;
						
						return;
					}
				}
			} catch (IOException e) {
				ppnsStateOK = false;
			} catch(NullPointerException e){
				ppnsStateOK = false;
			} finally{ 
				// Runs on every exit path, so the state is false and the socket and both streams
				// are closed whenever core() returns.
				ppnsStateOK = false;
				try {
					if(is!=null)
					{
						is.close();
						is=null;
					}
					if(os!=null)
					{
						os.close();
						os=null;
					}
					if(socket!=null)
					{
						socket.close();
						socket=null;
					}
				} catch (IOException e) {
				}
			}
		}
		/**
		 * The payload carries the stored NAME, PASSWORD and the current sid, and sid is
		 * incremented afterwards. The header's last three bytes hold the payload length
		 * big-endian, so a 300-byte payload gives 0x00 0x01 0x2C, and the payload is encrypted
		 * with RC4 keyed by the full header.
		 */
		private void loginAction(OutputStream os) throws IOException {
			byte[] head5Bytes = new byte[5];
			head5Bytes[0] = 0x07;
			head5Bytes[1] = 0x00;
			
			String xml = "<in s='kai'><user>" + kaikaidatebase.getString("NAME", "") + "</user><pass>"
					+ kaikaidatebase.getString("PASSWORD", "") + "</pass><id>" + sid + "</id></in>";

			sid++;
			
			String xml1 = new String(xml.getBytes(), "UTF-8");
			byte[] source = xml1.getBytes();

			head5Bytes[2] = (byte) ((source.length & 0x00FF0000) >> 16);
			head5Bytes[3] = (byte) ((source.length & 0x0000FF00) >> 8);
			head5Bytes[4] = (byte) (source.length & 0x000000FF);
			byte[] sourceRC4 = RC4(head5Bytes, source);
			os.write(head5Bytes, 0, head5Bytes.length);
			os.write(sourceRC4, 0, sourceRC4.length);
			os.flush();
		}
		/**
		 * Plain two-byte payload with the header length set to 2.
		 */
		private void protocolCheckAction(OutputStream os) throws IOException {
			byte[] head5Bytes = new byte[5];
			head5Bytes[0] = 0x01;
			head5Bytes[1] = 0x00;
			byte[] source = new byte[] {0x00, 0x01};													 
			int sourceLength = source.length;
			head5Bytes[2] = (byte) ((0x00FF0000 & sourceLength) >> 16);
			head5Bytes[3] = (byte) ((0x0000FF00 & sourceLength) >> 8);
			head5Bytes[4] = (byte) (0x000000FF & sourceLength);
			os.write(head5Bytes, 0, head5Bytes.length);
			os.write(source, 0, source.length);
			os.flush();
		}
		/**
		 * Encrypted like the login frame; the shifts keep only the low 24 bits of the length.
		 */
		private void clientIDAction(OutputStream os) throws IOException {
			byte[] head5Bytes = new byte[5];
			head5Bytes[0] = 0x03;
			head5Bytes[1] = 0x00;
			String xml = "<id user='" + kaikaidatebase.getString("NAME", "") +"' platform='9' os='"+OS_VERSIO+"' ver='v2.4.0(Build20121008)' IMEI='"+imei+"' MAC=''/>";
			String xml1 = new String(xml.getBytes(), "UTF-8");
			int xmlLength = xml1.getBytes().length;
			byte[] source = xml1.getBytes();
			
			head5Bytes[2]=(byte) (xmlLength>>16);
			head5Bytes[3]=(byte) (xmlLength>>8);
			head5Bytes[4]=(byte) (xmlLength);
			byte[] sourceRC4 = RC4(head5Bytes, source);
			os.write(head5Bytes, 0, head5Bytes.length);
			os.write(sourceRC4, 0, sourceRC4.length);
			os.flush();
		}
		/**
		 * Answers a challenge with frame type 0x05 carrying the seed as 4 big-endian plain bytes,
		 * then repeats the whole handshake on the same stream.
		 */
		private void challengeActAction(OutputStream os, int seed) throws IOException { // 回应服务器
			byte[] head5Bytes = new byte[5];
			head5Bytes[0] = 0x05;
			head5Bytes[1] = 0x00;
			head5Bytes[2] = 0x00;
			head5Bytes[3] = 0x00;
			head5Bytes[4] = 0x04;
			byte[] source = new byte[4];
			source[0]=(byte) ((0xFF000000&seed)>>24);
			source[1]=(byte) ((0x00FF0000&seed)>>16);
			source[2]=(byte) ((0x0000FF00&seed)>>8);
			source[3]=(byte) (0x000000FF&seed);
			
			os.write(head5Bytes, 0, head5Bytes.length);
			os.write(source, 0, source.length);
			os.flush();
			// 再次重新登陆
			protocolCheckAction(os);
			clientIDAction(os);
			loginAction(os);
		}
		//logout
		public void logoutAction() throws IOException {
			// Stops the run loop, then sends an empty frame of type 0x09 if the output stream is
			// still open, and closes whatever streams and socket are still set.
			ppnsRunning = false;
			byte[] head5Bytes = new byte[5];
			head5Bytes[0] = 0x09;
			head5Bytes[1] = 0x00;
			head5Bytes[2] = 0x00;
			head5Bytes[3] = 0x00;
			head5Bytes[4] = 0x00;
			// 推送线程的core()随时会置空这些字段，先取本地引用再检查和使用
			OutputStream os = this.os;
			InputStream is = this.is;
			Socket socket = this.socket;
			if(os!=null)
			{
				os.write(head5Bytes, 0, head5Bytes.length);
				os.flush();
				os.close();
				this.os=null;
			}
			if(is!=null)
			{
				is.close();
				this.is=null;
			}
			if(socket!=null)
			{
				socket.close();
				this.socket=null;
			}
		}
		
		private void pushAckAction(OutputStream os) throws IOException {
			byte[] head5Bytes = new byte[5];
			head5Bytes[0] = 0x11;
			head5Bytes[1] = 0x00;
			head5Bytes[2] = 0x00;
			head5Bytes[3] = 0x00;
			head5Bytes[4] = 0x04;
			
			os.write(head5Bytes, 0, head5Bytes.length);
			os.flush();
		}
		//0x02
		private void timerAction(InputStream is) throws IOException {
			// Reads the version byte and the 3-byte length, then folds that many bytes big-endian
			// into one int; a length of 2 with bytes 0x01 0x2C gives 300.
			if(is!=null)
			{
				is.read();//versioin
				int sL = is.read() << 8;
				sL = (sL | is.read())<< 8;
				sL = sL | is.read();
				int time = 0;
				for(int i=0;i<sL;i++){
					time = time <<8;
					time = time|is.read();
				}
				safeHeart = time;//安全延迟
			}
		}
		//0x04
		private void challengeAction(InputStream is) throws IOException { // 第一次是服务器发过来，要进行回应，验证应用是否可以联入此网络
			if(is!=null)
			{
				// Reads the whole payload. Only a 28-byte payload is answered: bytes 0 to 3 are
				// the minimum, 4 to 7 the maximum and 8 to 27 a 20-byte SHA-1 digest. Each int
				// from minimum to maximum is hashed in the quoted text form until one matches, and
				// the reply carries that seed, or 0 when none matched.
				int versioin = is.read();
				int st = is.read() << 8;
				st = (st | is.read()) <<8;
				st = st | is.read();
				byte[] v = new byte[st];
				new DataInputStream(is).readFully(v);
				// 经验证返回正确，要继续登陆。
				if (v != null && v.length == 28) {
					// 得到最大范围
					byte[] minByte = { v[0], v[1], v[2], v[3] };
					byte[] maxByte = { v[4], v[5], v[6], v[7] };
					byte[] ss = new byte[20];
					for (int i = 0; i < ss.length; i++) {
						ss[i] = v[i + 8];
					}
					
					// SomeUtil.bytes2int turns each 4-byte group into the lower and upper bound of
					// the search.
					int minSeed = SomeUtil.bytes2int(minByte);
					int maxSeed = SomeUtil.bytes2int(maxByte);
					int nowSeed = 0;
					boolean equalsIf = false;
					for (int i = minSeed; i <= maxSeed; i++) {
						SHA1 shal = new SHA1();
						byte[] dd = shal.getDigestOfBytes(("random='" + i + "' min='"+minSeed+"' max='"+maxSeed+"'").getBytes());
						// Compares byte by byte; equalsIf becomes true only when all 20 bytes
						// match.
						for(int j = 0;j<ss.length;j++)
						{
							if(ss[j]!=dd[j])
								break;
							else if(j==ss.length-1)
							{
								equalsIf = true;
								break;
							}
						}
						if(equalsIf)
						{
							nowSeed = i;
							break;
						}
					}
					challengeActAction(os, nowSeed);
				}
			}
		}
		//0x06
		private void redirectAction(InputStream is) throws IOException {
			// Reads the header and the payload and ignores them; the session continues on the same
			// socket.
			int versioin = is.read();
			int st = is.read() << 8;
			st = (st | is.read())<< 8;
			st = st | is.read();
			byte[] v = new byte[st];
			is.read(v, 0, v.length);
		}
		//0x08
		private void loginActAction(InputStream is) throws IOException {
			// Reads the version, the length and a single error byte, and acts on none of them.
			int versioin = is.read();
			int st = is.read() << 8;
			st = (st | is.read()) << 8;
			st = st | is.read();
			int errorCode = is.read();
		}
		//0x0A
		private void terminateAction(InputStream is) throws IOException {
			// After reading the payload it shows a toast on the main thread, cancels the service's
			// notice and clears the stored login, city and cache settings. It then resets static
			// state in several activities, empties the sync table, the message lists and the
			// counters, and opens the login chooser.
			int versioin = is.read();
			int st = is.read() << 8;
			st = (st | is.read())<< 8;
			st = st | is.read();
			byte[] v = new byte[st];
			is.read(v, 0, v.length);
			sendMessage(MESSAGE_NOTICE_TOAST, getString(R.string.login_otherPhone));
			//把应用通知关掉
			NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notiManager.cancel(R.layout.about);
			//清除数据
			SharedPreferences settingLogout = getSharedPreferences("SETTING_Infos",0);
			if(settingLogout != null){
				// Each setting is written with its own commit.
				settingLogout.edit().putBoolean("LOGINED", false).commit(); // 设置未登陆
				settingLogout.edit().putString("NAME", "").putString("PASSWORD", "").commit(); // 登录信息
				settingLogout.edit().putString("MEID", "").commit(); // 我的bean，是登陆后获取得到
				settingLogout.edit().putString("MY_IMAGE_URL", "").commit();// 我头像的URL
				settingLogout.edit().putString("CHECKIN_ID", "").commit(); // checkinID
				settingLogout.edit().putString("CHECKIN_NAME", "").commit(); // checkin name
				settingLogout.edit().putBoolean("IS_FRIEND_PAGE_MERGE_CACHE", false).commit(); // 判断friendpage是否合拢收藏夹
	
				settingLogout.edit().putString("sele_city", "").commit();// 存储选择的城市
				settingLogout.edit().putString("sele_city_code", "").commit(); // 选择的城市ID号
				settingLogout.edit().putString("change_city", "no").commit(); // 获取到的城市是否更改城市为选择到的
				// 需要重新进行定位
				LoginActivity.locateCityName = ""; // 获取定位城市名称
				LoginActivity.locateCityCode = ""; // 获取定位城市code
			}
			RegisterStepTwoActivity.hicon = null; 
			KaiLoginActivity.verifyCredentials = null; // 用户bean置空
			ThirdPartLoginActivity.accountPartnerLogin = null; // 第三方用户mebean
			ThirthPartRegisterActivity.sAccountPartnerLogin = null; // 第三方用户mebean
			RegisterActivity.verifyCredentials = null;
			FriendHomeActivity.needGetCache = true;
			CategoryHomeActivity.needInitGallery = true;
			CategoryHomeActivity.ifNerverLocationSuccess = false;
			KaiService.deleteAllSynchronize();
			if(myPrivateMessage != null){
				myPrivateMessage.clear();
			}
			if(myFriendRequest != null){
				myFriendRequest.clear();
			}
			KaiService.unReadMessageCount = 0; //未读消息数
			KaiService.unReadFriendRequestCount = 0; //未读通知信息数
			MeActivity.mentionMeCount = 0; // 未读的提到我
			
			// Sets each listed activity's activityStatus entry to "T".
			BaseActivity.activityStatus.put("ExplortActivity", "T"); //  重新设置缓存状态
			BaseActivity.activityStatus.put("FriendHomeActivity", "T");
			BaseActivity.activityStatus.put("MeActivity", "T");
			BaseActivity.activityStatus.put("CategoryHomeActivity", "T");
			BaseActivity.activityStatus.put("PlaceDetailActivity", "T");
			
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
			// context rather than from an activity.
			Intent callIntent = new Intent(KaiService.this,LoginActivityChoose.class);
			callIntent.putExtra("com.quarivio.client.kaikai.flag", "notbegin");
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
			
		}
		
		private void pushAction(InputStream is) throws IOException {
			// Reads the version byte and the three length bytes and discards them; no payload
			// bytes are read here.
			int versioin = is.read();
			int st;
			for(int i=0;i<3;i++)//integer
			{
				st = is.read();
			}
			
			
			// A push triggers an immediate poll, and only when it stored something are the
			// messages reloaded and the notice posted.
			if (getNotifictionsAction()) {
				initMyPrivateMessage();
				notice();
			}
		}
		public boolean closeIf(){
			return socket.isClosed()||socket.isInputShutdown()||socket.isOutputShutdown();
		}
		
		/**
		 * Standard RC4: the key schedule shuffles a 256-entry box with the key bytes repeated,
		 * then each data byte is XORed with the next keystream byte, so the same call both
		 * encrypts and decrypts. (pwd[i] + 256) % 256 maps signed bytes into 0 to 255.
		 */
		public byte[] RC4(byte[] pwd, byte[] data) {
			int[] key = new int[256];
			int[] box = new int[256];
			int pwd_length = pwd.length;
			int data_length = data.length;
			int i, j, k, tmp;
			byte[] cipher = new byte[data_length];
			for (i = 0; i < 256; i++) {
				key[i] = (pwd[i % pwd_length] + 256) % 256;
				box[i] = i;
			}
	
			j = 0;
			for (i = 0; i < 256; i++) {
				j = (box[i] + j + key[i]) % 256;
				tmp = box[i];
				box[i] = box[j];
				box[j] = tmp;
			}
	
			int x = 0;
			j = 0;
			for (i = 0; i < data_length; i++) {
				x = (x + 1) % 256;
				j = (box[x] + j) % 256;
				tmp = box[x];
				box[x] = box[j];
				box[j] = tmp;
	
				k = box[(box[x] + box[j]) % 256];
				cipher[i] = (byte) (data[i] ^ k);
			}
			return cipher;
		}
	}

	
}
