/*
 * Lets the user compose and post a status ("shout") or a place tip, optionally with a photo, a
 * place, @-mentions, a visibility choice and third-party sync, or repost a third-party post.
 * onCreate reads the intent extras, wires every view and picks the mode. Photos come from the
 * system camera, the in-app CameraActivity, a content picker or an incoming share; they are
 * size-processed and, from API level 8 up, cached and handed to CropActivity, returning through
 * onResume and resume(). Sending runs on a worker thread that posts message codes to the UI-thread
 * handler, which updates dialogs and finishes the screen. Static fields carry state across
 * instances and screens, and an unsent draft can be saved to preferences and a file and restored
 * on the next plain open.
 */
package com.quarivio.client.kaikai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.activity.CameraActivity;
import com.quarivio.client.kaikai.biz.PoiCheckin2;
import com.quarivio.client.kaikai.biz.StatusRepost;
import com.quarivio.client.kaikai.biz.StatusUpdate;
import com.quarivio.client.kaikai.biz.UserCollections;
import com.quarivio.client.kaikai.common.WordsCountWatcher;
import com.quarivio.client.kaikai.rec.SoundControlRecongnizeListener;
import com.quarivio.client.kaikai.util.BitmapUtil;
import com.quarivio.client.kaikai.util.CameraStorageUtil;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.SNS;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The handler field, sendMessage, setActivityAnimation and changeHashMap are used here without
 * being declared in this class, so they come from the superclass chain.
 */
public class ShoutAcivity extends BaseActivity {

	TextView operateInfoV;

	CheckBox tipingOrNot;

	// 放照片的图片框和@好友图标
	private ImageView potoImageView, atOrNotImg;
	ImageView syncToThirdPartyV;

	// 放照片
	View cameraImageView;

	// 所有分享动作的view
	private View rootview;
	// 公开或私密的复选框
	CheckBox publicOrNotV;
	// 输入内容
	EditText statusContentV;
	// 发送
	private View btnSubmmit;
	// 返回
	private View btnBack;
	// 同时发到Kai
	ImageView becomeKai;
	// 同时同步到
	private CheckBox syntoAll;

	// 语音输入按钮
	private View SoundControl;

	// 是否带上地点
	public static boolean addPlace = true;

	// onResume时是否刷新地点
	public static boolean refresh = false;

	// onResume时用来刷新的POIID
	public static String newpoiID = "";
	/**
	 * Works together with newpoiID and refresh: when refresh is true, onResume copies newpoiID
	 * into poiID and param_poi_id and shows this name in the place label, then clears refresh so
	 * the copy happens only once.
	 */
	public static String newpoiName = "";

	// onResume时从哪里回来，决定如何处理图片
	public static int RESUME_FROM_WHICH = 0;

	private static StringBuffer sbbuf = new StringBuffer();
	static String photoLogPath = Environment.getExternalStorageDirectory() + "/photoLog8_6.txt";

	private Animation inAnim;
	private Animation outAnim;
	private PoiCheckin2 poiCheckin;

	// 进度条
	private ProgressDialog progressDlg;
	// 顶栏进度条
	private ProgressBar progressbar;

	// 去Addlocation页面
	private View goNearbyPlace;

	// 这条shout的at朋友的名字
	static String at;
	// @好友按钮
	private View atOrNotV;

	// 标题
	private TextView titleTxtVie;

	// 取消地点
	private View removePOIName;

	// 图片数据
	private byte[] potoData;

	// 当前显示的图片
	private Bitmap updatePhotoBitmap;

	// 公开发送和私密发送的提示语
	private String forPublic;
	private String forPrivate;

	// 分享自系统的地址
	private Uri shareUri = null;
	// 分享自系统的文本
	private String shareText = null;

	// 转发去Kai
	String to_kai = "false";

	// 开凯的随拍的相机和系统的相机的方式：0：使用系统的，1：使用开凯的
	private int startCameraType = 0;

	// 选取拍摄图片后的属性
	// 来源
	// 从“相机”来的
	private static final int STARTFORRESULT_TAKEPHOTO = 0;
	// 从“手机本地图”来的
	private static final int STARTFORRESULT_UPDATEHOTO = 1;
	// 开凯的拍照
	private static final int STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY = 2;

	// 图片过大
	private static final int PHOTO_TOOBIG = 8;
	// 系统相机拍照的输出文件
	static private Uri outputFileUri;

	// 消息
	// 1.内容为空
	// 2.请求出错
	// 3.发送成功
	// 4.显示等待框
	// 5.显示恢复的图片
	// 6.旋转图片90度
	// 7.设置默认地点
	// 8.图片过大
	private static final int MESSAGE_NODATA = 1;
	/**
	 * Posted by worker threads right after they store the server's error text in message; the
	 * handler shows that text in an alert, but only while alive is true.
	 */
	private static final int MESSAGE_NETERR = 2;
	private static final int MESSAGE_SUCCESS = 3;
	private static final int SHOW_LOADING = 4;
	private static final int CLOSE_LOADING = 5;
	private static final int CLOSE_LOADING_TURN = 6;
	private static final int CLOSE_LOADING_SHOUT = 7;
	/**
	 * This is an activity request code, not a handler message, so sharing the value 4 with
	 * SHOW_LOADING causes no clash. onActivityResult has no branch for it; chosen names reach the
	 * editor through the static at field in onRestart.
	 */
	private static final int REQUEST_CODE_AT_INFO = 4;
	private static final int CHANGE_CAMERA = 9;
	/**
	 * Posted when the user leaves with unsent text or a picture; the handler then asks whether to
	 * keep the draft for next time.
	 */
	private static final int SAVE_DATA_IF = 16;
	private static final int SAVE_DATA_ERROR = 17;
	private static final int SAVE_DATA_SDCARD_ERROR = 18;
	private static final int CHANGE_CAMERA_ALERT = 19;
	private static final int NOT_LOGIN_ALERT = 20;
	private static final int DISMISS_DIALOG = 21;
	/**
	 * Used on the pre-API-8 photo path, where the worker has already decoded updatePhotoBitmap
	 * itself; the handler only binds it to the view and shows the rotate button.
	 */
	private static final int MESSAGE_BIND_DATA_TO_IMAGEVIEW = 22;

	// 后台返回的默认地点信息
	private UserCollections alertLastCheckin;
	/**
	 * Name of the user's last place from the collections request. If it is still empty when
	 * CLOSE_LOADING_SHOUT arrives, the place row is hidden and addPlace is cleared, so no poi_id
	 * is sent.
	 */
	private String lastCheckinName = "";
	// 是否已经拿到默认地点
	private boolean getlastCheckinDone = false;
	/**
	 * Text shown by the NETERR alert, the success toast and the PHOTO_TOOBIG toast. Worker threads
	 * write it immediately before posting the code, so it must be set before sendMessage is called
	 * or the handler shows stale text.
	 */
	private String message = "";
	/**
	 * Place ID from the intent; tips send it as the id parameter, while shouts send param_poi_id
	 * instead.
	 */
	private String poiID = "";

	public static final int SHOUT_ACTIVITY = 2;
	// shout的状态变量
	private String type = "";

	// shout的在地点页面带过来的参数
	private String locationName = "";
	/**
	 * Place sent as poi_id whenever addPlace is true: the intent's poiID outside shout mode, the
	 * last-place ID from getUserConcise in shout mode, or newpoiID after a refresh in onResume.
	 */
	private String param_poi_id = "";
	// shout的在地点页面带过来的参数-在分享页面代表的是被分享贴士的ID
	private String replyStatusID = "";
	// shout的回复某贴士的ID
	private String replyTipID = "";
	// 可见性：all 或 private
	private String param_visibility = "all";

	/**
	 * Set true by the send thread; cleared by the NODATA, NETERR, SUCCESS and PHOTO_TOOBIG
	 * handlers and by cancelling the send progress dialog. While it is true, send, rotate and the
	 * photo chooser are refused.
	 */
	private boolean updating = false;

	/**
	 * The running send thread, kept so that cancelling the progress dialog can interrupt it and
	 * drop the reference.
	 */
	Thread updatephotoThread;
	private ProgressDialog waitingDialog;

	/**
	 * True from onCreate until onDestroy; the NETERR handler only builds its alert while this is
	 * true, so no dialog is created for a destroyed window.
	 */
	private boolean alive = false;

	/**
	 * Rotation counter behind image_rotate. It starts at 0, meaning no rotate parameter is sent;
	 * the first rotate tap sets it to 1 and each successful rotation adds one, so a single
	 * rotation leaves it at 2.
	 */
	private int degree = 0;

	/**
	 * Guards the jump from 0 to 1 in degree so that it happens only on the first rotate tap of
	 * this instance.
	 */
	private boolean firstDegree = true;

	// 拍照的allert
	private AlertDialog getPictureAlear;

	// 同步到第三方
	private Drawable synImage;
	/**
	 * The selected (synImage) and unselected (unSynIme) sync icons, shared by the toolbar sync
	 * icon and every row of the sync dialog list.
	 */
	private Drawable unSynIme;

	/**
	 * Rotate button; shown only while a picture is displayed, and hidden again when a new pick
	 * starts or the picture is cleared.
	 */
	private View rotateAction;

	/**
	 * Chooses the photo path: from API level 8 up, a picked photo is cached under ORIGINAL_IMAGE
	 * and passed to CropActivity; below that, it is decoded and shown in place.
	 */
	private final int SDK_VERSION = Build.VERSION.SDK_INT;

	/**
	 * Reply text from the intent. When present, it is put in the editor with the cursor at the
	 * start, and the saved-draft restore is skipped.
	 */
	private String replayString = "";
	// 从第三方微博转过来的第三方的ID
	private String thirdPartIdString = "";

	/**
	 * Used only to build the editor hint; when null or empty the hint falls back to the generic
	 * third-party label.
	 */
	private String thirdPartName = "";

	// 转发自的微博的原用户的内容
	private String transmitOrigContent;

	/**
	 * Original post's content and photo URL; sent as reply_content and reply_photo_url only when
	 * reposting with to_kai on, with null sent as an empty string.
	 */
	private String transmitOrigUrl;

	// 在同步设置后跳转到同步设置页面后回来时是否要自动开始拉一次即同步设置框
	private boolean beenGotoSynSetting = false;

	/**
	 * Reads the extras, wires listeners and then picks the mode. The extras bundle is read without
	 * a null check, so the activity must be started with extras. An incoming share forces shout
	 * mode; shout mode fetches the default place in the background, while other modes use the
	 * intent's place and enable sending at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shout);

		atOrNotV = findViewById(R.id.at_friend_bg);
		atOrNotImg = (ImageView) atOrNotV.findViewById(R.id.at_friend);
		atOrNotV.setClickable(true);
		atOrNotV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ShoutAcivity.this,
						CheckinAtFriendActivity.class);
				intent.putExtra("from", "shout");
				// Tells the friend picker, as the string extra kai.ifsina, whether any bound
				// account has the one key tested in the loop; with no bound accounts it always
				// gets "false".
				if (hadBindAll != null && hadBindAll.size() > 0) {
					boolean hadSina = false;
					for (int i = 0; i < hadBindAll.size(); i++) {
						if ("sina.com".equals(hadBindAll.get(i).getKey())) {
							hadSina = true;
						}
					}
					if (hadSina) {
						intent.putExtra("kai.ifsina", "true");
					} else {
						intent.putExtra("kai.ifsina", "false");
					}
				} else {
					intent.putExtra("kai.ifsina", "false");
				}
				ShoutAcivity.this.startActivityForResult(intent,
						REQUEST_CODE_AT_INFO);

				ShoutAcivity.this.setActivityAnimation(R.anim.in_from_down,
						R.anim.out_to_up);

			}
		});

		alive = true;
		Bundle extras = getIntent().getExtras();
		// Reset on every creation because the static keeps whatever a previous instance left, for
		// example false after the remove-place button was used.
		addPlace = true;
		replyStatusID = extras
				.getString("com.quarivio.client.kaikai.statusID");
		replyTipID = extras.getString("com.quarivio.client.kaikai.tipID");
		poiID = extras.getString("com.quarivio.client.kaikai.poiID");
		type = extras.getString("com.quarivio.client.kaikai.type");
		locationName = extras.getString("com.quarivio.client.kaikai.poiName");

		// 回复时带过来的文字
		replayString = getIntent().getStringExtra(
				"com.quarivio.client.kaikai.replyContent");
		// 转发第三方微博时，第三方的ID
		thirdPartIdString = getIntent().getStringExtra(
				"com.quarivio.client.kaikai.thirdpart");
		// 转发第三方微博时，第三方的名字
		thirdPartName = getIntent().getStringExtra(
				"com.quarivio.client.kaikai.thirdpartName");
		transmitOrigContent = getIntent().getStringExtra(
				"com.quarivio.client.kaikai.origi.content");

		transmitOrigUrl = getIntent().getStringExtra(
				"com.quarivio.client.kaikai.origi.url");

		synImage = getResources().getDrawable(R.drawable.shout_syn_b);
		unSynIme = getResources().getDrawable(R.drawable.shout_syn);

		initHandler();

		shareMyLocation = getString(R.string.share_my_location);
		forPublic = getString(R.string.sendForPublic);
		forPrivate = getString(R.string.sendForPrivate);
		operateInfoV = (TextView) findViewById(R.id.operate_info);

		removePOIName = findViewById(R.id.cancel_poi_name);

		removePOIName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removing the place only works in shout mode; it hides the place row and clears
				// addPlace so no poi_id goes into the request.
				if ("shout".equals(type)) {
					findViewById(R.id.checkin_poi_layout).setVisibility(View.GONE);
					findViewById(R.id.add_place_bg).setVisibility(View.GONE);
					addPlace = false;
				}
			}
		});

		TextView wordsCountV = (TextView) findViewById(R.id.words_ct);
		statusContentV = (EditText) findViewById(R.id.shout_et);
		statusContentV.addTextChangedListener(new WordsCountWatcher(
				wordsCountV));

		// Repost mode, chosen by a non-empty third-party ID, hides the photo, sync and visibility
		// rows and shows the toggle that also posts to this service. For example, with name "X"
		// the hint reads 转发到X; with no name it uses 第三方.
		if (thirdPartIdString != null && !"".equals(thirdPartIdString)) {
			findViewById(R.id.checkin_update_pic_bg).setVisibility(View.GONE);
			findViewById(R.id.sync_to_third_party_bg).setVisibility(View.GONE);
			findViewById(R.id.public_or_not_bg).setVisibility(View.GONE);
			findViewById(R.id.become_kaikai_bg).setVisibility(View.VISIBLE);
			String tName = "第三方";
			if (thirdPartName != null && !"".equals(thirdPartName)) {
				tName = thirdPartName;
			}
			statusContentV.setHint("转发到" + tName);
		}

		// Replying to a status hides the add-place row.
		if (replyStatusID != null && !"".equals(replyStatusID)) {
			findViewById(R.id.add_place_bg).setVisibility(View.GONE);
		}

		// All three extras equal to ACTIVITYDETAIL act as a marker: they are blanked, and the
		// photo bytes and prefilled text are taken from PlaceActivityDetailActivity's static
		// getters instead.
		if (locationName != null && replyStatusID != null && replyTipID != null
				&& locationName.equals("ACTIVITYDETAIL")
				&& replyStatusID
						.equals("ACTIVITYDETAIL")
				&& replyTipID.equals("ACTIVITYDETAIL")) {
			locationName = "";
			replyStatusID = "";
			replyTipID = "";
			potoData =  PlaceActivityDetailActivity.getPhoneDate();
			statusContentV.setText(PlaceActivityDetailActivity.getShoutMessage()) ;
		}

		// Both branches hide the add-place row; shout mode additionally clears the info line.
		if ("shout".equals(type) && !"ACTIVITYDETAIL".equals(locationName)) {
			operateInfoV.setText("");
			findViewById(R.id.add_place_bg).setVisibility(View.GONE);

		} else {
			findViewById(R.id.add_place_bg).setVisibility(View.GONE);
		}

		// 返回和发送
		btnBack = findViewById(R.id.share_topbar_left_btn);
		titleTxtVie = (TextView) findViewById(R.id.share_topbar_name);
		titleTxtVie.setText("分享");
		progressbar = (ProgressBar) findViewById(R.id.share_topbar_progress);
		progressbar.setVisibility(View.GONE);
		btnSubmmit = findViewById(R.id.share_topbar_right_btn);
		((ImageView) findViewById(R.id.share_topbar_right_im))
				.setBackgroundResource(R.drawable.share_btn_submmit);
		// 跳转到地点的按钮
		goNearbyPlace = findViewById(R.id.go_poi_frame);

		tipingOrNot = (CheckBox) findViewById(R.id.add_place);
		// Only changes the info line; the checked state of this box is not read when building any
		// request.
		tipingOrNot
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton btn,
							boolean isChecked) {
						if (isChecked) {
							operateInfoV
									.setText("同时作为一条贴士");
						} else {
							operateInfoV.setText("");
						}
					}
				});

		becomeKai = (ImageView) findViewById(R.id.become_kaikai);

		becomeKai.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// to_kai is a string flag, "true" or "false", that thirdPartUpdate sends as kai.
				// Turning it on also reveals the visibility row, because visibility is only sent
				// in that case.
				if ("true".equals(to_kai)) {
					to_kai = "false";
					operateInfoV.setText("");
					becomeKai.setImageResource(R.drawable.shout_meanwhile);
					findViewById(R.id.public_or_not_bg).setVisibility(View.INVISIBLE);
					
				} else {

					to_kai = "true";
					operateInfoV.setText(R.string.send_shout_meanwhile);
					
					becomeKai.setImageResource(R.drawable.shout_meanwhile_b);
					
					findViewById(R.id.public_or_not_bg).setVisibility(View.VISIBLE);
				}

			}
		});

		syncToThirdPartyV = (ImageView) findViewById(R.id.sync_to_third_party);

		// 获取的是存在本地的所有的SNS

		hadBindAll = KaiService.getAllSynchronize();

		// The toolbar icon shows the synced state, and needToSyn becomes true, if at least one
		// stored account is selected. A null or empty result is replaced by an empty vector so
		// later loops never meet null.
		if (hadBindAll != null && hadBindAll.size() > 0) {
			for (int i = 0; i < hadBindAll.size(); i++) {
				if (hadBindAll.get(i).getSelectToSyn()) {
					syncToThirdPartyV.setImageDrawable(synImage);
					needToSyn = true;
				}
			}
		} else {
			hadBindAll = new Vector<SNS>();
		}

		// Builds a fresh dialog on every tap. Edits go to copies held in tempAccounts, so Cancel
		// leaves hadBindAll untouched and only Confirm writes the choices back through
		// synchronizeTempToBind.
		syncToThirdPartyV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = LayoutInflater
						.from(ShoutAcivity.this);
				final View shoutCamrea = inflater.inflate(
						R.layout.shout_synchronize, null);

				final ListView synList = (ListView) shoutCamrea
						.findViewById(R.id.shout_syn_list);

				View pgbar = shoutCamrea.findViewById(R.id.shout_syn_pbar);

				View synTop = shoutCamrea.findViewById(R.id.shout_syn_top);

				syntoAll = (CheckBox) shoutCamrea
						.findViewById(R.id.shout_syn_top_cb);
				syntoAll.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click has already toggled the box, so its new state decides:
						// unchecked deselects every account, checked selects all. The adapter is
						// recreated so every row redraws its icon.
						if (!syntoAll.isChecked()) {
							syntoAll.setChecked(false);
							if (tempAccounts != null) {
								for (int i = 0; i < tempAccounts.size(); i++) {
									tempAccounts.get(i).setSelectToSyn(false);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(
										ShoutAcivity.this);
								synList.setAdapter(syAdapter);
							}
						} else {
							syntoAll.setChecked(true);
							if (tempAccounts != null) {
								for (int i = 0; i < tempAccounts.size(); i++) {
									tempAccounts.get(i).setSelectToSyn(true);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(
										ShoutAcivity.this);
								synList.setAdapter(syAdapter);
							}
						}
					}
				});
				synTop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the header row outside the box toggles the box itself and then
						// applies the same all-or-none selection.
						if (syntoAll.isChecked()) {
							syntoAll.setChecked(false);

							if (tempAccounts != null) {
								for (int i = 0; i < tempAccounts.size(); i++) {
									tempAccounts.get(i).setSelectToSyn(false);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(
										ShoutAcivity.this);
								synList.setAdapter(syAdapter);
							}
						} else {
							syntoAll.setChecked(true);

							if (tempAccounts != null) {
								for (int i = 0; i < tempAccounts.size(); i++) {
									tempAccounts.get(i).setSelectToSyn(true);
								}
								SynchronizeAdapter syAdapter = new SynchronizeAdapter(
										ShoutAcivity.this);
								synList.setAdapter(syAdapter);
							}
						}

					}
				});

				View toSetSyn = shoutCamrea
						.findViewById(R.id.shout_syn_buttom_button);
				toSetSyn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Sets beenGotoSynSetting so that, on return, onResume reloads the
						// accounts and reopens this dialog with the new list.
						Intent toBind = new Intent(ShoutAcivity.this,
								BindThirdPartyMicroBlog.class);
						ShoutAcivity.this.startActivity(toBind);
						beenGotoSynSetting = true;

						synAler.dismiss();
					}
				});

				// hadBindAll is never null after onCreate, so this branch always runs;
				// synchronizeBindToTemp also sets the top box from the stored selection.
				if (hadBindAll != null) {

					// 复制到临时列表
					synchronizeBindToTemp();

					SynchronizeAdapter syAdapter = new SynchronizeAdapter(
							ShoutAcivity.this);
					synList.setAdapter(syAdapter);

					pgbar.setVisibility(View.GONE);

					synAler = new AlertDialog.Builder(ShoutAcivity.this)
							.setTitle(
									getString(R.string.shout_synchronize_select))
							.setView(shoutCamrea)
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// needToSyn follows the top box, which the row
											// listener keeps checked while at least one row is
											// selected.
											synchronizeTempToBind();

											if (syntoAll.isChecked()) {
												syncToThirdPartyV.setImageDrawable(synImage);
												needToSyn = true;
											} else {
												syncToThirdPartyV.setImageDrawable(unSynIme);
												needToSyn = false;
											}

										}
									})
							.setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											if (hadBindAll != null) {
											}
										}
									}).show();

				}
			}

		});

		/*
		 * public = all, private = 私密分享
		 */
		publicOrNotV = (CheckBox) findViewById(R.id.public_or_not);

		// Checked means public (all); unchecked means private, which hides the sync row and makes
		// every request send sync=false. For public posts the sync row reappears only outside
		// repost mode.
		CompoundButton.OnCheckedChangeListener tempLsn = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
				if (isChecked) {

					operateInfoV.setText(forPublic);
					param_visibility = "all";
					if (thirdPartIdString != null
							&& !"".equals(thirdPartIdString)) {
						findViewById(R.id.sync_to_third_party_bg).setVisibility(
								View.GONE);
					} else {
						findViewById(R.id.sync_to_third_party_bg).setVisibility(
								View.VISIBLE);
					}
				} else {
					operateInfoV.setText(forPrivate);
					param_visibility = "private";
					findViewById(R.id.sync_to_third_party_bg).setVisibility(
							View.GONE);
				}

			}
		};

		publicOrNotV.setOnCheckedChangeListener(tempLsn);

		// Tips hide the place-picker and visibility rows and use the tip hint; other modes hide
		// only the checkin_poi_more view.
		if ("tip".equals(type)) {
			findViewById(R.id.checkin_poi_more_bg).setVisibility(View.GONE);
			findViewById(R.id.go_poi_frame).setVisibility(View.GONE);
			statusContentV.setHint(getString(R.string.shout_tip_hint));
			findViewById(R.id.public_or_not_bg).setVisibility(View.GONE);
		} else {
			findViewById(R.id.checkin_poi_more).setVisibility(View.GONE);
		}

		// 选照片方式的DILG-start

		cameraImageView = findViewById(R.id.shout_poto_imageview);
		potoImageView = (ImageView) findViewById(R.id.shout_poto_imageview);

		cameraImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refused while a send is running. The preference value camera_false selects the
				// in-app camera, in which case the first button is relabelled.
				if (!updating) {
					// 根据Preference确定相机的类型 start

					SharedPreferences temSp = getSharedPreferences(
							"SETTING_Infos", 0);
					String ctype = temSp.getString("camera_true", "");
					// 当值为camera_false 时使用开凯的相机
					if ("camera_false".equals(ctype)) {
						startCameraType = 1;
					}

					// 选照片方式的DILG

					LayoutInflater inflater = LayoutInflater
							.from(ShoutAcivity.this);
					View shoutCamrea = inflater.inflate(R.layout.shout_camrea,
							null);

					if (startCameraType == 1) {
						Button fromPriv = (Button) shoutCamrea
								.findViewById(R.id.shout_b5);

						fromPriv.setText(getString(R.string.usekai_camera_button));

					}

					getPictureAlear = new AlertDialog.Builder(
							ShoutAcivity.this)
							.setTitle(getString(R.string.get_picture))
							.setView(shoutCamrea).show();

					Button fromCamrea = (Button) shoutCamrea
							.findViewById(R.id.shout_b5);
					fromCamrea
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									rotateAction.setVisibility(View.GONE);

									if (getPictureAlear != null) {
										getPictureAlear.dismiss();
									}

									// The in-app camera returns through request code 2 with result
									// code 99 (a path) or 100 (bytes); see onActivityResult.
									if (startCameraType == 1) {

										Intent intent = new Intent(
												ShoutAcivity.this,
												CameraActivity.class);
										startActivityForResult(
												intent,
												STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY);

									} else {
										Intent intent = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// The system camera is told to write kai_tpoto.jpg on
										// external storage. The URI is kept in a static so it is
										// still known when the result arrives; without mounted
										// storage an alert is shown instead.
										if (Environment
												.getExternalStorageState()
												.equals(Environment.MEDIA_MOUNTED)) {
											File file = new File(
													Environment
															.getExternalStorageDirectory(),
													"kai_tpoto.jpg");
											outputFileUri = Uri.fromFile(file);
											intent.putExtra(
													MediaStore.EXTRA_OUTPUT,
													outputFileUri);
											startActivityForResult(
													intent,
													STARTFORRESULT_TAKEPHOTO);
										} else {
											sendMessage(CHANGE_CAMERA_ALERT,
													null);
										}
									}

								}
							});
					Button fromLocal = (Button) shoutCamrea
							.findViewById(R.id.shout_b6);
					fromLocal.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							rotateAction.setVisibility(View.GONE);

							// If no app can pick images the exception is swallowed and the chooser
							// dialog still closes.
							try {
								Intent intent = new Intent(
										Intent.ACTION_GET_CONTENT);
								intent.addCategory(Intent.CATEGORY_OPENABLE);
								intent.setType("image/*");
								ShoutAcivity.this
										.startActivityForResult(
												Intent.createChooser(
														intent,
														getString(R.string.select_picture)),
												STARTFORRESULT_UPDATEHOTO);
							} catch (ActivityNotFoundException ex) {
							}
							if (getPictureAlear != null) {
								getPictureAlear.dismiss();
							}
						}
					});
					Button btnClearImage = (Button) shoutCamrea
							.findViewById(R.id.shout_b8);
					// The clear button is only offered when there are photo bytes to drop.
					if (potoData == null) {
						btnClearImage.setVisibility(View.GONE);
					} else {
						btnClearImage.setVisibility(View.VISIBLE);
					}
					btnClearImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// 清除图片与按键功能
							potoImageView.setImageDrawable(null);
							rotateAction.setVisibility(View.GONE);

							// 清空图片数据
							if (updatePhotoBitmap != null) {
								updatePhotoBitmap.recycle();
								updatePhotoBitmap = null;
							}
							potoData = null;

							if (getPictureAlear != null) {
								getPictureAlear.dismiss();
							}
						}
					});
					Button fromCancel = (Button) shoutCamrea
							.findViewById(R.id.shout_b7);
					fromCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							if (getPictureAlear != null) {
								getPictureAlear.dismiss();
							}
						}
					});

				} else {

					Toast.makeText(ShoutAcivity.this,
							getString(R.string.shout_waiting),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		// 选照片方式的DILG-end

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 判断网络
				ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = manager.getActiveNetworkInfo();
				if (info != null) {
					info.getState();
					if (info.isAvailable()) {

					}
					if (info.isConnected()) {

					}
				}

				// Same rule as onBackPressed: with no bitmap and empty text the screen closes at
				// once, otherwise the save-draft question is raised.
				if (updatePhotoBitmap == null
						&& (statusContentV.getText().toString() == null || ""
								.equals(statusContentV.getText().toString()))) {

					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(statusContentV.getWindowToken(),
							0);

					finish();
					setActivityAnim();

				} else {
					sendMessage(SAVE_DATA_IF, null);

				}
			}
		});

		// 旋转
		rotateAction = findViewById(R.id.shout_by);
		rotateAction.setVisibility(View.GONE);
		rotateAction.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The thread only fixes the first degree value; the rotation itself happens in the
				// handler on the UI thread, which owns the bitmap.
				if (!updating) {
					new Thread() {
						public void run() {
							if (firstDegree == true) {
								degree = 1;
								firstDegree = false;
							}
							sendMessage(CLOSE_LOADING_TURN, null);
						}
					}.start();

				}
			}
		});

		// 分享和发送-发送
		btnSubmmit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Taps are ignored until getlastCheckinDone is true. In shout mode that happens
				// only when getUserConcise's request returns, so with no stored MEID the send
				// never starts.
				if (getlastCheckinDone) {

					if (!updating) {

						// The dialog is cancellable; cancelling interrupts the send thread and
						// clears updating so the user can try again.
						if (progressDlg == null) {
							progressDlg = ProgressDialog.show(ShoutAcivity.this,
									null, getString(R.string.shout_waiting),
									true, true, new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {

											if (updatephotoThread != null) {
												updatephotoThread.interrupt();
												updatephotoThread = null;
											}

											updating = false;
											progressDlg = null;

										}
									});
						} else {
							progressDlg.show();
						}

						// potoData is read when the thread starts; a non-empty third-party ID
						// routes to thirdPartUpdate, everything else to updateDataAction.
						updatephotoThread = new Thread() {
							public void run() {
								updating = true;
								if (thirdPartIdString != null && !"".equals(thirdPartIdString)) {
									thirdPartUpdate(potoData);			
								} else {
									updateDataAction(potoData);
								}
							}

						};
						updatephotoThread.start();
					} else {
						Toast.makeText(ShoutAcivity.this,
								getString(R.string.shout_waiting),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		/*
		 * 处理从外面分享过来的文件
		 */
		Uri imageUri = (Uri) getIntent().getExtras().get("android.intent.extra.STREAM");
		shareText = getIntent().getExtras().getString("android.intent.extra.TEXT");
		// Any shared image or text forces shout mode, overriding the type extra.
		if (imageUri != null || shareText != null) {
			type = "shout";
		}

		// Shout mode waits for the default place; other modes take the intent's place and enable
		// sending immediately.
		if ("shout".equals(type)) {
			getUserConcise();
		} else {
			param_poi_id = poiID;
			((TextView) findViewById(R.id.checkin_poi_name)).setText(locationName);
			getlastCheckinDone = true;
		}

		if (imageUri != null) {
			// Keeping the shared URI stops onStart from closing the screen when the user is not
			// logged in, so the login alert can be shown instead.
			shareUri = imageUri;
			loadingSharePic(imageUri);
		}

		if (shareText != null) {
			// Shared text is only placed in the editor when logged in; otherwise an alert appears
			// whose button closes the screen.
			SharedPreferences sp = getSharedPreferences("SETTING_Infos", 0);
			boolean tempLogin = sp.getBoolean("LOGINED", false);
			if (!tempLogin) {
				new Thread() {
					public void run() {
						sendMessage(NOT_LOGIN_ALERT, "没有可用的账号");
					}
				}.start();
			} else {
				statusContentV.setText(shareText);
			}
		}

		// Only a plain launch restores a draft, and reply text takes priority over it.
		if (imageUri == null && shareText == null) {
			if (replayString != null && !"".equals(replayString)) {
				statusContentV.requestFocus();
				statusContentV.setText(replayString);
				statusContentV.setSelection(0);
			} else {
				// 恢复上次保存的未发送的图片
				new Thread() {
					public void run() {
						// The saved file is decoded and re-encoded as PNG into potoData;
						// CLOSE_LOADING then shows it with the rotate button and closes the
						// progress dialog.
						if (getSharedPreferences("SETTING_Infos", 0).getBoolean("SEND_SAVE_PIC", false)) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (progressDlg == null) {
										progressDlg = ProgressDialog.show(
												ShoutAcivity.this, null,
												getString(R.string.shout_waiting),
												true, true);
									} else {
										progressDlg.show();
									}
								}
							});
							Bitmap bmp = BitmapFactory.decodeFile(Environment
									.getExternalStorageDirectory() + "/kaikai/TSend.jpg");
							if (bmp != null) {
								updatePhotoBitmap = bmp;
								ByteArrayOutputStream out = new ByteArrayOutputStream();
								updatePhotoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
								potoData = out.toByteArray();
								try {
									out.close();
								} catch (IOException e) {
								}
							}
							sendMessage(CLOSE_LOADING, null);
						}

						// 恢复上次保存的未发送的文本
						if (getSharedPreferences("SETTING_Infos", 0).getBoolean("SEND_SAVE_TEXT",
								false)) {

							// Editor changes must run on the UI thread, hence runOnUiThread from
							// this worker.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									statusContentV
											.setText(getSharedPreferences(
													"SETTING_Infos", 0)
													.getString(
															"SEND_SAVE_TEXT_CONT",
															""));
								}
							});
						}
					}
				}.start();
			}

			// 语音控制功能的加载 start
			SoundControl = findViewById(R.id.place_search_left_iv);
			// Voice recognition results are written into statusContentV by the listener.
			SoundControl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					RecognizerDialog iatDialog = new RecognizerDialog(ShoutAcivity.this, "appid=YOUR_APP_ID");
					iatDialog.setListener(new SoundControlRecongnizeListener(
							ShoutAcivity.this, "searchcontrol", statusContentV,
							null));
					iatDialog.setEngine("sms", null, null);
					iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
					iatDialog.show();
				}
			});
			// 语音控制功能的加载 end
		}
	}

	// 同步到第三方微博

	// 同步设置框里的临时列表
	private Vector<SNS> tempAccounts = new Vector<SNS>();
	/**
	 * Bound third-party accounts and their selected-for-sync flags, loaded from KaiService. They
	 * feed needToSyn and the comma-separated site parameter.
	 */
	private Vector<SNS> hadBindAll;
	/**
	 * The open sync dialog, kept so the bind-settings button can dismiss it.
	 */
	private AlertDialog synAler;
	// 分享我的位置的文字
	private String shareMyLocation;

	// 是否需要同步（针对所有的同步）
	private boolean needToSyn = false;

	/**
	 * Back is always routed through onBackPressed and reported as handled; other keys get the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean back = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			back = true;
		} else {
			back = super.onKeyDown(keyCode, event);
		}
		return back;

	}

	/**
	 * With no bitmap and empty text the screen closes directly; otherwise SAVE_DATA_IF asks
	 * whether to keep the draft. Photo bytes alone, with no bitmap, do not count as content here.
	 */
	@Override
	public void onBackPressed() {
		if (updatePhotoBitmap == null
				&& (statusContentV.getText().toString() == null || ""
						.equals(statusContentV.getText().toString()))) {

			if (updatePhotoBitmap != null) {
				updatePhotoBitmap.recycle();
				updatePhotoBitmap = null;
			}
			if (potoData != null) {
				potoData = null;
			}
			finish();
			setActivityAnim();

		} else {
			sendMessage(SAVE_DATA_IF, null);

		}
	}

	/**
	 * Order matters: reload sync accounts after the bind screen, then apply a newly picked place,
	 * then let resume() handle any picture coming back from another screen.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 在同步设置后跳转到同步设置页面后回来时是否要自动开始拉一次即同步设置框
		if (beenGotoSynSetting) {
			beenGotoSynSetting = false;
			hadBindAll = KaiService.getAllSynchronize();
			syncToThirdPartyV.setImageDrawable(unSynIme);
			needToSyn = false;
			if (hadBindAll != null && hadBindAll.size() > 0) {
				for (int i = 0; i < hadBindAll.size(); i++) {
					if (hadBindAll.get(i).getSelectToSyn()) {
						syncToThirdPartyV.setImageDrawable(synImage);
						needToSyn = true;
					}
				}
			} else {
				hadBindAll = new Vector<SNS>();
			}

			// Reopens the sync dialog so the user sees the accounts just bound.
			syncToThirdPartyV.performClick();
		}

		// 刷新为新选的地点
		if (refresh) {
			refresh = false;
			((TextView) findViewById(R.id.checkin_poi_name))
					.setText(newpoiName);
			poiID = newpoiID;
			param_poi_id = newpoiID;
		}
		resume();
	}

	/**
	 * Three sources. The in-app camera (request 2) returns result code 99 with a file path or 100
	 * with bytes and is handled on the UI thread; the system camera (0) and the picker (1) need
	 * RESULT_OK and are read on worker threads. Each path runs processingPitSize, then either
	 * caches and opens CropActivity or shows the image directly.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY) {

			if (data != null) {
				// This local shadows the field; the field is only assigned on the pre-API-8 path
				// through this.potoData.
				byte[] potoData = null;
				switch (resultCode) {
				case 99:// 返回照片路径
					String path = data
							.getStringExtra("com.quarivio.client.kaikai.photo_path");
					if (path != null) {
						Bitmap bmp = BitmapFactory.decodeFile(path);

						ByteArrayOutputStream outStream = new ByteArrayOutputStream();
						// Re-encodes the decoded file as JPEG at quality 100 before size
						// processing; if decoding fails the bytes stay null and nothing is shown.
						if (bmp != null) {
							bmp.compress(Bitmap.CompressFormat.JPEG, 100,
									outStream);
							potoData = outStream.toByteArray();
							try {
								outStream.close();
							} catch (IOException e) {

							}
						}
						if (bmp != null) {
							bmp.recycle();
						}
						try {
							if (potoData != null) {
								potoData = CameraStorageUtil
										.processingPitSize(potoData);

								if (potoData != null) {
									if(SDK_VERSION >= 8){
										boolean isSaved = BitmapUtil.saveBytesDataToCache(potoData,"ORIGINAL_IMAGE");
										toCropActivity(isSaved);
									}else{
										this.potoData = potoData;
										updatePhotoBitmap = BitmapUtil.byteToResizedBitmap(potoData);
										sendMessage(MESSAGE_BIND_DATA_TO_IMAGEVIEW, null);
									}
								}
							}
						} catch (OutOfMemoryError e) {
							// On out-of-memory the progress dialog is closed, the photo dropped
							// and the whole screen finished.
							sendMessage(DISMISS_DIALOG, null);
							this.potoData = null;
							if (updatePhotoBitmap != null) {
								updatePhotoBitmap.recycle();
							}
							finish();
						}
					}
					break;
				case 100:// 返回照片数据
					potoData = data
							.getByteArrayExtra("com.quarivio.client.kaikai.photo_byte");
					if (potoData != null) {
						try {
							potoData = CameraStorageUtil
									.processingPitSize(potoData);
							if (potoData != null) {
								if(SDK_VERSION >= 8){
									boolean isSaved = BitmapUtil.saveBytesDataToCache(potoData,"ORIGINAL_IMAGE");
									toCropActivity(isSaved);
								}else{
									this.potoData = potoData;
									updatePhotoBitmap = BitmapUtil.byteToResizedBitmap(potoData);
									sendMessage(MESSAGE_BIND_DATA_TO_IMAGEVIEW, null);
								}
							}
						} catch (OutOfMemoryError e) {
							sendMessage(DISMISS_DIALOG, null);
							this.potoData = null;
							if (updatePhotoBitmap != null) {
								updatePhotoBitmap.recycle();
							}
							finish();
						}
					}
					break;
				}
			}
		}else {
			if (resultCode == Activity.RESULT_OK) {
				rotateAction.setVisibility(View.GONE);
				if (requestCode ==  STARTFORRESULT_TAKEPHOTO) {
					sendMessage(SHOW_LOADING, null);
					new Thread() {
						public void run() {
							// The picture is read from the file the camera was told to write, then
							// the file is deleted; if it is missing or unreadable the user is
							// offered the in-app camera.
							if (outputFileUri != null) {
								final String filePath = outputFileUri
										.getPath();
								try {
									try {
										File f = new File(filePath);
										if (f.exists() && f.canRead()) {
											BufferedInputStream is = new BufferedInputStream(
													new FileInputStream(f));
											// The buffer is sized from the file length, so files
											// over Integer.MAX_VALUE bytes would not fit an int.
											byte[] tempPhotodata = new byte[(int) f
													.length()];
											is.read(tempPhotodata);
											byte[] potoData = CameraStorageUtil
													.processingPitSize(tempPhotodata);
											is.close();
											f.delete();
											if (potoData != null) {
												if(SDK_VERSION >= 8){
													boolean isSaved = BitmapUtil.saveBytesDataToCache(potoData,"ORIGINAL_IMAGE");
													toCropActivity(isSaved);
												}else{
													ShoutAcivity.this.potoData = potoData;
													updatePhotoBitmap = BitmapUtil.byteToResizedBitmap(potoData);
													sendMessage(MESSAGE_BIND_DATA_TO_IMAGEVIEW, null);
												}
											}
											sendMessage(DISMISS_DIALOG, null);
										} else {
											// 照片文件不可读，提示改用开凯相机
											sendMessage(CHANGE_CAMERA, null);
										}
									} catch (IOException e) {
									}
								} catch (OutOfMemoryError e) {
									sendMessage(DISMISS_DIALOG, null);
									ShoutAcivity.this.potoData = null;
									if (updatePhotoBitmap != null) {
										updatePhotoBitmap.recycle();
									}
									finish();

								}
							} else {

								// 没有取到photo，提示改用开凯相机
								sendMessage(CHANGE_CAMERA, null);
							}

						}
					}.start();

				} else if (requestCode == STARTFORRESULT_UPDATEHOTO) {

					// A RESULT_OK without data returns quietly with no change.
					if (data == null) {
						return;
					}
					final String urlString = data.getData().toString();
					sendMessage(SHOW_LOADING, null);
					new Thread() {
						public void run() {
							if (urlString != null) {
								Uri imgUri = Uri.parse(urlString);
								ContentResolver cr = getContentResolver();
								byte[] potoData = null;
								try {
									InputStream is = cr.openInputStream(imgUri);
									// Limit is 3 * 1024 * 1024 = 3,145,728 bytes as reported by
									// available(); above it PHOTO_TOOBIG shows the message and
									// nothing is loaded.
									if (is != null && is.available() > 3 * 1024 * 1024) {// 3Mb限制
										message = "图片数据过大！";
										sendMessage(PHOTO_TOOBIG, null);
										if (is != null) {
											is.close();
										}
									} else {
										if (is != null) {
											potoData = new byte[is.available()];
											is.read(potoData);
											is.close();
										}
										if (potoData != null) {
											potoData = CameraStorageUtil
													.processingPitSize(potoData);
											if (potoData != null) {
												if(SDK_VERSION >= 8){
													boolean isSaved = BitmapUtil.saveBytesDataToCache(potoData,"ORIGINAL_IMAGE");
													toCropActivity(isSaved);
												}else{
													ShoutAcivity.this.potoData = potoData;
													updatePhotoBitmap = BitmapUtil.byteToResizedBitmap(potoData);
													sendMessage(MESSAGE_BIND_DATA_TO_IMAGEVIEW, null);
												}
											}
											sendMessage(DISMISS_DIALOG, null);
										}
									}
								} catch (FileNotFoundException e) {
								} catch (IOException e) {

								} catch (OutOfMemoryError e) {
									sendMessage(DISMISS_DIALOG, null);

									ShoutAcivity.this.potoData = null;
									if (updatePhotoBitmap != null) {
										updatePhotoBitmap.recycle();
									}
									finish();

								}
							}
						}
					}.start();
				}
			}

			// After a cancel, the rotate button matches whether a picture is still shown.
			if (resultCode == Activity.RESULT_CANCELED) {
				if (updatePhotoBitmap == null) {
					rotateAction.setVisibility(View.GONE);

				} else {
					rotateAction.setVisibility(View.VISIBLE);

				}
			}
		}
	}

	/**
	 * Not logged in closes the screen, except for an incoming share, which instead gets an alert
	 * from onCreate.
	 */
	@Override
	public void onStart() {
		super.onStart();
		SharedPreferences sp = getSharedPreferences("SETTING_Infos", 0);
		boolean tempLogin = sp.getBoolean("LOGINED", false);
		if (!tempLogin && shareUri == null && shareText == null) {
			finish();
			return;
		}
	}

	/**
	 * Recycles the bitmap and dismisses the shared progress dialog so it does not outlive the
	 * window.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		alive = false;
		if (updatePhotoBitmap != null) {
			updatePhotoBitmap.recycle();
			updatePhotoBitmap = null;
		}
		if (potoData != null) {
			potoData = null;
		}

		if (progressDlg != null) {
			progressDlg.dismiss();
			progressDlg = null;
		}
	}

	/**
	 * Every worker message lands here on the UI thread. Each one first dismisses waitingDialog, so
	 * the SHOW_LOADING dialog lasts only until the next message of any kind.
	 */
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (waitingDialog != null) {
					waitingDialog.dismiss();
				}
				switch (msg.what) {
				// 内容为空
				case MESSAGE_NODATA:

					// Empty content: the send is abandoned and the user told the post cannot be
					// empty.
					updating = false;
					if (progressDlg != null) {

						progressDlg.dismiss();
						progressDlg = null;
					}
					progressbar.setVisibility(View.GONE);

					Toast.makeText(ShoutAcivity.this,
							getString(R.string.cantempty), Toast.LENGTH_SHORT)
							.show();
					break;

				case MESSAGE_NETERR:

					updating = false;

					if (alive) {

						if (progressDlg != null) {

							progressDlg.dismiss();
							progressDlg = null;
						}
						progressbar.setVisibility(View.GONE);

						new AlertDialog.Builder(ShoutAcivity.this)
								.setTitle(getString(R.string.notice))
								.setMessage(message)
								.setPositiveButton(
										getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).show();

					}

					break;
				case MESSAGE_SUCCESS:

					// Success clears the photo bytes and the draft flags, hides the keyboard and
					// closes the screen.
					updating = false;
					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}

					if (potoData != null) {
						potoData = null;
					}

					StringBuilder msgBuilder = new StringBuilder();
					// Uses the server's message when one was stored, otherwise the default sent
					// text; shouts add a notice when the user's sync_sns is "0".
					msgBuilder.append(message.equals("") ? getString(R.string.sendok)
							: message);

					if ("shout".equals(type)) {
						if (alertLastCheckin != null
								&& alertLastCheckin.getUser() != null
								&& "0".equals(alertLastCheckin.getUser()
										.getSync_sns()))
						{
							msgBuilder.append("\n").append("你还未绑定任何第三方同步");
						}
					}

					Toast.makeText(ShoutAcivity.this, msgBuilder.toString(), Toast.LENGTH_SHORT)
							.show();

					changeHashMap();
					// Clearing both flags makes the next plain open start blank instead of
					// restoring this post.
					getSharedPreferences("SETTING_Infos", 0).edit()
							.putBoolean("SEND_SAVE_TEXT", false)
							.putBoolean("SEND_SAVE_PIC", false).commit();
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(statusContentV
							.getWindowToken(), 0);

					ShoutAcivity.this.finish();
					setActivityAnim();

					break;
				case SHOW_LOADING:

					// Closed by the next handler message, since every message dismisses
					// waitingDialog first.
					waitingDialog = ProgressDialog.show(ShoutAcivity.this, "",
							getString(R.string.shout_waiting));
					break;

				// Shows a restored or shared picture only if the bitmap exists and is not
				// recycled, then closes the progress dialog.
				case CLOSE_LOADING:

					// 显示恢复的图片
					if (updatePhotoBitmap != null
							&& !updatePhotoBitmap.isRecycled()) {
						potoImageView.setImageBitmap(updatePhotoBitmap);
						// 显示“旋转”按钮
						rotateAction.setVisibility(View.VISIBLE);
					}

					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}
					break;

				case CLOSE_LOADING_TURN:

					// 旋转完图片后，释放了原图
					if (updatePhotoBitmap != null
							&& updatePhotoBitmap.isRecycled() == false) {
						// Rotates 90 degrees clockwise each time; when createBitmap returns a new
						// object the old bitmap is recycled to free memory. On out-of-memory the
						// image and degree are left unchanged.
						Matrix matrix = new Matrix();
						matrix.postRotate(90);

						int width = updatePhotoBitmap.getWidth();
						int height = updatePhotoBitmap.getHeight();
						try {
							Bitmap r_img = Bitmap.createBitmap(
									updatePhotoBitmap, 0, 0, width, height,
									matrix, true);
							if (r_img != updatePhotoBitmap) { // 生成了新图时释放原图
								updatePhotoBitmap.recycle();
								updatePhotoBitmap = null;
								updatePhotoBitmap = r_img;
							}

							potoImageView.setImageBitmap(updatePhotoBitmap);
							// Counted only after a successful rotation, so degree follows what is
							// on screen.
							++degree;

						} catch (OutOfMemoryError e) {

						}

					}
					break;

				// 设置默认地点
				case CLOSE_LOADING_SHOUT:

					// A non-empty last place is shown and kept as locationName; otherwise the
					// place row is hidden and addPlace cleared.
					if (lastCheckinName != null
							&& !"".equals(lastCheckinName)) {
						((TextView) findViewById(R.id.checkin_poi_name))
								.setText(lastCheckinName);
						locationName = lastCheckinName;
					} else {
						findViewById(R.id.checkin_poi_layout).setVisibility(
								View.GONE);
						addPlace = false;
					}

					progressbar.setVisibility(View.GONE);

					break;

				// 图片过大
				case PHOTO_TOOBIG:

					updating = false;
					progressbar.setVisibility(View.GONE);

					Toast.makeText(ShoutAcivity.this, message,
							Toast.LENGTH_SHORT).show();

					break;

				case CHANGE_CAMERA:

					new AlertDialog.Builder(ShoutAcivity.this)
							.setTitle(getString(R.string.notice))
							.setMessage(
									getString(R.string.usekai_cameraif_alert3))
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {

											// Accepting saves camera_false so later taps use the
											// in-app camera, then opens it at once.
											getSharedPreferences(
													"SETTING_Infos", 0).edit()
													.putString("camera_true",
															"camera_false")
													.commit();

											Intent intent = new Intent(
													ShoutAcivity.this,
													CameraActivity.class);
											startActivityForResult(
													intent,
													STARTFORRESULT_TAKEPHOTO_INPRIVATEWAY);

										}
									})
							.setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					break;

				case SAVE_DATA_IF:

					new AlertDialog.Builder(ShoutAcivity.this)
							.setTitle(getString(R.string.notice))
							.setMessage("是否保存未发送的数据？")
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											String ts = statusContentV
													.getText().toString();
											// Only non-empty text is saved. A picture is written
											// on a worker thread, and the screen closes only if
											// saveNotSendPic succeeds; failures post
											// SAVE_DATA_ERROR or SAVE_DATA_SDCARD_ERROR.
											if (ts != null && !"".equals(ts)) {
												getSharedPreferences(
														"SETTING_Infos", 0)
														.edit().putBoolean(
																"SEND_SAVE_TEXT",
																true).commit();
												getSharedPreferences(
														"SETTING_Infos", 0)
														.edit().putString(
																"SEND_SAVE_TEXT_CONT",
																ts).commit();
											}
											// 注意图片单独保存
											if (updatePhotoBitmap != null) {
												new Thread() {
													public void run() {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																if (progressDlg == null) {
																	progressDlg = ProgressDialog
																			.show(ShoutAcivity.this,
																					null,
																					getString(R.string.shout_waiting),
																					true,
																					true);
																} else {
																	progressDlg
																			.show();
																}
															}
														});
														// The raw potoData bytes are written, not the
														// displayed bitmap, so on-screen rotation is not
														// part of the saved file.
														if (saveNotSendPic(potoData)) {
															ShoutAcivity.this
																	.finish();
															setActivityAnim();
														}
													}
												}.start();
											} else {
												ShoutAcivity.this.finish();
												ShoutAcivity.this
														.setActivityAnim();
											}
										}
									})
							.setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Declining discards the picture and clears both draft
											// flags and the saved text before closing.
											if (updatePhotoBitmap != null) {

												updatePhotoBitmap.recycle();
												updatePhotoBitmap = null;
											}
											if (potoData != null) {
												potoData = null;
											}
											getSharedPreferences(
													"SETTING_Infos", 0).edit()
													.putBoolean("SEND_SAVE_TEXT",
															false)
													.putBoolean("SEND_SAVE_PIC",
															false).commit();
											getSharedPreferences(
													"SETTING_Infos", 0)
													.edit()
													.putString(
															"SEND_SAVE_TEXT_CONT",
															"").commit();
											ShoutAcivity.this.finish();
											setActivityAnim();

										}
									}).show();
					break;
				case SAVE_DATA_ERROR:
					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}

					new AlertDialog.Builder(ShoutAcivity.this)
							.setTitle(getString(R.string.notice))
							.setMessage("保存失败")
							.setPositiveButton("重新保存",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Retry shows the progress dialog and writes again;
											// here it runs on the UI thread, and on success the
											// screen stays open.
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (progressDlg == null) {
														progressDlg = ProgressDialog
																.show(ShoutAcivity.this,
																		null,
																		getString(R.string.shout_waiting),
																		true,
																		true);
													} else {
														progressDlg.show();
													}
												}
											});
											saveNotSendPic(potoData);
										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					break;
				case SAVE_DATA_SDCARD_ERROR:
					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}

					new AlertDialog.Builder(ShoutAcivity.this)
							.setTitle(getString(R.string.notice))
							.setMessage("连接扩展卡失败")
							.setPositiveButton("重新保存",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (progressDlg == null) {
														progressDlg = ProgressDialog
																.show(ShoutAcivity.this,
																		null,
																		getString(R.string.shout_waiting),
																		true,
																		true);
													} else {
														progressDlg.show();
													}
												}
											});
											saveNotSendPic(potoData);
										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					break;
				case CHANGE_CAMERA_ALERT:

					new AlertDialog.Builder(ShoutAcivity.this)
							.setTitle(getString(R.string.notice))
							.setMessage(
									getString(R.string.sdcard_unavilable_alert))
							.setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					break;
				// Generic closing alert whose text comes in msg.obj; also used for oversized or
				// unreadable shared images. Its only button always closes the screen.
				case NOT_LOGIN_ALERT:
					if (progressDlg != null) {

						progressDlg.dismiss();
						progressDlg = null;
					}
					new AlertDialog.Builder(ShoutAcivity.this)
							.setTitle(getString(R.string.notice))
							.setMessage((String) msg.obj)
							.setNeutralButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											ShoutAcivity.this.finish();
											setActivityAnim();
										}
									}).show();
					break;
				case DISMISS_DIALOG:
					if (progressDlg != null) {
						progressDlg.dismiss();
						progressDlg = null;
					}
					break;
				// Binds the bitmap prepared by the worker; the rotate button becomes visible.
				case MESSAGE_BIND_DATA_TO_IMAGEVIEW:
					potoImageView.setImageBitmap(updatePhotoBitmap);
					rotateAction.setVisibility(View.VISIBLE);
					break;
				}
			}
		};

	}

	/**
	 * Runs on the send thread. Four request shapes: without a photo, name-value pairs posted by
	 * httpPostUpdate; with a photo, a map sent with the bytes and file name android.jpg through
	 * callGear; each for a shout or a tip. The result object's error or status decides between
	 * NETERR and SUCCESS.
	 */
	private void updateDataAction(byte[] potoData) {
		String content = statusContentV.getText().toString();
		String source = "AND";

		if (potoData == null) {
			// && binds tighter than ||, so this means empty content with replyStatusID null or
			// empty; empty content is accepted when replying to a status.
			if (("").equals(content) && replyStatusID == null
					|| ("").equals(content) && ("").equals(replyStatusID)) {
				sendMessage(MESSAGE_NODATA, null);
			} else {
				if ("shout".equals(type)) {

					ArrayList<NameValuePair> nameValuePairs;

					nameValuePairs = new ArrayList<NameValuePair>(2);

					// Content is URL-encoded here, before the pair is added.
					nameValuePairs.add(new BasicNameValuePair("content",
							URLEncoder.encode(content)));

					if (source != null && !("").equals(source)) {
						nameValuePairs.add(new BasicNameValuePair("source",
								source));
					}
					if (param_visibility != null && !("").equals(param_visibility)) {
						nameValuePairs.add(new BasicNameValuePair("visibility",
								param_visibility));
					}
					if (replyStatusID != null && !("").equals(replyStatusID)) {
						nameValuePairs.add(new BasicNameValuePair(
								"in_reply_to_status_id", replyStatusID));
					}
					// poi_id is sent only while addPlace holds; it may be empty if no place was
					// found.
					if (addPlace == true) {
						nameValuePairs.add(new BasicNameValuePair("poi_id",
								param_poi_id));
					}

					// Private posts always send sync=false, whatever needToSyn says.
					if ("private".equals(param_visibility)) {
						nameValuePairs.add(new BasicNameValuePair("sync",
								"false"));

					} else {
						if (needToSyn) {
							nameValuePairs
									.add(new BasicNameValuePair("sync", "true"));

							// site lists the keys of the selected accounts joined by commas; for
							// example, accounts A (selected), B (not) and C (selected) give "A,C".
							if (hadBindAll != null) {
								StringBuffer stbuffer = new StringBuffer();
								for (int i = 0; i < hadBindAll.size(); i++) {
									if (hadBindAll.get(i).getSelectToSyn()) {
										if (stbuffer.length() > 0) {
											stbuffer.append(",");
										}
										stbuffer.append(hadBindAll.get(i).getKey());
									}
								}
								nameValuePairs.add(new BasicNameValuePair(
										"site", stbuffer.toString()));
							}
						} else {
							nameValuePairs.add(new BasicNameValuePair("sync",
									"false"));
						}
					}

					StatusUpdate statusUpdate = new StatusUpdate();
					String url = "http://api.example:" + INFO.HOST_PORT + "/api/statuses/update.xml";

					Network.getNetwork(ShoutAcivity.this)
							.httpPostUpdate(url, nameValuePairs, statusUpdate);
					if (statusUpdate.getError() != null) {
						message = statusUpdate.getError().getErrorMessage();
						// This one error code is treated as success: the server's message is shown
						// in the success toast and the screen closes.
						if ("error.statuses.post_need_check"
								.equals(statusUpdate.getError().getErrorCode())) {
							sendMessage(MESSAGE_SUCCESS,null);
						}else
						{
							sendMessage(MESSAGE_NETERR, null);
						}

					} else if (statusUpdate.getStatus() != null) {
						// The server message, if any, replaces the default success text.
						if (statusUpdate.getMessage() != null) {
							message = statusUpdate.getMessage();
						}
						sendMessage(MESSAGE_SUCCESS, null);
					}

				} else if ("tip".equals(type)) {
					ArrayList<NameValuePair> nameValuePairs;
					nameValuePairs = new ArrayList<NameValuePair>(2);

					nameValuePairs.add(new BasicNameValuePair("text",
							URLEncoder.encode(content)));

					// Tips are addressed by the intent's poiID, not by param_poi_id.
					nameValuePairs.add(new BasicNameValuePair("id", poiID));
					if (source != null && !("").equals(source)) {
						nameValuePairs.add(new BasicNameValuePair("source",
								source));
					}
					if ("private".equals(param_visibility)) {
						nameValuePairs.add(new BasicNameValuePair("sync",
								"false"));

					} else {
						if (needToSyn) {
							nameValuePairs
									.add(new BasicNameValuePair("sync", "true"));

							if (hadBindAll != null) {
								StringBuffer stbuffer = new StringBuffer();
								for (int i = 0; i < hadBindAll.size(); i++) {
									if (hadBindAll.get(i).getSelectToSyn()) {
										if (stbuffer.length() > 0) {
											stbuffer.append(",");
										}
										stbuffer.append(hadBindAll.get(i).getKey());
									}
								}
								nameValuePairs.add(new BasicNameValuePair(
										"site", stbuffer.toString()));
							}
						} else {
							nameValuePairs.add(new BasicNameValuePair("sync",
									"false"));
						}
					}
					// Replies to a tip use replyTipID under the same in_reply_to_status_id key
					// that shouts use.
					if (replyTipID != null && !("").equals(replyTipID)) {
						nameValuePairs.add(new BasicNameValuePair(
								"in_reply_to_status_id", replyTipID));
					}
					StatusUpdate tipUpdate = new StatusUpdate();

					String url = "http://api.example:" + INFO.HOST_PORT + "/api/poi/tips/update.xml";
					Network.getNetwork(ShoutAcivity.this).httpPostUpdate(url, nameValuePairs,
							tipUpdate);
					// Tips have no special-case error code; any error goes to NETERR.
					if (tipUpdate.getError() != null) {
						message = tipUpdate.getError().getErrorMessage();
						sendMessage(MESSAGE_NETERR, null);
					} else if (tipUpdate.getStatus() != null) {
						if (tipUpdate.getMessage() != null) {
							message = tipUpdate.getMessage();
						}
						sendMessage(MESSAGE_SUCCESS, null);
					}
				}

			}
		} else {

			if ("shout".equals(type)) {

				HashMap<String, String> nameValuePairs = new HashMap<String, String>();

				// Same fields as the text-only shout, but in a map, because callGear takes a map
				// alongside the image bytes.
				nameValuePairs.put("content", URLEncoder.encode(content));
				if (source != null && !("").equals(source)) {
					nameValuePairs.put("source", source);
				}
				if (param_visibility != null && !("").equals(param_visibility)) {
					nameValuePairs.put("visibility", param_visibility);
				}
				if (replyStatusID != null && !("").equals(replyStatusID)) {
					nameValuePairs
							.put("in_reply_to_status_id", replyStatusID);
				}
				if (addPlace == true) {
					nameValuePairs.put("poi_id", param_poi_id);
				}
				if ("private".equals(param_visibility)) {
					nameValuePairs.put("sync", "false");

				} else {
					if (needToSyn) {
						nameValuePairs.put("sync", "true");

						if (hadBindAll != null) {
							StringBuffer stbuffer = new StringBuffer();
							for (int i = 0; i < hadBindAll.size(); i++) {
								if (hadBindAll.get(i).getSelectToSyn()) {
									if (stbuffer.length() > 0) {
										stbuffer.append(",");
									}
									stbuffer.append(hadBindAll.get(i).getKey());
								}
							}
							nameValuePairs.put("site", stbuffer.toString());
						}
					} else {
						nameValuePairs.put("sync", "false");
					}
				}

				// Sends 360 - 90 * ((degree - 1) % 4). For example: degree 2 (one turn) gives 270,
				// 3 gives 180, 4 gives 90, 5 gives 360 again; degree 1, a tap whose rotation
				// failed, gives 360.
				if (degree > 0) {
					nameValuePairs.put("image_rotate", "" + (360 - 90
							* ((degree - 1) % 4)));
				}

				StatusUpdate photoStatusUpdate = new StatusUpdate();

				String url = "http://api.example:" + INFO.HOST_PORT + "/api/statuses/update.xml";

				Network.getNetwork(ShoutAcivity.this).callGear(url,
						nameValuePairs, potoData, "android.jpg",
						photoStatusUpdate);
				if (photoStatusUpdate.getError() != null) {
					message = photoStatusUpdate.getError().getErrorMessage();
					sendMessage(MESSAGE_NETERR, null);
				} else if (photoStatusUpdate.getStatus() != null) {
					if (photoStatusUpdate.getMessage() != null) {
						message = photoStatusUpdate.getMessage();
					}
					sendMessage(MESSAGE_SUCCESS, null);
				}

			} else if ("tip".equals(type)) {

				HashMap<String, String> nameValuePairs = new HashMap<String, String>();
				// Tip text is URL-encoded like shout content.
				nameValuePairs.put("text", URLEncoder.encode(content));
				nameValuePairs.put("id", poiID);

				if (source != null && !("").equals(source)) {
					nameValuePairs.put("source", source);
				}
				if (replyTipID != null && !("").equals(replyTipID)) {
					nameValuePairs.put("in_reply_to_status_id", replyTipID);
				}
				if ("private".equals(param_visibility)) {

					nameValuePairs.put("sync", "false");

				} else {
					if (needToSyn) {
						nameValuePairs.put("sync", "true");
						if (hadBindAll != null) {
							StringBuffer stbuffer = new StringBuffer();
							for (int i = 0; i < hadBindAll.size(); i++) {
								if (hadBindAll.get(i).getSelectToSyn()) {
									if (stbuffer.length() > 0) {
										stbuffer.append(",");
									}
									stbuffer.append(hadBindAll.get(i).getKey());
								}
							}
							nameValuePairs.put("site", stbuffer.toString());
						}
					} else {
						nameValuePairs.put("sync", "false");
					}

				}

				// Same rotate formula as for shouts, so the server receives one value per saved
				// rotation count.
				if (degree > 0) {
					nameValuePairs.put("image_rotate", "" + (360 - 90
							* ((degree - 1) % 4)));
				}

				StatusUpdate tipUpdatePhoto = new StatusUpdate();

				String url = "http://api.example:" + INFO.HOST_PORT + "/api/poi/tips/update.xml";

				Network.getNetwork(ShoutAcivity.this).callGear(url, nameValuePairs,
						potoData, "android.jpg", tipUpdatePhoto);

				if (tipUpdatePhoto.getError() != null) {
					message = tipUpdatePhoto.getError().getErrorMessage();
					sendMessage(MESSAGE_NETERR, null);
				} else if (tipUpdatePhoto.getStatus() != null) {
					if (tipUpdatePhoto.getMessage() != null) {
						message = tipUpdatePhoto.getMessage();
					}
					sendMessage(MESSAGE_SUCCESS, null);
				}
			}
		}
	}

	/*
	 * 转发第三方微博
	 */
	private void thirdPartUpdate(byte[] potoData) {
		// Builds the repost request only when there are no photo bytes. Unlike updateDataAction,
		// content goes unencoded, id carries replyStatusID and from_id the third-party ID.
		String content = statusContentV.getText().toString();
		if (potoData == null) {

			ArrayList<NameValuePair> nameValuePairs;// 转发结构不一样

			nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("content", content));
			nameValuePairs.add(new BasicNameValuePair("id", replyStatusID));
			nameValuePairs.add(new BasicNameValuePair("from_id", thirdPartIdString));

			// 只在选择去Kai时进行可见性的选择
			if ("true".equals(to_kai)) {
				nameValuePairs.add(new BasicNameValuePair("kai", "true"));
				if (param_visibility != null && !"".equals(param_visibility)) {
					nameValuePairs.add(new BasicNameValuePair("visibility", param_visibility));
				}
				nameValuePairs.add(new BasicNameValuePair("reply_content",
						transmitOrigContent == null ? "" : transmitOrigContent));

				nameValuePairs.add(new BasicNameValuePair("reply_photo_url",
						transmitOrigUrl == null ? "" : transmitOrigUrl));

				nameValuePairs.add(new BasicNameValuePair("source", "AND"));

			} else {
				nameValuePairs.add(new BasicNameValuePair("kai", "false"));
			}
			// A place is attached only while addPlace holds.
			if (addPlace == true) {
				nameValuePairs.add(new BasicNameValuePair("poi_id", param_poi_id));
			}

			StatusRepost statusUpdate = new StatusRepost();
			String url = "http://api.example:" + INFO.HOST_PORT + "/api/statuses/repost.xml";

			Network.getNetwork(ShoutAcivity.this).httpPostUpdate(url, nameValuePairs,
					statusUpdate);
			if (statusUpdate.getError() != null) {
				message = statusUpdate.getError().getErrorMessage();
				// The same error code as for shouts counts as success.
				if ("error.statuses.post_need_check"
						.equals(statusUpdate.getError().getErrorCode())) {
					sendMessage(MESSAGE_SUCCESS,null);
				}else
				{
					sendMessage(MESSAGE_NETERR, null);
				}
			} else if (statusUpdate.getStatus() != null) {
				// A fixed success text replaces any server message for reposts.
				message = "转发成功";
				sendMessage(MESSAGE_SUCCESS, null);
			}

		}

	}

	/**
	 * Fetches the user's collections in the background to find the last place; does nothing when
	 * no MEID is stored.
	 */
	private void getUserConcise() {
		SharedPreferences userInfo = getSharedPreferences("SETTING_Infos", 0);
		String meID = userInfo.getString("MEID", "");
		if (meID != null && !("").equals(meID)) {
			new Thread() {
				public void run() {
					String url = "http://api.example:" + INFO.HOST_PORT + "/api/users/collections.xml";
					alertLastCheckin = new UserCollections();

					Network.getNetwork(ShoutAcivity.this).httpGetUpdate(url,
							alertLastCheckin);
					// Set before the error check, so sending is enabled even when the request
					// fails.
					getlastCheckinDone = true;
					if (alertLastCheckin.getError() != null) {
						message = alertLastCheckin.getError().getErrorMessage();
						sendMessage(MESSAGE_NETERR, null);
					} else {

						// Only in shout mode is the last place adopted as the default, filling
						// both the label name and param_poi_id.
						if (alertLastCheckin.getUser() != null
								&& alertLastCheckin.getUser().getLast_place() != null && "shout".equals(type)) {

							lastCheckinName = alertLastCheckin.getUser().getLast_place().getName();
							param_poi_id = alertLastCheckin.getUser().getLast_place().getId();
						}

						sendMessage(CLOSE_LOADING_SHOUT, null);
					}

				}
			}.start();
		}
	}

	/*
	 * 没发送的图片的保存
	 */
	private boolean saveNotSendPic(byte[] tempPic) {
		// Returns true only after the bytes are written and SEND_SAVE_PIC is set. Null data and
		// IOException post SAVE_DATA_ERROR, unmounted storage posts SAVE_DATA_SDCARD_ERROR, and
		// all of these return false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fileOS = null;
			try {
				if (tempPic == null)
				{
					sendMessage(SAVE_DATA_ERROR, null);
					return false;
				} else
				{
					File kaikaiPath = new File(Environment.getExternalStorageDirectory() + "/kaikai");
					if (!kaikaiPath.exists()) {
						// The kaikai folder is created when absent, one level only.
						kaikaiPath.mkdir();
					}
					File f = new File(Environment.getExternalStorageDirectory()
							+ "/kaikai/TSend.jpg");
					// Overwrites any earlier draft picture, so only one saved picture exists at a
					// time.
					fileOS = new FileOutputStream(f);
					fileOS.write(tempPic);
					getSharedPreferences("SETTING_Infos", 0).edit()
							.putBoolean("SEND_SAVE_PIC", true).commit();
					return true;
				}
			} catch (IOException e)
			{
				sendMessage(SAVE_DATA_ERROR, null);
			} finally
			{
				if (fileOS != null)
				{
					try {
						fileOS.close();
					} catch (IOException e) {
					}
				}
			}
		} else
		{
			sendMessage(SAVE_DATA_SDCARD_ERROR, null);
		}
		return false;
	}

	/*
	 * 加载从系统分享过来的图片
	 */
	private void loadingSharePic(final Uri uri) {
		// Refuses when not logged in; otherwise reads the shared image on a worker thread.
		SharedPreferences sp = getSharedPreferences("SETTING_Infos", 0);
		boolean tempLogin = sp.getBoolean("LOGINED", false);
		if (!tempLogin) {
			sendMessage(NOT_LOGIN_ALERT, "没有可用的账号");
		} else {
			new Thread() {
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (progressDlg == null) {
								progressDlg = ProgressDialog.show(
										ShoutAcivity.this,
										null,
										getString(R.string.shout_waiting),
										true, true);
							} else {
								progressDlg.show();
							}
						}
					});
					ContentResolver cr = getContentResolver();
					byte[] potoData = null;
					try {
						InputStream is = cr.openInputStream(uri);
						// Same 3,145,728-byte limit as the picker, reported through the closing
						// alert.
						if (is != null && is.available() > 3 * 1024 * 1024) {// 3Mb限制
							sendMessage(NOT_LOGIN_ALERT, "图片数据过大！");
							if (is != null) {
								is.close();
							}
						} else {
							if (is != null) {
								potoData = new byte[is.available()];
								is.read(potoData);
								is.close();
							}
							if (potoData == null) {
								sendMessage(NOT_LOGIN_ALERT, "无法获取数据");
							} else {
								// Shared images always go through the cache and CropActivity,
								// whatever the API level.
								boolean isSaved = BitmapUtil.saveBytesDataToCache(
										CameraStorageUtil.processingPitSize(potoData), "ORIGINAL_IMAGE");
								toCropActivity(isSaved);
								sendMessage(CLOSE_LOADING, null);
							}
						}
					} catch (FileNotFoundException e) {
						sendMessage(NOT_LOGIN_ALERT, "无法获取数据");
					} catch (IOException e) {
						sendMessage(NOT_LOGIN_ALERT, "无法获取数据");
					}
				}
			}.start();
		}
	}

	/**
	 * On success opens CropActivity with intentfrom 2; the picture comes back through resume()
	 * once RESUME_FROM_WHICH has been set.
	 */
	private void toCropActivity(boolean isSaved){
		if(isSaved){
			Intent toCropImage = new Intent(this,CropActivity.class);
			toCropImage.putExtra("com.quarivio.client.kaikai.intentfrom", 2);
			startActivity(toCropImage);
		}else{
			// Also called from worker threads, so the toast is shown on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ShoutAcivity.this, "originalBmpData保存到cache失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Reads the static RESUME_FROM_WHICH and always resets it to 0 after acting. Value 2 loads the
	 * cached ORIGINAL_IMAGE, 3 loads MASKED_IMAGE_DESIZED, and 1 or 4 clear the picture; any other
	 * value leaves the picture as it is.
	 */
	private void resume(){
		if (RESUME_FROM_WHICH == 2) { // 读取缓存的原图
			// potoData takes the cached bytes while the view shows a resized decode of them.
			potoData = BitmapUtil.loadBytesDataFromCache("ORIGINAL_IMAGE");
			if(potoData != null){
				updatePhotoBitmap = BitmapUtil.byteToResizedBitmap(potoData);
			}else{
				updatePhotoBitmap = null;
			}
			potoImageView.setImageBitmap(updatePhotoBitmap);
			rotateAction.setVisibility(View.VISIBLE);
			RESUME_FROM_WHICH = 0;
		} else if (RESUME_FROM_WHICH == 3) { // 读取缓存的处理后的图片
			// If the cache read fails, the view is cleared but the rotate button is still shown.
			potoData = BitmapUtil.loadBytesDataFromCache("MASKED_IMAGE_DESIZED");
			if(potoData != null){
				updatePhotoBitmap = BitmapUtil.byteToResizedBitmap(potoData);
			}else{
				updatePhotoBitmap = null;
			}
			potoImageView.setImageBitmap(updatePhotoBitmap);
			rotateAction.setVisibility(View.VISIBLE);
			RESUME_FROM_WHICH = 0;
		}else if (RESUME_FROM_WHICH == 1 || RESUME_FROM_WHICH == 4) { // 清除图片
			// Drops bytes, view and bitmap together so a later send carries no photo.
			potoData = null;
			potoImageView.setImageBitmap(null);
			rotateAction.setVisibility(View.GONE);
			if (updatePhotoBitmap != null) {
				updatePhotoBitmap.recycle();
				updatePhotoBitmap = null;
			}
			RESUME_FROM_WHICH = 0;
		}
	}

	// 在光标处插入@好友的名字，总长不超过140
	protected void onRestart() {
		super.onRestart();
		// Example: text of 134 characters, cursor at the end, at = "@ab @cde " (9 characters). The
		// result would be 143 > 140, so at is cut to 6 characters, "@ab @c"; it does not end in a
		// space, so it is cut again before its last '@', giving "@ab ". If the text is already 140
		// or longer, the full at is inserted uncut.
		String ts = statusContentV.getText().toString();
		int haslength = statusContentV.getSelectionEnd();
		if (at != null && !at.equals("")) {
			String in = ts.substring(0, haslength) + at
					+ ts.substring(haslength, ts.length());
			if (in.length() > 140 && 140 - ts.length() > 0) {
				at = at.substring(0, 140 - ts.length());
				// Cutting back to the last '@' drops a half-cut name; if that '@' is the first
				// character, at becomes empty and nothing is inserted.
				if (!at.substring(at.length() - 1, at.length()).equals(" ")) {
					at = at.substring(0, at.lastIndexOf("@"));
				}
				in = ts.substring(0, haslength) + at
						+ ts.substring(haslength, ts.length());
			}
			statusContentV.setText(in);
			// The cursor goes after the inserted names but never past position 140.
			if ((at.length() + haslength > 140)) {
				statusContentV.setSelection(140);
			} else {
				statusContentV.setSelection((at.length() + haslength));
			}
			at = null; // inserted once: not again on the next restart
		}
	}

	/**
	 * Lists the dialog's tempAccounts, not hadBindAll, so row clicks change only the copies until
	 * Confirm.
	 */
	public class SynchronizeAdapter extends BaseAdapter {

		private LayoutInflater mayorInflater;

		public SynchronizeAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mayorInflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {

			return tempAccounts.size();
		}

		@Override
		public SNS getItem(int position) {
			return tempAccounts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses recycled rows; the icon, listener and name are set again for every position.
			if (convertView == null) {
				convertView = mayorInflater.inflate(
						R.layout.shout_synchronize_item, null);
			}

			final ImageView partnersIcon = (ImageView) convertView
					.findViewById(R.id.listitem_invitefriend_email_into);

			// Captured so the click listener acts on this row's account.
			final int count = position;
			if (getItem(count).getSelectToSyn()) {
				partnersIcon.setImageDrawable(synImage);
			} else {
				partnersIcon.setImageDrawable(unSynIme);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					SNS accont = getItem(count);

					if (accont.getSelectToSyn()) {// 同步改取消同步
						accont.setSelectToSyn(false);
						partnersIcon.setImageDrawable(unSynIme);

						// True when at least one account is still selected; when none is, the top
						// box is unchecked.
						boolean unselectCheckbox = false;
						for (int i = 0; i < tempAccounts.size(); i++) {
							boolean tempBoo = tempAccounts.get(i)
									.getSelectToSyn();
							if (tempBoo) {
								unselectCheckbox = true;
							}
						}

						if (!unselectCheckbox) {
							syntoAll.setChecked(false);
						}

					} else {
						accont.setSelectToSyn(true); // 未同步改为同步
						partnersIcon.setImageDrawable(synImage);

						// Selecting any single row checks the top box, which later sets needToSyn
						// on Confirm.
						syntoAll.setChecked(true);
					}
				}
			});

			TextView partnersName = (TextView) convertView
					.findViewById(R.id.listitem_invitefriend_email_name);
			partnersName.setText(getItem(position).getName());

			return convertView;
		}
	}

	// 把已绑定的账号复制到临时列表
	private void synchronizeBindToTemp() {

		// Fills tempAccounts with fresh SNS copies so the dialog's edits do not touch hadBindAll
		// before Confirm.
		tempAccounts.clear();

		boolean topCheckboxselect = false;
		if (hadBindAll != null) {
			for (int i = 0; i < hadBindAll.size(); i++) {

				SNS ac = new SNS();
				ac.setName(hadBindAll.get(i).getName());
				ac.setKey(hadBindAll.get(i).getKey());
				// 设置selectTosyn
				boolean tempBoo = hadBindAll.get(i).getSelectToSyn();
				if (tempBoo) {
					topCheckboxselect = true;
				}
				ac.setSelectToSyn(tempBoo);
				tempAccounts.add(ac);
			}
		}

		// The top box starts checked when at least one stored account is selected.
		if (topCheckboxselect) {
			syntoAll.setChecked(true);
		} else {
			syntoAll.setChecked(false);
		}

	}

	// 点击确定时把临时列表写回已绑定的账号
	private void synchronizeTempToBind() {
		// Rebuilds hadBindAll from the copies and persists each one through KaiService.
		if (tempAccounts != null) {

			// hadBindAll is cleared only when there are copies to replace it, so an empty dialog
			// leaves the list as it was.
			if (hadBindAll != null && tempAccounts.size() > 0) {
				hadBindAll.clear();
			}
			for (int i = 0; i < tempAccounts.size(); i++) {
				SNS ac = new SNS();
				ac.setName(tempAccounts.get(i).getName());
				ac.setKey(tempAccounts.get(i).getKey());
				ac.setSelectToSyn(tempAccounts.get(i).getSelectToSyn());
				hadBindAll.add(ac);
				// Each account is saved one by one, so the stored flags match the dialog's
				// choices.
				KaiService.updateSynchronizeItem(ac);
			}
		}

	}

	/**
	 * Closing animation used on every exit path.
	 */
	private void setActivityAnim() {
		this.overridePendingTransition(R.anim.in_from_up, R.anim.out_to_down);
	}
	
	private void startOutAnim(){
	}

	private void startInAnim(){
	}

}
