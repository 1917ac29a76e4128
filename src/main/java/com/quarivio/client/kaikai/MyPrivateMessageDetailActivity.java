/*
 * Shows one private-message conversation with a single partner, and lets the user reply, delete
 * one message or the whole thread, and mark the partner's unread messages as read. onCreate reads
 * the partner's id, name and portrait URL from the launching intent and loads the stored messages
 * with KaiService.getMessageOf. It then starts background threads that fetch both portraits and
 * mark unread messages as read. Worker threads report back by posting codes to the handler, which
 * runs on the main thread and updates the adapter, progress bar and clear button. The adapter
 * holds the message list and draws each row with the partner's or the user's layout, depending on
 * who sent it. Static flags on MyPrivateMessageListActivity are set so that screen knows its data
 * changed.
 */
package com.quarivio.client.kaikai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.kaikai.activity.BaseActivity;
import com.quarivio.client.kaikai.biz.NotificationNew;
import com.quarivio.client.kaikai.util.INFO;
import com.quarivio.client.kaikai.util.IntentUtil;
import com.quarivio.client.kaikai.util.LinkIdentifier;
import com.quarivio.client.kaikai.util.LinkUtil;
import com.quarivio.client.kaikai.util.Network;
import com.quarivio.client.kaikai.util.SomeUtil;
import com.quarivio.client.kaikai.vo.At;
import com.quarivio.client.kaikai.vo.Notification;
import com.quarivio.client.kaikai.vo.UserConcise;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyPrivateMessageDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Formats a date as a four-digit year, two-digit month and day, a literal T, hours and
	 * minutes, and a literal Z. processSendTime shifts the time first, so the printed clock is
	 * UTC. Being static, the one formatter is shared by every instance of this activity.
	 */
	public static SimpleDateFormat df = new SimpleDateFormat(
			"yyyyMMdd'T'HHmm'Z'");
	// 上个activity传进来的参数
	private String senderID = null;
	private String senderName = null;
	private String senderImgUrl = null;
	/**
	 * Filled in by getUserPortrait on a worker thread. While these are null, getView draws the
	 * default head icon.
	 */
	private Bitmap senderBmp = null;
	/**
	 * The signed-in user's id, read from the MEID preference and empty if unset. Each message's
	 * sender id is compared with it to tell deleteMessage whether the user sent that message.
	 */
	private String meID = null;
	private Bitmap meBmp = null;
	private ListView listView = null;
	private MessageDetailAdapter listAdapter = null;
	private ProgressBar progressbar = null;
	private Button rightBtn = null;
	private EditText messageEdt = null;
	private SharedPreferences settingPreferences = null;
	private boolean isMsgSending = false;// 是否回复私信正在执行

	private Vector<Notification> allNotifications = new Vector<Notification>();

	/**
	 * Codes passed to sendLocalMessage and dispatched in handler. Each worker thread reports its
	 * outcome with one of these.
	 */
	private final int MESSAGE_GET_DATA_SUCCESS = 1;
	private final int MESSAGE_GET_DATA_FAILED = 2;
	private final int MESSAGE_GET_USER_PORTRAIT_SUCCESS = 3;
	private final int MESSAGE_REPLY_SUCCESS = 4;
	private final int MESSAGE_REPLY_FAILD = 5;
	private final int MESSAGE_DELETE_ALL_MSG_SUCCESS = 6;
	private final int MESSAGE_MARKUNREAD_FAIL = 7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_detail);
		settingPreferences = getSharedPreferences("SETTING_Infos",
				Context.MODE_PRIVATE);
		Intent originIntent = getIntent();
		senderID = originIntent
				.getStringExtra("com.quarivio.client.kaikai.senderID");
		senderName = originIntent
				.getStringExtra("com.quarivio.client.kaikai.senderName");
		senderImgUrl = originIntent
				.getStringExtra("com.quarivio.client.kaikai.senderImgUrl");
		meID = getSharedPreferences("SETTING_Infos", MODE_PRIVATE).getString(
				"MEID", "");
		initUIComponents();
		// getData runs on the main thread and only posts its result, so the list is filled after
		// onCreate returns. The returned vector, which may be null, is passed on so its unread
		// messages can be marked.
		final Vector<Notification> msgs = getData(senderID);
		getUserPortrait();
		markNotifyAsRead(msgs);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The extras are read, but the list is not changed here. The only visible effect is a
		// toast telling the user that a new message arrived.
		String newSenderID = intent
				.getStringExtra("com.quarivio.client.kaikai.newSenderID");
		String newRecipientID = intent
				.getStringExtra("com.quarivio.client.kaikai.newRecipientID");
		String newCreateAt = intent
				.getStringExtra("com.quarivio.client.kaikai.newCreateAt");
		String newRecipientImgUrl = intent
				.getStringExtra("com.quarivio.client.kaikai.newRecipientImgUrl");
		String newText = intent
				.getStringExtra("com.quarivio.client.kaikai.newText");
		Toast.makeText(MyPrivateMessageDetailActivity.this, "你有一条新消息", Toast.LENGTH_SHORT)
				.show();

	}

	// 将未读的私信标记为已读
	private void markNotifyAsRead(final Vector<Notification> msgs) {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// 找出未读的私信，然后调用api标记为已读
				Vector<Notification> unReadedNoti = new Vector<Notification>();
				// Only messages still flagged with the string "false" and sent by someone other
				// than BaseActivity.meID are collected. The user's own messages are therefore
				// never submitted as read.
				if (msgs != null) {
					for (Notification notifi : msgs) {
						if ("false".equals(notifi.getReadIf())) {
							UserConcise uc = notifi.getSender();
							if (uc != null && !BaseActivity.meID.equals(uc.getId())) {
								unReadedNoti.add(notifi);
							}

						}
					}
				}
				// When nothing is unread, the thread ends without touching the progress bar or
				// calling the service.
				if (unReadedNoti.size() > 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressbar.setVisibility(View.VISIBLE);
						}
					});

					// A result of 0 counts as success; the adapter's copies are then flipped to
					// read in place and the list screen's static flag is set. Any other result, or
					// a missing adapter, posts MESSAGE_MARKUNREAD_FAIL.
					int result = KaiService.markMessagesReaded(
							MyPrivateMessageDetailActivity.this, unReadedNoti);
					if (result == 0 && listAdapter != null) {
						listAdapter.markMessageReaded();
						MyPrivateMessageListActivity.markReadedSuccess = true;
					} else {
						sendLocalMessage(MESSAGE_MARKUNREAD_FAIL, null);
					}

					// The progress bar is hidden and the list redrawn on the UI thread whether or
					// not marking succeeded.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressbar.setVisibility(View.GONE);
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}

						}
					});
				}
			}
		}.start();

	}

	// 获取发送者和我的头像
	private void getUserPortrait() {
		new Thread() {
			@Override
			public void run() {
				super.run();
				// Both images are fetched one after the other on this thread, and then a single
				// message asks the adapter to redraw. Either bitmap may still be null, in which
				// case its rows keep the default icon.
				senderBmp = getPicture(senderImgUrl, 4,
						null);
				meBmp = getPicture(MeActivity.ME_PORTRAIT_URL,
						4, null);
				sendLocalMessage(MESSAGE_GET_USER_PORTRAIT_SUCCESS, null);
			}
		}.start();
	}

	/* 初始化UI内容 */
	private void initUIComponents() {
		findViewById(R.id.topbar_b_1).setOnClickListener(this);
		((TextView) findViewById(R.id.title_name)).setText(senderName);
		progressbar = (ProgressBar) findViewById(R.id.topbar_progress);
		progressbar.setVisibility(View.GONE);
		rightBtn = (Button) findViewById(R.id.topbar_b_2);
		// The right top-bar button clears the whole conversation. The handler hides it once the
		// list is emptied.
		rightBtn.setBackgroundResource(R.drawable.clean_message);
		rightBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		listAdapter = new MessageDetailAdapter(this);
		listView.setAdapter(listAdapter);

		findViewById(R.id.send_btn).setOnClickListener(this);
		messageEdt = (EditText) findViewById(R.id.message_edt);
		// Tapping the input scrolls the list to its last row (see onClick).
		messageEdt.setOnClickListener(this);
	}





	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_b_1:
			this.finish();
			break;
		case R.id.topbar_b_2://删除所有私信

			onDeleteAllMessageClick();
			break;
		case R.id.send_btn:
			// While a reply is in flight the send button is ignored. The handler clears the flag
			// on both success and failure.
			if (!isMsgSending)
				onMessageSendClick();
			break;
		case R.id.message_edt:
			listView.setSelection(listAdapter.getCount() - 1);
			break;
		default:
			break;
		}

	}
	// 回复私信
	private void onMessageSendClick(){
		// Input is trimmed, so text of only spaces counts as empty and shows a toast instead of
		// sending a request.
		String inputStr = messageEdt.getText().toString().trim();
		if (inputStr != null && !"".equals(inputStr)
				&& inputStr.length() > 0) {
			progressbar.setVisibility(View.VISIBLE);
			isMsgSending = true;
			new Thread() {
				public void run() {

					sendPrivateMessageData(messageEdt.getText().toString().trim());
				}

			}.start();

		} else
			Toast.makeText(this, "请输入回复信息", Toast.LENGTH_SHORT).show();
	}
	// 删除所有私信
	private void onDeleteAllMessageClick(){
		new AlertDialog.Builder(this)
				.setTitle("你确定删除所有私信？")
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								progressbar.setVisibility(View.VISIBLE);

								// deleteAllMsg starts its own thread, so neendRefresh is set as
								// soon as that thread is started, not after the deletions finish.
								new Thread() {
									public void run() {
										deleteAllMsg();
										MyPrivateMessageListActivity.neendRefresh = true;
									}

								}.start();
							}
						})
				.setNeutralButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								return;
							}
						}).show();
	}
	private void deleteAllMsg() {
		progressbar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {

				// Each message in the adapter is deleted in turn. The flag passed says whether the
				// user sent it, found by comparing its sender id with meID. Return values are not
				// checked, so the success message is posted after the loop in every case.
				for (int i = 0; i < listAdapter.getCount(); i++) {
					Notification msg = listAdapter.getItem(i);
					String msgSenderID = msg.getSender().getId();
					String notifiID = msg.getId();

					KaiService.deleteMessage(
							MyPrivateMessageDetailActivity.this, notifiID,
							msgSenderID.equals(meID) ? true : false);

				}
				sendLocalMessage(MESSAGE_DELETE_ALL_MSG_SUCCESS, null);

			}

		}.start();
	}
	/**
	 * A null partner id, a null result or an empty vector each post MESSAGE_GET_DATA_FAILED, which
	 * only shows a toast. Otherwise the vector itself is posted, and the handler appends it to the
	 * adapter.
	 */
	private Vector<Notification> getData(String senderID) {
		Vector<Notification> messages = null;
		if (senderID == null) {
			sendLocalMessage(MESSAGE_GET_DATA_FAILED, null);
		} else {
			messages = KaiService.getMessageOf(senderID);
			if (messages != null && messages.size() > 0)// 有数据
				sendLocalMessage(MESSAGE_GET_DATA_SUCCESS, messages);
			else// 没有数据
				sendLocalMessage(MESSAGE_GET_DATA_FAILED, null);
		}
		
		return messages;
	}

	/**
	 * Builds a Message with the given code and payload and queues it on handler. Callers on any
	 * thread therefore get their result handled on the main thread.
	 */
	private void sendLocalMessage(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		handler.sendMessage(message);
	}

	private void sendPrivateMessageData(String sendStr) {
		// The form fields are user_id, set to the conversation partner as the recipient, and text.
		String url = "http://api.chat.example:" + INFO.HOST_PORT + "/api"
				+ "/notifications/new.xml";

		NotificationNew notificationNew = new NotificationNew();
		if (sendStr != null && sendStr.length() > 0) {
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", senderID));

			nameValuePairs.add(new BasicNameValuePair("text", sendStr));
			Network.getNetwork(this).httpPostUpdate(url, nameValuePairs,
					notificationNew);

			// A non-null error in the response posts a failure. The error text is attached, but
			// the handler shows a fixed toast.
			if (notificationNew.getError() != null) {
				sendLocalMessage(MESSAGE_REPLY_FAILD, notificationNew
						.getError().getErrorMessage());
			} else {
				// On success a local copy is built so the reply appears without a reload. It has
				// category 0 and the current UTC time. Its id is the server's, or the current
				// millis as a string if the response has no notification. The user from
				// preferences is the sender, the partner is the recipient, and it is already
				// marked read.
				Notification notification = new Notification();
				notification
						.setCategory(0);
				String time = processSendTime();
				notification.setCreate_at(time);

				notification
						.setId(notificationNew.getNotification() == null ? ""
								+ System.currentTimeMillis() : notificationNew
								.getNotification().getId());
				notification.setText(sendStr);
				UserConcise sender = new UserConcise();
				sender.setId(settingPreferences.getString("MEID", ""));
				sender.setScreen_name(settingPreferences.getString(
						"SCREEN_NAME", ""));
				sender.setProfile_image_url(MeActivity.ME_PORTRAIT_URL);
				notification.setSender(sender);

				UserConcise recipient = new UserConcise();
				recipient.setId(senderID);
				recipient.setScreen_name(senderName);
				recipient.setProfile_image_url(senderImgUrl);
				notification.setRecipient(recipient);

				notification.setReadIf("true");

				// Stored through KaiService before the handler appends it to the list.
				KaiService.insertMessage(notification);
				sendLocalMessage(MESSAGE_REPLY_SUCCESS, notification);

			}
		} else {
			// 不可能出现的情况
			sendLocalMessage(MESSAGE_REPLY_FAILD, "请输入信息");
		}

	}

	/**
	 * Created during field initialisation on the thread that builds the activity, so its messages
	 * run on the main thread. Every UI change from the worker threads goes through here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_GET_DATA_SUCCESS:
				// setData appends, so rows already in the adapter stay. The list then scrolls to
				// the newest row.
				listAdapter.setData((Vector<Notification>) msg.obj);
				listAdapter.notifyDataSetChanged();
				listView.setSelection(listAdapter.getCount() - 1);
				break;
			case MESSAGE_GET_DATA_FAILED:
				Toast.makeText(MyPrivateMessageDetailActivity.this, "获取数据出错",
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_GET_USER_PORTRAIT_SUCCESS:
				listAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_REPLY_SUCCESS:
				// Shows the clear button again, since an earlier delete-all may have hidden it.
				rightBtn.setVisibility(View.VISIBLE);
				isMsgSending = false;
				progressbar.setVisibility(View.GONE);
				listAdapter.addData((Notification) msg.obj);
				listAdapter.notifyDataSetChanged();
				listView.setSelection(listAdapter.getCount() - 1);
				messageEdt.setText("");
				Toast.makeText(MyPrivateMessageDetailActivity.this, "回复私信成功",
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_REPLY_FAILD:
				isMsgSending = false;
				progressbar.setVisibility(View.GONE);
				Toast.makeText(MyPrivateMessageDetailActivity.this, "回复私信失败",
						Toast.LENGTH_SHORT).show();
				break;
			case MESSAGE_DELETE_ALL_MSG_SUCCESS:
				progressbar.setVisibility(View.GONE);
				// The adapter is emptied locally once the deletion loop ends. The clear button
				// stays hidden until a reply is sent.
				rightBtn.setVisibility(View.GONE);
				listAdapter.clearData();
				listAdapter.notifyDataSetChanged();
				break;
			case MESSAGE_MARKUNREAD_FAIL:
				Toast.makeText(MyPrivateMessageDetailActivity.this,
						"标记私信已读失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Holds the conversation in display order and builds one row per message. Each row's text and
	 * its background carry the row's delete button as a tag, and the button carries its message,
	 * so the shared listeners know what to act on.
	 */
	private class MessageDetailAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Vector<Notification> data = new Vector<Notification>();
		private View.OnClickListener contentClickLsn = null;
		private View.OnClickListener btnDeleteClickLsn = null;

		public MessageDetailAdapter(Context context) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentClickLsn = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object object = v.getTag();
					// Tapping a message toggles its delete button between visible and invisible.
					if (object instanceof Button) {
						Button btnDel = (Button) object;
						if (btnDel.getVisibility() == View.VISIBLE) {
							btnDel.setVisibility(View.INVISIBLE);
						} else {
							btnDel.setVisibility(View.VISIBLE);
						}
					}
				}
			};
			btnDeleteClickLsn = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object object = v.getTag();
					// Removes the message from the list and redraws first. It then calls
					// KaiService.deleteMessage on this click thread, with a flag saying whether
					// the user sent it. The button hides itself even if its tag is not a message.
					if (object instanceof Notification) {
						Notification msg = (Notification) object;
						String msgSenderID = msg.getSender().getId();
						String notifiID = msg.getId();
						data.remove(msg);
						listAdapter.notifyDataSetChanged();
						if (data.size() == 0) {

							rightBtn.setVisibility(View.GONE);
						}
						KaiService.deleteMessage(
								MyPrivateMessageDetailActivity.this, notifiID,
								msgSenderID.equals(meID) ? true : false);
						MyPrivateMessageListActivity.neendRefresh = true;
					}
					v.setVisibility(View.GONE);
				}
			};
		}

		/**
		 * 向适配器尾部添加单条数据
		 */
		public void addData(Notification message) {
			data.add(message);

		}

		/**
		 * 向适配器中添加数据
		 * 
		 * @param dataIn
		 */
		public void setData(Vector<Notification> dataIn) {

			// Appends rather than replaces, so call clearData first to reload.
			data.addAll(dataIn);
		}

		/**
		 * Marks as read every message whose id matches the id of newMessage.
		 */
		public void readOneNotification(Notification newMessage) {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getId().equals(newMessage.getId())) {
					data.get(i).setReadIf("true");
				}
			}
		}

		/**
		 * Called from the worker thread in markNotifyAsRead. It only changes flags; the redraw
		 * happens afterwards on the UI thread.
		 */
		public void markMessageReaded() {
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).getReadIf().equals("false")) {
					data.get(i).setReadIf("true");
				}
			}
		}

		public void clearData() {
			data.clear();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Notification getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Notification message = getItem(position);
			// A row counts as the partner's when its sender id equals the partner id from the
			// intent. Every other row, including the replies built in sendPrivateMessageData, uses
			// the user's layout and view ids.
			boolean isOthersMsg = senderID.equals(message.getSender().getId());

			// A new row is inflated on every call and convertView is not reused, so the two
			// layouts never get mixed up.
			convertView = inflater.inflate(
					isOthersMsg ? R.layout.my_message_detail_item_friend
							: R.layout.my_message_detail_item_me, null);

			Button btnDelete = (Button) convertView
					.findViewById(isOthersMsg ? R.id.sender_delete_btn
							: R.id.me_delete_btn);
			btnDelete.setOnClickListener(btnDeleteClickLsn);

			ImageView imgPortrait = (ImageView) convertView
					.findViewById(isOthersMsg ? R.id.sender_portrait_imgview
							: R.id.me_portrait_imgview);
			if (isOthersMsg) {
				if (senderBmp != null) {
					imgPortrait.setImageBitmap(senderBmp);
				} else {
					imgPortrait.setImageResource(R.drawable.head_icon);
				}
			} else {
				if (meBmp != null) {
					imgPortrait.setImageBitmap(meBmp);
				} else {
					imgPortrait.setImageResource(R.drawable.head_icon);

				}

			}
			TextView txtContent = (TextView) convertView
					.findViewById(isOthersMsg ? R.id.sender_content_txtview
							: R.id.me_content_txtview);
			View textBg = (View)convertView
					.findViewById(isOthersMsg ? R.id.sender_content_txtview_bg
							: R.id.me_content_txtview_bg);
			txtContent.setOnClickListener(contentClickLsn);
			textBg.setOnClickListener(contentClickLsn);
			TextView txtTime = (TextView) convertView
					.findViewById(isOthersMsg ? R.id.sender_time_txtview
							: R.id.me_time_txtview);
			btnDelete.setTag(message);
			txtContent.setTag(btnDelete);
			textBg.setTag(btnDelete);

			// The time shown is relative, computed by SomeUtil.getTimeOffset from the stored
			// create_at string.
			String time = SomeUtil.getTimeOffset(message.getCreate_at());
			txtTime.setText(time);
			// When no linkable text comes back, for empty text or a message without @ entries, the
			// plain text is shown without click handling.
			SpannableString linkabelText = convertToLinkableText(message);
			if (linkabelText != null) {
				txtContent.setText(linkabelText);
				LinkUtil.addLinkMovementMethod(txtContent);
			} else {
				txtContent.setText(message.getText());
			}

			return convertView;
		}

		/**
		 * Sets the same tags, text and time as getView but leaves the portrait and links alone.
		 */
		private void bindView(ViewHolder viewholder, Notification message) {

			viewholder.btnDelete.setTag(message);
			viewholder.txtContent.setTag(viewholder.btnDelete);
			String senderId = message.getSender().getId();

			String time = SomeUtil.getTimeOffset(message.getCreate_at());
			String content = message.getText();
			viewholder.txtContent.setText(content);
			viewholder.txtTime.setText(time);
		}

		private class ViewHolder {

			Button btnDelete;
			ImageView imgPortrait;
			TextView txtTime;
			TextView txtContent;
		}
	}

	/**
	 * Web URLs are linked first with Linkify, and then a map from regex to intent is handed to
	 * LinkIdentifier, which marks the matches in the spannable. If getText_at() is null, the whole
	 * result is dropped and null is returned. URL links therefore only appear for messages that
	 * also carry @ data.
	 */
	private SpannableString convertToLinkableText(Notification notifi) {
		String messageContent = notifi.getText();
		SpannableString messageContentSpannable = null;
		if (messageContent != null && messageContent.length() > 0) {
			messageContentSpannable = new SpannableString(messageContent);

			Linkify.addLinks(messageContentSpannable, Linkify.WEB_URLS);
			Map<String, Intent> regexIntentPair = new HashMap<String, Intent>();
			// 跳转到查找地点页面
			Intent poiNameIntent = new Intent(this, PlaceHomeActivity.class);
			poiNameIntent.putExtra("com.quarivio.client.kaikai.keyworld", "");
			poiNameIntent.putExtra("com.quarivio.client.kaikai.from",
					"needsearch");
			// The lazy pattern matches each brace pair on its own. In "{a} and {b}" it finds {a}
			// and {b}, not one span from the first brace to the last.
			regexIntentPair.put("\\{.+?\\}", poiNameIntent);// 匹配poi地点名称标签

			Vector<At> textAtVector = notifi.getText_at();
			if (textAtVector == null) {
				return null;
			} else {
				for (At textAt : textAtVector) {
					String uid = textAt.getUid();
					String atString = textAt.getAtString();
					Intent linkIntent = IntentUtil.newToFriendDetailActivityIntent(this, uid, atString);
					// Keyed by the regex generated from the @ text, so two entries with the same
					// text keep only the later uid.
					regexIntentPair.put(
							LinkIdentifier.generateTextRegex(atString),
							linkIntent);
				}
				LinkIdentifier.identifyIntentLinks(messageContentSpannable,
						regexIntentPair);
				return messageContentSpannable;
			}

		} else {
			return null;
		}
	}
	/**
	 * getOffset includes daylight saving for this instant. For example, at an offset of +8 hours
	 * (28,800,000 ms), a local 17:30 becomes 09:30 in the formatted string, which df prints with a
	 * trailing Z.
	 */
	private String processSendTime() {
		Date dd = new Date();// 获取当前本地时间
		TimeZone tz = TimeZone.getDefault();
		int nOffset = tz.getOffset(dd.getTime());
		long localeTm = dd.getTime() - nOffset;
		Date localeDate = new Date(localeTm);
		return df.format(localeDate);
	}
}
