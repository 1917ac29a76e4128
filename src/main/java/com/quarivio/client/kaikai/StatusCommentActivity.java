/*
 * Lets the user write a comment on the status named by an intent extra and posts it to the server
 * on a background thread. onCreate reads the extras and wires up the send button, the
 * remaining-character counter, the @-friend picker, voice input, the "also post as shout" toggle
 * and a dialog for choosing third-party accounts to sync to. A send click sets isProcessing and
 * starts SendCommentTask, which builds form parameters from fields the UI thread filled in (bid,
 * message, to_shout, needToSyn, hadBindAll). The task reports through the Handler, which dismisses
 * the progress dialog and then either finishes with RESULT_OK or shows the error. The sync dialog
 * edits copies in tempAccounts and writes them back to hadBindAll only when the user confirms.
 */
package com.quarivio.client.kaikai;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.ui.RecognizerDialog;
import com.quarivio.client.kaikai.biz.CommentBiz;
import com.quarivio.client.kaikai.rec.SoundControlRecongnizeListener;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.vo.ProtocolError;
import com.quarivio.client.kaikai.vo.SNS;

import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StatusCommentActivity extends Activity {

	// 请求码
	public static final int REQ_STATUS_COMMENT = 1;
	
	// 发布评论的URL
		static final String URL_SEND_COMMENT = "http://api.service.example:" //$NON-NLS-1$
				+ INFO.HOST_PORT + "/api/statuses/postcomment.xml"; //$NON-NLS-1$
		
		// 消息ID
		public static final String EXTRA_STR_STATUS_ID = 	"com.quarivio.client.kaikai.statusId";
		
		// 内容
		public static final String EXTRA_STR_CONTENT = "com.quarivio.client.kaikai.content";
		
		// 谁的评论
		public static final String EXTRA_STR_COMMENT_WHO = "com.quarivio.client.kaikai.comment_who";
		
		// 谁的评论内容
		public static final String EXTRA_STR_COMMENT_ORG_TEXT = "com.quarivio.client.kaikai.orgcommet";
		
		// 第三方ID
		public static final String EXTRA_STR_COMMENT_THIRDID = "com.quarivio.client.kaikai.thirdid";
		
		// 第三方名称
		public static final String EXTRA_STR_COMMENT_THIRDID_NAME = "com.quarivio.client.kaikai.thirdid_name";

		// 操作成功的消息
		static final int MSG_SUCCESS = 10;
		
		// 网络错误的消息
		static final int MSG_NET_ERROR = 11;

		/**
		 * Status id taken from EXTRA_STR_STATUS_ID and sent unchanged as the "bid" parameter; it
		 * is null when the caller omits the extra.
		 */
		String bid;

		// 评论内容输入框
		 EditText commentContentV;

		//评论时同时发送消息的按钮
		 ImageView sendShoutMeanwhileV;
		 
		 //评论同步到三方通信的图标
		 ImageView syncToThirdPartyV;
		 
		 // 字数信息文本框
		 TextView wordsInfoV;
		 
		 // 附带操作信息提示框
		 TextView operateInfoV;

		// 进度对话框
		 Dialog progressDlg;
		 
		// 发送按钮
		private Button sendCommentV;
		// 回退
		private View backV;

		/**
		 * Built in initHandler on the UI thread, so messages posted from SendCommentTask are
		 * handled on the UI thread, where dialogs and toasts may be touched.
		 */
		Handler handler;

		// 评论内容
		String message;
		
		//是否同时发送消息
		String to_shout = "false";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.status_comment);
			TextView titleName = (TextView) findViewById(R.id.title_name);
			titleName.setText("发表评论");
			// Must run before any listener is attached, because a send click starts a task that
			// posts to this handler.
			initHandler();
			// 从界面取得相关数据
			Intent intent = getIntent();
			bid = intent
					.getStringExtra(StatusCommentActivity.EXTRA_STR_STATUS_ID);
			
			String content = intent
			.getStringExtra(StatusCommentActivity.EXTRA_STR_CONTENT);
			
			//获取评论谁的
			commentWho = intent.getStringExtra(StatusCommentActivity.EXTRA_STR_COMMENT_WHO);
			// The field defaults to "" but getStringExtra returns null when the extra is missing,
			// so the label keeps its layout text in that case.
			if(commentWho!=null){
				((TextView)this.findViewById(R.id.checkin_poi_name)).setText(commentWho);
			}
			
			//组件评论别人的评论的引用
			commentOrgText = intent.getStringExtra(StatusCommentActivity.EXTRA_STR_COMMENT_ORG_TEXT);
			if(commentOrgText!=null){
				((TextView)this.findViewById(R.id.reply_comment_content)).setText(commentOrgText);
			}
			
			//同步到三方开始
			thirdpartId = intent
			.getStringExtra(StatusCommentActivity.EXTRA_STR_COMMENT_THIRDID);
		 thirdPartName = intent
			.getStringExtra(StatusCommentActivity.EXTRA_STR_COMMENT_THIRDID_NAME);
		 
			// The selected and unselected drawables are shared by the toolbar sync icon and by
			// each row of the sync list.
			synImage = getResources().getDrawable(R.drawable.shout_syn_b);
			unSynIme = getResources().getDrawable(R.drawable.shout_syn);
			operateInfoV=(TextView)findViewById(R.id.operate_info);
			// 回退
			backV = findViewById(R.id.topbar_b_1);
			backV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatusCommentActivity.this.finish();
				}
			});
			
			//显示还能输入几个字
			wordsInfoV = (TextView) findViewById(R.id.words_info);
			
			//评论内容输入
			commentContentV = (EditText) findViewById(R.id.comment_content);
			TextWatcher commentContentLsn=new TextWatcher(){

				@Override
				public void afterTextChanged(Editable text) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					// Works out the length the text will have after the pending edit: current
					// length plus inserted chars minus replaced chars. For example, 10 chars with
					// 2 replaced by 5 gives 13, so the counter shows 127; it goes negative past
					// 140.
					int nowWordsCt = s.length()+after-count;
					int remainWordsCt = 140 - nowWordsCt;
					wordsInfoV.setText("" + remainWordsCt);
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}};
				commentContentV.addTextChangedListener(commentContentLsn);
				// Prefills a reply prefix, so content "x" becomes "回复@x :". setText fires the
				// watcher, which updates the counter as well.
				if(content!=null&&content.length()>0){
					commentContentV.setText("回复@"+content+" :");
					commentContentV.requestFocus();
				}
				// With a third-party id, the hint names that platform (or a generic label) and the
				// shout toggle is hidden; an invisible view takes no clicks, so to_shout stays
				// "false".
				if(thirdpartId!=null && !"".equals(thirdpartId)){
					String thName="第三方";
					if(thirdPartName!=null && !"".equals(thirdPartName)){
						thName=thirdPartName;
					}
					commentContentV.setHint("评论到"+thName);
					findViewById(R.id.comment_shout_meanwhile_bottom).setVisibility(View.INVISIBLE);
				}

				
				
			// 进度
			findViewById(R.id.topbar_progress).setVisibility(View.GONE);

			// 发送
			sendCommentV = (Button) findViewById(R.id.topbar_b_2);
			sendCommentV.setBackgroundResource(R.drawable.share_btn_submmit_n);
			View.OnClickListener lsn = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
				
					// Taps are ignored while a send is in progress. The flag is set before the task
					// starts, and the task clears it after each outcome.
					if (!isProcessing) {
						// The text is read here on the UI thread and stored in a field, because
						// the worker thread reads message rather than the view.
						message = commentContentV.getText().toString();
						// 如果评论为空则显示提示信息，否则发起任务
						if (message == null || message.length() < 1) {
							Toast.makeText(StatusCommentActivity.this, getString(R.string.cantempty),
									Toast.LENGTH_SHORT).show();
							commentContentV.requestFocus();
						} else {
							// 显示进度条
							if (progressDlg == null) {
								progressDlg = ProgressDialog.show(
										StatusCommentActivity.this, null,
										getString(R.string.shout_waiting), true, true);
							}
							progressDlg.show();
							// 启动发送
							isProcessing = true;
							// Each send runs on a new plain thread; the flag set just above keeps
							// a second tap from starting another one.
							new Thread(new SendCommentTask()).start();
						}
					}
				}
			};
			sendCommentV.setOnClickListener(lsn);
			
			//开始同步到三方通信微博
			
			 syncToThirdPartyV=(ImageView)findViewById(R.id.sync_to_third_party);
			// Sets the initial sync state: the icon is lit and needToSyn is set if any bound
			// account is flagged. A null or empty result is replaced by an empty vector so later
			// loops can run without null checks.
			hadBindAll = KaiService.getAllSynchronize();
			if (hadBindAll != null && hadBindAll.size() > 0) {
				for (int i = 0; i < hadBindAll.size(); i++) {
					if (hadBindAll.get(i).getSelectToSyn()) {
						syncToThirdPartyV.setImageDrawable(synImage);
						needToSyn=true;
					}
				}
			} else {
				hadBindAll = new Vector<SNS>();
			}
			
			syncToThirdPartyV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The selection dialog is rebuilt on every tap from a fresh inflated layout.
					final View shoutCamrea = LayoutInflater
							.from(StatusCommentActivity.this).inflate(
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
							// A CheckBox flips its own state before the click listener runs, so
							// isChecked already shows the new state; every temp account is set to
							// match, and a new adapter is attached so all rows redraw.
							if (!syntoAll.isChecked()) {
								syntoAll.setChecked(false);
								if (tempAccounts != null) {
									for (int i = 0; i < tempAccounts.size(); i++) {
										tempAccounts.get(i).setSelectToSyn(
												false);
									}
									SynchronizeAdapter syAdapter = new SynchronizeAdapter(
											StatusCommentActivity.this);
									synList.setAdapter(syAdapter);
								}
							} else {
								syntoAll.setChecked(true);
								if (tempAccounts != null) {
									for (int i = 0; i < tempAccounts.size(); i++) {
										tempAccounts.get(i).setSelectToSyn(true);
									}
									SynchronizeAdapter syAdapter = new SynchronizeAdapter(
											StatusCommentActivity.this);
									synList.setAdapter(syAdapter);
								}
							}
						}
					});
					synTop.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The header row is not the checkbox itself, so here the state is read
							// before toggling, and the code then does the same bulk update as the
							// checkbox handler.
							if (syntoAll.isChecked()) {
								syntoAll.setChecked(false);
								if (tempAccounts != null) {
									for (int i = 0; i < tempAccounts.size(); i++) {
										tempAccounts.get(i).setSelectToSyn(
												false);
									}
									SynchronizeAdapter syAdapter = new SynchronizeAdapter(
											StatusCommentActivity.this);
									synList.setAdapter(syAdapter);
								}
							} else {
								syntoAll.setChecked(true);
								if (tempAccounts != null) {
									for (int i = 0; i < tempAccounts.size(); i++) {
										tempAccounts.get(i).setSelectToSyn(true);
									}
									SynchronizeAdapter syAdapter = new SynchronizeAdapter(
											StatusCommentActivity.this);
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
							// Opens the binding screen; beenGotoSynSetting tells onResume to
							// reload the accounts and reopen this dialog when the user comes back.
							Intent toBind = new Intent(
									StatusCommentActivity.this, BindThirdPartyMicroBlog.class);
							StatusCommentActivity.this.startActivity(toBind);
							beenGotoSynSetting = true;
							synAler.dismiss();
						}
					});
					if (hadBindAll != null) {
						// Works on copies, so changes made in the dialog touch hadBindAll only
						// through the confirm button.
						synchronizeBindToTemp();
						SynchronizeAdapter syAdapter = new SynchronizeAdapter(
								StatusCommentActivity.this);
						synList.setAdapter(syAdapter);
						pgbar.setVisibility(View.GONE);
						synAler = new AlertDialog.Builder(StatusCommentActivity.this)
								.setTitle(getString(R.string.shout_synchronize_select))
								.setView(shoutCamrea).setPositiveButton(
										getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Confirm writes the copies back; the toolbar icon
												// and needToSyn follow the select-all box, which the
												// row handlers keep checked while at least one row
												// is selected.
												synchronizeTempToBind();
												if (syntoAll.isChecked()) {
													syncToThirdPartyV.setImageDrawable(synImage);
													needToSyn=true;
												} else {
													syncToThirdPartyV.setImageDrawable(unSynIme);
													needToSyn=false;
												}
											}
										}).setNeutralButton(getString(R.string.cancel),
										new DialogInterface.OnClickListener() {
											// Cancel writes nothing back, so the edits are
											// dropped; the next opening copies again from
											// hadBindAll.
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
			
			//END 同步到三方通信微博
			
			//at按钮
			atOrNotV = findViewById(R.id.at_friend_bg);
			atOrNotV.setClickable(true);
			atOrNotV.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(StatusCommentActivity.this,
							CheckinAtFriendActivity.class);
					intent.putExtra("from", "comment");
					// The picker gets "kai.ifsina" as "true" only when some bound account's key
					// equals the literal "sina.com", otherwise "false".
					if (StatusCommentActivity.this.hadBindAll != null
							&& StatusCommentActivity.this.hadBindAll.size() > 0) {
						boolean hadSina = false;
						for (int i = 0; i < StatusCommentActivity.this.hadBindAll
								.size(); i++) {
							if ("sina.com"
									.equals(StatusCommentActivity.this.hadBindAll
											.get(i).getKey()))
								hadSina = true;
						}
						if (hadSina) {
							intent.putExtra("kai.ifsina", "true");
						} else {
							intent.putExtra("kai.ifsina", "false");
						}
					} else {
						intent.putExtra("kai.ifsina", "false");
					}
					// The picked names come back through the static selectAtUser rather than the
					// result intent, and onRestart inserts them.
					StatusCommentActivity.this.startActivityForResult(intent,
							REQUEST_CODE_AT_INFO);
					StatusCommentActivity.this.overridePendingTransition(R.anim.in_from_down, 
							R.anim.out_to_up);
				}
			});
			
			//语音输入
			SoundControl = findViewById(R.id.place_search_left_iv);

			SoundControl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The recognizer listener receives commentContentV and writes the recognized
					// text into it.
					RecognizerDialog iatDialog = new RecognizerDialog(
							StatusCommentActivity.this, "appid=YOUR_IFLYTEK_APPID");// 创建语音识别对话框
					iatDialog.setListener(new SoundControlRecongnizeListener(
							StatusCommentActivity.this, "searchcontrol",
							commentContentV, null));// 设置对话框回调接口
					iatDialog.setEngine("sms", null, null);// 设置语音识别引擎
					iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);// 设置音频采样率
					iatDialog.show();
				}
			});

			//附带消息按钮
			sendShoutMeanwhileV=(ImageView)findViewById(R.id.send_shout_meanwhile);
			View.OnClickListener lsn2 = new View.OnClickListener() {
				

				@Override
				public void onClick(View view) {
					// The flag is kept as the string sent in the request; turning it on also shows
					// the sync icon area, and turning it off hides it.
					if("true".equals(to_shout)){
						to_shout="false";
						operateInfoV.setText("");
						sendShoutMeanwhileV.setImageResource(R.drawable.shout_meanwhile);
						findViewById(R.id.sync_to_third_party_bg).setVisibility(View.INVISIBLE);
					}else{
						to_shout="true";
						operateInfoV.setText(R.string.send_shout_meanwhile);
						sendShoutMeanwhileV.setImageResource(R.drawable.shout_meanwhile_b);
						findViewById(R.id.sync_to_third_party_bg).setVisibility(View.VISIBLE);
					}
				}
			};
			sendShoutMeanwhileV.setOnClickListener(lsn2);
		}

		/**
		 * 初始化Handler
		 */
		private void initHandler() {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// RESULT_OK tells the calling screen that a comment was posted; the activity
					// then closes.
					case MSG_SUCCESS:
						// 隐藏进度条
						progressDlg.dismiss();
						// 发送成功
						Toast.makeText(StatusCommentActivity.this, R.string.sendok,
								Toast.LENGTH_SHORT).show();
						StatusCommentActivity.this.setResult(Activity.RESULT_OK);
						StatusCommentActivity.this.finish();
						
						
						break;
					// msg.obj carries the server's error message; the activity stays open, and
					// because the task already cleared isProcessing the user can send again.
					case MSG_NET_ERROR:
						// 隐藏进度条
						progressDlg.dismiss();
						// 发送失败，提示错误
						Toast.makeText(StatusCommentActivity.this, (String) msg.obj,
								Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			};
		}

		// 用Handler发送消息
		void sendMessage(int what, String obj) {
			// Message.obtain takes a message from the pool with the handler as its target, so
			// sendToTarget queues it on the UI thread.
			Message msg = Message.obtain(handler, what, obj);
			msg.sendToTarget();
		}

		// 是否在处理
		boolean isProcessing;
		
	
		// 发送评论结果
		CommentBiz resultComment;

		@Override
		public void onResume() {
			super.onResume();
			// Runs only after returning from the binding screen: it reloads the accounts, resets
			// the icon, lights it again if any account is flagged, then clicks the icon to reopen
			// the dialog with the new list.
			if (beenGotoSynSetting) {
				beenGotoSynSetting = false;
				hadBindAll = KaiService.getAllSynchronize();
				syncToThirdPartyV.setImageDrawable(unSynIme);
				needToSyn=false;
				if (hadBindAll != null && hadBindAll.size() > 0) {
					for (int i = 0; i < hadBindAll.size(); i++) {
						if (hadBindAll.get(i).getSelectToSyn()) {
							syncToThirdPartyV.setImageDrawable(synImage);
							needToSyn=true;
						}
					}
				} else {
					hadBindAll = new Vector<SNS>();
				}
				syncToThirdPartyV.performClick();
			}
		}

		// 把选中的@好友插入到光标处，总长不超过140字
		@Override
		protected void onRestart() {
			super.onRestart();
			// onRestart runs when the @-friend picker returns; the selection end is the insertion
			// point. Example: text of 130 chars, cursor at 130, picked "@ab @cdefgh " (12) gives
			// 142, so the pick is cut to 10 chars, "@ab @cdefg". That does not end in a space, so
			// it is cut back to "@ab " and the cursor goes to 134.
			String text = commentContentV.getText().toString();
			int haslength = commentContentV.getSelectionEnd();
			if (selectAtUser != null && !selectAtUser.equals("")) {
				String in = text.substring(0, haslength) + selectAtUser
						+ text.substring(haslength, text.length());
				if (in.length() > 140 && 140 - text.length() > 0) {
					selectAtUser = selectAtUser.substring(0, 140 - text.length());
					// 截断后不以空格结尾时，去掉最后一个不完整的@
					if (!selectAtUser.substring(selectAtUser.length() - 1,
							selectAtUser.length()).equals(" ")) {
						selectAtUser = selectAtUser.substring(0,
								selectAtUser.lastIndexOf("@"));
					}
					in = text.substring(0, haslength) + selectAtUser
							+ text.substring(haslength, text.length());
				}
				commentContentV.setText(in);
				// The cursor position is capped at 140, the counter's limit.
				if (selectAtUser.length() + haslength > 140) {
					commentContentV.setSelection(140);
				} else {
					commentContentV.setSelection(selectAtUser.length() + haslength);
				}
				selectAtUser = null; // inserted once: not again on the next restart
			}
		}

		// 发送任务
		class SendCommentTask implements Runnable {
			@Override
			public void run() {
				// 标记正在处理
				isProcessing = true;
				resultComment = new CommentBiz();
				// 发送评论
				ArrayList<NameValuePair> paramPairs = new ArrayList<NameValuePair>();
				paramPairs.add(new BasicNameValuePair("bid", bid));
				paramPairs.add(new BasicNameValuePair("message", message));
				paramPairs.add(new BasicNameValuePair("source", "AND"));
				paramPairs.add(new BasicNameValuePair("to_shout", to_shout));
				// from_id is added only when a third-party id was passed in.
				if(thirdpartId!=null&&!"".equals(thirdpartId)){
					paramPairs.add(new BasicNameValuePair("from_id", thirdpartId));
				}
				// site is a comma-joined list of the keys of the flagged accounts; flagged keys
				// "a" and "b" give "a,b", and with none flagged it is sent empty.
				if(needToSyn){
					paramPairs.add(new BasicNameValuePair("need_sync", "true"));
					if (hadBindAll != null) {
						StringBuffer stbuffer = new StringBuffer();
						for (int i = 0; i < hadBindAll.size(); i++) {
							if (hadBindAll.get(i).getSelectToSyn()) {
								if(stbuffer.length()>0){
									stbuffer.append(",");
								}
								stbuffer.append(hadBindAll.get(i).getKey());
							}
						}
						paramPairs.add(new BasicNameValuePair("site", stbuffer
								.toString()));
					}
				}else{
					paramPairs.add(new BasicNameValuePair("need_sync", "false"));
				}
		
				Network.getNetwork(StatusCommentActivity.this).httpPostUpdate(
						URL_SEND_COMMENT, paramPairs, resultComment);
				// httpPostUpdate fills resultComment, and an error there means the server rejected
				// the post. The code "error.statuses.post_need_check" is treated as success, and
				// isProcessing is cleared on every outcome.
				ProtocolError error = resultComment.getError();
				if (error != null) {
					// 需要审核的评论也视为发送成功
		            if("error.statuses.post_need_check".equals(error.getErrorCode())){
		            	sendMessage(MSG_SUCCESS, null);
						isProcessing = false;
		            }else{
		            	sendMessage(MSG_NET_ERROR, error.getErrorMessage());
						isProcessing = false;
		            }
				} else {
					sendMessage(MSG_SUCCESS, null);
					isProcessing = false;
				}
			}

		}

		/**
		 * Kept as a field so the "go to binding" button inside its own view can dismiss it.
		 */
		private AlertDialog synAler;
		/**
		 * Bound accounts and their sync flags, loaded from KaiService in onCreate and onResume;
		 * confirmed selections are written here and read by SendCommentTask.
		 */
		private Vector<SNS> hadBindAll;
		/**
		 * Working copies shown in the sync dialog; they are discarded unless the user confirms.
		 */
		private Vector<SNS> tempAccounts = new Vector<SNS>();
		private CheckBox syntoAll;
		private boolean beenGotoSynSetting = false;
		private Drawable synImage;
		private Drawable unSynIme;
		/**
		 * Reads tempAccounts directly, so each row shows and toggles the live flag of its copy.
		 */
		public class SynchronizeAdapter extends BaseAdapter {
			private LayoutInflater mayorInflater;

			public SynchronizeAdapter(Context context) {
				this.mayorInflater = LayoutInflater.from(context);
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

				// Recycled rows are reused, so the click listener is attached again on every bind
				// so that it captures the current position.
				if (convertView == null) {
					convertView = mayorInflater.inflate(
							R.layout.shout_synchronize_item, null);
				}
				final ImageView partnersIcon = (ImageView) convertView
						.findViewById(R.id.listitem_invitefriend_email_into);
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
						if (accont.getSelectToSyn()) {
							accont.setSelectToSyn(false);
							partnersIcon.setImageDrawable(unSynIme);
							// After a row is deselected, the select-all box is cleared only if no
							// row remains selected; selecting any row checks the box, so it means
							// "at least one selected".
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
							accont.setSelectToSyn(true);
							partnersIcon.setImageDrawable(synImage);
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
		
		/**
		 * Builds new SNS objects so that dialog edits never touch the entries in hadBindAll, and
		 * sets the select-all box when any copy is flagged.
		 */
		private void synchronizeBindToTemp() {
			tempAccounts.clear();
			boolean topCheckboxselect = false;
			if (hadBindAll != null) {
				for (int i = 0; i < hadBindAll.size(); i++) {
					SNS ac = new SNS();
					ac.setName(hadBindAll.get(i).getName());
					ac.setKey(hadBindAll.get(i).getKey());
					boolean tempBoo = hadBindAll.get(i).getSelectToSyn();
					if (tempBoo) {
						topCheckboxselect = true;
					}
					ac.setSelectToSyn(tempBoo);
					tempAccounts.add(ac);
				}
			}
			if (topCheckboxselect) {
				syntoAll.setChecked(true);
			} else {
				syntoAll.setChecked(false);
			}
		}

		/**
		 * hadBindAll is cleared only when there are copies to replace it with; each new copy is
		 * also passed to KaiService.updateSynchronizeItem so the choice outlives this screen.
		 */
		private void synchronizeTempToBind() {
			if (tempAccounts != null) {
				if (hadBindAll != null && tempAccounts.size() > 0) {
					hadBindAll.clear();
					
				}

				for (int i = 0; i < tempAccounts.size(); i++) {
					SNS ac = new SNS();
					ac.setName(tempAccounts.get(i).getName());
					ac.setKey(tempAccounts.get(i).getKey());
					ac.setSelectToSyn(tempAccounts.get(i).getSelectToSyn());
					hadBindAll.add(ac);
					KaiService.updateSynchronizeItem(ac);
				}
			}
		}
		private View SoundControl;
		private View atOrNotV;
		/**
		 * Static, set by the @-friend picker and consumed once in onRestart, which then clears it.
		 */
		public static String selectAtUser;
		private String thirdpartId;
		private String thirdPartName;
		private static final int REQUEST_CODE_AT_INFO = 4;
		/**
		 * Decides whether need_sync is "true" and whether the site list is sent.
		 */
		private boolean needToSyn=false;
		private String commentWho="";
		private String commentOrgText="";
}
