/*
 * Shows one status fetched from the server: its author, place, time, source, linked text, photo,
 * an optional quoted original status, avatars of people who liked it and its first three comments.
 * It also offers comment, forward, report, like, collect, delete and WeChat sharing. onCreate
 * fills the list headers at once from the launching Intent's extras, then starts
 * RequestStatusDetailTask on a worker thread. That task fetches the status and posts
 * MSG_DATA_LOAD_BEGIN, MSG_DATA_LOAD_FINISH and MSG_DATA_IMG_LOAD_FINISH to StatusDetailHandler,
 * so showContent and then showImage rebuild the views on the UI thread, while images arrive from
 * short-lived threads through runOnUiThread or handler messages. The isProcessing field is shared
 * by all of these: detail requests and likes set it, and most click handlers do nothing while it
 * is true.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivityFilter;
import com.quarivio.client.kaikai.biz.Base;
import com.quarivio.client.kaikai.biz.FavoriteCreate;
import com.quarivio.client.kaikai.biz.PoiPollCreate;
import com.quarivio.client.kaikai.biz.StatusDestroy;
import com.quarivio.client.kaikai.biz.StatusFavoriteDestroy;
import com.quarivio.client.kaikai.biz.StatusReport;
import com.quarivio.client.kaikai.biz.StatusShow;
import com.quarivio.client.kaikai.common.AbstractListViewHelper;
import com.quarivio.client.kaikai.common.CommentListAdapter;
import com.quarivio.client.kaikai.common.CommentListViewHelper;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.LinkIdentifier;
import com.quarivio.client.kaikai.util.LinkUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.At;
import com.quarivio.client.kaikai.vo.Comment;
import com.quarivio.client.kaikai.vo.Comments;
import com.quarivio.client.kaikai.vo.PoiConcise;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.SNS;
import com.quarivio.client.kaikai.vo.Status;
import com.quarivio.client.kaikai.vo.StatusConcise;
import com.quarivio.client.kaikai.vo.StatusFrom;
import com.quarivio.client.kaikai.vo.UserConcise;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Most state lives in plain fields that worker threads write and the UI thread reads. The order in
 * which onCreate adds the four list headers fixes their order on screen: top info, content and
 * reply, supporters, then the comment title.
 */
public class StatusDetailWithCommentActivity extends BaseActivityFilter{

	// URL
	static final String URL_STATUS_DETAIL = "http://api.status.example:" + INFO.HOST_PORT
			+ "/api/statuses/show.xml?id=";
	/**
	 * The POST endpoints below all go through operateStatus, which always sends the status id and
	 * a from_id value.
	 */
	static final String URL_COLLECT_STATUS = "http://api.status.example:" + INFO.HOST_PORT
			+ "/api/statuses/favorites/create.xml";
	static final String URL_REPORT_STATUS = "http://api.status.example:" + INFO.HOST_PORT
			+ "/api/statuses/report.xml";
	static final String URL_DELETE_STATUS = "http://api.status.example:" + INFO.HOST_PORT
			+ "/api/statuses/destroy.xml";
	static final String URL_CANCEL_COLLECT_STATUS = "http://api.status.example:"
			+ INFO.HOST_PORT + "/api/statuses/favorites/destroy.xml";

	// Variables
	String haveComment = "false";
	/**
	 * Read once from EXTRA_STR_STATUS_ID in onCreate and used by every request, forward, report
	 * and share built here.
	 */
	String statusId;
	/**
	 * Total comment count reported by the server. showImage compares it with 0 and 3 to show the
	 * comment title and the "more" footer, even though commentList holds at most three comments.
	 */
	int commentCt;
	int commentCtHere;
	/**
	 * Report reason sent by ReportStatusTask. The report dialog's single-choice clicks overwrite
	 * it, and "other" sends the user to ReportOtherActivity instead of posting directly.
	 */
	String reason = "other"; // 默认是其他
	/**
	 * Set in showContent only when the saved MEID equals the author's id; onCreateOptionsMenu
	 * reads it to decide whether to add the delete item.
	 */
	boolean isMyStatus;
	/**
	 * Copied from the server's favorited flag in showContent; it picks the collect or the
	 * uncollect menu item.
	 */
	boolean isMyFavorited;
	/**
	 * Starts from the EXTRA_STR_HAVE_REPLY string. showContent recomputes it as true only when the
	 * server status is a reply whose quoted status and its user are both present.
	 */
	boolean haveReply;
	protected LayoutInflater inflater;
	private ListView statusDetailAndCommentsV;
	/**
	 * Footer that opens the full comment list; showImage attaches it only when commentCt exceeds
	 * 3.
	 */
	View mFooterL;
	View progressV;
	/**
	 * Busy flag shared by the UI thread and workers. RequestStatusDetailTask sets it while
	 * fetching, and the like button sets it before its thread starts, so a second tap is ignored.
	 */
	boolean isProcessing = false;
	/**
	 * Created in onCreate on the UI thread, so sendMessage and sendTextMessage can be called from
	 * any worker and the work still runs on the UI thread.
	 */
	Handler handler;
	/**
	 * Receives context-menu callbacks for comment rows; onCreateContextMenu and
	 * onContextItemSelected delegate to it.
	 */
	AbstractListViewHelper commentListViewHelper;
	/**
	 * Holds the first three comments of the last successful response; showImage hands it to
	 * commentListAdapter.
	 */
	Vector<Comment> commentList;
	CommentListAdapter commentListAdapter;
	private OnClickListener commentListLsn;
	private String screenName;
	private String statusContent;
	private String statusType;
	private String thirdpartName;

	/**
	 * Most recent server status. RequestStatusDetailTask replaces it before posting
	 * MSG_DATA_LOAD_FINISH, so showContent always renders the new response.
	 */
	Status statusDetail;
	UserConcise statusUserConcise;
	PoiConcise statusPoiConcise;

	/**
	 * Quoted original status when the shown status is a reply, together with its author and place
	 * in the next two fields.
	 */
	StatusConcise replyStatus;
	UserConcise replyUserConcise;
	PoiConcise replyStatusPoiConcise;

	// Views
	private ImageView statusUserPortraitV;
	private TextView statusUserScNameV;
	private TextView statusAddressNameV;
	private TextView statusTimeV;
	private TextView statusSourceV;
	private TextView statusContentV;
	private ImageView statusImageV;
	private View replyL;
	private ImageView replyUserPortraitV;
	private TextView replyUserScNameV;
	private TextView replyAddressNameV;
	private TextView replyContentV;
	private ImageView replyImageV;
	private View backV;
	/**
	 * Top-bar place button. It is hidden when the Intent carries no address, and its click only
	 * works once statusPoiConcise has come from the server.
	 */
	private Button checkinV;

	/**
	 * Inflates the second header: content, photo and quoted reply. Any override must supply a
	 * layout with the status_content, status_image, status_reply and reply_* ids, because onCreate
	 * looks them up in the returned view.
	 */
	protected View loadStatusDetailLayout() {
		return inflater.inflate(R.layout.inflater_status_detail, null);
	}

	// 头像id显示
	private ImageView friendImg1, friendImg2, friendImg3, friendImg4,
			friendImg5, friendImg6;
	// 头像强制圆形显示
	private ImageView friendImgRd1, friendImgRd2, friendImgRd3, friendImgRd4,
			friendImgRd5, friendImgRd6;
	/**
	 * Third-party source id from EXTRA_THIRDPART_FROM_ID. Null or empty means a native status;
	 * otherwise it is added as from_id to detail, operation, report and share requests.
	 */
	private String fromId;
	private Bitmap statusPortrait;

	private View supprterLayout;
	private View commentTitle;
	private View wantToCommentV;
	private View wantToReport;
	private View wantToTransmit;
	private View upAction;
	/**
	 * Shown in the status image slot when the detail request fails.
	 */
	private Drawable breakImage;
	private String portraitUrl;

	/**
	 * Users who liked the status, as returned by the server. One worker thread downloads all their
	 * portraits, then refreshSupporterPortrait fills at most six slots.
	 */
	private Vector<UserConcise> supportUsers;
	private View supprterLayoutBg;
	private String photoUrl;
	private View wantToWeixin;
	/**
	 * Set to true when the user cancels the waiting dialog of the full-size image viewer; the
	 * download thread checks it before starting a viewer.
	 */
	private boolean ifClosePicView = false;
	private ProgressDialog waitingDialog;
	/**
	 * True while setStatusPhoto is downloading. MSG_DATA_IMG_LOAD_FINISH then leaves the spinner
	 * visible, and setStatusPhoto hides it itself when done.
	 */
	private boolean gettingNetwordPic = false;
	/**
	 * Stays false until setStatusPhoto finishes, either with a downloaded bitmap, a fallback or no
	 * URL at all. Until then taps on the WeChat button are ignored.
	 */
	private boolean ifCanGotToWeixin = false;
	/**
	 * Set by the WeChat button and cleared in onResume, so repeated taps before the app comes back
	 * send only one request.
	 */
	private boolean enterWeixinLock = false;

	/**
	 * Extra keys read in onCreate; callers building an Intent for this activity must use the same
	 * strings.
	 */
	public static final String EXTRA_STR_STATUS_ID = "com.quarivio.client.kaikai.statusId";
	public static final String EXTRA_STR_USER_ID = "com.quarivio.client.kaikai.userId";
	public static final String EXTRA_STR_SCREEN_NAME = "com.quarivio.client.kaikai.screenName";
	public static final String EXTRA_STR_ADDRESS_NAME = "com.quarivio.client.kaikai.addressName";
	public static final String EXTRA_STR_TIME_STR = "com.quarivio.client.kaikai.timeStr";
	public static final String EXTRA_STR_PHOTO_URL = "com.quarivio.client.kaikai.photoUrl";
	public static final String EXTRA_STR_REPLY_PHOTO_URL = "com.quarivio.client.kaikai.replyPhotoUrl";
	public static final String EXTRA_STR_PROTRAIT_URL = "com.quarivio.client.kaikai.protraitUrl";
	public static final String EXTRA_STR_STATUS_CONTENT = "com.quarivio.client.kaikai.statusContent";
	public static final String EXTRA_BOOL_COMMENTS = "com.quarivio.client.kaikai.comment";
	public static final String EXTRA_STR_HAVE_REPLY = "com.quarivio.client.kaikai.haveReply";
	public static final String EXTRA_THIRDPART_FROM_ID = "com.quarivio.client.kaikai.third_fromId";
	public static final String EXTRA_THIRDPART_FROM_NAME = "com.quarivio.client.kaikai.third_fromName";
	public static final String EXTRA_STATUS_TYPE = "com.quarivio.client.kaikai.status_type";

	// Messages
	public static final int MSG_SHOW_TEXT = 0;
	/**
	 * Message.what codes posted to StatusDetailHandler by the worker threads and helpers.
	 */
	public static final int MSG_DATA_LOAD_BEGIN = 1;
	public static final int MSG_DATA_LOAD_FINISH = 2;
	public static final int MSG_DATA_IMG_LOAD_FINISH = 3;
	public static final int MSG_DATA_UPDATED = 4;
	/**
	 * Sent by upAction after a successful like; the handler shows the text and starts a new detail
	 * request.
	 */
	public static final int MSG_UP_SUCCESS = 5;
	public static final int MESSAGE_FLUSH_SUPPORTER_PORTRAIT = 6;

	static final int DLG_REPORT = 0;

	/**
	 * Menu ids are consecutive, starting at Menu.FIRST, so each one is distinct.
	 */
	static final int MENU_REPORT = Menu.FIRST; // 举报
	static final int MENU_REMOVE = MENU_REPORT + 1; // 删除
	static final int MENU_CANCEL_COLLOECTION = MENU_REMOVE + 1; // 取消收藏
	static final int MENU_BACK_TOP = MENU_CANCEL_COLLOECTION + 1; // 返回首页
	static final int MENU_REFRESH = MENU_BACK_TOP + 1; // 刷新
	static final int MENU_COMMENT = MENU_REFRESH + 1; // 评论
	static final int MENU_COLLECT = MENU_COMMENT + 1; // 收藏
	static final int MENU_TRANSMIT = MENU_COLLECT + 1; // 转发

	/**
	 * Public and static so it can be set from outside this class. When onResume finds it true, it
	 * starts a fresh detail request and clears it.
	 */
	public static boolean beenToBindNeedRefreash = false;
	/**
	 * Cache of synchronized accounts filled by checkBindIf on each call.
	 */
	private Vector<SNS> hadBindAll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout set next must contain the top-bar, list and bottom-bar ids looked up below,
		// or findViewById returns null and the later calls fail.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_detail_with_comment);
		((TextView) findViewById(R.id.title_name)).setText("动态正文");

		// Cleared here so a value left by an earlier instance does not trigger a second load on
		// this instance's first onResume, since the detail request is already started at the end
		// of onCreate.
		beenToBindNeedRefreash = false;

		// 获得状态ID
		Intent intent = getIntent();
		statusId = intent.getStringExtra(EXTRA_STR_STATUS_ID);

		breakImage = getResources().getDrawable(R.drawable.breakpic);

		// When the extra is false or missing, haveComment becomes "true" and the detail URL asks
		// for comments; when the extra is true, the query sends comments=false.
		boolean isComments = intent.getBooleanExtra(EXTRA_BOOL_COMMENTS, false);

		if (!isComments) {
			haveComment = "true";
		}

		screenName = intent.getStringExtra(EXTRA_STR_SCREEN_NAME);
		String addressName = intent.getStringExtra(EXTRA_STR_ADDRESS_NAME);
		statusContent = intent.getStringExtra(EXTRA_STR_STATUS_CONTENT);
		portraitUrl = intent.getStringExtra(EXTRA_STR_PROTRAIT_URL);

		String timeStr = intent.getStringExtra(EXTRA_STR_TIME_STR);
		photoUrl = intent.getStringExtra(EXTRA_STR_PHOTO_URL);

		String tempHaveReply = intent.getStringExtra(EXTRA_STR_HAVE_REPLY);
		intent.getStringExtra(EXTRA_STR_USER_ID);
		String replyPhotoUrl = intent
				.getStringExtra(EXTRA_STR_REPLY_PHOTO_URL);

		fromId = intent.getStringExtra(EXTRA_THIRDPART_FROM_ID);
		thirdpartName = intent.getStringExtra(EXTRA_THIRDPART_FROM_NAME);
		statusType = intent.getStringExtra(EXTRA_STATUS_TYPE);

		// Boolean.valueOf returns true only for "true" in any letter case; a missing extra (null)
		// gives false.
		haveReply = Boolean.valueOf(tempHaveReply);

		checkinV = (Button) findViewById(R.id.topbar_b_2);
		checkinV.setBackgroundResource(R.drawable.go_place);
		checkinV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs statusPoiConcise, which only showContent sets, so taps before the first
				// response do nothing.
				if (!isProcessing && statusPoiConcise != null) {
					Intent intent = IntentUtil.newToPlaceDetailActivityIntent(
							StatusDetailWithCommentActivity.this,
							statusPoiConcise.getId(),
							statusPoiConcise.getName(),
							statusPoiConcise.getAddress());
					startActivity(intent);
				}
			}
		});

		inflater = this.getLayoutInflater();
		handler = new StatusDetailHandler();

		// Opens the full comment list. It is attached only to the "more" footer, which carries the
		// status id and third-party source.
		commentListLsn = new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = IntentUtil.newToCommentListActivityIntent(
						StatusDetailWithCommentActivity.this, statusId, null,
						null, fromId, thirdpartName);
				startActivity(intent);
			}
		};

		statusDetailAndCommentsV = (ListView) findViewById(R.id.status_detail_and_comments);

		backV = findViewById(R.id.topbar_b_1);
		backV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				StatusDetailWithCommentActivity.this.finish();
			}
		});

		progressV = findViewById(R.id.topbar_progress);

		// 第0项：状态内容
		View v = inflater.inflate(R.layout.inflater_status_detail_top, null);

		// First header: author portrait, name, address, time and source.
		statusDetailAndCommentsV.addHeaderView(v);

		statusUserPortraitV = (ImageView) v
				.findViewById(R.id.status_user_portrait);
		// Native statuses (no StatusFrom) open the friend detail by user id. Third-party statuses
		// open the third-party friend screen with the string id, source id, portrait URL and
		// names, using "" for any missing value.
		OnClickListener statusUserClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (statusDetail != null && !isProcessing
						&& statusUserConcise != null) {
					if (statusDetail.getStatusFrom() == null) {
						Intent intent = IntentUtil
								.newToFriendDetailActivityIntent(
										StatusDetailWithCommentActivity.this,
										statusUserConcise.getId(),
										statusUserConcise.getScreen_name());
						startActivity(intent);
					} else {
						Intent intent;
						String str_id = "";
						String url = "";
						String screen_name = "";
						if (statusDetail.getUser_concise() != null) {
							str_id = statusDetail.getUser_concise()
									.getStr_id();
							url = statusDetail.getUser_concise()
									.getProfile_image_url();
							screen_name = statusDetail.getUser_concise()
									.getScreen_name();
						}
						String from_id = "";
						String from_name = "";
						if (statusDetail != null) {
							if (statusDetail.getStatusFrom() != null) {
								from_id = statusDetail.getStatusFrom().getId();
								from_name = statusDetail.getStatusFrom()
										.getName();
							}
						}
						intent = IntentUtil
								.newToThirdPartFriendDetailActivityIntent(
										StatusDetailWithCommentActivity.this,
										str_id == null ? "" : str_id,
										from_id == null ? "" : from_id,
										url == null ? "" : url,
										screen_name == null ? "" : screen_name,
										from_name == null ? "" : from_name);
						startActivity(intent);
					}
				}
			}
		};
		statusUserPortraitV.setOnClickListener(statusUserClickListener);
		statusUserScNameV = (TextView) v
				.findViewById(R.id.status_user_sc_name);
		statusUserScNameV.setOnClickListener(statusUserClickListener);
		// For "comment" statuses the extras' name and text are not shown; showContent fills them
		// from the server response instead.
		if (!"comment".equals(statusType)) {
			statusUserScNameV.setText(screenName);
		}

		statusAddressNameV = (TextView) v.findViewById(R.id.status_address_name);
		OnClickListener addressClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isProcessing && statusPoiConcise != null) {
					Intent intent = IntentUtil
							.newToPlaceDetailActivityIntent(
									StatusDetailWithCommentActivity.this,
									statusPoiConcise.getId(),
									statusPoiConcise.getName(),
									statusPoiConcise.getAddress());
					startActivity(intent);
				}
			}
		};
		statusAddressNameV.setOnClickListener(addressClickListener);
		if (!TextUtils.isEmpty(addressName)) {
			SpannableString ss = new SpannableString(" @ " + addressName);
			ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			statusAddressNameV.setText(ss);
			statusAddressNameV.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the address row's space in the layout; the place button is hidden
			// too, because there is no known place to open.
			statusAddressNameV.setVisibility(View.INVISIBLE);
			checkinV.setVisibility(View.INVISIBLE);
		}

		statusTimeV = (TextView) v.findViewById(R.id.status_time);
		statusTimeV.setText(timeStr);

		statusSourceV = (TextView) v.findViewById(R.id.status_source);

		// 动态内容
		v = loadStatusDetailLayout();

		statusContentV = (TextView) v.findViewById(R.id.status_content);
		if (!"comment".equals(statusType)) {
			statusContentV.setText(statusContent);
		}

		statusImageV = (ImageView) v.findViewById(R.id.status_image);

		// 当有该图片Url时，才显示该区域
		if (photoUrl != null && photoUrl.length() > 0) {
			statusImageV.setVisibility(View.VISIBLE);
		} else {
			statusImageV.setVisibility(View.GONE);
		}

		replyL = v.findViewById(R.id.status_reply);
		// Opens the quoted original. Category 1 opens the tip detail screen; every other category
		// reopens this activity. Category 3 also passes "comment" as the status type, so the new
		// instance takes the "comment" path and waits for server data before showing the name and
		// text.
		OnClickListener replyClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isProcessing && replyStatus != null
						&& replyUserConcise != null) {
					int category = replyStatus.getCategory();
					String from_id = "";
					if (replyStatus.getStatusFrom() != null) {
						from_id = replyStatus.getStatusFrom().getId();
					}
					String sourece = "";
					if (replyStatus.getCategory() == 3) {
						sourece = "comment";
					}
					Intent intent;
					if (category == 1) {
						intent = IntentUtil.newToTipDetailWithCommentActivityIntent(
								StatusDetailWithCommentActivity.this,
								replyStatus.getId(),
								replyUserConcise.getScreen_name(),
								replyStatusPoiConcise != null ? replyStatusPoiConcise.getName() : null,
								replyStatus.getText(),
								replyUserConcise.getProfile_image_url(),
								SomeUtil.getTimeOffset(replyStatus
										.getCreate_at()), replyStatus
										.getPhoto_url(), "false",
								replyUserConcise.getId(), null, from_id);
					} else {
						intent = IntentUtil.newToStatusDetailWithCommentActivityIntent(
								StatusDetailWithCommentActivity.this,
								replyStatus.getId(),
								replyUserConcise.getScreen_name(),
								replyStatusPoiConcise != null ? replyStatusPoiConcise.getName() : null,
								replyStatus.getText(),
								replyUserConcise.getProfile_image_url(),
								SomeUtil.getTimeOffset(replyStatus
										.getCreate_at()), replyStatus
										.getPhoto_url(), "false",
								replyUserConcise.getId(), null, from_id,
								sourece);
					}
					startActivity(intent);
				}
			}
		};
		replyL.setOnClickListener(replyClickListener);
		replyUserPortraitV = (ImageView) v.findViewById(R.id.reply_user_portrait);
		// Opens the quoted author's friend detail by id; it needs replyUserConcise from the
		// server.
		OnClickListener replyUserClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isProcessing && replyUserConcise != null) {
					Intent intent = IntentUtil.newToFriendDetailActivityIntent(
							StatusDetailWithCommentActivity.this, replyUserConcise.getId(),
							replyUserConcise.getScreen_name());
					startActivity(intent);
				}
			}
		};
		replyUserPortraitV.setOnClickListener(replyUserClickListener);
		replyUserScNameV = (TextView) v.findViewById(R.id.reply_user_sc_name);
		replyUserScNameV.setOnClickListener(replyUserClickListener);
		replyAddressNameV = (TextView) v
				.findViewById(R.id.reply_address_name);
		OnClickListener replyAddressClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isProcessing) {
					Intent intent = IntentUtil
							.newToPlaceDetailActivityIntent(
									StatusDetailWithCommentActivity.this,
									replyStatusPoiConcise.getId(),
									replyStatusPoiConcise.getName(),
									replyStatusPoiConcise.getAddress());
					startActivity(intent);
				}
			}
		};
		replyAddressNameV.setOnClickListener(replyAddressClickListener);
		replyContentV = (TextView) v.findViewById(R.id.reply_content);
		replyImageV = (ImageView) v.findViewById(R.id.reply_image);
		// 当有该图片Url时，才显示该区域
		if (replyPhotoUrl != null && replyPhotoUrl.length() > 0) {
			replyImageV.setVisibility(View.VISIBLE);
		} else {
			replyImageV.setVisibility(View.GONE);
		}

		// The second header must be added before setAdapter below, like the top header.
		statusDetailAndCommentsV.addHeaderView(v);

		// 第二项：喜欢的人
		supprterLayout = inflater.inflate(R.layout.inflater_status_detail_supporter, null);

		// 头像
		friendImg1 = (ImageView) supprterLayout.findViewById(R.id.friend_iv_1);
		friendImg2 = (ImageView) supprterLayout.findViewById(R.id.friend_iv_2);
		friendImg3 = (ImageView) supprterLayout.findViewById(R.id.friend_iv_3);
		friendImg4 = (ImageView) supprterLayout.findViewById(R.id.friend_iv_4);
		friendImg5 = (ImageView) supprterLayout.findViewById(R.id.friend_iv_5);
		friendImg6 = (ImageView) supprterLayout.findViewById(R.id.friend_iv_6);
		// 强制圆形显示
		friendImgRd1 = (ImageView) supprterLayout.findViewById(R.id.friend_rd_1);
		friendImgRd2 = (ImageView) supprterLayout.findViewById(R.id.friend_rd_2);
		friendImgRd3 = (ImageView) supprterLayout.findViewById(R.id.friend_rd_3);
		friendImgRd4 = (ImageView) supprterLayout.findViewById(R.id.friend_rd_4);
		friendImgRd5 = (ImageView) supprterLayout.findViewById(R.id.friend_rd_5);
		friendImgRd6 = (ImageView) supprterLayout.findViewById(R.id.friend_rd_6);
		// 背景
		supprterLayoutBg = supprterLayout.findViewById(R.id.status_suppoter_ly);

		// 第三项：评论标题“评论”图标
		commentTitle = inflater.inflate(R.layout.inflater_title_bar, null);
		commentTitle.setVisibility(View.GONE);

		// Add header and footer before setting adapter
		statusDetailAndCommentsV.addHeaderView(supprterLayout);
		statusDetailAndCommentsV.addHeaderView(commentTitle);

		// Comment list
		commentListAdapter = new CommentListAdapter(this);
		statusDetailAndCommentsV.setAdapter(commentListAdapter);

		// The helper shares this activity's handler, so anything it posts is handled by
		// StatusDetailHandler; it also receives the list, status id and third-party source.
		commentListViewHelper = new CommentListViewHelper(
				statusDetailAndCommentsV, this, handler, statusId,fromId,thirdpartName);

		// Footer
		mFooterL = inflater.inflate(R.layout.inflater_comment_list_footer, null);
		mFooterL.setTag("more");
		mFooterL.setOnClickListener(commentListLsn);

		// 底栏
		wantToCommentV = (View) findViewById(R.id.bottommune_fb_1);
		// Does nothing until statusDetail exists. Native statuses open the comment screen with
		// request code 1. Third-party statuses need allowComment to equal "true"; if it does not,
		// an unbound source leads to the bind screen and a bound one only gets a toast.
		wantToCommentV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statusDetail != null) {
					if (statusDetail.getStatusFrom() != null) {
						if (statusDetail.getAllowComment() != null
								&& "true".equals(statusDetail
										.getAllowComment())) {
							Intent intent = IntentUtil
									.goToThirdpartStatusCommentActivityIntent(
											StatusDetailWithCommentActivity.this,
											statusId,
											screenName == null ? ""
													: screenName,
											statusContent == null ? ""
													: statusContent, statusDetail.getStatusFrom().getId(),
													statusDetail.getStatusFrom().getName(), "");
							// Request code 1 makes onActivityResult reload the detail when the
							// comment screen returns RESULT_OK.
							startActivityForResult(intent, 1);
						} else {
							boolean beenBind = checkBindIf(statusDetail.getStatusFrom());
							if (!beenBind) {
								Toast.makeText(
										StatusDetailWithCommentActivity.this,
										"你未绑定" + statusDetail.getStatusFrom().getName() + "不能评论",
										Toast.LENGTH_LONG).show();
								Intent toBind = new Intent(
										StatusDetailWithCommentActivity.this,
										BindThirdPartyMicroBlog.class);
								toBind.putExtra("kai.form", "thirty_part_bind");
								startActivity(toBind);
							} else {
								Toast.makeText(
										StatusDetailWithCommentActivity.this,
										"此消息不能评论", Toast.LENGTH_LONG).show();
							}
						}
					} else {
						Intent intent = IntentUtil
								.goToStatusCommentActivityIntent(
										StatusDetailWithCommentActivity.this,
										statusId,
										screenName == null ? ""
												: screenName,
												statusContent == null ? ""
														: statusContent, "");
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		wantToTransmit = (View) findViewById(R.id.bottommune_fb_2);
		// Forwarding is allowed when no detail has loaded yet, when the status is native, or when
		// allowComment is anything but "false". Example: a third-party status with allowComment
		// null may be forwarded, but with "false" it goes to the bind or refusal branch.
		wantToTransmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isProcessing) {
					if (statusDetail == null
							|| statusDetail.getStatusFrom() == null
							|| !(statusDetail.getAllowComment() != null
									&& "false".equals(statusDetail
											.getAllowComment()))) {
						if (statusId != null && statusId.length() > 0) {
							Intent intentToShout = new Intent(
									StatusDetailWithCommentActivity.this,
									ShoutAcivity.class);

							// Passes the last saved check-in place name, or "" if none is stored,
							// as the prefilled place.
							SharedPreferences settings = StatusDetailWithCommentActivity.this
									.getSharedPreferences(
											"SETTING_Infos",
											MODE_PRIVATE);

							String tip = null;
							tip = settings.getString(
									"CHECKIN_NAME", "");

							intentToShout.putExtra("com.quarivio.client.kaikai.poiName", tip);

							// When forwarding a reply, the forward targets the quoted original and
							// prefills this status as a chain, for example author amy with text
							// nice gives "//@amy : nice". If replyStatus is still null, no status
							// id extra is added.
							if (haveReply) {
								if (replyStatus != null) {
									intentToShout.putExtra(
											"com.quarivio.client.kaikai.statusID",
											replyStatus.getId());
									if (statusDetail.getText() != null) {
										intentToShout.putExtra("com.quarivio.client.kaikai.replyContent", "//@"
														+ statusDetail
																.getUser_concise()
																.getScreen_name()
																+ " : "
																+ statusDetail.getText());
									} else {
										intentToShout.putExtra("com.quarivio.client.kaikai.replyContent", "//@"
														+ statusDetail
																.getUser_concise()
																.getScreen_name()
																+ " : ");
									}
								}
							} else {
								intentToShout.putExtra("com.quarivio.client.kaikai.statusID",statusId);
							}

							// The third-party id and name are attached only when the source id is
							// non-empty, so native forwards carry neither.
							if (statusDetail != null
									&& statusDetail.getStatusFrom() != null
									&& statusDetail.getStatusFrom().getId() != null
									&& !"".equals(statusDetail
											.getStatusFrom().getId())) {
								intentToShout.putExtra("com.quarivio.client.kaikai.thirdpart",
										statusDetail.getStatusFrom().getId());
								intentToShout.putExtra("com.quarivio.client.kaikai.thirdpartName",
										statusDetail.getStatusFrom().getName());
							}

							intentToShout.putExtra("com.quarivio.client.kaikai.poiID", "");
							intentToShout.putExtra("com.quarivio.client.kaikai.type", "shout");
							if (statusDetail != null) {
								// Carries the original text and full-size photo URL, using "" for
								// missing values, so the forward screen can show what is being
								// forwarded.
								intentToShout
										.putExtra("com.quarivio.client.kaikai.origi.content",
												statusDetail.getText() == null ? ""
														: statusDetail.getText());
								intentToShout
										.putExtra(
												"com.quarivio.client.kaikai.origi.url",
												statusDetail
														.getPhoto_origin_url() == null ? ""
														: statusDetail
																.getPhoto_origin_url());
							}
							startActivity(intentToShout);
							overridePendingTransition(R.anim.in_from_down,R.anim.out_to_up);
						}
					} else {
						boolean beenBind = checkBindIf(statusDetail.getStatusFrom());
						if (!beenBind) {
							Toast.makeText(
									StatusDetailWithCommentActivity.this,
									"你未绑定"
											+ statusDetail.getStatusFrom()
													.getName() + "不能转发",
									Toast.LENGTH_LONG).show();
							Intent toBind = new Intent(
									StatusDetailWithCommentActivity.this,
									BindThirdPartyMicroBlog.class);
							toBind.putExtra("kai.form", "thirty_part_bind");
							startActivity(toBind);
						} else {
							Toast.makeText(
									StatusDetailWithCommentActivity.this,
									"此消息不能转发", Toast.LENGTH_LONG).show();
						}

					}
				}
			}
		});

		// 分享到微信
		if (!CategoryHomeActivity.installWeixin) {
			ImageView iv4 = (ImageView)findViewById(R.id.bottommune_iv_4);
			iv4.setBackgroundResource(R.drawable.status_weixin_u);
		}
		wantToWeixin = (View) findViewById(R.id.bottommune_fb_4);
		wantToWeixin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Needs the photo step to have finished (ifCanGotToWeixin) and no share pending
				// since the last resume (enterWeixinLock).
				if (ifCanGotToWeixin && !enterWeixinLock) {
					// 转入微信，防止连点，连点多次调用，终究出现无法免疫的状况
					enterWeixinLock = true;
					toWeixinAction();
				}
			}
		});
		wantToReport = (View) findViewById(R.id.bottommune_fb_3);
		wantToReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isProcessing) {
					showDialog(DLG_REPORT);
				}
			}
		});
		upAction = (View) findViewById(R.id.status_like_count_bg);
		// Like button. isProcessing is set on the UI thread before the thread starts, so a quick
		// second tap is ignored. On error upAction releases the flag; on success the follow-up
		// detail request releases it when it ends.
		upAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isProcessing) {
					isProcessing = true;
					Thread thread = new Thread() {
						public void run() {
							// The network is "kai" for native statuses and the third-party source
							// id otherwise.
							String from_id = "kai";
							if (statusDetail != null
									&& statusDetail.getStatusFrom() != null
									&& statusDetail.getStatusFrom().getId() != null
									&& !"".equals(statusDetail
											.getStatusFrom().getId())) {
								from_id = statusDetail.getStatusFrom().getId();
							}
							upAction(from_id);
						}
					};
					thread.start();
				}
			}
		});

		// Initial server fetch. Its results replace the values the extras displayed above.
		Thread t = new Thread(new RequestStatusDetailTask());
		t.start();

		// Non-comment statuses load the author portrait from the extra's URL at once; for
		// "comment" statuses showContent loads it from the server's user data.
		if (!"comment".equals(statusType)) {
			// 用户头像开始异步加载
			Thread get = new Thread() {
				@Override
				public void run() {
					// 用户头像
					statusPortrait = getPicture(portraitUrl, 0, null);
					if (statusPortrait != null) {
						StatusDetailWithCommentActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										statusUserPortraitV
												.setImageBitmap(statusPortrait);
									}
								});
					}
				}
			};
			get.start();
		}
	}

	@Override
	public void onResume() {
		// Clearing the lock here lets the WeChat button work again once the user comes back from
		// sharing.
		super.onResume();
		enterWeixinLock = false;
		if (beenToBindNeedRefreash) {
			// 重新开始下载（如果是绑定操作，回来后会进行刷新）
			Thread t = new Thread(new RequestStatusDetailTask());
			t.start();
			beenToBindNeedRefreash = false;
		}
	}

	// 点赞
	private void upAction(String from_id) {
		// Runs on the like thread and blocks on the POST. It sends status_id, option=up and the
		// network chosen by the caller.
		ArrayList<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		paramPairs.add(new BasicNameValuePair("status_id",
				statusId));
		paramPairs.add(new BasicNameValuePair("option",
				"up"));
		paramPairs.add(new BasicNameValuePair("network",
				from_id));

		String url = "http://api.status.example:" + INFO.HOST_PORT
				+ "/api/poi/poll/create.xml";

		PoiPollCreate pollCreate = new PoiPollCreate();
		Network network = Network.getNetwork(StatusDetailWithCommentActivity.this);
		// 提交httpPost，获取服务端传回的文本
		network.httpPostUpdate(url, paramPairs, pollCreate);
		// A protocol error shows its message and frees isProcessing. Success posts MSG_UP_SUCCESS,
		// which reloads the detail so the like count and supporters refresh.
		ProtocolError error = pollCreate.getError();
		if (error != null) {
			sendTextMessage(MSG_SHOW_TEXT, error.getErrorMessage());
			isProcessing = false;
		} else {
			String result = "你喜欢它！";
			sendTextMessage(MSG_UP_SUCCESS, result);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, used by both comment screens, is handled; a RESULT_OK return
		// reloads the detail so the new comment can appear.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				Thread t = new Thread(new RequestStatusDetailTask());
				t.start();
			}
			break;
		default:
			break;
		}
	}

	// Creating a Dialog
	@Override
	public Dialog onCreateDialog(int id) {
		// The Activity keeps dialogs created through showDialog, so this runs once per id, and the
		// same listener and selected reason persist across openings.
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DLG_REPORT:
			// Report
			DialogInterface.OnClickListener reportDialogListener = new DialogInterface.OnClickListener() {
				// 点击事件
				public void onClick(DialogInterface dialog, int which) {
					Thread t;
					// One listener serves both the list items and the buttons. Items 0 to 3 only
					// record the reason, in the order of R.array.report_reasons. BUTTON_POSITIVE
					// acts on the recorded reason, and the neutral cancel button falls to default
					// and only closes the dialog.
					switch (which) {
					case 0:
						reason = "porn";
						break;
					case 1:
						reason = "reaction";
						break;
					case 2:
						reason = "cheat";
						break;
					case 3:
						reason = "other";
						break;
					case DialogInterface.BUTTON_POSITIVE:
						// "other" needs a written reason, so it opens ReportOtherActivity with the
						// status id and, when present, the third-party source id; every other
						// reason posts ReportStatusTask at once.
						if ("other".equals(reason)) {
							// 转入其他理由的举报
							Intent toReport = new Intent(
									StatusDetailWithCommentActivity.this,
									ReportOtherActivity.class);
							toReport.putExtra("com.quarivio.client.kaikai.From",
									"StatusDetailWithCommentActivity");
							toReport.putExtra(
									"com.quarivio.client.kaikai.statusID",
									statusId);
							if (fromId != null && !"".equals(fromId)){
								toReport.putExtra("com.quarivio.client.kaikai.statusfromID",fromId);
							}
							startActivity(toReport);
							setActivityAnimation(R.anim.in_from_down,
									R.anim.out_to_up);
						} else {
							// 转入举报动作
							t = new Thread(new ReportStatusTask());
							t.start();
						}
						break;
					default:
						break;
					}
				}
			};
			// 初始化
			builder.setSingleChoiceItems(R.array.report_reasons, 3,
					reportDialogListener);// 最后一个默认其他
			// 设置提示框的标题
			builder.setTitle(R.string.status_report);
			// 设置确定按钮
			builder.setPositiveButton(R.string.report, reportDialogListener);
			// 设置取消按钮
			builder.setNeutralButton(R.string.cancel, reportDialogListener);
			// 生产对话框
			dialog = builder.create();
			break;
		default:
			dialog = builder.create();
			break;
		}
		return dialog;
	}

	/** Initialize the contents of the Activity's standard options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The delete item appears only for the user's own status, and exactly one of collect or
		// uncollect appears, chosen by isMyFavorited.
		menu.add(0, MENU_REFRESH, 0, R.string.reflush).setIcon(
				R.drawable.refresh_menu);
		if (isMyStatus) {
			// 是我的动态，则增加删除项
			menu.add(0, MENU_REMOVE, 0, R.string.statusactivity_remove)
					.setIcon(R.drawable.clean_cache);
		}
		// 收藏或取消收藏，看本动态是否已收藏
		if (isMyFavorited)
			menu.add(0, MENU_CANCEL_COLLOECTION, 0, R.string.uncollect)
					.setIcon(R.drawable.cancellcollection);
		else
			menu.add(0, MENU_COLLECT, 0, R.string.collect).setIcon(
					R.drawable.collection);
		menu.add(0, MENU_BACK_TOP, 0, R.string.backto_first_menu).setIcon(
				R.drawable.backhome);

		return super.onCreateOptionsMenu(menu);
	}

	/** Handle item selection */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Delete, collect and uncollect each run their task on a new thread, because operateStatus
		// blocks on the network.
		switch (item.getItemId()) {
		case MENU_REPORT:
			// Report status
			showDialog(DLG_REPORT);
			break;
		case MENU_REMOVE:
			// 删除自己的
			Thread t = new Thread(new DeleteStatusTask());
			t.start();
			break;
		case MENU_CANCEL_COLLOECTION:
			// 取消收藏本动态
			t = new Thread(new CancleCollectStatusTask());
			t.start();
			break;
		case MENU_COLLECT:
			// 收藏此动态
			t = new Thread(new CollectStatusTask());
			t.start();
			break;
		case MENU_BACK_TOP:
			Intent toBackTop = new Intent(this, CategoryHomeActivity.class);
			toBackTop.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(toBackTop);
			removeNotMainActivityStack();
			break;
		case MENU_REFRESH:
			// Refresh is skipped while a request is running, and the result of the superclass call
			// is returned instead of true.
			if (!isProcessing) {
				Thread thread = new Thread(new RequestStatusDetailTask());
				thread.start();
			}
			return super.onOptionsItemSelected(item);
		case MENU_COMMENT:
			break;
		// Same forward flow as the bottom bar, without the third-party and original-content
		// extras.
		case MENU_TRANSMIT:
			if (!isProcessing) {
				if (statusId != null && statusId.length() > 0) {
					Intent intentToShout = new Intent(this, ShoutAcivity.class);

					SharedPreferences settings = getSharedPreferences(
							"SETTING_Infos", MODE_PRIVATE);

					String tip = settings.getString(
							"CHECKIN_NAME", "");

					intentToShout.putExtra("com.quarivio.client.kaikai.poiName", tip);

					if (haveReply) {
						if (replyStatus != null) {
							intentToShout.putExtra(
									"com.quarivio.client.kaikai.statusID",
									replyStatus.getId());
							if (statusDetail.getText() != null) {
								intentToShout.putExtra("com.quarivio.client.kaikai.replyContent", "//@"
												+ statusDetail.getUser_concise().getScreen_name()
												+ " : "
												+ statusDetail.getText());
							} else {
								intentToShout.putExtra("com.quarivio.client.kaikai.replyContent", "//@"
												+ statusDetail.getUser_concise().getScreen_name()
												+ " : ");
							}
						}
					} else {
						intentToShout.putExtra("com.quarivio.client.kaikai.statusID", statusId);
					}

					intentToShout.putExtra("com.quarivio.client.kaikai.poiID", "");
					intentToShout.putExtra("com.quarivio.client.kaikai.type", "shout");

					startActivity(intentToShout);
					overridePendingTransition(R.anim.in_from_down,R.anim.out_to_up);
				}
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Comment rows belong to the helper, so context-menu creation and selection are delegated
		// to it.
		commentListViewHelper.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (commentListViewHelper.onContextItemSelected(item)) {
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	// 获取动态详情
	class RequestStatusDetailTask implements Runnable {
		@Override
		public void run() {
			// Set on the worker thread, not before the thread starts, so two refreshes started in
			// quick succession can both run.
			isProcessing = true;
			// 开始读取
			sendMessage(MSG_DATA_LOAD_BEGIN);

			// 获得动态信息
			StatusShow responseContent = new StatusShow();
			String url;
			// Example: id 42, haveComment "true", no source gives
			// show.xml?id=42&upusers=true&comments=true; a source id adds &from_id= with that id.
			if (fromId != null && !"".equals(fromId)){
				url = URL_STATUS_DETAIL + statusId + "&upusers=true&comments="+ haveComment +"&from_id="+fromId;
			}else{
				url = URL_STATUS_DETAIL + statusId + "&upusers=true&comments="
						+ haveComment;
			}

			Network network = Network.getNetwork(StatusDetailWithCommentActivity.this);
			// Blocks this worker until the response has been parsed into responseContent or an
			// error has been recorded on it.
			network.httpGetUpdate(url, responseContent);
			ProtocolError error = responseContent.getError();
			// On failure the spinner is hidden by MSG_SHOW_TEXT, the busy flag is cleared and the
			// broken-image drawable is shown; statusDetail keeps its earlier value.
			if (error != null) { // 协议异常
				sendTextMessage(MSG_SHOW_TEXT, error.getErrorMessage());
				isProcessing = false;
				StatusDetailWithCommentActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						statusImageV.setImageDrawable(breakImage);
						commentListAdapter.notifyDataSetChanged();
					}
				});
			} else {
				// Assigned before MSG_DATA_LOAD_FINISH so showContent reads the new status. The
				// handler runs later on the UI thread while this thread goes on.
				statusDetail = responseContent.getStatus();

				// 通知完成
				sendMessage(MSG_DATA_LOAD_FINISH);

				if (statusDetail != null) {
					// 图片加载
					Thread get = new Thread() {
						@Override
						public void run() {
							setStatusPhoto(statusDetail);

							StatusDetailWithCommentActivity.this
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (statusDetail.getPhoto() != null) {
												statusImageV
														.setImageBitmap(statusDetail
																.getPhoto());
												commentListAdapter.notifyDataSetChanged();
											}
										}
									});
						}
					};
					get.start();

					statusUserConcise = statusDetail.getUser_concise();
					// Quoted original: its photo and its author's portrait each get their own
					// download thread.
					if (statusDetail.isReply()) {
						replyStatus = statusDetail.getIn_reply();

						// 图片加载
						get = new Thread() {
							@Override
							public void run() {
								setStatusPhoto(replyStatus);

								StatusDetailWithCommentActivity.this
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (replyStatus.getPhoto() != null) {
													replyImageV
															.setImageBitmap(replyStatus
																	.getPhoto());
													commentListAdapter.notifyDataSetChanged();
												}
											}
										});
							}
						};
						get.start();

						// 头像加载
						replyUserConcise = replyStatus.getUser_concise();
						if (replyUserConcise != null) {
							get = new Thread() {
								@Override
								public void run() {
									replyUserConcise
											.setProfile_image(getPicture(
													replyUserConcise
															.getProfile_image_url(),
													2, null));

									StatusDetailWithCommentActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (replyUserConcise
															.getProfile_image() != null) {
														replyUserPortraitV
																.setImageBitmap(replyUserConcise
																		.getProfile_image());
														commentListAdapter.notifyDataSetChanged();
													}
												}
											});
								}
							};
							get.start();
						}
					}

					// 喜欢的人
					if (statusDetail.getUpUsers() != null) {
						// 列表获取
						supportUsers = statusDetail.getUpUsers()
								.getUserConcisees();
						if (supportUsers != null && supportUsers.size() > 0) {
							// 获取图像
							get = new Thread() {
								@Override
								public void run() {
									for (UserConcise user : supportUsers) {
										if (user != null) {
											user.setProfile_image(getPicture(
													user.getProfile_image_url(),
													4, null));
										}
									}

									sendMessage(MESSAGE_FLUSH_SUPPORTER_PORTRAIT);
								}
							};
							get.start();
						}
					}

					// 评论
					Comments comments = statusDetail.getComments();
					if (comments != null) {
						commentCt = statusDetail.getCommentsCount();
						commentList = new Vector<Comment>();

						// Keeps at most three comments and starts a portrait thread for each.
						// Example: five comments keep indexes 0, 1 and 2, and the check i > 2
						// stops the loop at the fourth.
						Vector<Comment> tempCommentList = statusDetail.getComments().getComments();

						int i = 0;
						for (final Comment comm : tempCommentList) {
							if (i > 2) {
								break;
							}
							Thread getCommentProtrait = new Thread() {
								@Override
								public void run() {
									String purl = comm.getUserConcise()
											.getProfile_image_url();
									comm.getUserConcise().setProfile_image(
											getPicture(purl, 0,
													null));
									StatusDetailWithCommentActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													commentListAdapter
															.notifyDataSetChanged();
												}
											});
								}
							};
							getCommentProtrait.start();
							commentList.add(comm);
							i++;
						}
					}
				}

				// Cleared before the image threads above finish. MSG_DATA_IMG_LOAD_FINISH then
				// lets showImage attach the comment list and footer.
				isProcessing = false;
				sendMessage(MSG_DATA_IMG_LOAD_FINISH);
			}
		}
	}

	/**
	 * Runs on the UI thread from MSG_DATA_LOAD_FINISH and redraws the headers from statusDetail.
	 */
	void showContent() {
		if (statusDetail != null) {
			// The like count is a string; null shows as "0". Only a positive number makes the
			// supporter row clickable and visible, and a null or empty count leaves the row as it
			// was.
			String up = statusDetail.getTipUp();
			// 顶
			((TextView) findViewById(R.id.status_updown_text))
					.setText(up != null ? up : "0");
			if (up != null && !"".equals(up)) {
				if (Integer.parseInt(up) > 0) {
					supprterLayoutBg.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							Intent intentToFriend = new Intent(
									StatusDetailWithCommentActivity.this,
									StatusSupporterListActivity.class);
							intentToFriend.putExtra("com.quarivio.client.kaikai.statusID",
									statusId);
							intentToFriend.putExtra("com.quarivio.client.kaikai.fromID", fromId);
							startActivity(intentToFriend);
						}
					});

					supprterLayoutBg.setVisibility(View.VISIBLE);
				} else {
					supprterLayout.findViewById(R.id.status_suppoter_ly)
							.setVisibility(View.GONE);
				}
			}

			// 头像
			statusUserConcise = statusDetail.getUser_concise();

			isMyFavorited = statusDetail.isFavorited();

			// 判断一下是不是我的动态
			SharedPreferences preInfo = getSharedPreferences(
					"SETTING_Infos", MODE_PRIVATE);
			// Reads the signed-in user id saved under MEID, with "" when none is stored; a match
			// with the author adds the delete menu item.
			String id = preInfo.getString("MEID", "");

			if (statusUserConcise != null) {
				if (id.equals(statusUserConcise.getId())) {
					isMyStatus = true;
				}
				setUserConciseProtrait(statusUserConcise);
			}

			// 如果存在回复消息
			if (statusDetail.isReply()) {
				haveReply = true;
				replyStatus = statusDetail.getIn_reply();

				if (replyStatus != null) {
					replyUserConcise = replyStatus.getUser_concise();
					if (replyUserConcise == null){
						haveReply = false;
					}
				} else {
					haveReply = false;
				}
			} else {
				haveReply = false;
			}

			// 信息
			if (statusUserConcise != null) {
				statusUserScNameV.setText(statusUserConcise.getScreen_name());
				// "comment" statuses skipped the extra's portrait in onCreate, so it is loaded
				// here from the server's profile URL.
				if ("comment".equals(statusType)) {
					Thread get = new Thread() {
						@Override
						public void run() {
							statusPortrait = getPicture(
									statusUserConcise.getProfile_image_url(),
									0, null);
							if (statusPortrait != null) {
								StatusDetailWithCommentActivity.this
										.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												statusUserPortraitV
														.setImageBitmap(statusPortrait);
											}
										});
							}
						}
					};
					get.start();

				}
			}

			String addressName = null;

			statusPoiConcise = statusDetail.getPoi_concise();
			if (statusPoiConcise != null) {
				addressName = statusPoiConcise.getName();
			}

			// 时间
			statusTimeV.setText(SomeUtil.getTimeOffset(statusDetail
					.getCreate_at()));

			// 源
			if (statusDetail.getStatusFrom() != null) {
				// Third-party statuses show the source's name; native ones show the status's own
				// source field, both after " | ".
				statusSourceV.setText(" | "
						+ statusDetail.getStatusFrom().getName());
			} else {
				statusSourceV.setText(" | " + statusDetail.getSource());
			}

			// 内容
			String content = statusDetail.getText();
			if (content != null) {
				SpannableString s = new SpannableString(content);
				// Link layers are applied in order: web URLs through Linkify, then {place} and
				// @mention patterns through LinkIdentifier. stripUnderlines runs last so it covers
				// every URLSpan present at that point.
				Linkify.addLinks(s, Linkify.WEB_URLS);
				Vector<At> textAt = statusDetail.getTextAt();

				Map<String, Intent> regexIntentPair = new HashMap<String, Intent>();

				// POI
				Intent intent = new Intent(StatusDetailWithCommentActivity.this,
						PlaceHomeActivity.class);
				intent.putExtra("com.quarivio.client.kaikai.keyworld",
						"");
				intent.putExtra("com.quarivio.client.kaikai.from",
						"needsearch");
				// The lazy pattern keeps each braced place separate: "{Cafe} to {Park}" yields two
				// matches instead of one span from the first brace to the last.
				regexIntentPair.put("\\{.+?\\}", intent);

				if (textAt != null && textAt.size() > 0) {
					for (At at : textAt) {
						String uid = at.getUid();
						// Only mentions with a user id become links, each opening that user's
						// friend detail.
						if (uid != null) {
							String atString = at.getAtString();
							regexIntentPair.put(LinkIdentifier
									.generateTextRegex(atString),
									IntentUtil.newToFriendDetailActivityIntent(
											this, uid, atString));
						}
					}

				}

				LinkIdentifier.identifyIntentLinks(s, regexIntentPair);

				stripUnderlines(s);

				statusContentV.setText(s);

				LinkUtil.addLinkMovementMethod(statusContentV);
			}

			// 图片
			String origin_js = statusDetail.getPhoto_url();
			if (origin_js != null && origin_js.length() > 0) {
				statusImageV.setVisibility(View.VISIBLE);
				// Badge statuses (badge id above 0) open the badge detail. Otherwise a String tag,
				// the full-size photo URL set below, starts a cancellable wait dialog, downloads
				// the image and opens it.
				statusImageV.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						final Object item = view.getTag();

						// 如果含有徽章ID，就转入徽章细节，否则切入大图显示
						if (StatusDetailWithCommentActivity.this.statusDetail != null) {
							if (StatusDetailWithCommentActivity.this.statusDetail
									.getBadge_id() != 0
									&& StatusDetailWithCommentActivity.this.statusDetail
											.getBadge_id() > 0) {
								Intent intentToDetail = new Intent(
										StatusDetailWithCommentActivity.this,
										BadgesDetailActivity.class);
								intentToDetail
										.putExtra(
												"com.quarivio.client.kaikai.bedgeId",
												""
														+ StatusDetailWithCommentActivity.this.statusDetail
																.getBadge_id());
								intentToDetail.putExtra("com.quarivio.client.kaikai.userId", "");
								startActivity(intentToDetail);
							} else {
								if (item instanceof String) {

									// onClick already runs on the UI thread, so runOnUiThread runs
									// this at once; the download itself is moved onto the worker
									// thread inside.
									StatusDetailWithCommentActivity.this
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// 等待
													ifClosePicView = false;
													waitingDialog = ProgressDialog
															.show(StatusDetailWithCommentActivity.this,
																	null,
																	getString(R.string.shout_waiting),
																	true, true,
																	new DialogInterface.OnCancelListener() {
																		@Override
																		public void onCancel(
																				DialogInterface dialog) {
																			// 中断退出
																			ifClosePicView = true;
																		}
																	});

													final Thread thread = new Thread() {
														@Override
														public void run() {
															Bitmap bmp = StatusDetailWithCommentActivity.this
																	.getPicture(
																			(String) item,
																			2,
																			null);
															if (bmp != null) {
																// The system image viewer opens on kaikai/buffer.jpg
																// only if the cached copy succeeds; otherwise the
																// in-app ViewImageActivity loads the URL itself.
																// Both choices are dropped if the dialog was
																// cancelled.
																if (StatusDetailWithCommentActivity.this
																		.movePicToDisplay2((String) item)) {
																	if (ifClosePicView) {
																		return;
																	}
																	Intent intent = new Intent(
																			Intent.ACTION_VIEW);
																	Uri path = Uri
																			.parse("file://"
																					+ Environment
																							.getExternalStorageDirectory()
																					+ "/kaikai/buffer.jpg");
																	intent.setDataAndType(
																			path,
																			"image/*");
																	startActivity(intent);
																} else {
																	if (ifClosePicView) {
																		return;
																	}
																	Intent intentToShowImage = new Intent(
																			getApplicationContext(),
																			ViewImageActivity.class);
																	intentToShowImage
																			.putExtra(
																					"com.quarivio.client.kaikai.imageUrl",
																					(String) item);
																	startActivity(intentToShowImage);
																}
															}
															if (waitingDialog != null
																	&& !ifClosePicView) {
																waitingDialog
																		.dismiss();
															}
														}
													};
													thread.start();
												}
											});
								}
							}
						}
					}
				});
				// The tag is read at click time, so it must hold the full-size URL before the user
				// taps.
				statusImageV.setTag(statusDetail.getPhoto_origin_url());
			} else {
				statusImageV.setVisibility(View.GONE);
			}

			// 回复的内容
			if (!haveReply) {
				replyL.setVisibility(View.GONE);
			} else {
				replyL.setVisibility(View.VISIBLE);

				// 信息
				if (replyUserConcise != null) {
					replyUserScNameV.setText(replyUserConcise.getScreen_name());
				}

				// replyStatus is non-null here because haveReply is true only when showContent
				// found the quoted status and its user.
				replyStatusPoiConcise = replyStatus.getPoi_concise();
				addressName = null;
				if (replyStatusPoiConcise != null) {
					addressName = replyStatusPoiConcise.getName();
				}
				if (addressName != null && addressName.length() > 0) {
					// The reply's address uses "@" with no spaces, while the main address from
					// onCreate uses " @ ".
					SpannableString ss = new SpannableString("@" + addressName);
					ss.setSpan(new ForegroundColorSpan(Color.BLACK), 0, 1,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					replyAddressNameV.setText(ss);
					replyAddressNameV.setVisibility(View.VISIBLE);
				} else {
					replyAddressNameV.setVisibility(View.INVISIBLE);
				}

				// 图片
				String replay_pic_url = replyStatus.getPhoto_url();
				if (replay_pic_url != null && replay_pic_url.length() > 0) {
					replyImageV.setVisibility(View.VISIBLE);
				} else {
					replyImageV.setVisibility(View.GONE);
				}

				// 内容
				replyContentV.setText(replyStatus.getText());
			}
		}
	}

	/**
	 * Runs on the UI thread from MSG_DATA_IMG_LOAD_FINISH and shows the quoted block and the
	 * comment section after the images have been started.
	 */
	protected void showImage() {
		if (statusDetail != null) {
			if (haveReply) {
				replyL.setVisibility(View.VISIBLE);
			}

			if (commentList != null) {
				if (commentCt > 0) {
					commentTitle.setVisibility(View.VISIBLE);
				}

				// Example: commentCt 5 with three comments shown adds the "more" footer; commentCt
				// 3 removes it. Removing first avoids adding the footer twice across reloads.
				if (commentCt > 3) {
					statusDetailAndCommentsV.removeFooterView(mFooterL);
					statusDetailAndCommentsV.addFooterView(mFooterL);
				} else {
					statusDetailAndCommentsV.removeFooterView(mFooterL);
				}

				// The adapter is set again after the footer changes, so the list wraps it with the
				// current header and footer views before the new comments are given to it.
				statusDetailAndCommentsV.setAdapter(commentListAdapter);
				commentListAdapter.setData(commentList);
			}
		}
	}

	/**
	 * Callable from any thread: the message is bound to handler and queued on the UI thread's
	 * looper, with text as its obj.
	 */
	void sendTextMessage(int message, String text) {
		Message msg = Message.obtain(handler, message, text);
		msg.sendToTarget();
	}

	void sendMessage(int message) {
		sendTextMessage(message, null);
	}

	class StatusDetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// showProgress stays false, so MSG_DATA_UPDATED always hides the spinner.
			boolean showProgress = false;
			switch (msg.what) {
			case MSG_SHOW_TEXT:
				progressV.setVisibility(View.INVISIBLE);
				Toast.makeText(StatusDetailWithCommentActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();

				break;
			case MSG_DATA_LOAD_BEGIN:
				progressV.setVisibility(View.VISIBLE);
				break;
			case MSG_DATA_LOAD_FINISH:
				showContent();
				break;
			case MSG_DATA_IMG_LOAD_FINISH:
				// While a photo download is running, the spinner stays visible; setStatusPhoto
				// hides it when the download ends.
				if (!gettingNetwordPic) {
					progressV.setVisibility(View.INVISIBLE);
				}
				showImage();
				break;
			case MSG_DATA_UPDATED:
				if (showProgress) {
					progressV.setVisibility(View.VISIBLE);
				} else {
					progressV.setVisibility(View.INVISIBLE);
				}

				// A data-update notice reloads the detail only when no request is running.
				if (!isProcessing) {
					Thread t = new Thread(new RequestStatusDetailTask());
					t.start();
				}
				break;
			case MSG_UP_SUCCESS:
				Toast.makeText(StatusDetailWithCommentActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				// No isProcessing check here: upAction left the flag set, and this reload clears
				// it when it finishes, keeping the like button blocked until then.
				Thread t = new Thread(new RequestStatusDetailTask());
				t.start();
				break;
			case MESSAGE_FLUSH_SUPPORTER_PORTRAIT:
				refreshSupporterPortrait(supportUsers);
				break;
			default:
				break;
			}
		}
	}

	class CollectStatusTask implements Runnable {
		@Override
		public void run() {
			// Collect, delete, uncollect and report differ only in response type, URL and reason;
			// operateStatus does the posting and shows the result.
			final FavoriteCreate responseContent = new FavoriteCreate();
			operateStatus(responseContent, URL_COLLECT_STATUS, null,
					2);
		}
	}

	class DeleteStatusTask implements Runnable {
		@Override
		public void run() {
			final StatusDestroy responseContent = new StatusDestroy();
			operateStatus(responseContent, URL_DELETE_STATUS, null,
					4);
			// 删除后关闭当前页面
			if (responseContent.getError() == null) {
				StatusDetailWithCommentActivity.this.finish();
			}
		}
	}

	class CancleCollectStatusTask implements Runnable {
		@Override
		public void run() {
			final StatusFavoriteDestroy responseContent = new StatusFavoriteDestroy();
			operateStatus(responseContent, URL_CANCEL_COLLECT_STATUS, null,
					5);
		}
	}

	class ReportStatusTask implements Runnable {
		@Override
		public void run() {
			final StatusReport responseContent = new StatusReport();
			operateStatus(responseContent, URL_REPORT_STATUS, reason,
					3);
		}
	}

	/**
	 * Blocks on a POST with id, optional reason and from_id, where from_id defaults to "kai" for
	 * native statuses. An error shows its message. A report with a reason shows the server's
	 * message only if it is non-empty. Any other success shows R.string.operaOK.
	 */
	protected void operateStatus(Base responseContent, String url,
			String reason, int message) {
		ArrayList<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
		paramPairs.add(new BasicNameValuePair("id", statusId));
		boolean isReason = false;
		if (reason != null && reason.length() > 0) {
			isReason = true;
			paramPairs.add(new BasicNameValuePair("reason", reason));
		}
		if (fromId != null && !"".equals(fromId)){
			paramPairs.add(new BasicNameValuePair("from_id", fromId));
		}else{
			paramPairs.add(new BasicNameValuePair("from_id", "kai"));
		}
		Network network = Network.getNetwork(StatusDetailWithCommentActivity.this);
		network.httpPostUpdate(url, paramPairs, responseContent);
		ProtocolError error = responseContent.getError();
		if (error != null) { // 协议异常
			sendTextMessage(MSG_SHOW_TEXT, error.getErrorMessage());
		} else if (isReason && responseContent instanceof StatusReport) {
			StatusReport statusReport = (StatusReport) responseContent;
			String msg = statusReport.getMessage();
			if (msg != null && msg.length() > 0) {
				sendTextMessage(MSG_SHOW_TEXT, msg);
			}
		} else {
			sendTextMessage(MSG_SHOW_TEXT,
					getString(R.string.operaOK));

		}
	}

	/**
	 * Downloads the author portrait off the UI thread and sets whatever getPicture returned on the
	 * top portrait view; nothing happens for an empty URL.
	 */
	void setUserConciseProtrait(final UserConcise userConcise) {
		if (userConcise != null) {
			final String url = userConcise.getProfile_image_url();
			if (url != null && url.length() > 0) {
				new Thread() {
					@Override
					public void run() {
						userConcise.setProfile_image(getPicture(url, 0, null));

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								statusUserPortraitV.setImageBitmap(userConcise
										.getProfile_image());
							}
						});
					}
				}.start();
			}
		}
	}

	/**
	 * Runs on a worker thread. High-density screens use the original photo URL and others the
	 * smaller one. The spinner and gettingNetwordPic are toggled on the UI thread around the
	 * blocking download, and a failed download stores the local broken picture on the status
	 * instead.
	 */
	void setStatusPhoto(final StatusConcise status) {
		String url;
		if (Network.isHDPI) {
			url = status.getPhoto_origin_url();
		} else {
			url = status.getPhoto_url();
		}

		if (url != null && url.length() > 0) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gettingNetwordPic = true;
					progressV.setVisibility(View.VISIBLE);
				}
			});

			Bitmap bm = getPicture(url, 2, status);
			if (bm == null) {
				// 获得另一张破图
				Bitmap bmp = getLocalImage(R.drawable.breakpic);
				status.setPhoto(bmp);
			} else {
				status.setPhoto(bm);
				// Used for both the main and the quoted photo, so whichever call finishes first
				// enables WeChat sharing.
				ifCanGotToWeixin = true;
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gettingNetwordPic = false;
					progressV.setVisibility(View.INVISIBLE);
				}
			});
		}else{
			ifCanGotToWeixin = true;
		}
	}

	/**
	 * Copies a cached download to kaikai/buffer.jpg for the system viewer. The cache name is the
	 * URL without its last character, URL-encoded, with "k" appended; for example "abc.png"
	 * becomes cache/abc.pnk. Returns false for a null URL, an IO error or running out of memory.
	 */
	private boolean movePicToDisplay2(String needUrl) {
		boolean ifWorks = true;
		FileOutputStream fos = null;
		BufferedInputStream bisOnToSD = null;
		if (needUrl != null) {
			String real = needUrl;
			String urlTail = real.substring(0, real.length() - 1);

			try {
				String realDisplayUrl = URLEncoder.encode(urlTail,
						"UTF-8");

				bisOnToSD = new BufferedInputStream(
						new FileInputStream(
								Environment.getExternalStorageDirectory()
										+ "/kaikai/cache/" + realDisplayUrl
										+ "k"));

				ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
				System.out.println("Available bytes:" + bisOnToSD.available());
				byte[] temp = new byte[1024];
				int size = 0;
				while ((size = bisOnToSD.read(temp)) != -1) {
					baos.write(temp, 0, size);
				}
				bisOnToSD.close();

				byte[] tempPic = baos.toByteArray();
				File kaikaiPath = new File(
						Environment.getExternalStorageDirectory() + "/kaikai");
				// Creates the kaikai folder if it is missing, so the FileOutputStream below can
				// create buffer.jpg inside it.
				if (!kaikaiPath.exists()) {
					kaikaiPath.mkdir();
				}
				File pic = new File(Environment.getExternalStorageDirectory()
						+ "/kaikai/buffer.jpg");
				fos = new FileOutputStream(pic);
				fos.write(tempPic);
			} catch (IOException e) {
				ifWorks = false;
			} catch (OutOfMemoryError e) {
				ifWorks = false;
			} finally {
				if (bisOnToSD != null) {
					try {
						bisOnToSD.close();
					} catch (IOException e) {

					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {

					}
				}
			}
		} else {
			ifWorks = false;
		}
		return ifWorks;
	}

	/**
	 * True only when the status has a non-empty source id that equals the key of some account
	 * returned by KaiService.getAllSynchronize; the comment and forward buttons use it to choose
	 * between the bind screen and a refusal toast.
	 */
	private boolean checkBindIf(StatusFrom sfrom) {
		if (sfrom == null ) {
			return false;
		}

		String from_id = sfrom.getId();

		if (from_id == null || "".equals(from_id)) {
			return false;
		}

		hadBindAll = KaiService.getAllSynchronize();

		if (hadBindAll != null && hadBindAll.size() > 0) {
			for (int i = 0; i < hadBindAll.size(); i++) {
				String key = hadBindAll.get(i).getKey();

				if (key != null && from_id.equals(key)) {
					return true;
				}
			}
		}

		return false;
	}

	// 这段用来把 TextView中的链接的下划线去掉
	private class URLSpanNoUnderline extends URLSpan {
		/**
		 * Keeps the target URL so a click still opens it like a normal URLSpan.
		 */
		public URLSpanNoUnderline(String url) {
			super(url);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Keeps the standard link colour from the parent, then turns off only the underline.
			super.updateDrawState(ds);
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Replaces each URLSpan with the non-underlined subclass over the same start and end, so the
	 * links stay clickable through LinkMovementMethod.
	 */
	private void stripUnderlines(Spannable s) {
		URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
		for (URLSpan span : spans) {
			int start = s.getSpanStart(span);
			int end = s.getSpanEnd(span);
			s.removeSpan(span);
			span = new URLSpanNoUnderline(span.getURL());
			s.setSpan(span, start, end, 0);
		}
	}

	/*
	 * 显示前六位喜欢该动态的人的头像
	 */
	private void refreshSupporterPortrait(Vector<UserConcise> friendUsers) {
		// Index i fills slot i+1 for the first six users; later users are ignored. A user whose
		// portrait is null leaves that slot as it was.
		if (friendUsers != null && friendUsers.size() > 0) {
			for (int i=0; i<friendUsers.size(); i++) {
				UserConcise userconcise = friendUsers.get(i);
				if (userconcise != null) {
					if (i == 0){
						if (userconcise.getProfile_image() != null) {
							friendImg1.setImageBitmap(userconcise
									.getProfile_image());
							friendImg1.setVisibility(View.VISIBLE);
							friendImgRd1.setVisibility(View.VISIBLE);
						}
					} else if ( i== 1){
						if (userconcise.getProfile_image() != null) {
							friendImg2.setImageBitmap(userconcise
									.getProfile_image());
							friendImg2.setVisibility(View.VISIBLE);
							friendImgRd2.setVisibility(View.VISIBLE);
						}
					} else if ( i== 2){
						if (userconcise.getProfile_image() != null) {
							friendImg3.setImageBitmap(userconcise
									.getProfile_image());
							friendImg3.setVisibility(View.VISIBLE);
							friendImgRd3.setVisibility(View.VISIBLE);
						}
					} else if ( i== 3){
						if (userconcise.getProfile_image() != null) {
							friendImg4.setImageBitmap(userconcise
									.getProfile_image());
							friendImg4.setVisibility(View.VISIBLE);
							friendImgRd4.setVisibility(View.VISIBLE);
						}
					} else if ( i== 4){
						if (userconcise.getProfile_image() != null) {
							friendImg5.setImageBitmap(userconcise
									.getProfile_image());
							friendImg5.setVisibility(View.VISIBLE);
							friendImgRd5.setVisibility(View.VISIBLE);
						}
					} else if ( i== 5){
						if (userconcise.getProfile_image() != null) {
							friendImg6.setImageBitmap(userconcise
									.getProfile_image());
							friendImg6.setVisibility(View.VISIBLE);
							friendImgRd6.setVisibility(View.VISIBLE);
						}
					}
				}
			}

		}

	}

	/**
	 * 转至微信
	 */
	private void toWeixinAction() {
		// 初始化一个WXWebpageObject对象
		WXWebpageObject localWXWebpageObject = new WXWebpageObject();
		// Third-party statuses add their source id to the shared page link; both forms end with
		// platform=AND.
		if (fromId != null && !"".equals(fromId)){
			localWXWebpageObject.webpageUrl = "http://web.status.example/comments/" + statusId + "?fromid="+fromId + "&platform=AND";
		}else{
			localWXWebpageObject.webpageUrl = "http://web.status.example/comments/" + statusId  + "?platform=AND";
		}

        //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(localWXWebpageObject);
        // The title and description come from the launching Intent's extras, not from the server
        // response.
        msg.title = screenName;
        msg.description = statusContent;
        // When the status has a photo URL, the thumbnail is set only if the bitmap has loaded;
        // statuses without a photo use the app icon.
        if (photoUrl != null && photoUrl.length() > 0) {
        	if (statusDetail != null && statusDetail.getPhoto() != null) {
                msg.thumbData = SomeUtil.bmpToWXByteArray(statusDetail.getPhoto());
        	}
        } else {
        	msg.thumbData = SomeUtil.bmpToWXByteArray(this.getLocalImage(R.drawable.icon));
        }

        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Current time in milliseconds as the transaction string gives each request its own id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        //调用api接口发送数据到微信
        if (CategoryHomeActivity.wxapi != null) {
            CategoryHomeActivity.wxapi.sendReq(req);
        }
	}
}
