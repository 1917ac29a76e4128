/*
 * Finds which of the user's contacts already use the service and which email addresses can still
 * be invited, then lets the user send friend requests or invitations. There are two lookup paths.
 * With a partner id, findFriends posts the partner credentials. Without one, getPhoneHaoma queries
 * the phone-number lookup. That query may offer to bind a phone number by SMS, or it may encrypt
 * and upload the contact book when the server's hash is missing or differs. Worker threads fill
 * the static lists mKaiUserList and mCanInviteEmailsList and post codes to the handler, which
 * builds the rows on the UI thread. Once beenCancelLoading is set, later success and error
 * messages are ignored.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.BindPhone;
import com.quarivio.client.kaikai.biz.FindFriendByEmailNew;
import com.quarivio.client.kaikai.biz.FindFriendByPhoneNew;
import com.quarivio.client.kaikai.biz.FriendRequest;
import com.quarivio.client.kaikai.biz.FriendRequestMore;
import com.quarivio.client.kaikai.biz.InviteFriendByEmail;
import com.quarivio.client.kaikai.dao.ContactDao;
import com.quarivio.client.kaikai.dao.ContactDaoV1;
import com.quarivio.client.kaikai.dao.ContactDaoV5;
import com.quarivio.client.kaikai.util.AESEncrypt;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.MD5;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.ByEmails;
import com.quarivio.client.kaikai.vo.Email;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.UserConcise;
import com.quarivio.client.kaikai.vo.UserConcises;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FindFriendResult extends BaseActivity{
	public static final String TAG = "***** FindFriendResult";
	/**
	 * Message code for an informational dialog whose confirm button only closes it, unlike
	 * MSG_ERROR, whose confirm button finishes the activity.
	 */
	public static final int MSG_TEXT = 3;
	public static final String EXTRA_PARTNER_ID = "com.quarivio.client.kaikai.partner";
	public static final String EXTRA_ID = "com.quarivio.client.kaikai.loid";
	public static final String EXTRA_PASSWORD = "com.quarivio.client.kaikai.lopassword";
	public static final String EXTRA_BIND = "com.quarivio.client.kaikai.is_bind";

	private static final int SEND_PHONE = 10;
	/**
	 * Posted by getPhoneHaoma when the server returns no bound cell number; the handler then
	 * offers to bind one.
	 */
	private static final int NO_PHONE = 9;
	/**
	 * Posted by bindingPhoneNumber just before the SMS composer opens, so the binding wait dialog
	 * is closed first.
	 */
	private static final int CLOSE_LOADING = 7;
	private static final String URL_FIND_FRIENDS = "http://api.service.example:"+INFO.HOST_PORT+"/api/findfriends/byemail.xml";
	private static final String URL_ADD_FRIENDS = "http://api.service.example:"+INFO.HOST_PORT+"/api/friends/requests.xml";
	private static final String URL_FRIENDS_REQUEST = "http://api.service.example:"+INFO.HOST_PORT+"/api/friends/request.xml";
	private static final String URL_INVITEFRIENDS_BYEMAIL = "http://api.service.example:"+INFO.HOST_PORT+"/api/invitefriends/byemail.xml";
	//通过手机号取好友的url
	private static final String URL_FRIENDFRIENDS_BYPHONE = "http://api.service.example:"+INFO.HOST_PORT+"/api/findfriends/byphone.xml?ver=3";

	private BindPhone bindPhone;
	public static final int MSG_ERROR = 1;
	public static final int MSG_DATA_GET_SUCCESS =0;
	LayoutInflater mInflater;
	LinearLayout mResultLayout;
	Button mAddFriendsView;
	View mTitleLayout;
	View mEmptyLayout;
	TextView mTitleView;
	ProgressDialog mProgressDialog;
	AlertDialog mInviteAllDialog;
	/**
	 * Defaults to "false" but is replaced by the intent extra in onCreate, so it is null when the
	 * extra is absent.
	 */
	private String mBind = "false";

	private String mId;
	private String mPassword;
	private String mPartnerId;
	/**
	 * Set by the back button, the progress-dialog cancel and the polling-dialog cancel; handler
	 * cases that show results or dialogs check it and return early.
	 */
	private boolean beenCancelLoading = false;//用于判断操作是否已经取消了
	private ProgressDialog waitingDialog;
	private ProgressDialog waitingDialog2;


	public static final int MSG_IMAGE_UPDATE = 2;

	/**
	 * Static and shared between worker threads and the UI thread; onCreate resets it because a
	 * static value outlives the previous activity instance.
	 */
	static Vector<UserConcise> mKaiUserList;

	/**
	 * Shared by the progress dialog and the invite-all dialog: cancelling either one abandons the
	 * lookup and closes the screen.
	 */
	DialogInterface.OnCancelListener mOnCancelListener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dlg) {
			beenCancelLoading = true;
			finish();
		}
	};

	/**
	 * Set true by the bind worker before the SMS composer opens, so onResume starts polling once
	 * the user returns; getPhoneHaoma clears it when a bound number arrives.
	 */
	public static boolean beenClickbindingPhone = false;	//用户手机号是否开始进行绑定了
	private FindFriendByPhoneNew findFriendByPhone = new FindFriendByPhoneNew();
	/**
	 * Holds portrait views still waiting for their bitmap; MSG_IMAGE_UPDATE drains it.
	 */
	Map<ImageView,UserConcise> mPortraitViewPeers = new HashMap<ImageView, UserConcise>();

	/**
	 * Invitable addresses; the phone path appends to this list instead of replacing it.
	 */
	static Vector<String> mCanInviteEmailsList;
	Dialog mErrorAlertDialog;
	Dialog mAlertDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The partner id decides the lookup path below; id and password are sent only on the
		// partner path.
		Intent intent = getIntent();
		mPartnerId = intent.getStringExtra(EXTRA_PARTNER_ID);
		mId = intent.getStringExtra(EXTRA_ID);
		mPassword = intent.getStringExtra(EXTRA_PASSWORD);
		mBind = intent.getStringExtra(EXTRA_BIND);    

		// Statics survive across instances, so stale results and a stale binding flag from an
		// earlier visit are cleared here.
		beenClickbindingPhone = false;
		mKaiUserList = null;
		mCanInviteEmailsList = null;

		// The dialog is shown before the layout is set and is dismissed by the handler after most
		// messages it handles.
		showProgress();
		initHandler();
		setContentView(R.layout.findfriend_result);
		initViews();
		// A non-empty partner id means an email or partner lookup; otherwise friends are found
		// through the phone number and the contact book. Both paths block on the network and so
		// run on a worker thread.
		if(mPartnerId != null && !("").equals(mPartnerId)){
			new Thread(){
				public void run(){
					findFriends();
				}
			}.start();
		}else{//通过手机号通信录来找用户
			new Thread(){
				public void run(){
					getPhoneHaoma();
				}
			}.start();
		}
	}

	private void initViews() {
		mTitleLayout = findViewById(R.id.title_layout);
		mTitleView = (TextView)findViewById(R.id.title);
		mInflater = LayoutInflater.from(this);
		mResultLayout = (LinearLayout)findViewById(R.id.fiendf_result_content);

		// A click does nothing until the lookup has filled mKaiUserList.
		mAddFriendsView = (Button)findViewById(R.id.add_all);
		mAddFriendsView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if(mKaiUserList != null){
					showProgress();
					new Thread(new Runnable(){
						public void run(){
							addFriends();
						}
					}).start();
				}
			}
		});

		findViewById(R.id.topbar_b_2).setVisibility(View.INVISIBLE);
		View backView = findViewById(R.id.topbar_b_1);
		// Dismisses and nulls the progress dialog before finishing, and sets the cancel flag so
		// results still in flight are not shown.
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				beenCancelLoading = true; 
				finish();			
			}
		});
		findViewById(R.id.topbar_progress).setVisibility(View.GONE);
	}

	/**
	 * Adds one row per found user to mResultLayout. Each row has a portrait that opens the user's
	 * detail screen, plus either an add icon or a "request sent" marker; relation "1" means a
	 * request was already sent. Afterwards a worker thread loads every portrait and posts
	 * MSG_IMAGE_UPDATE once, so all the bitmaps are applied together on the UI thread.
	 */
	void ensureAddFriendUI(){
		if(mKaiUserList != null){
			int count = mKaiUserList.size();
			if(count > 0){
				mTitleView.setText("找到"+count+"个好友也在玩开开点评");
				mAddFriendsView.setVisibility(View.VISIBLE);
				mTitleLayout.setVisibility(View.VISIBLE);

				// Opens the detail screen with the user id and name; a null name is sent as an
				// empty string, and a null id opens nothing.
				View.OnClickListener portraitListener = new View.OnClickListener(){

					public void onClick(View view) {
						Object tag = view.getTag();
						if(tag instanceof UserConcise){
							UserConcise userConcise = (UserConcise)tag;
							String uid = userConcise.getId();
							String name = userConcise.getScreen_name();
							if(uid != null){
								Intent intent = new Intent(FindFriendResult.this,FriendDetailActivity.class);
								intent.putExtra("com.quarivio.client.kaikai.UserId", uid);
								if(name==null)
									name = "";
								intent.putExtra("com.quarivio.client.kaikai.name", name);
								startActivity(intent);
							}
						}
					}

				};

				// The tag holds both views of a row so they can be swapped after the request.
				// Users already marked as friends get no dialog, so tapping their icon does
				// nothing.
				View.OnClickListener AddUserListener = new View.OnClickListener(){

					public void onClick(View view) {
						Object tag = view.getTag();
						if(tag instanceof TagHolder){
							final TagHolder holder = (TagHolder)tag;
							final UserConcise userConcise = holder.mUserConcise;

							if(!userConcise.isFriend()){ //如果不是好友，询问是否添加好友
								new AlertDialog.Builder(FindFriendResult.this).setTitle(R.string.notice).setMessage(getString(R.string.findfriend_result_alert5)
										+userConcise.getScreen_name()+getString(R.string.findfriend_result_alert6)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

											public void onClick(DialogInterface dialog, int whichButton) {
												showProgress();
												new Thread(new Runnable() {
													public void run() {
														// friendsRequest blocks on the network and also
														// posts its own message dialog. Its return value
														// decides which of the row's two views stays
														// visible.
														final boolean success = friendsRequest(holder.mUserConcise.getId());
														// Row views may only be changed on the UI thread.
														runOnUiThread(new Runnable() {
															public void run() {
																if (success) {
																	holder.mAddUserView.setVisibility(View.GONE);
																	holder.mWaitMessageView.setVisibility(View.VISIBLE);
																}
																else {
																	holder.mAddUserView.setVisibility(View.VISIBLE);
																	holder.mWaitMessageView.setVisibility(View.GONE);
																}
																// The handler also dismisses and nulls this dialog
																// when friendsRequest's message arrives; whichever
																// runs first dismisses it, and the other finds it
																// null.
																if (mProgressDialog != null) {
																	mProgressDialog.dismiss();
																	mProgressDialog = null;
																}
															}
														});
													}
												}).start();
											}
										}
								).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {

									}
								}).show();
							
							}
						}
					}

				};

				for(int i=0;i<count;i++){	
					final UserConcise userConcise = mKaiUserList.get(i);
					View view = mInflater.inflate(R.layout.listitem_findfriend_result_friend,null);
					ImageView portraitView = (ImageView)view.findViewById(R.id.listitem_invitef_email_icon);
					portraitView.setOnClickListener(portraitListener);
					// Recorded so MSG_IMAGE_UPDATE can later set this view's bitmap from the same
					// UserConcise that the loader thread fills.
					mPortraitViewPeers.put(portraitView, userConcise);
					portraitView.setTag(userConcise);

					TextView nameView = (TextView)view.findViewById(R.id.listitem_findfriend_name);
					nameView.setText(userConcise.getScreen_name());
					mResultLayout.addView(view);

					final ImageView addUserView = (ImageView)view.findViewById(R.id.listitem_invitefriend_email_send);
					Button hadSendRequest = (Button) view.findViewById(R.id.show_some_message);

					//判断该用户和自己的关系,如果是1则自己向其发送过好友请求
					String relation = userConcise.getRelation();
					// Rows already requested get no listener and no tag, so they can't be tapped.
					if(relation!=null && "1".equals(relation.trim())){
						addUserView.setVisibility(View.GONE);
						hadSendRequest.setVisibility(View.VISIBLE);
					}else{
						addUserView.setVisibility(View.VISIBLE);
						hadSendRequest.setVisibility(View.GONE);
						if(mAddFriendsView.getVisibility()!=View.VISIBLE)
							mAddFriendsView.setVisibility(View.VISIBLE);
						// Existing friends still get the icon and listener, but with a different
						// image.
						if(userConcise.isFriend()){
							addUserView.setImageResource(R.drawable.addfriendsbutton);
						}
						addUserView.setOnClickListener(AddUserListener);

						TagHolder holder = new TagHolder(addUserView,hadSendRequest,userConcise);
						addUserView.setTag(holder);
					}
				}

				//后台加载头像图片
				new Thread(new Runnable(){
					public void run(){
						for(UserConcise uc :mKaiUserList){
							// Loads the portraits one after another on this thread; the bitmap is
							// stored on the UserConcise for the handler to read.
							uc.setProfile_image(getPicture(uc.getProfile_image_url(), 0, null));
						}
						sendMessage(MSG_IMAGE_UPDATE, null);
					}
				}).start();
			}else{
				mAddFriendsView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onPause(){
		super.onPause();
		// Prevents a showing error dialog from staying open while the activity is paused.
		if(mErrorAlertDialog != null)
			mErrorAlertDialog.dismiss();
	}

	/**
	 * Adds a header row showing the invitable count with an "invite all" action, then one row per
	 * address. Tapping an address asks for confirmation and invites only that address.
	 */
	void ensureInviteFriendUI(){
		if(mCanInviteEmailsList != null){
			int count = mCanInviteEmailsList.size();
			if(count > 0){
				mTitleLayout.setVisibility(View.VISIBLE);
				View v = mInflater.inflate(R.layout.listitem_findfriend_result, null);
				TextView canInviteView = (TextView)v.findViewById(R.id.listitem_invitefriend_email_name);
				canInviteView.setText(R.string.findfriend_result_alert3);
				TextView numberView = (TextView)v.findViewById(R.id.listitem_invitefriend_number);
				numberView.setText(String.valueOf(mCanInviteEmailsList.size()));

				TextView inviteAllView = (TextView)v.findViewById(R.id.listitem_invitefriend_email_into);
				inviteAllView.setText(R.string.findfriend_result_alert4);
				inviteAllView.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						showInviteAllAlertDialog();
					}
				});

				mResultLayout.addView(v);

				View.OnClickListener inviteListener = new View.OnClickListener() {
					public void onClick(View view) {
						Object tag = view.getTag();
						if(tag instanceof String){
							final String email = (String)tag;
							new AlertDialog.Builder(FindFriendResult.this).setTitle(R.string.notice).setMessage(email+getString(R.string.findfriend_result_alert8)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									showProgress();
									new Thread(){
										public void run(){
											inviteFriendsByEmail(email);
										}
									}.start();
								}
							}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {

								}
							}).show();		
						}
					}
				};	
				for(int i=0;i<count;i++){
					View emailV= mInflater.inflate(R.layout.listitem_findfriend_result_email,null);
					String email = mCanInviteEmailsList.get(i);
					TextView emailView = (TextView)emailV.findViewById(R.id.listitem_findfriend_email);
					emailView.setText(email);
					emailView.setTag(email);
					emailView.setOnClickListener(inviteListener);
					mResultLayout.addView(emailV);
				}
			}
		}
	}

	/**
	 * Reuses one dialog while it exists. Code that dismisses it also sets it to null, so the next
	 * call builds a fresh dialog.
	 */
	void showProgress(){
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.shout_waiting));
			mProgressDialog.setOnCancelListener(mOnCancelListener);
		}
		mProgressDialog.show();
	}

	public static void recycleContact(){

	}

	private void showFindNoResultConfirmDialog(){
		new AlertDialog.Builder(FindFriendResult.this).setTitle(R.string.findfriend_result_alertdialog_title
				).setMessage(R.string.findfriend_result_alertdialog_message
						).setNegativeButton(R.string.findfriend_result_alertdialog_quite, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
	}
	/**
	 * Built once and reused. Confirming joins every address with "|" and sends them in one
	 * request; for example "a@x" and "b@y" become "a@x|b@y".
	 */
	void showInviteAllAlertDialog(){
		if(mInviteAllDialog == null){
			mInviteAllDialog = new AlertDialog.Builder(FindFriendResult.this).setTitle(R.string.notice).setMessage(getString(R.string.findfriend_result_alert7)).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int whichButton) {
					showProgress();
					new Thread(){
						public void run(){
							StringBuilder sb = new StringBuilder();
							int size = mCanInviteEmailsList.size();
							for(int i=0;i<size;i++){
								sb.append(mCanInviteEmailsList.get(i));
								if(i<size-1){
									sb.append("|");
								}
							}
							inviteFriendsByEmail(sb.toString());
						}
					}.start();
				}
			}).setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			}).create();
			mInviteAllDialog.setOnCancelListener(mOnCancelListener);
		}
		mInviteAllDialog.show();
	}
	/**
	 * The handler is created on the UI thread in onCreate, so every case below runs there. After
	 * any case that does not return early, the progress dialog is dismissed and nulled at the end.
	 */
	private void initHandler() {
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				// Removing each entry after its bitmap is set means a later update message never
				// touches the same view again.
				case MSG_IMAGE_UPDATE:
					Iterator<Map.Entry<ImageView,UserConcise>> it = mPortraitViewPeers.entrySet().iterator();
					while(it.hasNext()){
						Map.Entry<ImageView,UserConcise>entry = it.next();
						ImageView iv = entry.getKey();
						iv.setImageBitmap(entry.getValue().getProfile_image());
						it.remove();
					}
					break;
				// Also closes waitingDialog2, the polling dialog from onResume, then builds both
				// sections. When both lists are empty, the user is offered only the option to
				// quit.
				case MSG_DATA_GET_SUCCESS://获取数据成功
					if (!beenCancelLoading) {
						if(waitingDialog2!=null){
							waitingDialog2.dismiss();
						}
						ensureAddFriendUI();

						ensureInviteFriendUI();
						if(mKaiUserList == null || mKaiUserList.size()==0)
							mTitleView.setText(R.string.findfriend_result_alert);
						else if((mKaiUserList==null || mKaiUserList.size()==0) && 
								(mCanInviteEmailsList==null || mCanInviteEmailsList.size() ==0))
							mTitleLayout.setVisibility(View.GONE);
						if((mKaiUserList==null || mKaiUserList.size()==0) && 
								(mCanInviteEmailsList==null || mCanInviteEmailsList.size() ==0)){
							showFindNoResultConfirmDialog();
						}
					}else{
						return;
					}
					break;
				case SEND_PHONE:
					if(waitingDialog2!=null){
						waitingDialog2.dismiss();
					}
					new AlertDialog.Builder(FindFriendResult.this).setTitle(getString(R.string.profileactivity_bind)).setMessage("在绑定处理中，请稍后接收开开点评消息处理！").setPositiveButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							finish();
						}
					}).show();
					break;
				// Confirming starts the SMS binding flow on a worker thread. Cancelling uploads
				// the contact book when the server reported no hash, and otherwise closes the
				// screen.
				case NO_PHONE:
					if (mProgressDialog != null) {
						mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					new AlertDialog.Builder(FindFriendResult.this).setTitle(getString(R.string.profileactivity_bind)).setMessage("你还没有绑定手机号，要绑定吗？").setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							waitingDialog = ProgressDialog.show(FindFriendResult.this,	"", getString(R.string.shout_waiting), true, true, new DialogInterface.OnCancelListener(){
								@Override
								public void onCancel(DialogInterface dialog) {
								}
							});
							new Thread(){
								@Override
								public void run(){
									// Set before the SMS composer opens, so when the user comes
									// back, onResume sees the flag and begins polling for the
									// bound number.
									beenClickbindingPhone = true;//已经开始绑定手机号
									bindingPhoneNumber();}
							}.start();
						}
					}).setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if(findFriendByPhone!=null && (findFriendByPhone.getHash()==null) || ("").equals(findFriendByPhone.getHash())){
								// Clearing the field forces showProgress to build a new dialog
								// rather than reuse a dismissed one.
								mProgressDialog = null;
								showProgress();
								updateContractsAction();//放弃绑定，然后进入之前去取hash
							}else{
								finish();
							}
						}
					}).show();
					break;
				// One dialog is reused and its text replaced on each error. It cannot be
				// cancelled, so the user must confirm, and confirming finishes the activity.
				case MSG_ERROR:   //首先处理提示信息
					if (!beenCancelLoading) {
						if(waitingDialog2!=null){
							waitingDialog2.dismiss();
						}
						if(mErrorAlertDialog == null){
							mErrorAlertDialog = new AlertDialog.Builder(FindFriendResult.this).setTitle(R.string.notice).setMessage((String)msg.obj).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int whichButton) {
									finish();
								}
							}).create();
							mErrorAlertDialog.setCancelable(false);
						}
						((AlertDialog)mErrorAlertDialog).setMessage((String)msg.obj);
						mErrorAlertDialog.show();
					}else{
						return;
					}
					break;
				// Works like MSG_ERROR but leaves the screen open when confirmed.
				case MSG_TEXT://首先处理提示信息
					if (!beenCancelLoading) {
						if(waitingDialog2!=null){
							waitingDialog2.dismiss();
						}
						if(mAlertDialog == null){
							mAlertDialog = new AlertDialog.Builder(FindFriendResult.this).setTitle(R.string.notice).setMessage((String)msg.obj).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dlg, int whichButton) {
								}
							}).create();
							mAlertDialog.setCancelable(false);
						}
						((AlertDialog)mAlertDialog).setMessage((String)msg.obj);
						mAlertDialog.show();
					}else{
						return;
					}
					break;
				case CLOSE_LOADING:
					if(waitingDialog!=null){
						waitingDialog.dismiss();
					}
					break;
				// Catches code -1, which bindingPhoneNumber and getPhoneHaoma post on failure, and
				// any other unlisted code. It closes the binding dialog and shows the text as a
				// toast.
				default:
					if(waitingDialog!=null){
						waitingDialog.dismiss();
					}
					findViewById(R.id.topbar_progress).setVisibility(View.INVISIBLE);
					Toast.makeText(FindFriendResult.this, (String)msg.obj, Toast.LENGTH_LONG).show();
				}
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			}
		};
	}

	/**
	 * Runs on a worker thread and blocks on the post. A null argument is sent as an empty string.
	 * The server's message, or its error, is then shown as a dialog.
	 */
	void inviteFriendsByEmail(String emails){
		InviteFriendByEmail inviteFriend = new InviteFriendByEmail();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ver","2"));
		nameValuePairs.add(new BasicNameValuePair("emails",emails==null?"":emails));
		Network.getNetwork(this).httpPostUpdate(URL_INVITEFRIENDS_BYEMAIL, nameValuePairs, inviteFriend);
		ProtocolError error = inviteFriend.getError();
		if(error!=null){
			sendMessage(MSG_ERROR, error.getErrorMessage());
		}else{
			sendMessage(MSG_TEXT,inviteFriend.getMessage());
		}
	}

	/**
	 * The password is sent only when non-empty. On success, either list is left null when the
	 * response lacks it, which ensureAddFriendUI and ensureInviteFriendUI treat as nothing to
	 * show.
	 */
	void findFriends(){
		FindFriendByEmailNew ffEmail = new FindFriendByEmailNew();
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ver","2"));
		nameValuePairs.add(new BasicNameValuePair("partner",mPartnerId));
		nameValuePairs.add(new BasicNameValuePair("id",mId));
		nameValuePairs.add(new BasicNameValuePair("bind", mBind));
		if(mPassword != null && !("").equals(mPassword))
			nameValuePairs.add(new BasicNameValuePair("password",mPassword));
		Network.getNetwork(this).httpPostUpdate(URL_FIND_FRIENDS, nameValuePairs, ffEmail);
		ProtocolError error = ffEmail.getError();
		if(error != null){
			sendMessage(MSG_ERROR, error.getErrorMessage());
		}else{
			UserConcises users = ffEmail.getUsers();
			if(users != null)
				mKaiUserList = users.getUserConcisees();
			ByEmails emails = ffEmail.getEmails();
			if(emails != null){
				mCanInviteEmailsList = emails.getEmails();
			}
			sendMessage(MSG_DATA_GET_SUCCESS, null);
		}
	}

	/**
	 * Returns true on success, and also when the server reports a duplicate or pending request, so
	 * the row switches to "request sent" in those cases too. Any error is still shown through
	 * MSG_ERROR, whose confirm button closes the screen.
	 */
	boolean friendsRequest(String id){
		boolean gonext = true;
		FriendRequest friendAdd = new FriendRequest();

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
		nameValuePairs.add(new BasicNameValuePair("id",id));
		Network.getNetwork(this).httpPostUpdate(URL_FRIENDS_REQUEST, nameValuePairs, friendAdd);
		ProtocolError pe = friendAdd.getError();
		if(pe != null){
			sendMessage(MSG_ERROR, pe.getErrorMessage());
			if("error.friends.duplicate_request".equals(pe.getErrorCode()) || "error.friends.request_is_pending".equals(pe.getErrorCode())){
				gonext = true;
			}else{
				gonext = false;
			}
		}else{
			sendMessage(MSG_TEXT,getString(R.string.operaOK));
		}
		return gonext;
	}

	/**
	 * Sends every found user's id in one request, including rows already requested or already
	 * friends. For example, ids 12, 34 and 56 become "12,34,56". The count shown on success is the
	 * server's sent value, not the list size.
	 */
	void addFriends(){
		if(mKaiUserList != null){
			FriendRequestMore friendMoreAdd = new FriendRequestMore();
			StringBuilder sb = new StringBuilder();
			int count = mKaiUserList.size();
			for(int i=0;i<count;i++){
				sb.append(mKaiUserList.get(i).getId());
				if(i<count-1){
					sb.append(",");
				}
			}
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("ids",sb.toString()));
			Network.getNetwork(this).httpPostUpdate(URL_ADD_FRIENDS, nameValuePairs, friendMoreAdd);
			ProtocolError pe = friendMoreAdd.getError();
			if(pe != null){
				sendMessage(MSG_ERROR, pe.getErrorMessage());
			}else{
				sendMessage(MSG_TEXT,"有"+friendMoreAdd.getSent()+"个好友请求成功!");
			}	
		}
	}

	private void writeSysLog(byte[] crypStr){
		String strPath = Environment.getExternalStorageDirectory()+"/contracts_enc_log.txt";
		try {
			File file = new File(strPath);
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(crypStr);
			fos.flush();
		}
		catch (Exception e) {
		}
	}
	/**
	 * Fetches a sequence and a target number from the server, then opens the SMS composer
	 * addressed to that number with the sequence as the body. A server error, or a missing or
	 * empty field, posts -1 instead, which shows as a toast.
	 */
	private void bindingPhoneNumber() {  
		bindPhone = new BindPhone();
		String url = "http://api.service.example:"+INFO.HOST_PORT+"/api/profile/bindphoneseq.xml";
		Network.getNetwork(this).httpGetUpdate(url, bindPhone);
		if(bindPhone.getError()!=null ){
			sendMessage(-1, bindPhone.getError().getErrorMessage());
		}else if(bindPhone.getSeq()==null || bindPhone.getModem()==null || ("").equals(bindPhone.getModem())){			
			sendMessage(-1, getString(R.string.operaFail));					
		}else{
			Intent intent = new Intent("android.intent.action.SENDTO",Uri.parse("smsto:"+bindPhone.getModem()));		
			intent.putExtra("sms_body", bindPhone.getSeq());
			sendMessage(CLOSE_LOADING, "");
			startActivity(intent);
		}	
	}
	
	/**
	 * Holds the MD5 of the last contact XML read by findFriend; getPhoneHaoma compares it with the
	 * server's hash to decide whether an upload is needed.
	 */
	private String md_Value = null;
	/**
	 * Reads the contact book as XML and keeps only the part after the XML declaration. It hashes
	 * that into md_Value, then zero-pads the bytes to a multiple of 16 and AES-encrypts them. For
	 * example, 37 bytes leave 37 % 16 = 5 over, so 11 zero bytes are added to reach 48. It returns
	 * null when the XML is missing, 15 characters or fewer, or encryption throws.
	 */
	private byte[] findFriend(){
		byte [] encryptByte = null;
		ContactDao contactDao= null;
		// Build.VERSION.SDK is a string, so it is parsed; level 5 and above use ContactDaoV5, and
		// lower levels use ContactDaoV1.
		if(Integer.parseInt(Build.VERSION.SDK)>=5){ //Android 2.0及以上的版本
			contactDao = new ContactDaoV5(getApplicationContext()); //读取通信录
		}
		else { //Android 2.0以下的版本
			contactDao = new ContactDaoV1(getApplicationContext()); //读取通信录
		}
		xmlString= contactDao.toXmlString();
		if(xmlString== null){
			sendMessage(MSG_ERROR, "电话簿中联系人为空");
			return encryptByte;
		}
		if(xmlString.indexOf("?>")!=-1)
			xmlString = xmlString.substring((xmlString.indexOf("?>")+2));
		// Computed before the length check, so md_Value is updated even when the contact book is
		// treated as empty.
		md_Value = MD5.getMD5(((String)xmlString).getBytes());
		if(xmlString!=null && xmlString.length()>15){
			try{
				byte [] contract = ((String)xmlString).getBytes();
				int len = contract.length;
				if(len%16==0){//刚好是16的倍数
					encryptByte = new byte[len];
					new AESEncrypt().Encrypt(contract,
							encryptByte, "AES_KEY_16_BYTES".getBytes());
				}
				else {//不刚好是16的倍数，补齐到16的倍数
					byte [] tempByte = new byte[len + (16-len%16)];
					System.arraycopy(contract,0,tempByte,0,contract.length);
					encryptByte = new byte[tempByte.length];
					new AESEncrypt().Encrypt(tempByte,
							encryptByte, "AES_KEY_16_BYTES".getBytes());
				}
													
			}catch(Exception e){
				sendMessage(MSG_TEXT, getString(R.string.findfriend_sendererror_cbook));
			}
		}else{
			sendMessage(MSG_ERROR, "电话簿中联系人为空");
		}
			
		return  encryptByte;
			
	}	
	/**
	 * Static, and true only while updateContracts is posting; both updateContractsAction overloads
	 * skip starting a new upload while it is set.
	 */
	public static boolean updatingContracts = false;
	
	/**
	 * Reads and encrypts the contact book on a new thread, uploads it, then copies the users and
	 * addresses from findFriendByPhone into the shared lists and posts MSG_DATA_GET_SUCCESS.
	 * Nothing is posted after the upload when cancelled. When findFriend returns null, only the
	 * message it already posted is shown.
	 */
	private void updateContractsAction(){
		if(!updatingContracts){
			new Thread(){
				public void run(){
					byte[] resu= findFriend();
					if(resu!=null && resu.length>0){
						updateContracts(resu);
						if(!beenCancelLoading){
							if(findFriendByPhone.getError() !=null && !beenCancelLoading){
								sendMessage(MSG_ERROR, findFriendByPhone.getError().getErrorMessage());
							}else{					
								if(findFriendByPhone.getUsers()!=null){
									mKaiUserList = findFriendByPhone.getUsers().getUserConcisees();
								}
								if(findFriendByPhone.getEmails()!=null){
									if(mCanInviteEmailsList==null)
										mCanInviteEmailsList = new Vector<String>();//初始化
									Vector<Email> emails = findFriendByPhone.getEmails().getEmails();
									for(Email mail : emails){
										mCanInviteEmailsList.add(mail.getNo()); //获取到并且保存到缓存
									}
								}
								sendMessage(MSG_DATA_GET_SUCCESS, null);
							}
						}
					}
				}
			}.start();
		}
		
	}
	
/**
 * Takes bytes findFriend already produced, so getPhoneHaoma can reuse its hash-check read instead
 * of reading the contact book again.
 */
private void updateContractsAction(final byte[] resu){
		
		if(!updatingContracts){
			new Thread(){
				public void run(){
					
					if(resu!=null && resu.length>0){
						updateContracts(resu);
						if(!beenCancelLoading){
							if(findFriendByPhone.getError() !=null && !beenCancelLoading){
								sendMessage(MSG_ERROR, findFriendByPhone.getError().getErrorMessage());
							}else{					
								if(findFriendByPhone.getUsers()!=null){
									mKaiUserList = findFriendByPhone.getUsers().getUserConcisees();
								}
								if(findFriendByPhone.getEmails()!=null){
									if(mCanInviteEmailsList==null)
										mCanInviteEmailsList = new Vector<String>();//初始化
									Vector<Email> emails = findFriendByPhone.getEmails().getEmails();
									for(Email mail : emails){
										mCanInviteEmailsList.add(mail.getNo()); //获取到并且保存到缓存
									}
								}
								sendMessage(MSG_DATA_GET_SUCCESS, null);
							}
						}
					}
				}
			}.start();
		}
		
	}	
	
	private String xmlString;
	/**
	 * A blocking multipart post whose parsed result lands in the shared findFriendByPhone object
	 * that the callers read next.
	 */
	private void updateContracts(byte[] encryptByte){		
		updatingContracts = true;
		Network.getNetwork(this).httpPostMultiPhone(URL_FRIENDFRIENDS_BYPHONE, encryptByte, findFriendByPhone);
	
		updatingContracts= false;						
	}
	
	
	/**
	 * While a binding is in progress, polls up to 5 times at 10-second intervals, so at most about
	 * 50 seconds. Each poll runs getPhoneHaoma, which clears the flag and publishes results once a
	 * bound number appears. If all 5 polls pass without one, the last response is published
	 * anyway.
	 */
	public void onResume(){
		super.onResume();
		if(beenClickbindingPhone){//正在绑定手机号时，轮询服务器查看是否已绑定
			waitingDialog2 = ProgressDialog.show(FindFriendResult.this,	"", getString(R.string.shout_waiting), true, true, new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					beenCancelLoading = true;
					finish();
				}
			});
			/**每隔一段时间向服务器查询一次，最多5次，得到绑定的手机号后停止*/
			new Thread(){
				@Override
				public void run(){
					int i=0;
					try{
						for(;i<5;i++){
							sleep(10000); //每10秒查询一次
							getPhoneHaoma();
							if(!beenClickbindingPhone){
								break;
							}
						}
						// Cleared on both outcomes, so a later resume does not restart polling.
						beenClickbindingPhone = false;					
						// i reaches 5 only when the loop ran out without a break, meaning
						// getPhoneHaoma never saw a bound number.
						if(i>=5 && !beenCancelLoading){
							if(findFriendByPhone.getUsers()!=null){
								mKaiUserList = findFriendByPhone.getUsers().getUserConcisees();
							}
							if(findFriendByPhone.getEmails()!=null){
								if(mCanInviteEmailsList==null)
									mCanInviteEmailsList = new Vector<String>();//初始化
								Vector<Email> emails = findFriendByPhone.getEmails().getEmails();
								for(Email mail : emails){
									mCanInviteEmailsList.add(mail.getNo()); //获取到并且保存到缓存
								}
							}
							sendMessage(MSG_DATA_GET_SUCCESS, null);
						}
					}catch(InterruptedException e){
					}
				}
			}.start();
		}

	}

	/**
	 * Replaces findFriendByPhone with a fresh parser, then posts the lookup with no parameters and
	 * branches on the reply. With no cell number, it posts NO_PHONE. With a cell number and a
	 * hash, it reads the contact book and compares its MD5 with the hash: when they match, it
	 * publishes the server's lists; when they differ, it uploads the new bytes. With a cell number
	 * and no hash, it uploads the contact book. Any exception shows a message dialog.
	 */
	public void getPhoneHaoma(){
		try{
			findFriendByPhone = new FindFriendByPhoneNew(); //重新定义
			ArrayList<NameValuePair> paramValue = new ArrayList<NameValuePair>();
			Network.getNetwork(FindFriendResult.this).httpPostUpdate(URL_FRIENDFRIENDS_BYPHONE,paramValue, findFriendByPhone);
			if(findFriendByPhone.getError() !=null){
				sendMessage(-1,findFriendByPhone.getError().getErrorMessage());
			}else{
				// During polling, an empty cell number means the binding has not finished yet, so
				// the method returns without publishing anything.
				if(beenClickbindingPhone){//正在绑定手机号时，拿到绑定的手机号则直接展示结果
					if(findFriendByPhone.getCell_no()==null || ("").equals(findFriendByPhone.getCell_no())){
						return;
					}
					beenClickbindingPhone = false;
					if(!beenCancelLoading){
						if(findFriendByPhone.getUsers()!=null){
							mKaiUserList = findFriendByPhone.getUsers().getUserConcisees();
						}
						if(findFriendByPhone.getEmails()!=null){
							if(mCanInviteEmailsList==null)
								mCanInviteEmailsList = new Vector<String>();//初始化
							Vector<Email> emails = findFriendByPhone.getEmails().getEmails();
							for(Email mail : emails){
								mCanInviteEmailsList.add(mail.getNo()); //获取到并且保存到缓存
							}
						}
						sendMessage(MSG_DATA_GET_SUCCESS, null);
						// Returns only when the server also sent a hash; without one, execution
						// falls through and the branch below uploads the contact book.
						if(findFriendByPhone.getHash()!=null && !("").equals(findFriendByPhone.getHash()))
							return;
					}
				}				

				if(findFriendByPhone.getCell_no()!=null
						&& !("").equals(findFriendByPhone.getCell_no())){ //服务器返回了用户绑定的手机号
					//如果hash值为空则去获取通话录发送给服务器然后查找好友信息							
					if(findFriendByPhone.getHash()!=null && !("").equals(findFriendByPhone.getHash())){//hash值存在
						if(findFriendByPhone.getHash()!=null && !("").equals(findFriendByPhone.getHash())){//hash值存在	
							// Reading the contact book here sets md_Value for the comparison; the
							// encrypted bytes are kept for the upload if the hashes differ.
							byte[] resu = findFriend();
							if(!(md_Value==null) && (md_Value.equals(findFriendByPhone.getHash()))){//相同
								//直接把服务器上面的结果放到前台页面中
								if(findFriendByPhone.getUsers()!=null){
									mKaiUserList = findFriendByPhone.getUsers().getUserConcisees();
								}
								if(findFriendByPhone.getEmails()!=null){
									if(mCanInviteEmailsList==null)
										mCanInviteEmailsList = new Vector<String>();//初始化
									Vector<Email> emails = findFriendByPhone.getEmails().getEmails();
									for(Email mail : emails){
										mCanInviteEmailsList.add(mail.getNo()); //获取到并且保存到缓存
									}
								}
								sendMessage(MSG_DATA_GET_SUCCESS, null);
							}else{//不同，去更新服务器上面的信息
								updateContractsAction(resu);
							}
						}else{
							//直接把服务器上面的结果放到前台页面中
							if(findFriendByPhone.getUsers()!=null){
								mKaiUserList = findFriendByPhone.getUsers().getUserConcisees();
							}
							if(findFriendByPhone.getEmails()!=null){
								if(mCanInviteEmailsList==null)
									mCanInviteEmailsList = new Vector<String>();//初始化
								Vector<Email> emails = findFriendByPhone.getEmails().getEmails();
								for(Email mail : emails){
									mCanInviteEmailsList.add(mail.getNo()); //获取到并且保存到缓存
								}
							}
							sendMessage(MSG_DATA_GET_SUCCESS, null);
						}
					}else{//hash值为空
						//查找好友判断看手机通话簿中是否有其他用户
						updateContractsAction(); //其中包括查找联系人和刷新联系人以及查找联系人返回结果
					}
					
				}else{  //没有绑定cellNo是带回null则询问用户是否绑定
					sendMessage(NO_PHONE, null);
				}
			}
						
		}catch(Exception e){
			sendMessage(MSG_TEXT, getString(R.string.findfriend_sendererror_cbook));
		}
	}

	/**
	 * Dismissing here keeps the progress dialog from outliving the activity window.
	 */
	public void onDestroy(){
		super.onDestroy();
		if(mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	/**
	 * Row tag for the add icon: it pairs the icon and the "request sent" view with their user, so
	 * the click handler can swap their visibility after a request.
	 */
	private static class TagHolder{

		public TagHolder(View addView, View waitMessageView,
				UserConcise userConcise) {
			mAddUserView = addView;
			mWaitMessageView = waitMessageView;
			mUserConcise = userConcise;
		}
		View mAddUserView;
		View mWaitMessageView;
		UserConcise mUserConcise;
	}
}
