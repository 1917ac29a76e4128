/*
 * Shows one place's details (name, address, category icon, first owner and mayor) and draws its
 * location in a WebView page loaded from the app's assets instead of a native map view. onCreate
 * reads the place id and coordinates from the intent, builds a Handler on the main thread and
 * wires the views. It then starts a worker thread that fetches the place and its owners, stores
 * them in fields and posts a message id so the Handler updates the views on the main thread.
 * Category and mayor images are downloaded on further threads and posted back the same way. A
 * report dialog either posts a reason to the server or opens a form for other reasons, and a
 * top-bar button, shown only when the maps app package is installed, opens the location there.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.PoiReport;
import com.quarivio.client.kaikai.biz.PoiShow;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.Poi;
import com.quarivio.client.kaikai.vo.UserConcise;
import com.quarivio.client.kaikai.vo.UserConcises;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

/**
 * Worker threads write results into fields (poi, owners, responseString) and only then send a
 * message id, so the Handler reads those fields rather than the message's object; each field must
 * be set before its message is sent.
 */
public class PlaceDetailNoMapActivity extends BaseActivity {

	// 定义对话框类型
	private static final int DIALOG_REPORT = 1;
	// 定义信息处理标识
	protected static final int SEND_MESSAGE = -1;

	protected static Bitmap couponTypeBitmap;

	// 定义几种处理消息的状态
	// 网络请求GET错误
	private static final int MESSAGE_GET_ERROR = 1;
	/**
	 * Handler message ids; sendMessage keeps non-negative ids as they are and turns negative ones
	 * into SEND_MESSAGE, so these must stay non-negative.
	 */
	private static final int MESSAGE_UPDATE_DATA = 2;
	private static final int MESSAGE_UPDATE_CAT_IMG = 3;
	private static final int MESSAGE_OVERTIME = 4;
	private static final int MESSAGE_FLUSH_MAYOR_IMG = 5;
	/**
	 * Despite the name, no toast is shown: the Handler only hides the top progress bar when the
	 * WebView reports full progress.
	 */
	private static final int MESSAGE_NOTICE_TOAST = 7;

	// 用来存储用户偏好设置的
	private SharedPreferences settings = null;

	// poiID
	private String poiID = "";
	private String responeMessage = "";

	// 消息处理器对象
	private Handler handler = null;

	/**
	 * Guards loadHtml in onCreate; it is true on every new instance, so the page is loaded once
	 * per instance.
	 */
	private boolean firstTimeInMap = true;
	private String fromWhere = "";

	// 举报“其它”时传给ReportOtherActivity的地点信息
	private String poiNameStr = "";
	private String poiAddressStr = "";
	private String categoryName = "";
	private String cityString = "";
	private String placeLat;
	private String placeLon;
	
	/**
	 * Text shown by the MESSAGE_GET_ERROR toast, used both for fetch or report errors and for
	 * report success messages.
	 */
	private String responseString = "";
	private Poi poi = null;
	// 地点的所有者
	private Vector<UserConcise> owners;

	private String phoneNo = "";
	/**
	 * Id and name of the first owner; the owner row opens a profile only when both are non-empty.
	 */
	private String ownerID = "";
	private String screenName = "";

	private ImageView categoryImg;
	private View btnBack;
	private View btnGetError;
	private TextView placeName;

	// 地址
	private TextView addressTxt;

	// owner
	private View ownerViewBg;
	private ImageView ownerImgArrow;
	private TextView ownerTxt;

	// mayor
	// 市长
	private String mayorID="";
	/**
	 * Both start empty, so taps on the mayor row do nothing until bindData fills them from the
	 * fetched mayor.
	 */
	private String mayorName="";
	
	private UserConcise mayor;
	private View mayorView;
	private ImageView mayorPortraitImgView;
	private TextView mayorNameTxtView;
	/**
	 * Set by bindData and appended in parentheses to the maps query when non-empty.
	 */
	private String poiName;

	// topbar处的ProgressBar
	private ProgressBar topProgress;
	
	private ProgressDialog waitingDialog;

	// Declare Browser View
	private WebView myWebView;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nomapview);
		Bundle bundle = this.getIntent().getExtras();
		// The coordinates stay strings and are put unchanged into the maps URL and the WebView
		// base URL; a null latitude skips loading the page.
		placeLat = bundle.getString("com.quarivio.client.kaikai.placelat");
		placeLon = bundle.getString("com.quarivio.client.kaikai.placelon");
		((TextView)findViewById(R.id.title_name)).setText("地点信息");
		btnBack = findViewById(R.id.topbar_b_1);
		btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// 回退到上一个Activity
				finish();
			}
			
		});
		
		// The second top-bar button becomes the map button; it stays hidden until the install
		// check on a worker thread finds the maps app package.
		btnGetError = (Button)findViewById(R.id.topbar_b_2);
		btnGetError.setBackgroundResource(R.drawable.place_detail_btn_map);
		btnGetError.setVisibility(View.GONE);
		btnGetError.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// 启动google地图
				String urlString = "http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
						+ placeLat
						+ ","
						+ placeLon;
						
				// With a name the query gets a label, for example lat 39.9, lon 116.4 and name
				// Cafe give q=39.9,116.4(Cafe); without one it is just q=39.9,116.4.
				if (poiName != null && !"".equals(poiName))
					urlString = "http://ditu.google.cn/maps?hl=zh&mrt=loc&q="
							+ placeLat
							+ ","
							+ placeLon 
							+ "("
							+ poiName
							+ ")";

				Intent intentToGoogle = new Intent(Intent.ACTION_VIEW, Uri
						.parse(urlString));
				intentToGoogle.addFlags(0);
				boolean result = false;
				// result is set to true before startActivity so that an exception from the launch
				// resets it and triggers the second attempt below.
				try {
					intentToGoogle.setClassName("com.google.android.apps.maps",
							"com.google.android.maps.MapsActivity");
					result = true;
					startActivity(intentToGoogle);
				} catch (Exception e) {
					// result为true表示跳转到google的地点成功
					result = false;
				}

				// Falls back to a second activity class name in the same package; if that launch
				// also fails, the error is swallowed and nothing opens.
				if (result == false) {
					try {
						intentToGoogle.setClassName(
								"com.google.android.apps.maps",
								"com.google.android.maps.MapActivity");
						startActivity(intentToGoogle);
					} catch (Exception e) {
					}
				}
			}
			
		});

		// 传进来的poiID
		Intent intent = getIntent();
		poiID = intent.getStringExtra("com.quarivio.client.kaikai.poiID");

		// Handler() binds to the looper of the thread that creates it, so building it here on the
		// main thread makes every message run there; it must exist before any worker thread calls
		// sendMessage.
		initHandler();

		// Views must be looked up before the fetch thread starts, because the messages it sends
		// make the Handler touch topProgress, placeName and the other views.
		initComponents();

		// 获取数据
		new Thread() {
			@Override
			public void run() {
				// 利用api获取数据
				getData();
			}

		}.start();

		new Thread(){
			@Override
			public void run(){
				// Scans the installed packages off the main thread; the button is made visible
				// through runOnUiThread because views may only change on the main thread.
				if (checkInstallGoogleMap())
				{
					runOnUiThread(new Runnable(){
						public void run(){
							btnGetError.setVisibility(View.VISIBLE);
						}
					});
				}
			}
		}.start();

		// 获取用户偏好信息
		settings = getSharedPreferences("SETTING_Infos", 0);

		myWebView = (WebView) findViewById(R.id.mapView);
		// Enable Javascript
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		myWebView.setVerticalScrollBarEnabled(false);
		myWebView.setHorizontalScrollBarEnabled(false);
		
		myWebView.setClickable(true);
		myWebView.setFocusable(true);
		myWebView.setWebChromeClient(new MyWebChromeClient());

		// Load HTML string from a file stored in assets folder
		if (placeLat != null) {
			// Only the latitude is checked before loading, so a null longitude still loads the
			// page with lng=null.
			if (firstTimeInMap) {
				firstTimeInMap = false;

				loadHtml();
			}
		}
	}

	/**
	 * Each case reads views or fields that initComponents or a worker thread set up before the
	 * message was sent.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 判断消息的哪种状态，对不同的消息调用不同方法执行
				switch (msg.what) {
				// Shows the shared responseString, not msg.obj; report success messages come
				// through this case too.
				case MESSAGE_GET_ERROR:
					// 错误信息
					topProgress.setVisibility(View.GONE);
					Toast.makeText(PlaceDetailNoMapActivity.this, responseString,
							Toast.LENGTH_SHORT).show();
					break;
				// Can arrive twice for one fetch, once after the poi is stored and once after the
				// owners are, and bindData repeats all of its work each time, including starting
				// the image threads again.
				case MESSAGE_UPDATE_DATA:
					// 更新数据,从网络上获取得到poi
					bindData(poi, owners);
					topProgress.setVisibility(View.GONE);
					break;
				case MESSAGE_UPDATE_CAT_IMG:
					// 将图片装入category_image中
					categoryImg.setImageBitmap(poi.getCategory_image());
					break;
				case MESSAGE_OVERTIME:
					Toast.makeText(PlaceDetailNoMapActivity.this,
							getString(R.string.error_timeout), Toast.LENGTH_SHORT)
							.show();
					break;
				// Sent after every portrait download, including one that returned nothing, so a
				// null image falls back to the default face.
				case MESSAGE_FLUSH_MAYOR_IMG:
					// 更新界面
					if (mayor.getProfile_image() == null)
						mayorPortraitImgView.setImageResource(R.drawable.default_user_face_smaller);
					else
						mayorPortraitImgView.setImageBitmap(mayor
								.getProfile_image());
					break;
				case MESSAGE_NOTICE_TOAST:
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					break;
				}
			}
		};

	}

	/**
	 * Checks the LOGINED flag on every start, so returning to this screen after the flag has been
	 * cleared closes it.
	 */
	public void onStart() {
		super.onStart();

		if (getSharedPreferences("SETTING_Infos", 0).getBoolean("LOGINED",
				false) == false) {
			finish();
		}
	}

	// 发送给handler的消息
	@Override
	protected void sendMessage(int messageID, String content) {
		// For example, -5 becomes SEND_MESSAGE (-1) while 3 stays 3; a null content becomes the
		// network-error string, although this Handler ignores msg.obj.
		messageID = (messageID < 0) ? SEND_MESSAGE : messageID;
		content = (content != null) ? content : getString(R.string.networkerr_flushpleash);

		Message message = new Message();
		// 使用Message的what属性传递附加消息
		message.what = messageID;
		// 使用Message的obj属性传递变量
		message.obj = content;
		handler.sendMessage(message);
	}

	@Override
	public Bitmap getLocalImage(int id) {
		// Decodes a raw resource into a bitmap and closes the stream; a close failure is only
		// logged, and the returned bitmap is null when the data cannot be decoded.
		InputStream in = getResources().openRawResource(id);
		Bitmap bm = BitmapFactory.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
			
		return bm;
	}

	/**
	 * Reads the map page from assets and hands it to the WebView with a base URL whose query
	 * carries the place's coordinates.
	 */
	private void loadHtml() {
		String data = "";

		InputStream is = null;
		try {
			is = getAssets().open("html/mapv3.html");
			ByteArrayBuffer baf = new ByteArrayBuffer(1024);
			int current = 0;
			// Copies one byte at a time into a buffer that starts at 1024 bytes and grows as
			// needed, so any page size fits.
			while ((current = is.read()) != -1) {
				baf.append((byte) current);
			}
			// Decodes as UTF-8; if reading failed, data stays empty and an empty page is loaded.
			data = EncodingUtils.getString(baf.toByteArray(), "utf-8");
		} catch (IOException ioException) {
			ioException.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// For example, lat 39.9 and lon 116.4 give a base URL ending in
		// mapv3.html?lat=39.9&lng=116.4.
		String updateURL = "http://localhost/html/mapv3.html";
		updateURL += "?lat=" + placeLat + "&lng=" + placeLon;

		myWebView.loadDataWithBaseURL(updateURL, data, "text/html", "utf-8", "");
	}

	/**
	 * The top progress bar is shown here and hidden again by the first data update, fetch error or
	 * finished page load, whichever comes first.
	 */
	private void initComponents() {
		
		topProgress = (ProgressBar) findViewById(R.id.topbar_progress);
		topProgress.setVisibility(View.VISIBLE);

		categoryImg = (ImageView) findViewById(R.id.mapview_place_img);
		placeName = (TextView) findViewById(R.id.mapview_place_name);
		// 地址
		addressTxt = (TextView) findViewById(R.id.nomap_address_textdescript);

		// owner相关的控件
		ownerViewBg = findViewById(R.id.nomap_owner_alert);
		ownerTxt = (TextView) findViewById(R.id.nomap_owner_text);

		// 绑定监听器
		ownerViewBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the owner id and the screen name must be non-empty before the profile
				// screen opens.
				if (!"".equals(ownerID) && !"".equals(screenName)) {
					Intent intentToDetail = new Intent(PlaceDetailNoMapActivity.this,
							FriendDetailActivity.class);
					intentToDetail.putExtra(
							"com.quarivio.client.kaikai.UserId", ownerID);
					intentToDetail.putExtra("com.quarivio.client.kaikai.name",
							screenName);
					startActivity(intentToDetail);
				}
			}

		});

		// Mayor兼容区域
		mayorView = findViewById(R.id.nomap_mayor);
		mayorNameTxtView = (TextView) mayorView
		.findViewById(R.id.nomap_mayor_name);
		mayorPortraitImgView = (ImageView) mayorView
				.findViewById(R.id.nomap_mayor_portrait);

		mayorView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"".equals(mayorID) && !"".equals(mayorName)) {
					Intent intentToDetail = new Intent(PlaceDetailNoMapActivity.this,
							FriendDetailActivity.class);
					intentToDetail.putExtra(
							"com.quarivio.client.kaikai.UserId", mayorID);
					intentToDetail.putExtra("com.quarivio.client.kaikai.name",
							mayorName);
					startActivity(intentToDetail);
				}
			}

		});

	}

	/**
	 * Runs on the main thread from the Handler; a null poi skips the place part but still applies
	 * the owners, and a null owners vector leaves the owner row as it was.
	 */
	private void bindData(final Poi poi, Vector<UserConcise> owners) {
		if (null != poi) {
			// poiBaseInfo
			if (null != poi.getCategory_image_url()) {
				// Downloads the category icon off the main thread; the view is updated only
				// through MESSAGE_UPDATE_CAT_IMG.
				new Thread() {
					@Override
					public void run() {
						// 获取品类图片
						poi.setCategory_image(getPicture(
								poi.getCategory_image_url(), 4, null));
						if (poi.getCategory_image() != null) {
							sendMessage(MESSAGE_UPDATE_CAT_IMG, null);
						}
					}
				}.start();
			}

			if (null != poi.getName()) {
				poiName = poi.getName();
				poiNameStr = poi.getName();
				placeName.setText(poi.getName());
			}

			// 下面针对poiReport使用的变量
			if (null != poi.getCity())
				cityString = poi.getCity();

			if (null != poi.getCategory_name())
				categoryName = poi.getCategory_name();

			// An empty or null address clears the text but leaves poiAddressStr at its previous
			// value.
			String address = poi.getAddress();
			if (address != null && !"".equals(address)) {
				addressTxt.setText(address);
				poiAddressStr = address;
			} else {
				addressTxt.setText("");
			}

			// Stores the mayor in a field because the portrait thread and the Handler read it
			// later.
			mayor = poi.getMayor();
			if (null != mayor) {
				new Thread() {
					@Override
					public void run() {
						// 获取市长头像
						mayor.setProfile_image(getPicture(
								mayor.getProfile_image_url(), 0, null));
						sendMessage(MESSAGE_FLUSH_MAYOR_IMG, null);
					}
				}.start();
				mayorNameTxtView.setText(mayor.getScreen_name());
				mayorID = mayor.getId();
				mayorName = mayor.getScreen_name();
				// A mayor without an id hides the row even though its name was already set.
				if (mayorID == null) {
					mayorView.setVisibility(View.GONE);
				} else {
					mayorView.setVisibility(View.VISIBLE);
				}
			} else {// 隐藏
				mayorView.setVisibility(View.GONE);
			}

		}

		// Only the first owner is shown; an empty vector hides the owner row.
		if (null != owners) {
			if (owners.size() > 0) {
				ownerViewBg.setVisibility(View.VISIBLE);
				ownerID = owners.get(0).getId();
				screenName = owners.get(0).getScreen_name();
				ownerTxt.setText(screenName);
			} else {
				ownerViewBg.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Looks for the maps library among the system's shared library names and returns true at the
	 * first case-insensitive match, false when the list is null or holds no match.
	 */
	private boolean checkGoogleMap() {
		boolean isInstallGMap = false;

		String[] sharedLibrary = getPackageManager().getSystemSharedLibraryNames();
		if (sharedLibrary == null) {
			return isInstallGMap;
		} else {
			for (int i = 0; i < sharedLibrary.length; i++) {
				String googleStr = sharedLibrary[i];
				if ("com.google.android.maps".equalsIgnoreCase(googleStr)) {
					isInstallGMap = true;
					break;
				}
			}
		}
		return isInstallGMap;
	}
	
	/**
	 * Walks the installed packages and returns true at the first one whose package name matches
	 * the maps app; entries that are null or have no version name are skipped.
	 */
	protected boolean checkInstallGoogleMap() {
		boolean isInstallGMap = false;

		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		if (packs == null) {
			return isInstallGMap;
		} else {
			for (int i = 0; i < packs.size(); i++) {
				PackageInfo p = packs.get(i);
				if (p == null || p.versionName == null) {
					continue;
				}
				if (p != null
						&& "com.google.android.apps.maps".equals(p.packageName)) {
					isInstallGMap = true;
					break;
				}
			}
		}
		return isInstallGMap;
	}

	// WebChromeClient子类
	private class MyWebChromeClient extends WebChromeClient {
		/**
		 * Fires repeatedly while the page loads; only the final value of 100 posts the message
		 * that hides the progress bar.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			if (newProgress == 100)
				sendMessage(MESSAGE_NOTICE_TOAST, null);
		}
	}

	/**
	 * Runs on a worker thread; the network helper fills poiShow with either an error or the parsed
	 * place and owners, and the results are stored in fields before the Handler is told.
	 */
	private void getData() {
		String url = "http://api.places.example:" + INFO.HOST_PORT
				+ "/api/poi/show.xml?id=" + poiID
				+ "&poi=true&owners=true";
		PoiShow poiShow = new PoiShow();
		Network.getNetwork(this).httpGetUpdate(url, poiShow);
		// 得到解析完毕的poi，更改标识、发送处理消息
		if (null != poiShow.getError()) {
			// The server's error text is stored first so the toast can read it.
			responseString = poiShow.getError().getErrorMessage();
			sendMessage(PlaceDetailNoMapActivity.MESSAGE_GET_ERROR, null);
		} else {
			// A missing poi sends no update, but the owners below can still trigger one.
			poi = poiShow.getPoi();
			if (poi != null) {
				sendMessage(MESSAGE_UPDATE_DATA, null);
			}
			
			// owners keeps its old value when no owner list came back, and any non-null vector,
			// even an empty one, sends an update.
			UserConcises userCons = poiShow.getPoiOwners();
			if (userCons != null) {
				owners = userCons.getUserConcisees();
			}
			if (owners != null) {
				sendMessage(MESSAGE_UPDATE_DATA, null);
			}
		}
	}
	
	/**
	 * Builds the report dialog for DIALOG_REPORT; any other id returns null.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_REPORT:
            dialog = buildDialogReport(this);
            break;
        }
        return dialog;
    }

	/**
	 * Inflates the report layout with its radio buttons; the chosen reason is read only when the
	 * positive button is pressed.
	 */
	private Dialog buildDialogReport(Context context) {

		// 加载自定义的view
		LayoutInflater factory = LayoutInflater.from(PlaceDetailNoMapActivity.this);
		final View textEntryView = factory.inflate(R.layout.place_report, null);
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 系统自带图标
		builder.setIcon(android.R.drawable.ic_dialog_alert);

		builder.setTitle(R.string.placedetail_report);

		builder.setView(textEntryView);

		builder.setPositiveButton(R.string.correcting,
				new DialogInterface.OnClickListener() {
					// Checks the buttons in a fixed order and acts on the first checked one; with
					// none checked nothing is sent.
					public void onClick(DialogInterface dialog, int whichButton) {

						// 通过findViewById获取以及选择的哪个按钮
						RadioButton radioButtonUnConformity = (RadioButton) textEntryView
								.findViewById(R.id.report_rb_unconformity);
						RadioButton radioButtonClosedown = (RadioButton) textEntryView
								.findViewById(R.id.report_rb_closedown);
						RadioButton radioButtonRepetitive = (RadioButton) textEntryView
								.findViewById(R.id.report_rb_repetitive);
						RadioButton radioButtonOther = (RadioButton) textEntryView
								.findViewById(R.id.report_rb_other);
						
						// 按钮名字
						String reason = null;
						// 三类请求
						if (radioButtonUnConformity.isChecked()) {
							// 地点信息不符合实际
							reason = "incorrect";
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("id",
									poiID));
							nameValuePairs.add(new BasicNameValuePair("reason",
									reason));
							// Only the "incorrect" reason also sends enabled=true; "closedown" and
							// "duplicate" send just the id and reason.
							nameValuePairs.add(new BasicNameValuePair(
									"enabled", "true"));

							String url = "http://api.places.example:"
									+ INFO.HOST_PORT
									+ "/api/poi/report.xml";
							reportAction(url, nameValuePairs);
						} else if (radioButtonClosedown.isChecked()) {
							// 地点关闭
							reason = "closedown";
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("id",
									poiID));
							nameValuePairs.add(new BasicNameValuePair("reason",
									reason));

							String url = "http://api.places.example:"
									+ INFO.HOST_PORT
									+ "/api/poi/report.xml";
							reportAction(url, nameValuePairs);
						} else if (radioButtonRepetitive.isChecked()) {
							// 地点重复
							reason = "duplicate";
							ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
							nameValuePairs.add(new BasicNameValuePair("id",
									poiID));
							nameValuePairs.add(new BasicNameValuePair("reason",
									reason));

							String url = "http://api.places.example:"
									+ INFO.HOST_PORT
									+ "/api/poi/report.xml";
							reportAction(url, nameValuePairs);
						} else if (radioButtonOther.isChecked()) {
							// 地点其它 跳转到填写界面
							Intent intent = new Intent(PlaceDetailNoMapActivity.this,
									ReportOtherActivity.class);
							// Passes the place details gathered by bindData; phone, city and
							// category fall back to an empty string when null.
							intent.putExtra(
									"com.quarivio.client.kaikai.poiid", poiID);
							intent.putExtra(
									"com.quarivio.client.kaikai.poiname",
									poiNameStr);
							intent.putExtra(
									"com.quarivio.client.kaikai.phone",
									phoneNo == null ? "" : phoneNo);
							intent.putExtra("com.quarivio.client.kaikai.city",
									cityString == null ? "" : cityString);
							intent.putExtra(
									"com.quarivio.client.kaikai.categoryname",
									categoryName == null ? "" : categoryName);
							intent.putExtra(
									"com.quarivio.client.kaikai.poiAddress",
									poiAddressStr);
							startActivity(intent);
							// Sets the slide animation for the screen that was just started.
							setActivityAnimation(R.anim.in_from_down,
									R.anim.out_to_up);
						}

					}
				});

		// Cancel only closes the dialog.
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		return builder.create();
	}
	
/**
 * Posts the report on a worker thread and reports the outcome through responseString and
 * MESSAGE_GET_ERROR.
 */
private void reportAction(final String url,
			final ArrayList<NameValuePair> nameValuePairs) {
		new Thread() {
			public void run() {
				PoiReport poiReport = new PoiReport();

				Network.getNetwork(PlaceDetailNoMapActivity.this).httpPostUpdate(url,
						nameValuePairs, poiReport);

				// A server error and a plain success are both shown through the same toast case.
				if (null != poiReport.getError()) {
					responseString = poiReport.getError().getErrorMessage();
					sendMessage(PlaceDetailNoMapActivity.MESSAGE_GET_ERROR, null);
				} else {
					// Only the exact string "true" opens the update screen; any other value, or
					// null, counts as a plain success.
					if (poiReport.getArrowUpdate() != null
							&& "true".equals(poiReport.getArrowUpdate())) {
						// 跳转到更新界面
						Intent intentTo = new Intent(PlaceDetailNoMapActivity.this,
								PlaceUpdateNoMapActivity.class);
						// Reads the fetched poi, so this path relies on getData having stored one.
						intentTo.putExtra(
								"com.quarivio.client.kaikai.poiid", poi.getId());
						intentTo.putExtra(
								"com.quarivio.client.kaikai.poiname",
								poi.getName());
						intentTo.putExtra("com.quarivio.client.kaikai.phone",
								poi.getPhone());
						intentTo.putExtra(
								"com.quarivio.client.kaikai.city",
								poi.getCity());
						intentTo.putExtra(
								"com.quarivio.client.kaikai.categoryname",
								poi.getCategory_name());
						intentTo.putExtra(
								"com.quarivio.client.kaikai.poiAddress",
								poi.getAddress());
						startActivity(intentTo);

					} else {
						// 举报成功
						responseString = poiReport.getMessage();
						// The success text reuses the error message id because that case just
						// shows responseString as a toast.
						sendMessage(PlaceDetailNoMapActivity.MESSAGE_GET_ERROR,
								null);
					}
				}

			}
		}.start();
	}
}
