package com.quarivio.client.kaikai.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.UploadDialog;
import com.quarivio.client.kaikai.CategoryHomeActivity;
import com.quarivio.client.kaikai.CategorySearchResultActivity;
import com.quarivio.client.kaikai.KaiService;
import com.quarivio.client.kaikai.LoginActivity;
import com.quarivio.client.kaikai.MeActivity;
import com.quarivio.client.kaikai.PlaceHomeActivity;
import com.quarivio.client.kaikai.R;
import com.quarivio.client.kaikai.biz.Base;
import com.quarivio.client.kaikai.biz.LocationGet;
import com.quarivio.client.kaikai.biz.ParseCity;
import com.quarivio.client.kaikai.biz.UserReport;
import com.quarivio.client.kaikai.rec.SoundControlRecongnizeListener;
import com.quarivio.client.kaikai.rec.SoundControlUpdateListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.City;
import com.quarivio.client.kaikai.vo.Place;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.Province;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;
import com.quarivio.client.kaikai.vo.User;
import com.quarivio.client.kaikai.vo.UserConcise;
import com.quarivio.client.kaikai.vo.UserSimaple;
import com.quarivio.client.lbs.android.LocationManagerProxy;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Subclasses must assign handler before calling sendMessage. The class also takes accelerometer
 * events itself through SensorEventListener.
 */
public abstract class BaseActivity extends Activity implements SensorEventListener {
	public static final boolean DEBUG = false;
	public static final String WINDOW_STATUSTITLE = "0";
	// app version
	public static final String VERSION_CHECK = "";
	public static final String STATEMENT_CHECK = "";
	public static final String MAP_BEENCHECK = "";
	// 上次登录的用户名与密码
	public static final String KAIKAINAME = "kaikai_name";
	public static final String KAIKAIPASS = "kaikai_pass";
	public static final String SINA_NAME = "sina_name";
	public static final String SINA_PASS = "sina_pass";
	public static final String SOHU_NAME = "sohu_name";
	public static final String SOHU_PASS = "sohu_pass";
	public static final String THIRTH_NAME = "thirth_name";
	public static final String THIRTH_PASS = "thirth_pass";
	public static final String THIRTH_ID_NAME = "thirth_id_name";
	// 上次是否是用第三方帐号登录的
	public static final String THIRTH_BEEN_LOGIN = "no";
	public static final String SINA_BEEN_LOGIN = "sinalogin";
	// 上次是否是用第三方帐号登录的
	public static final String SOHU_BEEN_LOGIN = "sohulogin";
	/**
	 * Name of the SharedPreferences file that getCache, LocateAndFindCity, the city getters,
	 * initNowUserInfo and the shake handler open with mode 0 (private). The string constants
	 * around it are used as keys inside that file.
	 */
	public static final String SETTING_INFOS = "SETTING_Infos";
	public static final String MEID = "MEID";
	public static final String IF_BEEN_LOGIN = "login";
	// 是否更换了城市
	public static final String BEENCHANGE_CITY = "change_city";
	public static final String PRE_LAST_NOTICE_TIME = "lastNoticeTime";
	public static final String PPNS = "PPNS";
	public static final String PTS = "PTS";
	public static final String PRE_PARTENER_SIZE = "partener_size";
	public static final String SEND_SAVE_PIC = "SEND_SAVE_PIC";
	public static final String SEND_SAVE_TEXT_CONT = "SEND_SAVE_TEXT_CONT";
	public static final String CLOSED_AD_ID = "adid";
	public static final String SOUND_RECONGNIZE_PARE = "sound_p";
	public static final String CAMERA_TYPE = "camera_true";
	public static final String FIRST_USING_SOUNDREC = "FSOUNDREC";
	public static final String MY_IMAGE_URL = "MY_IMAGE_URL";
	public static final String MY_SCREEN_NAME = "SCREEN_NAME";
	public static final String CACHE_NEED_CLEAR = "cacheno";
	public static final String SELECTED_CITY = "sele_city";
	public static final String SELECTED_CITY_CODE = "sele_city_code";
	public static final String LAST_CITY_NAME = "last_city_name";
	public static final String LAST_CITY_CODE = "last_city_code";
	public static final String LAST_NOTIFICATION_ID = "-1";
	public static final String NAME = "NAME";
	public static final String PASSWORD = "PASSWORD";
	public static final String LOGINED = "LOGINED";
	public static final String PRE_IMEI = "imei";
	public static final String CHECKIN_PROMPT = "CHECKIN_CHECKIN_PROMPT";
	public static final String LASTCHECKIN_PLACE_LAC = "LASTCHECKIN_LAC";
	public static final String LASTCHECKIN_PLACE_LON = "LASTCHECKIN_LON";
	public static final String LASTCHECKIN_PLACENAME = "CHECKIN_NAME";
	public static final String LASTCHECKIN_PLACEID = "CHECKIN_ID";
	// 保存信息状态。
	public static final String SEND_SAVE_TEXT = "SEND_SAVE_TEXT";
	
	/**
	 * Comma-separated keyword list. The shake handler encodes it as UTF-8 and uploads it as a key
	 * list, which the recognizer dialog relies on later.
	 */
	public static final String SOUND_CONTROL_KEYWORLD = "撰写,写点评,签到,分享,附近点评,周围点评,看点评,附近好友,周围好友"
			+ ",找人,找好友,搜索好友,绑定,同步设置,绑定微博,私信,新消息,新私信,提到我的,提到我,艾特我的";
	// Activity状态
	// "T" 表示active，"F"表示stop
	public static Map<String, String> activityStatus = new HashMap<String, String>();
	/**
	 * sendMessage maps every negative code to this value, so handlers see one "update the UI" code
	 * whatever negative number was passed.
	 */
	public static final int SEND_MESSAGE = -1;
	/**
	 * The codes 10 to 17 pass through sendMessage unchanged and arrive as Message.what in the
	 * subclass handler.
	 */
	public static final int MSG_DATA_LOAD_BIGIN = 10;
	public static final int MSG_DATA_LOAD_FINISH = 11;
	public static final int MSG_DATA_LOAD_ERROR = 12;
	public static final int MSG_DATA_NEXT_PAGE_BEGIN = 13;
	public static final int MSG_DATA_NEXT_PAGE_FINISH = 14;
	public static final int MSG_LAST_PAGE = 15;
	public static final int MSG_PHOTO_UPDATED = 16;
	public static final int MSG_SHOW_TEXT = 17;
	
	// 功能图片
	public static final int PICTRUE_TYPE_ICON = 0;
	/**
	 * The picture types choose getPicture2's fallback drawable. ICON gives the head icon, PLACE
	 * the POI picture and STATUS the preview placeholder. BADGE, COUPON, TIP, TREASURE and PICWALL
	 * give no fallback, so a failed fetch returns null.
	 */
	public static final int PICTRUE_TYPE_PLACE = 1;
	public static final int PICTRUE_TYPE_BADGE = 2;
	public static final int PICTRUE_TYPE_COUPON = 3;
	public static final int PICTRUE_TYPE_TIP = 4;
	public static final int PICTRUE_TYPE_TREASURE = 5;
	public static final int PICTRUE_PICWALL = 6;
	public static final int PICTRUE_TYPE_STATUS = 7;
	// 活动状态
	public static final int EXIT_APPLICATION = 1;
	/**
	 * writeSysLog dumps this buffer to sLogFilePath when it is non-empty.
	 */
	private static StringBuffer sbbuf = new StringBuffer();
	static String sLogFilePath = Environment.getExternalStorageDirectory() + "/kai_network_Log.txt";

	/**
	 * Each BaseActivity adds itself in onCreate and removes itself in onDestroy. exit() and
	 * removeNotMainActivityStack() walk this list to finish activities.
	 */
	public static LinkedList<Activity> sAllActivities = new LinkedList<Activity>();
	/**
	 * Set by loginSuccess and shared by all activities.
	 */
	public static User nowUser;
	public static LocationManagerProxy locationManagerProxy;
	/**
	 * Set from the logged-in user's id by loginSuccess and appended to cache file names by
	 * saveCache. It stays "" until login.
	 */
	public static String meID="";

	
	/**
	 * Filled by LocateAndFindCity from assets/citys.xml and read by getCityNameByCode. It is
	 * static, so parsing happens at most once per process once it succeeds.
	 */
	protected static ArrayList<Province> allProvinces = null;
	//是否已经获取过allProvinces
	private static boolean beenGetAllProvinces = false;
	/**
	 * Target of sendMessage. It is null until a subclass sets it.
	 */
	protected Handler handler;

	/**
	 * 手机摇晃检测
	 */
	
	private Vibrator vibrator;
	/**
	 * Time of the last shake that passed the threshold. It is static, so the two-second debounce
	 * is shared across all activity instances.
	 */
	private static long showTime;
	private SensorManager mSensorManager;
	
	public static final int DIALOG_GAME_INVITE=1;

	/**
	 * Registers this instance in sAllActivities and recreates the shared location proxy if exit()
	 * nulled it. The sensor manager and vibrator are only looked up here; the listener is
	 * registered in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sAllActivities.add(this);
		if (locationManagerProxy == null) locationManagerProxy = new LocationManagerProxy(getApplicationContext()); // exit() 销毁后重建
		
		// 摇晃检测
		mSensorManager = (SensorManager) this.getSystemService(SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}
	@Override
	protected void onResume(){
		// Registers for the accelerometer at normal rate. Together with the unregister in onPause,
		// this limits shake detection to the foreground activity.
		super.onResume();
		  mSensorManager.registerListener(this,
		    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
		    SensorManager.SENSOR_DELAY_NORMAL);
	}
	@Override
	protected void onStop(){
		// onPause has normally unregistered already; a second unregister of the same listener does
		// nothing.
		mSensorManager.unregisterListener(this);
		super.onStop();
	}
	@Override
	protected void onPause(){
		mSensorManager.unregisterListener(this);
		super.onPause(); 
	}
	@Override
	public void onUserLeaveHint(){
		super.onUserLeaveHint();
		// Leaving through Home or a similar action only stops location updates. The proxy object
		// is kept for reuse, unlike in exit(), which destroys it.
		if (BaseActivity.locationManagerProxy != null) {
			locationManagerProxy.stopLbs();
		}
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing this instance keeps exit() and removeNotMainActivityStack() from calling
		// finish() on a destroyed activity.
		sAllActivities.remove(this);
		System.gc();
	}// ----------------------------onDestroy finish--------------------------------

	/**
	 * Builds the identification string stored in Network.kai_head. It is a fixed client tag, then
	 * the OS release, the device model in parentheses and the screen size as widthxheight, ending
	 * in " -".
	 */
	protected void initKaiHttpHead() {
		StringBuilder sb = new StringBuilder();
		sb.append("kai 10 2.4.0/20121008 ");
		String release = android.os.Build.VERSION.RELEASE;
		sb.append(release + " ");
		sb.append("(" + android.os.Build.MODEL + ") ");
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		sb.append(dm.widthPixels).append("x").append(dm.heightPixels);
		sb.append(" -");
		// Example: a 480x800 screen at 240 dpi sets Network.isHDPI, which makes addPhoto and
		// addDynamicPhoto fetch original-size photos. This method only ever sets the flag to true.
		if (dm.widthPixels >= 480&&dm.heightPixels >= 800&&dm.densityDpi>=240) {
			Network.isHDPI = true;
		}
		Network.kai_head = sb.toString();
	}

	/**
	 * Returns null when decoding runs out of memory, closing the stream in that case too.
	 */
	public Bitmap getLocalImage(int resourceId) {
		InputStream is = this.getResources().openRawResource(resourceId);
		Bitmap bm = null;
		try {
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
		} catch (OutOfMemoryError e) {
			try {
				is.close();
			} catch (IOException e2) {
			}
		}
		return bm;
	}

	/**
	 * 获取地理位置
	 * 
	 * @return Place 定位失败时返回没有设置内容的Place
	 */
	protected Place getPlace() {
		// Asks the proxy for an encoded location ticket and posts it with ver=3. On success it
		// copies lat, lon, address, city, code and up-code into the result. The returned Place is
		// never null: with no proxy, an empty ticket or an error response, it comes back with no
		// fields set.
		String dataByte = "";
		if (BaseActivity.locationManagerProxy != null) {
			dataByte = locationManagerProxy.requestLbsCipherTicket();
		}
		Place myLBSLocation = new Place();
		LocationGet locationData = new LocationGet();
		if(dataByte != null && !"".equals(dataByte)){
			String url="http://a.server.example:"+INFO.HOST_PORT+"/api/location.xml";
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("ver", "3"));
			nameValuePairs.add(new BasicNameValuePair("data", dataByte));
			// The response is parsed into locationData in place, and getError() being null is
			// taken as success.
			Network.getNetwork(this).LocationHttpPostUpdate(url,"ver=3&data="+dataByte,locationData);
				if(locationData.getError()==null){
				if(locationData!=null){
					double lat=locationData.getLat();
					double lon=locationData.getLon();
					String address = locationData.getAddress();			
					myLBSLocation.setLat(lat);
					myLBSLocation.setLon(lon);
					myLBSLocation.setAddress(address);
					myLBSLocation.setCity(locationData.getCity());
					myLBSLocation.setCode(locationData.getCode());
					myLBSLocation.setUpCode(locationData.getUpcode());
				}
			}
		}
		return myLBSLocation;

	}

	/**
	 * 将内置的citys.xml解析回来的Provinces 利用code来返回到对应的省或城市名字
	 * 
	 * @param curCode
	 *            //需要查找的城市code
	 * @param allProvinces
	 *            //本地保存的所有省和城市的集合
	 * @return //对应code找不到的城市，返回"" 传入的code是空，一定返回""
	 */
	protected String getCityNameByCode(String curCode,
			ArrayList<Province> allProvinces) {
		// Search order is each province's own code first, then that province's cities, and the
		// first match wins. A code equal to a province code therefore returns the province name
		// without scanning any city lists.
		if (curCode == null || "".equals(curCode)) {
			return "";
		}
		String result = "";
		if (allProvinces != null && allProvinces.size() > 0) {
			for (int index = 0; index < allProvinces.size(); index++) {
				Province tempProvice = allProvinces.get(index);
				if (curCode.equals(tempProvice.getProvincecode())) {
					result = tempProvice.getProvincename();
					return result;
				} else {
					if (tempProvice.getChilds() != null
							&& tempProvice.getChilds().getAllCitys() != null
							&& tempProvice.getChilds().getAllCitys().size() > 0) {
						for (int citysIndex = 0; citysIndex < tempProvice
								.getChilds().getAllCitys().size(); citysIndex++) {
							City tempCity = (City) tempProvice.getChilds()
									.getAllCitys().get(citysIndex);
							if (curCode.equals(tempCity.getCode())) {
								result = tempCity.getName();
								return result;
							}
						}
					}
				}
			}
		}

		return result;
	}

	protected Bitmap getPicture2(String imgUrl, int picType) {
		Bitmap temp = null;
		if (imgUrl != null && imgUrl.length() > 5 && imgUrl.startsWith("http://")) {
			byte[] portraitByte = Network.getNetwork(this).httpGetUrlAsByte(
					imgUrl);
			if (portraitByte != null) {
				try{
				temp = BitmapFactory.decodeByteArray(portraitByte, 0,
						portraitByte.length);
				if(temp!=null){
					return temp;
				}
				}catch(java.lang.OutOfMemoryError e){
				}
			}
		}
		temp = null;
		if (picType == PICTRUE_TYPE_ICON) {
			temp = null;
			temp = getLocalImage(R.drawable.head_icon);
		} else if (picType == PICTRUE_TYPE_PLACE) {
			temp = null;
			temp = getLocalImage(R.drawable.shout_poi_pic);
		} else if (picType == PICTRUE_TYPE_BADGE) {
			temp = null;
		} else if (picType == PICTRUE_TYPE_COUPON) {
			temp = null;
		} else if (picType == PICTRUE_TYPE_TIP) {
			temp = null;
		}else if(picType==PICTRUE_TYPE_STATUS){
			temp=getLocalImage(R.drawable.preview_placeholder);
		}
		return temp;
	}

	protected void sendMessage(int code, String errorInfo) {
		int resultCode = code;
		// Message.obtain uses handler as the target, so handler must be set before this is called.
		if (code < 0) {
			resultCode = SEND_MESSAGE;// 通知Activity更新UI画面
		}
		Message msg = Message.obtain(handler, resultCode, errorInfo);
		if (msg != null)
			msg.sendToTarget();
	}

	public Bitmap getPicture(String imgUrl, int picType, StatusConcise staCon) {
		// The path depends on the external storage state. Only MEDIA_MOUNTED uses the disk cache:
		// it reads the file, else downloads and writes it. Every other listed state calls
		// getPicture2, and an unlisted state returns null. On the mounted path picType is not
		// used, so no fallback drawable appears there, and staCon is passed on only there, for 404
		// reporting.
		String sDStateString = android.os.Environment.getExternalStorageState();
		Bitmap temp = null;
		if (sDStateString.equals(android.os.Environment.MEDIA_UNMOUNTABLE)
				|| sDStateString.equals(android.os.Environment.MEDIA_UNMOUNTED)) {
			temp = getPicture2(imgUrl, picType);
		} else if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) {
			temp = readPicture(imgUrl);
			if (temp == null) {
				temp = writePicture(imgUrl, staCon);
			}
		} else if (sDStateString.equals(android.os.Environment.MEDIA_BAD_REMOVAL)) {
			temp = getPicture2(imgUrl, picType);
		} else if (sDStateString.equals(android.os.Environment.MEDIA_CHECKING)) {
			temp = getPicture2(imgUrl, picType);
		} else if (sDStateString.equals(android.os.Environment.MEDIA_MOUNTED_READ_ONLY)) {
			temp = getPicture2(imgUrl, picType);
		} else if (sDStateString.equals(android.os.Environment.MEDIA_REMOVED)) {
			temp = getPicture2(imgUrl, picType);
		} else if (sDStateString.equals(android.os.Environment.MEDIA_SHARED)) {
			temp = getPicture2(imgUrl, picType);
		}
		return temp;
	}

	// --------------------------------------从SD卡读内容开始--------------------------------------
	private Bitmap readPicture(String imgUrl) {
		Bitmap portCache = null;
		if (imgUrl != null && !"".equals(imgUrl)) {
			String temp = imgUrl;
			temp = temp.substring(0, temp.length() - 1);
			// 对url进行编码
			String encodeUrl;
			try {
				encodeUrl = URLEncoder.encode(temp, "UTF-8");
				portCache = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ "/kaikai/cache/"
						+ encodeUrl + "k");
			} catch (IOException e) {
			} catch (java.lang.OutOfMemoryError e) {
			}
		}
		return portCache;
	}// ----------------------------------------readPicture
										// finish------------------------

	// --------------------------------------从SD卡读内容结束--------------------------------------

	public Bitmap writePicture(String imgUrl, StatusConcise staCon) {
		// Passes the full URL, used for the download, and the URL without its last character, used
		// for the cache file name, to readPicFromNetwork, then decodes the written file. It
		// returns null for non-http URLs, failed downloads or running out of memory.
		Bitmap temp = null;
		if (imgUrl != null && !"".equals(imgUrl)) {
			temp = null;
			String temp2 = imgUrl;
			temp2 = temp2.substring(0, temp2.length() - 1);
			if (imgUrl != null && imgUrl.length() > 5 && imgUrl.startsWith("http://")) {
				File picFile = readPicFromNetwork(imgUrl, temp2, staCon);
				if (picFile != null) {
					try {
					temp = BitmapFactory.decodeFile(picFile.getAbsolutePath());
					}catch (java.lang.OutOfMemoryError e) {
					}
				}
			}
		}
		return temp;
	}// -------------------------------------writePicture finish------------------------
	
	private File readPicFromNetwork(final String strurl, final String str, StatusConcise sConsice) {
		
		String url = strurl;

		boolean iswap = Network.wapIf();
		if(iswap){
			int index = url.indexOf("/", 8);
			url = "http://" + Network.CMWAP_GATEWAY + url.substring(index);
		}
		HttpURLConnection photoConn = null;
		InputStream photoIs = null;
		FileOutputStream fileOS = null;
		File picFile = null;
		try {
			URL urlOb = new URL(url);
			if(iswap){
				String proxyHost = android.net.Proxy.getDefaultHost();
				int proxyPort = android.net.Proxy.getDefaultPort();
				final java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
						new InetSocketAddress(proxyHost, proxyPort));
				photoConn = (HttpURLConnection) urlOb.openConnection(proxy);
			}else{
				photoConn = (HttpURLConnection) urlOb.openConnection();
			}
			photoConn.setDoInput(true);
			// In WAP mode the real host travels in the X-Online-Host header. URLs containing the
			// app's server name get its fixed host and INFO.HOST_PORT. Any other URL gets the text
			// between "//" and the next "/".
			if(iswap){
				// 对本地资源文件进行特殊处理
				if(strurl.indexOf("server.example") != -1){
					photoConn.addRequestProperty("X-Online-Host", "a.server.example:"
							+ INFO.HOST_PORT);
				}else{
					String rest = strurl.substring(strurl.indexOf("/")+2);
						String host = rest.substring(0, rest.indexOf("/"));
					photoConn.addRequestProperty("X-Online-Host", host);
				}
			}
			if (photoConn != null) {
				// A 404 disconnects, reports the status image as broken when a StatusConcise was
				// given, and returns null without creating a cache file.
				int rscode = photoConn.getResponseCode();
				if (rscode == 404) {
					if (photoConn != null) {
						photoConn.disconnect();
						photoConn = null;
					}
					if (sConsice != null) {
						reportTheBadUrlPic(sConsice);
					}
					return null;
				} else {
				
					photoIs = photoConn.getInputStream();
				}
				if (photoIs != null) {
					String encodeUrl = URLEncoder.encode(str, "UTF-8");
					// Creates /kaikai and /kaikai/cache when they are absent; both branches end
					// with the cache directory in place.
					File f1 = new File(
							Environment.getExternalStorageDirectory()
									+ "/kaikai");
					if (!f1.exists()) {
						f1.mkdir();
						File f2 = new File(
								Environment.getExternalStorageDirectory()
										+ "/kaikai/cache");
						if (!f2.exists()) {
							f2.mkdir();
						}
					} else {
						File f2 = new File(
								Environment.getExternalStorageDirectory()
										+ "/kaikai/cache");
						if (!f2.exists()) {
							f2.mkdir();
						}
					}
					// Same naming rule as readPicture: the caller already removed the last
					// character, and "k" is appended here.
					picFile = new File(Environment
							.getExternalStorageDirectory()
							+ "/kaikai/cache/" + encodeUrl + "k");
					// Copies the body in 1 KB chunks. The streams are closed here and again in
					// finally, so an IOException partway still releases them. Any caught exception
					// ends in null.
					fileOS = new FileOutputStream(picFile);
					byte[] buffer = new byte[1024];
					int length = 0;
					while ((length = photoIs.read(buffer)) != -1) {
						fileOS.write(buffer, 0, length);
					}
					fileOS.close();
					photoIs.close();
					return picFile;
				}
			}
		} catch (FactoryConfigurationError e) {
		}catch (MalformedURLException e) {
		} catch (IOException e) {
		}finally {
			// The connection is always disconnected here, including after a successful copy.
			try {
				if (fileOS != null) {
					fileOS.close();
				}
				if (photoIs != null) {
					photoIs.close();
				}
			} catch (IOException e1) {
			}
			if (photoConn != null) {
				photoConn.disconnect();
			}
		}
		return null;
	}
	
		
		/**
		 * Sends the status id as bid, plus from_id when the status has a source with a non-null
		 * id, to the image feedback endpoint. The UserReport result is not examined.
		 */
		private void reportTheBadUrlPic(StatusConcise stCon) {
			ArrayList<NameValuePair> paramPairs = new ArrayList<NameValuePair>(2);
			paramPairs.add(new BasicNameValuePair("bid", stCon.getId()));
			if (stCon.getStatusFrom() != null&& stCon.getStatusFrom().getId() != null) {
				paramPairs.add(new BasicNameValuePair("from_id", stCon.getStatusFrom().getId()));
			}
			String url = "http://a.server.example:" + INFO.HOST_PORT + "/api/feedback/img.xml";
			UserReport uReport = new UserReport();
			Network.getNetwork(this).httpPostUpdate(url, paramPairs, uReport);
		}// ----------------------reportTheBadUrlPic finish
		
		/**
		 * Deletes each entry of the cache directory by name. If list() returns null it tries
		 * listFiles() instead. File.delete removes a subdirectory only if it is empty.
		 */
		protected static void clearCache() {
					String path = Environment.getExternalStorageDirectory()+ "/kaikai/cache/";
					File f = new File(path);
					String[] tempList = f.list();
					if (tempList!=null) {
						for (int i = 0; i < tempList.length; i++) {
							File temp = new File(path + tempList[i]);
							temp.delete();
						}
					}else{
						File[] deleteFile=f.listFiles();
						if(deleteFile!=null){
							for(int i=0;i<deleteFile.length;i++){
								File temp = new File(deleteFile[i].getAbsolutePath());
								temp.delete();
							}
						}
					}
	}

	/**
	 * Sets KaiService.ppnsStateOK from the active network; no active network, or one that is not
	 * available, counts as down.
	 */
	public void checkNetWork() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		if (networkinfo != null && networkinfo.isAvailable()) {
			KaiService.ppnsStateOK = true;
		} else {
			KaiService.ppnsStateOK = false;
		}
	}
	
	// 日志记录已关闭，不做任何事
	public static void addSysLog(String code, String errInfo) {
	}
	
	/**
	 * Overwrites the log file with the buffer encoded in the platform default charset. Any
	 * exception is swallowed.
	 */
	private static void writeSysLog() {
		if (sbbuf.toString().length() != 0) {
			byte[] bytes = sbbuf.toString().getBytes();
			try {
				File logFile = new File(sLogFilePath);
				FileOutputStream fileOS = new FileOutputStream(logFile);
				fileOS.write(bytes);
				fileOS.flush();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Loads bitmaps for items from three rows above to three rows below the visible range, clamped
	 * to [0, size). Example: first=10, visible=5, size=16 gives indices 7 to 15. Items with a null
	 * id are skipped. A missing profile icon is always loaded. When Network.nowNetworkType is 1
	 * the photo is loaded, otherwise the thumbnail.
	 */
	public void addPhoto(Vector<? extends StatusConcise> statusneedAdd, int firstVisibleItemPos, int visibleItemCount) {
		int begin = firstVisibleItemPos - 3;
		if (begin < 0) {
			begin = 0;
		}
		
		int all = statusneedAdd.size();
		int end = firstVisibleItemPos + visibleItemCount + 3;
		if (end > all) {
			end = all;
		}
		for (int i = begin; i < end; i++) {
			if(i<statusneedAdd.size()){
				String imgUrl=null;
				StatusConcise statusConcise = statusneedAdd.get(i);
				if (statusConcise.getId()!= null) {
					UserConcise userConcise = statusConcise.getUser_concise();
					if(userConcise != null && userConcise.getProfile_image()==null){
							imgUrl = userConcise.getProfile_image_url();
							if (imgUrl != null) {
						userConcise.setProfile_image(getPicture(imgUrl,
								PICTRUE_TYPE_ICON, null));
							}
					}
				if(Network.nowNetworkType==1){
					// isHDPI, set by initKaiHttpHead, selects the original-size URL; other screens
					// use the normal photo URL.
					if(Network.isHDPI){
						if(statusConcise.getPhoto()==null){
							imgUrl = statusConcise.getPhoto_origin_url();
							if (imgUrl != null) {
						statusConcise.setPhoto(getPicture(imgUrl,
								PICTRUE_TYPE_TIP, null));
							}
						}
					}else{
						if(statusConcise.getPhoto()==null){
							imgUrl = statusConcise.getPhoto_url();
							if (imgUrl != null) {
						statusConcise.setPhoto(getPicture(imgUrl,
								PICTRUE_TYPE_TIP, null));
							}
						}
					}
						// For a reply Status the quoted original's photo is loaded too, using its
						// normal photo URL even on HDPI screens.
						if (statusConcise instanceof Status) {
							Status status = (Status) statusConcise;
							if (status.isReply()) {
								StatusConcise replyStatus = status.getIn_reply();
								if (replyStatus != null) {
									imgUrl = replyStatus.getPhoto_url();
									if (imgUrl != null) {
										replyStatus.setPhoto(getPicture(imgUrl,
												PICTRUE_TYPE_TIP, null));
									}
								}
							}
						}
					}else{
						if(statusConcise.getPhoto_thumb()==null){
							imgUrl = statusConcise.getPhoto_thumb_url();
							if (imgUrl != null) {
						statusConcise.setPhoto_thumb(getPicture(imgUrl,
								PICTRUE_TYPE_ICON, null));
							}
						}
					
						if (statusConcise instanceof Status) {
							Status status = (Status) statusConcise;
							if (status.isReply()) {
								StatusConcise replyStatus = status
										.getIn_reply();
								if (replyStatus != null) {
									imgUrl = replyStatus.getPhoto_thumb_url();
									if (imgUrl != null) {
										replyStatus
												.setPhoto_thumb(getPicture(
														imgUrl,
											PICTRUE_TYPE_ICON, null));
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Counterpart of addPhoto. It clears images at indices [0, first-3) and [first+visible+3,
	 * size) and leaves the window loaded. Example: first=10, visible=5, size=30 clears 0 to 6 and
	 * 18 to 29. Only references are nulled and nothing is recycled. Which photo field is cleared
	 * follows nowNetworkType, as in addPhoto.
	 */
	public void removePhoto(Vector<? extends StatusConcise> statusneedRemove, int firstVisibleItemPos,
			int visibleItemCount) {
		int all = statusneedRemove.size();
		int removeup = firstVisibleItemPos - 3;
		int end = firstVisibleItemPos + visibleItemCount + 3;
		// When first is 3 or less, removeup is not positive and nothing above the window is
		// cleared.
		if (removeup > 0) {
			for (int i = 0; i < removeup; i++) {
				StatusConcise statusConcise = statusneedRemove.get(i);
				if (statusConcise.getId() != null) {
					UserConcise userConcise = statusConcise.getUser_concise();

					if (userConcise != null && userConcise.getProfile_image() != null) {
						userConcise.setProfile_image(null);
					}
					if(Network.nowNetworkType==1){
					if(statusConcise.getPhoto() != null){
						statusConcise.setPhoto(null);
					}
					if (statusConcise instanceof Status) {
						Status status = (Status) statusConcise;
						if (status.isReply()) {
							StatusConcise replyStatus = status.getIn_reply();
							if (replyStatus != null && replyStatus.getPhoto() != null) {
								replyStatus.setPhoto(null);
								}
							}
						}
					}else{
						if(statusConcise.getPhoto_thumb()!= null){
							statusConcise.setPhoto_thumb(null);
						}
						if (statusConcise instanceof Status) {
							Status status = (Status) statusConcise;
							if (status.isReply()) {
								StatusConcise replyStatus = status.getIn_reply();
								if (replyStatus != null && replyStatus.getPhoto_thumb() != null) {
									replyStatus.setPhoto_thumb(null);
								}
							}
						}
					}
				}
			}
		}
		// The lower range runs only when the list extends past the window's end.
		if (all > end) {
			for (int i = end; i < all; i++) {
				StatusConcise statusConcise = statusneedRemove.get(i);
				if (statusConcise.getId() != null) {
					UserConcise userConcise = statusConcise.getUser_concise();
					if (userConcise != null && userConcise.getProfile_image() != null) {
						userConcise.setProfile_image(null);
					}
					if(Network.nowNetworkType==1){
					if(statusConcise.getPhoto() != null){
						statusConcise.setPhoto(null);
					}
					if (statusConcise instanceof Status) {
						Status status = (Status) statusConcise;
						if (status.isReply()) {
							StatusConcise replyStatus = status.getIn_reply();
							if (replyStatus != null && replyStatus.getPhoto() != null) {
								replyStatus.setPhoto(null);
								}
							}
						}
					}else{
						if(statusConcise.getPhoto_thumb()!= null){
							statusConcise.setPhoto_thumb(null);
						}
						if (statusConcise instanceof Status) {
							Status status = (Status) statusConcise;
							if (status.isReply()) {
								StatusConcise replyStatus = status.getIn_reply();
								if (replyStatus != null && replyStatus.getPhoto_thumb() != null) {
									replyStatus.setPhoto_thumb(null);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Uses the same window as addPhoto, for feed items that may carry a POI. It also loads the POI
	 * category icon and does not skip items with a null id. The category icon uses
	 * PICTRUE_TYPE_TIP, which has no fallback, so a failed in-memory fetch leaves it null.
	 */
	public void addDynamicPhoto(Vector<? extends StatusConcise> statusneedAdd, int firstVisibleItemPos,
			int visibleItemCount){
		int begin = firstVisibleItemPos - 3;
		if (begin < 0) {
			begin = 0;
		}
		String imgUrl =null;
		int all = statusneedAdd.size();
		int end = firstVisibleItemPos + visibleItemCount + 3;
		if (end > all) {
			end = all;
		}
		for (int i = begin; i < end; i++) {
			StatusConcise statusConcise=statusneedAdd.get(i);
			//获取图片判断
			//图标
			PoiConcise  poiConcise= statusConcise.getPoi_concise();
			if(poiConcise != null){
				if(poiConcise.getCategory_image() ==null){
					 imgUrl = poiConcise.getCategory_image_url();
					if (imgUrl != null) {
						poiConcise.setCategory_image( getPicture(imgUrl, PICTRUE_TYPE_TIP, null));
					 }
				}
			}
			UserConcise userConcise=statusConcise.getUser_concise();
			if(userConcise !=null){
				 if(userConcise.getProfile_image()==null){
					 imgUrl =  userConcise.getProfile_image_url();
					if (imgUrl != null) {
						userConcise.setProfile_image(getPicture(imgUrl, PICTRUE_TYPE_ICON, null));
					 }
				 }
			}
			// Network type 1 loads the full photo (the origin URL when isHDPI) and the quoted
			// reply's photo. Any other type loads thumbnails.
			if(Network.nowNetworkType==1){
				if(Network.isHDPI){
					 if(statusConcise.getPhoto() ==null){
						 imgUrl = statusConcise.getPhoto_origin_url();
						if (imgUrl != null) {
							statusConcise.setPhoto( getPicture(imgUrl, PICTRUE_TYPE_TIP, null));
						 }
					 }
				}else{
					 if(statusConcise.getPhoto() ==null){
						 imgUrl =  statusConcise.getPhoto_url();
						if (imgUrl != null) {
							statusConcise.setPhoto(getPicture(imgUrl, PICTRUE_TYPE_TIP, null));
						 }
					 }
				}
				 if (statusConcise instanceof Status) {
						Status status = (Status) statusConcise;
						if (status.isReply()) {
							StatusConcise replyStatus = status.getIn_reply();
							if (replyStatus != null) {
								imgUrl = replyStatus.getPhoto_url();
								if (imgUrl != null) {
									replyStatus.setPhoto(getPicture(imgUrl, PICTRUE_TYPE_TIP, null));
								 }
							}
						}
					}
			}else{
				 if(statusConcise.getPhoto_thumb() ==null){
					 imgUrl = statusConcise.getPhoto_thumb_url();
					if (imgUrl != null) {
						 statusConcise.setPhoto_thumb(getPicture(imgUrl, PICTRUE_TYPE_ICON, null));
					 }
				 }
				 if (statusConcise instanceof Status) {
						Status status = (Status) statusConcise;
						if (status.isReply()) {
							StatusConcise replyStatus = status.getIn_reply();
							if (replyStatus != null) {
								imgUrl = replyStatus.getPhoto_thumb_url();
								if (imgUrl != null) {
									replyStatus.setPhoto_thumb(getPicture( imgUrl, PICTRUE_TYPE_ICON, null));
								 }
							}
						}
					}
			}
		}
	}
	
	
	/**
	 * Clears the same images addDynamicPhoto loads (category icon, profile icon, photo or
	 * thumbnail, and the reply's image) for items outside the window. Null entries are skipped.
	 */
	public void removeDynamicPhoto(Vector<? extends StatusConcise> statusneedRemove, int firstVisibleItemPos,
			int visibleItemCount) {
		int all = statusneedRemove.size();
		int removeup = firstVisibleItemPos - 3;
		int end = firstVisibleItemPos + visibleItemCount + 3;
		if (removeup > 0) {
			for (int i = 0; i < removeup; i++) {
				StatusConcise statusConcise = statusneedRemove.get(i);
				if(statusConcise!=null){
				//图标
				PoiConcise  poiConcise= statusConcise.getPoi_concise();
				if(poiConcise != null){
					if(poiConcise.getCategory_image() !=null){
						poiConcise.setCategory_image(null);
					 }
				}
				UserConcise userConcise=statusConcise.getUser_concise();
				if(userConcise !=null){
					 if(userConcise.getProfile_image()!=null){
						 userConcise.setProfile_image(null);
					 }
				}
				if(Network.nowNetworkType==1){
					 if(statusConcise.getPhoto() !=null){
						 statusConcise.setPhoto(null);
					 }
					 if (statusConcise instanceof Status) {
							Status status = (Status) statusConcise;
							if (status.isReply()) {
								StatusConcise replyStatus = status.getIn_reply();
								if (replyStatus != null && replyStatus.getPhoto() != null) {
									replyStatus.setPhoto(null);
									}
								}
							}
						}else{
							 if(statusConcise.getPhoto_thumb() != null){
								 statusConcise.setPhoto_thumb(null);
							 }
							 if (statusConcise instanceof Status) {
									Status status = (Status) statusConcise;
									if (status.isReply()) {
										StatusConcise replyStatus = status.getIn_reply();
										if (replyStatus != null && replyStatus.getPhoto_thumb() != null) {
											replyStatus.setPhoto_thumb(null);
										}
									}
								}
						}
					}
				}
			}
		
		if (all > end) {
			for (int i = end; i < all; i++) {
				StatusConcise statusConcise = statusneedRemove.get(i);
				if(statusConcise!=null){
				//图标
				PoiConcise  poiConcise= statusConcise.getPoi_concise();
				if(poiConcise != null){
					if(poiConcise.getCategory_image() !=null){
						poiConcise.setCategory_image(null);
					 }
				}
				UserConcise userConcise=statusConcise.getUser_concise();
				if(userConcise !=null){
					 if(userConcise.getProfile_image()!=null){
						 userConcise.setProfile_image(null);
					 }
				}
				if(Network.nowNetworkType==1){
					 if(statusConcise.getPhoto() !=null){
						 statusConcise.setPhoto(null);
					 }
					 if (statusConcise instanceof Status) {
							Status status = (Status) statusConcise;
							if (status.isReply()) {
								StatusConcise replyStatus = status.getIn_reply();
								if (replyStatus != null && replyStatus.getPhoto() != null) {
									replyStatus.setPhoto(null);
									}
								}
							}
						}else{
							 if(statusConcise.getPhoto_thumb() != null){
								 statusConcise.setPhoto_thumb(null);
							 }
							 if (statusConcise instanceof Status) {
									Status status = (Status) statusConcise;
									if (status.isReply()) {
										StatusConcise replyStatus = status.getIn_reply();
										if (replyStatus != null && replyStatus.getPhoto_thumb() != null) {
											replyStatus.setPhoto_thumb(null);
										}
									}
								}
						}
					}
				}
			}
	}
	
	
	/**
	 * Loads the profile icon for user rows inside the window. picType 0 is PICTRUE_TYPE_ICON, so
	 * the head icon is the fallback off the SD-card path. A null URL yields null when the card is
	 * mounted and the head icon otherwise.
	 */
	public void addUserConcisePhoto(Vector<UserConcise> statusneedAdd,
			int firstVisibleItemPos, int visibleItemCount) {
		int begin = firstVisibleItemPos - 3;
		if (begin < 0) {
			begin = 0;
		}
		int all = statusneedAdd.size();
		int end = firstVisibleItemPos + visibleItemCount + 3;
		if (end > all) {
			end = all;
		}
		for (int i = begin; i < end; i++) {
			if(i<statusneedAdd.size()){
				UserConcise eachPoi = statusneedAdd.get(i);
				if (eachPoi.getProfile_image() == null) {
					String iconurl = eachPoi.getProfile_image_url();
					 statusneedAdd.get(i).setProfile_image(getPicture(iconurl, 0, null));
				}	
			}
		}
	}
	
	/**
	 * Same two ranges as removePhoto, but the i<size checks let it accept a window that extends
	 * past the end of the list.
	 */
	public void removeUserConcisePhoto(Vector<UserConcise> statusneedRemove,
			int firstVisibleItemPos, int visibleItemCount) {
		int all = statusneedRemove.size();
		int removeup = firstVisibleItemPos - 3;
		int end = firstVisibleItemPos + visibleItemCount + 3;
		if (removeup > 0) {
			for (int i = 0; i < removeup; i++) {
				if(i<statusneedRemove.size()){
					UserConcise eachStatus = statusneedRemove.get(i);
					if (eachStatus.getProfile_image() != null) {
						eachStatus.setProfile_image(null);
					}
				}
			}
		}
		if (all > end) {
			for (int i = end; i < all; i++) {
				if(i<statusneedRemove.size()){
					UserConcise eachPOI = statusneedRemove.get(i);
					if (eachPOI.getProfile_image() != null) {
						eachPOI.setProfile_image(null);
					}
				}
			}
		}
	}
		
	
	
	/**
	 * Same logic as addUserConcisePhoto, for the UserSimaple row type.
	 */
	public void addUserSimaplePhoto(Vector<UserSimaple> statusneedAdd,
			int firstVisibleItemPos, int visibleItemCount) {
		int begin = firstVisibleItemPos - 3;
		if (begin < 0) {
			begin = 0;
		}
		int all = statusneedAdd.size();
		int end = firstVisibleItemPos + visibleItemCount + 3;
		if (end > all) {
			end = all;
		}
		for (int i = begin; i < end; i++) {
			if(i<statusneedAdd.size()){
				UserSimaple eachPoi = statusneedAdd.get(i);
				if (eachPoi.getProfile_image() == null) {
					String iconurl = eachPoi.getProfile_image_url();
					statusneedAdd.get(i).setProfile_image(getPicture(iconurl, 0, null));
				}
			}	
		}
	}

	/**
	 * Same logic as removeUserConcisePhoto, for the UserSimaple row type.
	 */
	public void removeUserSimaplePhoto(Vector<UserSimaple> statusneedRemove,
			int firstVisibleItemPos, int visibleItemCount) {
		int all = statusneedRemove.size();
		int removeup = firstVisibleItemPos - 3;
		int end = firstVisibleItemPos + visibleItemCount + 3;
		if (removeup > 0) {
			for (int i = 0; i < removeup; i++) {
				if(i<statusneedRemove.size()){
					UserSimaple eachStatus = statusneedRemove.get(i);
					if (eachStatus.getProfile_image() != null) {
						eachStatus.setProfile_image(null);
					}
				}
			}
		}
		if (all > end) {
			for (int i = end; i < all; i++) {
				if(i<statusneedRemove.size()){
					UserSimaple eachPOI = statusneedRemove.get(i);
					if (eachPOI.getProfile_image() != null) {
						eachPOI.setProfile_image(null);
					}
				}
			}
		}
	}


	/**
	 * Loads category icons inside the window, skipping null entries, empty URLs and icons already
	 * loaded. PICTRUE_TYPE_PLACE gives the POI picture as fallback when the card is not mounted.
	 */
	public void addPoiPhoto(Vector<? extends PoiConcise> poiList,int firstVisible,int visibleCount){
		int begin = firstVisible - 3;
		int end = firstVisible + visibleCount + 3;
		int size = poiList.size();
		if (begin < 0) {
			begin = 0;
		}
		if (end > size) {
			end = size;
		}
		for (int i = begin; i < end; i++) {
			PoiConcise poiConcise = poiList.get(i);
			if(poiConcise!=null){
				String poiIconUrl = poiConcise.getCategory_image_url();
				if(poiIconUrl!=null && poiIconUrl.length()>0 && poiConcise.getCategory_image()==null){
					poiConcise.setCategory_image(getPicture(poiIconUrl, PICTRUE_TYPE_PLACE, null));
				}
			}
		}
	}

	/**
	 * Unlike the other remove methods, this one recycles each dropped bitmap after clearing the
	 * reference, which frees its pixels at once. A recycled bitmap must not be drawn again, so the
	 * same Bitmap must not be held by anything still on screen. A negative toBegin makes the first
	 * loop empty.
	 */
	public void removePoiImage(Vector<? extends PoiConcise> poiList, int firstVisible,int visibleCount){
		int toBegin = firstVisible - 3;
		int fromEnd = firstVisible + visibleCount + 3;
		int size = poiList.size();
		int i;
		Bitmap bmp;
		for(i=0; i<toBegin; i++){
			PoiConcise poiConcise = poiList.get(i);
			if(poiConcise != null){
				bmp = poiConcise.getCategory_image();
				if(bmp != null){
					poiConcise.setCategory_image(null);bmp.recycle();
				}
			}
		}
		
		for(i=fromEnd; i<size; i++){
			PoiConcise poiConcise = poiList.get(i);
			if(poiConcise != null){
				bmp = poiConcise.getCategory_image();
				if(bmp != null){
					poiConcise.setCategory_image(null);bmp.recycle();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
		} else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Writes the id as UTF-8 to /kaikai/cache/pid.kpg, replacing any earlier file, and returns
	 * false on an I/O error. The cache directory is created here only when /kaikai itself was
	 * missing.
	 */
	protected boolean writeParterID(String pid) {
		byte[] portraitByte;
		FileOutputStream fileOS = null;
		try {
			portraitByte = pid.getBytes("UTF-8");
			File f1 = new File(Environment.getExternalStorageDirectory()
					+ "/kaikai");
			if (!f1.exists()) {
				f1.mkdir();
				File f2 = new File(Environment.getExternalStorageDirectory()
						+ "/kaikai/cache");
				if (!f2.exists()) {
					f2.mkdir();
				}
			}
			File f2 = new File(Environment.getExternalStorageDirectory()
					+ "/kaikai/cache/pid.kpg");
			fileOS = new FileOutputStream(f2);
			fileOS.write(portraitByte);
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (fileOS != null) {
					fileOS.close();
				}
			} catch (IOException e) {
			}
		}
		return true;
	}
	
	/**
	 * Opens the package installer on the given file. FLAG_ACTIVITY_NEW_TASK starts it in its own
	 * task. A null file does nothing.
	 */
	protected void openFile(File file) {//打开新下载的apk升级
	      Intent intent = new Intent();
	      if (file!=null) {
	          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	          intent.setAction(android.content.Intent.ACTION_VIEW);
	          intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
	          startActivity(intent);
	      }
	}
	
	/**
	 * 初始化各个activity的状态 改为未启动
	 */
	public void initHashMap(){
		// Marks five tracked names "F" in the static map shared by all activities; changeHashMap
		// later sets three of them to "T".
		activityStatus.put("CategoryHomeActivity", "F");
		activityStatus.put("ExplortActivity", "F");
		activityStatus.put("PlaceDetailActivity", "F");
		activityStatus.put("FriendHomeActivity", "F");
		activityStatus.put("MeActivity", "F");
	}
	
	/**
	 * 设置不用更新启动状态的Activity
	 */
	public void changeHashMap(){
		activityStatus.put("FriendHomeActivity", "T");
		activityStatus.put("MeActivity", "T");
		activityStatus.put("PlaceDetailActivity", "T");
	}
	
	
	/**
	 * 检查KaiService是否在运行
	 * 如果不在，则启动它
	 */
	public void checkKaiService() {
		// Scans up to 100 running services for KaiService by class name and starts it from a
		// worker thread only when no match is found.
		int count=0;
		ActivityManager myManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);  
		List<ActivityManager.RunningServiceInfo> runningService = myManager  
		        .getRunningServices(100);  
		if(runningService!=null){
			for (int k = 0; k < runningService.size(); k++) {  
				if("com.quarivio.client.kaikai.KaiService".equals(runningService.get(k).service.getClassName())){
					count++;
					}
            }  
        } 
		if(count<1){
			new Thread(){
				public void run(){
					Intent intent = new Intent(BaseActivity.this, KaiService.class); 
	        		startService(intent);
				}
				}.start();
			}
			
	}
	
	/**
	 * 显示"下一页"文本并隐藏进度圈
	 * @param flag
	 * flag=0 使用nextpage_*控件，flag=1 使用nextpage_*_t控件
	 */
	public void visibleNextPage(int flag){
		// flag 0 tolerates a layout without the footer views, but nextpage_tv must exist when
		// nextpage_progress does. flag 1 assumes all the _t views exist. Any other flag does
		// nothing.
		if(flag==0){
			View nextbar=findViewById(R.id.nextpage_ly);
			if(nextbar!=null){
				nextbar.setVisibility(View.VISIBLE);
			}
			View nextP=findViewById(R.id.nextpage_progress);
			if(nextP!=null){
				nextP.setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.nextpage_tv)).setText(getString(R.string.nextpage));
			}
		}else if(flag ==1){
			
				findViewById(R.id.nextpage_ly_t).setVisibility(View.VISIBLE);
				findViewById(R.id.nextpage_progress_t).setVisibility(View.INVISIBLE);
				((TextView)findViewById(R.id.nextpage_tv_t)).setText(getString(R.string.nextpage));
		
			
		
		}
	}
	/**
	 * Shows the spinner and the waiting text; visibleNextPage restores the idle footer. Both
	 * branches assume the views exist.
	 */
	public void visibleNextPageWaiting(int flag){
		if(flag==0){
			findViewById(R.id.nextpage_progress).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.nextpage_tv)).setText(getString(R.string.nextpage_waiting));
		}else if(flag==1){
			findViewById(R.id.nextpage_progress_t).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.nextpage_tv_t)).setText(getString(R.string.nextpage_waiting));
		}
		}
	/**
	 * 	缩放图片到不超过1024x768
		@ in_bitmap 原图
		@ in_width 原图宽度
		@ in_height 原图高度
		@return 缩放后的图片
	 */
	  public Bitmap scalePicture(Bitmap in_bitmap, int in_width, int in_height) {
		// Scaling uses the passed sizes, not the bitmap's own. A wider-than-tall image is capped
		// at 1024 wide, any other at 768 high, with the other side scaled by integer division.
		// Examples: 2048x1536 gives 1024x768, 600x1200 gives 384x768, 900x900 gives 768x768. An
		// image within its limit is returned as is, and a scaled copy leaves the original
		// unrecycled.
		Bitmap decodeBitmap = null;
		if (in_width > in_height) {
			if (in_width > 1024) {
				int temp_height = in_height * 1024 / in_width;
				decodeBitmap = Bitmap.createScaledBitmap(in_bitmap, 1024,temp_height, false);
				in_bitmap = decodeBitmap;
			} 
			}else {
				if (in_height > 768) {
					int temp_width = in_width * 768 / in_height;
					decodeBitmap = Bitmap.createScaledBitmap(in_bitmap, temp_width, 768, false);
					in_bitmap = decodeBitmap;
				}
			}
		return in_bitmap;
	}

	  
	  /**
	     * 	按需求的质量压缩图片为JPEG
	     	@in_bitmap 原图
	     	@return 压缩后的byte数组
	     */
	    public byte[] compressPicture(Bitmap in_bitmap,int need){
	    	// need is the JPEG quality from 0 to 100 passed to Bitmap.compress. The whole encoded
	    	// image is held in memory.
	    	ByteArrayOutputStream photoSteam = new ByteArrayOutputStream();
			in_bitmap.compress(Bitmap.CompressFormat.JPEG, need, photoSteam);
			byte[] date = photoSteam.toByteArray();
			return date;
	    }
	  
		
		/**
		 * Stops KaiService from a background thread, then stops, destroys and nulls the shared
		 * location proxy so onCreate builds a new one later. It finishes every tracked activity,
		 * clears the list, and starts LoginActivity with CLEAR_TOP and EXIT_APPLICATION under the
		 * "flag" extra.
		 */
		protected void exit() {
			new Thread() {
				public void run() {
					Intent service = new Intent(BaseActivity.this, KaiService.class);
					BaseActivity.this.stopService(service);
				}
			}.start();
			if (locationManagerProxy != null) {
				locationManagerProxy.stopLbs();
				locationManagerProxy.destroy();
				locationManagerProxy = null;
			}
			if (sAllActivities != null) {
				for (Activity activity : sAllActivities) {
					activity.finish();
				}
				sAllActivities.clear();
			}
			Intent mIntent = new Intent();
			mIntent.setClass(this, LoginActivity.class);
	        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        mIntent.putExtra("flag", EXIT_APPLICATION);
	        startActivity(mIntent);
		}

	
	//	-------------------------cache functions begin------------------------
	/**
	 * 把收到的内容缓存起来
	 * @param body
	 * @param filename
	 * @return 是否写入成功
	 */
	public boolean saveCache(byte[] body,String filename){
		// Writes body to /kaikai/cache/<filename>_<meID>.kxt, overwriting any earlier file. The
		// per-user suffix keeps cache files of different accounts apart; before login meID is "",
		// so the name ends in "_.kxt". Returns false for a null body or a write failure.
		boolean body_cache=false;
		FileOutputStream fos=null;
		File f3;
		if(body!=null){
			File f1 = new File(Environment.getExternalStorageDirectory()
					+ "/kaikai");
			if (!f1.exists()) {
				f1.mkdir();
				File f22 = new File(Environment.getExternalStorageDirectory()
						+ "/kaikai/cache");
				if (!f22.exists()) {
					f22.mkdir();
				}
			}
			f3 = new File(Environment.getExternalStorageDirectory()
					+ "/kaikai/cache/"+filename+"_"+meID+ ".kxt");
			try {
				fos=new FileOutputStream(f3);
				fos.write(body,0,body.length);
				body_cache=true;
			} catch (IOException e) {
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}
		}
	return body_cache;
	}
	/**
	 * 把缓存中的XML文件重新转化回概念实体。
	 * @param handler
	 * @param filename
	 * @return
	 */
	public boolean getCache(Base handler,String filename){
		// Reads the file named as in saveCache, but the id comes from the MEID preference rather
		// than meID, so the names match only when the two hold the same id. The bytes are
		// SAX-parsed into the handler's DefaultHandler. A missing file, I/O or parse error returns
		// false; a NullPointerException still returns true.
		boolean body_cache=true;
		FileInputStream fileIN =null;
		ByteArrayOutputStream os=null;
		
		try {
			SharedPreferences settings = this.getSharedPreferences(SETTING_INFOS, 0);
			String myId = settings.getString(MEID, "");
			File f3 = new File(Environment.getExternalStorageDirectory()
					+ "/kaikai/cache/"+filename+"_"+myId+ ".kxt");
			fileIN = new FileInputStream(f3);
			os=new ByteArrayOutputStream();
			// The file is read in 50 KB chunks into memory before parsing.
			byte[] buffer = new byte[50*1024];
			int length = 0;
			while ((length = fileIN.read(buffer)) != -1) {
				os.write(buffer,0,length);
			}
			SAXParserFactory mSaxParserFactory = SAXParserFactory.newInstance();
			SAXParser mSaxParser =mSaxParserFactory.newSAXParser();
			XMLReader mXmlReader = mSaxParser.getXMLReader();
			mXmlReader.setContentHandler(handler.getDefaultHandler());
			mXmlReader.setErrorHandler(handler.getDefaultHandler());
			mXmlReader.parse(new InputSource(new ByteArrayInputStream(os.toByteArray())));
		} catch (IOException e) {
			body_cache=false;
		} catch (SAXException e) {
			body_cache=false;
		} catch (ParserConfigurationException e) {
			body_cache=false;
		}catch(FactoryConfigurationError e){
			body_cache=false;
		}catch(NullPointerException e){
			body_cache=true;
		}finally {
			try {
				if (os != null) {
					os.close();
				}
				if (fileIN!= null) {
					fileIN.close();
				}
			} catch (IOException e) {
			}
	}
		return body_cache;
	}
	//	-------------------------cache functions finish------------------------
	protected void putBack() {
		// Moves the whole task to the background without finishing any activity.
		moveTaskToBack(true);
	}
	
	
	/**
	 * nUser must be non-null. Its id becomes meID, which saveCache uses in file names, and its
	 * image URL and screen name go to preferences.
	 */
	public void loginSuccess(User nUser) {
		nowUser = nUser;
		meID = nowUser.getId();
		initNowUserInfo(nUser);
	}

	
	/**
	 * Parses assets/citys.xml into allProvinces unless an earlier call produced a non-empty list;
	 * an empty result is parsed again on the next call. Then, unless a lookup is already running,
	 * it starts a thread that locates the device and resolves its city.
	 */
	protected void LocateAndFindCity() {
			try {
				if (!beenGetAllProvinces) {
					InputStream inputStream = getAssets().open("citys.xml");
					ParseCity parser = new ParseCity();
					try {
					SAXParserFactory mSaxParserFactory = SAXParserFactory
							.newInstance();
					SAXParser mSaxParser = mSaxParserFactory.newSAXParser();
					XMLReader mXmlReader = mSaxParser.getXMLReader();
					mXmlReader.setContentHandler(parser.getDefaultHandler());
					mXmlReader.setErrorHandler(parser.getDefaultHandler());
					mXmlReader.parse(new InputSource(inputStream));
					} finally {
						inputStream.close();
					}
					allProvinces = parser.getAllProvinces();
					if (allProvinces != null && allProvinces.size() > 0) {
						beenGetAllProvinces = true;
					}
				}
				// LoginActivity.getLocationingNetword marks a lookup as running. It is set here on
				// the calling thread and cleared at the end of the worker thread.
				if (!LoginActivity.getLocationingNetword) {
					// 定位
					LoginActivity.getLocationingNetword = true;
					new Thread() {
						public void run() {
							// getPlace does network I/O, which is why it runs on this worker
							// thread.
							Place place = getPlace();
							if (place != null) {
								PlaceHomeActivity.lat  = place.getLat();
								PlaceHomeActivity.lon = place.getLon();
								CategorySearchResultActivity.addressStr= place.getAddress();
								String cityUpName = "";
								cityUpName = getCityNameByCode(place.getUpCode(),
										allProvinces);
								// First choice: the up-code names a known province or city. That
								// name, without a trailing 市, and the code become the located city
								// and are saved as the last city. A code different from the saved
								// LAST_CITY_CODE also sets
								// CategoryHomeActivity.ifNerverLocationSuccess.
								if ((place.getUpCode() != null && !"".equals(place
										.getUpCode()))
										&& (cityUpName != null && !"".equals(cityUpName))) {
									LoginActivity.locateCityName = cutCity(cityUpName);
									LoginActivity.locateCityCode = place.getUpCode();
									if(!LoginActivity.locateCityCode.equals(getSharedPreferences(SETTING_INFOS, 0).getString(LAST_CITY_CODE,""))){
										CategoryHomeActivity.ifNerverLocationSuccess = true;
									}
									getSharedPreferences(SETTING_INFOS, 0).edit().putString(LAST_CITY_NAME, LoginActivity.locateCityName).putString(LAST_CITY_CODE, LoginActivity.locateCityCode).commit();
								} else {
									// Fallback: keep the up-code's first two characters, add "00"
									// and look that up. Example: "320500" becomes "3200".
									String changeCode = place.getUpCode();
									if(changeCode!=null&&changeCode.length()>2){
										changeCode = changeCode.substring(0, 2);
										changeCode += "00";
										String changeCityUpName = getCityNameByCode(changeCode,
												allProvinces);
										if(changeCityUpName!=null&&!"".equals(changeCityUpName)&&changeCode!=null&&!"".equals(changeCode)){
											LoginActivity.locateCityName = cutCity(changeCityUpName);
											LoginActivity.locateCityCode = changeCode;
											getSharedPreferences(SETTING_INFOS, 0).edit().putString(LAST_CITY_NAME, LoginActivity.locateCityName).putString(LAST_CITY_CODE, LoginActivity.locateCityCode).commit();
										}
									}
									// Runs after the prefix match, so when the up-code is
									// non-empty and the service returned a city name, that name
									// and the raw up-code override the prefix result.
									if ((place.getUpCode() != null && !"".equals(place
										.getUpCode()))
										&&(place.getCity() != null && !"".equals(place.getCity()))) {
										LoginActivity.locateCityName = cutCity(place.getCity());
										LoginActivity.locateCityCode = place.getUpCode();
										getSharedPreferences(SETTING_INFOS, 0).edit().putString(LAST_CITY_NAME, LoginActivity.locateCityName).putString(LAST_CITY_CODE, LoginActivity.locateCityCode).commit();
									}
								}
							}
							LoginActivity.getLocationingNetword = false;
						}
					}.start();
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (IOException ie) {
				ie.printStackTrace();
			}

	}

	
	
	
	
	
	/**
	 * Priority: the user-chosen city when BEENCHANGE_CITY is "yes". Otherwise the located name,
	 * then the saved LAST_CITY_NAME. If both are empty it returns the located value again, which
	 * may be null.
	 */
	public String getSelectedCity() {
		String city = "";
		if ("yes".equals(getSharedPreferences(SETTING_INFOS, 0).getString(BaseActivity.BEENCHANGE_CITY, ""))) {
			city = getSharedPreferences(SETTING_INFOS, 0).getString(BaseActivity.SELECTED_CITY, "");
		} else {
			city=LoginActivity.locateCityName;
			if ("".equals(city)||city==null) {
				city = getSharedPreferences(SETTING_INFOS, 0).getString(BaseActivity.LAST_CITY_NAME, "");
				if (city==null||"".equals(city)) {
					city=LoginActivity.locateCityName;
				}
			}
		}
		return city;
	}
	/**
	 * Same priority as getSelectedCity, using SELECTED_CITY_CODE, LoginActivity.locateCityCode and
	 * LAST_CITY_CODE.
	 */
	public String getSelectedCityCode() {
		String code = "";
		if ("yes".equals(getSharedPreferences(SETTING_INFOS, 0).getString(BaseActivity.BEENCHANGE_CITY, ""))) {
			code = getSharedPreferences(SETTING_INFOS, 0).getString(BaseActivity.SELECTED_CITY_CODE, "");
		} else {
			code = LoginActivity.locateCityCode;
			if ("".equals(code)||code==null) {
				code = getSharedPreferences(SETTING_INFOS, 0).getString(BaseActivity.LAST_CITY_CODE , "");
				if (code==null||"".equals(code)) {
					code=LoginActivity.locateCityCode;
				}
			}
			return code;
		}
		return code;
	}

	/**
	 * Shows the badge when any of the three unread counters is positive, first clamping negative
	 * counters to zero so they don't reduce the total. Example: messages 2, mentions -1, requests
	 * 0 resets mentions to 0 and shows "2". The layout must contain the bottom-menu views.
	 */
	protected void displyButtomAlert() {
		if (KaiService.unReadMessageCount > 0|| MeActivity.mentionMeCount > 0|| KaiService.unReadFriendRequestCount > 0) {
			if(KaiService.unReadMessageCount < 0) {
				KaiService.unReadMessageCount = 0;
			}
			if(KaiService.unReadFriendRequestCount < 0) {
				KaiService.unReadFriendRequestCount = 0;
			}
			if(MeActivity.mentionMeCount < 0) {
				MeActivity.mentionMeCount = 0;
			}
			findViewById(R.id.bottommune_iv_alert).setVisibility(View.VISIBLE);
			int count = KaiService.unReadMessageCount
					+ MeActivity.mentionMeCount
					+ KaiService.unReadFriendRequestCount;
			((TextView)findViewById(R.id.bottommune_tv_mes_count)).setText(""+count);
		} else {
			findViewById(R.id.bottommune_iv_alert).setVisibility(View.GONE);
		}
	}

	/**
	 * When the name ends in 市, it is cut at the first 市; for example 北京市 becomes 北京. oriCity must
	 * be non-null.
	 */
	protected String cutCity(String oriCity) {
		String cutCity = oriCity;
		if (cutCity.endsWith("市")) {
			cutCity = cutCity.substring(0, cutCity.indexOf("市"));
		}
		return cutCity;
	}
	
	/**
	 * Must be called right after startActivity or finish for the transition to apply to that
	 * change.
	 */
	protected void setActivityAnimation(int enterAnim,int exitAnim) {
			overridePendingTransition(enterAnim, exitAnim);
	}
	/**
	 * The path is plain string concatenation of getFilesDir() and CLOSED_AD_FILE_NAME, so no
	 * separator is inserted between them.
	 */
	protected void removeADFile(){
		File fle = new File(getFilesDir()
				+ CategoryHomeActivity.CLOSED_AD_FILE_NAME);
		if (fle.exists()) {
			fle.delete();
		}
	}
	/**
	 * Null values are skipped, so a previously stored URL or screen name stays in place.
	 */
	private void initNowUserInfo(User nUser){
		SharedPreferences settings = getSharedPreferences(SETTING_INFOS, 0);
		String imgUrl = nUser.getProfile_image_url();
		if(imgUrl!=null){
			settings.edit().putString(MY_IMAGE_URL, imgUrl).commit();
		}
		String screenName = nUser.getScreen_name();
		if(screenName!=null){
			settings.edit().putString(MY_SCREEN_NAME, screenName).commit();
		}
	}
	
	/**
	 * Finishes each tracked activity whose local class name is not one of the four main tab names.
	 * getLocalClassName strips the package prefix, so only classes directly in the app package can
	 * match. The list is not changed here; entries leave it through onDestroy.
	 */
	protected void removeNotMainActivityStack(){
		if(sAllActivities!=null){
			for(int i=0;i<sAllActivities.size();i++){
				String activityName = sAllActivities.get(i).getLocalClassName();
				if(!"CategoryHomeActivity".equals(activityName)&&
				!"ExploreHomeActivity".equals(activityName)&&
				!"FriendHomeActivity".equals(activityName)&&
				!"MeActivity".equals(activityName)
				){
					Activity at = sAllActivities.get(i);
					at.finish();
				}
			}
		}
		System.gc();
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	@Override
	public void onSensorChanged(SensorEvent event) {
	 // Sensor values are in m/s². A shake is any axis beyond 18, about 1.8 g, in either direction.
	 int sensorType = event.sensor.getType();
     float[] values = event.values;
     
     if(sensorType == Sensor.TYPE_ACCELEROMETER){
     if(Math.abs(values[0])>18||Math.abs(values[1])>18||Math.abs(values[2])>18){
    		 if(showTime>0){
    			 long current= System.currentTimeMillis();
    			 // A shake within two seconds of the last one is ignored but moves the window
    			 // forward, so continuous shaking triggers only once.
    			 if((current - showTime)<2000){
    				 showTime=current;
    				 return;
    			 }
    		 }
    		 showTime=System.currentTimeMillis();
    		 vibrator.vibrate(100);
    		 // Only logged-in users get a dialog. On first use a notice is shown; after that the
    		 // recognizer opens when a recognition parameter is stored, and otherwise the keyword
    		 // list is uploaded.
    		 if(getSharedPreferences(SETTING_INFOS, 0).getBoolean(LOGINED, false)){
    			if(getSharedPreferences(SETTING_INFOS, 0).getBoolean(FIRST_USING_SOUNDREC, true)){
			String soundAlertTitle=getString(R.string.notice);
			String soundAlertMes=getString(R.string.sound_first_alert);
			new AlertDialog.Builder(this).setTitle(soundAlertTitle).setMessage(soundAlertMes)
			.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The first-use flag is cleared on confirm, before the upload starts, so a
					// failed upload does not bring the notice back.
					getSharedPreferences(SETTING_INFOS, 0).edit().putBoolean(FIRST_USING_SOUNDREC, false).commit();
					//把关键词列表上传到讯飞
		            String result = null;
		            try {
		            	result=SOUND_CONTROL_KEYWORLD;
		    	     UploadDialog showSoundControlUploadDialog = new UploadDialog(BaseActivity.this, "appid=YOUR_APP_ID");
		    	         if(null != result){
		    	        	showSoundControlUploadDialog.setListener(new SoundControlUpdateListener(BaseActivity.this));
		    	        	// The keywords are sent as UTF-8 bytes with the type "dtt=keylist",
		    	        	// and SoundControlUpdateListener is registered as the dialog's
		    	        	// listener.
		    	        	showSoundControlUploadDialog.setContent(result.getBytes("utf-8"), "dtt=keylist", "kaikai");
		    	    		showSoundControlUploadDialog.show();
		    	         }
		    } catch (UnsupportedEncodingException e) {

		    }
				}
			})
			.show();
    						
    			}else{
		String pare=getSharedPreferences(SETTING_INFOS, 0).getString(SOUND_RECONGNIZE_PARE,"");
		// The stored parameter is used only when it is non-empty and not equal to the key name
		// itself; otherwise the keyword list is uploaded again.
		if(pare!=null&&!"".equals(pare)&&!SOUND_RECONGNIZE_PARE.equals(pare)){
			RecognizerDialog isrDialog = new RecognizerDialog(BaseActivity.this,"appid=YOUR_APP_ID");
			isrDialog.setListener(new SoundControlRecongnizeListener(this, "tabcontrol",null,null));// 收听听写结果    
			// Recognition runs at 16 kHz with the stored parameter as the engine's third argument,
			// and results go to SoundControlRecongnizeListener in "tabcontrol" mode.
			isrDialog.setSampleRate(SpeechConfig.RATE.rate16k);
			isrDialog.setEngine(null, null, pare);
			isrDialog.show();
		}else{
			String result = null;
        try {
        	result=SOUND_CONTROL_KEYWORLD;
     UploadDialog showSoundControlUploadDialog = new UploadDialog(BaseActivity.this, "appid=YOUR_APP_ID");
     if(null != result){
    	 showSoundControlUploadDialog.setListener(new SoundControlUpdateListener(BaseActivity.this));
    	showSoundControlUploadDialog.setContent(result.getBytes("utf-8"), "dtt=keylist", "kaikai");
		showSoundControlUploadDialog.show();
     }
        } catch (UnsupportedEncodingException e) {}
		}
    			}
    		 }
	}
 }
}
}
