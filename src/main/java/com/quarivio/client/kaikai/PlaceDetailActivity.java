package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.MessageBase;
import com.quarivio.client.kaikai.biz.PoiReport;
import com.quarivio.client.kaikai.biz.PoiShow;
import com.quarivio.client.kaikai.common.StatusListAdapter;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.Coupon;
import com.quarivio.client.kaikai.vo.Coupons;
import com.quarivio.client.kaikai.vo.Poi;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;
import com.quarivio.client.kaikai.vo.Statuses;
import com.quarivio.client.kaikai.vo.TipsCount;
import com.quarivio.client.kaikai.vo.UserConcise;
import com.quarivio.client.kaikai.vo.UserConcises;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * <p>
 * 地点详情页
 * </p>
 * <p>
 * 地点基本信息，优惠券，Tip子版块，尾部操作栏
 * </p>
 * 
 */
public class PlaceDetailActivity extends BaseActivity {
	/** 出错信息 */
	private static final int MESSAGE_GET_ERROR = 1;

	/** 收藏 */
	private static final int MESSAGE_COLLECTION_SUCCESS = 2;

	/** 初始化控件和数据 */
	private static final int MESSAGE_BIND_DATA = 3;

	/** 取消收藏 */
	private static final int MESSAGE_RMCOLLECTION_SUCCESS = 6;

	/** 刷新tip图片 */
	private static final int MESSAGE_FLUSH_TIPS_IMAGE = 9;

	/** 处理想去成功 */
	private static final int MESSAGE_DEALTODO_SUCCESS = 8;
	/** 刷新最近访问者的头像 */
	private static final int MESSAGE_FLUSH_FRIENDS_PORTRAIT = 17;

	/** 刷新地点图片 */
	private static final int MESSAGE_FLUSH_POI_IMG = 18;
	/** menu 退出 */
	private static final int MENU_EXIT = Menu.FIRST;

	/** menu 刷新 */
	private static final int MENU_REFRESH = Menu.FIRST + 1;

	/** 举报事件 */
	private static final int DIALOG_REPORT = 2;
	/** 拨打电话 */
	private static final int DIALOG_CALL = 3;

	private View topBarView;
	private View leftBtn;
	private View rightBtn;
	private ProgressBar progressBar;
	private TextView titleTxtView;

	private View infoview;
	private ImageView placeImg;
	private TextView placeAddressName;
	private ImageView hotStarImgView1;
	private ImageView hotStarImgView2;
	private ImageView hotStarImgView3;
	private ImageView hotStarImgView4;
	private ImageView hotStarImgView5;

	private TextView likeCount;
	private View visitorPortraitView;
	private TextView noVisitorPortraitView;
	private Button btnTip;
	private ImageView visitorImg1;
	private ImageView visitorImg2;
	private ImageView visitorImg3;
	private ImageView visitorImg4;
	private ImageView visitorImg5;
	private TextView visitorCountTxtView;

	private View hereView;
	private TextView hereText;
	private View hereOperView;
	private Button btnBeenHere;
	private Button btnCancelTodo;
	
	private View couponView;
	private ImageView btnCouponClose;

	private ViewGroup tipsLayoutView;
	private TextView tipsTitleTxtView;

	private View nextPageBar;
	private TextView nextBarTxtView;
	private ProgressBar nextpageProgres;
	/**
	 * Builds each tip row for the inline list; setTipsListData feeds it the current tip vector and
	 * asks it for views one index at a time.
	 */
	private StatusListAdapter tipsAdapter;

	private View tabFavor;
	private TextView tabFavorTxt;
	private ImageView tabFavorImg;

	private View weixinTodo;
	private TextView tabTodoTxt;
	private ImageView tabTodoImg;

	private View tabCheckin;
	private TextView tabCheckinTxt;
	private ImageView tabCheckinImg;

	private View tabCall;
	private TextView tabCallTxt;
	private ImageView tabCallImg;

	private View tabReport;
	private TextView tabReportTxt;
	private ImageView tabReportImg;

	/**
	 * Becomes true only when the handler binds MESSAGE_BIND_DATA; the map, favorite, checkin and
	 * tip actions check it before using loaded data.
	 */
	private boolean loadFinish = false;

	/** 地点名字 */
	private String poiNameStr = "";
	/** 地址 */
	private String poiAddressStr = "";
	/** 电话号码 */
	private String poiPhone = "";
	/** 城市名 */
	private String cityString = "";
	/** 类别 */
	private String categoryName = "";
	/** 类别ID */
	private String categroy_id = "";
	/** 主ID */
	private String classify = "";
	/** 类别图标url */
	private String categoryImgUrl = null;
	/** 城市 */
	private String poiCityStr = "";
	/** 省 */
	private String poiProvinceStr = "";
	/** 优惠附件是否显示 */
	private boolean hasExtendIcon = false;
	/** poi show */
	private PoiShow poiShow = null;

	private Poi placeInf = null;
	private View contentView;
	/** 消息 */
	private String responseString = "";

	/** 优惠券列表 */
	public static Coupons couponVec;

	/**
	 * Starts as the id from the launching intent, may be replaced by a poiid query value from a
	 * link, and is overwritten with the server's id after each successful load.
	 */
	private String poiID = "";

	/**
	 * Holds the name returned by the server, while poiNameStr starts as the name passed in by the
	 * caller; the checkin and tip actions pick between them by loadFinish.
	 */
	private String poiName = "";
	/**
	 * Hidden while a reload is in progress and shown again by MESSAGE_BIND_DATA.
	 */
	private View loadedView;
	/** 是否喜欢 */
	private boolean isFavorited = false;
	/** 喜欢数目 */
	private String favorties;
	/** 图片 */
	public static Vector<Status> picStatus;
	private String couponContent = "";
	/** 星级 */
	private String star;
	private String meTodoFlag = "";
	/** 我最近一次想去的时间 */
	private String strMyTodo;
	/** 处理想去的返回消息 */
	private String strDealTodo;
	/** 优惠临时容器 */
	private Vector<Coupon> couponTemp = null;

	private String todoId;

	/**
	 * Replaced by the visitor list of each load; a worker thread fills each entry's bitmap in
	 * place before refreshFriendsPortrait reads the list.
	 */
	private Vector<UserConcise> vistorVector = new Vector<UserConcise>();
	/** Tips */
	public static Vector<Status> tipVector;

	/**
	 * Filled from the loaded place and passed to the map screen as strings; it stays 0.0 until the
	 * first successful load.
	 */
	private double placeLat;
	private double placeLon;

	/** 地点主人列表 */
	public static Vector<UserConcise> ownersVec = null;

	/** 防止多次进入微信 */
	private boolean enterWeixinLock = false;

	private String poiIDtoTodo = "";
	private String poiNametoTodo = "";
	private Bitmap poiImgtoTodo = null;
	/** 地点图片加载完成后才能分享到微信 */
	private boolean ifCanGotToWeixin = false;

	/**
	 * Result of splitting poiPhone on single spaces, kept here so buildDialogCall can read it when
	 * the dialog is created.
	 */
	private String[] phoneNumbers;

	/**
	 * Views and listeners are set up before any data arrives, and then one of three things
	 * happens: the page redirects to login, the page hands off to the status detail screen, or the
	 * place data is requested.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.place_detail);
		loadedView = (View) findViewById(R.id.place_detail_data_loaded_view);
		contentView = (View) loadedView
				.findViewById(R.id.place_detail_content);

		initTopBar();
		initPlaceInfoComponents();
		initTodoComponents();
		initTipsList();
		initTodoOperComponents();
		initCouponComponents();
		initBottomTabBar();
		// Must come before any sendDataRequest call, since the worker thread posts its results to
		// this handler.
		initHandler();

		// 得到传过来的数据
		poiID = getIntent().getStringExtra(
				"com.quarivio.client.kaikai.PoiId");
		// These extras may be absent; the name and address fill the title and the share text until
		// the server values replace them.
		poiNameStr = getIntent().getStringExtra(
				"com.quarivio.client.kaikai.poiName");
		poiAddressStr = getIntent().getStringExtra(
				"com.quarivio.client.kaikai.poiAddress");
		poiCityStr = getIntent().getStringExtra(
				"com.quarivio.client.kaikai.poiCity");
		poiProvinceStr = getIntent().getStringExtra(
				"com.quarivio.client.kaikai.poiProvince");

		// Marks this page as fresh; onResume relaunches the page when the same entry reads "T".
		activityStatus.put("PlaceDetailActivity", "F");

		// Non-null only when the activity was opened from a link rather than an in-app intent.
		Uri dataUri = getIntent().getData();
		if (null != dataUri) {

			String scheme = dataUri.getScheme();
			// Only links with the "kaikai" scheme are parsed; any other link falls through to a
			// normal load with the id from the extras.
			if (null != scheme && "kaikai".equals(scheme)) {

				// 得到POIID，（为了后面显示话的Tip）
				List<String> poiKeys = dataUri
						.getQueryParameters("poiid");
				// The poiid list has already been read; the loops below keep the last non-null
				// value, so "?poiid=a&poiid=b" yields "b".
				List<String> statusKeys = dataUri
						.getQueryParameters("statusid");

				// poiIdKey
				
				if (null != poiKeys) {
					for (int i = 0; i < poiKeys.size(); i++) {
						String temStr = poiKeys.get(i);
						if (null != temStr) {
							poiID = temStr;
						}
					}
				}
				// statusIdKey
				String staId = "";
				if (null != statusKeys) {
					for (int i = 0; i < statusKeys.size(); i++) {
						String temStr = statusKeys.get(i);
						if (null != temStr) {
							staId = temStr;
						}
					}
				}

				// A link can open this page without the app having started, so the saved login is
				// checked here and its credentials are loaded into Network.
				SharedPreferences setPresInf = getSharedPreferences(
						"SETTING_Infos", Context.MODE_PRIVATE);
				if (null != setPresInf) {

					if (setPresInf.getBoolean("LOGINED", false)) {
						// 有用户登录过
						String username = setPresInf.getString(
								"NAME", "");
						String pw = setPresInf.getString("PASSWORD",
								"");

						// Network receives the saved name and password before the background
						// service starts, so that the service's requests can use them.
						Network.setUsername(username);
						Network.setPassword(pw);

						// 启动程序并连接Service
						Thread thread = new Thread() {
							public void run() {
								// Starts the app's background service from a separate thread; it
								// runs once per launch through a link.
								Intent intent = new Intent(PlaceDetailActivity.this,KaiService.class);
								startService(intent);
							}
						};
						thread.start();
						// meID is read from the same preferences file, so later screens know the
						// logged-in user's id.
						meID = getSharedPreferences(
								"SETTING_Infos",
								Context.MODE_PRIVATE).getString("MEID", "");
					} else {
						// 跳转到登录页
						Intent toLogin = new Intent(PlaceDetailActivity.this,
								LoginActivityChoose.class);
						// With no saved login the page opens the login chooser and closes itself;
						// no data request is sent.
						startActivity(toLogin);
						finish();
						return;
					}
				}else{
					//取到login文件不存在，跳转到登录页
					Intent toLogin = new Intent(PlaceDetailActivity.this,
							LoginActivityChoose.class);
					startActivity(toLogin);
					finish();
					return;
				}
				
				// A status id in the link means the target is a single status, not the place page,
				// so the page forwards there and finishes.
				if (null != staId && !"".equals(staId)) {
					// 跳转到StatusDetail
					String thirdPartId = "";
					// Only the first path segment counts, and only when it is not "kaikai"; for a
					// path of ["abc"] the third-party id becomes "abc", for ["kaikai"] it stays
					// "".
					List<String> thirdPartIdList = dataUri.getPathSegments();
					if (null != thirdPartIdList) {
						for (int i = 0; i < thirdPartIdList.size(); i++) {
							String fromStr = thirdPartIdList.get(i);
							if (null != fromStr && i == 0
									&& !"kaikai".equals(fromStr)) {
								thirdPartId = fromStr;
							}
						}
					}

					// The status detail screen gets only the status id and the third-party id;
					// every other field is passed as an empty string.
					Intent intent = IntentUtil
							.newToStatusDetailWithCommentActivityIntent(this,
									staId, "", "", "", "", "", "", "", "", "",
									thirdPartId, "");
					startActivity(intent);
					finish();
					return;
				} else {

					// Uri.getQueryParameters returns a list, empty when the key is absent, so this
					// load also runs for links that carry no poiid.
					if (null != poiKeys) {
						// 跳转到Tip选择和当前页
						sendDataRequest();
					}

				}

			} else {
				// 需要判断没有数据传过来的情况
				sendDataRequest();
			}

		} else {
			// 需要判断没有数据传过来的情况
			sendDataRequest();
		}

	}

	/**
	 * Runs on every return to the foreground, so logging out elsewhere closes this page the next
	 * time it is shown.
	 */
	@Override
	public void onStart() {
		super.onStart();

		// 判断用户本地是否有登陆信息
		SharedPreferences sp = getSharedPreferences("SETTING_Infos",
				Context.MODE_PRIVATE);
		// The same "LOGINED" flag that onCreate checks for links is used here.
		if (!sp.getBoolean("LOGINED", false)) {
			finish();
			return;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Releases the share lock taken when the WeChat tab was tapped, so sharing works again
		// after coming back from WeChat.
		enterWeixinLock = false;

		// A "T" flag restarts the page with the same place id, name and address and closes this
		// copy; the new intent carries no city or province.
		if ("T".equals(activityStatus.get("PlaceDetailActivity"))) {

			Intent intentTo = new Intent(PlaceDetailActivity.this,PlaceDetailActivity.class);
			intentTo.putExtra("com.quarivio.client.kaikai.PoiId",poiID);
			intentTo.putExtra("com.quarivio.client.kaikai.from","other"); 
			intentTo.putExtra("com.quarivio.client.kaikai.poiName", poiNameStr); 
			intentTo.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddressStr); 
			startActivity(intentTo);
			finish();
		}

		// 如果从todoActivity返回，重新加载数据
		if(TodoActivity.isTodoSuccess){
			progressBar.setVisibility(View.VISIBLE);
			loadedView.setVisibility(View.GONE);
			TodoActivity.isTodoSuccess = false;
			sendDataRequest();;
		}
	}

	/**
	 * 初始化Top bar
	 */
	private void initTopBar() {
		// Fields are looked up inside the top bar view, so the ids only need to be unique within
		// that bar.
		topBarView = findViewById(R.id.top_bar_place_detail);
		leftBtn = (View) topBarView.findViewById(R.id.topbar_left_btn);
		rightBtn = (ImageView) topBarView.findViewById(R.id.topbar_right_btn);
		rightBtn.setBackgroundResource(R.drawable.place_detail_btn_map_n);
		progressBar = (ProgressBar) topBarView.findViewById(R.id.topbar_progress);
		titleTxtView = (TextView) topBarView.findViewById(R.id.topbar_name);

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The map button and the title both open the map page; poiInfoClickAction checks
		// loadFinish itself, so the check here is a second guard.
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadFinish) {
					poiInfoClickAction();
				}
			}
		});
		titleTxtView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				poiInfoClickAction();
			}
		});
	}

	/**
	 * 初始化地点信息部分组件
	 */
	private void initPlaceInfoComponents() {
		infoview = findViewById(R.id.top_layout);
		placeImg = (ImageView) findViewById(R.id.place_detail_top_img);
		placeAddressName = (TextView) findViewById(R.id.place_detail_top_address);
		hotStarImgView1 = (ImageView) findViewById(R.id.place_detail_hot_star_img1);
		hotStarImgView2 = (ImageView) findViewById(R.id.place_detail_hot_star_img2);
		hotStarImgView3 = (ImageView) findViewById(R.id.place_detail_hot_star_img3);
		hotStarImgView4 = (ImageView) findViewById(R.id.place_detail_hot_star_img4);
		hotStarImgView5 = (ImageView) findViewById(R.id.place_detail_hot_star_img5);

		likeCount = (TextView) findViewById(R.id.place_detail_like_count);
		visitorPortraitView = (View) findViewById(R.id.place_detail_visitor_portrait);
		visitorImg1 = (ImageView) visitorPortraitView.findViewById(R.id.friend_iv_1);
		visitorImg2 = (ImageView) visitorPortraitView.findViewById(R.id.friend_iv_2);
		visitorImg3 = (ImageView) visitorPortraitView.findViewById(R.id.friend_iv_3);
		visitorImg4 = (ImageView) visitorPortraitView.findViewById(R.id.friend_iv_4);
		visitorImg5 = (ImageView) visitorPortraitView.findViewById(R.id.friend_iv_5);
		visitorCountTxtView = (TextView) visitorPortraitView.findViewById(R.id.picwall_total_count);
		noVisitorPortraitView = (TextView)findViewById(R.id.place_detail_no_visitor_portrait);

		btnTip = (Button) findViewById(R.id.place_detail_top_btn_here);

		// 地点图片和地点信息
		infoview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				poiInfoClickAction();
			}
		});

		placeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picwallClickAction();
			}
		});

		visitorPortraitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				friendIconClickAction();
			}
		});

		btnTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipTabClickAction();
			}
		});
	}

	/**
	 * 初始化Todo显示组件
	 */
	private void initTodoComponents() {
		hereView = findViewById(R.id.place_details_wish_here_view);
		hereText = (TextView) hereView.findViewById(R.id.palce_detail_wish_text);
		hereView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 切换操作栏的显示
				if (hereOperView.getVisibility() == View.GONE) {
					// hereOperView is assigned later in onCreate by initTodoOperComponents, which
					// finishes before any click can arrive.
					hereOperView.setVisibility(View.VISIBLE);
				} else if (hereOperView.getVisibility() == View.VISIBLE) {
					hereOperView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 初始化Tip列表组件
	 */
	private void initTipsList() {
		tipsLayoutView = (ViewGroup) findViewById(R.id.place_detail_tips);
		tipsTitleTxtView = (TextView) tipsLayoutView.findViewById(R.id.tips_list_title);

		// Inflated with no parent so setTipsListData can attach it at the end of the tip list when
		// there are ten or more tips.
		nextPageBar = LayoutInflater.from(this).inflate(R.layout.next_page, null);
		nextBarTxtView = (TextView) nextPageBar.findViewById(R.id.nextpage_tv);
		nextpageProgres = (ProgressBar) nextPageBar.findViewById(R.id.nextpage_progress);
		nextpageProgres.setVisibility(ProgressBar.INVISIBLE);
		// Hidden until setTipsListData decides a "more" bar is needed.
		nextPageBar.setVisibility(View.GONE);

		tipsAdapter = new StatusListAdapter(this);

		nextPageBar.setClickable(true);
		// Opens the full tip list screen for this place.
		nextPageBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipsClickAction();
			}
		});
	}

	/**
	 * 初始化我要去或不要去操作view
	 */
	private void initTodoOperComponents() {
		hereOperView = findViewById(R.id.place_detail_wish_here_action_view);
		btnBeenHere = (Button) hereOperView.findViewById(R.id.place_detail_btn_been_there);
		btnCancelTodo = (Button) hereOperView.findViewById(R.id.place_detail_btn_cancel_wish);

		// 去过
		btnBeenHere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (todoId == null || "".equals(todoId)) {
					return;
				}
				// The spinner is hidden again by MESSAGE_DEALTODO_SUCCESS or by MESSAGE_GET_ERROR,
				// whichever dealTodo posts.
				progressBar.setVisibility(ProgressBar.VISIBLE);
				// dealTodo makes a blocking HTTP call, so it runs off the UI thread.
				new Thread() {
					public void run() {
						dealTodo(todoId, "beenhere");
					};

				}.start();
			}
		});

		// 取消
		btnCancelTodo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (todoId == null || "".equals(todoId)) {
					return;
				}
				progressBar.setVisibility(ProgressBar.VISIBLE);
				new Thread() {
					public void run() {
						dealTodo(todoId, "nottodo");
					};
				}.start();
			}
		});

	}
	
	/**
	 * 初始化优惠券组件
	 */
	private void initCouponComponents() {
		// Tapping the coupon strip opens the coupon screen; the close icon only hides the strip
		// until the next bind shows it again.
		couponView =  findViewById(R.id.place_detail_coupon_view);
		btnCouponClose = (ImageView) couponView.findViewById(R.id.place_detail_btn_coupon_close);

		// 跳转优惠详情页
		couponView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				couponImgClickAction();
			}
		});
		// 关闭优惠券
		btnCouponClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only hides the view; setCouponData shows it again on the next load when
				// hasExtendIcon is true.
				couponView.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 初始化底部Tab按钮栏
	 */
	private void initBottomTabBar() {
		tabFavor = findViewById(R.id.place_detail_tab_favor);
		tabFavorTxt = (TextView) findViewById(R.id.place_detail_tab_favor_txt);
		tabFavorImg = (ImageView) findViewById(R.id.place_detail_tab_favor_img);

		weixinTodo = (View) findViewById(R.id.place_detail_tab_todo);
		tabTodoTxt = (TextView) findViewById(R.id.place_detail_tab_todo_txt);
		tabTodoImg = (ImageView) findViewById(R.id.place_detail_tab_todo_img);

		tabCheckin = findViewById(R.id.place_detail_tab_tip);
		tabCheckinTxt = (TextView) findViewById(R.id.place_detail_tab_tip_txt);
		tabCheckinImg = (ImageView) findViewById(R.id.place_detail_tab_tip_img);

		tabCall = (View) findViewById(R.id.place_detail_tab_call);
		tabCallTxt = (TextView) findViewById(R.id.place_detail_tab_call_txt);
		tabCallImg = (ImageView) findViewById(R.id.place_detail_tab_call_img);

		tabReport = (View) findViewById(R.id.place_detail_tab_goterror);
		tabReportTxt = (TextView) findViewById(R.id.place_detail_tab_goterror_txt);
		tabReportImg = (ImageView) findViewById(R.id.place_detail_tab_goterror_img);

		// The five tab containers are made clickable so a tap on their text or icon area reaches
		// the listeners below.
		tabFavor.setClickable(true);
		weixinTodo.setClickable(true);
		tabCheckin.setClickable(true);
		tabCall.setClickable(true);
		tabReport.setClickable(true);

		// Favorite requests are only sent after a load, because favorTabClickAction chooses
		// between adding and removing by isFavorited.
		tabFavor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (loadFinish) {
					favorTabClickAction();
				}
			}
		});
		// 未安装微信时显示不可用图标
		if (!CategoryHomeActivity.installWeixin) {
			// Only the icon changes when WeChat is not installed; the tap listener below is still
			// attached.
			tabTodoImg.setImageResource(R.drawable.status_weixin_u);
		}
		weixinTodo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing waits until the photo thread sets ifCanGotToWeixin; the lock stops a
				// second tap from sending again before onResume releases it.
				if (ifCanGotToWeixin && !enterWeixinLock) {
					enterWeixinLock = true;
					weixinTabClickAction();
				}
			}
		});

		// 长按: 我想去
		weixinTodo.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				todoTabClickAction();
				return true;
			}
		});

		tabCheckin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkinAction();
			}
		});

		tabCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callTabClickAction();
			}
		});

		tabReport.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportTabClickAction();
			}
		});
	}




	/**
	 * 处理点击优惠券图片操作
	 */
	private void couponImgClickAction() {

		// Only the place id is passed; the coupon screen loads its own data.
		Intent intent = new Intent(PlaceDetailActivity.this,CouponPOIExtendActivity.class);
		intent.putExtra("com.quarivio.client.kaikai.poiId", poiID);  
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
	}

	/**
	 * 处理点击placeInfo操作
	 */
	private void poiInfoClickAction() {
		// Before a load the coordinates are still 0.0, so the map page opens only after the data
		// is bound.
		if (loadFinish){
			Intent intentToMap = new Intent(PlaceDetailActivity.this, PlaceDetailNoMapActivity.class);
			// The coordinates go out as strings, built by concatenation, so 31.2 arrives as
			// "31.2".
			intentToMap.putExtra("com.quarivio.client.kaikai.placelat",placeLat + "");
			intentToMap.putExtra("com.quarivio.client.kaikai.placelon",placeLon + "");
			intentToMap.putExtra("com.quarivio.client.kaikai.poiID",poiID);
			startActivity(intentToMap);
		}
	}
	
	/**
	 * 点评
	 */
	private void checkinAction() {
		//点击点评  poiID poiNameStr
		
		if(poiID!=null&&loadFinish){
			// After a load the server name is sent; before a load the name from the launching
			// intent is used, and nothing happens if poiID is null.
			Intent intentToCheckin = new Intent(PlaceDetailActivity.this, CheckinActivity.class);
			intentToCheckin.putExtra("com.quarivio.client.kaikai.poiID", poiID);
			intentToCheckin.putExtra("com.quarivio.client.kaikai.poiName", poiName==null?"":poiName);
			intentToCheckin.putExtra("com.quarivio.client.kaikai.fromw", "placedetail"); 
			startActivity(intentToCheckin);
			setActivityAnimation(R.anim.in_from_down,R.anim.out_to_up);
			return;
		}else {
			// This branch lets checkin work before the data arrives, using the name given by the
			// caller.
			if(poiID!=null&&!loadFinish){
				Intent intentToCheckin = new Intent(PlaceDetailActivity.this, CheckinActivity.class);
				intentToCheckin.putExtra("com.quarivio.client.kaikai.poiID", poiID);
				intentToCheckin.putExtra("com.quarivio.client.kaikai.poiName", poiNameStr==null?"":poiNameStr);
				intentToCheckin.putExtra("com.quarivio.client.kaikai.fromw", "placedetail"); 
				startActivity(intentToCheckin);
				setActivityAnimation(R.anim.in_from_down,R.anim.out_to_up);
				return;
			}
		}
	}

	/**
	 * 处理点击最近访问者头像操作
	 */
	private void friendIconClickAction() {
		Intent intentToDetail = new Intent(PlaceDetailActivity.this,
				PlaceFriendsActivity.class);
		intentToDetail.putExtra("com.quarivio.client.kaikai.poiID", poiID);
		startActivity(intentToDetail);
	}


	/**
	 * 处理点击Tip点评内容列表操作
	 */
	private void tipsClickAction() {
		Intent intent = new Intent(PlaceDetailActivity.this,
				PlaceTipsActivity.class);
		intent.putExtra("com.quarivio.client.kaikai.poiID", poiID);
		startActivity(intent);
	}
	
	/**
	 * 点击图片墙
	 */
	private void picwallClickAction(){
		//去picturewall
		if (null == poiShow || null == poiShow.getPhotosCount() || "".equals(poiShow.getPhotosCount())
				|| "0".equals(poiShow.getPhotosCount())) {
			// The photo count is compared as text; null, "" or "0" leaves the picture wall closed.
			return;
		}

		// The place id is sent under the "userId" key together with from "placeDetail".
		Intent intentToPic = new Intent(PlaceDetailActivity.this,PictureWallActivity.class);
		intentToPic.putExtra("com.quarivio.client.kaikai.userId", poiID);
		intentToPic.putExtra("com.quarivio.client.kaikai.from", "placeDetail");
		startActivity(intentToPic);
	}

	/**
	 * 处理点击底部收藏操作
	 */
	private void favorTabClickAction() {
		// The choice between adding and removing comes from isFavorited, which the last load or
		// the last successful favorite message set.
		if (!isFavorited) {
			// 未收藏
			// 开始执行收藏动作
			new Thread() {
				public void run() {
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// The id is checked inside the worker thread, so an empty id ends the thread
					// without any message or spinner change.
					if (poiID == null || poiID.equals("")) {
						return;
					}
					nameValuePairs.add(new BasicNameValuePair("id", poiID));
					// INFO.HOST_PORT supplies the port; both favorite endpoints take the place id
					// as the only form field.
					String url = "http://api.placeservice.example:" + INFO.HOST_PORT
							+ "/api/poi/favorites/create.xml";

					collectAction(url, nameValuePairs);

				};
			}.start();
		} else {
			// 取消收藏
			new Thread() {
				public void run() {
					ArrayList<NameValuePair> cancelNameValuePairs = new ArrayList<NameValuePair>();
					if (poiID == null || poiID.equals("")) {
						return;
					}
					cancelNameValuePairs.add(new BasicNameValuePair("id", poiID));
					String url = "http://api.placeservice.example:" + INFO.HOST_PORT
							+ "/api/poi/favorites/destroy.xml";
					unCollectAction(url, cancelNameValuePairs);
				};
			}.start();
		}
	}

	/**
	 * 处理我要去添加操作
	 */
	private void todoTabClickAction() {
		if ("我想去".equals(tabTodoTxt.getText())) {
			Intent toTodoActivity = new Intent(PlaceDetailActivity.this,TodoActivity.class);
			toTodoActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			toTodoActivity.putExtra("com.quarivio.client.poiID", poiIDtoTodo);
			toTodoActivity.putExtra("com.quarivio.client.poiName", poiNametoTodo);
			toTodoActivity.putExtra("com.quarivio.client.poiImg", poiImgtoTodo);
			startActivity(toTodoActivity);
			setActivityAnimation(R.anim.in_from_down,R.anim.out_to_up);
		} else if ("不想去了".equals(tabTodoTxt.getText())) {
			new Thread() {
				public void run() {
					// 不要去
					dealTodo(todoId, "nottodo");
				};
			}.start();
		}
	}
	
	/**
	 * 处理微信操作
	 */
	private void weixinTabClickAction() {
		String poiImgUrl = null;
		// Only the first photo status is used for the shared link's thumbnail.
		if (null != picStatus && picStatus.size()> 0 ) {
			poiImgUrl = picStatus.get(0).getPhoto_url();
		}
		//分享到微信，重要
		if (poiImgUrl != null && poiImgUrl.length() > 0) {
			// The shared page is the place's web address plus the id, with the place name as title
			// and the address as description.
			WXWebpageObject localWXWebpageObject = new WXWebpageObject();
			localWXWebpageObject.webpageUrl = "http://www.placeservice.example/poi/"+poiID+"?platform=AND";
			WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
			localWXMediaMessage.title = poiNameStr;
			localWXMediaMessage.description = poiAddressStr;
			
			// The URL can be present before the download has finished, so the thumbnail is set
			// only once the bitmap exists; otherwise the message goes out without one.
			if (null != picStatus && picStatus.size()> 0 && picStatus.get(0).getPhoto() != null ) {
				byte[] poiimg = SomeUtil.bmpToWXByteArray(picStatus.get(0).getPhoto());
				localWXMediaMessage.thumbData = poiimg;
			}
			SendMessageToWX.Req localReq = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction tag for the request.
			localReq.transaction = String.valueOf(System.currentTimeMillis());
			localReq.message = localWXMediaMessage;
			// 需要动态设置
			if (CategoryHomeActivity.wxapi != null) {
				// The send is skipped when CategoryHomeActivity has not created its API object.
				CategoryHomeActivity.wxapi.sendReq(localReq);
			}		
		}else{
			// With no photo URL the page still shares, using a bundled map drawable as the
			// thumbnail.
			WXWebpageObject localWXWebpageObject = new WXWebpageObject();
			localWXWebpageObject.webpageUrl = "http://www.placeservice.example/poi/"+poiID+"?platform=AND";
			WXMediaMessage localWXMediaMessage = new WXMediaMessage(localWXWebpageObject);
			localWXMediaMessage.title = poiNameStr;
			localWXMediaMessage.description = poiAddressStr;
			byte[] poiimg = SomeUtil.bmpToWXByteArray(getLocalImage(R.drawable.weixin_map));
			localWXMediaMessage.thumbData = poiimg;
			SendMessageToWX.Req localReq = new SendMessageToWX.Req();
			localReq.transaction = String.valueOf(System.currentTimeMillis());
			localReq.message = localWXMediaMessage;
			// 需要动态设置
			if (CategoryHomeActivity.wxapi != null) {
				CategoryHomeActivity.wxapi.sendReq(localReq);
			}
		}
	}

	
	/**
	 * Tip操作
	 */
	private void tipTabClickAction() {
		// 进入ShoutAcivity

	if(loadFinish){
		Intent intentToShout = new Intent(PlaceDetailActivity.this,
				ShoutAcivity.class);
		intentToShout.putExtra("com.quarivio.client.kaikai.poiName",poiName); 
		intentToShout.putExtra("com.quarivio.client.kaikai.statusID",
				""); 
		intentToShout.putExtra("com.quarivio.client.kaikai.poiID",
				poiID == null ? "" : poiID);   
		intentToShout.putExtra("com.quarivio.client.kaikai.tipID", "");
		intentToShout.putExtra("com.quarivio.client.kaikai.type",
				"tip");
		startActivity(intentToShout);
		setActivityAnimation(R.anim.in_from_down,R.anim.out_to_up);
	}else{
		Intent intentToShout = new Intent(PlaceDetailActivity.this,
				ShoutAcivity.class);
		intentToShout.putExtra("com.quarivio.client.kaikai.poiName", poiNameStr); 
		intentToShout.putExtra("com.quarivio.client.kaikai.statusID",
				""); 
		intentToShout.putExtra("com.quarivio.client.kaikai.poiID", 
				poiID == null ? "" : poiID);   
		intentToShout.putExtra("com.quarivio.client.kaikai.tipID", "");
		intentToShout.putExtra("com.quarivio.client.kaikai.type",
				"tip");
		startActivity(intentToShout);
		setActivityAnimation(R.anim.in_from_down,R.anim.out_to_up);
	}

	}

	/**
	 * 处理拨打电话操作
	 */
	private void callTabClickAction() {
		// A missing or empty phone number makes the call tab do nothing; setBottomTabStateData
		// also shows a different icon for this case.
		if (this.poiPhone == null || this.poiPhone.equals("")) {
			return;
		}

		// 多个号码的情况，弹出选择框
		phoneNumbers = poiPhone.split(" ");
		if (phoneNumbers.length > 1) {
			// 显示号码选择对话框
			showDialog(DIALOG_CALL);
		} else {
			// ACTION_DIAL opens the dialer with the number filled in and leaves the user to place
			// the call.
			Intent callIntent = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:" + poiPhone));
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callIntent);
		}

	}

	/**
	 * 处理地点报错操作
	 */
	private void reportTabClickAction() {
		// showDialog builds the dialog through onCreateDialog the first time an id is shown and
		// reuses that dialog afterwards.
		showDialog(DIALOG_REPORT);
	}

	/**
	 * 消息处理
	 */
	private void initHandler() {

		// Every view update after a network call passes through here, so widgets are only touched
		// on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {

				// Shows whatever text the worker put into responseString before posting the
				// message.
				case MESSAGE_GET_ERROR:
					progressBar.setVisibility(View.GONE);
					Toast.makeText(
							PlaceDetailActivity.this,
							responseString,
							Toast.LENGTH_SHORT).show();

					break;
				// 刷新图片
				case MESSAGE_FLUSH_TIPS_IMAGE:
					// Rebuilds the tip rows after avatar downloads so the newly set bitmaps
					// appear.
					setTipsListData(tipVector);

					break;
				case MESSAGE_BIND_DATA:

					// loadFinish is set before binding, so taps made during or after binding see
					// the loaded state.
					loadFinish = true;
					setCouponData();
					setPlaceInfoData();
					setFrientPortraitData(poiShow);
					setTipsListTitleData(poiShow);
					setTipsListData(tipVector);
					setTodoComponentsData();
					setBottomTabStateData();
					progressBar.setVisibility(View.GONE);
					loadedView.setVisibility(View.VISIBLE);
					// setTipsListData hides the tip section when there are no tips, and the
					// empty-state view is shown in its place.
					if (tipsLayoutView.getVisibility() == View.GONE) {
						findViewById(R.id.place_detail_no_data_view).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.place_detail_no_data_view).setVisibility(View.GONE);
					}
					break;

				// Flips the label and the local flag and adjusts the visible count without
				// reloading the page.
				case MESSAGE_COLLECTION_SUCCESS:
					progressBar.setVisibility(View.GONE);
					 tabFavorTxt.setText("不喜欢");
					isFavorited = true;
					try {
						// The count is held as text: "5" becomes "6" and a negative value becomes
						// "0", while non-numeric text leaves the label as it was.
						int likeCount = Integer.parseInt(favorties);
						if (likeCount < 0) {
							likeCount = 0;
						} else {
							likeCount = likeCount + 1;
						}
						favorties = likeCount + "";
						PlaceDetailActivity.this.likeCount.setText(favorties);
					} catch (NumberFormatException e) {
					}

					Toast.makeText(
							PlaceDetailActivity.this,
							responseString,
							Toast.LENGTH_SHORT).show();
					break;

				// Mirrors the favorite case in reverse, for a successful remove.
				case MESSAGE_RMCOLLECTION_SUCCESS:
					progressBar.setVisibility(View.GONE);
					tabFavorTxt.setText("喜欢");
					isFavorited = false;
					try {
						int likeCount = Integer.parseInt(favorties);

						// Zero or below stays at "0", so "0" remains "0" and "5" becomes "4".
						if (likeCount <= 0) {
							likeCount = 0;
						} else {
							likeCount = likeCount - 1;
						}
						favorties = likeCount + "";
						PlaceDetailActivity.this.likeCount.setText(favorties);
					} catch (NumberFormatException e) {

					}
					Toast.makeText(
							PlaceDetailActivity.this,
							responseString,
							Toast.LENGTH_SHORT).show();
					break;

				case MESSAGE_DEALTODO_SUCCESS:
					progressBar.setVisibility(View.GONE);
					weixinTodo.setClickable(true);
					hereOperView.setVisibility(View.GONE);
					hereView.setVisibility(View.GONE);
					Toast.makeText(
							PlaceDetailActivity.this,
							strDealTodo,
							Toast.LENGTH_SHORT).show();
					break;
				// Sent by the visitor download thread after every visitor bitmap has been set.
				case MESSAGE_FLUSH_FRIENDS_PORTRAIT:
					refreshFriendsPortrait(vistorVector);
					break;
				// The spinner over the place image is hidden even when the download produced no
				// bitmap.
				case MESSAGE_FLUSH_POI_IMG:	
					if (null != picStatus&&picStatus.size()>0) {
						if (picStatus.get(0)!=null&&picStatus.get(0).getPhoto()!=null) {
							placeImg.setImageBitmap(picStatus.get(0).getPhoto());
						}
					}
					findViewById(R.id.place_detail_top_img_progress).setVisibility(View.GONE);
					break;
				}
			}
		};
	}

	/**
	 * 发送消息给handler
	 * 
	 * @param messageCode
	 */
	private void sendLocalMessage(int messageCode) {
		// Every worker thread reports through this method, so results reach the UI thread in the
		// order they were posted.
		Message message = new Message();
		message.what = messageCode;
		handler.sendMessage(message);

	}

	/**
	 * String.valueOf turns null into "null" before encoding.
	 */
	private static String encodeQueryValue(String value) {
		String text = String.valueOf(value);
		try {
			// UTF-8 form encoding, so "a b" becomes "a+b"; if the charset is reported as
			// unsupported, the raw text is used.
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	private void sendDataRequest() {
		// One request returns every section of the page at once; photo_count=2 limits the photos
		// returned.
		String url = "http://api.placeservice.example:" + INFO.HOST_PORT + "/api/poi/show.xml?id=" + encodeQueryValue(poiID)
				+ "&poi=true&tips_count=true&visitors_count=true&todo=true&visitors=true&visitor_friend=true&coupon=true&tip=true&owners=true&tag=true&explore=true&photo=true&photo_count=2";

		// The blocking fetch runs off the UI thread; the boolean result of getPlaceDetailData is
		// discarded here.
		new Thread() {
			public void run() {
				getPlaceDetailData(url);
			};
		}.start();
	}

	/**
	 * 获取Poi页面数据
	 * 
	 * @param url
	 * @return
	 */
	private boolean getPlaceDetailData(String url) {
		// A new PoiShow replaces the previous one, so values from an earlier load do not leak into
		// the new parse.
		boolean result = false;
		poiShow = new PoiShow();

		// The GET fills poiShow in place; an error object on it marks a failed load.
		Network.getNetwork(PlaceDetailActivity.this).httpGetUpdate(url,poiShow);
		if (poiShow.getError() != null) {
			responseString = poiShow.getError().getErrorMessage();
			sendLocalMessage(MESSAGE_GET_ERROR);
			//error
		} else {
			// 处理地点信息
			result = true;
			// Each owner's avatar is fetched on its own thread and stored on the static owners
			// list, and no message is posted when it finishes.
			if (poiShow.getPoiOwners() != null) {
				ownersVec = poiShow.getPoiOwners().getUserConcisees();
			// flush talk portrait
				if (ownersVec != null) {

					for ( int i = 0; i < ownersVec.size(); i++) {
						// A final copy of the index is needed for the anonymous thread to capture
						// it.
						final int tempuc = i;
						Thread xthread = new Thread() {
							public void run() {
									UserConcise owner = PlaceDetailActivity.ownersVec.get(tempuc);
									owner.setProfile_image(getPicture(
											PlaceDetailActivity.ownersVec.get(tempuc).getProfile_image_url(),
											1, null));
							}
						};
						xthread.start();
					}
				}

			}
				
			// The coupon list is kept in the public static couponVec.
			couponVec = poiShow.getCoupons();
			if (couponVec != null) {
				couponTemp = couponVec.getCoupons();
			}

			// A reply without a place object leaves the previous field values in place.
			Poi poi = poiShow.getPoi();
			if (null != poi) {
				poiName = poi.getName();
				 poiNameStr = poi.getName(); 
				 poiPhone = poi.getPhone(); 
				 cityString = poi.getCity(); 
				 poiAddressStr = poi.getAddress(); 
				 categoryName= poi.getCategory_name(); 
				 categroy_id= poi.getCategory_id(); 
				 classify=  poi.getClassify(); 
				 categoryImgUrl = poi.getCategory_image_url();  
				 isFavorited = poi.isFavorited(); 
				 hasExtendIcon = poi.getExtend_icon(); 
				 star = poi.getStar(); 
				 favorties = poi.getFavorities(); 
				 // From here on poiID is the server's id, which later requests and intents use.
				 poiID = poi.getId(); 
				 couponContent = poi.getCoupon_content();
				 placeLat = poi.getLat();
				 placeLon = poi.getLon();
				 poiIDtoTodo = poi.getId();
				 poiNametoTodo = poi.getName();
			}
			// tipVector changes only when the reply contains tip statuses, so an empty reply keeps
			// the tips from the earlier load.
			Statuses tipStatues =  poiShow.getTips();
			if (null != tipStatues) {
				if (null != tipStatues.getStatuses()) {
					tipVector = tipStatues.getStatuses();
				}
			}
			
			if(poiShow.getTodocount()!=null){
				meTodoFlag = poiShow.getTodocount().getMe();
			}
			
			Statuses myTodos = poiShow.getMytodo();
			strMyTodo = "";
			todoId = "";
			if(myTodos != null ){			
				Vector<Status> myTodoVector = myTodos.getStatuses();
				if (myTodoVector != null && myTodoVector.size()>0) {
					Status myTodo = myTodoVector.get(0);
					strMyTodo = SomeUtil.getTimeOffset(myTodo.getCreate_at());
					todoId = myTodo.getId();
				}
			}	
			
			// Text data is bound first; the avatar and photo threads below update their images
			// once the downloads finish.
			sendLocalMessage(MESSAGE_BIND_DATA);
			
			// 点评作者头像刷新
			new Thread() {
				public void run() {
					if (tipVector == null || tipVector.size() < 0) {
						return;
					}

						// Covers every tip, since first is 0 and count is the list size, then asks
						// the handler to rebuild the rows.
						addPhoto(tipVector, 0, tipVector.size());
						sendMessage(MESSAGE_FLUSH_TIPS_IMAGE, null);
				};
			}.start();
			
			// 获取图片
			Thread xthread6 = new Thread() {
				public void run() {
					// picStatus is assigned on this thread and is also read by the share action
					// and the image handler.
					if (poiShow.getPhotos() != null) {
						picStatus = poiShow.getPhotos().getStatuses();
						
						if (picStatus!=null&&picStatus.size() > 0) {
							// The spinner belongs to the view hierarchy, so it is shown through
							// runOnUiThread, not from this thread.
							runOnUiThread(new Runnable() {
								public void run() {
									findViewById(R.id.place_detail_top_img_progress).setVisibility(View.VISIBLE);
								}
							});
							// The downloaded bitmap is stored on the first photo status, where the
							// handler and the share action read it.
							picStatus.get(0).setPhoto(getPicture(picStatus.get(0).getPhoto_url(),4, picStatus.get(0)));
							sendLocalMessage(MESSAGE_FLUSH_POI_IMG);
					}
					}
					// Set after the download attempt or when there are no photos, and only after
					// that may the share tab send.
					ifCanGotToWeixin = true;
				};
			};
			xthread6.start();
			
		
		}
		return result;
	}

	/**
	 * 设置地点详情页信息
	 */
	private void setPlaceInfoData() {
		// The title uses the server name, which is null if the reply had no place object.
		titleTxtView.setText(poiName);

		// 类别图标
		if (poiShow != null) {
			if (poiShow.getPoi() != null) {
				if (poiShow.getPoi().getCategory_image() != null) {
					placeImg.setImageBitmap(poiShow.getPoi().getCategory_image());
				}
			}
		}

		// 处理地址
		placeAddressName.setText((poiAddressStr));

		// 处理星级
		if (star != null && !"".equals(star)) {
			// The star value runs from 0 to 10 in half-star steps: image k is full at 2k or more,
			// half at 2k−1, and empty below that. For 7 the images are full, full, full, half,
			// empty.
			int starCount = Integer.parseInt(star);
			if (starCount != 0) {
				hotStarImgView1.setImageResource(starCount >= 2 ? R.drawable.hot_star_full : starCount == 1 ? R.drawable.hot_star_half: R.drawable.hot_star_empty);
				hotStarImgView2.setImageResource(starCount >= 4 ? R.drawable.hot_star_full : starCount == 3 ? R.drawable.hot_star_half: R.drawable.hot_star_empty);
				hotStarImgView3.setImageResource(starCount >= 6 ? R.drawable.hot_star_full : starCount == 5 ? R.drawable.hot_star_half: R.drawable.hot_star_empty);
				hotStarImgView4.setImageResource(starCount >= 8 ? R.drawable.hot_star_full : starCount == 7 ? R.drawable.hot_star_half: R.drawable.hot_star_empty);
				hotStarImgView5.setImageResource(starCount >= 10 ? R.drawable.hot_star_full : starCount == 9 ? R.drawable.hot_star_half: R.drawable.hot_star_empty);
			}
		}

		// 处理喜欢数目
		if (favorties == null || "".equals(favorties)) {
			// An absent count becomes "0", so the favorite handlers can parse it as a number.
			favorties = "0";
		}
		likeCount.setText(favorties);

	}

	/**
	 * 设置朋友头像部分
	 * 
	 * @param poiShow
	 */
	private void setFrientPortraitData(PoiShow poiShow) {
		// Shows "N人来过"; the fifth avatar is hidden when N is 100 or more and stays visible when N
		// does not parse.
		if(poiShow.getVcount()!=null){
			String count = poiShow.getVcount().getFriend();
			visitorCountTxtView.setText(count+"人来过");
			try {
				visitorImg5.setVisibility(Integer.parseInt(count)>=100?View.GONE:View.VISIBLE);
			} catch (NumberFormatException e) {
				visitorImg5.setVisibility(View.VISIBLE);
			}
		}
		
		// A visitor object with an empty list still switches to the "no visitors" view in the
		// inner else branch.
		UserConcises friends = poiShow.getVisitors();
		if (null != friends) {
			noVisitorPortraitView.setVisibility(View.GONE);
			visitorPortraitView.setVisibility(View.VISIBLE);
			vistorVector = friends.getUserConcisees();
				if (vistorVector != null && vistorVector.size() > 0) {
					// Every visitor bitmap is downloaded on one thread, followed by a single
					// refresh message; refreshFriendsPortrait then shows at most five.
					Thread xth = new Thread() {
						public void run() {
							for (UserConcise visitor : vistorVector) {
								if(visitor!=null){
									visitor.setProfile_image(getPicture(visitor.getProfile_image_url(),4,null));
								}
							}
							sendLocalMessage(MESSAGE_FLUSH_FRIENDS_PORTRAIT);
						};
					};
					xth.start();

				} else {
					visitorPortraitView.setVisibility(View.GONE);
					noVisitorPortraitView.setVisibility(View.VISIBLE);
				}

		} else {
			visitorPortraitView.setVisibility(View.GONE);
			noVisitorPortraitView.setVisibility(View.VISIBLE);

		}
	}
	
	
	/**
	 * 设置优惠券信息<br>
	 */
	private void setCouponData() {
		// Coupon strip visibility follows only the place's extend-icon flag.
		if(hasExtendIcon){
			//显示
			couponView.setVisibility(View.VISIBLE);
			
		}else{
			//消失
			couponView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置Todo划过区域部分
	 */
	private void setTodoComponentsData() {
		// Only "1" shows the strip, with strMyTodo, already a relative time, passed through
		// getTimeOffset3 for display.
		if (meTodoFlag != null && !"".equals(meTodoFlag) && "1".equals(meTodoFlag)) {
			// 显示我要去的状态
			 hereView.setVisibility(View.VISIBLE);
			hereText.setText("我" + SomeUtil.getTimeOffset3(strMyTodo) + "想去这儿");
		} else {
			// 不显示
			hereView.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置Tips列表头部信息
	 * 
	 * @param poiShow
	 */
	private void setTipsListTitleData(PoiShow poiShow) {	

		// Null, empty and "0" counts all become "0"; when tipscount itself is null the title keeps
		// its previous state.
		if (poiShow != null && poiShow.getTipscount()!= null) {
			TipsCount tipscount = poiShow.getTipscount();
			String friendTipCount ;
			String allTipsCount ;
			if( tipscount.getFriend()!= null &&!"".equals(tipscount.getFriend())&&!"0".equals(tipscount.getFriend())){
				friendTipCount = tipscount.getFriend();
			}else{
				friendTipCount = "0";			
			}
			
			if( tipscount.getTotal()!= null &&!"".equals(tipscount.getTotal())&&!"0".equals(tipscount.getTotal())){
				allTipsCount = tipscount.getTotal();			
			}else{
				allTipsCount = "0";		
			}
			StringBuffer sbuf =new StringBuffer();
			// Total "43" and friends "10" give "点评 (共43条,10条来自好友)"; friends "0" gives "点评 (共43条)";
			// total "0" hides the title.
			if(!"0".equals(allTipsCount)){
				
				//"共43条，10条来自好友"
				sbuf.append("共"+allTipsCount+"条");
				if(!"0".equals(friendTipCount)){
					sbuf.append(","+friendTipCount+"条来自好友");
				}
				tipsTitleTxtView.setText("点评 ("+sbuf.toString()+")");
				tipsTitleTxtView.setVisibility(View.VISIBLE);
			}else{
				tipsTitleTxtView.setVisibility(View.GONE);
			}
		} 

	}

	/**
	 * 设置poi详情下方Tip列表的数据<br>
	 * 
	 */
	private void setTipsListData(Vector<Status> nextpageVector) {
		// A null or empty vector hides the whole tip section, which MESSAGE_BIND_DATA then reads
		// to show the empty view.
		if (nextpageVector != null && nextpageVector.size() > 0) {
			tipsLayoutView.setVisibility(View.VISIBLE);
			// 先删除原有的view
			removeTipsListChildView();
			// Ten or more tips show exactly the first ten, then a divider and the "more" bar; 12
			// tips give 10 rows plus the bar.
			if (nextpageVector.size() >= 10) {
				nextPageBar.setVisibility(View.VISIBLE);
				nextpageProgres.setVisibility(ProgressBar.INVISIBLE);
					nextBarTxtView.setText(R.string.nextpage);
				
				// 加载10个点评数据
				tipsAdapter.setData(nextpageVector);
				// Each row is a new view from the adapter, with its preview image hidden and a
				// click listener bound to that row's status.
				for (int i = 0; i < 10; i++) {
					View childView = tipsAdapter.getView(i, null, null);
					tipsLayoutView.addView(childView);
					// 隐藏预览图
					childView.findViewById(R.id.preview_image).setVisibility(
							View.GONE);
					childView.setOnClickListener(new TipsClickListener(
							(Status) tipsAdapter.getItem(i)));
				}
				// 下一页 提示
				tipsLayoutView.addView(getLayoutInflater().inflate(
						R.layout.divider_no_shadow, null));
				// nextPageBar can only have one parent; the removeViews call at the start detaches
				// it, so it can be added again on every rebuild.
				tipsLayoutView.addView(nextPageBar);
			} else {
				// 小于10个点评
				tipsAdapter.setData(nextpageVector);
				// Fewer than ten tips are all shown, with no divider and no "more" bar.
				for (int i = 0; i < nextpageVector.size(); i++) {
					View childView = tipsAdapter.getView(i, null, null);
					tipsLayoutView.addView(childView);
					// 隐藏预览图
					childView.findViewById(R.id.preview_image).setVisibility(
							View.GONE);
					childView.setOnClickListener(new TipsClickListener(
							(Status) tipsAdapter.getItem(i)));
				}
			}
		} else {
			// 没有数据的时候
			tipsLayoutView.setVisibility(View.GONE);

		}
	}

	/**
	 * 设置底部TAB的状态数据
	 */
	private void setBottomTabStateData() {

		// 处理是否已收藏
		if (isFavorited) {
			// The label names the action the next tap will take, so a favorited place shows the
			// remove text.
			tabFavorTxt.setText("不喜欢");
		} else {
			tabFavorTxt.setText("喜欢");
		}

		// 处理电话图标
		boolean hasCallNumber = false;
		// The call tab's icon reflects whether a number exists; callTabClickAction makes the same
		// check before dialing.
		if (poiPhone != null && !poiPhone.equals("")) {
			hasCallNumber = true;
		}
		if(hasCallNumber){
			tabCallImg.setImageResource(R.drawable.place_detail_tab_call_n);
		}else{
			tabCallImg.setImageResource(R.drawable.place_detail_tab_call_s);
		}

	}

	/**
	 * 处理Todo状态
	 * 
	 * @param dealvalue
	 */
	private void dealTodo(String todoId,String dealvalue) {
		// Runs on the caller's worker thread; dealvalue is "beenhere" or "nottodo" in the calls
		// shown.
		String url = "http://api.placeservice.example:" + INFO.HOST_PORT
				+ "/api/poi/dealtodo.xml";
		MessageBase dealedMessage = new MessageBase();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		nameValuePairs.add(new BasicNameValuePair("id",todoId));
		nameValuePairs.add(new BasicNameValuePair("dealing", dealvalue));

		Network.getNetwork(PlaceDetailActivity.this).httpPostUpdate(url, nameValuePairs, dealedMessage);

		// 返回结果判定
		if (dealedMessage.getError() != null) {
			// An error, a non-empty message and any other reply lead to three different results;
			// the last falls back to a fixed failure text.
			responseString = dealedMessage.getError().getErrorMessage();
			sendLocalMessage(MESSAGE_GET_ERROR);
		} else if (dealedMessage.getMessage() != null
				&& !"".equals(dealedMessage.getMessage())) {

			strDealTodo = dealedMessage.getMessage();
			sendLocalMessage(MESSAGE_DEALTODO_SUCCESS);
		} else {
			// 异常返回
			responseString = "发表不想去失败";
			sendLocalMessage(MESSAGE_GET_ERROR);
		}
	}

	/**
	 * 封装了收藏操作
	 * 
	 * @param url
	 * @param nameValuePairs
	 */
	private void collectAction(String url, ArrayList<NameValuePair> nameValuePairs) {
		// The reply is parsed into the same poiShow the page was loaded from, so a new one is made
		// only if no load has happened yet.
		if (poiShow == null) {
			poiShow = new PoiShow();
		}
		Network.getNetwork(PlaceDetailActivity.this).httpPostUpdate(url,nameValuePairs, poiShow);
		// The error code and message are joined with no separator here and with a space in
		// unCollectAction.
		if (poiShow.getError() != null) {
			responseString = poiShow.getError().getErrorCode() + poiShow.getError().getErrorMessage();
			sendLocalMessage(MESSAGE_GET_ERROR);
		} else {
			// The loaded place object is marked favorited to match the server, and the handler
			// then updates the label and count.
			poiShow.getPoi().setFavorited(true);
			responseString = getString(R.string.operaOK);
			sendLocalMessage(MESSAGE_COLLECTION_SUCCESS);
		}
	}

	/**
	 * 封装了取消收藏操作
	 * 
	 * @param url
	 * @param nameValuePairs
	 */
	private void unCollectAction(String url, ArrayList<NameValuePair> nameValuePairs) {
		// Same flow as collectAction, posting to the destroy endpoint and clearing the favorited
		// flag on success.
		if (poiShow == null) {
			poiShow = new PoiShow();
		}
		Network.getNetwork(PlaceDetailActivity.this).httpPostUpdate(url,
				nameValuePairs, poiShow);

		if (poiShow.getError() != null) {
			responseString = poiShow.getError().getErrorCode()+" "+poiShow.getError().getErrorMessage();
			sendLocalMessage(MESSAGE_GET_ERROR);
		} else {
			poiShow.getPoi().setFavorited(false);
			responseString = getString(R.string.undo_ok);
			sendLocalMessage(MESSAGE_RMCOLLECTION_SUCCESS);
		}
	}

	/**
	 * 弹出对话框
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by showDialog for each id; DIALOG_CALL reads phoneNumbers as it stands when the
		// dialog is first built.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_REPORT:
			dialog = buildDialogReport(PlaceDetailActivity.this);
			break;
		case DIALOG_CALL:
			dialog = buildDialogCall();
		}
		return dialog;
	}

	/**
	 * 建立拨打电话选择对话框
	 * 
	 * @return AlertDialog 电话选择对话框
	 */
	private Dialog buildDialogCall() {
		// The list shows the split numbers as they are, and the selected index is dialed with
		// ACTION_DIAL.
		final CharSequence[] items = phoneNumbers;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				PlaceDetailActivity.this);
		builder.setTitle("请选择电话号码");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + String.valueOf(items[item])));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(callIntent);
			}
		});
		AlertDialog alert = builder.create();
		return alert;
	}

	/**
	 * 建立修改地点内容对话框
	 * 
	 * @param context
	 * @return AlertDialog 修改地点内容对话框
	 */
	private Dialog buildDialogReport(Context context) {
		// The radio buttons are read when the positive button is pressed, not when the dialog is
		// built.
		final View textEntryView = LayoutInflater.from(PlaceDetailActivity.this).inflate(R.layout.place_report, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.placedetail_report);
		builder.setView(textEntryView);
		builder.setPositiveButton(R.string.correcting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				RadioButton radioButtonUnConformity = (RadioButton) textEntryView.findViewById(R.id.report_rb_unconformity);
				RadioButton radioButtonClosedown = (RadioButton) textEntryView.findViewById(R.id.report_rb_closedown);
				RadioButton radioButtonRepetitive = (RadioButton) textEntryView.findViewById(R.id.report_rb_repetitive);
				RadioButton radioButtonOther = (RadioButton) textEntryView.findViewById(R.id.report_rb_other);

				// Three choices post a report with reason "incorrect", "closedown" or "duplicate";
				// only "incorrect" also sends enabled=true.
				if (radioButtonUnConformity.isChecked()) {
					String reason = "incorrect";
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("id", poiID));
					nameValuePairs.add(new BasicNameValuePair("reason", reason));
					nameValuePairs.add(new BasicNameValuePair("enabled", "true"));

					String url = "http://api.placeservice.example:" + INFO.HOST_PORT + "/api/poi/report.xml";
					reportAction(url, nameValuePairs);
				} else if (radioButtonClosedown.isChecked()) {
					// Closed-down and duplicate reports send only the id and the reason.
					String reason = "closedown";
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("id", poiID));
					nameValuePairs.add(new BasicNameValuePair("reason", reason));

					String url = "http://api.placeservice.example:" + INFO.HOST_PORT + "/api/poi/report.xml";
					reportAction(url, nameValuePairs);
				} else if (radioButtonRepetitive.isChecked()) {
					String reason = "duplicate";
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("id", poiID));
					nameValuePairs.add(new BasicNameValuePair("reason", reason));

					String url = "http://api.placeservice.example:" + INFO.HOST_PORT + "/api/poi/report.xml";
					reportAction(url, nameValuePairs);
				} else if (radioButtonOther.isChecked()) {
					// "Other" sends no request; it opens a separate screen with the current place
					// values, and null phone, city or category become "".
					Intent intent = new Intent(PlaceDetailActivity.this,ReportOtherActivity.class);
					intent.putExtra("com.quarivio.client.kaikai.From", "PlaceDetailActivity");
					intent.putExtra("com.quarivio.client.kaikai.poiid", poiID);
					intent.putExtra("com.quarivio.client.kaikai.poiname", poiNameStr);
					intent.putExtra("com.quarivio.client.kaikai.phone", poiPhone== null ? "" : poiPhone);
					intent.putExtra("com.quarivio.client.kaikai.city", cityString== null ? "" : cityString);
					intent.putExtra("com.quarivio.client.kaikai.categoryname", categoryName== null ? "" : categoryName);
					intent.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddressStr);
					startActivity(intent);
					setActivityAnimation(R.anim.in_from_down,R.anim.out_to_up);
				}
			}
		});
		// Cancel only closes the dialog.
		builder.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// 用户不对poi进行修改 啥也不干

			}
		});
		return builder.create();
	}

	/**
	 * 地点报错操作
	 */
	private void reportAction(final String url,
			final ArrayList<NameValuePair> nameValuePairs) {
		// The POST runs on a new thread, and errors come back through the handler.
		new Thread() {
			public void run() {
				PoiReport poiReport = new PoiReport();
				// The reply fills poiReport; arrowUpdate "true" means the server allows direct
				// editing.
				Network.getNetwork(PlaceDetailActivity.this).httpPostUpdate(url,nameValuePairs, poiReport);
				if (poiReport.getError() != null) {
					responseString = poiReport.getError().getErrorMessage();
					sendLocalMessage(MESSAGE_GET_ERROR);
				} else if (poiReport.getArrowUpdate() != null
						&& "true".equals(poiReport.getArrowUpdate())) {
					// 后台验证了，开始修改操作
					Intent intentTo = new Intent(PlaceDetailActivity.this,
							PlaceUpdateNoMapActivity.class);
					// The update screen is started from this worker thread with the current
					// values, including category id and classify.
					intentTo.putExtra("com.quarivio.client.kaikai.poiid",poiID);  
					intentTo.putExtra("com.quarivio.client.kaikai.poiname", poiNameStr);  
					intentTo.putExtra("com.quarivio.client.kaikai.phone",
							poiPhone == null ? "" : poiPhone);  
					intentTo.putExtra("com.quarivio.client.kaikai.city",
							cityString == null ? "" : cityString);  
					intentTo.putExtra("com.quarivio.client.kaikai.categoryname",
							categoryName == null ? "" : categoryName);  
					intentTo.putExtra("com.quarivio.client.kaikai.poiAddress", poiAddressStr);  
					intentTo.putExtra(
							"com.quarivio.client.kaikai.categoryStr",
							categroy_id == null ? "" : categroy_id); 
					intentTo.putExtra(
							"com.quarivio.client.kaikai.classifyStr",
							classify == null ? "" : classify);  
					startActivity(intentTo);

				} else {
					// Neither an error nor edit permission: the server's message is shown through
					// the error path.
					responseString = poiReport.getMessage();
					sendLocalMessage(MESSAGE_GET_ERROR);
				}
			};
		}.start();

	}

	/**
	 * 刷新最近访问的头像
	 * 
	 * @param friendUsers
	 */
	private void refreshFriendsPortrait(Vector<UserConcise> friendUsers) {
		// Visitors 0 to 4 map to the five avatar slots, later entries are ignored, and a missing
		// bitmap shows the default head icon.
		if (friendUsers != null && friendUsers.size() > 0) {
			for (int i = 0; i < friendUsers.size(); i++) {
				UserConcise userconcise = friendUsers.get(i);
				if (userconcise != null) {
					if (i == 0) {
						if (userconcise.getProfile_image() == null) {
							visitorImg1
									.setImageResource(R.drawable.head_icon);
						} else {
							visitorImg1.setImageBitmap(userconcise
									.getProfile_image());
						}
					} else if (i == 1) {
						if (userconcise.getProfile_image() == null) {
							visitorImg2
									.setImageResource(R.drawable.head_icon);
						} else {
							visitorImg2.setImageBitmap(userconcise
									.getProfile_image());
						}
					} else if (i == 2) {
						if (userconcise.getProfile_image() == null) {
							visitorImg3
									.setImageResource(R.drawable.head_icon);
						} else {
							visitorImg3.setImageBitmap(userconcise
									.getProfile_image());
						}
					} else if (i == 3) {
						if (userconcise.getProfile_image() == null) {
							visitorImg4
									.setImageResource(R.drawable.head_icon);
						} else {
							visitorImg4.setImageBitmap(userconcise
									.getProfile_image());
						}
					} else if (i == 4) {
						if (userconcise.getProfile_image() == null) {
							visitorImg5
									.setImageResource(R.drawable.head_icon);
						} else {
							visitorImg5.setImageBitmap(userconcise
									.getProfile_image());
						}
					}
				}
			}
		}
	}

	/**
	 * @param menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only the refresh item is added.
		menu.add(0, MENU_REFRESH, 0, R.string.reflash).setIcon(R.drawable.refresh_menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_EXIT:

			// Clears the notification whose id is R.layout.about before exit() runs.
			NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationmanager.cancel(R.layout.about);
			exit();
			break;

		case MENU_REFRESH:
			// Refresh shows the spinner but leaves the current content visible while the new data
			// loads.
			progressBar.setVisibility(ProgressBar.VISIBLE);
			sendDataRequest();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 移除除了第一个之外的所有子节点
	 */
	private void removeTipsListChildView() {
		// Index 0 is the tips title, which stays; with 13 children removeViews(1, 12) clears every
		// row, the divider and the "more" bar.
		int childCount = tipsLayoutView.getChildCount();
		if (childCount > 1) {
			// 移除除了第一个的所有子节点
			tipsLayoutView.removeViews(1, childCount - 1);
		}
	}

	/**
	 * 
	 * 从下标first开始，添加3个前 pageSize 3后 的数据 的头像 如果起始下标first-face 小于0，那么设置initface=0;
	 * 如果firstIndex+visibleCount+face进行赋值 如果finalIndex大于总数 设置finalIndex等于总数
	 * （注意面对list.size()小于initFace 和finalIndex小于face的情况进行安全性处理）
	 * 
	 * @param statusneedAdd
	 * @param first
	 * @param count
	 */
	@Override
	public void addPhoto(Vector<? extends StatusConcise> statusneedAdd, int first,
			int count) {

		// The window runs from three before first to three past first + count, clamped to the
		// list. For first=5, count=4 and 20 items, indices 2 to 11 are loaded.
		int initFace = first - 3;

		if (initFace < 0) {
			initFace = 0;
		}

		int maxSize = statusneedAdd.size();
		// For first=0 with count equal to a size of 8, finalIndex is 11 and is clamped to 8.
		int finalIndex = first + count + 3;

		if (finalIndex > maxSize) {
			finalIndex = maxSize;
		}

		// Each index is checked against the current size again, since the list may shrink while
		// the loop runs.
		for (int i = initFace; i < finalIndex; i++) {
			// 防止运行修改集合大小进行的安全性处理
			if (i < statusneedAdd.size()) {
				StatusConcise statusConcise = statusneedAdd.get(i);
				//增加null处理
				if (statusConcise.getId() != null) {
					// Only statuses with an id are handled, and a user who already has a bitmap or
					// lacks a URL is skipped, so repeated calls do not download again.
					UserConcise userConcise = statusConcise.getUser_concise();
					if (userConcise != null && userConcise.getProfile_image() == null) {
						String imgurl = userConcise.getProfile_image_url();
						if (imgurl != null) {
							userConcise.setProfile_image(getPicture(imgurl,
									0, null));
						}
					}
				}
			}
		}
	}

	/**
	 * 地点详情页Tips条目 点击事件监听器 <br>
	 * 点中后跳转到点评详情
	 */
	private class TipsClickListener implements View.OnClickListener {
		/**
		 * The status is captured when the row is built, so a click opens that tip even if
		 * tipVector is replaced later.
		 */
		private Status status;

		/**
		 * 构造函数，传入点评信息用于条目点击时传给详情页
		 * 
		 * @param s
		 */
		public TipsClickListener(Status s) {
			status = s;
		}

		@Override
		public void onClick(View v) {
			if (null != status) {
				// Each field defaults to an empty string when the status has no user, place or
				// source object.
				int category = status.getCategory();
				String nickName = "";
				String nickImgUrl = "";
				String userIDStr = "";
				if (status.getUser_concise() != null) {
					nickName = status.getUser_concise().getScreen_name();
					nickImgUrl = status.getUser_concise().getProfile_image_url();
					userIDStr = status.getUser_concise().getId();
				}
				String tipsPoiName = "";
				if (status.getPoi_concise() != null) {
					tipsPoiName = status.getPoi_concise().getName();
				}
				String statusid = status.getId();
				String content = status.getText();
				String createTime = status.getCreate_at();
				String time = SomeUtil.getTimeOffset(createTime);
				String photo_Url = status.getPhoto_url();
				// Passed on as the text "true" or "false" because the intent builders take
				// strings.
				String isReplyStr = status.isReply() ? "true" : "false";
				String replyPhotoUrl = null;
				String From_UseridStr = "";
				if (status.getStatusFrom() != null) {
					From_UseridStr = status.getStatusFrom().getId();
				}

				// A reply's original photo URL is passed only for replies that include the
				// replied-to status; otherwise it stays null.
				if (status.isReply() && status.getIn_reply() != null) {
					replyPhotoUrl = status.getIn_reply().getPhoto_url();
				}
				// Category 3 is the only case that passes from "comment" to the status detail
				// screen.
				String from = status.getCategory() == 3 ? "comment" : "";

				// Category 1 opens the tip detail screen, categories 0, 2 and 3 open the status
				// detail screen, and any other category or a null id does nothing.
				switch (category) {
				case 1:
					if (statusid != null) {
						// TipDetail render
						Intent intent = IntentUtil
								.newToTipDetailWithCommentActivityIntent(
										PlaceDetailActivity.this, statusid,
										nickName, tipsPoiName, content,
										nickImgUrl, time, photo_Url, isReplyStr,
										userIDStr, replyPhotoUrl, From_UseridStr);
						startActivity(intent);
					}
					break;
				case 0:
				case 2:
				case 3:
					if (statusid != null) {
						// StatusDetail render
						Intent intent = IntentUtil
								.newToStatusDetailWithCommentActivityIntent(
										PlaceDetailActivity.this, statusid,
										nickName, tipsPoiName, content,
										nickImgUrl, time, photo_Url, isReplyStr,
										userIDStr, replyPhotoUrl,
										From_UseridStr, from);
						startActivity(intent);
					}
					break;

				}

			}
		}
	}

}
